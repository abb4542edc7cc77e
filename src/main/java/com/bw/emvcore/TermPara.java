/*
 * Keeps the terminal-wide EMV state in static fields and stores two fixed-layout byte records in
 * files on external storage. BwEmvTermP.dat holds the 302-byte terminal parameters (merchant,
 * terminal id, capabilities, currency), and BwTermInfo.dat holds 55 bytes of behaviour flags,
 * amounts and counters. InitTermPara and EMVGetTermInfo each load their file into a static object,
 * or write defaults when the file is empty. EMVSetParameter and SaveTermInfo write the same field
 * order back, so each reader and its writers must change together. Bwexceptionfile holds 12-byte
 * PAN records that UpDateExceptionFile adds, modifies or deletes, and CheckExceptionFile matches
 * the card PAN against an in-memory copy of such records.
 */
package com.bw.emvcore;

import android.content.SharedPreferences;
import android.os.Environment;

import com.bw.utils.helper.BCDHelper;
import com.bw.utils.helper.FileService;
import com.bw.utils.helper.MyHelper;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * Methods and working state are static, so every caller shares one copy of the parameters, flags
 * and amounts.
 */
public class TermPara{

	/*************************************************常量声明*********************************************************/	
	/* 更新参数宏定义*/	
	public final static int UPDATE_PARA 		= 	20;	// 更新参数
	public final static int BATCH_UP 			= 	21;	// 批上送
	public final static int PRINT_RECEIPT 		= 	22;	// 打印单据	
	
	
	/*输入接口界面定义*/	
	public final static int OP_ADD	    		=   0;
	public final static int OP_DELETE	    	=   1;
	public final static int OP_MODIFY	    	=   2;
	public final static int SELECT_LANGUAGE 	= 	32;
	public final static int SET_TAC 			= 	33;
	public final static int SET_TRMPARA 		= 	34;	// 设置终端参数
	public final static int SET_TRANSTYPE 		= 	35;
	public final static int SET_VLPPARA			=	36;//set vlp para
	/**
	 * Prompt and message ids; they are plain ints, not one contiguous range, and a few of them
	 * reuse values.
	 */
	public final static int AMOUNT 				= 	1;	// 输入金额
	public final static int AMOUNT_OK 			= 	2;	// 输入金额确认
	public final static int APPROVED 			= 	3;	// 交易批准
	public final static int CALL_YOUR_BANK 		= 	4;	// 致电发卡行
	public final static int CANCEL_OR_ENTER 	= 	5;	// 清除/确认
	public final static int CARD_READ_ERROR 	= 	6;	// 卡片读取错误
	public final static int DECLINED 			= 	7;	// 交易拒绝
	public final static int EMV_CASHBACK 		= 	8;	// 附加金额
	/**
	 * Same value 8 as EMV_CASHBACK, so a switch over these ids can carry only one case label for
	 * 8.
	 */
	public final static int ENTER_AMOUNT 		= 	8;	// 输入金额
	public final static int ENTER_PIN 			= 	9;	// 输入PIN
	public final static int INCORRECT_PIN 		= 	10;	// PIN错误
	public final static int INSERT_CARD 		= 	11;	// 插入IC卡
	public final static int NOT_ACCEPTED 		= 	12;	// 不接受卡片
	public final static int PIN_OK 				= 	13;	// PIN OK
	public final static int PLEASE_WAIT 		= 	14;	// 请稍等
	public final static int PROCESSING_ERROR 	= 	15;	// 处理错误
	public final static int REMOVE_CARD 		= 	16;	// 取走卡片
	public final static int TRANS_REFUSED 		= 	40;	// 交易取消
	/**
	 * Same value 16 as REMOVE_CARD, with the same one-label limit.
	 */
	public final static int EMV_INQUIRY 		= 	16;	//查询

	/* 交易类型 */
	public static final int EMV_CASH				=	1;
	public static final int EMV_GOODS				=	2;
	public static final int EMV_SERVICE			=	4;
	public static final int EMV_TRANSFER			=	0x20;
	public static final int EMV_PAYMENT			=	64;
	public static final int EMV_ADMIN				=	128;
	public static final int EMV_CASHDEPOSIT		=	144;
	public static final int EMV_LOAD				=	145;
	public static final int EMV_PREAUTH			=	146;
	public static final int EMV_LOAD_SPEC			=	147;
	public static final int EMV_LOAD_UNSPEC		=	148;

	public static final int EMV_LEVEL2_TEST     	=	47;
	public static final int MAGCARD_READ_ERROR  	=	46;//刷卡错误
	public static final int TITLE_APP_SELECT    	=	45;//请选择应用

	public static final int FORCE_ONLINE     		=	44;
	public static final int DECLINE_TRANS     		=	43;
	public static final int ACCEPT_TRANS     		=	42;
	public static final int BYPASS_REFERRAL     	=	41;

	public final static int  NO_APP_TRANS	 	= 	73;
	public final static int  ENTER_FOR_YES		=	71;
	public final static int  CANCEL_FOR_NO		=	72;
	public final static int  NEED_PIN			=	70;
	public final static int  MTP				=	69;
	public final static int  TP					=	68;
	public final static int  THRESHOLD			=	67;
	public final static int  FLOOR_LIMIT 			= 	66;
	public final static int  NEW_TAC 				= 	65;
	public final static int  OLD_TAC 				= 	64;
	public final static int  TAC_DEFAULT 			= 	63;
	public final static int  TAC_ONLINE 			= 	62;
	public final static int  TAC_DENIAL 			= 	61;
	public final static int  MERCHANT_ID 			= 	60;
	public final static int  NEW_ID 				= 	59;
	public final static int  OLD_ID 				= 	58;
	public final static int  TERMINAL_ID 			= 	57;
	public final static int  HHMMSS 				= 	56;
	public final static int  SETUP_TIME 			= 	55;
	public final static int  NEW_DATE 			= 	54;
	public final static int  CURRENT_DATE			= 	53;
	public final static int  YYMMDD 				= 	52;
	public final static int  SETUP_DATE 					= 	51;
	public final static int  CHINESE 				= 	50;
	public final static int  ENGLISH   			= 	49;
	public final static int  PAX_TECH_LTD 		= 	48;
	public final static int  PRN_NO_PAPER 		= 	74;
	public final static int  PRN_PRINTING 		= 	75;
	public final static int  PUT_ON_BASE 			= 	76;
	public final static int  PRN_ERROR 			= 	77;
	public final static int  TRANS_TERMINATED 	= 	85;
	public final static int  TRANS_COMPLETED 		= 	84;
	public final static int  DIALING 				= 	86;
	public final static int  SERVICE_NOT_ALLOWED 	= 	87;
	public final static int  BATCH_UP_OK 			= 	83;
	public final static int  NO_BATCH_DATA 			= 	78;
	public final static int  READ_TRACK1_OK		= 	80;
	public final static int  READ_TRACK2_OK		= 	81;
	public final static int  READ_TRACK3_OK		= 	82;
	public final static int  TITLE_TRANS_TYPE 	= 	88;
	public final static int  TRY_AGAIN 			= 	89;
	public final static int  WAIT_FOR_PIN 		= 	90;
	public final static int  STR_VLP 				= 	91;
	public final static int  VLP_TRANS_LIMIT 		= 	92;
	public final static int  LAST_PIN_TRY 		= 	93;
	public final static int  TRANS_AMOUNT 		= 	94;

	public final static int ONLINE_ERROR 			= 	79;
	public final static int CASHBACK_AMOUNT 					= 	95;


	public final static int  USE_CHIP_READ 		= 	17;
	public final static int  USE_MAG_STRIPE 		= 	18;
	public final static int  VERSION_INFO 		= 	0;
	public final static int      	 SET_SYSTIME 		= 	30;	
	public final static int      	 SET_TIDMID 		= 	31;
	/**
	 * Byte length of BwTermInfo.dat: 4 flag bytes, three 6-byte amounts, two 2-byte counters, 6 +
	 * 2 + 1 bytes for the codes and app-select flag, then 20 more flag bytes, 4 + 18 + 4 + 9 + 20
	 * = 55.
	 */
	public static final int 	 TERM_INFO_LEN 		= 	55;
	/**
	 * Count of entries in TermTagList; must stay equal to that array's length, 17.
	 */
	static final int 				 TERMTAGLISTNUM     = 	17;
	public final static int      FULL_MATCH        =   1;
	public final static int      PART_MATCH        =   0;
	/**
	 * One record of Bwexceptionfile: 10 PAN bytes, a sequence byte and a compare length, 12 bytes
	 * in total, matching ExceptionFile_Size.
	 */
	private static class ExceptionFile
	{
		byte 	pan[] 					= new byte [10];				// 主帐号
		byte 	panSeq;											// 主帐号序列号
		byte	cmpLen;
	};
	/**
	 * Serialised size of EMV_PARAM: 256+2+15+8+1+3+5+1+1+2+2+2 bytes plus 4 for ReferCurrCon =
	 * 302; InitTermPara and EMVSetParameter both build records of this length.
	 */
	public static final int EMV_PARAM_SIZE = 302;
	/**
	 * In-memory terminal parameters; the file stores them in a fixed order that differs from the
	 * declaration order, with TransCurrExp and ReferCurrExp right after ExCapability.
	 */
	public static class EMV_PARAM
	{		
			public byte[] 			MerchName    			= new byte [256] ;				// 商户名称		
			public byte[] 			MerchCateCode 	    	= new byte [2] ;				// 商户类型 
			public byte[] 			MerchId  				= new byte [15] ;				// 商户号  	  	
			public byte[] 			TermId  				= new byte [8] ;				// 终端号  	
			public byte 			TerminalType;									// 终端类型  	  	
			public byte[] 			Capability 			= new byte [3] ;				// 终端性能  	 
			public byte[] 			ExCapability 			= new byte [5] ;  			// 扩展终端性能
			public byte[] 			ReferCurrCode        = new byte [2] ;			// 终端参考货币代码  	 	
			public byte 			ReferCurrExp;						// 终端参考货币指数
			public byte[] 			CountryCode       	= new byte [2] ;	   			//国家代码
			public byte[]         TransCurrCode        = new byte [2] ;				//交易货币代码 	
			public byte				TransCurrExp;	
			/**
			 * Saved as 4 big-endian bytes, so only the low 32 bits survive a save and reload.
			 */
			public long 			ReferCurrCon;	
	}
	/**
	 * Two-byte tags are held as short, so values above 0x7FFF such as 0x9F02 become negative; any
	 * lookup must cast its key to short the same way.
	 */
	static short TermTagList[]= {
			(short)0x9F02,(short)0x81,(short)0x9F06, (short)0x9F34, (short)0x9F15, (short)0x9F16,
			(short)0x9F4E, (short)0x9F1C, (short)0x9F33, (short)0x95,
			(short)0x9A, (short)0x9C, (short)0x9B,
			(short)0x9F37, (short)0x91, (short)0x8A, (short)0x5F2A};
		public  static int k_RandSelectNum = 0;
		/**
		 * Holds only 0 or 1, as set by emvSetNoBlockAppFlg.
		 */
		static int gl_ucBlockAddFlg = 0;
		public static int g_forceprint = 0;
		/**
		 * Record length used to count, seek and read Bwexceptionfile entries; must stay equal to
		 * the 12-byte ExceptionFile layout.
		 */
		static int ExceptionFile_Size = 12;
		public static int OnlineFlag = 0;
		public static int IcAuthFailFlag = 0;
		/**
		 * 2048-byte work buffer; InitTermAppList zeroes it and resets k_IcAuthDataLen to 0.
		 */
		public static byte[] k_IcAuthData = new byte[1024*2];
		public static int k_IcAuthDataLen = 0;
		public static int readlog = 0;
		public static int k_PrintReceipt = 0;
		public static int ScriptResultLen = 0;
		/**
		 * EMVGetScriptResult copies the first ScriptResultLen bytes of this 80-byte buffer, so the
		 * length must not exceed 80.
		 */
		public static byte[] ScriptResult = new byte[80];
		static byte[] pSpTime = new byte[10];
		public static int g_IsReadAppData;
		/**
		 * Exception records in the 12-byte layout; CheckExceptionFile treats null as an empty list
		 * and ignores a trailing partial record.
		 */
		static byte[] pExceptionFileBuf;
		public static  byte [] CDAData		= new byte[1024];
		public static int CurCDADataLen , CDADataLen, CDAFlag;
		public static byte[] g_onlinepin = new byte[20];

		/**
		 * Both stay null until EMVGetTermInfo and InitTermPara create them; SaveTermInfo and
		 * EMVSetParameter use them without a null check.
		 */
		public static TERM_INFO TermInfo = null;
		public static EMV_PARAM k_TermParam = null;
		static SharedPreferences mTerminalParafile;
		public static  BigInteger AuthAmt;
		/**
		 * Only CashBackAmt starts at zero; AuthAmt, AmtOtherBin and AmtAuthBin stay null until
		 * assigned.
		 */
		public	static BigInteger AmtOtherBin,CashBackAmt = BigInteger.ZERO,AmtAuthBin;
		/**
		 * Flags and counters persisted in BwTermInfo.dat; EMVGetTermInfo and SaveTermInfo must
		 * walk the fields in identical order.
		 */
		public static class TERM_INFO
		{
			public byte				bActionRequired;				//解状态建议请求
			public byte				bBatchCapture;	//是否进行支网批捕获			
			public byte				bBypassPIN;		//支持Bypass PIN										
			public byte				bCardRefer;		//持卡人是否可要求提供电话号码
			public byte				bEnterAmtSamePAD;	//是否同键盘
			public byte				bEquippedPINPAD;	//是否具备PINPAD
			public byte				bExceptionFile;	//是否支持异常文件					
			public byte				bForcedOnline;	//可否强制请求联机
			public byte				bHolderConfirm;	//启动交易后是否要求持卡人确认
			public byte				bIssuerRefer;	//持卡人是否可要求提供电话号码
			public byte				bLanguage;		//语言代码
			public byte				bShowRandNum;	//请求联机商户是否可输入随机数	
			public byte				bSurportAdvices;//检测脱机交易通知不可
			public byte				bSurportPSESel;	//是否支持PSE选择
			public byte				bSurportTAC;	//是否可以获起TAC
	
			public byte				bAppSelFlag;
			public byte POSEntryMode;
	
			public byte				bDefaultTDOL;	//是否以省缺TDOL计算TC HASH值
			public byte				bDefaultDDOL;	//是否以省缺DDOL处理
			public byte				MagFailtoIC;	//可否降级为磁条输入
			public byte				bGetDataPIN;	//GetData换指令是否支持
			public byte				bTermEcSpt;
			public byte				bTransType;
			public byte				bLimitCheckAmtAll;
			byte				RFU;
			/**
			 * Each amount is kept as 6 raw bytes and copied to and from the file unchanged.
			 */
			public byte		 		AmtNet[] 			= new byte [6] ;	// 向IC卡传递金额	  
			public byte		 		AmtAuthBin[] 		= new byte [6] ;	// 向IC卡传递金额	  
			public byte				AmtTrans[]			= new byte [6];		//输入金额	
			public byte				AuthorCode[]		= new byte [6];
			public byte				AuthRespCode[]		= new byte [2];
			/**
			 * Each counter is stored in the file as two big-endian bytes.
			 */
			public short				BatchTransNum,TransSeqCount;					//批上送交易序号
		
		};
		

		/**
		 * Loads the shared TermInfo from BwTermInfo.dat, creating the object on first call. An
		 * empty file gets a 55-byte default record, and the same defaults are set in memory;
		 * otherwise the first 55 bytes are decoded in the order SaveTermInfo writes them.
		 */
		public static void EMVGetTermInfo()
		{	
			FileService infoFile;
			byte[] pTermInfo;
			int index;
			long temp, itmp;
			String path = Environment.getExternalStorageDirectory().getPath()+ "/BwTermInfo.dat";
			
			index = 0;
			infoFile = new FileService();
			 	
			// The existing object is reused, so fields the default path only skips keep their
			// earlier values.
			if (TermInfo == null)
			{
				TermInfo = new TERM_INFO();
			}
			
			// The same path string is built again in SaveTermInfo, so both must change together.
			infoFile.open(path, "rw");
			
			// Only a zero-length file triggers defaults; any non-empty file, even a short one,
			// goes down the read path.
			if (infoFile.size() == 0 )
			{
				// Zero-filled so that the fields skipped below by only advancing index (amounts,
				// counters, AuthorCode, AuthRespCode, bAppSelFlag, bEnterAmtSamePAD) are stored as
				// 0.
				pTermInfo = new byte [ TERM_INFO_LEN];
				Arrays.fill(pTermInfo, (byte)0);
		
				TermInfo.bLanguage			= '1';	//语言代码
				pTermInfo[index++] 			= '1';
				
				//batch capture
				TermInfo.bBatchCapture 	= 1;	//批捕获 
				pTermInfo[index++] 			= 1;
		
				TermInfo.bShowRandNum		= 0;
				pTermInfo[index++] 			= 0;
		
				TermInfo.POSEntryMode      = 2;
				pTermInfo[index++] 			= 2 ;
		
				Arrays.fill(TermInfo.AmtNet, (byte)0);
				// Advancing index without writing relies on the zero fill; the in-memory arrays
				// are cleared separately.
				index += TermInfo.AmtNet.length;
				
				Arrays.fill(TermInfo.AmtAuthBin, (byte)0);
				index += TermInfo.AmtAuthBin.length;

				Arrays.fill(TermInfo.AmtTrans, (byte)0);
				index += TermInfo.AmtTrans.length;
		
				TermInfo.BatchTransNum 	= (short) 0;
				index 							+= 2;
				
				TermInfo.TransSeqCount 	= (short) 0;
				index 							+= 2;
				// The two codes and the app-select flag are skipped in both the buffer and
				// TermInfo, so TermInfo keeps their prior values.
				index 							+= 6;	// AuthorCode
				index 							+= 2;	// AuthRespCode
				index 							+= 1;	// bAppSelFlag
		
				TermInfo.bCardRefer		= 0;
				pTermInfo[index++] 			= 0;
		
				TermInfo.bForcedOnline     = 0;	//禁止强制联机
				pTermInfo[index++] 			= 0;
				
				TermInfo.bBypassPIN      =  1;
				pTermInfo[index++] 			= 1;
		
				TermInfo.bEquippedPINPAD 	=  1;
				pTermInfo[index++] 			= 1;
		
				// bEnterAmtSamePAD
				index                      +=  1;
		
				TermInfo.bHolderConfirm	=  1;
				pTermInfo[index++] 			= 1;
		
				TermInfo.bIssuerRefer    =  1;	
				pTermInfo[index++] 			= 1;
		
				TermInfo.bSurportAdvices		=  1;
				pTermInfo[index++] 			= 1;
		
				TermInfo.bSurportTAC		=      	  1;
				pTermInfo[index++] 			=    1;
		
				TermInfo.bExceptionFile  	=    	   1;	// 是否支持异常文件
				pTermInfo[index++] 			=      1;	// 是否支持异常文件
		
				TermInfo.bDefaultTDOL     =    	   1;	// 缺省TDOL
				pTermInfo[index++] 			=     1;	// 缺省TDOL
		
				TermInfo.bDefaultDDOL   =      	1;	// 缺省DDOL
				pTermInfo[index++] 			=     1;	// 缺省DDOL
		
				TermInfo.MagFailtoIC      = (byte) 0x92;
				pTermInfo[index++] 			=      (byte) 0x92;
		
				TermInfo.bActionRequired    = (byte) 1;	// 支持解状态建议请求
				pTermInfo[index++] 			=       1;	// 支持解状态建议请求
				
				TermInfo.bTransType   = 0x2;			
				pTermInfo[index++] 			=       0x2;
		
				TermInfo.bGetDataPIN     = 1;
				pTermInfo[index++] 			=  1;
				
				TermInfo.bSurportPSESel      = 1;
				pTermInfo[index++] 			=  1;
		
				TermInfo.bLimitCheckAmtAll     = 0;
				pTermInfo[index++] 			=  0;
		
				TermInfo.bTermEcSpt     = 1;
				pTermInfo[index++] 			= 1;
				
				TermInfo.RFU     = 0;
				pTermInfo[index++] 			= 0;
	
				// index is now 55: 35 bytes up to bAppSelFlag plus 20 flag bytes, so exactly
				// TERM_INFO_LEN bytes are written.
				infoFile.write(pTermInfo, index);
				infoFile.close();
			}
			else
			{
				// Fields are taken in the same byte order the default block and SaveTermInfo use;
				// changing one of the three means changing all of them.
				pTermInfo = infoFile.read( TERM_INFO_LEN);
		
				TermInfo.bLanguage 		= pTermInfo[index++];//语言代码
				TermInfo.bBatchCapture 	= pTermInfo[index++];		//批捕获 
				TermInfo.bShowRandNum	= pTermInfo[index++];
				TermInfo.POSEntryMode     = pTermInfo[index++];
		
				MyHelper.memcpy(TermInfo.AmtNet,0, pTermInfo,index ,TermInfo.AmtNet.length);
				index += TermInfo.AmtNet.length;
				MyHelper.memcpy(TermInfo.AmtAuthBin,0, pTermInfo,index ,TermInfo.AmtAuthBin.length);
				index += TermInfo.AmtAuthBin.length;
				MyHelper.memcpy(TermInfo.AmtTrans,0, pTermInfo,index ,TermInfo.AmtTrans.length);
				index += TermInfo.AmtTrans.length;
		
				temp = 0;
				// Big-endian decode: each signed byte is lifted to 0..255 before shifting, e.g.
				// bytes 0x01, 0x2C give 256 + 44 = 300.
				itmp = pTermInfo[index++];  if (itmp<0) itmp+=256; itmp <<= 8;	temp += itmp;
				itmp = pTermInfo[index++];  if (itmp<0) itmp+=256; itmp <<= 0;	temp += itmp;
				TermInfo.BatchTransNum 	= (short) temp;
		
				temp = 0;
				itmp = pTermInfo[index++];  if (itmp<0) itmp+=256; itmp <<= 8;	temp += itmp;
				itmp = pTermInfo[index++];  if (itmp<0) itmp+=256; itmp <<= 0;	temp += itmp;
				TermInfo.TransSeqCount 	= (short) temp;
				
				// Fixed 6- and 2-byte copies; they must match the array lengths used to advance
				// index.
				System.arraycopy(pTermInfo, index, TermInfo.AuthorCode, 0,  6);		
				index += TermInfo.AuthorCode.length;
				
				System.arraycopy(pTermInfo, index, TermInfo.AuthRespCode, 0,  2);		
				index += TermInfo.AuthRespCode.length;
		
				TermInfo.bAppSelFlag		= pTermInfo[index++];
		
			
				TermInfo.bCardRefer		= pTermInfo[index++];
		
				TermInfo.bForcedOnline     = pTermInfo[index++];
		
				TermInfo.bBypassPIN      =  pTermInfo[index++];
		
				TermInfo.bEquippedPINPAD 	=  pTermInfo[index++];
		
				TermInfo.bEnterAmtSamePAD	=  pTermInfo[index++];
		
				TermInfo.bHolderConfirm	=  pTermInfo[index++];
		
				TermInfo.bIssuerRefer    =  pTermInfo[index++];	
		
				TermInfo.bSurportAdvices		=  pTermInfo[index++];
		
				TermInfo.bSurportTAC		     = pTermInfo[index++];
		
				TermInfo.bExceptionFile  	  =  pTermInfo[index++];	// 是否支持异常文件
		
				TermInfo.bDefaultTDOL    =      pTermInfo[index++];	// 缺省TDOL
		
				TermInfo.bDefaultDDOL   =      pTermInfo[index++];	// 缺省DDOL	
		
				TermInfo.MagFailtoIC      = pTermInfo[index++];
	
				TermInfo.bActionRequired    = pTermInfo[index++];	// 支持解状态建议请求
				
				TermInfo.bTransType  = pTermInfo[index++];			
		
				TermInfo.bGetDataPIN     =  pTermInfo[index++];
				
				TermInfo.bSurportPSESel      = pTermInfo[index++];
		
				TermInfo.bLimitCheckAmtAll     = pTermInfo[index++];
		
				TermInfo.bTermEcSpt     = pTermInfo[index++];
				
				TermInfo.RFU     = pTermInfo[index++];
		
				infoFile.close();
			}
		}
		/**
		 * Writes TermInfo back to BwTermInfo.dat in the layout EMVGetTermInfo reads; TermInfo must
		 * already exist, so EMVGetTermInfo has to run first.
		 */
		static void SaveTermInfo()
		{
			FileService infoFile;
			byte[] pTermInfo;
			int index,temp;
			String path;
			
			
			index = 0;
			
			pTermInfo = new byte [TERM_INFO_LEN];
			Arrays.fill(pTermInfo, (byte)0);
	    		
			infoFile = new FileService();
			path = Environment.getExternalStorageDirectory().getPath()+ "/BwTermInfo.dat";
			infoFile.open(path, "rw");
			 	
			pTermInfo[index++] = TermInfo.bLanguage;
			pTermInfo[index++] = TermInfo.bBatchCapture;
			pTermInfo[index++] = TermInfo.bShowRandNum;
			pTermInfo[index++] = TermInfo.POSEntryMode;
	
			MyHelper.memcpy(pTermInfo,index, TermInfo.AmtNet,0 ,TermInfo.AmtNet.length);
			index += TermInfo.AmtNet.length;
			MyHelper.memcpy(pTermInfo,index, TermInfo.AmtAuthBin,0 ,TermInfo.AmtAuthBin.length);
			index += TermInfo.AmtAuthBin.length;
			MyHelper.memcpy(pTermInfo,index, TermInfo.AmtTrans,0 ,TermInfo.AmtTrans.length);
			index += TermInfo.AmtTrans.length;
	
			// High byte first: a count of 300 is stored as 0x01, 0x2C.
			temp = TermInfo.BatchTransNum;
	
			pTermInfo[index++] = (byte) (temp>>8);		
			pTermInfo[index++] = (byte) (temp>>0);
			
			temp =TermInfo.TransSeqCount;
			pTermInfo[index++] = (byte) (temp>>8);		
			pTermInfo[index++] = (byte) (temp>>0);
	
			System.arraycopy(TermInfo.AuthorCode, 0, pTermInfo, index, TermInfo.AuthorCode.length);		
			index += TermInfo.AuthorCode.length;
	
			System.arraycopy(TermInfo.AuthRespCode, 0, pTermInfo, index, TermInfo.AuthRespCode.length);		
			index += TermInfo.AuthRespCode.length;
			
			pTermInfo[index++] = TermInfo.bAppSelFlag;	
	
			pTermInfo[index++] = TermInfo.bCardRefer;
	
			pTermInfo[index++] = TermInfo.bForcedOnline;
	
			pTermInfo[index++] = TermInfo.bBypassPIN;
	
			pTermInfo[index++] = TermInfo.bEquippedPINPAD;
	
			pTermInfo[index++] = TermInfo.bEnterAmtSamePAD;
	
			pTermInfo[index++] = TermInfo.bHolderConfirm;
	
			pTermInfo[index++] = TermInfo.bIssuerRefer;
			pTermInfo[index++] = TermInfo.bSurportAdvices;
	
			pTermInfo[index++] = TermInfo.bSurportTAC;
	
			pTermInfo[index++] = TermInfo.bExceptionFile;
	
			pTermInfo[index++] = TermInfo.bDefaultTDOL;
	
			pTermInfo[index++] = TermInfo.bDefaultDDOL;
	
			pTermInfo[index++] = TermInfo.MagFailtoIC;
	
			pTermInfo[index++] = TermInfo.bActionRequired;
			pTermInfo[index++] = TermInfo.bTransType;			
	
			pTermInfo[index++] = TermInfo.bGetDataPIN;
			pTermInfo[index++] = TermInfo.bSurportPSESel;
			pTermInfo[index++] = TermInfo.bLimitCheckAmtAll;
			pTermInfo[index++] = TermInfo.bTermEcSpt;
			pTermInfo[index++] = TermInfo.RFU;
			
			// index ends at 55, equal to TERM_INFO_LEN.
			infoFile.write(pTermInfo, index);
			infoFile.close();
		}
		/**
		 * Loads k_TermParam from BwEmvTermP.dat when the file has content; otherwise it fills
		 * built-in defaults and writes them out as a 302-byte record.
		 */
		public static void InitTermPara()
		{
			String path;
			FileService termPfile;
			byte TermPara[];

			int offset = 0;
			String tmpstr;
			byte[] tmpbyte;
		
			if (k_TermParam == null)
			{
				k_TermParam = new EMV_PARAM();
			}
			
			termPfile = new FileService();
			// The same path is built again in EMVSetParameter, so both must change together.
			path = Environment.getExternalStorageDirectory().getPath()+ "/BwEmvTermP.dat";
			termPfile.open(path, "rw");

			// Any non-empty file is read as a full 302-byte record at the offsets summed in
			// EMV_PARAM_SIZE.
			if (termPfile.size()  > 0)
			{
				// 读终端配置
				TermPara = termPfile.read(EMV_PARAM_SIZE);

				Arrays.fill(k_TermParam.MerchName, (byte)0);
				System.arraycopy(TermPara, offset, k_TermParam.MerchName, 0, k_TermParam.MerchName.length);
				offset += k_TermParam.MerchName.length;
				Arrays.fill(k_TermParam.MerchCateCode, (byte)0);
				System.arraycopy(TermPara, offset, k_TermParam.MerchCateCode, 0, k_TermParam.MerchCateCode.length);
				offset += k_TermParam.MerchCateCode.length;
				Arrays.fill(k_TermParam.MerchId, (byte)0);
				System.arraycopy(TermPara, offset, k_TermParam.MerchId, 0, k_TermParam.MerchId.length);
				offset += k_TermParam.MerchId.length;
				Arrays.fill(k_TermParam.TermId, (byte)0);
				System.arraycopy(TermPara, offset, k_TermParam.TermId, 0, k_TermParam.TermId.length);
				offset += k_TermParam.TermId.length;
				k_TermParam.TerminalType = (byte) (TermPara[offset]&0xFF);offset++; 
				
				Arrays.fill(k_TermParam.Capability, (byte)0);
				System.arraycopy(TermPara, offset, k_TermParam.Capability, 0, k_TermParam.Capability.length);
				offset += k_TermParam.Capability.length;
				Arrays.fill(k_TermParam.ExCapability, (byte)0);
				System.arraycopy(TermPara, offset, k_TermParam.ExCapability, 0, k_TermParam.ExCapability.length);
				offset += k_TermParam.ExCapability.length;
				// The file order here is TransCurrExp, then ReferCurrExp; the default writer below
				// and EMVSetParameter use the same order.
				k_TermParam.TransCurrExp = (byte) (TermPara[offset]&0xFF);offset++;
				k_TermParam.ReferCurrExp = (byte) (TermPara[offset]&0xFF);offset++;
				
				Arrays.fill(k_TermParam.ReferCurrCode, (byte)0);
				System.arraycopy(TermPara, offset, k_TermParam.ReferCurrCode, 0, k_TermParam.ReferCurrCode.length);
				offset += k_TermParam.ReferCurrCode.length;
				Arrays.fill(k_TermParam.CountryCode, (byte)0);
				System.arraycopy(TermPara, offset, k_TermParam.CountryCode, 0, k_TermParam.CountryCode.length);
				offset += k_TermParam.CountryCode.length;
				Arrays.fill(k_TermParam.TransCurrCode, (byte)0);
				System.arraycopy(TermPara, offset, k_TermParam.TransCurrCode, 0, k_TermParam.TransCurrCode.length);
				offset += k_TermParam.TransCurrCode.length;
				
				// Rebuilds the 4-byte big-endian value, e.g. 00 00 03 E8 gives 3 * 256 + 232 =
				// 1000, the default written below.
				k_TermParam.ReferCurrCon =0;
				int itmp = 0;
				itmp = TermPara[offset++] ;  	if (itmp<0) itmp+=256;itmp <<= 24;		k_TermParam.ReferCurrCon += itmp;
				itmp = TermPara[offset++];  	if (itmp<0) itmp+=256;	itmp <<= 16;	k_TermParam.ReferCurrCon += itmp;
				itmp = TermPara[offset++];		if (itmp<0) itmp+=256;	itmp <<= 8;		k_TermParam.ReferCurrCon += itmp;
				itmp = TermPara[offset++];		if (itmp<0) itmp+=256;	itmp <<= 0;		k_TermParam.ReferCurrCon += itmp;
					
	
			}
			else
			{
				// Defaults used when the file is empty; the id strings are 15 and 8 characters, so
				// they fill MerchId and TermId exactly.
				k_TermParam.MerchCateCode[0] = 0;
				k_TermParam.MerchCateCode[1] = 1;
	
				tmpstr = "123456789012345";
				tmpbyte = tmpstr.getBytes();
				Arrays.fill(k_TermParam.MerchId, (byte)0);
				MyHelper.memcpy(k_TermParam.MerchId, tmpbyte, tmpbyte.length);
	
				tmpstr = "BW EMV LIBRARY";
				tmpbyte = tmpstr.getBytes();
				Arrays.fill(k_TermParam.MerchName, (byte)0);
				MyHelper.memcpy(k_TermParam.MerchName, tmpbyte, tmpbyte.length);
	
				tmpstr = "12345678";
				tmpbyte = tmpstr.getBytes();
				Arrays.fill(k_TermParam.TermId, (byte)0);
				MyHelper.memcpy(k_TermParam.TermId, tmpbyte, tmpbyte.length);
	
				k_TermParam.TerminalType = 0x22;
	
				tmpstr = "E0C9C8";
				Arrays.fill(k_TermParam.Capability, (byte)0);
				// BCDHelper.StrToBCD converts the string into the bytes copied into Capability;
				// the same helper builds ExCapability and the country and currency codes.
				tmpbyte = BCDHelper.StrToBCD(tmpstr);
				MyHelper.memcpy(k_TermParam.Capability, tmpbyte, tmpbyte.length);
	
				tmpstr = "FF00A02001";
				tmpbyte = BCDHelper.StrToBCD(tmpstr);
				Arrays.fill(k_TermParam.ExCapability, (byte)0);
				MyHelper.memcpy(k_TermParam.ExCapability, tmpbyte, tmpbyte.length);
	
				// One converted value fills CountryCode, TransCurrCode and ReferCurrCode alike.
				tmpstr = "0156";
				tmpbyte = BCDHelper.StrToBCD(tmpstr);
				Arrays.fill(k_TermParam.CountryCode, (byte)0);
				MyHelper.memcpy(k_TermParam.CountryCode, tmpbyte, tmpbyte.length);
				Arrays.fill(k_TermParam.TransCurrCode, (byte)0);
				MyHelper.memcpy(k_TermParam.TransCurrCode, tmpbyte, tmpbyte.length);
				Arrays.fill(k_TermParam.ReferCurrCode, (byte)0);
				MyHelper.memcpy(k_TermParam.ReferCurrCode, tmpbyte, tmpbyte.length);
	
				k_TermParam.ReferCurrExp = 0x2;
				k_TermParam.TransCurrExp = 0x2;
	
				k_TermParam.ReferCurrCon = 1000;
	
				// The buffer has two spare bytes, but only offset bytes, 302, are written.
				byte TermParaSave[] = new byte[EMV_PARAM_SIZE + 2];
	
				offset = 0;
				Arrays.fill(TermParaSave, (byte)0);
				System.arraycopy(k_TermParam.MerchName, 0, TermParaSave, offset,  k_TermParam.MerchName.length);		
				offset += k_TermParam.MerchName.length;				
				System.arraycopy(k_TermParam.MerchCateCode, 0, TermParaSave, offset,  k_TermParam.MerchCateCode.length);		
				offset += k_TermParam.MerchCateCode.length;				
				System.arraycopy(k_TermParam.MerchId, 0, TermParaSave, offset,  k_TermParam.MerchId.length);		
				offset += k_TermParam.MerchId.length;				
				System.arraycopy(k_TermParam.TermId, 0, TermParaSave, offset,  k_TermParam.TermId.length);		
				offset += k_TermParam.TermId.length;
				
				TermParaSave[offset++] = k_TermParam.TerminalType;
	
				System.arraycopy(k_TermParam.Capability, 0, TermParaSave, offset,  k_TermParam.Capability.length);		
				offset += k_TermParam.Capability.length;				
				System.arraycopy(k_TermParam.ExCapability, 0, TermParaSave, offset,  k_TermParam.ExCapability.length);		
				offset += k_TermParam.ExCapability.length;				
				
				TermParaSave[offset++] = k_TermParam.TransCurrExp;
				TermParaSave[offset++] = k_TermParam.ReferCurrExp;				
				
				System.arraycopy(k_TermParam.ReferCurrCode, 0, TermParaSave, offset,  k_TermParam.ReferCurrCode.length);		
				offset += k_TermParam.ReferCurrCode.length;				
				System.arraycopy(k_TermParam.CountryCode, 0, TermParaSave, offset,  k_TermParam.CountryCode.length);		
				offset += k_TermParam.CountryCode.length;	
				System.arraycopy(k_TermParam.TransCurrCode, 0, TermParaSave, offset,  k_TermParam.TransCurrCode.length);		
				offset += k_TermParam.TransCurrCode.length;	
				
				// Top byte first, matching the reader above; for 1000 the bytes are 00 00 03 E8.
				TermParaSave[offset++] = (byte) (k_TermParam.ReferCurrCon>>24);
				TermParaSave[offset++] = (byte) (k_TermParam.ReferCurrCon>>16);
				TermParaSave[offset++] = (byte) (k_TermParam.ReferCurrCon>>8);
				TermParaSave[offset++] = (byte) (k_TermParam.ReferCurrCon>>0);
	
				termPfile.write(TermParaSave, offset);
			}
			termPfile.close();
		}

		/**
		 * Stores 1 for any non-zero argument and 0 otherwise, e.g. 5 gives 1, and returns 0 in
		 * every case.
		 */
		public  static int emvSetNoBlockAppFlg(int ucFlg)
		{
			if (ucFlg == 0)
			{
				gl_ucBlockAddFlg = 0;
			}
			else
			{
				gl_ucBlockAddFlg = 1;
			}
			return 0;
		}

		public static int emvGetNoBlockAppFlg()
		{
			return gl_ucBlockAddFlg;
		}
	
		/**
		 * Adds, modifies or deletes a 12-byte PAN record in Bwexceptionfile according to Mode.
		 * pRecord needs at least 12 bytes: 10 PAN bytes, the sequence byte and the compare length.
		 * Every path returns 0, so the result does not show whether anything changed.
		 */
		public static int UpDateExceptionFile(byte[] pRecord, int Mode)
		{
			FileService ExceptionFIL;
			int FileSize, i, pos = 0;
			byte[] buffer ;
			ExceptionFile ex = new ExceptionFile();
			String path = Environment.getExternalStorageDirectory().getPath()+ "/Bwexceptionfile";
			// extract the pan
			Arrays.fill(ex.pan, (byte)0);
			// Only these 10 bytes identify a record; panSeq and cmpLen take no part in the match.
			MyHelper.memcpy(ex.pan, pRecord, 10);
			ex.panSeq=pRecord[10];
			ex.cmpLen = pRecord[11];
			
			ExceptionFIL = new FileService();
			ExceptionFIL.open(path, "rw");
			int ExceptionFileNum = 0;
			if (ExceptionFIL.size() > 0)
			{
				// Integer division ignores a trailing partial record, e.g. 30 bytes count as 2
				// records.
				ExceptionFileNum = (int)(ExceptionFIL.size()/ExceptionFile_Size );
				// Linear scan for the first record whose 10 PAN bytes equal the new one; with no
				// match the loop leaves i equal to ExceptionFileNum, which the append path below
				// uses as its slot.
				for (i = 0; i < ExceptionFileNum; i++)
				{
					ExceptionFIL.seek(i*ExceptionFile_Size);
					buffer = ExceptionFIL.read(ExceptionFile_Size);
					if (MyHelper.memcmp(buffer, ex.pan, 10) == 0)
						break;
				}
			   

					// OP_ADD on an existing PAN matches no case and leaves the file unchanged.
					if (i < ExceptionFileNum) // pan record exist
					{
						FileSize = ExceptionFile_Size*ExceptionFileNum;
						buffer = new byte [FileSize];
						byte[] tmp;
						Arrays.fill(buffer, (byte)0);
						switch (Mode)
						{
							// Deletion rebuilds the file: every record except index i is gathered
							// into buffer, the file is deleted and recreated, and pos bytes are
							// written. With 3 records and a match at i = 1, records 0 and 2 are
							// kept and 24 bytes written.
							case OP_DELETE:	// delete
								ExceptionFIL.seek(0);
								for (int j = 0; j < ExceptionFileNum; j++) // copy the pan records out(keep other pan records)
								{
									if (i != j)
									{
										ExceptionFIL.seek(ExceptionFile_Size*(j));
										tmp = ExceptionFIL.read(ExceptionFile_Size);
										System.arraycopy(tmp, 0, buffer, pos, ExceptionFile_Size);
										pos += ExceptionFile_Size;
									}
								}
								ExceptionFIL.close();
								ExceptionFIL.delete(path);
								ExceptionFIL.open(path, "rw");
								ExceptionFIL.write(buffer,pos);// write the remaining pan records back
								break;

							// Overwrites the matched record in place at i * 12.
							case OP_MODIFY:	// modify
								ExceptionFIL.seek(ExceptionFile_Size*i);
								ExceptionFIL.write(pRecord, ExceptionFile_Size);

								break;
						}
					}
					else // pan record not exist
					{
						// i equals ExceptionFileNum here, so seeking to i * 12 appends after the
						// last whole record; OP_MODIFY therefore also adds a record, and OP_DELETE
						// does nothing.
						switch (Mode)
						{
							case OP_ADD:
							case OP_MODIFY:
								ExceptionFIL.seek(ExceptionFile_Size*i);
								ExceptionFIL.write(pRecord, ExceptionFile_Size);
								break;
						}
					}					
			}
			else
			{
				// With an empty file only OP_ADD writes, at offset 0.
				switch (Mode)
				{
					case OP_ADD:
						ExceptionFIL.seek(0);
						ExceptionFIL.write(pRecord, ExceptionFile_Size);
						break;

					case OP_DELETE:	// re-edit is useless when the file size is zero!!
					case OP_MODIFY: break;

					// Any other Mode returns 0 at once.
					default:
						return 0;
				}
				

			}	
			ExceptionFIL.close();

			

			return 0;

		}

		/**
		 * Checks the current card PAN, read from EMV tag 0x5A, against the in-memory list
		 * pExceptionFileBuf. Returns 0 when the list is null or no record matches, and -70004
		 * after flagging a match in the TVR.
		 */
		public static int CheckExceptionFile()
		{
			byte[] pucPan;
			byte[] ucPan;
			int i,ExceptionFileNum;
			 	
			if (pExceptionFileBuf != null)
			{
				ExceptionFileNum = pExceptionFileBuf.length/ExceptionFile_Size;
			}
			else
			{
				return 0;					
			}
			
			pucPan = Tlv_Fci.EMVGetTLVData((short) 0x5A);
			Tlv_Fci.EMVGetTLVData((short) 0x5F34);
			ucPan = new byte[ExceptionFile_Size];

			for (i = 0; i < ExceptionFileNum; i++)
			{
				Arrays.fill(ucPan, (byte)0);
				MyHelper.memcpy(ucPan, 0, pExceptionFileBuf,i*ExceptionFile_Size,ExceptionFile_Size);
				// The compare length is the record's last byte, cmpLen, so a record can match on a
				// PAN prefix, e.g. cmpLen 6 compares only the first 6 bytes.
				if (MyHelper.memcmp(pucPan, ucPan, (int) ucPan[ExceptionFile_Size-1]) == 0)
				{
					// Sets bit 0x10 of the first TVR byte (tag 0x95), the EMV indicator that the
					// card appears on the terminal exception file, and stores the TVR back.
					pucPan = Tlv_Fci.EMVGetTLVData((short)0x95);
					pucPan[0] |= 0x10;
					Tlv_Fci.EMVSetTLVData((short)0x95, pucPan, pucPan.length);
					// Stops at the first matching record.
					return -70004;
				}					
			}
						
			return 0;

		}
		/**
		 * Clears per-card data and resets AppList to an empty state: 32 label slots and
		 * MAX_APP_ITEMS application slots are allocated if absent and then zeroed, so existing
		 * objects are reused rather than replaced.
		 */
		public static void InitTermAppList()
		{
			// clear the static variables
			Arrays.fill(k_IcAuthData, (byte)0);
			k_IcAuthDataLen = 0;
			readlog = 0;
			AppList.k_AppNum = 0;				
			AppList.InitTermSuptAppList();

			// The label array and its loop both use 32, so a size change must update both.
			if (AppList.k_AppLabelList == null)
				AppList.k_AppLabelList = new AppList.APPLABEL_LIST[32];
			for (int i = 0; i < 32; i++)
			{
				if (AppList.k_AppLabelList[i] == null)
					AppList.k_AppLabelList[i] = new AppList.APPLABEL_LIST();
				AppList.k_AppLabelList[i].AppLabelLen = 0;
				Arrays.fill(AppList.k_AppLabelList[i].AppLabel, (byte)0);
				AppList.k_AppLabelList[i].PreferAppNameLen = 0;
				Arrays.fill(AppList.k_AppLabelList[i].PreferAppName, (byte)0);
			}

			if (AppList.k_AppList == null)
				AppList.k_AppList = new AppList.EMV_APPLIST[AppList.MAX_APP_ITEMS];
			for (int i = 0; i < AppList.MAX_APP_ITEMS; i++)
			{
				if (AppList.k_AppList[i] == null)
					AppList.k_AppList[i] = new AppList.EMV_APPLIST();
				Arrays.fill(AppList.k_AppList[i].AID, (byte)0);
				Arrays.fill(AppList.k_AppList[i].AppName, (byte)0);
				Arrays.fill(AppList.k_AppList[i].dDOL, (byte)0);
				Arrays.fill(AppList.k_AppList[i].tDOL, (byte)0);
				Arrays.fill(AppList.k_AppList[i].Version, (byte)0);
				Arrays.fill(AppList.k_AppList[i].AcquierId, (byte)0);
				Arrays.fill(AppList.k_AppList[i].TACDefault, (byte)0);
				Arrays.fill(AppList.k_AppList[i].TACDenial, (byte)0);
				Arrays.fill(AppList.k_AppList[i].TACOnline, (byte)0);

				AppList.k_AppList[i].AidLen = 0;
				AppList.k_AppList[i].Priority = 0;
				AppList.k_AppList[i].RandTransSel = 0;
				AppList.k_AppList[i].SelFlag = 0;
				AppList.k_AppList[i].TargetPer = 0;
			}
		}
		/**
		 * Brings the terminal up in order: parameters from BwEmvTermP.dat, flags from
		 * BwTermInfo.dat, the TLV store, Ec state, the application lists, and finally the CAPK and
		 * revocation lists. No step's result is checked.
		 */
		public static void iniTerminal()
		{
			// These two calls create k_TermParam and TermInfo, which EMVSetParameter and
			// SaveTermInfo need to be non-null.
			InitTermPara();
			EMVGetTermInfo();
			Tlv_Fci.InitTLVData();
		  	Ec.TermEcInit();
			InitTermAppList();
			
			// input the default CAPK to CAPK list
			CapkPara.CapKeyInitial();
			CapkPara.InitCAPKList();
			CapkPara.vInitRevocList();
			CapkPara.vInitAppRevocList();
			
		}
	
		
		/**
		 * Returns a fresh copy of the first ScriptResultLen bytes, or null when the length is 0,
		 * so callers must handle null.
		 */
		public static byte[] EMVGetScriptResult()
		{
			byte[] ucTmp;

			if (ScriptResultLen != 0)
			{
				ucTmp = new byte[ScriptResultLen];
				MyHelper.memcpy(ucTmp,ScriptResult, ScriptResultLen);
				return ucTmp;
			}
			else
				return null;
		}
		/**
		 * Reads a value from the element at Elements.IAPP_DATA. The bytes after its first 8, at
		 * most 32, form length-prefixed entries, and the first entry whose second byte is 0x01 is
		 * decoded from BCD into an int. Returns -1 when no such entry exists.
		 */
		static int GetBalance()
		{
			byte[] PB;

			int index = 0, MaxLen;
			byte[] Buffer = new byte[32];
			String Value;

			PB = new byte[32];

			if (Elements.k_EmvData[Elements.IAPP_DATA].DataLen > 0x08)
			{
				// Skips the first 8 bytes and caps the copy at 32; e.g. DataLen 20 gives MaxLen
				// 12, while DataLen 8 or less gives 0 and the method returns -1.
				MaxLen = Math.min(Elements.k_EmvData[Elements.IAPP_DATA].DataLen-8, Buffer.length);
				MyHelper.memcpy(Buffer, 0,Elements.k_EmvData[Elements.IAPP_DATA].Data, 8, MaxLen);
			}
			else
			{
				MaxLen = 0;
			}

			// each entry starts with its own length byte
			while (index < MaxLen)
			{
				// An entry's length is its first byte plus that byte itself, so a first byte of
				// 0x05 means a 6-byte entry.
				int entryLen = (Buffer[index] & 0xFF) + 1;
				// An entry that runs past MaxLen ends the search as if nothing matched.
				if (index + entryLen > MaxLen)
				{
					index = MaxLen;
					break;
				}

				MyHelper.memcpy(PB,0,Buffer, index, entryLen);

				// A match leaves index below MaxLen, and the test after the loop uses that to tell
				// found from not found.
				if (PB[1] == 0x01)
					break;

				index += entryLen;
			}

			if (index == MaxLen)
			{
				index = -1;
			}
			else
			{
				MyHelper.memset(Buffer, (byte)0, 32);

				// Decodes from PB offset 2 with length argument 10; PB has 32 bytes, so any entry
				// that fits the buffer fits PB.
				Value = BCDHelper.bcdToString(PB,2,10);

				// Integer.valueOf throws NumberFormatException when the decoded text is not a
				// decimal int, e.g. more digits than an int can hold.
				index = Integer.valueOf(Value);
			}
			return index;		
		}
		/**
		 * Copies every field of pParam into k_TermParam, builds a 302-byte record from the same
		 * values in the InitTermPara layout, and writes it to BwEmvTermP.dat. InitTermPara must
		 * run first so that k_TermParam exists, and each pParam array must be at least as long as
		 * its k_TermParam counterpart.
		 */
		static void EMVSetParameter(EMV_PARAM pParam)
		{

			FileService termPfile;
			String path;
			byte[] TermPara = new byte[EMV_PARAM_SIZE];

			termPfile = new FileService();
			
			path = Environment.getExternalStorageDirectory().getPath()+ "/BwEmvTermP.dat";
			termPfile.open(path, "rw");

			int offset = 0;
			// The branch is taken for any non-negative size, an empty file included.
			if (termPfile.size() >= 0)
			{
				// Each field goes to two places: the shared k_TermParam and the output buffer at
				// offset.
				MyHelper.memcpy(k_TermParam.MerchName, pParam.MerchName, k_TermParam.MerchName.length);
				MyHelper.memcpy(TermPara, offset, pParam.MerchName, 0, k_TermParam.MerchName.length);
				offset += k_TermParam.MerchName.length;
				MyHelper.memcpy(k_TermParam.MerchCateCode, pParam.MerchCateCode, k_TermParam.MerchCateCode.length);
				MyHelper.memcpy(TermPara, offset, pParam.MerchCateCode, 0, k_TermParam.MerchCateCode.length);
				offset += k_TermParam.MerchCateCode.length;
				MyHelper.memcpy(k_TermParam.MerchId, pParam.MerchId, k_TermParam.MerchId.length);
				MyHelper.memcpy(TermPara, offset, pParam.MerchId, 0, k_TermParam.MerchId.length);
				offset += k_TermParam.MerchId.length;
				MyHelper.memcpy(k_TermParam.TermId, pParam.TermId, k_TermParam.TermId.length);
				MyHelper.memcpy(TermPara, offset, pParam.TermId, 0, k_TermParam.TermId.length);
				offset += k_TermParam.TermId.length;
				TermPara[offset++] = pParam.TerminalType;
				k_TermParam.TerminalType = pParam.TerminalType;
				MyHelper.memcpy(k_TermParam.Capability, pParam.Capability, k_TermParam.Capability.length);
				MyHelper.memcpy(TermPara, offset, pParam.Capability, 0, k_TermParam.Capability.length);
				offset += k_TermParam.Capability.length;
				MyHelper.memcpy(k_TermParam.ExCapability, pParam.ExCapability, k_TermParam.ExCapability.length);
				MyHelper.memcpy(TermPara, offset, pParam.ExCapability, 0, k_TermParam.ExCapability.length);
				offset += k_TermParam.ExCapability.length;
				k_TermParam.TransCurrExp = pParam.TransCurrExp;
				// The exponents go TransCurrExp, then ReferCurrExp, matching the read order in
				// InitTermPara.
				TermPara[offset++] = pParam.TransCurrExp;
				k_TermParam.ReferCurrExp = pParam.ReferCurrExp;
				TermPara[offset++] = pParam.ReferCurrExp;
				MyHelper.memcpy(k_TermParam.ReferCurrCode, pParam.ReferCurrCode, k_TermParam.ReferCurrCode.length);
				MyHelper.memcpy(TermPara, offset, pParam.ReferCurrCode, 0, k_TermParam.ReferCurrCode.length);
				offset += k_TermParam.ReferCurrCode.length;
				MyHelper.memcpy(k_TermParam.CountryCode, pParam.CountryCode, k_TermParam.CountryCode.length);
				MyHelper.memcpy(TermPara, offset, pParam.CountryCode, 0, k_TermParam.CountryCode.length);
				offset += k_TermParam.CountryCode.length;
				MyHelper.memcpy(k_TermParam.TransCurrCode, pParam.TransCurrCode, k_TermParam.TransCurrCode.length);
				MyHelper.memcpy(TermPara, offset, pParam.TransCurrCode, 0, k_TermParam.TransCurrCode.length);
				offset += k_TermParam.TransCurrCode.length;
			
				k_TermParam.ReferCurrCon = pParam.ReferCurrCon;
				// Only the low 32 bits of the long are stored, top byte first.
				TermPara[offset++] = (byte) (pParam.ReferCurrCon>>24);
				TermPara[offset++] = (byte) (pParam.ReferCurrCon>>16);
				TermPara[offset++] = (byte) (pParam.ReferCurrCon>>8);
				TermPara[offset++] = (byte) (pParam.ReferCurrCon>>0);

				// offset has reached 302 here, the whole record.
				termPfile.write(TermPara, offset);
				termPfile.close();
			}
		}

}
