package com.bw.emvcore;
import com.bw.dev.PosIcc;
import com.bw.dev.PosPicc;
import com.bw.utils.helper.BCDHelper;
import com.bw.utils.helper.MyHelper;
import java.math.BigInteger;
import java.util.Arrays;

public class EmvCore {

	/**
	 * 1 makes EmvCheckPinCnt use the contact reader and any other value the contactless one; it is
	 * also passed to ProcDOL.
	 */
	private static int transMode = 1;
	public static int SUPPORT_ICC = 0x01;
	public static int SUPPORT_PICC = 0x02;
	public static int SUPPORT_QPBOC = 0x04;

	/**
	 * Removes the entry at k_SelAppNo by shifting every later entry, with its label, down one
	 * slot, then shrinking k_AppNum. The last old slot keeps its data but falls outside the count.
	 * If the selected entry is already last, only the count changes.
	 */
	static void DeleteAppFromList() {
		for (int i = AppList.k_SelAppNo; i < AppList.k_AppNum - 1; i++) {
			System.arraycopy(AppList.k_AppList[i + 1].AppName, 0, AppList.k_AppList[i].AppName, 0,
					AppList.k_AppList[i + 1].AppName.length);
			AppList.k_AppList[i].AidLen = AppList.k_AppList[i + 1].AidLen;
			System.arraycopy(AppList.k_AppList[i + 1].AID, 0, AppList.k_AppList[i].AID, 0,
					AppList.k_AppList[i + 1].AID.length);
			AppList.k_AppList[i].SelFlag = AppList.k_AppList[i + 1].SelFlag;
			AppList.k_AppList[i].Priority = AppList.k_AppList[i + 1].Priority;
			AppList.k_AppList[i].TargetPer = AppList.k_AppList[i + 1].TargetPer;
			AppList.k_AppList[i].MaxTargetPer = AppList.k_AppList[i + 1].MaxTargetPer;
			AppList.k_AppList[i].FloorLimitCheck = AppList.k_AppList[i + 1].FloorLimitCheck;
			AppList.k_AppList[i].RandTransSel = AppList.k_AppList[i + 1].RandTransSel;
			AppList.k_AppList[i].VelocityCheck = AppList.k_AppList[i + 1].VelocityCheck;
			AppList.k_AppList[i].FloorLimit = AppList.k_AppList[i + 1].FloorLimit;
			AppList.k_AppList[i].Threshold = AppList.k_AppList[i + 1].Threshold;
			System.arraycopy(AppList.k_AppList[i + 1].TACDenial, 0, AppList.k_AppList[i].TACDenial, 0,
					AppList.k_AppList[i + 1].TACDenial.length);
			System.arraycopy(AppList.k_AppList[i + 1].TACOnline, 0, AppList.k_AppList[i].TACOnline, 0,
					AppList.k_AppList[i + 1].TACOnline.length);
			System.arraycopy(AppList.k_AppList[i + 1].TACDefault, 0, AppList.k_AppList[i].TACDefault, 0,
					AppList.k_AppList[i + 1].TACDefault.length);
			System.arraycopy(AppList.k_AppList[i + 1].dDOL, 0, AppList.k_AppList[i].dDOL, 0,
					AppList.k_AppList[i + 1].dDOL.length);
			System.arraycopy(AppList.k_AppList[i + 1].tDOL, 0, AppList.k_AppList[i].tDOL, 0,
					AppList.k_AppList[i + 1].tDOL.length);
			System.arraycopy(AppList.k_AppList[i + 1].Version, 0, AppList.k_AppList[i].Version, 0,
					AppList.k_AppList[i + 1].Version.length);
			System.arraycopy(AppList.k_AppList[i + 1].RiskManData, 0, AppList.k_AppList[i].RiskManData, 0,
					AppList.k_AppList[i + 1].RiskManData.length);
			AppList.k_AppList[i].OnlinePinSpt = AppList.k_AppList[i + 1].OnlinePinSpt;
			AppList.k_AppList[i].ucECTSIFlg = AppList.k_AppList[i + 1].ucECTSIFlg;
			AppList.k_AppList[i].ucECTSIVal = AppList.k_AppList[i + 1].ucECTSIVal;
			AppList.k_AppList[i].ucECTTLFlg = AppList.k_AppList[i + 1].ucECTTLFlg;
			AppList.k_AppList[i].ulECTTLVal = AppList.k_AppList[i + 1].ulECTTLVal;
			AppList.k_AppList[i].IfContactlessTransMoneyLimitExist = AppList.k_AppList[i + 1].IfContactlessTransMoneyLimitExist;
			AppList.k_AppList[i].ContactlessTransMoneyLimit = AppList.k_AppList[i + 1].ContactlessTransMoneyLimit;
			AppList.k_AppList[i].IfTermDoCvmMoneyLimitExist = AppList.k_AppList[i + 1].IfTermDoCvmMoneyLimitExist;
			AppList.k_AppList[i].TermDoCvmMoneyLimit = AppList.k_AppList[i + 1].TermDoCvmMoneyLimit;
			AppList.k_AppList[i].IfContactlessOfflineTransMoneyLimitExist = AppList.k_AppList[i + 1].IfContactlessOfflineTransMoneyLimitExist;
			AppList.k_AppList[i].ContactlessOfflineTransMoneyLimit = AppList.k_AppList[i + 1].ContactlessOfflineTransMoneyLimit;
			AppList.k_AppList[i].TermLeastTransLimit = AppList.k_AppList[i + 1].TermLeastTransLimit;
			AppList.k_AppLabelList[i].AppLabelLen = AppList.k_AppLabelList[i + 1].AppLabelLen;
			MyHelper.memcpy(AppList.k_AppLabelList[i].AppLabel, AppList.k_AppLabelList[i + 1].AppLabel,
					AppList.k_AppLabelList[i + 1].AppLabel.length);
			AppList.k_AppLabelList[i].PreferAppNameLen = AppList.k_AppLabelList[i + 1].PreferAppNameLen;
			MyHelper.memcpy(AppList.k_AppLabelList[i].PreferAppName, AppList.k_AppLabelList[i + 1].PreferAppName,
					AppList.k_AppLabelList[i + 1].PreferAppName.length);
		}
		AppList.k_AppNum--;
	}

	/////////////////// Non-Contact ///////////////////////
	private int PiccDoGpo() {
		byte[] rsp = new byte[1024];
		byte[] sw = new byte[2];// status word
		int ret = 0;
		int rsplen = 0;
		byte[] tPtr;
		int tDolLen;
		int i;

		Elements.k_EmvData[Elements.IC_AID].DataLen = AppList.k_AppList[AppList.k_SelAppNo].AidLen;
		MyHelper.memcpy(Elements.k_EmvData[Elements.IC_AID].Data, AppList.k_AppList[AppList.k_SelAppNo].AID,
				AppList.k_AppList[AppList.k_SelAppNo].AidLen);
		AppList.SaveTAID(Elements.k_EmvData[Elements.IC_AID].Data, Elements.k_EmvData[Elements.IC_AID].DataLen);

		/* Application Label */
		if (AppList.k_AppLabelList[AppList.k_SelAppNo].AppLabel[0] != 0) {
			// The label length is the count of bytes before the first zero, but 16 bytes are
			// always copied.
			for (i = 0; AppList.k_AppLabelList[AppList.k_SelAppNo].AppLabel[i] != 0; i++) {
				;
			}
			Elements.k_EmvData[Elements.APP_LABEL].DataLen = i;
			MyHelper.memcpy(Elements.k_EmvData[Elements.APP_LABEL].Data,
					AppList.k_AppLabelList[AppList.k_SelAppNo].AppLabel, 16);
		}
		/* 应用首选名称 */
		if (AppList.k_AppLabelList[AppList.k_SelAppNo].PreferAppName[0] != 0) {
			Elements.k_EmvData[Elements.APRE_NAME].DataLen = MyHelper
					.StrLen(AppList.k_AppLabelList[AppList.k_SelAppNo].PreferAppName);
			MyHelper.memcpy(Elements.k_EmvData[Elements.APRE_NAME].Data,
					AppList.k_AppLabelList[AppList.k_SelAppNo].PreferAppName, 16);
		}
		Elements.k_EmvData[Elements.TAPP_VER].DataLen = 2;
		MyHelper.memcpy(Elements.k_EmvData[Elements.TAPP_VER].Data, AppList.k_AppList[AppList.k_SelAppNo].Version, 2);
		Elements.k_EmvData[Elements.ACQUIR_ID].DataLen = 6;
		Elements.k_EmvData[Elements.TFL_LIMIT].DataLen = 4;
		MyHelper.LongToStr(AppList.k_AppList[AppList.k_SelAppNo].FloorLimit,Elements.k_EmvData[Elements.TFL_LIMIT].Data);

		MyHelper.memcpy(Elements.k_EmvData[Elements.ACQUIR_ID].Data, AppList.k_AppList[AppList.k_SelAppNo].AcquierId, 6);
		// Terminal risk management data
		if (AppList.k_AppList[AppList.k_SelAppNo].RiskManData[0] != 0) {
			// RiskManData is length-prefixed: byte 0 holds the length and the value starts at
			// index 1.
			Elements.k_EmvData[Elements.TRISK_DATA].DataLen = AppList.k_AppList[AppList.k_SelAppNo].RiskManData[0];
			System.arraycopy(AppList.k_AppList[AppList.k_SelAppNo].RiskManData, 1, Elements.k_EmvData[Elements.TRISK_DATA].Data, 0,
					AppList.k_AppList[AppList.k_SelAppNo].RiskManData[0]);
		}
		// EC TSI follows the terminal EC transaction flag
		if (Ec.emvGetTmECTransFlg() == 1) {
			Ec.emvSetTmECTSI(1);
		} else {
			Ec.emvSetTmECTSI(0);
		}
		// Without a PDOL no GPO data can be built, so the contactless flow stops here.
		if (Elements.k_EmvData[Elements.PDOL].DataLen == 0) {
			return -70001;
		}

		// Looks for the authorised amount in either its binary (81) or numeric (9F02) form.
		tPtr = Tlv_Fci.SearchTLV(1, (short) 0x81, Elements.k_EmvData[Elements.PDOL].Data, Elements.k_EmvData[Elements.PDOL].DataLen);
		if (tPtr == null) {
			tPtr = Tlv_Fci.SearchTLV(1, (short) 0x9F02, Elements.k_EmvData[Elements.PDOL].Data, Elements.k_EmvData[Elements.PDOL].DataLen);
		}

		// PDOL requests no authorised amount
		if (tPtr == null) {
			if(Ec.emvGetTmECTransFlg() == 1){
				Ec.emvSetTmECTSI(0);
			}
			tPtr = Tlv_Fci.SearchTLV(1,  (short) 0x9F03, Elements.k_EmvData[Elements.PDOL].Data, Elements.k_EmvData[Elements.PDOL].DataLen);

			if (tPtr == null) {
				tPtr = Tlv_Fci.SearchTLV(1,	(short) 0x9F04, Elements.k_EmvData[Elements.PDOL].Data, Elements.k_EmvData[Elements.PDOL].DataLen);
			}

			if (tPtr != null) {
				/* check if "support gac after gpo" is set */
				if ((TermPara.TermInfo.bTransType & 0x08) == 0x08) {}
			}
		}
		EmvInputAmt(TermPara.AuthAmt.toString(10),TermPara.CashBackAmt.toString(10));

		Arrays.fill(TermPara.CDAData, (byte) 0);
		// The EC indicator also requires the PDOL to request 9F7A; otherwise it is cleared.
		tPtr = Tlv_Fci.SearchTLV(1,  (short) 0x9F7A, Elements.k_EmvData[Elements.PDOL].Data, Elements.k_EmvData[Elements.PDOL].DataLen);
		if (tPtr == null) {
			if (Ec.emvGetTmECTransFlg() == 1) {
				Ec.emvSetTmECTSI(0);
			}
		}
		// The EC check runs only while the flag and indicator both survive the PDOL checks above.
		if(Ec.emvGetTmECTransFlg() == 1 && (Elements.k_EmvData[Elements.EC_TSI].Data[0] == 1)) {
			if (Ec.emvCheckECTrans() != 0) {
				Ec.emvSetTmECTSI(0); // EC拒否
			}
		}

		// Only -9 and -70001 from ProcDOL end the flow here; the result is otherwise used as the
		// GPO data length.
		TermPara.CDADataLen = Tlv_Fci.ProcDOL(1,transMode, Elements.k_EmvData[Elements.PDOL].Data,Elements.k_EmvData[Elements.PDOL].DataLen, TermPara.CDAData);
		if (TermPara.CDADataLen == -9) {
			return -9;
		} else if (TermPara.CDADataLen == -70001) {
			return -70001;
		}

		Arrays.fill(rsp, (byte) 0);
		Arrays.fill(sw, (byte) 0);

		// GPOコマンド送信(PDOLデータ付き)
		ret = PosPicc.PiccGetProcOptions(TermPara.CDAData, TermPara.CDADataLen, rsp, sw);

		// DEBUG_USE
		if (MyHelper._Debug) {

			// D3测试
			String debug_s;
			debug_s="7781DF82027000940808010200100102019F3602000357136228000100001117D20121200012339900031F9F101307010103900000010A01000002000" +
					"0AABBCCDD9F2608AABBCCDDEEFF11225F3401019F6C0230009F5D060000000100009F4B81800C" +
					"DB688379FD65099B6A25BFD7098DE80DC024FA7F6EAB39F55DDCE820F46E21E1FE4691" +
					"7155626006032FD830BBE8714CEAF4FE956ED3A47F8526702592C8CD1BDCAE67932D" +
					"639EB456DD08B71F83929D1637F65D71D8C2C3F88CA0451F10E9F9F8291B88F53" +
					"1A51D989B3EE2C30F3DFC46D4BC5C2591331ECBFB5F969BAB69";

			rsp=BCDHelper.StrToBCD(debug_s);
			ret=debug_s.length()/2;

		} // DEBUG USE END

		// -5 passes through unchanged; every other reader failure becomes -4.
		if (ret < 0) {
			return ret != -5 ? -4 : -5;
		}
		// Only template 80 (format 1) or template 77 (format 2) responses are accepted.
		if ((rsp[0] != (byte) 0x80) && (rsp[0] != 0x77)) {
			return -9;
		}
		rsplen = ret;

		if (Tlv_Fci.CheckTLV(rsp, rsplen) != 0) {
			return -9;
		}

		// In format 1 the value is 2 bytes of AIP followed by the AFL. For example, a 10-byte
		// value gives a 2-byte AIP and an 8-byte AFL.
		if (rsp[0] == (byte) 0x80) {

			tPtr = Tlv_Fci.SearchTLV(0, (short) 0x80, rsp, rsplen);
			tDolLen = rsplen - 2;
			if (tPtr == null) {
				return -9;
			}
			// Rejects a value too short to hold an AIP, or an AFL larger than its storage.
			if (tPtr.length < 2 || tPtr.length - 2 > Elements.k_EmvData[Elements.AFL].Data.length) {
				return -9;
			}

			MyHelper.memcpy(Elements.k_EmvData[Elements.AIP].Data, tPtr, 2);
			Elements.k_EmvData[Elements.AIP].DataLen = 2;

			// Add 94 data
			System.arraycopy(tPtr, 2, Elements.k_EmvData[Elements.AFL].Data, 0, tPtr.length - 2);
			Elements.k_EmvData[Elements.AFL].DataLen = tPtr.length - 2;

		} else {
			// store TLV object to TLV table
			Tlv_Fci.AnalyseTLV(rsp, rsplen, 1);
		}

		// 卡片有效期
		if (Elements.k_EmvData[Elements.EXP_DATE].DataLen != 0) {
			ret = Tlv_Fci.CheckAppExpDataValid();
			if (ret != 0) {
				return ret;
			}
		}
		// 应用生效期
		if (Elements.k_EmvData[Elements.EF_DATE].DataLen != 0) {
			ret = Tlv_Fci.CheckAppEFDataValid();
			if (ret != 0) {
				return ret;
			}
		}
		String s;

		// PAN
		if (Elements.k_EmvData[Elements.TRACK2_E].DataLen != 0) {
			// The PAN is the run of digits before the 'D' separator in Track 2 Equivalent Data.
			// For example, "1234567890123456D2512..." gives "1234567890123456", which is 8 BCD
			// bytes.
			s = BCDHelper.bcdToString(Elements.k_EmvData[Elements.TRACK2_E].Data, 0, Elements.k_EmvData[Elements.TRACK2_E].DataLen * 2);

			for (i = 0; i < s.length(); i++) {
				if ((s.charAt(i) == 'D') || (s.charAt(i) == 'd'))
					break;
			}

			byte[] sB = BCDHelper.StrToBCD(s.substring(0, i));

			Arrays.fill(Elements.k_EmvData[Elements.PAN].Data, (byte) 0);
			MyHelper.memcpy(Elements.k_EmvData[Elements.PAN].Data, sB, sB.length);
			Elements.k_EmvData[Elements.PAN].DataLen = sB.length;
		}

		if (Elements.k_EmvData[Elements.PAN].DataLen != 0) {
			ret = TermPara.CheckExceptionFile();
			if (ret != 0) {
				return ret;
			}
		}

		// 对PAN清零
		Arrays.fill(Elements.k_EmvData[Elements.PAN].Data, (byte) 0);
		Elements.k_EmvData[Elements.PAN].DataLen = 0;

		ret = checkTransAvaliable();
		if (ret != 0) {
			return ret;
		}

		return ret;
	}

	/*
	   If the tag "9F5D Available Offline Spending Amount" is present and
	   TermPara.AuthAmt.compareTo(bi) > 0, return -70022.
	*/
	private int checkTransAvaliable() {
		int icRet=0;
		byte[] data=Tlv_Fci.EMVGetTLVData((short) 0x9f5d);
		if(data!=null) {
			String samtava=BCDHelper.bcdToString(data, 0, data.length*2);
			BigInteger bi=new BigInteger(samtava);
			if(TermPara.AuthAmt.compareTo(bi)>0) {
				icRet = -70022;
			}
		}
		return icRet;
	}

	/**
	 * @return 1:pin try counter 0, otherwise pin try counter + 1; 3:no terminal support; -x errorcode
	 */
	public int EmvCheckPinCnt() {
		byte[] buff = new byte[30];
		byte[] sw = new byte[2];
		int len;
		int ret = 0;
		byte[] tPtr;

		if (TermPara.TermInfo.bGetDataPIN == 0) {
			return 3; // no terminal support
		}

		if (transMode == 1) {
			ret = PosIcc.IccGetData((byte) 0x17, buff, sw);// 9f17标签
		} else {
			ret = PosPicc.PiccGetData((byte) 0x17, buff, sw);
		}
		if (ret < 0) {
			return ret; // fatal error
		}

		/* get LC */							// 返回数据长度
		len = ret;

		// The response must hold tag 9F17 with exactly one byte.
		tPtr = Tlv_Fci.SearchTLV(0, (short) 0x9f17, buff, len);
		if (tPtr == null) {
			return -9;// ICC_FORMAT_ERR
		}

		if (tPtr.length != 1) {
			return -9;// ICC_FORMAT_ERR
		}

		Elements.k_EmvData[Elements.PTRY_CNT].Data[0] = tPtr[0];
		Elements.k_EmvData[Elements.PTRY_CNT].DataLen = 1;

		// Sets the "PIN Try Limit exceeded" bit in TVR byte 3.
		if (tPtr[0] == 0) {							// PinTrybit=1:PINTryCount=0
			Elements.k_EmvData[Elements.TVR].Data[2] |= 0x20;
			ret = 1;
		} else {
			ret = tPtr[0] + 1;
		}

		return ret;
	}


	/**
	 * 判断终端是否支持打印交易明细
	 *
	 * @return 0：不支持，1：支持
	 */
	public int EmvCheckTermSuptPrint() {
		// Reads bit 0x20 of the second capability byte.
		return (TermPara.k_TermParam.Capability[1] & 0x20) == 0 ? 0 : 1;
	}

	/**
	 * 更新emv数据到emv核心
	 *
	 * @param Tag  tag标签
	 * @param data 值
	 * @param len  此值的长度
	 */
	public void EmvSetTlvData(short Tag, byte[] data, int len) {
		Tlv_Fci.EMVSetTLVData(Tag, data, len);
	}

	/**
	 * 得到emv核心中的emv数据
	 *
	 * @param Tag 需要获取数据的Tag标签
	 * @return 标签的值
	 */
	public byte[] EmvGetTlvData(short Tag) {
		byte[] szData = new byte[1024];
		Arrays.fill(szData, (byte) 0);
		byte[] tPtr = Tlv_Fci.EMVGetTLVData(Tag);

		return tPtr;
	}

	/**
	 * 获取终端校验持卡人密码结果
	 */
	public int EmvGetTermPinPassStatus() {
		return TermPara.TermInfo.bBypassPIN;
	}


	/**
	 * Clears the upper nibble, then sets 0x20 for QPBOC, 0x40 for PICC and 0x10 for ICC, so 0x80
	 * always ends up clear. For example, mode 0x05 (ICC|QPBOC) turns 0xF3 into 0x33.
	 */
	public void EmvSetTermFunc(int mode) {
		QPbocPara.TerminalTransAttr[0] &= 0x0F;

		if ((SUPPORT_QPBOC & mode) == SUPPORT_QPBOC){
			QPbocPara.TerminalTransAttr[0] |= 0x20;
		}else{
			QPbocPara.TerminalTransAttr[0] &= 0xDF;
		}

		if ((SUPPORT_PICC & mode) == SUPPORT_PICC){
			QPbocPara.TerminalTransAttr[0] |= 0x40;
		}else{
			QPbocPara.TerminalTransAttr[0] &= 0xBF;
		}

		if ((SUPPORT_ICC & mode) == SUPPORT_ICC){
			QPbocPara.TerminalTransAttr[0] |= 0x10;
		}else{
			QPbocPara.TerminalTransAttr[0] &= 0xEF;
		}

	}

}
