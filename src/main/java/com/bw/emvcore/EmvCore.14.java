package com.bw.emvcore;

import android.util.Log;
import com.bw.dev.PosIcc;
import com.bw.dev.PosPicc;
import com.bw.utils.helper.MyHelper;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class EmvCore {

	static public class QPboc {
		public boolean	bNeedPrint = false;		
	}
	
	// 1: contact, 4: contactless
	private static int transMode = 1;
	
	/**
	 * 获取终端参数
	 */
	public TermPara.EMV_PARAM EmvGetTermPara() {
		// Builds a new object from the shared k_TermParam with fixed field lengths, e.g. 15 bytes
		// of MerchId and 8 of TermId.
		TermPara.EMV_PARAM param = new TermPara.EMV_PARAM();
		MyHelper.memcpy(param.MerchName, TermPara.k_TermParam.MerchName, 256);
		MyHelper.memcpy(param.MerchCateCode, TermPara.k_TermParam.MerchCateCode, 2);
		MyHelper.memcpy(param.MerchId, TermPara.k_TermParam.MerchId, 15);
		MyHelper.memcpy(param.TermId, TermPara.k_TermParam.TermId, 8);

		param.TerminalType = TermPara.k_TermParam.TerminalType;
		MyHelper.memcpy(param.Capability, 		TermPara.k_TermParam.Capability, 		3);
		MyHelper.memcpy(param.ExCapability, 	TermPara.k_TermParam.ExCapability, 		5);
		param.TransCurrExp = TermPara.k_TermParam.TransCurrExp;
		param.ReferCurrExp = TermPara.k_TermParam.ReferCurrExp;

		MyHelper.memcpy(param.ReferCurrCode, 	TermPara.k_TermParam.ReferCurrCode, 	2);
		MyHelper.memcpy(param.CountryCode, 		TermPara.k_TermParam.CountryCode, 		2);
		MyHelper.memcpy(param.TransCurrCode, 	TermPara.k_TermParam.TransCurrCode, 	2);
		
		param.ReferCurrCon =  TermPara.k_TermParam.ReferCurrCon;		
		return param;
	}

	
	/**
	 * 获取该机具支持的应用列表
	 */
	public AppList.EMV_APPLIST[] EmvGetReadyAppList() {
		AppList.EMV_APPLIST[] ret = null;
		
		// Returns null rather than an empty array when no applications are loaded; callers must
		// check for null.
		if (AppList.k_AppNum == 0) {
			ret = null;
		} else {
			ret = new AppList.EMV_APPLIST[AppList.k_AppNum];
			for (int i=0; i<AppList.k_AppNum; i++) {
				ret[i] = new AppList.EMV_APPLIST();
				
				// Each copy uses the source array's length, so a destination array shorter than
				// its source throws IndexOutOfBoundsException.
				System.arraycopy(AppList.k_AppList[i].AppName, 		0, ret[i].AppName,		0, AppList.k_AppList[i].AppName.length);
				System.arraycopy(AppList.k_AppList[i].AID, 			0, ret[i].AID,			0, AppList.k_AppList[i].AID.length);
				ret[i].AidLen 			= AppList.k_AppList[i].AidLen;
				ret[i].SelFlag 			= AppList.k_AppList[i].SelFlag;
				ret[i].Priority 		= AppList.k_AppList[i].Priority;
				ret[i].TargetPer 		= AppList.k_AppList[i].TargetPer;
				ret[i].MaxTargetPer 	= AppList.k_AppList[i].MaxTargetPer;
				ret[i].FloorLimitCheck 	= AppList.k_AppList[i].FloorLimitCheck;
				ret[i].RandTransSel 	= AppList.k_AppList[i].RandTransSel;
				ret[i].VelocityCheck 	= AppList.k_AppList[i].VelocityCheck;
				ret[i].FloorLimit 		= AppList.k_AppList[i].FloorLimit;
				ret[i].Threshold 		= AppList.k_AppList[i].Threshold;
				System.arraycopy(AppList.k_AppList[i].TACDenial, 	0, ret[i].TACDenial,	0, AppList.k_AppList[i].TACDenial.length);
				System.arraycopy(AppList.k_AppList[i].TACOnline, 	0, ret[i].TACOnline,	0, AppList.k_AppList[i].TACOnline.length);
				System.arraycopy(AppList.k_AppList[i].TACDefault, 	0, ret[i].TACDefault,	0, AppList.k_AppList[i].TACDefault.length);
				System.arraycopy(AppList.k_AppList[i].AcquierId, 	0, ret[i].AcquierId,	0, AppList.k_AppList[i].AcquierId.length);
				System.arraycopy(AppList.k_AppList[i].dDOL, 		0, ret[i].dDOL,			0, AppList.k_AppList[i].dDOL.length);
				System.arraycopy(AppList.k_AppList[i].tDOL, 		0, ret[i].tDOL,			0, AppList.k_AppList[i].tDOL.length);
				System.arraycopy(AppList.k_AppList[i].Version, 		0, ret[i].Version,		0, AppList.k_AppList[i].Version.length);
				System.arraycopy(AppList.k_AppList[i].RiskManData, 	0, ret[i].RiskManData,	0, AppList.k_AppList[i].RiskManData.length);
				ret[i].OnlinePinSpt = AppList.k_AppList[i].OnlinePinSpt;		    	  
		    	ret[i].ucECTSIFlg = AppList.k_AppList[i].ucECTSIFlg;							
		    	ret[i].ucECTSIVal = AppList.k_AppList[i].ucECTSIVal;							
		    	ret[i].ucECTTLFlg = AppList.k_AppList[i].ucECTTLFlg;
		    	ret[i].ulECTTLVal = AppList.k_AppList[i].ulECTTLVal;	

		    	ret[i].IfContactlessTransMoneyLimitExist = AppList.k_AppList[i].IfContactlessTransMoneyLimitExist;
		    	ret[i].ContactlessTransMoneyLimit = AppList.k_AppList[i].ContactlessTransMoneyLimit;				 
		    	ret[i].IfTermDoCvmMoneyLimitExist = AppList.k_AppList[i].IfTermDoCvmMoneyLimitExist;
		    	ret[i].TermDoCvmMoneyLimit = AppList.k_AppList[i].TermDoCvmMoneyLimit;							
		    	ret[i].IfContactlessOfflineTransMoneyLimitExist = AppList.k_AppList[i].IfContactlessOfflineTransMoneyLimitExist;
		    	ret[i].ContactlessOfflineTransMoneyLimit = AppList.k_AppList[i].ContactlessOfflineTransMoneyLimit;			

		    	ret[i].TermLeastTransLimit = AppList.k_AppList[i].TermLeastTransLimit;		
			}		
		}
		return ret;
	}

	
	
	/**
	 * 读取IC卡日志记录
	 */
	public String EmvReadCardLog(int RecordNo) {

		String text = null;

		int 	RetVal;
		int		ResponseLen;
		// Tlv holds one item at a time and is overwritten by each lookup below.
		byte	Tlv[] 		= new byte[100];
		byte	Resp[] 		= new byte[2];
		byte	ResponseData[]	= new byte[500];
		byte []	Tlv_Ptr 	= null;

		Log.e(null, "in EmvReadCardLog,TermPara.readlog:"+TermPara.readlog);
		// The log format is fetched once and cached in LOG_FMT; readlog set to 1 skips this block
		// on later calls. An empty LOG_ENTRY means the card gave no log location, so null is
		// returned.
		if (TermPara.readlog == 0) {
			if (Elements.k_EmvData[Elements.LOG_ENTRY].DataLen == 0) {
				Log.e(null, "in EmvReadCardLog,TermPara.readlog:"+TermPara.readlog);
				return null;
			}

			// Read the log format (GET DATA, tag 9F4F)
			if (transMode == 4) {				
				// Mode 4 sends the command over the contactless reader, any other value over the
				// contact reader.
				RetVal = PosPicc.PiccGetData((byte) 0x4F, Tlv, Resp);
			}
			else {
				RetVal = PosIcc.IccGetData((byte) 0x4F, Tlv, Resp);
			}

			if (RetVal < 0) {
				return null;
			}
			// The whole 100-byte Tlv buffer is searched, not just the bytes the card returned.
			Tlv_Ptr = Tlv_Fci.SearchTLV(0, (short) 0x9F4F, Tlv, Tlv.length);
			if (Tlv_Ptr == null) {
				return null;
			}

			MyHelper.memcpy(Elements.k_EmvData[Elements.LOG_FMT].Data, Tlv_Ptr, Tlv_Ptr.length);
			Elements.k_EmvData[Elements.LOG_FMT].DataLen = Tlv_Ptr.length;
			TermPara.readlog = 1;
		}

		// Data[1] holds the number of log records, Data[0] the SFI
		if (Elements.k_EmvData[Elements.LOG_ENTRY].Data[1] < RecordNo) {
			return null;
		}

		if (transMode == 4) {
			RetVal = PosPicc.PiccReadRecord(RecordNo, Elements.k_EmvData[Elements.LOG_ENTRY].Data[0], ResponseData, Resp);
			if (RetVal < 0) {
				return null;
			}
		} else {
			RetVal = PosIcc.IccReadRecord(RecordNo, Elements.k_EmvData[Elements.LOG_ENTRY].Data[0], ResponseData, Resp);
			if (RetVal < 0) {
				return null;
			}
		}
		
		// A non-negative result from the record read is the response length, which bounds every
		// log-item lookup below.
		ResponseLen 		= RetVal;

		String 	ret			= "";
		byte[]	TempBuf		= new byte[512];
		byte[]	OutputBuf	= new byte[512];
		int 	i, k;

		// 9A: transaction date
		if (0 < Tlv_Fci.GetLogItem((short) 0x9A, ResponseData, ResponseLen, Tlv)) {
			Arrays.fill(TempBuf, (byte) 0);
			MyHelper.vOneTwo(Tlv, 3, TempBuf);
			ret += "交易日期:";
			ret += "20";
			k = 0;
			// A dash goes before the third and fifth of the six characters, so "abcdef" becomes
			// "ab-cd-ef". With the "20" prefix, a YYMMDD date gives a four-digit year only for
			// 2000-2099.
			for (i = 0; i < 6; i++) {
				if (i % 2 == 0 && i != 0) {
					OutputBuf[k++] = '-';
				}
				OutputBuf[k++] = TempBuf[i];
			}
			// Every Java platform supports ISO-8859-1, so this catch and the ones below are not
			// reached.
			try {
				text = new String(OutputBuf, 0, k, "iso-8859-1");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			ret += text;
			ret += "\n";
		}

		// 9F21: transaction time
		if (0 < Tlv_Fci.GetLogItem((short) 0x9F21, ResponseData, ResponseLen, Tlv)) {
			Arrays.fill(TempBuf, (byte) 0);
			MyHelper.vOneTwo(Tlv, 3, TempBuf);
			ret += "交易时间:";
			k = 0;
			// Same split with colons: six characters "abcdef" become "ab:cd:ef".
			for (i = 0; i < 6; i++) {
				if (i % 2 == 0 && i != 0) {
					OutputBuf[k++] = ':';
				}
				OutputBuf[k++] = TempBuf[i];
			}
			try {
				text = new String(OutputBuf, 0, k, "iso-8859-1");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			ret += text;
			ret += "\n";
		}

		// 9F02: amount, authorised
		if (0 < Tlv_Fci.GetLogItem((short) 0x9F02, ResponseData, ResponseLen, Tlv)) {
			ret += "授权金额:";
			// The return value is the number of characters written to TempBuf, used as the string
			// length.
			i = MyHelper.ConvBcdAmount(Tlv, TempBuf);
			try {
				text = new String(TempBuf, 0, i, "iso-8859-1");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			ret += text;
			ret += "\n";
		}

		// 9F03: amount, other
		if (0 < Tlv_Fci.GetLogItem((short) 0x9F03, ResponseData, ResponseLen, Tlv)) {
			ret += "其他金额:";
			i = MyHelper.ConvBcdAmount(Tlv, TempBuf);
			try {
				text = new String(TempBuf, 0, i, "iso-8859-1");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			ret += text;
			ret += "\n";
		}

		// 9F1A: terminal country code
		if (0 < Tlv_Fci.GetLogItem((short) 0x9F1A, ResponseData, ResponseLen, Tlv)) {
			Arrays.fill(TempBuf, (byte) 0);
			MyHelper.vOneTwo(Tlv, 2, TempBuf);
			ret += "终端国家代码:";
			try {
				// Two source bytes give four output characters, so exactly four are taken.
				text = new String(TempBuf, 0, 4, "iso-8859-1");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			ret += text;
			ret += "\n";
		}

		// 5F2A: transaction currency code
		if (0 < Tlv_Fci.GetLogItem((short) 0x5F2A, ResponseData, ResponseLen, Tlv)) {
			Arrays.fill(TempBuf, (byte) 0);
			MyHelper.vOneTwo(Tlv, 2, TempBuf);
			ret += "交易货币代码:";
			try {
				text = new String(TempBuf, 0, 4, "iso-8859-1");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			ret += text;
			ret += "\n";
		}

		// 9F4E: merchant name and location
		if (0 < (RetVal = Tlv_Fci.GetLogItem((short) 0x9F4E, ResponseData, ResponseLen, Tlv))) {
			ret += "商户名称:";
			try {
				text = new String(Tlv, 0, RetVal, "iso-8859-1");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			ret += text;
			ret += "\n";
		}

		// 9C: transaction type
		if (0 < Tlv_Fci.GetLogItem((short) 0x9C, ResponseData, ResponseLen, Tlv)) {
			ret += "交易类型:";
			// 0x00 and 0x02 get the same label. Any other code leaves the label with no value.
			switch (Tlv[0]) {
				case 0x00:
					ret += "商品";
					break;
	
				case 0x01:
					ret += "现金";
					break;

				case 0x02:
					ret += "商品";
					break;

				case 0x03:
					ret += "预授权";
					break;

				case 0x09:
					ret += "返现";
					break;

				case 0x31:
					ret += "查询";
					break;

				case 0x60:
					ret += "指定帐户圈存";
					break;

				case 0x62:
					ret += "非指定账户圈存";
					break;

				case 0x63:
					ret += "现金圈存";
					break;
	
				default:
					break;
			}
			ret += "\n";
		}

		// 9F36: application transaction counter
		if (0 < Tlv_Fci.GetLogItem((short) 0x9F36, ResponseData, ResponseLen, Tlv)) {
			Arrays.fill(TempBuf, (byte) 0);
			MyHelper.vOneTwo(Tlv, 2, TempBuf);
			ret += "应用交易计数器:";
			try {
				text = new String(TempBuf, 0, 4, "iso-8859-1");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			ret += text;
			ret += "\n";
		}

		// A separator follows every record, so even a record with no known tags returns a non-null
		// string.
		ret += "--------------------------------\r\n\r\n";
		return ret;
	}	
}
