package com.bw.emvcore;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.bw.dev.PosDev;
import com.bw.dev.PosIcc;
import com.bw.dev.PosMag;
import com.bw.dev.PosPicc;
import com.bw.help.appfun.SRsa;
import com.bw.utils.helper.BCDHelper;
import com.bw.utils.helper.FileService;
import com.bw.utils.helper.MyHelper;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;

public class EmvCore {

	private static EmvCore emv = new EmvCore();
	private EmvOpCallBackController callback;
	private Context mContext;
	
	public static EmvCore getInstance() {
		return emv;
	}

	/**
	 * Encrypts five 8-byte blocks of the 40-byte buffer in place, then hashes them into buff.
	 * Bytes 4..11 of the hash are encrypted under bytes 12..19 as the key. The 16 returned digits
	 * come from bytes 0..7, and only bytes 0..3 are changed by the fold below.
	 */
	public String EmvGetCheckSum() {

		byte buff[] = new byte[50];

		int i;
		String code = null;

		MyHelper.memset(buff, (byte) 0x59, 40);
		Msg.SendOptions(buff);

		byte[] DataIn = new byte[8];
		byte[] DataOut = new byte[8];
		byte[] KeyIn = new byte[8];
		// DES key for the first pass over the options buffer
		byte[] KeyY4 = { (byte) 0x00, (byte) 0x00, (byte) 0x00,
				(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00 };
		SRsa rsa = new SRsa();
		for (i = 0; i < 5; i++) {
			System.arraycopy(buff, i * 8, DataIn, 0, 8);
			rsa.Des(DataIn, DataOut, KeyY4, 1);
			System.arraycopy(DataOut, 0, buff, i * 8, 8);
		}
		rsa.Hash(buff, 40, buff);
		System.arraycopy(buff, 4, DataIn, 0, 8);
		System.arraycopy(buff, 4 + 8, KeyIn, 0, 8);
		rsa.Des(DataIn, DataOut, KeyIn, 1);

		// Both halves of the final DES output are XORed into buff[0..3].
		for (i = 0; i < 4; i++) {
			buff[i] ^= DataOut[i + 0];
			buff[i] ^= DataOut[i + 4];
		}
		code = BCDHelper.bcdToString(buff, 0, 16);
		return code;
	}

	// env
	public void EmvEnvRelease() {
		PosDev.DevRelease();
	}

	public void EmvSetCallBack(EmvOpCallBackController icallback) {
		callback = icallback;
		return;
	}

	private int g_CertVerifyResult = 0;
	private int g_PlainVerifyResult = 0;
	private int g_OnlinePinResult = 0;
	private int g_EncryPinResult = 0;
	private int g_iTotalVerifyStep = 0;
	private int g_iHolderVerifyPinStep = 8;
	private int g_iTotalVerifyStepBack = 0;

	public void EmvEnvInit(Context context) {
		mContext = context;
		PosDev.DevInit(context);
		TermPara.InitTermPara();
		TermPara.EMVGetTermInfo();
		Tlv_Fci.InitTLVData();

		Ec.TermEcInit();
		CapkPara.CapKeyInitial();
		CapkPara.InitCAPKList();
		CapkPara.vInitRevocList();
		CapkPara.vInitAppRevocList();
		TermPara.InitTermAppList();
		TransLog.InitTransLog(0);

		return;
	}

	// device

	public static int SUPPORT_ICC = 0x01;
	public static int SUPPORT_PICC = 0x02;
	public static int SUPPORT_QPBOC = 0x04;

	public int EmvDevDetect(int mode) {
		return PosDev.DevDetect(mode);
	}

	/**
	 * Index 0 returns the PAN and 1 to 3 return the track data; any other index returns null.
	 */
	public byte[] EmvReadMagData(int index) {
		byte[] mag = null;

		switch (index) {
		case 0:
			mag = PosMag.GetPanData();
			break;
		case 1:
			mag = PosMag.GetMag1Data();
			break;
		case 2:
			mag = PosMag.GetMag2Data();
			break;
		case 3:
			mag = PosMag.GetMag3Data();
			break;
		default:
			mag = null;
			break;

		}
		return mag;
	}

	// Terminal Risk management
	// return -70001: need other tran channel; -70008: qPBOC; -70009: non-qPBOC
	public int EmvPiccTermProc(){
		int iRet;

		iRet=-70001;
		if (Elements.k_EmvData[Elements.AIP].DataLen != 0) {
			
			if (Elements.k_EmvData[Elements.AC].DataLen == 0) {
				if ((Elements.k_EmvData[Elements.TERMTRA_QUA].Data[0] & 0x40) != 0)
						iRet = -70009;
			}else if (((Elements.k_EmvData[Elements.TERMTRA_QUA].Data[0] & 0x20) != 0) && 
					((Elements.k_EmvData[Elements.TERMTRA_QUA].Data[0] & 0x40) == 0)){
				iRet = -70008;
				Log.e(null, "doQpboc."+1);
			}else if (((Elements.k_EmvData[Elements.TERMTRA_QUA].Data[0] & 0x20) == 0) && 
					((Elements.k_EmvData[Elements.TERMTRA_QUA].Data[0] & 0x40) != 0)){
				iRet = -70009;
			}else {
				if((Elements.k_EmvData[Elements.AIP].Data[1] & 0xff & 0x80) == 0){
					if((Elements.k_EmvData[Elements.TERMTRA_QUA].Data[0] & 0x20) != 0) {
						if (Elements.k_EmvData[Elements.AC].DataLen != 0){
							iRet = -70008;
							Log.e(null, "doQpboc."+2);
						}else if((Elements.k_EmvData[Elements.TERMTRA_QUA].Data[0] & 0x40) != 0)
							iRet = -70009;
					}else
						iRet = -70009;
				}else
					iRet = -70009;
			}
		}

		return iRet;
	}

	public void EmvDevRelease() {
		PosPicc.PiccClose();
		PosIcc.IccEject();
		PosMag.MagClose();
	}
	
	/**
	 * Loads the whole file into TermPara.pExceptionFileBuf and returns its size. An empty file
	 * sets the buffer to null and returns 0.
	 */
	private long ReadExceptionFile(){
        long length = 0;
		FileService fs =new FileService();
        String RealFilew = android.os.Environment.getExternalStorageDirectory().getPath()+"/Bwexceptionfile";
		
        fs.open(RealFilew, "rw");
        if(fs.size()==0){   //file is empty
        	TermPara.pExceptionFileBuf = null;
     		fs.close();
        }else{//file is not empty
			length = fs.size();
			TermPara.pExceptionFileBuf = fs.read((int)length);
        }
        return length;
        
	}
	//0: success；other ：fail
	public int EmvPreProc(String transCash) {
		String TransCash = null;
		byte[] ptr;
		int i;
		// These resets run before the qPBOC check, so they also happen when the method returns 0
		// early.
		ReadExceptionFile();
		Tlv_Fci.InitTLVData();
		TermPara.InitTermAppList(); 

		// When TTQ bit 0x20 of byte 1 is clear, the amount fields and the limit checks are skipped
		// entirely.
		if ((QPbocPara.TerminalTransAttr[0] & 0x20) == 0)
			return 0; // NoSupportQpboc

		Elements.k_EmvData[Elements.AMOUNT].DataLen = 0;

		TransCash = transCash;
		TermPara.AuthAmt = new BigInteger(TransCash, 10);
		BigInteger iAmt = TermPara.AuthAmt;

		// The amount is stored as binary, not as decimal digits: the hex string is packed and
		// right-aligned into the 4-byte AMOUNT field. For example, 1234567891 becomes bytes 49 96
		// 02 D3.
		ptr = BCDHelper.StrToBCD(iAmt.toString(16)); // exam:big integer
														// 1234567891 displays
														// as 499602d3(16)
		i = 4 - ptr.length;
		if (i < 0)
			i = 0;
		MyHelper.memcpy(Elements.k_EmvData[Elements.AMOUNT].Data, i, ptr, 0,
				ptr.length);
		Elements.k_EmvData[Elements.AMOUNT].DataLen = 4;


		Elements.k_EmvData[Elements.AMT_NUM].DataLen = 6;

		TransCash = iAmt.toString(10);
        i = TransCash.length();
        // Left-pad the decimal amount to 12 digits and pack them into the 6-byte AMT_NUM field.
        // For example, 12345 becomes "000000012345", stored as 00 00 00 01 23 45.
        for (i = 12-i; i != 0; i--) {//补齐12位
        	TransCash="0"+TransCash;
        }
		                
		MyHelper.memset(Elements.k_EmvData[Elements.AMT_NUM].Data, (byte)0, Elements.k_EmvData[Elements.AMT_NUM].DataLen);
        
        ptr = TransCash.getBytes();
        MyHelper.vTwoOne(ptr, (short) 12, Elements.k_EmvData[Elements.AMT_NUM].Data);
        
        QPbocPara term = new QPbocPara();
        term.InitQpbocPara();
        
        if (term.getTermSupportStatusCheck()) {
            if (iAmt.compareTo(BigInteger.valueOf(100))==0){
                // The int constant is sign-extended, but the compound assignment narrows the
                // result back to a byte, so only bit 0x80 of byte 2 is set here. The same holds at
                // the other 0xFFFFFF80 ORs.
                Elements.k_EmvData[Elements.TERMTRA_QUA].Data[1]|=0xFFFFFF80;   //set TERMTRA_QUA byte 2 bit 8 to 1
            }
        }
        if ((iAmt.compareTo(BigInteger.valueOf(0)))==0 && term.getTermSupportExtQPboc()==false){
            Elements.k_EmvData[Elements.TERMTRA_QUA].Data[1]|=0xFFFFFF80;   //set TERMTRA_QUA byte 2 bit 8 to 1
        }
        if ((iAmt.compareTo(BigInteger.valueOf(0)))==0 &&
            term.getTermSupportExtQPboc()==false &&
            (Elements.k_EmvData[Elements.TERMTRA_QUA].Data[0]&0x08)!=0 ){
            
            Log.e(null, "need the other transchanel");
            return -70001;
        }
        if (term.getIfContactlessTransMoneyLimitExist()){   //是否存在非接触式 交易限额
            Log.e(null, "ContactlessTransMoneyLimit:"+term.getContactlessTransMoneyLimit());
            // The comparison includes the limit itself, so an amount equal to the limit also
            // forces another channel.
            if (iAmt.compareTo(BigInteger.valueOf(term.getContactlessTransMoneyLimit()))>=0){
                Log.e(null, "need the other transchanel");
                return -70001;
            }
        }
        
        if (term.getIfTermDoCvmMoneyLimitExist()){  //是否存在终端对CVM 所要求的交易限额
            if (iAmt.compareTo(BigInteger.valueOf(term.getTermDoCvmMoneyLimit()))>=0){
                Elements.k_EmvData[Elements.TERMTRA_QUA].Data[1]|=0x40; //set TERMTRA_QUA byte 2 bit 7 to 1
                Elements.k_EmvData[Elements.TERMTRA_QUA].Data[0]|=0x04; //set TERMTRA_QUA byte 1 bit 3 to 1
                // 0xFFFFFFFC narrows back to a byte as well, so this clears only the two low bits
                // of byte 1.
                Elements.k_EmvData[Elements.TERMTRA_QUA].Data[0]&=0xFFFFFFFC; //set TERMTRA_QUA byte 1 bit 2,1 to 0
            }
        }
        
        if (term.getIfContactlessOfflineTransMoneyLimitExist()){ //是否存在 脱机交易限额
            if (iAmt.compareTo(BigInteger.valueOf(term.getContactlessOfflineTransMoneyLimit()))>=0){
                Elements.k_EmvData[Elements.TERMTRA_QUA].Data[1]|=0xFFFFFF80;  //set TERMTRA_QUA byte 2 bit 8 to 1
            }
        }else{//如果不存在脱机交易限额，按默认最低限额判断
            // Without an offline limit, the terminal's least transaction limit is used instead,
            // again inclusive.
            if (iAmt.compareTo(BigInteger.valueOf(term.getTermLeastTransLimit()))>=0){
                Elements.k_EmvData[Elements.TERMTRA_QUA].Data[1]|=0xFFFFFF80;  //set TERMTRA_QUA byte 2 bit 8 to 1
            }
        }

        return 0;
	}

	// transaction
	public void EmvSetTransChannel(int mode) {
		transMode = mode;
	}

	/**
	 * This is static, so every caller shares the channel. The value 1 selects the ICC path, and
	 * any other value selects PICC.
	 */
	private static int transMode = 1;

	public int EmvGetTransChannel() {
		return transMode;
	}

	public int EmvCreateAppList(int ReadLogFlag) {
		int ret = 0;
		TermPara.ScriptResultLen = 0;
		TransLog.SendLogCmd = 0;
		TermPara.ScriptResultLen = 0;
		TermPara.CDADataLen = 0;
		TermPara.CurCDADataLen = 0;
		TermPara.CDAFlag = 0;
		TermPara.readlog = 0;
		AppList.k_AppNum = 0;
		AppList.k_SelAppNo = 0;
		AppList.PreferNameFlag = 0;
		// This is incremented once per app list creation, before EmvSelectApp copies it into
		// TSEQ_CNT.
		TermPara.TermInfo.TransSeqCount++;    //交易计数器加1
		TermPara.g_IsReadAppData = 1;
		if (transMode == 1) {
			ret = IccCreateAppList(ReadLogFlag);
		} else {
			// A positive candidate count becomes 0; zero or a negative result becomes -70001.
			ret = PiccCreateAppList();
			if (ret <= 0) {
				Log.e(null, "ERR_NEED_OTHERCHANL");
				ret = -70001;
			} else {
				ret = 0;
			}
		}

		return ret;
	}

	public int EmvSelectApp(int appNum, int ReadLogFlag) {
		int ret = 0;
		String s = null;
		byte[] ptr;
		int i;
		
		
		int k = TermPara.TermInfo.TransSeqCount;
		if(ReadLogFlag == 1)
			k = 1;
		s = Integer.toString(k);
        i = s.length();
        // Pad the counter to 8 digits for the 4-byte TSEQ_CNT field. For example, 42 becomes 00 00
        // 00 42. When ReadLogFlag is 1, the value 1 is written instead of the real counter.
        for (i = 8-i; i != 0; i--) {
        	s="0"+s;
        }
        ptr = s.getBytes();
        MyHelper.vTwoOne(ptr,(short) 8,Elements.k_EmvData[Elements.TSEQ_CNT].Data);
        Elements.k_EmvData[Elements.TSEQ_CNT].DataLen = 4;
		
		if (transMode == 1) {
			ret = IccSelectAppByUser(appNum, ReadLogFlag);
		} else {
			ret =PiccSelectApp(ReadLogFlag);

		}
		return ret;
	}

	public int EmvSelectAppForLog(int appNum, int ReadLogFlag, int ucFlg) {
		int ret = 0;

		if (transMode == 1) {
			ret = IccSelectAppByUserForLog(appNum, ReadLogFlag, ucFlg);
		} else {
			ret =PiccSelectApp(ReadLogFlag);
		}

		return ret;
	}

	public int EmvGetAppListNum() {
		return AppList.k_AppNum;
	}

	/**
	 * Names are tried in order: AppName, PreferAppName, AppLabel, then the AID as hex. Returns
	 * null when no is out of range or every source is empty.
	 */
	public String EmvGetAppName(int no) throws UnsupportedEncodingException {
		String name = null;
		int len;
		if (no < AppList.k_AppNum) {
			if (AppList.k_AppList[no].AppName[0] != 0) {
				len = MyHelper.getStringLen(AppList.k_AppList[no].AppName,
						AppList.k_AppList[no].AppName.length);
				name = new String(AppList.k_AppList[no].AppName, 0, len, "ISO-8859-1");
			} else {
				if (AppList.k_AppLabelList[no].PreferAppName[0] != 0) {
					len = MyHelper.getStringLen(
							AppList.k_AppLabelList[no].PreferAppName,
							AppList.k_AppLabelList[no].PreferAppName.length);
					name = new String(AppList.k_AppLabelList[no].PreferAppName, 0,
							len,"ISO-8859-1");
				} else {
					if (AppList.k_AppLabelList[no].AppLabel[0] != 0) {
						len = MyHelper.getStringLen(
								AppList.k_AppLabelList[no].AppLabel,
								AppList.k_AppLabelList[no].AppLabel.length);
						name = new String(AppList.k_AppLabelList[no].AppLabel, 0,
								len,"ISO-8859-1");
					} else {
						if (AppList.k_AppList[no].AidLen > 0)
							name = BCDHelper.bcdToString(
									AppList.k_AppList[no].AID, 0,
									AppList.k_AppList[no].AidLen * 2);
					}
				}
			}
		}

		return name;
	}
	
}
