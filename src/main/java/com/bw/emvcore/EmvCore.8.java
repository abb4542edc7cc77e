package com.bw.emvcore;

import android.util.Log;
import com.bw.dev.PosIcc;
import com.bw.dev.PosPicc;
import com.bw.utils.helper.BCDHelper;
import com.bw.utils.helper.MyHelper;

public class EmvCore {

	// 非接: 选择PPSE ("2PAY.SYS.DDF01"), 根据FCI中的应用模板建立候选列表
	private int PiccCreateAppList() {
		// The count of 14 is passed explicitly below, so this array must stay 14 bytes long.
		byte[] PPSE = { 50, 80, 65, 89, 46, 83, 89, 83, 46, 68, 68, 70, 48, 49 };
		byte[] rsp = new byte[1024];
		byte[] sw = new byte[2];
		int ret = PosPicc.PiccSelectApp(PPSE, PPSE.length, rsp, sw);
		// In debug mode a fixed FCI replaces the card's reply, and ret becomes its byte count at
		// two hex digits per byte, so parsing can run without a card.
		if (MyHelper._Debug) {
			String debug_s = "6F4F840E325041592E5359532E4444463031A53DBF0C3A611B4F08A000000333010101500C50424F432054455354203031870101611B4F08A000000333010102500C50424F432054455354203032870102";
			rsp = BCDHelper.StrToBCD(debug_s);
			ret = debug_s.length() / 2;
		}
		// A negative select result is returned unchanged, and a TLV format error from CheckTLV is
		// returned as is.
		if (ret < 0) {
			Log.e(null, "SelectApp err 1");
		} else {
			int rsplen = ret;
			ret = Tlv_Fci.CheckTLV(rsp, rsplen);
			if (ret != 0) {
				Log.e(null, "2");
			} else if (Tlv_Fci.CheckFCIValid(rsp, rsplen) != 0) {
				Log.e(null, "3");
				ret = -9;
			} else if (rsp[0] != 111) {
				Log.e(null, "4");
				ret = -9;
			} else {
				Log.e(null, "here4");
				// 0xBF0C: FCI发卡行自定义数据
				byte[] tPtr = Tlv_Fci.SearchTLV(0, (short) -16628, rsp, rsplen);
				if (tPtr != null) {
					int iLen = tPtr.length;
					int mutiltag_61 = 0;
					while (iLen != 0) {
						// 0x61: 应用模板
						byte[] tPtrApp = Tlv_Fci.SearchTLV(0, (short) 97, tPtr, iLen);
						if (tPtrApp != null) {
							mutiltag_61++;
							// 0x4F: AID
							byte[] tPtr_4f = Tlv_Fci.SearchTLV(0, (short) 79, tPtrApp, tPtrApp.length);
							// A template with no AID, or an AID longer than a candidate slot, is
							// dropped without stopping the scan.
							if (tPtr_4f == null || tPtr_4f.length > AppList.k_AppList[0].AID.length) {
								// Each template is taken to occupy its value length plus two
								// header bytes. For example, with 60 bytes left and a 27-byte
								// template, 31 bytes remain.
								iLen = iLen - tPtrApp.length - 2;
								if (iLen > 0) {
									System.arraycopy(tPtr, tPtrApp.length + 2, tPtr, 0, iLen);
								}
								continue;
							}
							int m = 0;
							int flag = 0;
							// Only the first 32 terminal entries are scanned. An entry with AidLen
							// 0 counts as an empty slot.
							for (int idx = 0; idx < 32; idx++) {
								// 部分匹配: 遍历结束时加入匹配最长的终端AID
								if (flag == 1 && idx + 1 == 32) {
									// The duplicate check uses the terminal AID, but the candidate
									// stores the card's full AID and the terminal entry's
									// parameters.
									if (AppList.k_AppNum < AppList.k_AppList.length
											&& AppList.emvIsAidInCandList(AppList.k_TermAppList[m].AID,
											AppList.k_TermAppList[m].AidLen) == 0) {
										System.arraycopy(AppList.k_TermAppList[m].AppName, 0,
												AppList.k_AppList[AppList.k_AppNum].AppName, 0,
												AppList.k_TermAppList[m].AppName.length);
										AppList.k_AppList[AppList.k_AppNum].AidLen = (byte) tPtr_4f.length;
										System.arraycopy(tPtr_4f, 0, AppList.k_AppList[AppList.k_AppNum].AID, 0,
												tPtr_4f.length);
										AppList.k_AppList[AppList.k_AppNum].SelFlag = AppList.k_TermAppList[m].SelFlag;
										AppList.k_AppList[AppList.k_AppNum].Priority = AppList.k_TermAppList[m].Priority;
										AppList.k_AppList[AppList.k_AppNum].TargetPer = AppList.k_TermAppList[m].TargetPer;
										AppList.k_AppList[AppList.k_AppNum].MaxTargetPer = AppList.k_TermAppList[m].MaxTargetPer;
										AppList.k_AppList[AppList.k_AppNum].FloorLimitCheck = AppList.k_TermAppList[m].FloorLimitCheck;
										AppList.k_AppList[AppList.k_AppNum].RandTransSel = AppList.k_TermAppList[m].RandTransSel;
										AppList.k_AppList[AppList.k_AppNum].VelocityCheck = AppList.k_TermAppList[m].VelocityCheck;
										AppList.k_AppList[AppList.k_AppNum].FloorLimit = AppList.k_TermAppList[m].FloorLimit;
										AppList.k_AppList[AppList.k_AppNum].Threshold = AppList.k_TermAppList[m].Threshold;
										System.arraycopy(AppList.k_TermAppList[m].TACDenial, 0,
												AppList.k_AppList[AppList.k_AppNum].TACDenial, 0,
												AppList.k_TermAppList[m].TACDenial.length);
										System.arraycopy(AppList.k_TermAppList[m].TACOnline, 0,
												AppList.k_AppList[AppList.k_AppNum].TACOnline, 0,
												AppList.k_TermAppList[m].TACOnline.length);
										System.arraycopy(AppList.k_TermAppList[m].TACDefault, 0,
												AppList.k_AppList[AppList.k_AppNum].TACDefault, 0,
												AppList.k_TermAppList[m].TACDefault.length);
										System.arraycopy(AppList.k_TermAppList[m].dDOL, 0,
												AppList.k_AppList[AppList.k_AppNum].dDOL, 0,
												AppList.k_TermAppList[m].dDOL.length);
										System.arraycopy(AppList.k_TermAppList[m].tDOL, 0,
												AppList.k_AppList[AppList.k_AppNum].tDOL, 0,
												AppList.k_TermAppList[m].tDOL.length);
										System.arraycopy(AppList.k_TermAppList[m].Version, 0,
												AppList.k_AppList[AppList.k_AppNum].Version, 0,
												AppList.k_TermAppList[m].Version.length);
										System.arraycopy(AppList.k_TermAppList[m].RiskManData, 0,
												AppList.k_AppList[AppList.k_AppNum].RiskManData, 0,
												AppList.k_TermAppList[m].RiskManData.length);
										AppList.k_AppList[AppList.k_AppNum].OnlinePinSpt = AppList.k_TermAppList[m].OnlinePinSpt;
										AppList.k_AppList[AppList.k_AppNum].ucECTSIFlg = AppList.k_TermAppList[m].ucECTSIFlg;
										AppList.k_AppList[AppList.k_AppNum].ucECTSIVal = AppList.k_TermAppList[m].ucECTSIVal;
										AppList.k_AppList[AppList.k_AppNum].ucECTTLFlg = AppList.k_TermAppList[m].ucECTTLFlg;
										AppList.k_AppList[AppList.k_AppNum].ulECTTLVal = AppList.k_TermAppList[m].ulECTTLVal;
										AppList.k_AppList[AppList.k_AppNum].IfContactlessTransMoneyLimitExist = AppList.k_TermAppList[m].IfContactlessTransMoneyLimitExist;
										AppList.k_AppList[AppList.k_AppNum].ContactlessTransMoneyLimit = AppList.k_TermAppList[m].ContactlessTransMoneyLimit;
										AppList.k_AppList[AppList.k_AppNum].IfTermDoCvmMoneyLimitExist = AppList.k_TermAppList[m].IfTermDoCvmMoneyLimitExist;
										AppList.k_AppList[AppList.k_AppNum].TermDoCvmMoneyLimit = AppList.k_TermAppList[m].TermDoCvmMoneyLimit;
										AppList.k_AppList[AppList.k_AppNum].IfContactlessOfflineTransMoneyLimitExist = AppList.k_TermAppList[m].IfContactlessOfflineTransMoneyLimitExist;
										AppList.k_AppList[AppList.k_AppNum].ContactlessOfflineTransMoneyLimit = AppList.k_TermAppList[m].ContactlessOfflineTransMoneyLimit;
										AppList.k_AppList[AppList.k_AppNum].TermLeastTransLimit = AppList.k_TermAppList[m].TermLeastTransLimit;
										String stmp = BCDHelper.bcdToString(tPtr_4f, 0, tPtr_4f.length * 2);
										Log.e(null, new StringBuilder("add app:").append(stmp).toString());
										AppList.AddAppToList(tPtrApp, tPtrApp.length);
									}
									flag = 0;
								}
								// A terminal AID longer than the card AID can never match, so it
								// is skipped before any comparison.
								if (AppList.k_TermAppList[idx].AidLen != 0
										&& AppList.k_TermAppList[idx].AidLen <= tPtr_4f.length) {
									if (AppList.k_TermAppList[idx].SelFlag == 1) // 完全匹配
									{
										if (AppList.k_TermAppList[idx].AidLen == tPtr_4f.length
												&& MyHelper.memcmp(AppList.k_TermAppList[idx].AID, tPtr_4f,
														tPtr_4f.length) == 0
												&& AppList.k_AppNum < AppList.k_AppList.length
												&& AppList.emvIsAidInCandList(AppList.k_TermAppList[idx].AID,
														AppList.k_TermAppList[idx].AidLen) == 0) {
											System.arraycopy(AppList.k_TermAppList[idx].AppName, 0,
													AppList.k_AppList[AppList.k_AppNum].AppName, 0,
													AppList.k_TermAppList[idx].AppName.length);
											AppList.k_AppList[AppList.k_AppNum].AidLen = (byte) tPtr_4f.length;
											System.arraycopy(tPtr_4f, 0, AppList.k_AppList[AppList.k_AppNum].AID, 0,
													tPtr_4f.length);
											AppList.k_AppList[AppList.k_AppNum].SelFlag = AppList.k_TermAppList[idx].SelFlag;
											AppList.k_AppList[AppList.k_AppNum].Priority = AppList.k_TermAppList[idx].Priority;
											AppList.k_AppList[AppList.k_AppNum].TargetPer = AppList.k_TermAppList[idx].TargetPer;
											AppList.k_AppList[AppList.k_AppNum].MaxTargetPer = AppList.k_TermAppList[idx].MaxTargetPer;
											AppList.k_AppList[AppList.k_AppNum].FloorLimitCheck = AppList.k_TermAppList[idx].FloorLimitCheck;
											AppList.k_AppList[AppList.k_AppNum].RandTransSel = AppList.k_TermAppList[idx].RandTransSel;
											AppList.k_AppList[AppList.k_AppNum].VelocityCheck = AppList.k_TermAppList[idx].VelocityCheck;
											AppList.k_AppList[AppList.k_AppNum].FloorLimit = AppList.k_TermAppList[idx].FloorLimit;
											AppList.k_AppList[AppList.k_AppNum].Threshold = AppList.k_TermAppList[idx].Threshold;
											System.arraycopy(AppList.k_TermAppList[idx].TACDenial, 0,
													AppList.k_AppList[AppList.k_AppNum].TACDenial, 0,
													AppList.k_TermAppList[idx].TACDenial.length);
											System.arraycopy(AppList.k_TermAppList[idx].TACOnline, 0,
													AppList.k_AppList[AppList.k_AppNum].TACOnline, 0,
													AppList.k_TermAppList[idx].TACOnline.length);
											System.arraycopy(AppList.k_TermAppList[idx].TACDefault, 0,
													AppList.k_AppList[AppList.k_AppNum].TACDefault, 0,
													AppList.k_TermAppList[idx].TACDefault.length);
											System.arraycopy(AppList.k_TermAppList[idx].dDOL, 0,
													AppList.k_AppList[AppList.k_AppNum].dDOL, 0,
													AppList.k_TermAppList[idx].dDOL.length);
											System.arraycopy(AppList.k_TermAppList[idx].tDOL, 0,
													AppList.k_AppList[AppList.k_AppNum].tDOL, 0,
													AppList.k_TermAppList[idx].tDOL.length);
											System.arraycopy(AppList.k_TermAppList[idx].Version, 0,
													AppList.k_AppList[AppList.k_AppNum].Version, 0,
													AppList.k_TermAppList[idx].Version.length);
											System.arraycopy(AppList.k_TermAppList[idx].RiskManData, 0,
													AppList.k_AppList[AppList.k_AppNum].RiskManData, 0,
													AppList.k_TermAppList[idx].RiskManData.length);
											AppList.k_AppList[AppList.k_AppNum].OnlinePinSpt = AppList.k_TermAppList[idx].OnlinePinSpt;
											AppList.k_AppList[AppList.k_AppNum].ucECTSIFlg = AppList.k_TermAppList[idx].ucECTSIFlg;
											AppList.k_AppList[AppList.k_AppNum].ucECTSIVal = AppList.k_TermAppList[idx].ucECTSIVal;
											AppList.k_AppList[AppList.k_AppNum].ucECTTLFlg = AppList.k_TermAppList[idx].ucECTTLFlg;
											AppList.k_AppList[AppList.k_AppNum].ulECTTLVal = AppList.k_TermAppList[idx].ulECTTLVal;
											AppList.k_AppList[AppList.k_AppNum].IfContactlessTransMoneyLimitExist = AppList.k_TermAppList[idx].IfContactlessTransMoneyLimitExist;
											AppList.k_AppList[AppList.k_AppNum].ContactlessTransMoneyLimit = AppList.k_TermAppList[idx].ContactlessTransMoneyLimit;
											AppList.k_AppList[AppList.k_AppNum].IfTermDoCvmMoneyLimitExist = AppList.k_TermAppList[idx].IfTermDoCvmMoneyLimitExist;
											AppList.k_AppList[AppList.k_AppNum].TermDoCvmMoneyLimit = AppList.k_TermAppList[idx].TermDoCvmMoneyLimit;
											AppList.k_AppList[AppList.k_AppNum].IfContactlessOfflineTransMoneyLimitExist = AppList.k_TermAppList[idx].IfContactlessOfflineTransMoneyLimitExist;
											AppList.k_AppList[AppList.k_AppNum].ContactlessOfflineTransMoneyLimit = AppList.k_TermAppList[idx].ContactlessOfflineTransMoneyLimit;
											AppList.k_AppList[AppList.k_AppNum].TermLeastTransLimit = AppList.k_TermAppList[idx].TermLeastTransLimit;
											String stmp = BCDHelper.bcdToString(tPtr_4f, 0, tPtr_4f.length * 2);
											Log.e(null, new StringBuilder("add app:").append(stmp).toString());
											AppList.AddAppToList(tPtrApp, tPtrApp.length);
										}
									} else if (MyHelper.memcmp(AppList.k_TermAppList[idx].AID, tPtr_4f,
											AppList.k_TermAppList[idx].AidLen) == 0) // 部分匹配, 记录匹配长的AID
									{
										// This records the longest terminal AID that is a prefix
										// of the card AID. It is added after the scan, not here.
										if (flag == 0) {
											m = idx;
											flag = 1;
										} else if (AppList.k_TermAppList[m].AidLen < AppList.k_TermAppList[idx].AidLen) {
											m = idx;
										}
									}
								}
							}
							iLen = iLen - tPtrApp.length - 2;
							if (iLen > 0) {
								System.arraycopy(tPtr, tPtrApp.length + 2, tPtr, 0, iLen);
							}
							continue;
						}
						// If no 0x61 template is found at all, the call fails with -9. Otherwise
						// leftover bytes without a template end the scan.
						if (mutiltag_61 == 0) {
							return -9;
						}
						break;
					}
					// With no matching application the result is 0, which is not an error code.
					// Otherwise the number of candidates is returned.
					if (AppList.k_AppNum == 0) {
						ret = AppList.k_AppNum;
						return ret;
					}
					// 根据优先级排序
					for (int j = AppList.k_AppNum - 1; j > 0; j--) {
						for (int i = 0; i < j; i++) {
							int ch1 = AppList.k_AppList[i].Priority & 0xf;
							int ch2 = AppList.k_AppList[i + 1].Priority & 0xf;
							if (ch1 > ch2) {
								ExchAppList(i);
							} else if (ch1 == ch2 && (AppList.k_AppList[i].Priority & 0x80) == 0
									&& (AppList.k_AppList[i + 1].Priority & 0x80) != 0) {
								ExchAppList(i);
							}
						}
					}
					ret = AppList.k_AppNum;
					return ret;
				}
				Log.e(null, "5");
				ret = -9;
			}
		}
		return ret;
	}

	// 接触: 先选PSE ("1PAY.SYS.DDF01"), 失败则按AID列表选择
	static int IccCreateAppList(int ReadLogFlag) {
		byte[] PSE = { 49, 80, 65, 89, 46, 83, 89, 83, 46, 68, 68, 70, 48, 49 };
		// The list is cleared here because AppSelDDF and AppSelByAID both fill it from the current
		// count.
		AppList.k_AppNum = 0;
		if (PosIcc.IccReset() == 0) {
			int ret;
			if (TermPara.TermInfo.bSurportPSESel != 0) {
				ret = AppSelDDF(1, PSE, 14, 0);
				// PSE results -2 and -3 abort at once. Any other PSE failure clears partial
				// results and falls back to AID selection.
				if (ret == -3 || ret == -2) {
					return ret;
				}
				if (ret != 0) {
					AppList.k_AppNum = 0;
				}
			}
			if (AppList.k_AppNum == 0) {
				ret = AppSelByAID(ReadLogFlag);
				if (ret != 0) {
					return ret;
				}
				if (AppList.k_AppNum == 0) {
					return -6;
				}
			}
			// 根据优先级排序
			for (int j = AppList.k_AppNum - 1; j > 0; j--) {
				for (int i = 0; i < j; i++) {
					int ch1 = AppList.k_AppList[i].Priority & 0xf;
					int ch2 = AppList.k_AppList[i + 1].Priority & 0xf;
					if (ch1 > ch2) {
						ExchAppList(i);
					} else if (ch1 == ch2 && (AppList.k_AppList[i].Priority & 0x80) == 0
							&& (AppList.k_AppList[i + 1].Priority & 0x80) != 0) {
						ExchAppList(i);
					}
				}
			}
			// A single candidate without the confirmation bit 0x80 is selected without calling
			// cEMVWaitAppSel.
			if (AppList.k_AppNum == 1 && (AppList.k_AppList[0].Priority & 0x80) == 0) {
				return 0;
			}
			ret = cEMVWaitAppSel(AppList.k_AppList, AppList.k_AppNum);
			// A return of 1 means the cardholder must choose. Any non-negative index from
			// cEMVWaitAppSel is reported as 0.
			if (ret == -70014) {
				return 1;
			}
			if (ret >= 0) {
				ret = 0;
			}
			return ret;
		}
		return -1;
	}

	private static int cEMVWaitAppSel(AppList.EMV_APPLIST CandiAppList[],
			int iAppNum) {
		int iRet;
		int j;

		// When bHolderConfirm is set, this always asks for cardholder selection, whatever the list
		// holds.
		if (TermPara.TermInfo.bHolderConfirm != 0) {
			// 等待选择
			iRet = -70014;
			return iRet;
		} else if (iAppNum == 1 && (CandiAppList[0].Priority & 0x80) != 0) {
			// 只找到一个, 需持卡人确认
			iRet = -6;
			return iRet;
		} else { // 多应用选择
			// Entries with bit 0x80 are never picked automatically. The strict comparison against
			// 15 means a priority nibble of 15 is never picked either. If nothing is eligible, the
			// result is -6.
			iRet = -1;
			j = 15;
			for (int i = 0; i < iAppNum; i++) {
				if ((CandiAppList[i].Priority & 0x80) != 0) // 为持卡人确认
					continue;
				if ((CandiAppList[i].Priority & 0x0f) < j) {
					j = CandiAppList[0].Priority & 0x0f;
					iRet = i;
				}
			}
			if (iRet == -1) {
				iRet = -6;
			}
			return iRet;
		}
	}
}
