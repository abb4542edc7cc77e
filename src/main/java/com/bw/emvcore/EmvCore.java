/*
 * Drives an EMV card transaction for contact (ICC) and contactless (PICC) readers through one
 * shared instance. EmvEnvInit loads terminal, key and application tables. EmvCreateAppList and
 * EmvSelectApp build and pick the candidate list. EmvGetProcOpt, EmvReadRecordData, EmvCardAuth,
 * EmvProcRestric, EmvRiskManagement, cardholder verification, EmvTransProc and EmvOnlineTrans then
 * carry the card session to its cryptograms, all reading and writing the static tag table
 * Elements.k_EmvData (TVR, TSI, CVR, AIP, AFL and others) plus AppList and TermPara, so calls must
 * follow that order within one session. The static transMode picks the reader for most card
 * commands, the nested QPboc class repeats record reading with extra contactless checks, and the
 * remaining methods get and set terminal parameters, keys, lists and files.
 */
package com.bw.emvcore;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import com.bw.dev.PosDev;
import com.bw.dev.PosIcc;
import com.bw.dev.PosMag;
import com.bw.dev.PosPicc;
import com.bw.help.appfun.SRsa;
import com.bw.spdev.KeyBoard;
import com.bw.utils.helper.BCDHelper;
import com.bw.utils.helper.FileService;
import com.bw.utils.helper.MyHelper;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.Arrays;

public class EmvCore {

	/**
	 * The single instance is created when the class loads, and getInstance hands out that same
	 * object. So callback, mContext and the g_ verification results below are shared by every
	 * caller. Most other state, such as transMode and the tag table in Elements.k_EmvData, is
	 * static and shared anyway.
	 */
	private static EmvCore emv = new EmvCore();
	/**
	 * Listener handed to the WorkThread started by EmvHolderVerify. It stays null until
	 * EmvSetCallBack is called, so that setter has to run first.
	 */
	private EmvOpCallBackController callback;
	private Context mContext;
	
	/**
	 * Calling this twice returns the same object; nothing is created here.
	 */
	public static EmvCore getInstance() {
		return emv;
	}

	/**
	 * Derives a 16-hex-digit value. Forty bytes of 0x59 are passed to Msg.SendOptions, encrypted
	 * as five 8-byte blocks with KeyY4, and hashed. Bytes 4-11 of the hash are then encrypted with
	 * its bytes 12-19 as the key, and the first four hash bytes are XOR-folded with both halves of
	 * that result. No card or tag-table data goes in; the output depends on the buffer after
	 * SendOptions and on the SRsa routines.
	 */
	public String EmvGetCheckSum() {

		byte buff[] = new byte[50];

		int i;

		// Only the first 40 of the 50 bytes are filled and used. Bytes 40-49 stay zero and are not
		// part of the hashed input, because Hash is given a length of 40.
		MyHelper.memset(buff, (byte) 0x59, 40);
		Msg.SendOptions(buff);

		byte[] DataIn = new byte[8];
		byte[] DataOut = new byte[8];
		byte[] KeyIn = new byte[8];
		// DES key for the first pass over the options buffer
		byte[] KeyY4 = { (byte) 0x00, (byte) 0x00, (byte) 0x00,
				(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00 };
		SRsa rsa = new SRsa();
		// Each pass encrypts one 8-byte block in place with mode 1, at offsets 0, 8, 16, 24 and
		// 32. Five passes of 8 bytes make 40, matching the filled region exactly, and each block
		// is processed on its own.
		for (i = 0; i < 5; i++) {
			System.arraycopy(buff, i * 8, DataIn, 0, 8);
			rsa.Des(DataIn, DataOut, KeyY4, 1);
			System.arraycopy(DataOut, 0, buff, i * 8, 8);
		}
		// The hash of the 40 encrypted bytes is written back over the start of buff. The copies
		// that follow therefore read the digest, not the encrypted data.
		rsa.Hash(buff, 40, buff);
		// Digest bytes 4-11 become the DES input and bytes 12-19 the key, so both must lie inside
		// what Hash wrote.
		System.arraycopy(buff, 4, DataIn, 0, 8);
		System.arraycopy(buff, 4 + 8, KeyIn, 0, 8);
		rsa.Des(DataIn, DataOut, KeyIn, 1);

		// Folds the second DES result into digest bytes 0-3, XORing each byte with DataOut[i] and
		// DataOut[i+4]. Example: buff[0]=0x12, DataOut[0]=0x0F and DataOut[4]=0xF0 give
		// 0x12^0x0F=0x1D, then 0x1D^0xF0=0xED.
		for (i = 0; i < 4; i++) {
			buff[i] ^= DataOut[i + 0];
			buff[i] ^= DataOut[i + 4];
		}
		// Sixteen hex digits cover buff bytes 0-7: the four folded bytes followed by digest bytes
		// 4-7 unchanged.
		return BCDHelper.bcdToString(buff, 0, 16);
	}

	// env
	public void EmvEnvRelease() {
		PosDev.DevRelease();
	}

	/**
	 * Stores the listener used by EmvHolderVerify. A later call replaces it, and a call made
	 * between two verifications changes which listener the next worker thread receives.
	 */
	public void EmvSetCallBack(EmvOpCallBackController icallback) {
		callback = icallback;
		return;
	}

	/**
	 * Set by EmvSetCertVerifyResult and read by EmvDoHolderVerify for CVM code 0x20, where 0
	 * counts as a pass. EmvGetCvmList resets it and the other three results to 0 at the start of
	 * each list walk.
	 */
	private int g_CertVerifyResult = 0;		// 联机脱机加密PIN信息
	/**
	 * Read for CVM codes 0x01 and 0x03. A value of -22 also sets TVR byte 3 bit 0x20 before
	 * CheckVerifyRet filters the result.
	 */
	private int g_PlainVerifyResult = 0;	// 脱机明文PIN验证结果
	/**
	 * Read for CVM code 0x02. A value of 0 marks success and sets TVR byte 3 bit 0x04.
	 */
	private int g_OnlinePinResult = 0;		// 联机PIN验证结果
	/**
	 * Read for CVM codes 0x04 and 0x05, and filtered by CheckVerifyRet like the others.
	 */
	private int g_EncryPinResult = 0;		// 脱机加密PIN验证结果
	/**
	 * Number of supported CVM entries counted by EmvGetCvmList. EmvDoHolderVerify compares
	 * g_iTotalVerifyStepBack with it to tell whether the last usable method has just failed.
	 */
	private int g_iTotalVerifyStep = 0;		// 持卡人验证总步骤
	/**
	 * 输PIN次数. Kept between calls, so a call after -99 resumes at the next rule instead of the
	 * first one.
	 */
	private int g_iHolderVerifyPinStep = 8; // first CVM rule follows amounts X and Y
	/**
	 * Incremented by EmvDoHolderVerify each time a method is used. When it reaches
	 * g_iTotalVerifyStep, the failure is final and TVR byte 3 bit 0x80 is set. With a total of 0,
	 * one increment already passes it, so a failed method returns -99 instead.
	 */
	private int g_iTotalVerifyStepBack = 0;	// 备份持卡人验证总步骤

	/**
	 * Loads everything the transaction methods read: device drivers, terminal parameters and info,
	 * the empty tag table, key tables, revocation lists, the terminal application list and the
	 * transaction log. Run it once before EmvCreateAppList. The context is kept in mContext and
	 * passed to PosDev.DevInit.
	 */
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
	/**
	 * Bit flags, together with SUPPORT_ICC above, that callers OR into the mode passed to
	 * EmvSetTermFunc. 0x01 sets TerminalTransAttr bit 0x10, 0x02 sets 0x40, and 0x04 sets 0x20,
	 * the bit EmvPreProc tests. They are static but not final, so any code can change them.
	 */
	public static int SUPPORT_PICC = 0x02;
	public static int SUPPORT_QPBOC = 0x04;

	/**
	 * Pass-through: mode goes straight to PosDev.DevDetect, and its return value comes back
	 * unchanged.
	 */
	public int EmvDevDetect(int mode) {
		return PosDev.DevDetect(mode);
	}

	/**
	 * Index 0 returns PosMag.GetPanData, indexes 1 to 3 the matching track data, and any other
	 * index null. The array returned is the one PosMag gives.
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

		// Starts at -70001 and keeps it when no AIP is present. The decision uses TERMTRA_QUA byte
		// 1 bits 0x20 and 0x40, whether an AC was received, and AIP byte 2 bit 0x80. It returns
		// -70008 for the qPBOC path and -70009 for the other one.
		iRet=-70001;
		if (Elements.k_EmvData[Elements.AIP].DataLen != 0) {
			
			// With no AC, the result is -70009 only when bit 0x40 is set; otherwise -70001 stays.
			// With an AC, bit 0x20 alone gives -70008 and bit 0x40 alone gives -70009.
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
				// Reached when bits 0x20 and 0x40 are both set or both clear and an AC exists. AIP
				// byte 2 bit 0x80 forces -70009. Otherwise both bits set gives -70008 and both
				// clear gives -70009. Example: Data[0]=0x60, an AC present and AIP byte 2 = 0x00
				// give -70008.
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
	 * Loads the whole Bwexceptionfile from external storage into TermPara.pExceptionFileBuf, or
	 * sets that buffer to null when the file size is 0. Returns the byte count read, 0 for an
	 * empty file. EmvPreProc calls it so the exception list in memory matches the file at the
	 * start of each contactless transaction.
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
			fs.close();
        }
        return length;
        
	}
	//0: success；other ：fail
	public int EmvPreProc(String transCash) {
		String TransCash = null;
		byte[] ptr;
		int i;
		ReadExceptionFile();
		Tlv_Fci.InitTLVData();
		TermPara.InitTermAppList(); 

		if ((QPbocPara.TerminalTransAttr[0] & 0x20) == 0)
			return 0; // NoSupportQpboc

		// The length is reset first, so AMOUNT is marked empty until the new amount has been
		// written below.
		Elements.k_EmvData[Elements.AMOUNT].DataLen = 0;

		TransCash = transCash;
		// The parsed amount is kept in TermPara.AuthAmt, which the risk and CVM steps later
		// compare against limits.
		TermPara.AuthAmt = new BigInteger(TransCash, 10);
		BigInteger iAmt = TermPara.AuthAmt;

		ptr = BCDHelper.StrToBCD(iAmt.toString(16)); // exam:big integer
														// 1234567891 displays
														// as 499602d3(16)
		i = 4 - ptr.length;
		if (i < 0)
			i = 0;
		MyHelper.memcpy(Elements.k_EmvData[Elements.AMOUNT].Data, i, ptr, 0,
				ptr.length);
		Elements.k_EmvData[Elements.AMOUNT].DataLen = 4;


		// AMT_NUM holds the same amount as 12 decimal digits packed into 6 bytes.
		Elements.k_EmvData[Elements.AMT_NUM].DataLen = 6;

		TransCash = iAmt.toString(10);
        i = TransCash.length();
        // Left-pads the decimal string with zeros to 12 characters: "1234" becomes "000000001234".
        for (i = 12-i; i != 0; i--) {//补齐12位
        	TransCash="0"+TransCash;
        }
		                
		MyHelper.memset(Elements.k_EmvData[Elements.AMT_NUM].Data, (byte)0, Elements.k_EmvData[Elements.AMT_NUM].DataLen);
        
        ptr = TransCash.getBytes();
        // vTwoOne receives the 12 digit characters and the 6-byte field. For "000000001234" the
        // field reads 00 00 00 00 12 34.
        MyHelper.vTwoOne(ptr, (short) 12, Elements.k_EmvData[Elements.AMT_NUM].Data);
        
        QPbocPara term = new QPbocPara();
        term.InitQpbocPara();
        
        if (term.getTermSupportStatusCheck()) {
            // The compound |= on a byte narrows the int result back to 8 bits, so OR-ing
            // 0xFFFFFF80 only sets bit 0x80 of TERMTRA_QUA byte 2. Here that happens when the
            // status-check option is on and the amount is exactly 100.
            if (iAmt.compareTo(BigInteger.valueOf(100))==0){
                Elements.k_EmvData[Elements.TERMTRA_QUA].Data[1]|=0xFFFFFF80;   //set TERMTRA_QUA byte 2 bit 8 to 1
            }
        }
        // A zero amount without extended qPBOC support also sets byte 2 bit 0x80.
        if ((iAmt.compareTo(BigInteger.valueOf(0)))==0 && term.getTermSupportExtQPboc()==false){
            Elements.k_EmvData[Elements.TERMTRA_QUA].Data[1]|=0xFFFFFF80;   //set TERMTRA_QUA byte 2 bit 8 to 1
        }
        // The same zero-amount case with TERMTRA_QUA byte 1 bit 0x08 set ends pre-processing with
        // -70001, before any limit is checked.
        if ((iAmt.compareTo(BigInteger.valueOf(0)))==0 &&
            term.getTermSupportExtQPboc()==false &&
            (Elements.k_EmvData[Elements.TERMTRA_QUA].Data[0]&0x08)!=0 ){
            
            Log.e(null, "need the other transchanel");
            return -70001;
        }
        // Limit comparisons use >=, so an amount equal to the limit already counts. With a
        // contactless limit of 50000, an amount of 50000 returns -70001.
        if (term.getIfContactlessTransMoneyLimitExist()){   //是否存在非接触式 交易限额
            Log.e(null, "ContactlessTransMoneyLimit:"+term.getContactlessTransMoneyLimit());
            if (iAmt.compareTo(BigInteger.valueOf(term.getContactlessTransMoneyLimit()))>=0){
                Log.e(null, "need the other transchanel");
                return -70001;
            }
        }
        
        // Reaching the CVM limit sets byte 2 bit 0x40 and byte 1 bit 0x04, and clears byte 1 bits
        // 0x02 and 0x01. The mask 0xFFFFFFFC narrows to 0xFC on assignment.
        if (term.getIfTermDoCvmMoneyLimitExist()){  //是否存在终端对CVM 所要求的交易限额
            if (iAmt.compareTo(BigInteger.valueOf(term.getTermDoCvmMoneyLimit()))>=0){
                Elements.k_EmvData[Elements.TERMTRA_QUA].Data[1]|=0x40; //set TERMTRA_QUA byte 2 bit 7 to 1
                Elements.k_EmvData[Elements.TERMTRA_QUA].Data[0]|=0x04; //set TERMTRA_QUA byte 1 bit 3 to 1
                Elements.k_EmvData[Elements.TERMTRA_QUA].Data[0]&=0xFFFFFFFC; //set TERMTRA_QUA byte 1 bit 2,1 to 0
            }
        }
        
        // When no offline limit is configured, the terminal's least transaction limit is used as
        // the threshold for byte 2 bit 0x80 instead.
        if (term.getIfContactlessOfflineTransMoneyLimitExist()){ //是否存在 脱机交易限额
            if (iAmt.compareTo(BigInteger.valueOf(term.getContactlessOfflineTransMoneyLimit()))>=0){
                Elements.k_EmvData[Elements.TERMTRA_QUA].Data[1]|=0xFFFFFF80;  //set TERMTRA_QUA byte 2 bit 8 to 1
            }
        }else{//如果不存在脱机交易限额，按默认最低限额判断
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
	 * any other value selects PICC (1: contact, 4: contactless). 1 makes EmvCheckPinCnt use the
	 * contact reader and any other value the contactless one; it is also passed to ProcDOL and to
	 * the Ec balance calls. A value of 4 sends record reads to the contactless reader.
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
		TermPara.TermInfo.TransSeqCount++;    //交易计数器加1
		TermPara.g_IsReadAppData = 1;
		if (transMode == 1) {
			ret = IccCreateAppList(ReadLogFlag);
		} else {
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


    public int EmvReadRecordData() {
        byte[] sztemp = new byte[1024];
        int templen = 0;
        int sfi = 0;
        // AFL entries are read as unsigned bytes
        int btON = 0;
        int byIsn = 0, uiRn = 0, lastRec = 0;
        byte[] sw12 = new byte[2];
        int bRet = 0;
        int nNextCast = 0;

        TermPara.IcAuthFailFlag = 0;
        TermPara.k_IcAuthDataLen = 0;

        if (Elements.k_EmvData[Elements.AFL].DataLen == 0) {
            return -70001;
        }
        if (Elements.k_EmvData[Elements.AIP].DataLen == 0) {
            return -9;
        }

        uiRn = Elements.k_EmvData[Elements.AFL].DataLen;

        // Check AFL
        if (Tlv_Fci.CheckAflValid() != 0) {
            return -9;
        }
        int i = 0;

        while (i < uiRn) {
            if (transMode == 4) {
                // During contactless reading a device status of DEV_ICC (80) or DEV_MAG (81) stops the read and
                // becomes the result.
                int ret = PosDev.sys.SysGetCurrentDev();
                if (ret == PosDev.DEV_ICC || ret == PosDev.DEV_MAG) {
                    return ret;
                }
            }

            // Each AFL entry: SFI, first record, last record, number of records for offline authentication
            sfi = Elements.k_EmvData[Elements.AFL].Data[i++] & 0xFF;
            sfi = sfi >> 3;
            if (sfi == 0 || sfi >= 31) {
                return -9;
            }

            byIsn = Elements.k_EmvData[Elements.AFL].Data[i++] & 0xFF;
            lastRec = Elements.k_EmvData[Elements.AFL].Data[i++] & 0xFF;
            if (byIsn == 0 || lastRec < byIsn) {
                return -9;
            }

            btON = Elements.k_EmvData[Elements.AFL].Data[i++] & 0xFF;
            if (btON > (lastRec - byIsn + 1)) {
                return -9;
            }

            while (byIsn <= lastRec) {
                if (4 == transMode) {
                    bRet = PosPicc.PiccReadRecord(byIsn, (byte) sfi, sztemp, sw12);
                } else {
                    bRet = PosIcc.IccReadRecord(byIsn, (byte) sfi, sztemp, sw12);
                }

                if (MyHelper._Debug) {
                    String s = "702C57116228000100001117D301220101234567899F1F1630313032303330343035303630373038303930413042";
                    sztemp = BCDHelper.StrToBCD(s);
                    bRet = s.length() / 2;
                }

                if (bRet < 0) {
                    if (bRet == -30) {
                        return -9;
                    }
                    return bRet;
                }

                templen = bRet;

                if (sfi < 11) {
                    // Validate TLV data
                    bRet = Tlv_Fci.CheckTLV(sztemp, bRet);
                    if (bRet != 0) {
                        return bRet;
                    }

                    if (sztemp[0] != 0x70) {
                        return -9;
                    }

                    bRet = Tlv_Fci.CheckTempValid(sztemp, templen);
                    if (bRet != 0) {
                        return -9;
                    }
                    if (sztemp[0] == 0x70) {
                        Tlv_Fci.SearchTLV(0, (short) 0x70, sztemp, templen);

                        // Long form template length
                        if ((sztemp[1] & 0x80) != 0) {
                            nNextCast = 1 + (sztemp[1] & 0x7f);
                        }
                    }
                }

                if (btON != 0) {
                    btON--;
                    if (sztemp[0] != 0x70) {
                        TermPara.IcAuthFailFlag = 1;
                    } else {
                        // Save data for offline authentication
                        if (sfi > 10) {
                            if (templen > TermPara.k_IcAuthData.length - TermPara.k_IcAuthDataLen) {
                                TermPara.IcAuthFailFlag = 1;
                            } else {
                                System.arraycopy(sztemp, 0, TermPara.k_IcAuthData, TermPara.k_IcAuthDataLen, templen);
                                TermPara.k_IcAuthDataLen += templen;
                            }
                        } else {
                            byte[] v = null;
                            v = Tlv_Fci.SearchTLV(0, (short) 0x70, sztemp, templen);
                            if (v == null || v.length > TermPara.k_IcAuthData.length - TermPara.k_IcAuthDataLen) {
                                TermPara.IcAuthFailFlag = 1;
                            } else {
                                System.arraycopy(v, 0, TermPara.k_IcAuthData, TermPara.k_IcAuthDataLen, v.length);
                                TermPara.k_IcAuthDataLen += v.length;
                            }
                        }
                    }
                }

                // Records of SFI 1-10 hold template data that is parsed and stored
                if (sfi <= 10) {
                    TermPara.g_IsReadAppData = 1;
                    bRet = Tlv_Fci.AnalyseTLV(sztemp, templen, 1);
                    TermPara.g_IsReadAppData = 0;

                    if (bRet != 0) {
                        return bRet;
                    }
                }
                byIsn = byIsn + 1;

            }

        }

        // Verify expiration date
        if (Elements.k_EmvData[Elements.EXP_DATE].DataLen == 0) {
            return -9;
        }
        bRet = Tlv_Fci.CheckDateValid(Elements.k_EmvData[Elements.EXP_DATE].Data);
        if (bRet != 0) {
            return -9;
        }

        // Verify effective date
        if (Elements.k_EmvData[Elements.EF_DATE].DataLen != 0) {
            bRet = Tlv_Fci.CheckDateValid(Elements.k_EmvData[Elements.EF_DATE].Data);
            if (bRet != 0) {
                return -9;
            }
        }

        // Account cannot be empty
        if (Elements.k_EmvData[Elements.PAN].DataLen == 0) {
            return -9;
        }

        // CDOL1 must be present
        if (Elements.k_EmvData[Elements.CDOL1].DataLen == 0) {
            return -9;
        }

        // CDOL2 must be present
        if (Elements.k_EmvData[Elements.CDOL2].DataLen == 0) {
            return -9;
        }

        // Flag missing data needed for offline data authentication
        if (Elements.k_EmvData[Elements.APK_ID].DataLen == 0 && (Elements.k_EmvData[Elements.AIP].Data[0] & 0x61) != 0) {
            Elements.k_EmvData[Elements.TVR].Data[0] |= 0x20;
        }
        if (Elements.k_EmvData[Elements.IPK_CERT].DataLen == 0 && (Elements.k_EmvData[Elements.AIP].Data[0] & 0x61) != 0) {
            Elements.k_EmvData[Elements.TVR].Data[0] |= 0x20;
        }
        if (Elements.k_EmvData[Elements.IPK_EXP].DataLen == 0 && (Elements.k_EmvData[Elements.AIP].Data[0] & 0x61) != 0) {
            Elements.k_EmvData[Elements.TVR].Data[0] |= 0x20;
        }
        if (Elements.k_EmvData[Elements.SS_APPDATA].DataLen == 0 && (Elements.k_EmvData[Elements.AIP].Data[0] & 0x40) != 0) {
            Elements.k_EmvData[Elements.TVR].Data[0] |= 0x20;
        }
        if (Elements.k_EmvData[Elements.ICPK_CERT].DataLen == 0 && (Elements.k_EmvData[Elements.AIP].Data[0] & 0x21) != 0) {
            Elements.k_EmvData[Elements.TVR].Data[0] |= 0x20;
        }
        if (Elements.k_EmvData[Elements.ICPK_EXP].DataLen == 0 && (Elements.k_EmvData[Elements.AIP].Data[0] & 0x21) != 0) {
            Elements.k_EmvData[Elements.TVR].Data[0] |= 0x20;
        }
        if (Ec.emvGetTmECTransFlg() == 1 && Elements.k_EmvData[Elements.EC_TSI].Data[0] == 0x01) {
            // EC issuer action code must be 6 bytes long
            if (Elements.k_EmvData[Elements.EC_IAC].DataLen != 0x06) {
                Ec.emvSetTmECTSI(0);
                byte[] RID_ON = BCDHelper.StrToBCD("A000000333010106");
                if (RID_ON.length == AppList.k_AppList[AppList.k_SelAppNo].AidLen
                        && MyHelper.memcmp(RID_ON, AppList.k_AppList[AppList.k_SelAppNo].AID, AppList.k_AppList[AppList.k_SelAppNo].AidLen) == 0) {
                    bRet = Ec.emvGetECBalance(transMode);
                    if (bRet != 0) {
                        return -9;
                    }
                    bRet = Ec.emvGetECRstThreshold(transMode);
                    if (bRet != 0) {
                        return -9;
                    }
                    String st1 = BCDHelper.bcdToString(Elements.k_EmvData[Elements.EC_BALANCE].Data, 0, Elements.k_EmvData[Elements.EC_BALANCE].DataLen * 2);
                    BigInteger integer1 = new BigInteger(st1, 10);
                    if (((integer1.compareTo(TermPara.AuthAmt)) < 0) && TermPara.TermInfo.bTransType == 0x02) {
                        return -70022;
                    } else {
                        return -11;
                    }
                }
            } else {
                bRet = Ec.emvGetECBalance(transMode);
                if (bRet != 0) {
                    return -9;
                }
                bRet = Ec.emvGetECRstThreshold(transMode);
                if (bRet != 0) {
                    return -9;
                }
                byte[] RID_ON = BCDHelper.StrToBCD("A000000333010106");
                if (RID_ON.length == AppList.k_AppList[AppList.k_SelAppNo].AidLen
                        && MyHelper.memcmp(RID_ON, AppList.k_AppList[AppList.k_SelAppNo].AID, AppList.k_AppList[AppList.k_SelAppNo].AidLen) == 0) {
                    String st1 = BCDHelper.bcdToString(Elements.k_EmvData[Elements.EC_BALANCE].Data, 0, Elements.k_EmvData[Elements.EC_BALANCE].DataLen * 2);
                    BigInteger integer1 = new BigInteger(st1, 10);
                    if (((integer1.compareTo(TermPara.AuthAmt)) < 0) && TermPara.TermInfo.bTransType == 0x02) {
                        return -70022;
                    } else {
                        return 0;
                    }
                }
            }
        }
        return 0;
    }

    public int EmvGetProcOpt() {
        byte[] sztemp = new byte[256];
        int templen = 0;
        byte[] sw12 = new byte[2];
        int bRet = 0;

        Ec.EMV_TMECPARAM ecpara = new Ec.EMV_TMECPARAM();
        ecpara.ucECTSIFlg = AppList.k_AppList[AppList.k_SelAppNo].ucECTSIFlg;
        ecpara.ucECTSIVal = TermPara.TermInfo.bTermEcSpt;
        ecpara.ucECTTLFlg = AppList.k_AppList[AppList.k_SelAppNo].ucECTTLFlg;
        ecpara.ulECTTLVal = AppList.k_AppList[AppList.k_SelAppNo].ulECTTLVal;
        EmvSetEcPara(ecpara);
        if (Ec.emvGetTmECTransFlg() == 1) {
            Ec.emvSetTmECTSI(0x01);
        } else {
            Ec.emvSetTmECTSI(0x00);
        }
        if (Elements.k_EmvData[Elements.PDOL].DataLen != 0) {
            TermPara.CDADataLen = 0;
            Arrays.fill(TermPara.CDAData, (byte) 0);
            byte[] v = null;
            v = Tlv_Fci.SearchTLV(1, (short) 0x9F7A, Elements.k_EmvData[Elements.PDOL].Data, Elements.k_EmvData[Elements.PDOL].DataLen);

            if (v == null && Ec.emvGetTmECTransFlg() == 0x01) {
                Ec.emvSetTmECTSI(0x00);
            }
            if (Ec.emvGetTmECTransFlg() == 1 && Elements.k_EmvData[Elements.EC_TSI].Data[0] == 0x01) {
                if (Ec.emvCheckECTrans() != 0) {
                    byte[] RID_ON = BCDHelper.StrToBCD("A000000333010106");
                    if (RID_ON.length == AppList.k_AppList[AppList.k_SelAppNo].AidLen
                            && (TermPara.TermInfo.bTransType != -108)
                            && TermPara.TermInfo.bTransType != -109 && TermPara.TermInfo.bTransType != -111) {
                        if (MyHelper.memcmp(RID_ON, AppList.k_AppList[AppList.k_SelAppNo].AID, AppList.k_AppList[AppList.k_SelAppNo].AidLen) == 0) {
                            return -11;
                        }
                    }
                    Ec.emvSetTmECTSI(0x00);
                }
            }
            bRet = Tlv_Fci.ProcDOL(1, 1, Elements.k_EmvData[Elements.PDOL].Data, Elements.k_EmvData[Elements.PDOL].DataLen, TermPara.CDAData);
            TermPara.CDADataLen = bRet;
            bRet = PosIcc.IccGetProcOptions(TermPara.CDAData, TermPara.CDADataLen, sztemp, sw12);
        } else {
            if (Ec.emvGetTmECTransFlg() == 0x01) {
                Ec.emvSetTmECTSI(0x00);
            }
            if (Ec.emvGetTmECTransFlg() == 1 && Elements.k_EmvData[Elements.EC_TSI].Data[0] == 0x01) {
                if (Ec.emvCheckECTrans() != 0) {
                    byte[] RID_ON = BCDHelper.StrToBCD("A000000333010106");
                    if (RID_ON.length == AppList.k_AppList[AppList.k_SelAppNo].AidLen
                            && TermPara.TermInfo.bTransType != -108 && TermPara.TermInfo.bTransType != -109
                            && TermPara.TermInfo.bTransType != -111) {
                        if (MyHelper.memcmp(RID_ON, AppList.k_AppList[AppList.k_SelAppNo].AID, AppList.k_AppList[AppList.k_SelAppNo].AidLen) == 0) {
                            return -11;
                        }
                    }
                    Ec.emvSetTmECTSI(0x00);
                }
            }
            bRet = PosIcc.IccGetProcOptions(null, 0, sztemp, sw12);
            TermPara.CDADataLen = 0;
        }
        if (bRet < 0) {
            if (bRet == -5) {
                DeleteAppFromList();
            }
            return bRet;
        }
        templen = bRet;
        bRet = Tlv_Fci.CheckTLV(sztemp, templen);
        if (bRet != 0) {
            return bRet;
        }

        // Response must be format 1 (tag 80) or format 2 (tag 77)
        if (sztemp[0] != (byte) 0x80 && sztemp[0] != 0x77) {
            return -9;
        }

        if (sztemp[0] == (byte) 0x80) {
            byte[] v = null;
            v = Tlv_Fci.SearchTLV(0, (short) 0x80, sztemp, templen);
            if (v != null) {
                templen = v.length;
            }
            templen = templen - 2;
            if (v == null || templen == 0 || (templen % 4) != 0) {
                return -9;
            }
            MyHelper.memcpy(Elements.k_EmvData[Elements.AIP].Data, v, 2);
            Elements.k_EmvData[Elements.AIP].DataLen = 2;
            MyHelper.memcpy(Elements.k_EmvData[Elements.AFL].Data, 0, v, 2, templen);
            Elements.k_EmvData[Elements.AFL].DataLen = templen;
        } else {
            bRet = Tlv_Fci.AnalyseTLV(sztemp, templen, 0);
        }

        if (Elements.k_EmvData[Elements.AIP].DataLen == 0 || Elements.k_EmvData[Elements.AFL].DataLen == 0) {
            return -9;
        }
        return 0;
    }

    /**
     * Runs terminal action analysis for denial; if the transaction is to be declined,
     * sets the authorisation response code and requests an AAC.
     */
    private int CheckDenial() {
        int bRet = 0;

        {
            bRet = TermActAnalyseExt(TermPara.TAC_DENIAL);
            if (bRet != 0) {
                Elements.k_EmvData[Elements.AUTH_RESP].DataLen = 2;
                Elements.k_EmvData[Elements.AUTH_RESP].Data[0] = 0x5A;
                Elements.k_EmvData[Elements.AUTH_RESP].Data[1] = 0x31;
                Log.e(null, "here denial");
                bRet = GenAC(1, 0, 0);
                if (bRet == 0) {
                    bRet = -11;
                }
                return bRet;
            }
        }
        return 0;
    }

    private int CheckException() {
        int bRet = 0;

        if (TermPara.TermInfo.bExceptionFile != 0) {
            bRet = TermPara.CheckExceptionFile();
            if (bRet != 0) {
                return bRet;
            }
        }

        return 0;
    }

    public int EmvCheckException() {
        return CheckException();
    }

    public int EmvCardAuth() {
        int bRet = 0;

        CapkPara.SetRecovCapk();
        CapkPara.InitPKStatus();

        if (TermPara.IcAuthFailFlag == 1) {
            if (((Elements.k_EmvData[Elements.AIP].Data[0] & 0x01) != 0) && ((TermPara.k_TermParam.Capability[2] & 0x08) != 0)) {
                Elements.k_EmvData[Elements.TVR].Data[0] |= 0x04;
            } else if (((Elements.k_EmvData[Elements.AIP].Data[0] & 0x20) != 0) && ((TermPara.k_TermParam.Capability[2] & 0x40) != 0)) {
                Elements.k_EmvData[Elements.TVR].Data[0] |= 0x08;
            } else if (((Elements.k_EmvData[Elements.AIP].Data[0] & 0x40) != 0) && ((TermPara.k_TermParam.Capability[2] & 0x80) != 0)) {
                Elements.k_EmvData[Elements.TVR].Data[0] |= 0x40;
                Elements.k_EmvData[Elements.TVR].Data[0] |= 0x02;
            } else {
                Elements.k_EmvData[Elements.TVR].Data[0] |= 0x80;
            }

            if ((Elements.k_EmvData[Elements.TVR].Data[0] & 0x80) == 0) {
                Elements.k_EmvData[Elements.TSI].Data[0] |= 0x80;
            }
            bRet = CheckDenial();
            if (bRet != 0) {
                return bRet;
            }
            return 0;
        }

        int ca_flag = 0;
        if ((Elements.k_EmvData[Elements.AIP].Data[0] & 0x21) != 0) {
            if (((Elements.k_EmvData[Elements.AIP].Data[0] & 0x20) != 0) && ((TermPara.k_TermParam.Capability[2] & 0x40) != 0)) {
                ca_flag = 2;
            }
            if (((Elements.k_EmvData[Elements.AIP].Data[0] & 0x01) != 0) && ((TermPara.k_TermParam.Capability[2] & 0x08) != 0)) {
                ca_flag = 1;
            }

            if (ca_flag != 0) {
                bRet = CapkPara.GetICPK();
                Log.e(null, "here1 ret = " + bRet);
                if (bRet != 0) {
                    if (ca_flag == 1) {
                        Elements.k_EmvData[Elements.TVR].Data[0] |= 0x04;
                    } else {
                        Elements.k_EmvData[Elements.TVR].Data[0] |= 0x08;
                    }

                    Elements.k_EmvData[Elements.TSI].Data[0] |= 0x80;
                    bRet = CheckDenial();
                    if (bRet != 0) {
                        return bRet;
                    }
                    return 0;
                } else {
                    if (ca_flag == 1) {
                        Elements.k_EmvData[Elements.TSI].Data[0] |= 0x80;
                        return 0;
                    }
                }
            }
        }

        if (ca_flag == 2) {
            Elements.k_EmvData[Elements.TSI].Data[0] |= 0x80;
            bRet = CapkPara.DDAAuth(transMode);
            if (bRet != 0) {
                Elements.k_EmvData[Elements.TVR].Data[0] |= 0x08;
                // -2 and -4 are returned as they are, without a denial check
                if (bRet != -2 && bRet != -4) {
                    bRet = CheckDenial();
                }
                return bRet;
            }
            return 0;
        }
        if ((Elements.k_EmvData[Elements.AIP].Data[0] & 0x40) != 0) {
            if ((TermPara.k_TermParam.Capability[2] & 0x80) != 0) {
                Elements.k_EmvData[Elements.TSI].Data[0] |= 0x80;
                Elements.k_EmvData[Elements.TVR].Data[0] |= 2;
                bRet = CapkPara.SDAAuth();
                if (bRet != 0) {
                    Elements.k_EmvData[Elements.TVR].Data[0] |= 0x40;
                    bRet = CheckDenial();
                    if (bRet != 0) {
                        return bRet;
                    }
                }
                return 0;
            } else {
                Elements.k_EmvData[Elements.TVR].Data[0] |= 0x80;
                return 0;
            }
        } else {
            Elements.k_EmvData[Elements.TVR].Data[0] |= 0x80;
        }
        return 0;
    }

	/*
	 * Terminal risk checks: processing restrictions, terminal risk management
	 * and the TAC/IAC action analysis.
	 */
	

	public int EmvProcRestric() {
		int ret = 0;

		//different application versions
		if (Elements.k_EmvData[Elements.APP_VER].DataLen != 0 && MyHelper.memcmp(Elements.k_EmvData[Elements.APP_VER].Data, Elements.k_EmvData[Elements.TAPP_VER].Data, 2) != 0) {
			Elements.k_EmvData[Elements.TVR].Data[1] |= 0x80;
		}

		if (Elements.k_EmvData[Elements.AUC].DataLen != 0) {		//AUC exist
			if (TermPara.k_TermParam.TerminalType == 0x14) {			//AUC: valid at ATMs
				if ((Elements.k_EmvData[Elements.AUC].Data[0] & 0x02) == 0) {
					Elements.k_EmvData[Elements.TVR].Data[1] |= 0x10;
				}
			} else {						//other
				if ((Elements.k_EmvData[Elements.AUC].Data[0] & 0x01) == 0) {
					Elements.k_EmvData[Elements.TVR].Data[1] |= 0x10;
				}
			}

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

		if (TermActAnalyseExt(TermPara.TAC_DENIAL) != 0) {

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

		TermPara.OnlineFlag = 0;

		/* Emv Floor Limit Exceed Check */
		if (Ec.emvGetTmECTransFlg() != 1 || Elements.k_EmvData[Elements.EC_TSI].Data[0] != 1) {
			TransLog.EMVGetAllAmt(Elements.k_EmvData[Elements.PAN_SEQ].Data, Elements.k_EmvData[Elements.PAN_SEQ].DataLen,
					Elements.k_EmvData[Elements.PAN].Data, Elements.k_EmvData[Elements.PAN].DataLen, TermPara.AuthAmt);
			
			BigInteger Amt;
			if (AppList.k_AppList[AppList.k_SelAppNo].FloorLimitCheck != 0) {
				Elements.k_EmvData[Elements.TSI].Data[0] |= 0x08;

				if (1 == TermPara.TermInfo.bLimitCheckAmtAll) {
					Amt = TransLog.EMVGetAllAmt(Elements.k_EmvData[Elements.PAN_SEQ].Data, Elements.k_EmvData[Elements.PAN_SEQ].DataLen,
							Elements.k_EmvData[Elements.PAN].Data, Elements.k_EmvData[Elements.PAN].DataLen, TermPara.AuthAmt);
				} else {
					Amt = TermPara.AuthAmt;
				}
				
				String stmp = String.valueOf(AppList.k_AppList[AppList.k_SelAppNo].FloorLimit);
				BigInteger bigtmp = new BigInteger(stmp);
				if (Amt.compareTo(bigtmp) >= 0) {
					Log.e(null, "AMT: " + Amt);
					Log.e(null, "FloorLimit: " + AppList.k_AppList[AppList.k_SelAppNo].FloorLimit);
					Elements.k_EmvData[Elements.TVR].Data[3] |= 0x80;		/* Floor limit exceeded */
				}

			}
			

			Amt = TermPara.AuthAmt;
			
			/* Emv Random Transaction Select */
			
			if (AppList.k_AppList[AppList.k_SelAppNo].RandTransSel != 0) {

				Elements.k_EmvData[Elements.TSI].Data[0] |= 0x08;
				
				String stmp = String.valueOf(AppList.k_AppList[AppList.k_SelAppNo].Threshold);
				BigInteger bigtmp = new BigInteger(stmp);
				if (Amt.compareTo(bigtmp) < 0) {
					TermPara.k_RandSelectNum = MyHelper.PrivateGetIntRand() % 99 + 1;
					TermPara.k_RandSelectNum = (TermPara.k_RandSelectNum < 0) ? TermPara.k_RandSelectNum + 99 : TermPara.k_RandSelectNum;
					Log.e(null, "TermPara.k_RandSelectNum:" + TermPara.k_RandSelectNum);
					if ((TermPara.k_RandSelectNum == 0) || (TermPara.k_RandSelectNum < 0)) {
						TermPara.k_RandSelectNum = 1;
					}
					if (TermPara.k_RandSelectNum <= AppList.k_AppList[AppList.k_SelAppNo].TargetPer) {
						Elements.k_EmvData[Elements.TVR].Data[3] |= 0x10;
						TermPara.OnlineFlag = 1;		/* Set Online Flag */
					}

				} else {
					String stmp1 = String.valueOf(AppList.k_AppList[AppList.k_SelAppNo].FloorLimit);
					BigInteger bigtmp1 = new BigInteger(stmp1);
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
				if (AppList.k_AppList[AppList.k_SelAppNo].VelocityCheck != 0) {
					Elements.k_EmvData[Elements.TSI].Data[0] |= 0x08;
					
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
						if (tPtr == null) {

							Elements.k_EmvData[Elements.TVR].Data[3] |= 0x40;		/* Lower consecutive offline limit exceeded */
							Elements.k_EmvData[Elements.TVR].Data[3] |= 0x20;		/* Upper consecutive offline limit exceeded */
							Elements.k_EmvData[Elements.TVR].Data[0] |= 0x20;		/* ICC data missing */

							return;
						}

						MyHelper.memcpy(Elements.k_EmvData[Elements.ATC].Data, tPtr, tPtr.length);
						Elements.k_EmvData[Elements.ATC].DataLen = tPtr.length;
						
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

		if (Act == TermPara.TAC_DENIAL) {
			if (Elements.k_EmvData[Elements.IACT_DEN].DataLen != 0) {
				MyHelper.memcpy(iTVR, Elements.k_EmvData[Elements.IACT_DEN].Data, 0x05);
			} else {
				MyHelper.memset(iTVR, (byte) 0x00, 0x05);
			}

			MyHelper.memcpy(tTVR, AppList.k_AppList[AppList.k_SelAppNo].TACDenial, 0x05);
		} else if (Act == TermPara.TAC_ONLINE) {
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

		for (i = 0; i < 0x05; i++) {
			if (((iTVR[i] & cTVR[i]) != 0) ||
				((tTVR[i] & cTVR[i]) != 0)) {
				return -1;
			}
		}

		return 0;
	}

    // Fills pCvmType with the supported CVM codes from the card's CVM list.
    // Returns the number of entries written, or -9 when the list length is malformed.
     public int EmvGetCvmList(byte[] pCvmType)
    {
        int k = 0, CheckCVM;
        long   X, Y;
        BigInteger bigtmp ;
        char CvmCode;
        int RecLength = 0;

        // 初始化
        g_CertVerifyResult       = 0;    // 联机脱机加密PIN信息
        g_PlainVerifyResult      = 0;    // 脱机明文PIN验证结果
        g_OnlinePinResult        = 0;    // 联机PIN验证结果
        g_EncryPinResult         = 0;    // 脱机加密PIN验证结果
    
        g_iTotalVerifyStep       = 0;
        g_iHolderVerifyPinStep   = 8;
        g_iTotalVerifyStepBack   = 0;

        // 1、设置默认CVR
        Elements.k_EmvData[Elements.CVR].DataLen = 3;
        Elements.k_EmvData[Elements.CVR].Data[0] = 0x3F;
        Elements.k_EmvData[Elements.CVR].Data[1] = 0;
        Elements.k_EmvData[Elements.CVR].Data[2] = 0x00;

        if ((Elements.k_EmvData[Elements.AIP].Data[0] & 0x10) == 0)
            return RecLength;

        if(Elements.k_EmvData[Elements.CVM].DataLen <= 8)
        {
            Elements.k_EmvData[Elements.TVR].Data[0] |= 0x20; // CVM list not present
            return RecLength;
        }

        RecLength = (Elements.k_EmvData[Elements.CVM].DataLen-8)%2;
        if (RecLength != 0) {
            RecLength = -9;
            return RecLength;
        }
        Elements.k_EmvData[Elements.TSI].Data[0] |= 0x40; // Cardholder verification was performed
        X = MyHelper.StrToLong(Elements.k_EmvData[Elements.CVM].Data);
        Y = MyHelper.StrToLong(Elements.k_EmvData[Elements.CVM].Data, 4);

        // 2、遍历持卡人验证方法表
        for (k=8; k+2<=Elements.k_EmvData[Elements.CVM].DataLen; ) {
            // am check hit?
            CheckCVM = 0;
            if (Elements.k_EmvData[Elements.CVM].Data[k+1] < 6) {
                CvmCode = (char) (Elements.k_EmvData[Elements.CVM].Data[k] & 0x3F);
                switch(Elements.k_EmvData[Elements.CVM].Data[k+1]) {
                case 0:
                    CheckCVM = 1;
                    break;
                case 1:
                    CvmCode = (char) (TermPara.k_TermParam.TerminalType & 0x0F);
                    if (TermPara.TermInfo.bTransType == 1 && CvmCode > 0x03 && CvmCode < 0x07) {
                        CheckCVM = 1;
                    }
                    break;
                case 2:
                    if (TermPara.TermInfo.bTransType != 1 && (TermPara.TermInfo.bTransType & 0x08) != 0x08) {
                        CheckCVM = 1;
                    }
                    break;
                case 3:
                    if ( ((TermPara.k_TermParam.Capability[1] & 0x80) == 0x80 && (CvmCode == 0x01 || CvmCode == 0x03))
                        || ((TermPara.k_TermParam.Capability[1] & 0x40) == 0x40 && CvmCode == 0x02)
                        || ((TermPara.k_TermParam.Capability[1] & 0x20) == 0x20 && CvmCode == 0x1E)
                        || ((TermPara.k_TermParam.Capability[1] & 0x10) == 0x10 && (CvmCode == 0x04 || CvmCode == 0x05))
                        || ((TermPara.k_TermParam.Capability[1] & 0x08) == 0x08 && CvmCode == 0x1F)
                        || ((TermPara.k_TermParam.Capability[1] & 0x01) == 0x01 && CvmCode == 0x20) )
                    {
                        if (CvmCode == 0x03 || CvmCode == 0x05)
                        {
                            if ((TermPara.k_TermParam.Capability[1] & 0x20) == 0x20)
                            {
                                CheckCVM = 1;
                            }
                        }
                        else if (CvmCode == 0x02)
                        {
                            if (AppList.k_AppList[AppList.k_SelAppNo].OnlinePinSpt == 1)
                            {
                                CheckCVM = 1;
                            }
                        }
                        else
                        {
                            CheckCVM = 1;
                        }
                    }
                    break;
                case 4:
                    CheckCVM = 1;
                    break;
                case 5:
                    CheckCVM = 1;
                    break;
                default:
                    break;
                }
            } else {
                if (Elements.k_EmvData[Elements.ACURR_CODE].DataLen != 0 &&
                    MyHelper.memcmp(TermPara.k_TermParam.TransCurrCode, Elements.k_EmvData[Elements.ACURR_CODE].Data, 2)==0) 
                {
                    // 0x06-0x09: the rule is met by comparing the amount with X or Y
                    switch(Elements.k_EmvData[Elements.CVM].Data[k+1]) {
                    case 0x06: // If transaction in the application currency and is under X value
                        bigtmp = BigInteger.valueOf(X);
                        if(bigtmp.compareTo(TermPara.AuthAmt) > 0)
                            CheckCVM = 1;
                        break;

                    case 0x07:
                        bigtmp = BigInteger.valueOf(X);
                        if(bigtmp.compareTo(TermPara.AuthAmt) < 0)
                            CheckCVM = 1;
                        break;

                    case 0x08:
                        bigtmp = BigInteger.valueOf(Y);
                        if(bigtmp.compareTo(TermPara.AuthAmt) > 0)
                            CheckCVM = 1;
                        break;

                    case 0x09:
                        bigtmp = BigInteger.valueOf(Y);
                        if(bigtmp.compareTo(TermPara.AuthAmt) < 0)
                            CheckCVM = 1;
                        break;
                    default:
                        break;
                    }
                }
            }
            CvmCode = (char) (Elements.k_EmvData[Elements.CVM].Data[k] & 0x3F);

            if (CheckCVM == 0) {
                Elements.k_EmvData[Elements.CVR].Data[2] = 1;
                k += 2;
                continue;
            }
            
            // check supported
            Elements.k_EmvData[Elements.CVR].Data[2] = 1;
            if (CvmCode == 0x01 || CvmCode == 0x03) {
                if ((CvmCode == 0x01 && (TermPara.k_TermParam.Capability[1] & 0x80) == 0)
                    || (CvmCode == 0x03 && (TermPara.k_TermParam.Capability[1] & 0xA0) != 0xA0) ) 
                {
                    if ((TermPara.k_TermParam.Capability[1] & 0x90) == 0) 
                        Elements.k_EmvData[Elements.TVR].Data[2] |= 0x10;
                } else {
                    pCvmType[RecLength] = 1; 
                    RecLength++;
                }
            } else if (CvmCode == 0x04 || CvmCode == 0x05) {
                if ((CvmCode == 0x04 && (TermPara.k_TermParam.Capability[1] & 0x10) == 0)
                    || (CvmCode == 0x05 && (TermPara.k_TermParam.Capability[1] & 0x30) != 0x30) )
                {
                    if ((TermPara.k_TermParam.Capability[1] & 0x90) == 0)
                        Elements.k_EmvData[Elements.TVR].Data[2] |= 0x10;
                } else {
                    pCvmType[RecLength] = 4; 
                    RecLength++;
                }
            } else {
                if (CvmCode==0x02) {
                    if ((TermPara.k_TermParam.Capability[1] & 0x40) == 0) 
                        Elements.k_EmvData[Elements.TVR].Data[2] |= 0x10;
                    else {
                        pCvmType[RecLength] = 2; 
                        RecLength++;
                    }
                } else if (CvmCode==0x1E) {
                    if ((TermPara.k_TermParam.Capability[1] & 0x20) != 0) {
                        pCvmType[RecLength] = 30; 
                        RecLength++;
                    }
                } else if (CvmCode==0x1F) {
                    if ((TermPara.k_TermParam.Capability[1] & 0x08) != 0) {
                        Elements.k_EmvData[Elements.CVR].Data[0] = Elements.k_EmvData[Elements.CVM].Data[k];
                        Elements.k_EmvData[Elements.CVR].Data[1] = Elements.k_EmvData[Elements.CVM].Data[k+1];
                        Elements.k_EmvData[Elements.CVR].Data[2] = 2;
                        pCvmType[RecLength] = 31; 
                        RecLength++;
                    }
                } else if (CvmCode==0x20) {
                    if ((TermPara.k_TermParam.Capability[1] & 0x01) != 0) {
                        pCvmType[RecLength] = 32; 
                        RecLength++;
                    }
                } else if (CvmCode==0x00) {
                    pCvmType[RecLength] = 0; 
                    RecLength++;
                } else {
                    Elements.k_EmvData[Elements.TVR].Data[2] |= 0x40;
                }
            }

            if ((Elements.k_EmvData[Elements.CVM].Data[k]&0x40)==0) {
                break;
            } else {
                k += 2;
            }
        }
        g_iTotalVerifyStep = RecLength;
        return RecLength;
    }

    // Issues GENERATE AC and parses the card's response; 0 on success, negative on failure
    private static int GenAC(int ucIsFirst, int AC_Type, int CDAFlag)
    {
        byte[] buff = new byte[600];
        byte[] CDOL = new byte[600];
        byte[] tempbuf = new byte[1024];
        int tempbuflen = 0;
        byte[] tPtr;
        int tRet;
        int CDOLLen;
        byte uc9F4BExist = 0x00;
        byte[] SW = new byte[2];
        int outLen;
        int Len,demialLen;
        byte p1 = 0;
        // TC hash is computed when the CDOL requests tag 98
        if (ucIsFirst == 1) {
            tPtr = Tlv_Fci.SearchTLV(1, (short)0x98, 
                    Elements.k_EmvData[Elements.CDOL1].Data, Elements.k_EmvData[Elements.CDOL1].DataLen);
        } else {
            tPtr = Tlv_Fci.SearchTLV(1, (short)0x98, 
                Elements.k_EmvData[Elements.CDOL2].Data, Elements.k_EmvData[Elements.CDOL2].DataLen);
        }

        if (tPtr != null) {
            MyHelper.memset(buff,(byte)0, buff.length);
            MyHelper.memset(CDOL, (byte)0, CDOL.length);
            CDOLLen = 0;
            if (Elements.k_EmvData[Elements.TDOL].DataLen != 0) {
                CDOLLen = Elements.k_EmvData[Elements.TDOL].DataLen;
                MyHelper.memcpy(CDOL, Elements.k_EmvData[Elements.TDOL].Data, CDOLLen);
            } else {
                if(AppList.k_AppList[AppList.k_SelAppNo].tDOL[0] != 0) {
                    Elements.k_EmvData[Elements.TVR].Data[4] |= 0x80;
                    CDOLLen = AppList.k_AppList[AppList.k_SelAppNo].tDOL[0];
                    System.arraycopy(AppList.k_AppList[AppList.k_SelAppNo].tDOL, 1, CDOL, 0, CDOLLen);
                }
            }
            tRet = Tlv_Fci.ProcDOL(0, transMode, CDOL, CDOLLen, buff);
            if (tRet < 0)
            {
                return -9;
            }
            Len = tRet;
            String tcsrc = BCDHelper.bcdToString(buff, 0, Len*2);
            Log.e(null, tcsrc);

            Elements.k_EmvData[Elements.TC].DataLen = 20;
            SRsa rsa = new SRsa();
            rsa.Hash(buff, Len, Elements.k_EmvData[Elements.TC].Data);
        }
		
        if (AC_Type != 2) 
            { Elements.k_EmvData[Elements.AUTH_RESP].DataLen = 2; }
		
        if (CDAFlag!=0 && AC_Type!=0)
        {
            p1 |= 0x10;
        }
		
        if (AC_Type == 1) {
            p1 |= 0x40;
        } else if (AC_Type == 2) {
            p1 |= 0x80;
        }

        if(ucIsFirst == 1)
        {
            tRet = Tlv_Fci.ProcDOL(0, transMode, Elements.k_EmvData[Elements.CDOL1].Data, Elements.k_EmvData[Elements.CDOL1].DataLen, tempbuf);
            if(tRet < 0){
                return -9;
            }
        }
        else
        {
            tRet = Tlv_Fci.ProcDOL(0, transMode, Elements.k_EmvData[Elements.CDOL2].Data, Elements.k_EmvData[Elements.CDOL2].DataLen, tempbuf);
            if(tRet < 0){
                return -9;
            }
        }

        demialLen = tRet;

        tempbuflen=tRet;
        if (TermPara.CDADataLen < 0 || tempbuflen > TermPara.CDAData.length - TermPara.CDADataLen) {
            return -9;
        }
        System.arraycopy(tempbuf, 0, TermPara.CDAData, TermPara.CDADataLen, tempbuflen);
        TermPara.CDADataLen += tempbuflen;
        String tmpstr = BCDHelper.bcdToString(TermPara.CDAData, 0, TermPara.CDADataLen*2);
        Log.e(null, "cdadata1:" + tmpstr);

        if(transMode == 4) {
            outLen = PosPicc.PiccGenerateAC(p1, tempbuf, demialLen, buff, SW);
        } else {
            outLen = PosIcc.IccGenerateAC(p1, tempbuf, demialLen, buff, SW);
        }
        if (outLen < 0) { 
            return outLen; 
        }
        Len = outLen; 
        
        tRet = Tlv_Fci.CheckTLV(buff, Len);
        if (tRet != 0) {
            return tRet; 
        }

        Elements.k_EmvData[Elements.TSI].Data[0] |= 0x20; 
        
        Elements.k_EmvData[Elements.CID].DataLen = 0;
        Elements.k_EmvData[Elements.ATC].DataLen = 0;
        Elements.k_EmvData[Elements.AC].DataLen = 0;
        if (buff[0] == (byte)0x80 || buff[0] == 0x77) {
            if (buff[0] == (byte)0x80) {
                tPtr = Tlv_Fci.SearchTLV(0, (short)0x80, buff, Len);
                if (tPtr == null) {
                    return -4; 
                }
                Len = tPtr.length;
                if (Len < 11) {
                    return -4;
                }
                Elements.k_EmvData[Elements.CID].DataLen = 1; 
                Elements.k_EmvData[Elements.CID].Data[0] = tPtr[0];
                Elements.k_EmvData[Elements.ATC].DataLen = 2; 
                System.arraycopy(tPtr, 1, Elements.k_EmvData[Elements.ATC].Data, 0, 2);
                Elements.k_EmvData[Elements.AC].DataLen = 8; 
                System.arraycopy(tPtr, 3, Elements.k_EmvData[Elements.AC].Data, 0, 8);

                if (Len > 11) {
                    Elements.k_EmvData[Elements.IAPP_DATA].DataLen = Len-11; 
                    if(Elements.k_EmvData[Elements.IAPP_DATA].DataLen > 32
                            || Elements.k_EmvData[Elements.IAPP_DATA].DataLen > Elements.k_EmvData[Elements.IAPP_DATA].Data.length) {
                        return -4;
                    }
                    System.arraycopy(tPtr, 11, Elements.k_EmvData[Elements.IAPP_DATA].Data, 0, Elements.k_EmvData[Elements.IAPP_DATA].DataLen);
                    if(Ec.emvGetTmECTransFlg() == 1 && Elements.k_EmvData[Elements.EC_TSI].Data[0] == 0x01)
                    {
                        if(Elements.k_EmvData[Elements.EC_IAC].DataLen != 6) {
                            Ec.EcBalance = -1;
                        } else {
                            Ec.EcBalance = TermPara.GetBalance();
                        }
                    }
                }

                if (CDAFlag != 0) {
                    if ((Elements.k_EmvData[Elements.CID].Data[0] & 0xC0) / 0x40 == 0x01 
                            || (Elements.k_EmvData[Elements.CID].Data[0] & 0xC0) / 0x40 == 0x02) 
                    {
                        Elements.k_EmvData[Elements.TSI].Data[0] |= 0x80;
                        Elements.k_EmvData[Elements.TVR].Data[0] |= 0x04;
                        if (ucIsFirst == 1) {
                            if((Elements.k_EmvData[Elements.CID].Data[0] & 0xC0) / 0x40 == 0x01) {
                                return -11;
                            } else {
                                return 0;
                            }
                        } else {
                            return -11;
                        }
                    }
                }
            } else {
                if (CDAFlag != 0) {
                    TermPara.CurCDADataLen = TermPara.CDADataLen;
                    
                    tPtr = Tlv_Fci.SearchTLV(0, (short)0x9F4B, buff, Len);
                    if (tPtr != null) {
                        demialLen = tPtr.length; 
                    }

                    byte[] tPtr3 = Tlv_Fci.SearchTLV(0, (short)0x77, buff, Len);
                    uc9F4BExist = 0;
                    if ((tPtr != null) && (tPtr3 != null)) {
                        // Copy the template without the 9F4B element into the CDA input
                        byte[] tBuf = new byte[tPtr3.length];
                        demialLen = 0;
                        for (tRet=0; tRet+1 < tPtr3.length && (tPtr3[tRet]!=(byte)0x9F || tPtr3[tRet+1]!=0x4B); tRet++);
                        if (tRet+1 >= tPtr3.length) {
                            return -9;
                        }
                        System.arraycopy(tPtr3, 0, tBuf, demialLen, tRet);
                        demialLen += tRet;
                        if (tPtr.length >= 128) {
                            tRet = tRet+2+tPtr.length+2; 
                        } else {
                            tRet = tRet+2+tPtr.length+1; 
                        }
                        if (tRet < tPtr3.length-1) {
                            System.arraycopy(tPtr3, tRet, tBuf, demialLen, tPtr3.length-tRet);
                            demialLen += tPtr3.length-tRet;
                        }
                        if (TermPara.CurCDADataLen < 0 || demialLen > TermPara.CDAData.length - TermPara.CurCDADataLen) {
                            return -9;
                        }
                        System.arraycopy(tBuf, 0, TermPara.CDAData, TermPara.CurCDADataLen, demialLen);
                        TermPara.CurCDADataLen += demialLen;
                        uc9F4BExist = 1;
                    }
                }
                Tlv_Fci.AnalyseTLV(buff, Len, 0);
            }

            if (Elements.k_EmvData[Elements.CID].DataLen == 0 || Elements.k_EmvData[Elements.ATC].DataLen == 0) {
                return -9;
            }
            if (CDAFlag == 0) {
                if (Elements.k_EmvData[Elements.AC].DataLen != 8) {
                    return -9;
                }
            }

            byte ucCIDType = (byte) ((Elements.k_EmvData[Elements.CID].Data[0] & 0xC0) / 0x40);
            if (Msg.emvCheckACType(AC_Type, ucCIDType) == 1) {
                if (CDAFlag != 0) {
                    Elements.k_EmvData[Elements.TSI].Data[0] |= 0x80;
                    Elements.k_EmvData[Elements.TVR].Data[0] |= 0x04;
                }
                if (ucIsFirst == 1) {
                    return -9;
                } else {
                    return -11;
                }
            }

            if ((Elements.k_EmvData[Elements.CID].Data[0] & 0x07) == 0x01) {
                return -10;
            }

            // 1、芯片要求CDA
            if (CDAFlag != 0) {
                Elements.k_EmvData[Elements.TSI].Data[0] |= 0x80;
    
                if (ucCIDType == 0) {
                    if (uc9F4BExist == 1) {
                        return -11;
                    }
                    if (Elements.k_EmvData[Elements.AC].DataLen == 8) {
                        if ((Elements.k_EmvData[Elements.CID].Data[0] & 0x01) != 0) {
                            return -10;
                        } else {
                            return -11;
                        }
                    } else {
                        return -9;
                    }
                }

                if (uc9F4BExist == 0 && ucCIDType != 0) { 
                    return -9; 
                }

                tmpstr = BCDHelper.bcdToString(TermPara.CDAData, 0, TermPara.CurCDADataLen*2);
                Log.e(null, "cdadata2:" + tmpstr);

                tRet = CapkPara.CDAAuth(TermPara.CDAData, TermPara.CurCDADataLen);
                if (tRet != 0) {
                    ucCIDType = (byte) ((Elements.k_EmvData[Elements.CID].Data[0] & 0xC0) / 0x40);
                    Elements.k_EmvData[Elements.TVR].Data[0] |= 0x04;
                    if (ucIsFirst != 1) {
                        return -11;
                    } else if (ucCIDType == 0x02) {
                        if (tRet == -30) {
                            return -30;
                        } else {
                            return 0;
                        }
                    } else if (ucCIDType == 0x01) {
                        if (tRet == -30) {
                            return -11;
                        } else {
                            return -11;
                        }
                    }
                }
            }
            // end of 芯片要求CDA

            if(ucCIDType==0) {
                if ((Elements.k_EmvData[Elements.CID].Data[0] & 0x07) == 0x01) {
                    return -10;
                } else {
                    return -11;
                }
            }

            if (((Elements.k_EmvData[Elements.TVR].Data[0] & 0x04) == 0x04) && (CDAFlag == 1)) {
                if (ucCIDType==1) {
                    return -11;
                } else if(ucCIDType==2) {
                    return 0;
                }
            }
        } else {
            return -9;
        }
        return 0;
    }

    // Returns 1 when an advice is needed (CID advice bit set or script results pending)
    public int EmvIfAdviceNeed()
    {
        if( (Elements.k_EmvData[Elements.CID].Data[0] & 0x08) != 0) {
            return 1;
        }

        if(TermPara.ScriptResultLen != 0) {
            return 1;
        }
        return 0;
    }
	
	public void EmvSetOnlinePinParam(int idx, String Pan) {
		Utils.IDX_TPK = idx;
		Utils.Pan = Pan;
	}
	
	public void EmvHolderVerify() {
		Message msg = new Message();
		Bundle bd = new Bundle();
		bd.putInt("op_Key", 1);
		msg.setData(bd);
		WorkThread work = new WorkThread(callback, msg);
		work.start();
		// 不能再次使用work--->start()
	}
	public int EmvDoHolderVerify() {
		int checkCvmCode;
		int ret;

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
			return -9;
		}
		Elements.k_EmvData[Elements.TSI].Data[0] |= 0x40;
		long X = MyHelper.StrToLong(Elements.k_EmvData[Elements.CVM].Data);
		long Y = MyHelper.StrToLong(Elements.k_EmvData[Elements.CVM].Data, 4);

		while (g_iHolderVerifyPinStep + 2 <= Elements.k_EmvData[Elements.CVM].DataLen) {
			int iTypeCheckOK = 0;

			// chek code item
			if (Elements.k_EmvData[Elements.CVM].Data[g_iHolderVerifyPinStep + 1] < 0x06) {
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
						if ((checkCvmCode == 0x03) || (checkCvmCode == 0x05)) {
							if ((TermPara.k_TermParam.Capability[1] & 0x20) == 0x20)
								iTypeCheckOK = 1;
						} else if (checkCvmCode == 0x02) {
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
				// conditions 06 to 09 select a CVM by comparing the amount with X or Y
				switch (Elements.k_EmvData[Elements.CVM].Data[g_iHolderVerifyPinStep + 1]) {
				case 0x06:
					if (BigInteger.valueOf(X).compareTo(
							TermPara.AuthAmt) > 0) // X>TERM_PARAM.AuthAmt
						iTypeCheckOK = 1;
					break;
				case 0x07:
					if (BigInteger.valueOf(X).compareTo(
							TermPara.AuthAmt) < 0)
						iTypeCheckOK = 1;
					break;
				case 0x08:
					if (BigInteger.valueOf(Y).compareTo(
							TermPara.AuthAmt) > 0)
						iTypeCheckOK = 1;
					break;
				case 0x09:
					if (BigInteger.valueOf(Y).compareTo(
							TermPara.AuthAmt) < 0)
						iTypeCheckOK = 1;
					break;
				default:
					break;
				}
			}

			checkCvmCode = (Elements.k_EmvData[Elements.CVM].Data[g_iHolderVerifyPinStep] & 0x3F);
			if (iTypeCheckOK == 0) {
				Elements.k_EmvData[Elements.CVR].Data[2] = 0x01;// CVR
				g_iHolderVerifyPinStep += 2;
				continue;
			}
			Elements.k_EmvData[Elements.CVR].Data[2] = 1;// break_flag
			if ((checkCvmCode == 0x01) || (checkCvmCode == 0x03)) {
				if (((checkCvmCode == 0x01) && ((TermPara.k_TermParam.Capability[1] & 0x80) == 0x80))
						|| ((checkCvmCode == 0x03) && ((TermPara.k_TermParam.Capability[1] & 0xA0) == 0xA0))) {
					Elements.k_EmvData[Elements.CVR].Data[0] = Elements.k_EmvData[Elements.CVM].Data[g_iHolderVerifyPinStep];// 方法代码
					Elements.k_EmvData[Elements.CVR].Data[1] = Elements.k_EmvData[Elements.CVM].Data[g_iHolderVerifyPinStep + 1];
					ret = g_PlainVerifyResult;
					if (ret == -22) {
						Elements.k_EmvData[Elements.TVR].Data[2] |= 0x20;
					}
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
					if (g_iTotalVerifyStepBack == g_iTotalVerifyStep) {
						Elements.k_EmvData[Elements.TVR].Data[2] |= 0x80; /* Verify cardholder verification per CVM list failed   */
						return 0; // fail
					}
					return -99;
				}
				if ((TermPara.k_TermParam.Capability[1] & 0x90) == 0) {
					Elements.k_EmvData[Elements.TVR].Data[2] |= 0x10;
				}
				// 本功能终端不支持

			} else if ((checkCvmCode == 0x04) || (checkCvmCode == 0x05)) {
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

		Elements.k_EmvData[Elements.TVR].Data[2] |= 0x80; /* Verify cardholder verification per CVM list failed */
		return 0;
	}
	

	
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

    public int EmvTransProc()
    {
        int ret = 0;
        int CDAAuthFlag = 0;
        // CDA supported by card and terminal, and offline data authentication not yet failed
        if ((Elements.k_EmvData[Elements.AIP].Data[0] & 1) != 0 && (TermPara.k_TermParam.Capability[2] & 8) != 0
                && (Elements.k_EmvData[Elements.TVR].Data[0] & 4) == 0)
        {
            CDAAuthFlag = 1;
        }
        if (TermActAnalyseExt(TermPara.TAC_DENIAL) != 0)
        {
            Elements.k_EmvData[Elements.AUTH_RESP].DataLen = 2;
            Elements.k_EmvData[Elements.AUTH_RESP].Data[0] = 90;
            Elements.k_EmvData[Elements.AUTH_RESP].Data[1] = 49;
            int acRet = GenAC(1, 0, 0);
            ret = acRet != 0 ? acRet : -11;
        }
        else
        {
            if (TermPara.TermInfo.bForcedOnline == 1)
            {
                Elements.k_EmvData[Elements.TVR].Data[3] |= 8;
                TermPara.OnlineFlag = 1;
            }
            if (TermPara.OnlineFlag == 0 && TermActAnalyseExt(TermPara.TAC_ONLINE) != 0)
            {
                TermPara.OnlineFlag = 1;
            }
            if (TermPara.OnlineFlag == 0)
            {
                Elements.k_EmvData[Elements.AUTH_RESP].DataLen = 2;
                if ((Elements.k_EmvData[Elements.TVR].Data[0] & 4) != 0 && CDAAuthFlag == 1)
                {
                    Elements.k_EmvData[Elements.AUTH_RESP].Data[0] = 90;
                    Elements.k_EmvData[Elements.AUTH_RESP].Data[1] = 49;
                    int acRet = GenAC(1, 0, 0);
                    ret = acRet != 0 ? acRet : -11;
                    return ret;
                }
                if (Ec.emvGetTmECTransFlg() == 1 && Elements.k_EmvData[Elements.EC_TSI].Data[0] == 1
                        && Ec.emvCheckECTransACType() == 2)
                {
                    TermPara.OnlineFlag = 1;
                }
            }
            TermPara.CDAFlag = CDAAuthFlag;
            if (TermPara.OnlineFlag == 0)
            {
                // offline: request TC
                Elements.k_EmvData[Elements.AUTH_RESP].DataLen = 2;
                Elements.k_EmvData[Elements.AUTH_RESP].Data[0] = 89;
                Elements.k_EmvData[Elements.AUTH_RESP].Data[1] = 49;
                int acRet = GenAC(1, 1, CDAAuthFlag);
                Elements.k_EmvData[Elements.AUTH_RESP].Data[0] = 90;
                Elements.k_EmvData[Elements.AUTH_RESP].Data[1] = 49;
                if (acRet != 0 && acRet != -30)
                {
                    ret = acRet;
                }
                else if ((Elements.k_EmvData[Elements.CID].Data[0] & 0x40) != 0)
                {
                    if ((Elements.k_EmvData[Elements.TVR].Data[0] & 4) != 0 && CDAAuthFlag == 1)
                    {
                        Elements.k_EmvData[Elements.AUTH_RESP].Data[0] = 90;
                        Elements.k_EmvData[Elements.AUTH_RESP].Data[1] = 49;
                        acRet = GenAC(0, 0, 0);
                        ret = acRet != 0 ? acRet : -11;
                    }
                    else
                    {
                        Elements.k_EmvData[Elements.AUTH_RESP].Data[0] = 89;
                        Elements.k_EmvData[Elements.AUTH_RESP].Data[1] = 49;
                        TransLog.SaveTransAmt(Elements.k_EmvData[Elements.PAN_SEQ].Data,
                                Elements.k_EmvData[Elements.PAN_SEQ].DataLen, Elements.k_EmvData[Elements.PAN].Data,
                                Elements.k_EmvData[Elements.PAN].DataLen, TermPara.AuthAmt);
                    }
                }
                else if ((Elements.k_EmvData[Elements.CID].Data[0] & 0x80) != 0)
                {
                    if ((Elements.k_EmvData[Elements.TVR].Data[0] & 4) != 0 && CDAAuthFlag == 1)
                    {
                        Elements.k_EmvData[Elements.AUTH_RESP].Data[0] = 90;
                        Elements.k_EmvData[Elements.AUTH_RESP].Data[1] = 49;
                        acRet = GenAC(0, 0, 0);
                        ret = acRet != 0 ? acRet : -11;
                    }
                    else
                    {
                        ret = -31;
                    }
                }
                else
                {
                    ret = -9;
                }
            }
            else
            {
                // online: request ARQC
                ret = GenAC(1, 2, CDAAuthFlag);
                Elements.k_EmvData[Elements.AUTH_RESP].Data[0] = 90;
                Elements.k_EmvData[Elements.AUTH_RESP].Data[1] = 49;
                Elements.k_EmvData[Elements.AUTH_RESP].DataLen = 2;
                if (ret == 0 || ret == -30)
                {
                    if (ret == -30)
                    {
                        Elements.k_EmvData[Elements.AUTH_RESP].DataLen = 2;
                        Elements.k_EmvData[Elements.AUTH_RESP].Data[0] = 90;
                        Elements.k_EmvData[Elements.AUTH_RESP].Data[1] = 49;
                        ret = GenAC(0, 0, 0);
                        ret = ret != 0 ? ret : -11;
                    }
                    else if ((Elements.k_EmvData[Elements.CID].Data[0] & 0x80) != 0
                            && (Elements.k_EmvData[Elements.TVR].Data[0] & 4) != 0 && CDAAuthFlag == 1)
                    {
                        Elements.k_EmvData[Elements.AUTH_RESP].DataLen = 2;
                        Elements.k_EmvData[Elements.AUTH_RESP].Data[0] = 90;
                        Elements.k_EmvData[Elements.AUTH_RESP].Data[1] = 49;
                        ret = GenAC(0, 0, 0);
                        ret = ret != 0 ? ret : -11;
                    }
                    else if (Ec.emvGetTmECTransFlg() == 1 && Elements.k_EmvData[Elements.EC_TSI].Data[0] == 1
                            && Ec.emvCheckECTransACType() == 2)
                    {
                        Arrays.fill(TermPara.g_onlinepin, (byte) 0);
                        ret = -32;
                    }
                    else
                    {
                        ret = -31;
                    }
                }
            }
        }
        return ret;
    }

    public int EmvOnlineTrans(int OnlineResult, byte[] RspCode, byte[] AuthCode, int AuthCodeLen, byte[] IAuthData,
            int IAuthDataLen, byte[] Script, int ScriptLen)
    {
        int ret = OnlineResult;
        byte[] dataout = new byte[512];
        byte[] sw = new byte[2];
        if (ret == Msg.ONLINE_ABORT)
        {
            ret = -11;
        }
        else
        {
            if (RspCode != null)
            {
                Elements.k_EmvData[Elements.AUTH_RESP].DataLen = 2;
                MyHelper.memcpy(Elements.k_EmvData[Elements.AUTH_RESP].Data, RspCode, 2);
            }
            if (AuthCodeLen != 0)
            {
                Elements.k_EmvData[Elements.AUTH_CODE].DataLen = AuthCodeLen;
                MyHelper.memcpy(Elements.k_EmvData[Elements.AUTH_CODE].Data, AuthCode, AuthCodeLen);
            }
            if (IAuthDataLen != 0)
            {
                if (IAuthDataLen > 16)
                {
                    IAuthDataLen = 16;
                }
                Elements.k_EmvData[Elements.IA_DATA].DataLen = IAuthDataLen;
                MyHelper.memcpy(Elements.k_EmvData[Elements.IA_DATA].Data, IAuthData, IAuthDataLen);
                // issuer authentication supported by card
                if ((Elements.k_EmvData[Elements.AIP].Data[0] & 4) != 0)
                {
                    Elements.k_EmvData[Elements.TSI].Data[0] |= 0x10;
                    if (transMode == 4)
                    {
                        if (PosPicc.PiccExternalAuth(IAuthData, IAuthDataLen, dataout, sw) < 0)
                        {
                            Elements.k_EmvData[Elements.TVR].Data[4] |= 0x40;
                        }
                    }
                    else if (PosIcc.IccExternalAuth(IAuthData, IAuthDataLen, dataout, sw) < 0)
                    {
                        Elements.k_EmvData[Elements.TVR].Data[4] |= 0x40;
                    }
                }
            }
            if (Script != null && ScriptLen != 0 || TermPara.TermInfo.bTransType != TermPara.EMV_LOAD
                    && TermPara.TermInfo.bTransType != TermPara.EMV_LOAD_SPEC && TermPara.TermInfo.bTransType != TermPara.EMV_LOAD_UNSPEC)
            {
                Log.e(null,
                        "Script = " + Script + ",TermPara.TermInfo.bTransType=" + (int) TermPara.TermInfo.bTransType);
                // scripts in template 0x71 run before the second GENERATE AC
                if (ScriptLen != 0 && ProcScriptTemp(transMode, 113, Script, ScriptLen) == -11)
                {
                    ret = -11;
                }
                else
                {
                    Elements.k_EmvData[Elements.AUTH_RESP].DataLen = 2;
                    if (ret == Msg.ONLINE_FAILED)
                    {
                        if (TermActAnalyseExt(TermPara.TAC_DEFAULT) != 0)
                        {
                            Elements.k_EmvData[Elements.AUTH_RESP].DataLen = 2;
                            Elements.k_EmvData[Elements.AUTH_RESP].Data[0] = 90;
                            Elements.k_EmvData[Elements.AUTH_RESP].Data[1] = 51;
                            ret = 3;
                        }
                        else
                        {
                            Elements.k_EmvData[Elements.AUTH_RESP].DataLen = 2;
                            Elements.k_EmvData[Elements.AUTH_RESP].Data[0] = 89;
                            Elements.k_EmvData[Elements.AUTH_RESP].Data[1] = 51;
                            ret = 0;
                        }
                    }
                    else if (ret != Msg.ONLINE_DENIAL && ret != Msg.ONLINE_APPROVE)
                    {
                        return -9;
                    }
                    // scripts in template 0x72 run after the second GENERATE AC
                    if (ret == Msg.ONLINE_DENIAL)
                    {
                        ret = GenAC(0, 0, 0);
                        ret = ScriptLen != 0 && ret != -2 && ProcScriptTemp(transMode, 114, Script, ScriptLen) == -11
                                ? -11 : ret != 0 ? ret : -11;
                    }
                    else
                    {
                        ret = GenAC(0, 1, TermPara.CDAFlag);
                        if (ScriptLen != 0 && ret != -2 && ProcScriptTemp(transMode, 114, Script, ScriptLen) == -11)
                        {
                            ret = -11;
                        }
                        else if (ret == 0)
                        {
                            if ((Elements.k_EmvData[Elements.CID].Data[0] & 0xc0) != 64)
                            {
                                ret = -11;
                            }
                            else
                            {
                                TransLog.SaveTransAmt(Elements.k_EmvData[Elements.PAN_SEQ].Data,
                                        Elements.k_EmvData[Elements.PAN_SEQ].DataLen,
                                        Elements.k_EmvData[Elements.PAN].Data, Elements.k_EmvData[Elements.PAN].DataLen,
                                        TermPara.AuthAmt);
                                ret = 0;
                            }
                        }
                    }
                }
            }
            else
            {
                ret = -11;
            }
        }
        return ret;
    }

    public void EmvSetCertVerifyResult(int retult)
    {
        g_CertVerifyResult = retult;
    }

    public void EmvSetPlainVerifyResult(int retult)
    {
        g_PlainVerifyResult = retult;
    }

    public void EmvSetEncryPinResult(int retult)
    {
        g_EncryPinResult = retult;
    }

    public void EmvSetOnlinePinResult(int retult)
    {
        g_OnlinePinResult = retult;
    }

    static int ProcScript(int mode, int Temp, byte[] Script, int Scriptlen)
    {
        int iLen = 0;
        byte[] dataout = new byte[1024];
        byte[] sw = new byte[2];
        byte[] tmpBuf = new byte[1024];
        byte[] IccCmdBuf = new byte[200];
        // optional script identifier (tag 9F18)
        if (Script[0] == -97 && Script[1] == 24)
        {
            int tmp = Script[2];
            if (tmp < 0)
            {
                tmp += 256;
            }
            MyHelper.memset(TermPara.ScriptResult, TermPara.ScriptResultLen + 1, (byte) 0, 4);
            if (Script[2] != 0)
            {
                System.arraycopy(Script, 3, TermPara.ScriptResult, TermPara.ScriptResultLen + 1, tmp);
            }
            iLen += tmp + 3;
        }
        else
        {
            MyHelper.memset(TermPara.ScriptResult, TermPara.ScriptResultLen + 1, (byte) 0, 4);
        }
        int i = 0;
        int CmdCnt = 0;
        // collect issuer script commands (tag 0x86) as length-prefixed entries
        while (iLen < Scriptlen)
        {
            int lenPos = iLen + 1;
            int ch = Script[iLen];
            if (ch < 0)
            {
                ch += 256;
            }
            int valuePos = lenPos + 1;
            int len = Script[lenPos];
            if (len < 0)
            {
                len += 256;
            }
            if (ch == 134 && valuePos + len <= Scriptlen && i + 1 + len <= IccCmdBuf.length)
            {
                int cmdPos = i + 1;
                IccCmdBuf[i] = (byte) len;
                System.arraycopy(Script, valuePos, IccCmdBuf, cmdPos, len);
                cmdPos += len;
                iLen = valuePos + len;
                CmdCnt++;
                i = cmdPos;
                continue;
            }
            TermPara.ScriptResult[TermPara.ScriptResultLen] = 0;
            if (Temp == 113)
            {
                Elements.k_EmvData[Elements.TVR].Data[4] |= 0x20;
            }
            else
            {
                Elements.k_EmvData[Elements.TVR].Data[4] |= 0x10;
            }
            TermPara.ScriptResultLen += 5;
            return -1;
        }
        int ScriptNum = 0;
        int len;
        for (int j = 0; j < i; j += len + 1)
        {
            if (ScriptNum < 15)
            {
                ScriptNum++;
            }
            len = IccCmdBuf[j];
            if (len < 0)
            {
                len += 256;
            }
            Arrays.fill(tmpBuf, (byte) 0);
            System.arraycopy(IccCmdBuf, j + 1, tmpBuf, 0, len);
            int ret;
            if (mode == 4)
            {
                ret = PosPicc.PiccProcScript(tmpBuf, len, dataout, sw);
            }
            else
            {
                ret = PosIcc.IccProcScript(tmpBuf, len, dataout, sw);
            }
            if (ret < 0)
            {
                if (ret == -2)
                {
                    TermPara.ScriptResult[TermPara.ScriptResultLen] = (byte) ScriptNum;
                }
                else if (CmdCnt == 1)
                {
                    TermPara.ScriptResult[TermPara.ScriptResultLen] = 17;
                }
                else
                {
                    TermPara.ScriptResult[TermPara.ScriptResultLen] = (byte) (ScriptNum | 0x10);
                }
                if (Temp == 113)
                {
                    Elements.k_EmvData[Elements.TVR].Data[4] |= 0x20;
                }
                else
                {
                    Elements.k_EmvData[Elements.TVR].Data[4] |= 0x10;
                }
                TermPara.ScriptResultLen += 5;
                return 0;
            }
        }
        TermPara.ScriptResult[TermPara.ScriptResultLen] = 32;
        TermPara.ScriptResultLen += 5;
        return 0;
    }

    int ProcScriptTemp(int mode, int tmp, byte[] Script, int ScriptLen)
    {
        int iScriptNum = 0;
        byte[] tPtr = new byte[ScriptLen];
        int alreadyDo = 0;
        System.arraycopy(Script, 0, tPtr, 0, ScriptLen);
        byte[] pData = new byte[ScriptLen];
        Arrays.fill(pData, (byte) 0);
        if (tPtr[0] == 113 || tPtr[0] == 114)
        {
            while (true)
            {
                // locate the next template with the requested tag
                int templen = 0;
                int foundPos;
                while (true)
                {
                    if (templen >= ScriptLen)
                    {
                        foundPos = templen;
                        break;
                    }
                    foundPos = templen + 1;
                    if (tmp == tPtr[templen])
                    {
                        break;
                    }
                    templen = foundPos;
                }
                foundPos--;
                if (foundPos >= ScriptLen - 1)
                {
                    return tmp == 114 && (TermPara.TermInfo.bTransType == TermPara.EMV_LOAD || TermPara.TermInfo.bTransType == TermPara.EMV_LOAD_SPEC
                            || TermPara.TermInfo.bTransType == TermPara.EMV_LOAD_UNSPEC) && iScriptNum == 0 ? -11 : 0;
                }
                System.arraycopy(tPtr, foundPos, tPtr, 0, ScriptLen - foundPos);
                ScriptLen -= foundPos;
                byte[] tlv = Tlv_Fci.SearchTLV(0, (short) tmp, tPtr, ScriptLen);
                if (tlv == null)
                {
                    return tmp == 114 && (TermPara.TermInfo.bTransType == TermPara.EMV_LOAD || TermPara.TermInfo.bTransType == TermPara.EMV_LOAD_SPEC
                            || TermPara.TermInfo.bTransType == TermPara.EMV_LOAD_UNSPEC) && iScriptNum == 0 ? -11 : 0;
                }
                int len = tlv.length;
                int ErrFlag = 0;
                int headlen;
                for (headlen = 0; MyHelper.memcmp(tlv, 0, tPtr, headlen, tlv.length) != 0; headlen++) {}
                if (headlen + len < ScriptLen)
                {
                    byte ch = tPtr[headlen + len];
                    if (ch != 113 && ch != 114)
                    {
                        ErrFlag = 1;
                    }
                }
                // total script length is limited to 128 bytes
                if (headlen + len <= ScriptLen)
                {
                    if (headlen + len + alreadyDo > 128)
                    {
                        ErrFlag = 2;
                    }
                }
                else
                {
                    ErrFlag = 1;
                }
                Elements.k_EmvData[Elements.TSI].Data[0] |= 4;
                if (ErrFlag != 0)
                {
                    if (tlv[0] == -97 && tlv[1] == 24)
                    {
                        MyHelper.memset(TermPara.ScriptResult, TermPara.ScriptResultLen + 1, (byte) 0, 4);
                        System.arraycopy(tlv, 3, TermPara.ScriptResult, TermPara.ScriptResultLen + 1, tlv[2]);
                    }
                    else
                    {
                        MyHelper.memset(TermPara.ScriptResult, TermPara.ScriptResultLen + 1, (byte) 0, 4);
                    }
                    TermPara.ScriptResult[TermPara.ScriptResultLen] = 0;
                    if (tmp == 113)
                    {
                        Elements.k_EmvData[Elements.TVR].Data[4] |= 0x20;
                    }
                    else
                    {
                        Elements.k_EmvData[Elements.TVR].Data[4] |= 0x10;
                    }
                    TermPara.ScriptResultLen += 5;
                    if (ErrFlag == 2)
                    {
                        return tmp == 114 && (TermPara.TermInfo.bTransType == TermPara.EMV_LOAD || TermPara.TermInfo.bTransType == TermPara.EMV_LOAD_SPEC
                                || TermPara.TermInfo.bTransType == TermPara.EMV_LOAD_UNSPEC) && iScriptNum == 0 ? -11 : 0;
                    }
                }
                else
                {
                    iScriptNum++;
                    if (tmp == 113 && (TermPara.TermInfo.bTransType == TermPara.EMV_LOAD || TermPara.TermInfo.bTransType == TermPara.EMV_LOAD_SPEC
                            || TermPara.TermInfo.bTransType == TermPara.EMV_LOAD_UNSPEC) || tmp == 114 && (TermPara.TermInfo.bTransType
                            == TermPara.EMV_LOAD || TermPara.TermInfo.bTransType == TermPara.EMV_LOAD_SPEC || TermPara.TermInfo.bTransType == TermPara.EMV_LOAD_UNSPEC)
                            && iScriptNum > 1)
                    {
                        Elements.k_EmvData[Elements.TSI].Data[0] |= 4;
                        if (tlv[0] == -97 && tlv[1] == 24)
                        {
                            MyHelper.memset(TermPara.ScriptResult, TermPara.ScriptResultLen + 1, (byte) 0, 4);
                            System.arraycopy(tlv, 3, TermPara.ScriptResult, TermPara.ScriptResultLen + 1, tlv[2]);
                        }
                        else
                        {
                            MyHelper.memset(TermPara.ScriptResult, TermPara.ScriptResultLen + 1, (byte) 0, 4);
                        }
                        TermPara.ScriptResult[TermPara.ScriptResultLen] = 0;
                        if (tmp == 113)
                        {
                            Elements.k_EmvData[Elements.TVR].Data[4] |= 0x20;
                        }
                        else
                        {
                            Elements.k_EmvData[Elements.TVR].Data[4] |= 0x10;
                        }
                        TermPara.ScriptResultLen += 5;
                        return tmp == 114 && (TermPara.TermInfo.bTransType == TermPara.EMV_LOAD || TermPara.TermInfo.bTransType == TermPara.EMV_LOAD_SPEC
                                || TermPara.TermInfo.bTransType == TermPara.EMV_LOAD_UNSPEC) && iScriptNum == 0 ? -11 : 0;
                    }
                    // remove the processed template from the buffer before running it
                    Arrays.fill(pData, (byte) 0);
                    int pIdx = 0;
                    MyHelper.memcpy(pData, 0, tPtr, 0, headlen - 2);
                    pIdx += headlen - 2;
                    MyHelper.memcpy(pData, pIdx, tPtr, headlen + len, ScriptLen - (headlen + len));
                    pIdx += ScriptLen - (headlen + len);
                    System.arraycopy(pData, 0, tPtr, 0, pIdx);
                    ScriptLen = pIdx;
                    alreadyDo += len;
                    ProcScript(mode, tmp, tlv, len);
                }
            }
        }
        return 0;
    }

	/*
	 * Directory selection: AppSelDDF selects an application directory file, walks its records
	 * and application entries, and copies matching terminal application settings into the
	 * candidate list.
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
		if (ret >= 0)
		{	
			len = ret;ret = Tlv_Fci.CheckTLV(buff,len);
			if (ret == 0)
			{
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
				if (recordnumber==0||recordnumber>10)
				{
					return -9;
				}
				if (EmbedFlag ==0)
				{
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
								for (j = 0; j <= AppList.MAX_APP_NUM; j++)
								{
									if (flag == 1)
									{
										if (j == AppList.MAX_APP_NUM)
										{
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
									if (j == AppList.MAX_APP_NUM || AppList.k_TermAppList[j].AidLen == 0||AppList.k_TermAppList[j].AidLen>tPtr_4f.length)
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
								if (len2 == DDFlen && MyHelper.memcmp(tPtr2, DDF, len2) == 0)
								{
									return -9;
								}
								ret = AppSelDDF(0, tPtr2,len2, 0);
								if (ret == -3)
								{
									ret = -4;
								}
								if (ret != 0)
								{
									return ret;
								}
								ret = AppSelDDF(0, DDF,DDFlen, 1);
								if (ret != 0)
								{
									return ret;
								}
							}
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
		return ret;
    }

	// 非接: 选择PPSE ("2PAY.SYS.DDF01"), 根据FCI中的应用模板建立候选列表
	private int PiccCreateAppList() {
		byte[] PPSE = { 50, 80, 65, 89, 46, 83, 89, 83, 46, 68, 68, 70, 48, 49 };
		byte[] rsp = new byte[1024];
		byte[] sw = new byte[2];
		int ret = PosPicc.PiccSelectApp(PPSE, PPSE.length, rsp, sw);
		if (MyHelper._Debug) {
			String debug_s = "6F4F840E325041592E5359532E4444463031A53DBF0C3A611B4F08A000000333010101500C50424F432054455354203031870101611B4F08A000000333010102500C50424F432054455354203032870102";
			rsp = BCDHelper.StrToBCD(debug_s);
			ret = debug_s.length() / 2;
		}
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
							if (tPtr_4f == null || tPtr_4f.length > AppList.k_AppList[0].AID.length) {
								iLen = iLen - tPtrApp.length - 2;
								if (iLen > 0) {
									System.arraycopy(tPtr, tPtrApp.length + 2, tPtr, 0, iLen);
								}
								continue;
							}
							int m = 0;
							int flag = 0;
							for (int idx = 0; idx <= AppList.MAX_APP_NUM; idx++) {
								// 部分匹配: 遍历结束时加入匹配最长的终端AID
								if (flag == 1 && idx == AppList.MAX_APP_NUM) {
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
										Log.e(null, "add app:" + stmp);
										AppList.AddAppToList(tPtrApp, tPtrApp.length);
									}
									flag = 0;
								}
								if (idx < AppList.MAX_APP_NUM && AppList.k_TermAppList[idx].AidLen != 0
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
											Log.e(null, "add app:" + stmp);
											AppList.AddAppToList(tPtrApp, tPtrApp.length);
										}
									} else if (MyHelper.memcmp(AppList.k_TermAppList[idx].AID, tPtr_4f,
											AppList.k_TermAppList[idx].AidLen) == 0) // 部分匹配, 记录匹配长的AID
									{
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
						if (mutiltag_61 == 0) {
							return -9;
						}
						break;
					}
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
		AppList.k_AppNum = 0;
		if (PosIcc.IccReset() == 0) {
			int ret;
			if (TermPara.TermInfo.bSurportPSESel != 0) {
				ret = AppSelDDF(1, PSE, 14, 0);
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
			if (AppList.k_AppNum == 1 && (AppList.k_AppList[0].Priority & 0x80) == 0) {
				return 0;
			}
			ret = cEMVWaitAppSel(AppList.k_AppList, AppList.k_AppNum);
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

		if (TermPara.TermInfo.bHolderConfirm != 0) {
			// 等待选择
			iRet = -70014;
			return iRet;
		} else if (iAppNum == 1 && (CandiAppList[0].Priority & 0x80) != 0) {
			// 只找到一个, 需持卡人确认
			iRet = -6;
			return iRet;
		} else { // 多应用选择
			iRet = -1;
			j = 15;
			for (int i = 0; i < iAppNum; i++) {
				if ((CandiAppList[i].Priority & 0x80) != 0) // 为持卡人确认
					continue;
				if ((CandiAppList[i].Priority & 0x0f) < j) {
					j = CandiAppList[i].Priority & 0x0f;
					iRet = i;
				}
			}
			if (iRet == -1) {
				iRet = -6;
			}
			return iRet;
		}
	}

	/*
	 * Holds EMV core routines; the method here reorders the static application list and its label list
	 * in place.
	 */
	// Swaps the application list entry at the given index with the entry that follows it,
	// including their label records.
	private static void ExchAppList(int id)
	{
		byte[] buffer = new byte[AppList.LENAPPCLA];

		Arrays.fill(buffer, (byte)0);
		
		AppList.EMV_APPLIST trpcAppAid = AppList.bytearraytoappcla(buffer);
		
		System.arraycopy(AppList.k_AppList[id].AppName, 0, trpcAppAid.AppName, 0, AppList.k_AppList[id].AppName.length);
		trpcAppAid.AidLen              										=AppList.k_AppList[id].AidLen              										;
		System.arraycopy(AppList.k_AppList[id].AID, 0, trpcAppAid.AID, 0, AppList.k_AppList[id].AID.length);
		trpcAppAid.SelFlag             										=AppList.k_AppList[id].SelFlag             										;
		trpcAppAid.Priority            										=AppList.k_AppList[id].Priority            										;
		trpcAppAid.TargetPer           										=AppList.k_AppList[id].TargetPer           										;
		trpcAppAid.MaxTargetPer        										=AppList.k_AppList[id].MaxTargetPer        										;
		trpcAppAid.FloorLimitCheck     										=AppList.k_AppList[id].FloorLimitCheck     										;
		trpcAppAid.RandTransSel        										=AppList.k_AppList[id].RandTransSel        										;
		trpcAppAid.VelocityCheck       										=AppList.k_AppList[id].VelocityCheck       										;
		trpcAppAid.FloorLimit         										=AppList.k_AppList[id].FloorLimit         											;
		trpcAppAid.Threshold          										=AppList.k_AppList[id].Threshold           										;
		System.arraycopy(AppList.k_AppList[id].TACDenial, 0, trpcAppAid.TACDenial, 0, AppList.k_AppList[id].TACDenial.length);
		System.arraycopy(AppList.k_AppList[id].TACOnline, 0, trpcAppAid.TACOnline, 0, AppList.k_AppList[id].TACOnline.length);
		System.arraycopy(AppList.k_AppList[id].TACDefault, 0, trpcAppAid.TACDefault, 0, AppList.k_AppList[id].TACDefault.length);
		System.arraycopy(AppList.k_AppList[id].dDOL, 0, trpcAppAid.dDOL, 0, AppList.k_AppList[id].dDOL.length);
		System.arraycopy(AppList.k_AppList[id].tDOL, 0, trpcAppAid.tDOL, 0, AppList.k_AppList[id].tDOL.length);
		System.arraycopy(AppList.k_AppList[id].Version, 0, trpcAppAid.Version, 0, AppList.k_AppList[id].Version.length);
		System.arraycopy(AppList.k_AppList[id].RiskManData, 0, trpcAppAid.RiskManData, 0, AppList.k_AppList[id].RiskManData.length);
		trpcAppAid.OnlinePinSpt        										=AppList.k_AppList[id].OnlinePinSpt        										;
		trpcAppAid.ucECTSIFlg          										=AppList.k_AppList[id].ucECTSIFlg          										;
		trpcAppAid.ucECTSIVal          										=AppList.k_AppList[id].ucECTSIVal          										;
		trpcAppAid.ucECTTLFlg          										=AppList.k_AppList[id].ucECTTLFlg          										;
		trpcAppAid.ulECTTLVal          										=AppList.k_AppList[id].ulECTTLVal          										;
		trpcAppAid.IfContactlessTransMoneyLimitExist           	 			=AppList.k_AppList[id].IfContactlessTransMoneyLimitExist           	 			;
		trpcAppAid.ContactlessTransMoneyLimit										=AppList.k_AppList[id].ContactlessTransMoneyLimit										;
		trpcAppAid.IfTermDoCvmMoneyLimitExist													=AppList.k_AppList[id].IfTermDoCvmMoneyLimitExist													;
		trpcAppAid.TermDoCvmMoneyLimit         														=AppList.k_AppList[id].TermDoCvmMoneyLimit         														;
		trpcAppAid.IfContactlessOfflineTransMoneyLimitExist                        						=AppList.k_AppList[id].IfContactlessOfflineTransMoneyLimitExist                        						;
		trpcAppAid.ContactlessOfflineTransMoneyLimit                              							=AppList.k_AppList[id].ContactlessOfflineTransMoneyLimit                              							;
		trpcAppAid.TermLeastTransLimit                         										=AppList.k_AppList[id].TermLeastTransLimit                         										;


		System.arraycopy(AppList.k_AppList[id+1].AppName, 0, AppList.k_AppList[id].AppName, 0, AppList.k_AppList[id+1].AppName.length);
		AppList.k_AppList[id].AidLen              										=AppList.k_AppList[id+1].AidLen              										;
		System.arraycopy(AppList.k_AppList[id+1].AID, 0, AppList.k_AppList[id].AID, 0, AppList.k_AppList[id+1].AID.length);

		AppList.k_AppList[id].SelFlag             										=AppList.k_AppList[id+1].SelFlag             										;
		AppList.k_AppList[id].Priority            										=AppList.k_AppList[id+1].Priority            										;
		AppList.k_AppList[id].TargetPer           										=AppList.k_AppList[id+1].TargetPer           										;
		AppList.k_AppList[id].MaxTargetPer        										=AppList.k_AppList[id+1].MaxTargetPer        										;
		AppList.k_AppList[id].FloorLimitCheck     										=AppList.k_AppList[id+1].FloorLimitCheck     										;
		AppList.k_AppList[id].RandTransSel        										=AppList.k_AppList[id+1].RandTransSel        										;
		AppList.k_AppList[id].VelocityCheck       										=AppList.k_AppList[id+1].VelocityCheck       										;
		AppList.k_AppList[id].FloorLimit         										=AppList.k_AppList[id+1].FloorLimit         											;
		AppList.k_AppList[id].Threshold          										=AppList.k_AppList[id+1].Threshold           										;
		System.arraycopy(AppList.k_AppList[id+1].TACDenial, 0, AppList.k_AppList[id].TACDenial, 0, AppList.k_AppList[id+1].TACDenial.length);
		System.arraycopy(AppList.k_AppList[id+1].TACOnline, 0, AppList.k_AppList[id].TACOnline, 0, AppList.k_AppList[id+1].TACOnline.length);
		System.arraycopy(AppList.k_AppList[id+1].TACDefault, 0, AppList.k_AppList[id].TACDefault, 0, AppList.k_AppList[id+1].TACDefault.length);
		System.arraycopy(AppList.k_AppList[id+1].dDOL, 0, AppList.k_AppList[id].dDOL, 0, AppList.k_AppList[id+1].dDOL.length);
		System.arraycopy(AppList.k_AppList[id+1].tDOL, 0, AppList.k_AppList[id].tDOL, 0, AppList.k_AppList[id+1].tDOL.length);
		System.arraycopy(AppList.k_AppList[id+1].Version, 0, AppList.k_AppList[id].Version, 0, AppList.k_AppList[id+1].Version.length);
		System.arraycopy(AppList.k_AppList[id+1].RiskManData, 0, AppList.k_AppList[id].RiskManData, 0, AppList.k_AppList[id+1].RiskManData.length);
		AppList.k_AppList[id].OnlinePinSpt        										=AppList.k_AppList[id+1].OnlinePinSpt        										;
		AppList.k_AppList[id].ucECTSIFlg          										=AppList.k_AppList[id+1].ucECTSIFlg          										;
		AppList.k_AppList[id].ucECTSIVal          										=AppList.k_AppList[id+1].ucECTSIVal          										;
		AppList.k_AppList[id].ucECTTLFlg          										=AppList.k_AppList[id+1].ucECTTLFlg          										;
		AppList.k_AppList[id].ulECTTLVal          										=AppList.k_AppList[id+1].ulECTTLVal          										;
		AppList.k_AppList[id].IfContactlessTransMoneyLimitExist           	 			=AppList.k_AppList[id+1].IfContactlessTransMoneyLimitExist           	 			;
		AppList.k_AppList[id].ContactlessTransMoneyLimit							=AppList.k_AppList[id+1].ContactlessTransMoneyLimit										;
		AppList.k_AppList[id].IfTermDoCvmMoneyLimitExist							=AppList.k_AppList[id+1].IfTermDoCvmMoneyLimitExist													;
		AppList.k_AppList[id].TermDoCvmMoneyLimit         							=AppList.k_AppList[id+1].TermDoCvmMoneyLimit         														;
		AppList.k_AppList[id].IfContactlessOfflineTransMoneyLimitExist              =AppList.k_AppList[id+1].IfContactlessOfflineTransMoneyLimitExist                        						;
		AppList.k_AppList[id].ContactlessOfflineTransMoneyLimit                     =AppList.k_AppList[id+1].ContactlessOfflineTransMoneyLimit                              							;
		AppList.k_AppList[id].TermLeastTransLimit                         			=AppList.k_AppList[id+1].TermLeastTransLimit                         										;




		System.arraycopy(trpcAppAid.AppName, 0, AppList.k_AppList[id+1].AppName, 0, trpcAppAid.AppName.length);
		AppList.k_AppList[id+1].AidLen              		=trpcAppAid.AidLen              		;
		System.arraycopy(trpcAppAid.AID, 0, AppList.k_AppList[id+1].AID, 0, trpcAppAid.AID.length);

		AppList.k_AppList[id+1].SelFlag             		=trpcAppAid.SelFlag             		;
		AppList.k_AppList[id+1].Priority            		=trpcAppAid.Priority            		;
		AppList.k_AppList[id+1].TargetPer           		=trpcAppAid.TargetPer           		;
		AppList.k_AppList[id+1].MaxTargetPer        		=trpcAppAid.MaxTargetPer        		;
		AppList.k_AppList[id+1].FloorLimitCheck     		=trpcAppAid.FloorLimitCheck     		;
		AppList.k_AppList[id+1].RandTransSel        		=trpcAppAid.RandTransSel        		;
		AppList.k_AppList[id+1].VelocityCheck       		=trpcAppAid.VelocityCheck       		;
		AppList.k_AppList[id+1].FloorLimit         			=trpcAppAid.FloorLimit         				;
		AppList.k_AppList[id+1].Threshold          			=trpcAppAid.Threshold           		;
		System.arraycopy(trpcAppAid.TACDenial, 0, AppList.k_AppList[id+1].TACDenial, 0, trpcAppAid.TACDenial.length);
		System.arraycopy(trpcAppAid.TACOnline, 0, AppList.k_AppList[id+1].TACOnline, 0, trpcAppAid.TACOnline.length);
		System.arraycopy(trpcAppAid.TACDefault, 0, AppList.k_AppList[id+1].TACDefault, 0, trpcAppAid.TACDefault.length);
		System.arraycopy(trpcAppAid.dDOL, 0, AppList.k_AppList[id+1].dDOL, 0, trpcAppAid.dDOL.length);
		System.arraycopy(trpcAppAid.tDOL, 0, AppList.k_AppList[id+1].tDOL, 0, trpcAppAid.tDOL.length);
		System.arraycopy(trpcAppAid.Version, 0, AppList.k_AppList[id+1].Version, 0, trpcAppAid.Version.length);
		System.arraycopy(trpcAppAid.RiskManData, 0, AppList.k_AppList[id+1].RiskManData, 0, trpcAppAid.RiskManData.length);
		AppList.k_AppList[id+1].OnlinePinSpt        		=trpcAppAid.OnlinePinSpt        		;
		AppList.k_AppList[id+1].ucECTSIFlg          		=trpcAppAid.ucECTSIFlg          		;
		AppList.k_AppList[id+1].ucECTSIVal          		=trpcAppAid.ucECTSIVal          		;
		AppList.k_AppList[id+1].ucECTTLFlg          		=trpcAppAid.ucECTTLFlg          		;
		AppList.k_AppList[id+1].ulECTTLVal          		=trpcAppAid.ulECTTLVal          		;
		AppList.k_AppList[id+1].IfContactlessTransMoneyLimitExist           	 			=trpcAppAid.IfContactlessTransMoneyLimitExist           	 			;
		AppList.k_AppList[id+1].ContactlessTransMoneyLimit							=trpcAppAid.ContactlessTransMoneyLimit										;
		AppList.k_AppList[id+1].IfTermDoCvmMoneyLimitExist							=trpcAppAid.IfTermDoCvmMoneyLimitExist													;
		AppList.k_AppList[id+1].TermDoCvmMoneyLimit         							=trpcAppAid.TermDoCvmMoneyLimit         														;
		AppList.k_AppList[id+1].IfContactlessOfflineTransMoneyLimitExist              =trpcAppAid.IfContactlessOfflineTransMoneyLimitExist                        						;
		AppList.k_AppList[id+1].ContactlessOfflineTransMoneyLimit                     =trpcAppAid.ContactlessOfflineTransMoneyLimit                              							;
		AppList.k_AppList[id+1].TermLeastTransLimit                         		=trpcAppAid.TermLeastTransLimit                         		;


		// Swap the matching label records as well
		AppList.APPLABEL_LIST stappLabelList = new AppList.APPLABEL_LIST();
		
		stappLabelList.AppLabelLen =   AppList.k_AppLabelList[id].AppLabelLen			 ;
		MyHelper.memcpy(stappLabelList.AppLabel, AppList.k_AppLabelList[id].AppLabel, stappLabelList.AppLabel.length) ;

		stappLabelList.PreferAppNameLen =   AppList.k_AppLabelList[id].PreferAppNameLen		 ;
		MyHelper.memcpy(stappLabelList.PreferAppName, AppList.k_AppLabelList[id].PreferAppName, stappLabelList.PreferAppName.length) ;

		AppList.k_AppLabelList[id].AppLabelLen =   AppList.k_AppLabelList[id+1].AppLabelLen			 ;
		MyHelper.memcpy(AppList.k_AppLabelList[id].AppLabel, AppList.k_AppLabelList[id+1].AppLabel, AppList.k_AppLabelList[id+1].AppLabel.length) ;

		AppList.k_AppLabelList[id].PreferAppNameLen =   AppList.k_AppLabelList[id+1].PreferAppNameLen			 ;
		MyHelper.memcpy(AppList.k_AppLabelList[id].PreferAppName, AppList.k_AppLabelList[id+1].PreferAppName, AppList.k_AppLabelList[id+1].PreferAppName.length) ;

		AppList.k_AppLabelList[id+1].AppLabelLen =   stappLabelList.AppLabelLen			 ;
		MyHelper.memcpy(AppList.k_AppLabelList[id+1].AppLabel, stappLabelList.AppLabel, stappLabelList.AppLabel.length) ;

		AppList.k_AppLabelList[id+1].PreferAppNameLen =   stappLabelList.PreferAppNameLen			 ;
		MyHelper.memcpy(AppList.k_AppLabelList[id+1].PreferAppName, stappLabelList.PreferAppName, stappLabelList.PreferAppName.length) ;


	}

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

		for (i = 0; i < AppList.MAX_APP_NUM; i++)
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
		    if(ret == PosDev.DEV_ICC || ret == PosDev.DEV_MAG)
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
	            	if(ret == PosDev.DEV_ICC || ret == PosDev.DEV_MAG)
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
		if (Elements.k_EmvData[Elements.PDOL].DataLen == 0) {
			return -70001;
		}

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
		tPtr = Tlv_Fci.SearchTLV(1,  (short) 0x9F7A, Elements.k_EmvData[Elements.PDOL].Data, Elements.k_EmvData[Elements.PDOL].DataLen);
		if (tPtr == null) {
			if (Ec.emvGetTmECTransFlg() == 1) {
				Ec.emvSetTmECTSI(0);
			}
		}
		if(Ec.emvGetTmECTransFlg() == 1 && (Elements.k_EmvData[Elements.EC_TSI].Data[0] == 1)) {
			if (Ec.emvCheckECTrans() != 0) {
				Ec.emvSetTmECTSI(0); // EC拒否
			}
		}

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

		if (ret < 0) {
			return ret != -5 ? -4 : -5;
		}
		if ((rsp[0] != (byte) 0x80) && (rsp[0] != 0x77)) {
			return -9;
		}
		rsplen = ret;

		if (Tlv_Fci.CheckTLV(rsp, rsplen) != 0) {
			return -9;
		}

		if (rsp[0] == (byte) 0x80) {

			tPtr = Tlv_Fci.SearchTLV(0, (short) 0x80, rsp, rsplen);
			tDolLen = rsplen - 2;
			if (tPtr == null) {
				return -9;
			}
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

		tPtr = Tlv_Fci.SearchTLV(0, (short) 0x9f17, buff, len);
		if (tPtr == null) {
			return -9;// ICC_FORMAT_ERR
		}

		if (tPtr.length != 1) {
			return -9;// ICC_FORMAT_ERR
		}

		Elements.k_EmvData[Elements.PTRY_CNT].Data[0] = tPtr[0];
		Elements.k_EmvData[Elements.PTRY_CNT].DataLen = 1;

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
		return Tlv_Fci.EMVGetTLVData(Tag);
	}

	/**
	 * 获取终端校验持卡人密码结果
	 */
	public int EmvGetTermPinPassStatus() {
		return TermPara.TermInfo.bBypassPIN;
	}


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

    public int EmvInputAmt(String sauthamt, String sbackamt) {

        int ret;
        BigInteger authamt = new BigInteger(sauthamt, 10);
        BigInteger backamt;
        if (sbackamt == null || sbackamt.length() == 0) {
            sbackamt = "0";
        }
        backamt = new BigInteger(sbackamt, 10);
        TermPara.AuthAmt = BigInteger.valueOf(0);
        TermPara.CashBackAmt = BigInteger.valueOf(0);

        if ((TermPara.TermInfo.bTransType & 0x08) != 0) {
            ret = cEMVInputAmount(authamt, true, backamt);
            TermPara.AuthAmt = TermPara.AuthAmt.add(TermPara.CashBackAmt);
        } else {
            ret = cEMVInputAmount(authamt, false, BigInteger.valueOf(0));
        }
        if (ret != 0) {
            return ret;
        }
        Elements.k_EmvData[Elements.AMOUNT].DataLen = 4;
        MyHelper.memset(Elements.k_EmvData[Elements.AMOUNT].Data, (byte) 0,
                Elements.k_EmvData[Elements.AMOUNT].DataLen);
        String st = TermPara.AuthAmt.toString(16);
        byte[] ptr = BCDHelper.StrToBCD(st);
        MyHelper.memset(Elements.k_EmvData[Elements.AMOUNT].Data, (byte) 0,
                Elements.k_EmvData[Elements.AMOUNT].Data.length);
        int pos = 4 - ptr.length;
        if (pos < 0) {
            pos = 0;
        }
        MyHelper.memcpy(Elements.k_EmvData[Elements.AMOUNT].Data, pos, ptr, 0,
                ptr.length);

        Elements.k_EmvData[Elements.AMT_NUM].DataLen = 6;
        String sTemp = TermPara.AuthAmt.toString(10);
        int leftt = 12 - sTemp.length();

        while ((leftt--) != 0) {
            sTemp = "0" + sTemp;
        }
        MyHelper.memset(Elements.k_EmvData[Elements.AMT_NUM].Data, (byte) 0,
                Elements.k_EmvData[Elements.AMT_NUM].DataLen);

        ptr = sTemp.getBytes();

        MyHelper.vTwoOne(ptr, (short) 12,
                Elements.k_EmvData[Elements.AMT_NUM].Data);

        if ((TermPara.TermInfo.bTransType & 0x08) != 0) {
            Elements.k_EmvData[Elements.AMT_OTH].DataLen = 4;
            ptr = BCDHelper.StrToBCD(TermPara.CashBackAmt.toString(16));
            pos = 4 - ptr.length;
            if (pos < 0) {
                pos = 0;
            }
            MyHelper.memcpy(Elements.k_EmvData[Elements.AMT_OTH].Data, pos,
                    ptr, 0, ptr.length);

            Elements.k_EmvData[Elements.AMT_OTH_NUM].DataLen = 6;
            sTemp = TermPara.CashBackAmt.toString();
            leftt = 12 - sTemp.length();

            while ((leftt--) != 0) {
                sTemp = "0" + sTemp;
            }

            MyHelper.vTwoOne(sTemp.getBytes(), (short) 12,
                    Elements.k_EmvData[Elements.AMT_OTH_NUM].Data);
        }

        if (TermPara.k_TermParam.ReferCurrCode[0] != 0
                || TermPara.k_TermParam.ReferCurrCode[1] != 0) {
            Elements.k_EmvData[Elements.AMT_REF].DataLen = 4;

            BigInteger bitt = BigInteger
                    .valueOf(TermPara.k_TermParam.ReferCurrCon);
            BigInteger amttemp = TermPara.AuthAmt;
            amttemp = amttemp.multiply(bitt);
            ptr = amttemp.divide(BigInteger.valueOf(1000)).toByteArray();

            pos = 4 - ptr.length;
            if (pos < 0) {
                pos = 0;
            }

            MyHelper.memcpy(Elements.k_EmvData[Elements.AMT_REF].Data, pos,
                    ptr, 0, ptr.length);
        }
        return 0;
    }

    int cEMVInputAmount(BigInteger authamt, boolean iscashback,
                        BigInteger backamt) {
        if ((TermPara.TermInfo.bTransType == 0x10)
                || (TermPara.TermInfo.bTransType == 0x80)) {
            TermPara.AmtOtherBin = BigInteger.valueOf(0);
            TermPara.AmtAuthBin = BigInteger.valueOf(0);
            TermPara.AuthAmt = TermPara.AmtAuthBin;
            if (iscashback == true) {
                TermPara.CashBackAmt = TermPara.AmtAuthBin;
            }
            TermPara.AmtAuthBin = TermPara.AmtAuthBin.add(TermPara.AmtOtherBin);

        } else {
            TermPara.AmtAuthBin = authamt;
            TermPara.AuthAmt = TermPara.AmtAuthBin;

            if (iscashback == true) {
                TermPara.AmtOtherBin = backamt;
                TermPara.CashBackAmt = TermPara.AmtOtherBin;
                TermPara.AmtAuthBin = TermPara.AmtAuthBin
                        .add(TermPara.AmtOtherBin);
            }
        }
        return 0;
    }

    public void EmvSetTermInfo(TermPara.TERM_INFO terminfo) {
        TermPara.TermInfo.AmtAuthBin = terminfo.AmtAuthBin;
        TermPara.TermInfo.AmtNet = terminfo.AmtNet;
        TermPara.TermInfo.AmtTrans = terminfo.AmtTrans;

        MyHelper.memcpy(TermPara.TermInfo.AuthorCode, terminfo.AuthorCode, 6);
        MyHelper.memcpy(TermPara.TermInfo.AuthRespCode, terminfo.AuthRespCode,
                2);

        TermPara.TermInfo.bActionRequired = terminfo.bActionRequired;
        TermPara.TermInfo.bAppSelFlag = terminfo.bAppSelFlag;
        TermPara.TermInfo.BatchTransNum = terminfo.BatchTransNum;
        TermPara.TermInfo.bBatchCapture = terminfo.bBatchCapture;
        TermPara.TermInfo.bBypassPIN = terminfo.bBypassPIN;
        TermPara.TermInfo.bCardRefer = terminfo.bCardRefer;
        TermPara.TermInfo.bDefaultDDOL = terminfo.bDefaultDDOL;
        TermPara.TermInfo.bDefaultTDOL = terminfo.bDefaultTDOL;
        TermPara.TermInfo.bEnterAmtSamePAD = terminfo.bEnterAmtSamePAD;
        TermPara.TermInfo.bEquippedPINPAD = terminfo.bEquippedPINPAD;
        TermPara.TermInfo.bExceptionFile = terminfo.bExceptionFile;
        TermPara.TermInfo.bForcedOnline = terminfo.bForcedOnline;
        TermPara.TermInfo.bGetDataPIN = terminfo.bGetDataPIN;
        TermPara.TermInfo.bHolderConfirm = terminfo.bHolderConfirm;
        TermPara.TermInfo.bIssuerRefer = terminfo.bIssuerRefer;
        TermPara.TermInfo.bLanguage = terminfo.bLanguage;
        TermPara.TermInfo.bShowRandNum = terminfo.bShowRandNum;
        TermPara.TermInfo.bSurportAdvices = terminfo.bSurportAdvices;
        TermPara.TermInfo.bSurportPSESel = terminfo.bSurportPSESel;
        TermPara.TermInfo.bSurportTAC = terminfo.bSurportTAC;
        TermPara.TermInfo.bTransType = terminfo.bTransType;
        TermPara.TermInfo.MagFailtoIC = terminfo.MagFailtoIC;
        TermPara.TermInfo.POSEntryMode = terminfo.POSEntryMode;
        TermPara.TermInfo.TransSeqCount = terminfo.TransSeqCount;
        TermPara.TermInfo.bLimitCheckAmtAll = terminfo.bLimitCheckAmtAll;
        TermPara.TermInfo.bTermEcSpt = terminfo.bTermEcSpt;

        TermPara.SaveTermInfo();
    }

    public TermPara.TERM_INFO EmvGetTermInfo() {
        return TermPara.TermInfo;
    }

    public int EmvSetTacDenial(String tac) {
        AppList.EMV_APPLIST tmpApp = null;
        int i;

        for (i = 0; i < AppList.MAX_APP_NUM; i++) {
            tmpApp = AppList.EMVGetApp(i);
            if (tmpApp != null) {
                break;
            }
        }

        if (tmpApp == null) {
            return -1;
        }
        if (TermPara.TermInfo.bSurportTAC == 0) {
            return -1;
        }
        tmpApp.TACDenial[5] = 0;

        byte[] tacdenial = BCDHelper.StrToBCD(tac);
        MyHelper.memcpy(tmpApp.TACDenial, tacdenial,
                (tacdenial.length > 5) ? 5 : tacdenial.length);
        AppList.SaveAppInfo(tmpApp);
        return 0;
    }

    public byte[] EmvGetTacDenial() {
        AppList.EMV_APPLIST tmpApp = null;
        int i;
        byte[] temp = null;
        for (i = 0; i < AppList.MAX_APP_NUM; i++) {
            tmpApp = AppList.EMVGetApp(i);
            if (tmpApp != null) {
                break;
            }
        }
        if (tmpApp == null) {
            return temp;
        }
        if (TermPara.TermInfo.bSurportTAC == 0) {
            return temp;
        }
        return tmpApp.TACDenial;
    }

    public int EmvSetTacOnline(String tac) {
        AppList.EMV_APPLIST tmpApp = null;
        int i;

        for (i = 0; i < AppList.MAX_APP_NUM; i++) {
            tmpApp = AppList.EMVGetApp(i);
            if (tmpApp != null) {
                break;
            }
        }
        if (tmpApp == null) {
            return -1;
        }
        if (TermPara.TermInfo.bSurportTAC == 0) {
            return -1;
        }

        tmpApp.TACOnline[5] = 0;

        byte[] TACOnline = BCDHelper.StrToBCD(tac);
        MyHelper.memcpy(tmpApp.TACOnline, TACOnline,
                (TACOnline.length > 5) ? 5 : TACOnline.length);
        AppList.SaveAppInfo(tmpApp);
        return 0;
    }

    // 获取联机TAC
    public byte[] EmvGetTacOnline() {
        AppList.EMV_APPLIST tmpApp = null;
        int i;
        byte[] temp = null;
        for (i = 0; i < AppList.MAX_APP_NUM; i++) {
            tmpApp = AppList.EMVGetApp(i);
            if (tmpApp != null) {
                break;
            }
        }
        if (tmpApp == null) {
            return temp;
        }
        if (TermPara.TermInfo.bSurportTAC == 0) {
            return temp;
        }
        return tmpApp.TACOnline;
    }

    public int EmvSetTacDefault(String tac) {
        AppList.EMV_APPLIST tmpApp = null;
        int i;
        for (i = 0; i < AppList.MAX_APP_NUM; i++) {
            tmpApp = AppList.EMVGetApp(i);
            if (tmpApp != null) {
                break;
            }
        }
        if (tmpApp == null) {
            return -1;
        }
        if (TermPara.TermInfo.bSurportTAC == 0) {
            return -1;
        }
        tmpApp.TACDefault[5] = 0;

        byte[] TACDefault = BCDHelper.StrToBCD(tac);
        MyHelper.memcpy(tmpApp.TACDefault, TACDefault,
                (TACDefault.length > 5) ? 5 : TACDefault.length);
        AppList.SaveAppInfo(tmpApp);
        return 0;
    }

    // 获取缺省TAC
    public byte[] EmvGetTacDefault() {
        AppList.EMV_APPLIST tmpApp = null;
        int i;
        byte[] temp = null;
        for (i = 0; i < AppList.MAX_APP_NUM; i++) {
            tmpApp = AppList.EMVGetApp(i);
            if (tmpApp != null)
                break;
        }
        if (tmpApp == null) {
            return temp;
        }
        if (TermPara.TermInfo.bSurportTAC == 0) {
            return temp;
        }
        return tmpApp.TACDefault;
    }

    public int EmvSetTerminalID(String TID) {
        if (TID.length() > 8)
            return -1;

        MyHelper.memset(TermPara.k_TermParam.TermId, (byte) 0, 8);
        byte[] ptr = TID.getBytes();
        MyHelper.memcpy(TermPara.k_TermParam.TermId, ptr, ptr.length);
        TermPara.EMVSetParameter(TermPara.k_TermParam);
        return 0;
    }

    public String EmvGetTerminalID() {
        int len = MyHelper.getStringLen(TermPara.k_TermParam.TermId,
                TermPara.k_TermParam.TermId.length);
        String s = null;
        try {
            s = new String(TermPara.k_TermParam.TermId, 0, len, "iso-8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return s;
    }

    public int EmvSetMerchantID(String MID) {
        if (MID.length() > 15)
            return -1;

        MyHelper.memset(TermPara.k_TermParam.MerchId, (byte) 0,
                TermPara.k_TermParam.MerchId.length);
        byte[] ptr = MID.getBytes();

        MyHelper.memcpy(TermPara.k_TermParam.MerchId, ptr, ptr.length);
        TermPara.EMVSetParameter(TermPara.k_TermParam);
        return 0;
    }

    public String EmvGetMerchantID() {
        int len = MyHelper.getStringLen(TermPara.k_TermParam.MerchId,
                TermPara.k_TermParam.MerchId.length);
        String s = null;
        try {
            s = new String(TermPara.k_TermParam.MerchId, 0, len, "iso-8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return s;
    }

    // / <summary>
    // / 删除一条撤销列表公钥
    // / </summary>
    public void EmvDelCapkRevoc(byte ucIndex, byte[] pucRID) {
        CapkPara.AppDelRevocList(ucIndex, pucRID);
    }

    // / <summary>
    // / 添加一条撤销列表
    // / </summary>
    // / <param name="pRevocList">撤销列表参数结构体</param>
    public void EmvAddCapkRevoc(CapkPara.EMV_REVOCLIST pRevocList) {
        CapkPara.AppAddRevocList(pRevocList);
    }

    // / <summary>
    // / 添加一条异常文件
    // / </summary>
    public void EmvAddExceptionFile(byte[] Buf) {
        TermPara.UpDateExceptionFile(Buf, 0);
    }

    // / <summary>
    // / 删除一条异常文件
    // / </summary>
    public void EmvDelExceptionFile(byte[] Buf) {
        TermPara.UpDateExceptionFile(Buf, 1);
    }

    // / <summary>
    // / 删除所有异常文件
    // / </summary>
    public void EmvDelAllExceptionFile() {
        FileService fd = new FileService();
        fd.delete(Environment.getExternalStorageDirectory().getPath() + "/" + "Bwexceptionfile");
        fd.open(Environment.getExternalStorageDirectory().getPath() + "/" + "Bwexceptionfile", "rw");
        fd.close();
    }

    // / <summary>
    // / 获取异常文件个数
    // / </summary>
    public int EmvGetExceptionFileCount() {
        FileService fd = new FileService();
        fd.open(Environment.getExternalStorageDirectory().getPath() + "/" + "Bwexceptionfile", "rw");
        int cnt = 0;
        if (fd.size() > 0) {
            cnt = (int) (fd.size() / TermPara.ExceptionFile_Size);
        }
        fd.close();
        return cnt;
    }

    // / <summary>
    // / 将公钥添加到数据文件中
    // / </summary>
    // / <param name="capk">公钥数据结构体</param>
    public void EmvAddCapk(CapkPara.EMV_CAPK capk) {
        CapkPara.EMVAddCAPK(capk);
    }

    // / <summary>
    // / 删除一条公钥
    // / </summary>
    // / <param name="KeyID">CAPKI参数</param>
    // / <param name="RID">RID参数</param>
    public void EmvDelCapk(byte KeyID, byte[] RID) {
        CapkPara.EMVDelCAPK(KeyID, RID);
    }

    // / <summary>
    // / 删除所有公钥
    // / </summary>
    public void EmvDelAllCapk() {
        FileService fd = new FileService();
        fd.delete(Environment.getExternalStorageDirectory().getPath() + "/" + "BwemvCAPK.dat");
        fd.open(Environment.getExternalStorageDirectory().getPath() + "/" + "BwemvCAPK.dat", "rw");
        fd.close();
        for (int i = 0; i < CapkPara.MAX_KEY_NUM; i++) {
            Arrays.fill(CapkPara.CAPKList[i].ExpDate, (byte) 0);
            Arrays.fill(CapkPara.CAPKList[i].RID, (byte) 0);
            Arrays.fill(CapkPara.CAPKList[i].CheckSum, (byte) 0);
            Arrays.fill(CapkPara.CAPKList[i].Modul, (byte) 0);
            Arrays.fill(CapkPara.CAPKList[i].Exponent, (byte) 0);

            CapkPara.CAPKList[i].ExponentLen = 0;
            CapkPara.CAPKList[i].KeyID = 0;
            CapkPara.CAPKList[i].ModulLen = 0;
            CapkPara.CAPKList[i].ArithInd = 0;
        }
    }

    // / <summary>
    // / 获取系统时间
    // / </summary>
    // / <returns>返回时间缓冲，失败返回null</returns>
    public byte[] EmvGetSysTime() {
        byte[] pT = new byte[32];
        int ret = PosDev.sys.SysGetSpTime(pT);
        if (ret == -1) {
            return null;
        }

        byte[] ptr = new byte[ret];
        MyHelper.memcpy(ptr, pT, ret);
        return ptr;
    }

    // / <summary>
    // / 设置系统时间
    // / </summary>
    // / <param name="stime">时间字符串，转为BCD后设置</param>
    public int EmvSetSysTime(String stime) {
        byte[] time = BCDHelper.StrToBCD(stime);
        return PosDev.sys.SysSetSpTime(time);
    }

    // / <summary>
    // / 设置终端电子现金交易限制金额
    // / </summary>
    // / <param name="limit">交易限制金额</param>
    public void EmvSetEcBalanceLimit(int limit) {
        Ec.g_EcLimit = limit;
        Ec.gl_tParam.ulECTTLVal = limit;
        Ec.EMVSetTmECParam(Ec.gl_tParam);
    }

    // / <summary>
    // / 获取终端电子现金交易限制金额
    // / </summary>
    // / <returns>交易限制金额</returns>
    public int EmvGetEcBalanceLimit() {
        return Ec.g_EcLimit;
    }

    // / <summary>
    // / 获取电子现金卡电子现金余额
    // / </summary>
    // / <returns>卡中电子现金余额</returns>
    public int EmvGetEcBalance() {
        return Ec.EcBalance;
    }

    // / <summary>
    // / 从IC卡中读取电子现金卡电子现金余额
    // / </summary>
    // / <returns>卡中电子现金余额; 读取失败返回-1</returns>
    public int EmvReadEcBalance() {
        int ret = emvGetECBalance();
        if (ret < 0) {
            return -1;
        }
        String s = BCDHelper.bcdToString(
                Elements.k_EmvData[Elements.EC_BALANCE].Data, 0,
                Elements.k_EmvData[Elements.EC_BALANCE].DataLen * 2);
        ret = Integer.valueOf(s);
        return ret;
    }

    int emvGetECBalance() {
        int ret;
        byte[] sw = new byte[2];

        byte[] buff = new byte[10];
        MyHelper.memset(buff, (byte) 0, buff.length);

        if (transMode == 1) {
            ret = PosIcc.IccGetData((byte) 0x79, buff, sw);
        } else {
            ret = PosPicc.PiccGetData((byte) 0x79, buff, sw);
        }
        if (ret < 0) {
            return -9;
        }
        int len = ret;
        byte[] tPtr = Tlv_Fci.SearchTLV(0, (short) 0x9F79, buff, len);

        if (tPtr != null) {
            len = tPtr.length;
            if (len == 6) {
                MyHelper.memcpy(Elements.k_EmvData[Elements.EC_BALANCE].Data,
                        tPtr, len);
                Elements.k_EmvData[Elements.EC_BALANCE].DataLen = len;
                ret = 0;
            } else {
                ret = -9;
            }
        } else {
            ret = -9;
        }

        return ret;
    }

    // / <summary>
    // / 获取设备操作脚本结果
    // / </summary>
    // / <returns>脚本结果数组</returns>
    public byte[] EmvGetScriptResult() {
        return TermPara.EMVGetScriptResult();
    }

    // / <summary>
    // / 设置联机的ICC加密密文PIN数据
    // / </summary>
    public void EmvSetOnlinePinBlk(byte[] pinblk) {
        Arrays.fill(TermPara.g_onlinepin, (byte) 0);
        System.arraycopy(pinblk, 1, TermPara.g_onlinepin, 0, 9);
    }

    // / <summary>
    // / 获取联机的ICC加密密文PIN数据
    // / </summary>
    // / <returns>返回联机的ICC加密密文PIN数据</returns>
    public byte[] EmvGetOnlinePinBlk() {
        return TermPara.g_onlinepin;
    }

    // / <summary>
    // / 设置终端限额
    // / </summary>
    // / <param name="floorlimit">终端限额</param>
    // / <returns>0：设置成功；-1：设置失败</returns>
    public int EmvSetFloorLimit(long floorlimit) {
        AppList.EMV_APPLIST app = null;
        int i;
        for (i = 0; i < AppList.MAX_APP_NUM; i++) {
            app = AppList.EMVGetApp(i);
            if (app != null) {
                break;
            }
        }
        if (i == AppList.MAX_APP_NUM) {
            return -1;
        }

        app.FloorLimit = floorlimit;
        AppList.SaveAppInfo(app);
        return 0;
    }

    // / <summary>
    // / 获取终端限额
    // / </summary>
    // / <returns>终端限额</returns>
    public long EmvGetFloorLimit() {
        AppList.EMV_APPLIST app = null;
        int i;
        for (i = 0; i < AppList.MAX_APP_NUM; i++) {
            app = AppList.EMVGetApp(i);
            if (app != null) {
                break;
            }
        }
        if (i == AppList.MAX_APP_NUM) {
            return -1;
        }

        return app.FloorLimit;
    }

	/*
	 * ******************************************************* / 名称：EmvSetThreshold
	 * / 功能：设置第一个有效应用的Threshold / 参数：Threshold / 返回：-1:失败 0:成功 /
	 * *******************************************************
	 */
	public int EmvSetThreshold(long Threshold) {
		int index = 0;
		AppList.EMV_APPLIST App = null;

		for (index = 0; index < AppList.MAX_APP_NUM; index++) {
			App = AppList.EMVGetApp(index);
			if (App != null)
				break;
		}

		if (index == AppList.MAX_APP_NUM)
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

		for (index = 0; index < AppList.MAX_APP_NUM; index++) {
			App = AppList.EMVGetApp(index);
			if (App != null)
				break;
		}

		if (index == AppList.MAX_APP_NUM) {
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

		for (index = 0; index < AppList.MAX_APP_NUM; index++) {
			App = AppList.EMVGetApp(index);
			if (App != null)
				break;
		}

		if (index == AppList.MAX_APP_NUM)
			return -1;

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

		for (index = 0; index < AppList.MAX_APP_NUM; index++) {
			App = AppList.EMVGetApp(index);
			if (App != null)
				break;
		}

		if (index == AppList.MAX_APP_NUM) {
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

		for (index = 0; index < AppList.MAX_APP_NUM; index++) {
			App = AppList.EMVGetApp(index);
			if (App != null)
				break;
		}

		if (index == AppList.MAX_APP_NUM)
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

		for (index = 0; index < AppList.MAX_APP_NUM; index++) {
			App = AppList.EMVGetApp(index);
			if (App != null)
				break;
		}

		if (index == AppList.MAX_APP_NUM) {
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

		for (index = 0; index < AppList.MAX_APP_NUM; index++) {
			App = AppList.EMVGetApp(index);
			if (App != null) {
				App.SelFlag = (byte) SelFlag;
				AppList.EMVAddApp(App);
			}
		}
	}
	
	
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

			TermPara.EMVSetParameter(TermPara.k_TermParam);
			TermPara.SaveTermInfo();
			return 0;
		}
	
		public int EmvGetTermTransType() {
			int TransType = 0;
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

			for (i = 0; i < AppList.MAX_APP_NUM; i++) {

				emv_applist = AppList.EMVGetApp(i);
				if (emv_applist != null)
					break;
			}

			if (i == AppList.MAX_APP_NUM) {
				return -1;
			}

			String s;
			byte[] sbyte;
			if (flag == 0) {
				emv_applist.tDOL[0] = 0;
				TermPara.TermInfo.bDefaultTDOL = 0;

			} else {
				s = "0F9F02065F2A029A039C0195059F3704";
				sbyte = BCDHelper.StrToBCD(s, s.length());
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
			for (i = 0; i < AppList.MAX_APP_NUM; i++) {

				emv_applist = AppList.EMVGetApp(i);
				if (emv_applist != null)
					break;
			}

			if (i == AppList.MAX_APP_NUM) {
				return null;
			}else{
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
			for (i = 0; i < AppList.MAX_APP_NUM; i++) {

				emv_applist = AppList.EMVGetApp(i);
				if (emv_applist != null)
					break;
			}

			if (i == AppList.MAX_APP_NUM) {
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
			for (i = 0; i < AppList.MAX_APP_NUM; i++) {

				emv_applist = AppList.EMVGetApp(i);
				if (emv_applist != null)
					break;
			}

			if (i == AppList.MAX_APP_NUM) {
				return -1;
			}else{
				byte[] sbyte = BCDHelper.StrToBCD(DDol);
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
			for (i = 0; i < AppList.MAX_APP_NUM; i++) {

				emv_applist = AppList.EMVGetApp(i);
				if (emv_applist != null)
					break;
			}

			if (i == AppList.MAX_APP_NUM) {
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

			for (i = 0; i < AppList.MAX_APP_NUM; i++) {

				emv_applist = AppList.EMVGetApp(i);
				if (emv_applist != null)
					break;
			}

			if (i == AppList.MAX_APP_NUM) {
				return -1;
			}

			String s;
			byte[] sbyte;

			if (flag == 0) {
				emv_applist.dDOL[0] = 0;
				TermPara.TermInfo.bDefaultDDOL = 0;

			} else {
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
		TermPara.g_forceprint = flag;
	}

	public int EmvGetForcePrint() {
		return TermPara.g_forceprint;
	}
	
		// 设置/获取IP、端口
	public void EmvSetServerIp(String stringIp) {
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
		Ec.gl_tParam.ucECTSIFlg = elecash.ucECTSIFlg;
		Ec.gl_tParam.ucECTSIVal = elecash.ucECTSIVal;
		Ec.gl_tParam.ucECTTLFlg = elecash.ucECTTLFlg;
		Ec.gl_tParam.ulECTTLVal = elecash.ulECTTLVal;
		Ec.EMVSetTmECParam(Ec.gl_tParam);
	}

	public Ec.EMV_TMECPARAM EmvGetEcPara() {
		return Ec.gl_tParam;
	}

	public int EmvAddTermSptApp(AppList.EMV_APPLIST App) {
		return AppList.EMVAddApp(App);
	}

	// //删除所有AID
	public int EmvDelAllTermSptApp() {

		byte[] readbuff = new byte[AppList.LENAPPCLA];
		FileService fd = new FileService();
		fd.delete(Environment.getExternalStorageDirectory().getPath()
				+ "/BwemvAppList.dat");
		fd.open(Environment.getExternalStorageDirectory().getPath()
				+ "/BwemvAppList.dat", "rw");
		Arrays.fill(readbuff, (byte) 0);
		int offset = 0;
		for (int i = 0; i < AppList.MAX_APP_NUM; i++) {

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

	// The nested QPboc helper reads transaction log records and runs the QPboc checks for terminal
	// processing, transaction type, offline-to-online switching, FDDA, online PIN entry and
	// cardholder verification.
	static public class QPboc {
		public boolean	bNeedPrint = false;
		public int QPbocReadRecordData()
		{
			byte[] sFciStr = new byte[1024], sSw= new byte[2] ;
			int iListLen, X, sfi, Y, Z, ret, iDiscretionary;

			TermPara.IcAuthFailFlag = 0;
			TermPara.k_IcAuthDataLen = 0;
			MyHelper.memset(TermPara.k_IcAuthData, (byte) 0x00, TermPara.k_IcAuthData.length);

			if(Elements.k_EmvData[Elements.AFL].DataLen == 0)
			{
				return -70001;
			}
			else
			{
				if(Elements.k_EmvData[Elements.AIP].DataLen == 0)
				{
					return -9;
				}
				iListLen = Elements.k_EmvData[Elements.AFL].DataLen; 
				ret = Tlv_Fci.CheckAflValid();
				if(ret != 0) 
				{
					return(-9);
				}

				// Each AFL entry: SFI, first record, last record, number of records for offline data authentication
				for(X=0; X<iListLen; )
				{
					sfi = (Elements.k_EmvData[Elements.AFL].Data[X++]&0xff) >> 3; 
					if((sfi == 0) || (sfi >= 31))
					{
						return(-9);
					}
					Y = Elements.k_EmvData[Elements.AFL].Data[X++]&0xff; 
					Z = Elements.k_EmvData[Elements.AFL].Data[X++]&0xff; 

					if(Y==0 || Z<Y)
					{
						return(-9);
					}
					iDiscretionary = Elements.k_EmvData[Elements.AFL].Data[X++]&0xff; 

					if(iDiscretionary > ((Z - Y) + 1))
					{
						return(-9); 
					}

					for(; Y <= Z; ++Y)
					{
						ret = PosDev.sys.SysGetCurrentDev();
			    		// Device codes DEV_ICC (80) and DEV_MAG (81) end the read at once and are passed back
			    		// unchanged.
			    		if((ret == PosDev.DEV_ICC) || (ret == PosDev.DEV_MAG))
			    		{
    						return ret;
			    		}
						ret = PosPicc.PiccReadRecord(Y, (byte)sfi, sFciStr, sSw);

						if(MyHelper._Debug)
						{
							// Sample record used instead of the card's response in debug builds
							String debug_s = "7081CE9F468180B16086CB6AA3E1E14C4E9C82729816741D57C17FDEC88F2D0893D2DEAA7DD6A42B2F37E42713322A52CC6571AAD58CAF7ED4FA6F89824E431F65AE23E5B4D53DD6362286B5EE55C38BD8C38F407EA05A6E1EB13DF05C1A2AA9FBA714F1C68BFE6A15CB539A6B82F9CA21570461555145684AC2868B323738DFD7FDFAA59C63B29F482AAA1E6C89EFDA053B78C7D7E665F2FD04835D01166C52092294F2A050DE5E4F24A54E59111678EBB2C6B99F4701039F4A018257136228000100001117D20121200012339900031F";
							sFciStr = BCDHelper.StrToBCD(debug_s);
							ret = debug_s.length()/2;
						}

			    		if(ret < 0)
			    		{ //读取记录失败
							if(ret == -30)	
							{
								return -9;
							}
							return ret;
			    		}
			    		int iLen = ret;

			    		if(sfi < 11)
			    		{
			    			ret = Tlv_Fci.CheckTLV(sFciStr, iLen);
			    			if(ret != 0)
			    			{ //TLV格式检查失败
			    				return ret;
			    			}
			    			if(sFciStr[0] != 0x70)
			    			{//记录模板检查失败
			    				return(-9);	
			    			}
			    			ret = Tlv_Fci.CheckTempValid(sFciStr, iLen);
			    			if(ret != 0)
			    			{
			    				return(-9);
			    			}
			    			if(sFciStr[0]==0x70) 
			    			{
			    				Tlv_Fci.SearchTLV(0, (short)0x70, sFciStr, iLen);
			    				if((sFciStr[1]&(byte)0x80) != 0)	
			    				{
			    					int iHeadLen = (sFciStr[1]&0x7f)+1;
			    				}
			    			}
			    		}

			    		if(iDiscretionary!=0)
			    		{
			    			iDiscretionary--;
			    			if(sFciStr[0]==0x70)
			    			{
		    					if(sfi<=10)
		    					{
		    						byte[] sTlvStrTemp;
			    					sTlvStrTemp= Tlv_Fci.SearchTLV(0, (short)0x70, sFciStr, iLen);
			    					if(sTlvStrTemp.length > TermPara.k_IcAuthData.length - TermPara.k_IcAuthDataLen)
			    					{
			    						return(-9);
			    					}
			    					System.arraycopy(sTlvStrTemp , 0 , TermPara.k_IcAuthData ,TermPara.k_IcAuthDataLen , sTlvStrTemp.length);
			    					TermPara.k_IcAuthDataLen = TermPara.k_IcAuthDataLen + sTlvStrTemp.length;
			    				}
			    				else
			    				{
	    							if(iLen < 0 || iLen > sFciStr.length || iLen > TermPara.k_IcAuthData.length - TermPara.k_IcAuthDataLen)
	    							{
	    								return(-9);
	    							}
	    							System.arraycopy(sFciStr , 0 , TermPara.k_IcAuthData ,TermPara.k_IcAuthDataLen , iLen);
	    							TermPara.k_IcAuthDataLen = TermPara.k_IcAuthDataLen + iLen;
			    				}
			    			}
			    			else
			    			{
			    				continue;
			    			}
			    		}

			    		if(sfi <= 10)
			    		{ //仅记录标识10以内的记录才分析 
			    			TermPara.g_IsReadAppData = 1; 
			    			ret = Tlv_Fci.AnalyseTLV(sFciStr, iLen, 1);
		    				TermPara.g_IsReadAppData = 0; 
			    			if(ret != 0)
			    			{
			    				return ret;
			    			}
			    			if (Elements.k_EmvData[Elements.PAN].DataLen != 0)
			    			{
								ret =  TermPara.CheckExceptionFile();
								if((ret != 0) && (ret != -21))
								{
									return ret;
								}
			    			}
			    			
			    		}

			    		if(Elements.k_EmvData[Elements.EXP_DATE].DataLen != 0)
			    		{
							ret = Tlv_Fci.CheckAppExpDataValid();
			    			if(ret != 0) return ret;
			    		}

			    		if(Elements.k_EmvData[Elements.EF_DATE].DataLen != 0)
			    		{
							ret = Tlv_Fci.CheckAppEFDataValid();
			    			if(ret != 0) return ret;
			    		}
			    	}
			    }

			    if(Elements.k_EmvData[Elements.EXP_DATE].DataLen != 0)
			    {
					ret = Tlv_Fci.CheckAppExpDataValid();
					if(ret != 0) return ret;
			    }

			    if(Elements.k_EmvData[Elements.EF_DATE].DataLen != 0)
			    {
					ret = Tlv_Fci.CheckAppEFDataValid();
		    		if(ret != 0) return ret;
			    }

			    Log.e(null, "CheckExceptionFile");
				ret =  TermPara.CheckExceptionFile();
				if((ret != 0) && (ret != -21))
				{
					return ret;
				}
			}

			return 0;
		}
		public int QPbocReadPanByReadRecord()
		{
			byte[]  sFciStr = new byte[1024], sSw= new byte[2] ;
			int iListLen, X, sfi, Y, Z, ret, iDiscretionary;

			TermPara.IcAuthFailFlag = 0;
			TermPara.k_IcAuthDataLen = 0;
			MyHelper.memset(TermPara.k_IcAuthData, (byte) 0x00, TermPara.k_IcAuthData.length);

			if(Elements.k_EmvData[Elements.AFL].DataLen == 0)
			{
				return -70001;
			}
			else
			{
				if(Elements.k_EmvData[Elements.AIP].DataLen == 0)
				{
					return -9;
				}
				iListLen = Elements.k_EmvData[Elements.AFL].DataLen; 
				ret = Tlv_Fci.CheckAflValid();
				if(ret != 0) 
				{
					return(-9);
				}

				// Each AFL entry: SFI, first record, last record, number of records for offline data authentication
				for(X=0; X<iListLen; )
				{
					sfi = (Elements.k_EmvData[Elements.AFL].Data[X++]&0xff) >> 3; 
					if((sfi == 0) || (sfi >= 31))
					{
						return(-9);
					}
					Y = Elements.k_EmvData[Elements.AFL].Data[X++]&0xff; 
					Z = Elements.k_EmvData[Elements.AFL].Data[X++]&0xff; 

					if(Y==0 || Z<Y)
					{
						return(-9);
					}
					iDiscretionary = Elements.k_EmvData[Elements.AFL].Data[X++]&0xff; 

					if(iDiscretionary > ((Z - Y) + 1))
					{
						return(-9); 
					}

					for(; Y <= Z; ++Y)
					{
						// Stop as soon as PAN, PAN sequence number and expiry date are known
						if ((Elements.k_EmvData[Elements.PAN].DataLen != 0) && (Elements.k_EmvData[Elements.PAN_SEQ].DataLen != 0) && (Elements.k_EmvData[Elements.EXP_DATE].DataLen != 0))
						{
							return 0;
						}
						ret = PosDev.sys.SysGetCurrentDev();
			    		if((ret == PosDev.DEV_ICC) || (ret == PosDev.DEV_MAG))
			    		{
    						return ret;
			    		}
						ret = PosPicc.PiccReadRecord(Y, (byte)sfi, sFciStr, sSw);

						if(MyHelper._Debug)
						{
							// Sample record used instead of the card's response in debug builds
							String debug_s = "7081CE9F468180B16086CB6AA3E1E14C4E9C82729816741D57C17FDEC88F2D0893D2DEAA7DD6A42B2F37E42713322A52CC6571AAD58CAF7ED4FA6F89824E431F65AE23E5B4D53DD6362286B5EE55C38BD8C38F407EA05A6E1EB13DF05C1A2AA9FBA714F1C68BFE6A15CB539A6B82F9CA21570461555145684AC2868B323738DFD7FDFAA59C63B29F482AAA1E6C89EFDA053B78C7D7E665F2FD04835D01166C52092294F2A050DE5E4F24A54E59111678EBB2C6B99F4701039F4A018257136228000100001117D20121200012339900031F";
							sFciStr = BCDHelper.StrToBCD(debug_s);
							ret = debug_s.length()/2;
						}

			    		if(ret < 0)
			    		{ //读取记录失败
							if(ret == -30)	
							{
								return -9;
							}
							return ret;
			    		}
			    		int iLen = ret;

			    		if(sfi < 11)
			    		{
			    			ret = Tlv_Fci.CheckTLV(sFciStr, iLen);
			    			if(ret != 0)
			    			{ //TLV格式检查失败
			    				return ret;
			    			}
			    			if(sFciStr[0] != 0x70)
			    			{//记录模板检查失败
			    				return(-9);	
			    			}
			    			ret = Tlv_Fci.CheckTempValid(sFciStr, iLen);
			    			if(ret != 0)
			    			{
			    				return(-9);
			    			}
			    			if(sFciStr[0]==0x70) 
			    			{
			    				Tlv_Fci.SearchTLV(0, (short)0x70, sFciStr, iLen);
			    				if((sFciStr[1]&(byte)0x80) != 0)	
			    				{
			    					int iHeadLen = (sFciStr[1]&0x7f)+1;
			    				}
			    			}
			    		}
			    			
			    		if(iDiscretionary!=0)
			    		{
			    			iDiscretionary--;
			    			if(sFciStr[0]==0x70)
			    			{
		    					if(sfi<=10)
		    					{
		    						byte[] sTlvStrTemp;
			    					sTlvStrTemp= Tlv_Fci.SearchTLV(0, (short)0x70, sFciStr, iLen);
			    					if(sTlvStrTemp.length > TermPara.k_IcAuthData.length - TermPara.k_IcAuthDataLen)
			    					{
			    						return(-9);
			    					}
			    					System.arraycopy(sTlvStrTemp , 0 , TermPara.k_IcAuthData ,TermPara.k_IcAuthDataLen , sTlvStrTemp.length);
			    					TermPara.k_IcAuthDataLen = TermPara.k_IcAuthDataLen + sTlvStrTemp.length;
			    				}
			    				else
			    				{
	    							if(iLen < 0 || iLen > sFciStr.length || iLen > TermPara.k_IcAuthData.length - TermPara.k_IcAuthDataLen)
	    							{
	    								return(-9);
	    							}
	    							System.arraycopy(sFciStr , 0 , TermPara.k_IcAuthData ,TermPara.k_IcAuthDataLen , iLen);
	    							TermPara.k_IcAuthDataLen = TermPara.k_IcAuthDataLen + iLen;
			    				}
			    			}
			    			else
			    			{
			    				continue;
			    			}
			    		}

			    		if(sfi <= 10)
			    		{ //仅记录标识10以内的记录才分析 
			    			TermPara.g_IsReadAppData = 1; 
			    			ret = Tlv_Fci.AnalyseTLV(sFciStr, iLen, 1);
		    				TermPara.g_IsReadAppData = 0; 
			    			if(ret != 0)
			    			{
			    				return ret;
			    			}
			    			if (Elements.k_EmvData[Elements.PAN].DataLen != 0)
			    			{
								ret =  TermPara.CheckExceptionFile();
								if((ret != 0) && (ret != -21))
								{
									return ret;
								}
			    			}
			    			
			    		}

			    		if(Elements.k_EmvData[Elements.EXP_DATE].DataLen != 0)
			    		{
							ret = Tlv_Fci.CheckAppExpDataValid();
			    			if(ret != 0) return ret;
			    		}

			    		if(Elements.k_EmvData[Elements.EF_DATE].DataLen != 0)
			    		{
							ret = Tlv_Fci.CheckAppEFDataValid();
			    			if(ret != 0) return ret;
			    		}
			    	}
			    }

			    if(Elements.k_EmvData[Elements.EXP_DATE].DataLen != 0)
			    {
					ret = Tlv_Fci.CheckAppExpDataValid();
					if(ret != 0) return ret;
			    }

			    if(Elements.k_EmvData[Elements.EF_DATE].DataLen != 0)
			    {
					ret = Tlv_Fci.CheckAppEFDataValid();
		    		if(ret != 0) return ret;
			    }

			    Log.e(null, "CheckExceptionFile");
				ret =  TermPara.CheckExceptionFile();
				if((ret != 0) && (ret != -21))
				{
					return ret;
				}
			}

			return 0;
		}

        public String QPbocReadCardLog(int RecordNo)
        {
            byte[] buff = new byte[100];
            byte[] sw = new byte[2];
            byte[] logdata = new byte[500];
            if (TermPara.readlog == 0)
            {
                if (Elements.k_EmvData[Elements.LOG_ENTRY].DataLen == 0)
                {
                    return null;
                }
                if (PosPicc.PiccGetData((byte) 0x4F, buff, sw) < 0)
                {
                    return null;
                }
                byte[] tPtr;

                if ((tPtr = Tlv_Fci.SearchTLV(0,
                        (short) 0x9F4F, buff, buff.length)) == null)
                {
                    return null;
                }
                if (tPtr.length > Elements.k_EmvData[Elements.LOG_FMT].Data.length)
                {
                    return null;
                }

                MyHelper.memcpy(Elements.k_EmvData[Elements.LOG_FMT].Data, tPtr,
                        tPtr.length);
                Elements.k_EmvData[Elements.LOG_FMT].DataLen = tPtr.length;
                TermPara.readlog = 1;
            }
            if (Elements.k_EmvData[Elements.LOG_ENTRY].Data[1] < RecordNo)
            {
                return null;
            }
            int ret;
            if ((ret = PosPicc.PiccReadRecord(RecordNo,
                    Elements.k_EmvData[Elements.LOG_ENTRY].Data[0], logdata, sw)) < 0)
            {
                return null;
            }
            int rsplen = ret;
            String d = "";
            String t = null;
            byte[] pTemp = new byte[256 * 2];
            byte[] pTem1 = new byte[256 * 2];
            if (Tlv_Fci.GetLogItem((short) 0x9A, logdata, // date
                    rsplen, buff) > 0)
            {
                Arrays.fill(pTemp, (byte) 0);
                MyHelper.vOneTwo(buff, 3, pTemp);
                d += "交易日期:";
                d += "20";
                int iidx = 0;
                for (int i = 0; i < 6; i++)
                {
                    if ((i % 2 == 0) && (0 != i))
                    {
                        pTem1[iidx++] = '-';
                        pTem1[iidx++] = pTemp[i];
                    }
                    else
                    {
                        pTem1[iidx++] = pTemp[i];
                    }
                }
                try
                {
                    t = new String(pTem1, 0, iidx,
                            "iso-8859-1");
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
                d += t;
                d += "\n";
            }
            if (Tlv_Fci.GetLogItem((short) 0x9F21, logdata,// time
                    rsplen, buff) > 0)
            {
                Arrays.fill(pTemp, (byte) 0);
                MyHelper.vOneTwo(buff, 3, pTemp);
                d += "交易时间:";
                int iidx = 0;
                for (int i = 0; i < 6; i++)
                {
                    if ((i % 2 == 0) && (0 != i))
                    {
                        pTem1[iidx++] = ':';
                        pTem1[iidx++] = pTemp[i];
                    }
                    else
                    {
                        pTem1[iidx++] = pTemp[i];
                    }
                }
                try
                {
                    t = new String(pTem1, 0, iidx,
                            "iso-8859-1");
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
                d += t;
                d += "\n";
            }
            if (Tlv_Fci.GetLogItem((short) 0x9F02, logdata, // Authorized
                    // Amount
                    rsplen, buff) > 0)
            {
                d += "授权金额:";
                ret = MyHelper.ConvBcdAmount(buff, pTemp);
                try
                {
                    t = new String(pTemp, 0, ret, "iso-8859-1");
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
                d += t;
                d += "\n";
            }
            if (Tlv_Fci.GetLogItem((short) 0x9F03, logdata,// Other
                    // Amount
                    rsplen, buff) > 0)
            {
                d += "其他金额:";
                ret = MyHelper.ConvBcdAmount(buff, pTemp);
                try
                {
                    t = new String(pTemp, 0, ret, "iso-8859-1");
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
                d += t;
                d += "\n";
            }
            if (Tlv_Fci.GetLogItem((short) 0x9F1A, logdata,// terminal country code
                    rsplen, buff) > 0)
            {
                Arrays.fill(pTemp, (byte) 0);
                MyHelper.vOneTwo(buff, 2, pTemp);
                d += "终端国家代码:";
                try
                {
                    t = new String(pTemp, 0, 4, "iso-8859-1");
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
                d += t;
                d += "\n";
            }
            if (Tlv_Fci.GetLogItem((short) 0x5F2A, logdata,// transaction currency code
                    rsplen, buff) > 0)
            {
                Arrays.fill(pTemp, (byte) 0);
                MyHelper.vOneTwo(buff, 2, pTemp);
                d += "交易货币代码:";
                try
                {
                    t = new String(pTemp, 0, 4, "iso-8859-1");
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
                d += t;
                d += "\n";
            }
            if ((ret = Tlv_Fci.GetLogItem((short) 0x9F4E, logdata,// merchant name
                    rsplen, buff)) > 0)
            {
                d += "商户名称:";
                try
                {
                    t = new String(buff, 0, ret, "iso-8859-1");
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
                d += t;
                d += "\n";
            }
            if (Tlv_Fci.GetLogItem((short) 0x9C, logdata,// transaction type
                    rsplen, buff) > 0)
            {
                d += "交易类型:";
                switch (buff[0])
                {
                    case 0x00:
                        d += "商品";
                        break;
                    case 0x01:
                        d += "现金";
                        break;
                    case 0x09:
                        d += "返现";
                        break;
                }
                d += "\n";
            }
            if (Tlv_Fci.GetLogItem((short) 0x9F36, logdata,// application transaction counter
                    rsplen, buff) > 0)
            {
                Arrays.fill(pTemp, (byte) 0);
                MyHelper.vOneTwo(buff, 2, pTemp);
                d += "应用交易计数器:";
                try
                {
                    t = new String(pTemp, 0, 4, "iso-8859-1");
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
                d += t;
                d += "\n";
            }
            d += "--------------------------------\r\n" + "\r\n";
            return d;
        }

        public int QPbocTerminalProcess()
        {
            int retcode = -70001;
            if (Elements.k_EmvData[Elements.AIP].DataLen == 0)
            {
                return retcode;
            }
            if (Elements.k_EmvData[Elements.AC].DataLen == 0)
            { // no application cryptogram
                if ((Elements.k_EmvData[Elements.TERMTRA_QUA].Data[0] & 0x40) != 0)
                    return -70009;
            }
            else if (((Elements.k_EmvData[Elements.TERMTRA_QUA].Data[0] & 0x20) != 0)
                    && ((Elements.k_EmvData[Elements.TERMTRA_QUA].Data[0] & 0x40) == 0))
            {
                Log.e(null, "doQpboc.1");
                return -70008;
            }
            else if (((Elements.k_EmvData[Elements.TERMTRA_QUA].Data[0] & 0x20) == 0)
                    && ((Elements.k_EmvData[Elements.TERMTRA_QUA].Data[0] & 0x40) != 0))
            {
                return -70009;
            }
            else if ((Elements.k_EmvData[Elements.AIP].Data[1] & 0x80) != 0x00)
            {
                retcode = -70009;
            }
            else
            {
                if ((Elements.k_EmvData[Elements.TERMTRA_QUA].Data[0] & 0x20) != 0)
                {
                    if (Elements.k_EmvData[Elements.AC].DataLen != 0)
                    {
                        Log.e(null, "doQpboc.2");
                        return -70008;
                    }
                    else if ((Elements.k_EmvData[Elements.TERMTRA_QUA].Data[0] & 0x40) != 0)
                    {
                        retcode = -70009;
                    }
                }
                else
                {
                    retcode = -70009;
                }
            }

            return retcode;
        }
        /**
         * Devices DEV_ICC (80) and DEV_MAG (81) return the device value unchanged, so callers get either a device
         * value, a category 0 to 2, or a negative error from this one int.
         */
        public int QPbocTrans()
        {
            int cardcategory;
            cardcategory = PosDev.sys.SysGetCurrentDev();
            if(cardcategory == PosDev.DEV_ICC || cardcategory == PosDev.DEV_MAG)
            {
                // the current device value is returned unchanged
            }
            else
            {
                if(Elements.k_EmvData[Elements.IAPP_DATA].DataLen == 0)
                {
                    Log.e(null, "Elements.k_EmvData[Elements.IAPP_DATA].DataLen==0");
                    cardcategory = -70001;
                }
                else
                {
                    switch(Elements.k_EmvData[Elements.IAPP_DATA].Data[4] & 0x30)
                    {
                        case 0x00:
                            cardcategory =  0;
                            break;
                        case 0x10:
                            cardcategory =  1;
                            break;
                        case 0x20:
                            cardcategory =  2;
                            break;
                        default:
                            return -9;
                    }
                    if(cardcategory == 2 || cardcategory == 0)
                    {
                        if(Elements.k_EmvData[Elements.AIP].DataLen == 0 ||
                                Elements.k_EmvData[Elements.ATC].DataLen == 0 ||
                                Elements.k_EmvData[Elements.TRACK2_E].DataLen == 0 ||
                                Elements.k_EmvData[Elements.AC].DataLen == 0 ||
                                Elements.k_EmvData[Elements.IAPP_DATA].DataLen == 0)
                        {
                            return -70001;
                        }
                    }
                    else if(cardcategory == 1)
                    {
                        if(Elements.k_EmvData[Elements.AIP].DataLen == 0 ||
                                Elements.k_EmvData[Elements.ATC].DataLen == 0 ||
                                Elements.k_EmvData[Elements.AFL].DataLen == 0 ||
                                Elements.k_EmvData[Elements.AC].DataLen == 0 ||
                                Elements.k_EmvData[Elements.IAPP_DATA].DataLen == 0)
                        {
                            return -70001;
                        }
                    }
                    Log.e(null, "here return");
                }
            }
            return cardcategory;
        }

        public int QPbocIfOffToOnline()
        {
            if(Elements.k_EmvData[Elements.CARDTRAS_QUA].DataLen != 0)
            {
                if((Elements.k_EmvData[Elements.CARDTRAS_QUA].Data[0] & (byte)0x20) != 0 && (Elements.k_EmvData[Elements.TERMTRA_QUA].Data[0] & 0x08) == 0)
                {
                    return -70010;
                }
                else if((Elements.k_EmvData[Elements.CARDTRAS_QUA].Data[0] & (byte)0x10) != 0 && (Elements.k_EmvData[Elements.TERMTRA_QUA].Data[0] & 0x10) != 0)
                {
                    return -70001;
                }
            }

            return -11;
        }


        public int QPbocFdda()
        {
            int CardFDDAVersion = 0;
            int TermFDDAVersion = 0;
            int status;

            if((Elements.k_EmvData[Elements.AIP].Data[0] & 0x20) == 0)
            {//card don't support fdda
                return -70007;       //to fail
            }
            if(Elements.k_EmvData[Elements.APP_VER].DataLen == 0)
            {
                CardFDDAVersion = 0;
            }
            else
            {
                if(Elements.k_EmvData[Elements.APP_VER].Data[0] > 0 ||
                        (Elements.k_EmvData[Elements.APP_VER].Data[0] == 0 && Elements.k_EmvData[Elements.APP_VER].Data[1] >= 0x30))
                {
                    CardFDDAVersion = 1;
                }
            }
            if(Elements.k_EmvData[Elements.CARDAUTH_RELDATA].DataLen == 0)
            {
                TermFDDAVersion = 0;
            }
            else
            {
                if(Elements.k_EmvData[Elements.CARDAUTH_RELDATA].DataLen < 8)return -70007;   //to fail
                TermFDDAVersion = Elements.k_EmvData[Elements.CARDAUTH_RELDATA].Data[0];
                if(TermFDDAVersion < 0)
                {
                    TermFDDAVersion += 256;
                }
            }
            //应用密文产生数据不一致时终端执行脱机数据认证失败
            if(CardFDDAVersion != TermFDDAVersion)return -70007; //to fail

            if(CardFDDAVersion == 0)
            {
                if(Elements.k_EmvData[Elements.UNPRE_NUM].DataLen == 0)return -9;	//to error
                if(Elements.k_EmvData[Elements.ATC].DataLen == 0)return -9;
            }
            else if(CardFDDAVersion == 1)
            {
                if(Elements.k_EmvData[Elements.UNPRE_NUM].DataLen == 0)return -9;	//to error
                if(Elements.k_EmvData[Elements.ATC].DataLen == 0)return -9;
                if(Elements.k_EmvData[Elements.AMT_NUM].DataLen == 0)return -9;
                if(Elements.k_EmvData[Elements.TCURR_CODE].DataLen == 0)return -9;
                if(Elements.k_EmvData[Elements.CARDAUTH_RELDATA].DataLen == 0)return -9;
            }
            else
            {
                return -70007; //to fail
            }

            CapkPara.SetRecovCapk();
            CapkPara.InitPKStatus();

            Log.e(null, "GetICPK");
            status = CapkPara.GetICPK();
            if(status != 0)return -70007;
            if(CapkPara.FDDAAuth(CardFDDAVersion) != 0)return -70007;//to fail

            return 0;
        }
        public int QPbocOnlinePin(Activity mContext)
        {
            int ret;
            KeyBoard key = KeyBoard.getInstance();
            byte[] pinblock = new byte[20];
            Arrays.fill(pinblock, (byte)0);
            Arrays.fill(TermPara.g_onlinepin, (byte)0);
            ret = key.EnterPwd(mContext, pinblock, null);
            switch(ret)
            {
                case 60000:
                    MyHelper.memcpy(TermPara.g_onlinepin, pinblock ,pinblock[0]+1);
                    break;
                case 60002:
                    Arrays.fill(TermPara.g_onlinepin, (byte)0);
                    break;
                default:
                    return -70006;
            }

            return 0;
        }

        public int QPbocDoCvm()
        {
            if((Elements.k_EmvData[Elements.TERMTRA_QUA].Data[0] & 0x60) == 0x00)
            {
                // no CVM required
            }
            else
            {

                if(Elements.k_EmvData[Elements.CARDTRAS_QUA].DataLen == 0)
                {
                    if((Elements.k_EmvData[Elements.TERMTRA_QUA].Data[1] & 0x40) != 0 && (Elements.k_EmvData[Elements.TERMTRA_QUA].Data[0] & 0x02) != 0)
                    {
                        //need CDCVM
                        bNeedPrint = true;
                    }
                }
                else
                {
                    if((Elements.k_EmvData[Elements.TERMTRA_QUA].Data[0] & 0x04) != 0 && (Elements.k_EmvData[Elements.CARDTRAS_QUA].Data[0] & 0x80) != 0)
                    {
                        return -70005;
                    }
                    else if((Elements.k_EmvData[Elements.TERMTRA_QUA].Data[0] & 0x02) != 0 && ((Elements.k_EmvData[Elements.CARDTRAS_QUA].Data[0] & 0x40) != 0))
                    {
                        // CDCVM
                        bNeedPrint = true;
                    }
                }
            }

            return 0;
        }

        public long QPbocGetAvailableOffSpdAmt(  )
        {
            byte[] TlvValue = Tlv_Fci.EMVGetTLVData((short) 0x9F5D);
            if(TlvValue == null)return -1;
            return MyHelper.StrToLongByLen(TlvValue, 6);
        }}
	
	/**
	 * 获取终端参数
	 */
	public TermPara.EMV_PARAM EmvGetTermPara() {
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
		
		if (AppList.k_AppNum == 0) {
			ret = null;
		} else {
			ret = new AppList.EMV_APPLIST[AppList.k_AppNum];
			for (int i=0; i<AppList.k_AppNum; i++) {
				ret[i] = new AppList.EMV_APPLIST();
				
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
		byte	Tlv[] 		= new byte[100];
		byte	Resp[] 		= new byte[2];
		byte	ResponseData[]	= new byte[500];
		byte []	Tlv_Ptr 	= null;

		Log.e(null, "in EmvReadCardLog,TermPara.readlog:"+TermPara.readlog);
		if (TermPara.readlog == 0) {
			if (Elements.k_EmvData[Elements.LOG_ENTRY].DataLen == 0) {
				Log.e(null, "in EmvReadCardLog,TermPara.readlog:"+TermPara.readlog);
				return null;
			}

			// Read the log format (GET DATA, tag 9F4F)
			if (transMode == 4) {				
				RetVal = PosPicc.PiccGetData((byte) 0x4F, Tlv, Resp);
			}
			else {
				RetVal = PosIcc.IccGetData((byte) 0x4F, Tlv, Resp);
			}

			if (RetVal < 0) {
				return null;
			}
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
			for (i = 0; i < 6; i++) {
				if (i % 2 == 0 && i != 0) {
					OutputBuf[k++] = '-';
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

		// 9F21: transaction time
		if (0 < Tlv_Fci.GetLogItem((short) 0x9F21, ResponseData, ResponseLen, Tlv)) {
			Arrays.fill(TempBuf, (byte) 0);
			MyHelper.vOneTwo(Tlv, 3, TempBuf);
			ret += "交易时间:";
			k = 0;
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

		ret += "--------------------------------\r\n\r\n";
		return ret;
	}
}
