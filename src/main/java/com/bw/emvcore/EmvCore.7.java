package com.bw.emvcore;

import android.util.Log;
import com.bw.dev.PosIcc;
import com.bw.utils.helper.BCDHelper;
import com.bw.utils.helper.MyHelper;

/*
 * Directory selection: AppSelDDF selects an application directory file, walks its records
 * and application entries, and copies matching terminal application settings into the
 * candidate list.
 */
public class EmvCore {
	/**
	 * Selects the directory named by DDF, reads its records and adds each card application that
	 * matches a terminal application to the candidate list. Returns 0 when the records run out
	 * normally, -9 for malformed card data, or a negative card-access result. With EmbedFlag
	 * nonzero it only reselects and checks the directory and reads no records.
	 */
	static int AppSelDDF(int SelPSE, byte[] DDF, int DDFlen, int EmbedFlag)
    {
		int ret;
		int i, j, m;
		int len, recordnumber, iLen;
		int AppFCICnt;
		byte[] buff = new byte[300];
		byte[] rdata = new byte[300];
		byte[] sw = new byte [2];
		byte[] tPtr,tPtrApp, tPtr_4f;
		byte[] tPtr2;
		int selectflag = 0;
		int flag;
		int len2;
		String stmp;

		ret = PosIcc.IccSelectApp(1, DDF, DDFlen, buff, sw);
		// A non-negative result is the length of the FCI response in buff.
		if (ret >= 0)
		{	
			len = ret;ret = Tlv_Fci.CheckTLV(buff,len);
			if (ret == 0)
			{
				// Only the top-level call passes SelPSE nonzero. Nested directory calls pass 0.
				if (SelPSE != 0)
				{
					AppList.SearchCodeIndex(buff,len);
				}
				if (Tlv_Fci.CheckFCIValid(buff,len)!=0)
				{
					return -9;
				}
				if (buff[0] != 0x6F)
				{
					return -9;
				}
				i = 2;
				if ((buff[1]&0x80)!=0)
				{
					i += buff[1]&0x7f;
				}
				tPtr = Tlv_Fci.SearchTLV(0,(short)0x88,buff,len);
				if (tPtr==null)
				{
					return -9;
				}
				recordnumber = tPtr[0];
				// Tag 88 holds the SFI of the directory file. Only values 1 to 10 are accepted,
				// and the byte is passed to each record read.
				if (recordnumber==0||recordnumber>10)
				{
					return -9;
				}
				if (EmbedFlag ==0)
				{
					// Records are read from 1 upward until the card answers -30, which marks the
					// end of the records and counts as success. Any other failure stops reading
					// and is returned.
					for (i = 1;;i++)
					{
						ret = PosIcc.IccReadRecord(i, (byte)recordnumber, rdata, sw);
						if (ret == -30)
						{
							ret = 0;
							break;
						}
						if (ret < 0)
						{
							break;
						}
						len = ret;ret = Tlv_Fci.CheckTLV(rdata,len);
						// A record that fails the TLV check ends the scan, and its nonzero result
						// becomes the return value.
						if (ret != 0)
						{
							break;
						}
						if (rdata[0]!=0x70)
						{
							return -9;
						}
						if (Tlv_Fci.CheckTempValid(rdata,len)!=0)
						{
							return -9;
						}
						tPtr = Tlv_Fci.SearchTLV(0,(short)0x70,rdata,len);
						for (AppFCICnt = 0, iLen = tPtr.length; iLen!=0; )
						{
							// A record must hold at least one tag 61 entry. Once at least one has
							// been found, a missing entry just ends this record.
							tPtrApp = Tlv_Fci.SearchTLV(0,(short)0x61,tPtr,iLen);
							if (tPtrApp==null)
							{
								if (AppFCICnt == 0)
								{
									return -9;
								}
								break;
							}
							AppFCICnt++;
							if (Tlv_Fci.CheckTempValid(tPtrApp,tPtrApp.length)!=0)
							{
								return -9;
							}
							//判断类型
							tPtr_4f = Tlv_Fci.SearchTLV(0,(short)0x4F,tPtrApp,tPtrApp.length);
							tPtr2 = Tlv_Fci.SearchTLV(0,(short)0x9D,tPtrApp,tPtrApp.length);
							// When an entry carries both an AID (4F) and a directory name (9D),
							// the AID takes precedence.
							if (tPtr_4f!=null || tPtr2!=null)
							{
								if (tPtr_4f!=null)
								{
									selectflag = 1;
								}
								else if (tPtr2!=null)
								{
									selectflag = 2;
								}
							}
							else
							{
								selectflag = 0;
							}
							if (selectflag == 1)
							{
								//Application label
								tPtr2 = Tlv_Fci.SearchTLV(0,(short)0x50,tPtrApp,tPtrApp.length);
								if (tPtr2==null)
								{
									return -9;
								}
								tPtr_4f = Tlv_Fci.SearchTLV(0,(short)0x4F,tPtrApp,tPtrApp.length);
								if (tPtr_4f==null)
								{
									break;
								}
								// for partial selection, m keeps the longest matching terminal AID, added on the last pass
								m = 0;
								flag = 0;
								// Only the first 32 terminal entries are scanned. An entry with
								// SelFlag 1 needs an exact AID match. Any other entry matches when
								// its AID is a prefix of the card AID.
								for (j = 0; j < 32; j++)
								{
									if (flag == 1)
									{
										if (j + 1 == 32)
										{
											// The candidate is skipped if it is already listed, if
											// the list is full, or if the card AID does not fit
											// the slot. AidLen is taken from the card AID, not
											// from the shorter terminal AID.
											if(AppList.emvIsAidInCandList(AppList.k_TermAppList[m].AID,AppList.k_TermAppList[m].AidLen) == 0
												&& AppList.k_AppNum < AppList.k_AppList.length
												&& tPtr_4f.length <= AppList.k_AppList[AppList.k_AppNum].AID.length)
											{
												//add app
												System.arraycopy(AppList.k_TermAppList[m].AppName,0,AppList.k_AppList[AppList.k_AppNum].AppName,0,
	                                 							AppList.k_TermAppList[m].AppName.length);//名称
												AppList.k_AppList[AppList.k_AppNum].AidLen = (byte)tPtr_4f.length;
												System.arraycopy(tPtr_4f,0,AppList.k_AppList[AppList.k_AppNum].AID,0,tPtr_4f.length);
												AppList.k_AppList[AppList.k_AppNum].SelFlag = AppList.k_TermAppList[m].SelFlag;
												AppList.k_AppList[AppList.k_AppNum].Priority = AppList.k_TermAppList[m].Priority;
												AppList.k_AppList[AppList.k_AppNum].TargetPer = AppList.k_TermAppList[m].TargetPer;
												AppList.k_AppList[AppList.k_AppNum].MaxTargetPer = AppList.k_TermAppList[m].MaxTargetPer;
												AppList.k_AppList[AppList.k_AppNum].FloorLimitCheck = AppList.k_TermAppList[m].FloorLimitCheck;
												AppList.k_AppList[AppList.k_AppNum].RandTransSel = AppList.k_TermAppList[m].RandTransSel;
												AppList.k_AppList[AppList.k_AppNum].VelocityCheck = AppList.k_TermAppList[m].VelocityCheck;
												AppList.k_AppList[AppList.k_AppNum].FloorLimit = AppList.k_TermAppList[m].FloorLimit;
												AppList.k_AppList[AppList.k_AppNum].Threshold = AppList.k_TermAppList[m].Threshold;
												System.arraycopy(AppList.k_TermAppList[m].TACDenial,0,AppList.k_AppList[AppList.k_AppNum].TACDenial,0,
	                                 										AppList.k_TermAppList[m].TACDenial.length);
												System.arraycopy( AppList.k_TermAppList[m].TACOnline,0,AppList.k_AppList[AppList.k_AppNum].TACOnline,0,
	                                 										AppList.k_TermAppList[m].TACOnline.length);
												System.arraycopy(AppList.k_TermAppList[m].TACDefault,0,AppList.k_AppList[AppList.k_AppNum].TACDefault,0,
													 										AppList.k_TermAppList[m].TACDefault.length);
												System.arraycopy(AppList.k_TermAppList[m].dDOL,0,AppList.k_AppList[AppList.k_AppNum].dDOL,0,
									                     										AppList.k_TermAppList[m].dDOL.length);
												System.arraycopy(AppList.k_TermAppList[m].tDOL,0,AppList.k_AppList[AppList.k_AppNum].tDOL,0,
									                     										AppList.k_TermAppList[m].tDOL.length);
												System.arraycopy(AppList.k_TermAppList[m].Version,0,AppList.k_AppList[AppList.k_AppNum].Version,0,
	                                 										AppList.k_TermAppList[m].Version.length);
												System.arraycopy( AppList.k_TermAppList[m].RiskManData,0,AppList.k_AppList[AppList.k_AppNum].RiskManData,0,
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
												stmp = BCDHelper.bcdToString(tPtr_4f,0,tPtr_4f.length*2);
												Log.e(null,"add app:"+stmp);
												AppList.AddAppToList(tPtrApp,tPtrApp.length);
									
											}
											flag = 0;
										}
									}
									// Terminal entries with no AID, or with an AID longer than the
									// card's, can never match.
									if (AppList.k_TermAppList[j].AidLen == 0||AppList.k_TermAppList[j].AidLen>tPtr_4f.length)
									{
										continue;
									}
									if (AppList.k_TermAppList[j].SelFlag==1)
									{
										if (AppList.k_TermAppList[j].AidLen==tPtr_4f.length)
										{
											if(MyHelper.memcmp(AppList.k_TermAppList[j].AID, tPtr_4f,tPtr_4f.length)==0)
											{
												if(AppList.emvIsAidInCandList(AppList.k_TermAppList[j].AID,AppList.k_TermAppList[j].AidLen) == 0
													&& AppList.k_AppNum < AppList.k_AppList.length
													&& tPtr_4f.length <= AppList.k_AppList[AppList.k_AppNum].AID.length)
												{
													//add app
													System.arraycopy(AppList.k_TermAppList[j].AppName,0,AppList.k_AppList[AppList.k_AppNum].AppName,0,
		                                 							AppList.k_TermAppList[j].AppName.length);//名称
													AppList.k_AppList[AppList.k_AppNum].AidLen = (byte)tPtr_4f.length;
													System.arraycopy(tPtr_4f,0,AppList.k_AppList[AppList.k_AppNum].AID,0,tPtr_4f.length);
													AppList.k_AppList[AppList.k_AppNum].SelFlag = AppList.k_TermAppList[j].SelFlag;
													AppList.k_AppList[AppList.k_AppNum].Priority = AppList.k_TermAppList[j].Priority;
													AppList.k_AppList[AppList.k_AppNum].TargetPer = AppList.k_TermAppList[j].TargetPer;
													AppList.k_AppList[AppList.k_AppNum].MaxTargetPer = AppList.k_TermAppList[j].MaxTargetPer;
													AppList.k_AppList[AppList.k_AppNum].FloorLimitCheck = AppList.k_TermAppList[j].FloorLimitCheck;
													AppList.k_AppList[AppList.k_AppNum].RandTransSel = AppList.k_TermAppList[j].RandTransSel;
													AppList.k_AppList[AppList.k_AppNum].VelocityCheck = AppList.k_TermAppList[j].VelocityCheck;
													AppList.k_AppList[AppList.k_AppNum].FloorLimit = AppList.k_TermAppList[j].FloorLimit;
													AppList.k_AppList[AppList.k_AppNum].Threshold = AppList.k_TermAppList[j].Threshold;
													System.arraycopy(AppList.k_TermAppList[j].TACDenial,0,AppList.k_AppList[AppList.k_AppNum].TACDenial,0,
		                                 										AppList.k_TermAppList[j].TACDenial.length);
													System.arraycopy( AppList.k_TermAppList[j].TACOnline,0,AppList.k_AppList[AppList.k_AppNum].TACOnline,0,
		                                 										AppList.k_TermAppList[j].TACOnline.length);
													System.arraycopy(AppList.k_TermAppList[j].TACDefault,0,AppList.k_AppList[AppList.k_AppNum].TACDefault,0,
														 										AppList.k_TermAppList[j].TACDefault.length);
													System.arraycopy(AppList.k_TermAppList[j].dDOL,0,AppList.k_AppList[AppList.k_AppNum].dDOL,0,
										                     										AppList.k_TermAppList[j].dDOL.length);
													System.arraycopy(AppList.k_TermAppList[j].tDOL,0,AppList.k_AppList[AppList.k_AppNum].tDOL,0,
										                     										AppList.k_TermAppList[j].tDOL.length);
													System.arraycopy(AppList.k_TermAppList[j].Version,0,AppList.k_AppList[AppList.k_AppNum].Version,0,
		                                 										AppList.k_TermAppList[j].Version.length);
													System.arraycopy( AppList.k_TermAppList[j].RiskManData,0,AppList.k_AppList[AppList.k_AppNum].RiskManData,0,
										                     										AppList.k_TermAppList[j].RiskManData.length);
													AppList.k_AppList[AppList.k_AppNum].OnlinePinSpt = AppList.k_TermAppList[j].OnlinePinSpt;
													AppList.k_AppList[AppList.k_AppNum].ucECTSIFlg = AppList.k_TermAppList[j].ucECTSIFlg;
													AppList.k_AppList[AppList.k_AppNum].ucECTSIVal = AppList.k_TermAppList[j].ucECTSIVal;
													AppList.k_AppList[AppList.k_AppNum].ucECTTLFlg = AppList.k_TermAppList[j].ucECTTLFlg;
													AppList.k_AppList[AppList.k_AppNum].ulECTTLVal = AppList.k_TermAppList[j].ulECTTLVal;
													AppList.k_AppList[AppList.k_AppNum].IfContactlessTransMoneyLimitExist = AppList.k_TermAppList[j].IfContactlessTransMoneyLimitExist;
													AppList.k_AppList[AppList.k_AppNum].ContactlessTransMoneyLimit = AppList.k_TermAppList[j].ContactlessTransMoneyLimit;
													AppList.k_AppList[AppList.k_AppNum].IfTermDoCvmMoneyLimitExist = AppList.k_TermAppList[j].IfTermDoCvmMoneyLimitExist;
													AppList.k_AppList[AppList.k_AppNum].TermDoCvmMoneyLimit = AppList.k_TermAppList[j].TermDoCvmMoneyLimit;
													AppList.k_AppList[AppList.k_AppNum].IfContactlessOfflineTransMoneyLimitExist = AppList.k_TermAppList[j].IfContactlessOfflineTransMoneyLimitExist;
													AppList.k_AppList[AppList.k_AppNum].ContactlessOfflineTransMoneyLimit = AppList.k_TermAppList[j].ContactlessOfflineTransMoneyLimit;
													AppList.k_AppList[AppList.k_AppNum].TermLeastTransLimit = AppList.k_TermAppList[j].TermLeastTransLimit;
													stmp = BCDHelper.bcdToString(tPtr_4f,0,tPtr_4f.length*2);
													Log.e(null,"add app:"+stmp);
													AppList.AddAppToList(tPtrApp,tPtrApp.length);
										
												}
											}
											continue;
										}
									}
									else
									{
										if (MyHelper.memcmp(AppList.k_TermAppList[j].AID,tPtr_4f,AppList.k_TermAppList[j].AidLen)!=0)
										{
											continue;
										}
										if (flag==0)
										{
											flag = 1;
											m = j;
										}
										else
										{
											// The longest prefix wins. On equal lengths the
											// earlier terminal entry is kept.
											if (AppList.k_TermAppList[m].AidLen<AppList.k_TermAppList[j].AidLen)
											{
												m = j;
											}
										}

									}
								}
							}
							else
							{
								if (selectflag != 2)
								{
									return -9;
								}
								// nested directory entry: select it, then reselect this directory
								tPtr2 = Tlv_Fci.SearchTLV(0,(short)0x9D,tPtrApp,tPtrApp.length);
								len2 = tPtr2.length;
								// A nested entry naming this same directory is rejected, because
								// selecting it would recurse forever. Only a direct self-reference
								// is caught here.
								if (len2 == DDFlen && MyHelper.memcmp(tPtr2, DDF, len2) == 0)
								{
									return -9;
								}
								ret = AppSelDDF(0, tPtr2,len2, 0);
								// A -3 from the nested directory is reported as -4, so callers can
								// tell a nested failure apart from one at this level.
								if (ret == -3)
								{
									ret = -4;
								}
								if (ret != 0)
								{
									return ret;
								}
								// Selecting the nested directory left the card positioned there,
								// so this directory is selected again before its remaining entries
								// are processed. EmbedFlag 1 keeps that from re-reading its
								// records.
								ret = AppSelDDF(0, DDF,DDFlen, 1);
								if (ret != 0)
								{
									return ret;
								}
							}
							// Each consumed entry is taken as its value plus a two-byte header
							// (tag 61 and a one-byte length). For example, 30 bytes left with a
							// 12-byte entry leaves 16, which are shifted to the front so the next
							// search starts at offset 0.
							iLen = iLen - tPtrApp.length - 2;
							if (iLen > 0)
							{
								System.arraycopy(tPtr,tPtrApp.length+2,tPtr,0,iLen);
							}
						}
					}
				}
			}
		}
		// Gives 0 when the record scan ended normally, otherwise the last failing result.
		return ret;
    }
}
