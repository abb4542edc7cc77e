package com.bw.emvcore;
import android.util.Log;

import com.bw.dev.PosDev;
import com.bw.dev.PosIcc;
import com.bw.dev.PosPicc;
import com.bw.utils.helper.BCDHelper;
import com.bw.utils.helper.MyHelper;
import java.math.BigInteger;

public class EmvCore
{

	static int AppSelByAID(int ReadLogFlag)
	{
		int FirstSel;
		int ret;
		int Len;
		byte[] buff = new byte[260];
		byte[] sw = new byte[2];
		byte[] tPtr = null;
		int TagLen;
		int i;
		int BlockedNo = 0;
		int result = 0;

		for (i = 0; i < 32; i++)
		{
			if (AppList.k_TermAppList[i].AidLen == 0)
				continue;
			if (AppList.emvIsAidInCandList(AppList.k_TermAppList[i].AID, AppList.k_TermAppList[i].AidLen) != 0)
			{
				continue;
			}
			FirstSel = 1;
			while (true)
			{
				ret = PosIcc.IccSelectApp(FirstSel, AppList.k_TermAppList[i].AID,
						AppList.k_TermAppList[i].AidLen, buff, sw);
				FirstSel = 0;
				if (ret < 0)
				{
					if (ret != -4 && ret != -5)
						return ret;
					// no further matching application on the card
					if (ret == -4)
						break;
					BlockedNo = 1;
				}
				Len = ret;
				if (ReadLogFlag != 0 && ret == -5 && TermPara.emvGetNoBlockAppFlg() == 0)
					ret = 0;
				if (AppList.CheckForSelAID(buff, Len) != 0)
					break;
				if (Tlv_Fci.CheckTLV(buff, Len) != 0)
				{
					tPtr = Tlv_Fci.SearchTLV(0, (short) 0x50, buff, Len);
					if (tPtr == null)
						break;
				}

				tPtr = Tlv_Fci.SearchTLV(0, (short) 0x84, buff, Len);
				if (tPtr == null)
					continue;
				TagLen = tPtr.length;
				if (TagLen != AppList.k_TermAppList[i].AidLen)
				{
					if (AppList.k_TermAppList[i].SelFlag == 0x01)
					{
						continue;
					}
					else if (TagLen < AppList.k_TermAppList[i].AidLen)
					{
						break;
					}

					if (ret == -5)
					{
						continue;
					}
				}
				else if (ret == -5)
				{
					break;
				}

				if (MyHelper.memcmp(AppList.k_TermAppList[i].AID, tPtr,
						AppList.k_TermAppList[i].AidLen) != 0)
					break;

				if (AppList.emvIsAidInCandList(AppList.k_TermAppList[i].AID, AppList.k_TermAppList[i].AidLen) == 0)
				{
					System.arraycopy(AppList.k_TermAppList[i].AppName,0, AppList.k_AppList[AppList.k_AppNum].AppName,0,
							AppList.k_TermAppList[i].AppName.length);
					AppList.k_AppList[AppList.k_AppNum].SelFlag = AppList.k_TermAppList[i].SelFlag;
					AppList.k_AppList[AppList.k_AppNum].Priority = AppList.k_TermAppList[i].Priority;

					AppList.k_AppList[AppList.k_AppNum].TargetPer = AppList.k_TermAppList[i].TargetPer;
					AppList.k_AppList[AppList.k_AppNum].MaxTargetPer = AppList.k_TermAppList[i].MaxTargetPer;
					AppList.k_AppList[AppList.k_AppNum].FloorLimitCheck = AppList.k_TermAppList[i].FloorLimitCheck;

					AppList.k_AppList[AppList.k_AppNum].RandTransSel = AppList.k_TermAppList[i].RandTransSel;
					AppList.k_AppList[AppList.k_AppNum].VelocityCheck = AppList.k_TermAppList[i].VelocityCheck;
					AppList.k_AppList[AppList.k_AppNum].FloorLimit = AppList.k_TermAppList[i].FloorLimit;
					AppList.k_AppList[AppList.k_AppNum].Threshold = AppList.k_TermAppList[i].Threshold;
					System.arraycopy(AppList.k_TermAppList[i].TACDenial,0,
							AppList.k_AppList[AppList.k_AppNum].TACDenial,0,
							AppList.k_TermAppList[i].TACDenial.length);
					System.arraycopy(AppList.k_TermAppList[i].TACOnline,0,
							AppList.k_AppList[AppList.k_AppNum].TACOnline,0,
							AppList.k_TermAppList[i].TACOnline.length);
					System.arraycopy(AppList.k_TermAppList[i].TACDefault,0,
							AppList.k_AppList[AppList.k_AppNum].TACDefault,0,
							AppList.k_TermAppList[i].TACDefault.length);
					System.arraycopy(AppList.k_TermAppList[i].dDOL,0,
							AppList.k_AppList[AppList.k_AppNum].dDOL,0,
							AppList.k_TermAppList[i].dDOL.length);
					System.arraycopy(AppList.k_TermAppList[i].tDOL,0,
							AppList.k_AppList[AppList.k_AppNum].tDOL,0,
							AppList.k_TermAppList[i].tDOL.length);
					System.arraycopy(AppList.k_TermAppList[i].Version,0,
							AppList.k_AppList[AppList.k_AppNum].Version,0,
							AppList.k_TermAppList[i].Version.length);
					System.arraycopy(AppList.k_TermAppList[i].RiskManData,0,
							AppList.k_AppList[AppList.k_AppNum].RiskManData,0,
							AppList.k_TermAppList[i].RiskManData.length);
					AppList.k_AppList[AppList.k_AppNum].OnlinePinSpt = AppList.k_TermAppList[i].OnlinePinSpt;
					AppList.k_AppList[AppList.k_AppNum].ucECTSIFlg = AppList.k_TermAppList[i].ucECTSIFlg;
					AppList.k_AppList[AppList.k_AppNum].ucECTSIVal = AppList.k_TermAppList[i].ucECTSIVal;
					AppList.k_AppList[AppList.k_AppNum].ucECTTLFlg = AppList.k_TermAppList[i].ucECTTLFlg;
					AppList.k_AppList[AppList.k_AppNum].ulECTTLVal = AppList.k_TermAppList[i].ulECTTLVal;

					AppList.k_AppList[AppList.k_AppNum].IfContactlessTransMoneyLimitExist = 
							AppList.k_TermAppList[i].IfContactlessTransMoneyLimitExist;
					AppList.k_AppList[AppList.k_AppNum].ContactlessTransMoneyLimit = 
							AppList.k_TermAppList[i].ContactlessTransMoneyLimit;
					AppList.k_AppList[AppList.k_AppNum].IfTermDoCvmMoneyLimitExist = 
							AppList.k_TermAppList[i].IfTermDoCvmMoneyLimitExist;
					AppList.k_AppList[AppList.k_AppNum].TermDoCvmMoneyLimit = 
							AppList.k_TermAppList[i].TermDoCvmMoneyLimit;
					AppList.k_AppList[AppList.k_AppNum].IfContactlessOfflineTransMoneyLimitExist = 
							AppList.k_TermAppList[i].IfContactlessOfflineTransMoneyLimitExist;
					AppList.k_AppList[AppList.k_AppNum].ContactlessOfflineTransMoneyLimit = 
							AppList.k_TermAppList[i].ContactlessOfflineTransMoneyLimit;
					AppList.k_AppList[AppList.k_AppNum].TermLeastTransLimit = 
							AppList.k_TermAppList[i].TermLeastTransLimit;

					AppList.k_AppList[AppList.k_AppNum].AidLen = (byte) TagLen;
					System.arraycopy(tPtr,0, AppList.k_AppList[AppList.k_AppNum].AID,0, tPtr.length);

					AppList.SearchCodeIndex(buff, Len);
					AppList.AddAppToList(buff, Len);
				}
				if (TagLen == AppList.k_TermAppList[i].AidLen)
					break;
			}
		}
		if (AppList.k_AppNum == 0 && BlockedNo != 0)
		{
			result = -5;
		}

		return result;
	}

	int PiccSelectApp( int readlog)
	 {
		int fci_len = 0;
	    int ret;
	    int result = -70001;
	    byte[] sw = new byte[2];
		byte[] ptr = new byte[1024];
	    AppList.k_SelAppNo = 0;
	    
	    while(AppList.k_AppNum != 0)
	    {
	        ret = PosDev.sys.SysGetCurrentDev();
		    if(ret == 80 || ret == 81)
		    {
		        result = ret;
		        break;
		    }
	
	        ret = PosPicc.PiccSelectApp(AppList.k_AppList[AppList.k_SelAppNo].AID, AppList.k_AppList[AppList.k_SelAppNo].AidLen, ptr, sw);

			if(MyHelper._Debug)
			{
				String debug_s= "6F448408A000000333010101500C50424F4320544553542030318701019F380C9F37049F02065F2A029F66045F2D047A68656E9F1101019F120C50726566204E616D65203031";
				ptr = BCDHelper.StrToBCD(debug_s);
				ret = debug_s.length()/2;
			}
			if(ret > 0)
	        {
	            fci_len = ret;
	        }
	        else
	        {
	            fci_len = 0;
	        }
	
			// SW 6283: selected file invalidated (application blocked)
			if(sw[0]==(byte)0x62&&sw[1]==(byte)0x83)
	        {
	            ret = -5;
	        }
	
			if(ret == -5 && 1==readlog)
	        {
	            if(Tlv_Fci.CheckFCIValid(ptr, fci_len) != 0)
	            {
	                DeleteAppFromList();
	                continue;
	            }
	            if(Tlv_Fci.CheckTLV(ptr, fci_len) != 0)
	            {
	                DeleteAppFromList();
	                continue;
	            }
				Tlv_Fci.AnalyseTLV(ptr, fci_len, 1);
	            result = 0;
	        } 
	        else 
	        {
	            if(ret < 0)
	            {
	                DeleteAppFromList();
	                continue;
	            }
	            if(Tlv_Fci.CheckFCIValid(ptr, fci_len) != 0)
	            {
	                DeleteAppFromList();
	                continue;
	            }
	            if(Tlv_Fci.CheckTLV(ptr, fci_len) != 0)
	            {
	                DeleteAppFromList();
	                continue;
	            }
				Tlv_Fci.AnalyseTLV(ptr, fci_len, 1);
	
				if (Elements.k_EmvData[Elements.ADF_NAME].DataLen == 0)
		        {
		        	break;
		        }

	            if (1 == readlog)
	            {
	                result = 0;
	            }
	            else
	            {
	            	ret = PosDev.sys.SysGetCurrentDev();
	            	if(ret == 80 || ret == 81)
	        		{
	            		result=ret;
	            		break;
	        		}
					Elements.k_EmvData[Elements.TERMTRA_QUA].Data[0] &= 0xF0;
					Elements.k_EmvData[Elements.TERMTRA_QUA].Data[0] |= 0x06;
					Elements.k_EmvData[Elements.TERMTRA_QUA].Data[1] = 0;
					
				    if (AppList.k_AppList[AppList.k_SelAppNo].IfContactlessTransMoneyLimitExist == 1)
				    {
						BigInteger bigtmp = new BigInteger(String.valueOf(AppList.k_AppList[AppList.k_SelAppNo].ContactlessTransMoneyLimit));
				    	if (TermPara.AuthAmt.compareTo(bigtmp)>=0)
				    	{
				    		Log.e(null, "need the other transchanel");
				    		return result;
				    	}
				    }
				    if (AppList.k_AppList[AppList.k_SelAppNo].IfTermDoCvmMoneyLimitExist == 1)
				    {
						BigInteger bigtmp = new BigInteger(String.valueOf(AppList.k_AppList[AppList.k_SelAppNo].TermDoCvmMoneyLimit));
				    	if (TermPara.AuthAmt.compareTo(bigtmp)>=0)
				    	{
					        Elements.k_EmvData[Elements.TERMTRA_QUA].Data[1] |= 0x40;//CVM
							Elements.k_EmvData[Elements.TERMTRA_QUA].Data[0] |= 0x04;
							Elements.k_EmvData[Elements.TERMTRA_QUA].Data[0] &= 0xFC;
				    	}
				    }
				    if (AppList.k_AppList[AppList.k_SelAppNo].IfContactlessOfflineTransMoneyLimitExist == 1)
				    {
						BigInteger bigtmp = new BigInteger(String.valueOf(AppList.k_AppList[AppList.k_SelAppNo].ContactlessOfflineTransMoneyLimit));
				    	if (TermPara.AuthAmt.compareTo(bigtmp)>=0)
				    	{
					        Elements.k_EmvData[Elements.TERMTRA_QUA].Data[1] |= -128;//OnlineOnly
				    	}
				    }
				    else
				    {
						BigInteger bigtmp = new BigInteger(String.valueOf(AppList.k_AppList[AppList.k_SelAppNo].TermLeastTransLimit));
				    	if (TermPara.AuthAmt.compareTo(bigtmp)>=0)
				    	{
					        Elements.k_EmvData[Elements.TERMTRA_QUA].Data[1] |= -128;//OnlineOnly
				    	}
				    }
	
					ret = PiccDoGpo();
					switch (ret) 
					{
					case 0:
						result = 0;
						break;

					case -70015:
						break;
				
					case -70001:
					case -70002:
					case -70003:
					case -70004:
						result = ret;
						break;
	
					case -5:
						Tlv_Fci.AnalyseTLV(ptr, fci_len, 0);
						DeleteAppFromList();
						continue;
							
					default:
						result = ret;
						break;
					}
	            }

	        }
	        break;
	    }
	
	   	return result;
	}

	int IccSelectAppByUserForLog(int sel, int ReadLogFlag, int ucFlg)
	{
		TermPara.emvSetNoBlockAppFlg(ucFlg);
		return IccSelectAppByUser(sel, ReadLogFlag);
	}
	
	int IccSelectAppByUser(int sel, int ReadLogFlag)
	{
		int ret;
		int TagLen;
		int len;
		byte[] ptr;
		int TransNo;
		byte[] buff = new byte[256];
		byte[] sw = new byte[2];
		byte[] tPtr ;
		int off;
		
		byte[] tdata = new byte[1024];
		
		TransNo = TermPara.TermInfo.TransSeqCount;

		if (ReadLogFlag == 1)
			TransNo = 1;
		// left-pad the sequence counter to 8 digits before packing it as BCD
		String s =  Integer.toString(TransNo);
		for(ret = 8 - s.length(); ret != 0; ret--)
		{
			s = "0" + s;
		}
		ptr=s.getBytes();
		
		MyHelper.vTwoOne(ptr, (short)8, Elements.k_EmvData[Elements.TSEQ_CNT].Data);
		Elements.k_EmvData[Elements.TSEQ_CNT].DataLen = 4;
	    Elements.k_EmvData[Elements.PDOL].DataLen = 0;
		AppList.k_SelAppNo = sel;

		ret = PosIcc.IccSelectApp(1,AppList.k_AppList[AppList.k_SelAppNo].AID,
				AppList.k_AppList[AppList.k_SelAppNo].AidLen, buff, sw);
		len = ret;
		if (sw[0] == 0x62 && sw[1] == (byte) 0x83)
		{
			if (ReadLogFlag != 0 && TermPara.emvGetNoBlockAppFlg()==0)
			{
				ret = 0;
			}
			else
			{
				ret = -5;
			}
		}

		if (ret < 0)
		{
			DeleteAppFromList();
		}
		else
		{
			ret = Tlv_Fci.CheckTLV(buff, len);
			if (ret != 0)
	        {
				DeleteAppFromList();
	        }
			else
			{
				ret = Tlv_Fci.CheckFCIValid(buff, len);
				if (ret != 0)
				{
					DeleteAppFromList();
				}
				else
				{
				    off = 0;
	
				    // walk 6F (FCI template) -> 84 (DF name) and check that A5 fills the rest
				    if (buff[off] == 0x6F)
					{
				        off++;
				        if ((buff[off] & 0x80) != 0)
						{
				            off = (buff[1] & 0x7F) + 1;
						}
				        off++;
				        if (off + 1 < len && buff[off] == (byte) 0x84)
						{
				            off++;
				            TagLen = (int)buff[off];
				            if (TagLen < 0)
							{
				                TagLen += 256;
							}
				            off +=(1 + TagLen) ;
				            if(off < len && buff[off] == (byte) 0xA5)
							{
				                System.arraycopy(buff,off, tdata,0, len-off);
								tPtr = Tlv_Fci.SearchTLV(0, (short) 0xA5, tdata, len-off);
								
								if (tPtr == null)
								{
									DeleteAppFromList();
				                    return -9;
								}
								TagLen = tPtr.length;
				                if((TagLen + 2) != (len-off))
								{
									DeleteAppFromList();
				                    return -9;
								}
							}
						}
					}
	
				    Tlv_Fci.AnalyseTLV(buff, len, 0);
	
				    if (Elements.k_EmvData[Elements.ADF_NAME].DataLen == 0)
				        return -9;
	
					Elements.k_EmvData[Elements.IC_AID].DataLen = AppList.k_AppList[AppList.k_SelAppNo].AidLen;
					MyHelper.memcpy(Elements.k_EmvData[Elements.IC_AID].Data, AppList.k_AppList[AppList.k_SelAppNo].AID,
							AppList.k_AppList[AppList.k_SelAppNo].AidLen);
					AppList.SaveTAID(Elements.k_EmvData[Elements.IC_AID].Data, Elements.k_EmvData[Elements.IC_AID].DataLen);
	
					byte[] AppLabel = Tlv_Fci.SearchTLV(0, (short) 0x50, buff, len);
					byte[] PreferName = Tlv_Fci.SearchTLV(0, (short) 0x9F12, buff, len);
					
					int LabelLen;
	
				    if (AppLabel != null)
					{
				        LabelLen = AppLabel.length;
						if (AppLabel.length > 16)
							LabelLen = 0;
						AppList.k_AppLabelList[AppList.k_SelAppNo].AppLabel[LabelLen] =0;
						AppList.k_AppLabelList[AppList.k_SelAppNo].AppLabelLen = LabelLen;
						System.arraycopy( AppLabel,0, AppList.k_AppLabelList[AppList.k_SelAppNo].AppLabel,0, LabelLen);
					}
	
				    if (PreferName != null)
					{
				        int PreferNameLen = PreferName.length;
						if (PreferNameLen > 16)
							PreferNameLen = 0;
						AppList.k_AppLabelList[AppList.k_SelAppNo].PreferAppName[PreferNameLen]=0;
						System.arraycopy(PreferName,0,AppList.k_AppLabelList[AppList.k_SelAppNo].PreferAppName,0,PreferNameLen);
						AppList.k_AppLabelList[AppList.k_SelAppNo].PreferAppNameLen = PreferNameLen;
					}
					
				    if (AppList.k_AppLabelList[AppList.k_SelAppNo].AppLabel[0]!=0)
					{
						Elements.k_EmvData[Elements.APP_LABEL].DataLen = MyHelper.getStringLen(AppList.k_AppLabelList[AppList.k_SelAppNo].AppLabel, AppList.k_AppLabelList[AppList.k_SelAppNo].AppLabel.length);
						MyHelper.memcpy(Elements.k_EmvData[Elements.APP_LABEL].Data, AppList.k_AppLabelList[AppList.k_SelAppNo].AppLabel, 16);
					}
					
				    if (AppList.k_AppLabelList[AppList.k_SelAppNo].PreferAppName[0]!=0)
					{
						Elements.k_EmvData[Elements.APRE_NAME].DataLen = MyHelper.getStringLen(AppList.k_AppLabelList[AppList.k_SelAppNo].PreferAppName, AppList.k_AppLabelList[AppList.k_SelAppNo].PreferAppName.length);
						MyHelper.memcpy(Elements.k_EmvData[Elements.APRE_NAME].Data, AppList.k_AppLabelList[AppList.k_SelAppNo].PreferAppName, 16);
					}
					Elements.k_EmvData[Elements.TAPP_VER].DataLen = 2;
					MyHelper.memcpy(Elements.k_EmvData[Elements.TAPP_VER].Data, AppList.k_AppList[AppList.k_SelAppNo].Version, 2);
					Elements.k_EmvData[Elements.ACQUIR_ID].DataLen = 6;
					Elements.k_EmvData[Elements.TFL_LIMIT].DataLen=4;
					MyHelper.LongToStr(AppList.k_AppList[AppList.k_SelAppNo].FloorLimit,Elements.k_EmvData[Elements.TFL_LIMIT].Data);
					
					MyHelper.memcpy(Elements.k_EmvData[Elements.ACQUIR_ID].Data, AppList.k_AppList[AppList.k_SelAppNo].AcquierId, 6);
					// first byte of RiskManData holds the length of the data that follows
					if (AppList.k_AppList[AppList.k_SelAppNo].RiskManData[0] != 0)
					{
						Elements.k_EmvData[Elements.TRISK_DATA].DataLen = AppList.k_AppList[AppList.k_SelAppNo].RiskManData[0];
		                MyHelper.memcpy(Elements.k_EmvData[Elements.TRISK_DATA].Data, 0, AppList.k_AppList[AppList.k_SelAppNo].RiskManData, 1, AppList.k_AppList[AppList.k_SelAppNo].RiskManData[0]);
					}
				    ret = 0;
				}
			}
		}

		return ret;
	}

}
