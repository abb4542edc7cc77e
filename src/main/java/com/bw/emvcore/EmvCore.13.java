package com.bw.emvcore;
import android.os.Environment;
import android.util.Log;
import com.bw.utils.helper.BCDHelper;
import com.bw.utils.helper.FileService;
import com.bw.utils.helper.MyHelper;
import java.util.Arrays;

public class EmvCore {

	/*
	 * ******************************************************* / 名称：EmvSetThreshold
	 * / 功能：设置第一个有效应用的Threshold / 参数：Threshold / 返回：-1:失败 0:成功 /
	 * *******************************************************
	 */
	public int EmvSetThreshold(long Threshold) {
		int index = 0;
		AppList.EMV_APPLIST App = null;

		for (index = 0; index < 32; index++) {
			App = AppList.EMVGetApp(index);
			if (App != null)
				break;
		}

		if (index == 32)
			return -1;

		App.Threshold = Threshold;
		AppList.SaveAppInfo(App);

		return 0;
	}

	/*
	 * ******************************************************* / 名称：EMVGetThreshold
	 * / 功能：获取Threshold / 参数：无 / 返回：Threshold /
	 * *******************************************************
	 */
	public long EmvGetThreshold() {
		int index = 0;
		AppList.EMV_APPLIST App = null;

		for (index = 0; index < 32; index++) {
			App = AppList.EMVGetApp(index);
			if (App != null)
				break;
		}

		if (index == 32) {
			return -1;
		}

		return App.Threshold;
	}

	/*
	 * ******************************************************* / 名称：EmvSetTargetPer
	 * / 功能：设置TargetPer / 参数：TargetPer / 返回：-1:失败 0:成功 /
	 * *******************************************************
	 */
	public int EmvSetTargetPer(int TargetPer) {
		int index = 0;
		AppList.EMV_APPLIST App = null;

		for (index = 0; index < 32; index++) {
			App = AppList.EMVGetApp(index);
			if (App != null)
				break;
		}

		if (index == 32)
			return -1;

		// The int is cut to a byte, so 200 is stored and read back as -56.
		App.TargetPer = (byte) TargetPer;
		AppList.SaveAppInfo(App);

		return 0;
	}

	/*
	 * ******************************************************* / 名称：EmvGetTargetPer
	 * / 功能：获取TargetPer / 参数：无 / 返回：TargetPer /
	 * *******************************************************
	 */
	public int EmvGetTargetPer() {
		int index = 0;
		AppList.EMV_APPLIST App = null;

		for (index = 0; index < 32; index++) {
			App = AppList.EMVGetApp(index);
			if (App != null)
				break;
		}

		if (index == 32) {
			return -1;
		}

		return App.TargetPer;
	}

	/*
	 * ******************************************************** / 名称：EmvSetMaxTargetPer
	 * / 功能：设置MAXTargetPer / 参数：MAXTargetPer / 返回：-1:失败 0:成功 /
	 * ********************************************************
	 */
	public int EmvSetMaxTargetPer(int MAXTargetPer) {
		int index = 0;
		AppList.EMV_APPLIST App = null;

		for (index = 0; index < 32; index++) {
			App = AppList.EMVGetApp(index);
			if (App != null)
				break;
		}

		if (index == 32)
			return -1;

		App.MaxTargetPer = (byte) MAXTargetPer;
		AppList.SaveAppInfo(App);

		return 0;
	}

	/*
	 * ******************************************************** / 名称：EmvGetMaxTargetPer
	 * / 功能：获取MAXTargetPer / 参数：无 /
	 * ********************************************************
	 */
	public int EmvGetMaxTargetPer() {

		int index = 0;
		AppList.EMV_APPLIST App = null;

		for (index = 0; index < 32; index++) {
			App = AppList.EMVGetApp(index);
			if (App != null)
				break;
		}

		if (index == 32) {
			return -1;
		}

		return App.MaxTargetPer;
	}

	/*
	 * ******************************************************** / 名称：SetAppSelFlag
	 * / 功能：设置应用选择标志 / 参数：SelFlag:选择标志 /
	 * ********************************************************
	 */
	void SetAppSelFlag(int SelFlag) {
		int index = 0;
		AppList.EMV_APPLIST App = null;

		for (index = 0; index < 32; index++) {
			App = AppList.EMVGetApp(index);
			if (App != null) {
				App.SelFlag = (byte) SelFlag;
				AppList.EMVAddApp(App);
			}
		}
	}
	
	
		/**
		 * The value is cut to a byte and stored in TermInfo first. The stored byte is then pushed
		 * to the applications, so both hold the same value.
		 */
		public int EmvSetAppSelFlag(int flag) {
			TermPara.TermInfo.bAppSelFlag = (byte) flag;
			TermPara.SaveTermInfo();
			SetAppSelFlag(TermPara.TermInfo.bAppSelFlag);
			return 0;
		}
		public int EmvGetAppSelFlag() {
			return TermPara.TermInfo.bAppSelFlag;
		}
	
		// 按ExCapability中的支持位设置交易类型，不支持时返回-1
		public int EmvSetTermTransType(int type) {
			switch (type) {
			case 0:
				if ((TermPara.k_TermParam.ExCapability[0] & 0x80) != 0)
					TermPara.TermInfo.bTransType = 1;
				else
					return -1;
				break;
			case 1:
				if ((TermPara.k_TermParam.ExCapability[0] & 0x40) != 0)
					TermPara.TermInfo.bTransType = 2;
				else
					return -1;
				break;
			case 2:
				if ((TermPara.k_TermParam.ExCapability[0] & 0x20) != 0)
					TermPara.TermInfo.bTransType = 4;
				else
					return -1;
				break;
			case 3:
				if ((TermPara.k_TermParam.ExCapability[0] & 0x10) != 0)
					TermPara.TermInfo.bTransType = 10;
				else
					return -1;
				break;
			case 4:
				if ((TermPara.k_TermParam.ExCapability[0] & 0x08) != 0)
					TermPara.TermInfo.bTransType = 16;
				else
					return -1;
				break;
			case 5:
				if ((TermPara.k_TermParam.ExCapability[0] & 0x04) != 0)
					TermPara.TermInfo.bTransType = 32;
				else
					return -1;
				break;
			case 6:
				if ((TermPara.k_TermParam.ExCapability[0] & 0x02) != 0)
					TermPara.TermInfo.bTransType = 64;
				else
					return -1;
				break;
			case 7:
				if ((TermPara.k_TermParam.ExCapability[0] & 0x01) != 0)
					TermPara.TermInfo.bTransType = -128;
				else
					return -1;
				break;

			case 8:
				if ((TermPara.k_TermParam.ExCapability[1] & 0x80) != 0)
					TermPara.TermInfo.bTransType = -112;
				else
					return -1;
				break;
			default:
				break;
			}

			// The parameters are applied before TermInfo is saved.
			TermPara.EMVSetParameter(TermPara.k_TermParam);
			TermPara.SaveTermInfo();
			return 0;
		}
	
		public int EmvGetTermTransType() {
			int TransType = 0;
			// The mask undoes sign extension of the stored byte, so 0x80 compares as 128, not
			// -128. A stored 1 (index 0) has no case and falls to the default, which also returns
			// 0.
			int bTransType = TermPara.TermInfo.bTransType & 0xFF;
			Log.e(null, "TermInfo.bTransType:"+TermPara.TermInfo.bTransType);
			switch (bTransType) {
			case 2:
				TransType = 1;
				break;
			case 4:
				TransType = 2;
				break;
			case 10:
				TransType = 3;
				break;
			case 16:
				TransType = 4;
				break;
			case 32:
				TransType = 5;
				break;
			case 64:
				TransType = 6;
				break;
			case 128:
				TransType = 7;
				break;
			case 144:
				TransType = 8;
				break;
			default:
				break;
			}
			return TransType;
		}


		/*
		 * *******************************************************
		 * 名称：EmvSetDefaultTdol / 功能：设置TDOL是否使用默认值 / 参数:
		 * flag: 1:是/ 0:否
		 * 
		 * / 返回：-1:失败 0:成功 /
		 * *******************************************************
		 */
		public int EmvSetDefaultTdol(int flag) {
			AppList.EMV_APPLIST emv_applist = null;
			int i = 0;

			for (i = 0; i < 32; i++) {

				emv_applist = AppList.EMVGetApp(i);
				if (emv_applist != null)
					break;
			}

			if (i == 32) {
				return -1;
			}

			String s;
			byte[] sbyte;
			if (flag == 0) {
				// Only the first byte is cleared, and the rest of the old TDOL stays in the array.
				// Any nonzero flag selects the default.
				emv_applist.tDOL[0] = 0;
				TermPara.TermInfo.bDefaultTDOL = 0;

			} else {
				// 32 hex characters become 16 bytes. The first byte, 0x0F, counts the 15 bytes
				// that follow.
				s = "0F9F02065F2A029A039C0195059F3704";
				sbyte = BCDHelper.StrToBCD(s, s.length());
				// The array is not cleared first, so bytes past the 16 copied keep their old
				// values.
				MyHelper.memcpy(emv_applist.tDOL, sbyte, sbyte.length);
				TermPara.TermInfo.bDefaultTDOL = 1;
			}
			AppList.SaveAppInfo(emv_applist);
			TermPara.SaveTermInfo();
			return 0;
		}
	
		public byte[] EmvGetDefaultTdolValue(){
			AppList.EMV_APPLIST emv_applist = null;
			byte[] tDOL=null;
			int i = 0;
			for (i = 0; i < 32; i++) {

				emv_applist = AppList.EMVGetApp(i);
				if (emv_applist != null)
					break;
			}

			if (i == 32) {
				return null;
			}else{
				// The result is a fresh array, so changing it does not change the stored
				// application.
				int iLen = MyHelper.StrLen(emv_applist.tDOL);
				tDOL = new byte[iLen];
				MyHelper.memcpy(tDOL, emv_applist.tDOL, iLen);
			}
			
			return tDOL;
		}
		public byte[] EmvGetDefaultDdolValue(){
			AppList.EMV_APPLIST emv_applist = null;
			byte[] dDOL=null;
			int i = 0;
			for (i = 0; i < 32; i++) {

				emv_applist = AppList.EMVGetApp(i);
				if (emv_applist != null)
					break;
			}

			if (i == 32) {
				return null;
			}else{
				int iLen = MyHelper.StrLen(emv_applist.dDOL);
				dDOL = new byte[iLen];
				MyHelper.memcpy(dDOL, emv_applist.dDOL, iLen);
			}
			
			return dDOL;
		}
		public int EmvSetDefaultDdolValue(String DDol){
			AppList.EMV_APPLIST emv_applist = null;
			int i = 0;
			for (i = 0; i < 32; i++) {

				emv_applist = AppList.EMVGetApp(i);
				if (emv_applist != null)
					break;
			}

			if (i == 32) {
				return -1;
			}else{
				byte[] sbyte = BCDHelper.StrToBCD(DDol);
				// Clearing the whole array first stops a shorter new value from leaving part of
				// the old one behind.
				MyHelper.memset(emv_applist.dDOL, (byte)0, emv_applist.dDOL.length);
				MyHelper.memcpy(emv_applist.dDOL, sbyte, sbyte.length);
				AppList.SaveAppInfo(emv_applist);
				TermPara.SaveTermInfo();
			}
			return 0;

		}
		public int EmvSetDefaultTdolValue(String tDol){
			AppList.EMV_APPLIST emv_applist = null;
			int i = 0;
			for (i = 0; i < 32; i++) {

				emv_applist = AppList.EMVGetApp(i);
				if (emv_applist != null)
					break;
			}

			if (i == 32) {
				return -1;
			}else{
				byte[] sbyte = BCDHelper.StrToBCD(tDol);
				MyHelper.memset(emv_applist.tDOL, (byte)0, emv_applist.tDOL.length);
				MyHelper.memcpy(emv_applist.tDOL, sbyte, sbyte.length);
				AppList.SaveAppInfo(emv_applist);
				TermPara.SaveTermInfo();
			}
			return 0;

		}
	
		public int EmvGetDefaultTdol() {
			return TermPara.TermInfo.bDefaultTDOL;
		}

		public int EmvSetDefaultDdol(int flag) {
			AppList.EMV_APPLIST emv_applist = null;
			int i = 0;

			for (i = 0; i < 32; i++) {

				emv_applist = AppList.EMVGetApp(i);
				if (emv_applist != null)
					break;
			}

			if (i == 32) {
				return -1;
			}

			String s;
			byte[] sbyte;

			if (flag == 0) {
				emv_applist.dDOL[0] = 0;
				TermPara.TermInfo.bDefaultDDOL = 0;

			} else {
				// 8 hex characters become 4 bytes. The first byte, 0x03, counts the 3 bytes that
				// follow.
				s = "039F3704";
				sbyte = BCDHelper.StrToBCD(s, s.length());
				MyHelper.memcpy(emv_applist.dDOL, sbyte, sbyte.length);
				TermPara.TermInfo.bDefaultDDOL = 1;
			}
			AppList.SaveAppInfo(emv_applist);
			TermPara.SaveTermInfo();
			return 0;
		}

		public int EmvGetDefaultDdol() {
			return TermPara.TermInfo.bDefaultDDOL;
		}
	
		// 强制联机
	public int EmvSetForceOnline(int flag) {
			TermPara.TERM_INFO termInfo = EmvGetTermInfo();
			termInfo.bForcedOnline =(byte) flag;
			EmvSetTermInfo(termInfo);
			return 0;
		}

	public int EmvGetForceOnline() {
		return TermPara.TermInfo.bForcedOnline;
	}
	
	/* 设置批上送 */
	public int EmvSetBatchCapture(int flag) {

			TermPara.TermInfo.bBatchCapture = (byte) flag;
			TermPara.SaveTermInfo();
			return 0;
		}
	
		public int EmvGetBatchCapture() {
			return TermPara.TermInfo.bBatchCapture;
		}
	
		// /设置语言
	public int EmvSetLanguage(int language) {
		// The value is stored as a character code: 0 gives '2' and 1 gives '1'. Any other input
		// falls back to '2', the same as 0.
		int l = language;

		switch (language) {
		case 0:
			l = '2';
			break;
		case 1:
			l = '1';
			break;
		default:
			l = '2';
			break;
		}

		TermPara.TermInfo.bLanguage = (byte) l;
		TermPara.SaveTermInfo();
		return 0;
	}

	public int EmvGetLanguage() {
		int ret = 0;
		// Any stored value other than '1' reads back as 0.
		switch (TermPara.TermInfo.bLanguage) {
		case '2':
			ret = 0;
			break;

		case '1':
			ret = 1;
			break;
		default:
			ret = 0;
			break;
		}
		return ret;
	}

	public void EmvSetForcePrint(int flag) {
		// This is kept in memory only, with no save call, unlike the TermInfo flags.
		TermPara.g_forceprint = flag;
	}

	public int EmvGetForcePrint() {
		return TermPara.g_forceprint;
	}
	
		// 设置/获取IP、端口
	public void EmvSetServerIp(String stringIp) {
		// The address and port are kept only in these fields and are not saved here.
		Msg.NetIp = stringIp;
	}

	public String EmvGetServerIp() {
		return Msg.NetIp;
	}

	public void EmvSetServerPort(String port) {
		Msg.NetPort = port;
	}

	public String EmvGetServerPort() {
		return Msg.NetPort;
	}
	
	
		// 电子现金
	public void EmvSetEcPara(Ec.EMV_TMECPARAM elecash) {
		// Only these four fields are copied into the shared parameters before they are applied.
		Ec.gl_tParam.ucECTSIFlg = elecash.ucECTSIFlg;
		Ec.gl_tParam.ucECTSIVal = elecash.ucECTSIVal;
		Ec.gl_tParam.ucECTTLFlg = elecash.ucECTTLFlg;
		Ec.gl_tParam.ulECTTLVal = elecash.ulECTTLVal;
		Ec.EMVSetTmECParam(Ec.gl_tParam);
	}

	public Ec.EMV_TMECPARAM EmvGetEcPara() {
		// This returns the shared object itself, so a caller's change alters it directly without
		// going through EMVSetTmECParam.
		return Ec.gl_tParam;
	}

	public int EmvAddTermSptApp(AppList.EMV_APPLIST App) {
		return AppList.EMVAddApp(App);
	}

	// //删除所有AID
	public int EmvDelAllTermSptApp() {

		byte[] readbuff = new byte[642];
		FileService fd = new FileService();
		fd.delete(Environment.getExternalStorageDirectory().getPath()
				+ "/BwemvAppList.dat");
		fd.open(Environment.getExternalStorageDirectory().getPath()
				+ "/BwemvAppList.dat", "rw");
		Arrays.fill(readbuff, (byte) 0);
		int offset = 0;
		// The in-memory list is rebuilt from the same zero buffer, so all 32 slots stay non-null
		// but empty. The offset restarts at 0 for each slot because every slot reads the same
		// buffer.
		for (int i = 0; i < 32; i++) {

			offset = 0;

			if (AppList.k_TermAppList[i] == null)
				AppList.k_TermAppList[i] = new AppList.EMV_APPLIST();

			System.arraycopy(readbuff, offset, AppList.k_TermAppList[i].AppName, 0,
					AppList.k_TermAppList[i].AppName.length);
			offset += AppList.k_TermAppList[i].AppName.length;
			System.arraycopy(readbuff, offset, AppList.k_TermAppList[i].AID, 0,
					AppList.k_TermAppList[i].AID.length);
			offset += AppList.k_TermAppList[i].AID.length;
			AppList.k_TermAppList[i].AidLen = readbuff[offset++];
			AppList.k_TermAppList[i].SelFlag = readbuff[offset++];
			AppList.k_TermAppList[i].Priority = readbuff[offset++];
			AppList.k_TermAppList[i].TargetPer = readbuff[offset++];
			AppList.k_TermAppList[i].MaxTargetPer = readbuff[offset++];
			AppList.k_TermAppList[i].FloorLimitCheck = readbuff[offset++];
			AppList.k_TermAppList[i].RandTransSel = readbuff[offset++];
			AppList.k_TermAppList[i].VelocityCheck = readbuff[offset++];

			/* 清零FloorLimit */
			AppList.k_TermAppList[i].FloorLimit = 0;

			/* 清零Threshold */
			AppList.k_TermAppList[i].Threshold = 0;

			System.arraycopy(readbuff, offset, AppList.k_TermAppList[i].TACDenial, 0,
					AppList.k_TermAppList[i].TACDenial.length);
			offset += AppList.k_TermAppList[i].TACDenial.length;
			System.arraycopy(readbuff, offset, AppList.k_TermAppList[i].TACOnline, 0,
					AppList.k_TermAppList[i].TACOnline.length);
			offset += AppList.k_TermAppList[i].TACOnline.length;
			System.arraycopy(readbuff, offset, AppList.k_TermAppList[i].TACDefault, 0,
					AppList.k_TermAppList[i].TACDefault.length);
			offset += AppList.k_TermAppList[i].TACDefault.length;
			System.arraycopy(readbuff, offset, AppList.k_TermAppList[i].AcquierId, 0,
					AppList.k_TermAppList[i].AcquierId.length);
			offset += AppList.k_TermAppList[i].AcquierId.length;
			System.arraycopy(readbuff, offset, AppList.k_TermAppList[i].dDOL, 0,
					AppList.k_TermAppList[i].dDOL.length);
			offset += AppList.k_TermAppList[i].dDOL.length;
			System.arraycopy(readbuff, offset, AppList.k_TermAppList[i].tDOL, 0,
					AppList.k_TermAppList[i].tDOL.length);
			offset += AppList.k_TermAppList[i].tDOL.length;
			System.arraycopy(readbuff, offset, AppList.k_TermAppList[i].Version, 0,
					AppList.k_TermAppList[i].Version.length);
			offset += AppList.k_TermAppList[i].Version.length;
			System.arraycopy(readbuff, offset, AppList.k_TermAppList[i].RiskManData, 0,
					AppList.k_TermAppList[i].RiskManData.length);
			offset += AppList.k_TermAppList[i].RiskManData.length;

			AppList.k_TermAppList[i].OnlinePinSpt = readbuff[offset++];
			AppList.k_TermAppList[i].ucECTSIFlg = readbuff[offset++];
			AppList.k_TermAppList[i].ucECTSIVal = readbuff[offset++];
			AppList.k_TermAppList[i].ucECTTLFlg = readbuff[offset++];
			AppList.k_TermAppList[i].ulECTTLVal = 0;

			AppList.k_TermAppList[i].IfContactlessTransMoneyLimitExist = readbuff[offset++];
			AppList.k_TermAppList[i].ContactlessTransMoneyLimit = 0;

			AppList.k_TermAppList[i].IfTermDoCvmMoneyLimitExist = readbuff[offset++];
			AppList.k_TermAppList[i].TermDoCvmMoneyLimit = 0;

			AppList.k_TermAppList[i].IfContactlessTransMoneyLimitExist = readbuff[offset++];
			AppList.k_TermAppList[i].ContactlessTransMoneyLimit = 0;

			AppList.k_TermAppList[i].IfContactlessOfflineTransMoneyLimitExist = readbuff[offset++];
			AppList.k_TermAppList[i].ContactlessOfflineTransMoneyLimit = 0;
			AppList.k_TermAppList[i].TermLeastTransLimit = 0;

			// Each of the 32 slots takes one fixed 642-byte record at offset 642*i, so slot 3
			// starts at byte 1926. The file was deleted just above, so every record is written as
			// zeros.
			fd.seek(readbuff.length*i);
			fd.write(readbuff, readbuff.length);
		
		}

		fd.close();
		return 0;
	}

	public int EmvSetTermPara(TermPara.EMV_PARAM Param) {
		TermPara.EMVSetParameter(Param);
		return 0;
	}
	
}
