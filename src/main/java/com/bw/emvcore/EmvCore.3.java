package com.bw.emvcore;

import android.util.Log;
import com.bw.dev.PosIcc;
import com.bw.dev.PosPicc;
import com.bw.utils.helper.MyHelper;
import java.math.BigInteger;

/*
 * Terminal risk checks: processing restrictions, terminal risk management
 * and the TAC/IAC action analysis.
 */
public class EmvCore {
	
	
	
	
	private static int transMode = 1;
	

	public int EmvProcRestric() {
		int ret = 0;

		//different application versions
		if (Elements.k_EmvData[Elements.APP_VER].DataLen != 0 && MyHelper.memcmp(Elements.k_EmvData[Elements.APP_VER].Data, Elements.k_EmvData[Elements.TAPP_VER].Data, 2) != 0) {
			// Only the first 2 bytes of the versions are compared, and only when the card supplies
			// a version.
			Elements.k_EmvData[Elements.TVR].Data[1] |= 0x80;
		}

		if (Elements.k_EmvData[Elements.AUC].DataLen != 0) {		//AUC exist
			// Terminal type 0x14 checks AUC bit 0x02; every other type checks bit 0x01.
			if (TermPara.k_TermParam.TerminalType == 0x14) {			//AUC: valid at ATMs
				if ((Elements.k_EmvData[Elements.AUC].Data[0] & 0x02) == 0) {
					Elements.k_EmvData[Elements.TVR].Data[1] |= 0x10;
				}
			} else {						//other
				if ((Elements.k_EmvData[Elements.AUC].Data[0] & 0x01) == 0) {
					Elements.k_EmvData[Elements.TVR].Data[1] |= 0x10;
				}
			}

			// The country-dependent usage checks are skipped when the card gives no issuer country
			// code.
			if (Elements.k_EmvData[Elements.ICON_CODE].DataLen != 0) {			//country code exist
				if (TermPara.TermInfo.bTransType == 1) {		//goods
					if (MyHelper.memcmp(Elements.k_EmvData[Elements.ICON_CODE].Data, TermPara.k_TermParam.CountryCode, 2) != 0) {

						if ((Elements.k_EmvData[Elements.AUC].Data[0] & 0x40) == 0) {
							Elements.k_EmvData[Elements.TVR].Data[1] |= 0x10;
						}
					} else {
						if ((Elements.k_EmvData[Elements.AUC].Data[0] & 0x80) == 0) {
							Elements.k_EmvData[Elements.TVR].Data[1] |= 0x10;
						}
					}
				}

				if ((TermPara.TermInfo.bTransType & 2) == 2) {	//service
					if (MyHelper.memcmp(Elements.k_EmvData[Elements.ICON_CODE].Data, TermPara.k_TermParam.CountryCode, 2) != 0) {
						// These two-bit masks pass when either bit is set, so only an AUC lacking
						// both bits is flagged.
						if ((Elements.k_EmvData[Elements.AUC].Data[0] & (0x14)) == 0) {
							Elements.k_EmvData[Elements.TVR].Data[1] |= 0x10;
						}
					} else {
						if ((Elements.k_EmvData[Elements.AUC].Data[0] & (0x28)) == 0) {
							Elements.k_EmvData[Elements.TVR].Data[1] |= 0x10;
						}
					}

				}

				if ((TermPara.TermInfo.bTransType & 4) == 4) { //cash
					if (MyHelper.memcmp(Elements.k_EmvData[Elements.ICON_CODE].Data, TermPara.k_TermParam.CountryCode, 2) != 0) {
						if ((Elements.k_EmvData[Elements.AUC].Data[0] & (0x14)) == 0) {
							Elements.k_EmvData[Elements.TVR].Data[1] |= 0x10;
						}
					} else {
						if ((Elements.k_EmvData[Elements.AUC].Data[0] & (0x28)) == 0) {
							Elements.k_EmvData[Elements.TVR].Data[1] |= 0x10;
						}
					}

				}

				if ((TermPara.CashBackAmt.compareTo(BigInteger.valueOf(0)) != 0)) { //cashback
					if (MyHelper.memcmp(Elements.k_EmvData[Elements.ICON_CODE].Data, TermPara.k_TermParam.CountryCode, 2) != 0) {
						// Cashback is checked against AUC byte 1 rather than byte 0.
						if ((Elements.k_EmvData[Elements.AUC].Data[1] & (0x40)) == 0) {	//not support cash back
							Elements.k_EmvData[Elements.TVR].Data[1] |= 0x10;
						}
					} else {
						if ((Elements.k_EmvData[Elements.AUC].Data[1] & (0x80)) == 0) {	//not support cash back
							Elements.k_EmvData[Elements.TVR].Data[1] |= 0x10;
						}
					}

				}
			}
		}

		if (Elements.k_EmvData[Elements.EF_DATE].DataLen != 0) {

			// The first date byte is read unsigned, and values at or above 80 (0x50) count as the
			// earlier century, so such a date sorts before any date whose first byte is below 80.
			// memcmp is used only when both dates fall on the same side.
			int tmp = Elements.k_EmvData[Elements.EF_DATE].Data[0];
			if (tmp < 0) {
				tmp += 0x100;
			}
			if (tmp >= 80) {
				tmp = Elements.k_EmvData[Elements.TRANS_DATE].Data[0];
				if (tmp < 0) {
					tmp += 0x100;
				}
				if (tmp >= 80) {
					if (MyHelper.memcmp(Elements.k_EmvData[Elements.TRANS_DATE].Data, Elements.k_EmvData[Elements.EF_DATE].Data, 3) < 0) {
						Elements.k_EmvData[Elements.TVR].Data[1] |= 0x20;
					}
				}
			} else {
				tmp = Elements.k_EmvData[Elements.TRANS_DATE].Data[0];
				if (tmp < 0) {
					tmp += 0x100;
				}
				if (tmp < 80) {
					if (MyHelper.memcmp(Elements.k_EmvData[Elements.TRANS_DATE].Data, Elements.k_EmvData[Elements.EF_DATE].Data, 3) < 0) {
						Elements.k_EmvData[Elements.TVR].Data[1] |= 0x20;
					}
				} else {
					// Here the effective date falls in the later century and the transaction date
					// in the earlier one, so the card is not yet effective.
					Elements.k_EmvData[Elements.TVR].Data[1] |= 0x20;
				}
			}
		}

		int tmp = Elements.k_EmvData[Elements.EXP_DATE].Data[0];
		if (tmp < 0) {
			tmp += 0x100;
		}
		if (tmp >= 80) {

			tmp = Elements.k_EmvData[Elements.TRANS_DATE].Data[0];
			if (tmp < 0) {
				tmp += 0x100;
			}
			if (tmp >= 80) {

				if (MyHelper.memcmp(Elements.k_EmvData[Elements.TRANS_DATE].Data, Elements.k_EmvData[Elements.EXP_DATE].Data, 3) > 0) {
					Elements.k_EmvData[Elements.TVR].Data[1] |= 0x40;
				}

			} else {
				// Here the expiry date falls in the earlier century and the transaction date in
				// the later one, so the card has expired.
				Elements.k_EmvData[Elements.TVR].Data[1] |= 0x40;
			}
		} else {
			tmp = Elements.k_EmvData[Elements.TRANS_DATE].Data[0];
			if (tmp < 0) {
				tmp += 0x100;
			}
			if (tmp < 80) {

				if (MyHelper.memcmp(Elements.k_EmvData[Elements.TRANS_DATE].Data, Elements.k_EmvData[Elements.EXP_DATE].Data, 3) > 0) {
					Elements.k_EmvData[Elements.TVR].Data[1] |= 0x40;
				}
			}
		}

		// Any TVR bit also set in the denial IAC or TAC ends processing here. A GenAC result of 0
		// is still mapped to -11, so the caller always gets a non-zero return after a denial
		// match.
		if (TermActAnalyseExt(61) != 0) {

			Elements.k_EmvData[Elements.AUTH_RESP].DataLen = 2;
			Elements.k_EmvData[Elements.AUTH_RESP].Data[0] = (byte) 0x5A;// 'Z'
			Elements.k_EmvData[Elements.AUTH_RESP].Data[1] = 49;// '1'

			ret = GenAC(1, 0, 0);
			if (ret == 0) {
				ret = -11;
			}

		}

		return ret;
	}
	
	
	public void EmvRiskManagement()
	{
		byte[]  buff = new byte[20];
		byte[]  buff2 = new byte[20];
		short atc = 0;
		short latc = 0;
		int ret = 0;
		int ret2 = 0;
		
		byte[] sw = new byte[2];

		// Cleared on every call; only random transaction selection sets it back to 1. All checks
		// below are skipped when emvGetTmECTransFlg() is 1 and EC_TSI byte 0 is 1.
		TermPara.OnlineFlag = 0;

		/* Emv Floor Limit Exceed Check */
		if (Ec.emvGetTmECTransFlg() != 1 || Elements.k_EmvData[Elements.EC_TSI].Data[0] != 1) {
			TransLog.EMVGetAllAmt(Elements.k_EmvData[Elements.PAN_SEQ].Data, Elements.k_EmvData[Elements.PAN_SEQ].DataLen,
					Elements.k_EmvData[Elements.PAN].Data, Elements.k_EmvData[Elements.PAN].DataLen, TermPara.AuthAmt);
			
			BigInteger Amt;
			if (AppList.k_AppList[AppList.k_SelAppNo].FloorLimitCheck != 0) {
				Elements.k_EmvData[Elements.TSI].Data[0] |= 0x08;

				// With bLimitCheckAmtAll set to 1, the floor limit is compared with the
				// EMVGetAllAmt total for this PAN and sequence number rather than with the current
				// amount alone.
				if (1 == TermPara.TermInfo.bLimitCheckAmtAll) {
					Amt = TransLog.EMVGetAllAmt(Elements.k_EmvData[Elements.PAN_SEQ].Data, Elements.k_EmvData[Elements.PAN_SEQ].DataLen,
							Elements.k_EmvData[Elements.PAN].Data, Elements.k_EmvData[Elements.PAN].DataLen, TermPara.AuthAmt);
				} else {
					Amt = TermPara.AuthAmt;
				}
				
				String stmp = String.valueOf(AppList.k_AppList[AppList.k_SelAppNo].FloorLimit);
				BigInteger bigtmp = new BigInteger(stmp);
				// An amount equal to the floor limit already counts as exceeded.
				if (Amt.compareTo(bigtmp) >= 0) {
					Log.e(null, "AMT: " + Amt);
					Log.e(null, "FloorLimit: " + AppList.k_AppList[AppList.k_SelAppNo].FloorLimit);
					Elements.k_EmvData[Elements.TVR].Data[3] |= 0x80;		/* Floor limit exceeded */
				}

			}
			

			// Random selection always uses the current amount, never the accumulated total.
			Amt = TermPara.AuthAmt;
			
			/* Emv Random Transaction Select */
			
			if (AppList.k_AppList[AppList.k_SelAppNo].RandTransSel != 0) {

				Elements.k_EmvData[Elements.TSI].Data[0] |= 0x08;
				
				String stmp = String.valueOf(AppList.k_AppList[AppList.k_SelAppNo].Threshold);
				BigInteger bigtmp = new BigInteger(stmp);
				if (Amt.compareTo(bigtmp) < 0) {
					// The draw always ends in 1..99: % 99 gives -98..98, +1 gives -97..99,
					// negatives get +99 and land on 2..98, and the single 0 case is lifted to 1
					// below.
					TermPara.k_RandSelectNum = MyHelper.PrivateGetIntRand() % 99 + 1;
					TermPara.k_RandSelectNum = (TermPara.k_RandSelectNum < 0) ? TermPara.k_RandSelectNum + 99 : TermPara.k_RandSelectNum;
					Log.e(null, "TermPara.k_RandSelectNum:" + TermPara.k_RandSelectNum);
					if ((TermPara.k_RandSelectNum == 0) || (TermPara.k_RandSelectNum < 0)) {
						TermPara.k_RandSelectNum = 1;
					}
					// The transaction is selected when the draw is at most TargetPer; TargetPer 20
					// selects 20 of the 99 possible draws.
					if (TermPara.k_RandSelectNum <= AppList.k_AppList[AppList.k_SelAppNo].TargetPer) {
						Elements.k_EmvData[Elements.TVR].Data[3] |= 0x10;
						TermPara.OnlineFlag = 1;		/* Set Online Flag */
					}

				} else {
					String stmp1 = String.valueOf(AppList.k_AppList[AppList.k_SelAppNo].FloorLimit);
					BigInteger bigtmp1 = new BigInteger(stmp1);
					// For amounts from Threshold up to but excluding FloorLimit, the percentage
					// rises linearly from TargetPer toward MaxTargetPer, truncated by integer
					// division. For example, Threshold 1000, FloorLimit 5000, TargetPer 20,
					// MaxTargetPer 60 and amount 3000 give 40*2000/4000+20 = 40. The divisor
					// cannot be zero here, because Threshold <= amount < FloorLimit.
					if (Amt.compareTo(bigtmp1) < 0) {
						// biased target percentage between threshold and floor limit
						BigInteger tmp = BigInteger.valueOf(AppList.k_AppList[AppList.k_SelAppNo].MaxTargetPer - AppList.k_AppList[AppList.k_SelAppNo].TargetPer);
						BigInteger tmp1 = BigInteger.valueOf(AppList.k_AppList[AppList.k_SelAppNo].Threshold);
						Amt = Amt.subtract(tmp1);
						tmp = tmp.multiply(Amt);
						tmp1 = BigInteger.valueOf(AppList.k_AppList[AppList.k_SelAppNo].FloorLimit - AppList.k_AppList[AppList.k_SelAppNo].Threshold);
						tmp = tmp.divide(tmp1);
						tmp1 = BigInteger.valueOf(AppList.k_AppList[AppList.k_SelAppNo].TargetPer);
						tmp = tmp.add(tmp1);
						
						TermPara.k_RandSelectNum = MyHelper.PrivateGetIntRand() % 99 + 1;
						TermPara.k_RandSelectNum = (TermPara.k_RandSelectNum < 0) ? TermPara.k_RandSelectNum + 99 : TermPara.k_RandSelectNum;
						Log.e(null, "TermPara.k_RandSelectNum=" + TermPara.k_RandSelectNum);
						Log.e(null, "tmp="+tmp);
						if ((TermPara.k_RandSelectNum == 0) || (TermPara.k_RandSelectNum < 0)) {
							TermPara.k_RandSelectNum = 1;
						}
						tmp1 = BigInteger.valueOf(TermPara.k_RandSelectNum);
						if (tmp1.compareTo(tmp) <= 0) {
							Elements.k_EmvData[Elements.TVR].Data[3] |= 0x10;
							TermPara.OnlineFlag = 1;		/* Set Online Flag */
						}

					}
				}
			}
			
			
			/* Emv Velocity Checking */
			if (Elements.k_EmvData[Elements.LOFF_LIMIT].DataLen != 0 && Elements.k_EmvData[Elements.UOFF_LIMIT].DataLen != 0) {
				// Velocity checking runs only when the card supplies both consecutive offline
				// limits.
				if (AppList.k_AppList[AppList.k_SelAppNo].VelocityCheck != 0) {
					Elements.k_EmvData[Elements.TSI].Data[0] |= 0x08;
					
					// transMode 4 reads the counters through the contactless reader; any other
					// value uses the contact reader.
					if (transMode == 4)
					{
						ret = PosPicc.PiccGetData((byte)0x36, buff, sw);
						ret2 = PosPicc.PiccGetData((byte)0x13, buff2, sw);
					}
					else
					{
						ret = PosIcc.IccGetData((byte)0x36, buff, sw);
						ret2 = PosIcc.IccGetData((byte)0x13, buff2, sw);
					}

					if (ret > 0) {
						
						int len = ret;
						byte[] tPtr = Tlv_Fci.SearchTLV((byte) 0x00, (short)0x9F36, buff, len);
						// When the tag is absent, both offline-limit bits and ICC data missing are
						// set, and the method returns without the remaining velocity checks.
						if (tPtr == null) {

							Elements.k_EmvData[Elements.TVR].Data[3] |= 0x40;		/* Lower consecutive offline limit exceeded */
							Elements.k_EmvData[Elements.TVR].Data[3] |= 0x20;		/* Upper consecutive offline limit exceeded */
							Elements.k_EmvData[Elements.TVR].Data[0] |= 0x20;		/* ICC data missing */

							return;
						}

						MyHelper.memcpy(Elements.k_EmvData[Elements.ATC].Data, tPtr, tPtr.length);
						Elements.k_EmvData[Elements.ATC].DataLen = tPtr.length;
						
						// A two-byte counter is assembled big-endian from unsigned bytes; for
						// example, 0x01 0x2C gives 300.
						atc = tPtr[0];
						len = tPtr.length;
						if (len == 2) {
							int i = tPtr[0];
							short iTemp = (short) (i < 0 ? i + 256 : i);
							atc = iTemp;
							atc = (short) (atc << 8);
							i = tPtr[1];
							iTemp = (short) (i < 0 ? i + 256 : i);
							atc += iTemp;
						}
					}
					if (ret2 > 0) {
						
						int len = ret2;
						byte[]  tPtr = Tlv_Fci.SearchTLV((byte) 0x00, (short)0x9F13, buff2, len);
						if (tPtr == null) {
							Elements.k_EmvData[Elements.TVR].Data[3] |= 0x40;		/* Lower consecutive offline limit exceeded */
							Elements.k_EmvData[Elements.TVR].Data[3] |= 0x20;		/* Upper consecutive offline limit exceeded */
							Elements.k_EmvData[Elements.TVR].Data[0] |= 0x20;		/* ICC data missing */

							return;
						}

						MyHelper.memcpy(Elements.k_EmvData[Elements.LATC].Data, tPtr, tPtr.length);
						Elements.k_EmvData[Elements.LATC].DataLen = tPtr.length;
						latc = tPtr[0];
						len = tPtr.length;
						if (len == 2) {
							int i = tPtr[0];
							short iTemp = (short) (i < 0 ? i + 256 : i);
							latc = iTemp;
							latc = (short) (latc << 8);
							i = tPtr[1];
							iTemp = (short) (i < 0 ? i + 256 : i);
							latc += iTemp;
						}

						if (latc == 0) {
							Elements.k_EmvData[Elements.TVR].Data[1] |= 0x08;		/* New card */
						}
					}

					if (ret > 0 && ret2 > 0) {
						if (atc <= latc) {
							Elements.k_EmvData[Elements.TVR].Data[3] |= (0x40 | 0x20);
						}
						
						// The counter difference is compared with one-byte unsigned limits. For
						// example, ATC 300 and LATC 290 give 10, which exceeds a lower limit of 5
						// but not an upper limit of 20.
						atc -= latc;
						int i = Elements.k_EmvData[Elements.LOFF_LIMIT].Data[0];
						short iTemp = (short) (i < 0 ? i + 256 : i);
						if (atc > iTemp) {

							Elements.k_EmvData[Elements.TVR].Data[3] |= 0x40;
						}
						i = Elements.k_EmvData[Elements.UOFF_LIMIT].Data[0];
						iTemp = (short) (i < 0 ? i + 256 : i);
						if (atc > iTemp) {

							Elements.k_EmvData[Elements.TVR].Data[3] |= 0x20;
						}
						if (latc == 0) {

							Elements.k_EmvData[Elements.TVR].Data[1] |= 0x08;
						}
					} else {

						// Reached when either GET DATA returned nothing. Both offline-limit bits
						// are then set regardless of any counter read.
						Elements.k_EmvData[Elements.TVR].Data[0] |= 0x20;		/* ICC data missing */
						Elements.k_EmvData[Elements.TVR].Data[3] |= (0x40 | 0x20);
					}

				}
			}
		}
	}
	
	
	private static int TermActAnalyseExt(int Act) {
		int i;

		byte[] cTVR = new byte[0x05];
		byte[] tTVR = new byte[0x05];
		byte[] iTVR = new byte[0x05];

		MyHelper.memcpy(cTVR, Elements.k_EmvData[Elements.TVR].Data, 0x05);

		if (Act == 61) {
			if (Elements.k_EmvData[Elements.IACT_DEN].DataLen != 0) {
				MyHelper.memcpy(iTVR, Elements.k_EmvData[Elements.IACT_DEN].Data, 0x05);
			} else {
				// A missing denial IAC counts as all zeros, so only the TAC can deny. A missing
				// online or default IAC counts as all ones, so any set TVR bit matches.
				MyHelper.memset(iTVR, (byte) 0x00, 0x05);
			}

			MyHelper.memcpy(tTVR, AppList.k_AppList[AppList.k_SelAppNo].TACDenial, 0x05);
		} else if (Act == 62) {
			if (Elements.k_EmvData[Elements.IACT_LINE].DataLen != 0) {
				MyHelper.memcpy(iTVR, Elements.k_EmvData[Elements.IACT_LINE].Data, 0x05);
			} else {
				MyHelper.memset(iTVR, (byte) 0xFF, 0x05);
			}

			MyHelper.memcpy(tTVR, AppList.k_AppList[AppList.k_SelAppNo].TACOnline, 0x05);
		} else {
			if (Elements.k_EmvData[Elements.IACT_DEF].DataLen != 0) {
				MyHelper.memcpy(iTVR, Elements.k_EmvData[Elements.IACT_DEF].Data, 0x05);
			} else {
				MyHelper.memset(iTVR, (byte) 0xFF, 0x05);
			}

			MyHelper.memcpy(tTVR, AppList.k_AppList[AppList.k_SelAppNo].TACDefault, 0x05);
		}

		// Returns -1 at the first byte where the IAC or TAC shares a set bit with the TVR copy,
		// and 0 when no byte does.
		for (i = 0; i < 0x05; i++) {
			if (((iTVR[i] & cTVR[i]) != 0) ||
				((tTVR[i] & cTVR[i]) != 0)) {
				return -1;
			}
		}

		return 0;
	}
	
}
