package com.bw.emvcore;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import com.bw.utils.helper.MyHelper;
import java.math.BigInteger;

public class EmvCore {

	private int g_CertVerifyResult = 0;
	private int g_PlainVerifyResult = 0;
	private int g_OnlinePinResult = 0;
	private int g_EncryPinResult = 0;
	private int g_iTotalVerifyStep = 0;
	/**
	 * Kept between calls, so a call after -99 resumes at the next rule instead of the first one.
	 */
	private int g_iHolderVerifyPinStep = 8; // first CVM rule follows amounts X and Y
	private int g_iTotalVerifyStepBack = 0;

	private EmvOpCallBackController callback;
	
	/**
	 * Stored on Utils class fields, so the last call applies to every EmvCore.
	 */
	public void EmvSetOnlinePinParam(int idx, String Pan) {
		Utils.IDX_TPK = idx;
		Utils.Pan = Pan;
	}
	
	/**
	 * Runs on a new WorkThread with op_Key 1 and returns at once; the result is not returned here.
	 */
	public void EmvHolderVerify() {
		Message msg = new Message();
		Bundle bd = new Bundle();
		bd.putInt("op_Key", 1);
		msg.setData(bd);
		WorkThread work = new WorkThread(callback, msg);
		work.start();
		// 不能再次使用work--->start()
	}
	/**
	 * Returns 0 when processing ends, whether a method passed or failure was marked in TVR.
	 * Returns -9 for a malformed list, and -99 after one method failed and the step moved to the
	 * next rule. Any other negative value comes from CheckVerifyRet and aborts.
	 */
	public int EmvDoHolderVerify() {
		int checkCvmCode;
		int ret;

		// Reset on every call and before the AIP check, so the early returns leave CVR as no CVM
		// performed.
		Elements.k_EmvData[Elements.CVR].DataLen = 3; // CVR 3 byte

		Elements.k_EmvData[Elements.CVR].Data[0] = 0x3F;// no CVM performed
		Elements.k_EmvData[Elements.CVR].Data[1] = 0x00;
		Elements.k_EmvData[Elements.CVR].Data[2] = 0x00;
		if ((Elements.k_EmvData[Elements.AIP].Data[0] & 0x10) == 0) {
			// 发卡行不支持CVM
			return 0;
		}

		// check cvm exist

		if (Elements.k_EmvData[Elements.CVM].DataLen <= 8) {
			// 不需要执行CVM
			Elements.k_EmvData[Elements.TVR].Data[0] |= 0x20;
			return 0;
		} else if (((Elements.k_EmvData[Elements.CVM].DataLen - 8) % 2) != 0) {
			// After the 8 amount bytes the list must split into 2-byte rules. DataLen 13 leaves 5
			// bytes and is rejected; DataLen 12 gives rules at offsets 8 and 10.
			return -9;
		}
		// Marked only once the list holds whole rules.
		Elements.k_EmvData[Elements.TSI].Data[0] |= 0x40;
		long X = MyHelper.StrToLong(Elements.k_EmvData[Elements.CVM].Data);
		long Y = MyHelper.StrToLong(Elements.k_EmvData[Elements.CVM].Data, 4);

		// Both bytes of a rule must lie inside DataLen, so with DataLen 12 only steps 8 and 10 are
		// visited.
		while (g_iHolderVerifyPinStep + 2 <= Elements.k_EmvData[Elements.CVM].DataLen) {
			int iTypeCheckOK = 0;

			// chek code item
			if (Elements.k_EmvData[Elements.CVM].Data[g_iHolderVerifyPinStep + 1] < 0x06) {
				// The low 6 bits give the method; 0x40 is the continue-on-failure flag tested
				// after the method branches.
				checkCvmCode = (Elements.k_EmvData[Elements.CVM].Data[g_iHolderVerifyPinStep] & 0x3F);
				switch (Elements.k_EmvData[Elements.CVM].Data[g_iHolderVerifyPinStep + 1]) {
				case 0:
					iTypeCheckOK = 1;
					break;
				case 1:
					checkCvmCode = (TermPara.k_TermParam.TerminalType & 0x0F);
					if (TermPara.TermInfo.bTransType == 1) {
						if (!(checkCvmCode <= 3 || checkCvmCode >= 7)) {
							iTypeCheckOK = 1;
						}
					}
					break;
				case 2:
					if (TermPara.TermInfo.bTransType != 1) {
						if ((TermPara.TermInfo.bTransType & 0x08) != 0x08)
							iTypeCheckOK = 1;
					}
					break;
				case 3:
					if ((((TermPara.k_TermParam.Capability[1] & 0x80) == 0x80) && ((checkCvmCode == 0x01) || (checkCvmCode == 0x03)))
							|| (((TermPara.k_TermParam.Capability[1] & 0x40) == 0x40) && (checkCvmCode == 0x02))
							|| (((TermPara.k_TermParam.Capability[1] & 0x20) == 0x20) && (checkCvmCode == 0x1E))
							|| (((TermPara.k_TermParam.Capability[1] & 0x10) == 0x10) && ((checkCvmCode == 0x04) || (checkCvmCode == 0x05)))
							|| (((TermPara.k_TermParam.Capability[1] & 0x08) == 0x08) && (checkCvmCode == 0x1F))
							|| (((TermPara.k_TermParam.Capability[1] & 0x01) == 0x01) && (checkCvmCode == 0x20))) {
						// Methods 0x03 and 0x05 also need capability bit 0x20, even when their PIN
						// bit matched.
						if ((checkCvmCode == 0x03) || (checkCvmCode == 0x05)) {
							if ((TermPara.k_TermParam.Capability[1] & 0x20) == 0x20)
								iTypeCheckOK = 1;
						} else if (checkCvmCode == 0x02) {
							// Holds only if the selected application allows online PIN.
							if (AppList.k_AppList[AppList.k_SelAppNo].OnlinePinSpt == 1)
								iTypeCheckOK = 1;
						} else
							iTypeCheckOK = 1;
					}
					break;
				case 4:
					if (TermPara.TermInfo.bTransType == 1) {
						if ((TermPara.k_TermParam.TerminalType & 0x0F) < 4) {
							iTypeCheckOK = 1;
						}
					}
					break;
				case 5:
					if ((TermPara.TermInfo.bTransType & 0x08) == 0x08)
						iTypeCheckOK = 1;
					break;
				default:
					break;
				}
			} else if (Elements.k_EmvData[Elements.ACURR_CODE].DataLen != 0
					&& MyHelper.memcmp(TermPara.k_TermParam.TransCurrCode,
							Elements.k_EmvData[Elements.ACURR_CODE].Data, 2) == 0) {
				// 进入此代码时，需要判断币种等于本国
				// only condition 06 selects a CVM here
				switch (Elements.k_EmvData[Elements.CVM].Data[g_iHolderVerifyPinStep + 1]) {
				case 0x06:
					// Strictly greater: an X of 1000 selects the rule for AuthAmt 999 but not for
					// 1000.
					if (BigInteger.valueOf(X).compareTo(
							TermPara.AuthAmt) > 0) // X>TERM_PARAM.AuthAmt
						iTypeCheckOK = 1;
					break;
				case 0x07:
					if (BigInteger.valueOf(X).compareTo(
							TermPara.AuthAmt) >= 0) {
						if (BigInteger.valueOf(Y).compareTo(
								TermPara.AuthAmt) <= 0) {
							if (BigInteger.valueOf(Y).compareTo(
									TermPara.AuthAmt) < 0) {
							}
						}
					}
					break;
				case 0x08:
					if (BigInteger.valueOf(Y).compareTo(
							TermPara.AuthAmt) <= 0) {
						if (BigInteger.valueOf(Y).compareTo(
								TermPara.AuthAmt) < 0) {
						}
					}
					break;
				case 0x09:
					if (BigInteger.valueOf(Y).compareTo(
							TermPara.AuthAmt) < 0) {
					}
					break;
				default:
					break;
				}
			}

			// Recomputed here because the condition check for code 1 reuses checkCvmCode for the
			// terminal type nibble; without this line the method branches below would test that
			// nibble.
			checkCvmCode = (Elements.k_EmvData[Elements.CVM].Data[g_iHolderVerifyPinStep] & 0x3F);
			if (iTypeCheckOK == 0) {
				// An unmet condition always moves to the next rule, whatever that rule's 0x40 flag
				// says.
				Elements.k_EmvData[Elements.CVR].Data[2] = 0x01;// CVR
				g_iHolderVerifyPinStep += 2;
				continue;
			}
			// An unsupported method keeps this result value.
			Elements.k_EmvData[Elements.CVR].Data[2] = 1;// break_flag
			if ((checkCvmCode == 0x01) || (checkCvmCode == 0x03)) {
				// Method 0x03 needs both capability bits 0x80 and 0x20, hence mask 0xA0.
				if (((checkCvmCode == 0x01) && ((TermPara.k_TermParam.Capability[1] & 0x80) == 0x80))
						|| ((checkCvmCode == 0x03) && ((TermPara.k_TermParam.Capability[1] & 0xA0) == 0xA0))) {
					Elements.k_EmvData[Elements.CVR].Data[0] = Elements.k_EmvData[Elements.CVM].Data[g_iHolderVerifyPinStep];// 方法代码
					Elements.k_EmvData[Elements.CVR].Data[1] = Elements.k_EmvData[Elements.CVM].Data[g_iHolderVerifyPinStep + 1];
					ret = g_PlainVerifyResult;
					// -22 is not an abort code; it marks this TVR bit and then counts as a failed
					// method.
					if (ret == -22) {
						Elements.k_EmvData[Elements.TVR].Data[2] |= 0x20;
					}
					// Only -8, -7, -2 and -4 abort here. -13, -14 and any other nonzero value go
					// on as a failed method.
					if (CheckVerifyRet(ret) != 0) {
						return ret;
					}
					if (checkCvmCode == 0x03) {
						TermPara.k_PrintReceipt = 1;
					}
					if (ret == 0) {
						if ((checkCvmCode == 0x03) || (checkCvmCode == 0x05))
							Elements.k_EmvData[Elements.CVR].Data[2] = 0x00;
						else
							Elements.k_EmvData[Elements.CVR].Data[2] = 0x02;
						return 0; // ok
					}
					g_iHolderVerifyPinStep += 2;
					g_iTotalVerifyStepBack++;
					// When the count reaches the total, processing ends as failed with 0.
					// Otherwise -99 asks for a further call.
					if (g_iTotalVerifyStepBack == g_iTotalVerifyStep) {
						Elements.k_EmvData[Elements.TVR].Data[2] |= 0x80; /* Verify cardholder verification per CVM list failed   */
						return 0; // fail
					}
					return -99;
				}
				// With neither 0x80 nor 0x10 set the PIN method is unsupported. The 0x40 check
				// below then decides whether to go on.
				if ((TermPara.k_TermParam.Capability[1] & 0x90) == 0) {
					Elements.k_EmvData[Elements.TVR].Data[2] |= 0x10;
				}
				// 本功能终端不支持

			} else if ((checkCvmCode == 0x04) || (checkCvmCode == 0x05)) {
				// Method 0x05 needs both capability bits 0x10 and 0x20, hence mask 0x30.
				if (((checkCvmCode == 0x04) && ((TermPara.k_TermParam.Capability[1] & 0x10) == 0x10))
						|| ((checkCvmCode == 0x05) && ((TermPara.k_TermParam.Capability[1] & 0x30) == 0x30))) {
					Elements.k_EmvData[Elements.CVR].Data[0] = Elements.k_EmvData[Elements.CVM].Data[g_iHolderVerifyPinStep];// 方法代码
					Elements.k_EmvData[Elements.CVR].Data[1] = Elements.k_EmvData[Elements.CVM].Data[g_iHolderVerifyPinStep + 1];
					ret = g_EncryPinResult;
					if (CheckVerifyRet(ret) != 0) {
						return ret;
					}
					if (checkCvmCode == 0x05) {
						TermPara.k_PrintReceipt = 1;
					}
					if (ret == 0) {
						if ((checkCvmCode == 0x03) || (checkCvmCode == 0x05))
							Elements.k_EmvData[Elements.CVR].Data[2] = 0x00;
						else
							Elements.k_EmvData[Elements.CVR].Data[2] = 0x02;
						return 0; // ok
					}
					g_iHolderVerifyPinStep += 2;
					g_iTotalVerifyStepBack++;
					if (g_iTotalVerifyStepBack == g_iTotalVerifyStep) {
						Elements.k_EmvData[Elements.TVR].Data[2] |= 0x80; /* Verify cardholder verification per CVM list failed   */
						return 0;
					}
					return -99;
				}
				if ((TermPara.k_TermParam.Capability[1] & 0x90) == 0) {
					Elements.k_EmvData[Elements.TVR].Data[2] |= 0x10;
				}
				// 本功能终端不支持加密PIN

			} else if (checkCvmCode == 0x02) {
				if ((TermPara.k_TermParam.Capability[1] & 0x40) != 0) {
					Elements.k_EmvData[Elements.CVR].Data[0] = Elements.k_EmvData[Elements.CVM].Data[g_iHolderVerifyPinStep];// 方法代码
					Elements.k_EmvData[Elements.CVR].Data[1] = Elements.k_EmvData[Elements.CVM].Data[g_iHolderVerifyPinStep + 1];
					ret = g_OnlinePinResult;
					Log.e(null, "g_OnlinePinResult:" + g_OnlinePinResult);

					if (CheckVerifyRet(ret) != 0) {
						return ret;
					}
					if (ret == 0) {
						Elements.k_EmvData[Elements.CVR].Data[2] = 0x00;
						Elements.k_EmvData[Elements.TVR].Data[2] |= 0x04; // online PIN entered
						return 0; // ok
					}
					g_iHolderVerifyPinStep += 2;
					g_iTotalVerifyStepBack++;
					if (g_iTotalVerifyStepBack == g_iTotalVerifyStep) {

						Elements.k_EmvData[Elements.TVR].Data[2] |= 0x80; /* Verify cardholder verification per CVM list failed   */
						return 0;
					}
					return -99;
				}
				Elements.k_EmvData[Elements.TVR].Data[2] |= 0x10;
				// 本功能终端不支持联机pin

			} else if (checkCvmCode == 0x1E) {
				if ((TermPara.k_TermParam.Capability[1] & 0x20) != 0) {
					Elements.k_EmvData[Elements.CVR].Data[0] = Elements.k_EmvData[Elements.CVM].Data[g_iHolderVerifyPinStep];// 方法代码
					Elements.k_EmvData[Elements.CVR].Data[1] = Elements.k_EmvData[Elements.CVM].Data[g_iHolderVerifyPinStep + 1];// 方法代码
					Elements.k_EmvData[Elements.CVR].Data[2] = 0x00;
					TermPara.k_PrintReceipt = 1;
					g_iTotalVerifyStepBack++;
					return 0;
				}
			} else if (checkCvmCode == 0x1F) {
				if ((TermPara.k_TermParam.Capability[1] & 0x08) != 0) {
					Elements.k_EmvData[Elements.CVR].Data[0] = Elements.k_EmvData[Elements.CVM].Data[g_iHolderVerifyPinStep]; // 方法代码
					Elements.k_EmvData[Elements.CVR].Data[1] = Elements.k_EmvData[Elements.CVM].Data[g_iHolderVerifyPinStep + 1];
					Elements.k_EmvData[Elements.CVR].Data[2] = 0x02;
					g_iTotalVerifyStepBack++;
					return 0;
				}
			} else if (checkCvmCode == 0x20) {
				if ((TermPara.k_TermParam.Capability[1] & 0x01) != 0) {
					Elements.k_EmvData[Elements.CVR].Data[0] = Elements.k_EmvData[Elements.CVM].Data[g_iHolderVerifyPinStep];// 方法代码
					Elements.k_EmvData[Elements.CVR].Data[1] = Elements.k_EmvData[Elements.CVM].Data[g_iHolderVerifyPinStep + 1];
					if (g_CertVerifyResult == 0) // not again
					{
						if ((checkCvmCode == 0x03) || (checkCvmCode == 0x05))
							Elements.k_EmvData[Elements.CVR].Data[2] = 0x00;
						else
							Elements.k_EmvData[Elements.CVR].Data[2] = 0x02;
						return 0; // pass
					}
					g_iHolderVerifyPinStep += 2;
					g_iTotalVerifyStepBack++;
					if (g_iTotalVerifyStepBack == g_iTotalVerifyStep) {
						Elements.k_EmvData[Elements.TVR].Data[2] |= 0x80; /* Verify cardholder verification per CVM list failed   */
						return 0; // fail
					}
					return -99;
				}
			} else {
				if (checkCvmCode == 0x00) {
					Elements.k_EmvData[Elements.CVR].Data[0] = Elements.k_EmvData[Elements.CVM].Data[g_iHolderVerifyPinStep];// 方法代码
					Elements.k_EmvData[Elements.CVR].Data[1] = Elements.k_EmvData[Elements.CVM].Data[g_iHolderVerifyPinStep + 1];
					Elements.k_EmvData[Elements.TVR].Data[2] |= 0x80; // fail CVM processing
					g_iTotalVerifyStepBack++;
					return 0;
				}
				Elements.k_EmvData[Elements.TVR].Data[2] |= 0x40; // CVM exception
				ret = -1;
				if (ret == 0) {
					if ((checkCvmCode == 0x03) || (checkCvmCode == 0x05))
						Elements.k_EmvData[Elements.CVR].Data[2] = 0x00;
					else
						Elements.k_EmvData[Elements.CVR].Data[2] = 0x02;
					return 0;
				}
			}

			// stop unless the rule allows the next CVM on failure
			if ((Elements.k_EmvData[Elements.CVM].Data[g_iHolderVerifyPinStep] & 0x40) == 0) {
				break;
			}
			g_iHolderVerifyPinStep += 2;
		}

		// Reached when the rules run out, or when a method was not applied and its rule lacks the
		// 0x40 flag.
		Elements.k_EmvData[Elements.TVR].Data[2] |= 0x80; /* Verify cardholder verification per CVM list failed */
		return 0;
	}
	

	
	/**
	 * Gives nonzero only for codes that must stop CVM processing; -13 and -14 just mark TVR and
	 * give 0.
	 */
	private static int CheckVerifyRet(int ret) {

		if (ret == -13) {
			Elements.k_EmvData[Elements.TVR].Data[2] |= 0x10;
			return 0;
		} else if (ret == -14) {
			Elements.k_EmvData[Elements.TVR].Data[2] |= 0x08;
			return 0;
		} else if (ret == -8 || ret == -7 || ret == -2 || ret == -4) {
			return ret;
		}
		return 0;
	}
}
