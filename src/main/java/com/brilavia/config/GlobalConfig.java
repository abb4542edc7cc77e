/*
 * Holds app-wide constants: a version label, a debug flag, the preferences file name, storage
 * paths, and many string keys and short code values. Most members are final strings, each holding
 * its literal key. PackageName and the three package-based paths are mutable static state. They
 * start out pointing at a fixed package's private data directory, and setPackageName rebuilds
 * them. Code that reads ZipFilePath, FilePath or SIGN_FILE_PATH sees the defaults until
 * setPackageName has run. Nothing here is synchronized.
 */
package com.brilavia.config;

public class GlobalConfig {
	
	// APP版本号定义
	public static final String VERSION_CODE="快刷中间件 Android版 V1.0";
	
	// 是否Debug模式
	public static final boolean isDebug=false;
	
	/**
	 * PackageName starts null, and getPackageName returns null until setPackageName has been
	 * called.
	 */
	public static String PackageName = null;  
	public static String getPackageName() {
		return PackageName;
	}
	/**
	 * Rebuilds all three paths from the given name. For example, "com.example.pay" gives FilePath
	 * "/data/data/com.example.pay/pem/" and ZipFilePath "/data/data/com.example.pay/pem/test.zip".
	 * A null name is concatenated as the text "null" into each path.
	 */
	public static void setPackageName(String packageName) {
		PackageName = packageName;
		ZipFilePath = "/data/data/" + PackageName +  "/pem/test.zip";
		FilePath = "/data/data/" + PackageName + "/pem/";
		SIGN_FILE_PATH = "/data/data/" + PackageName + "/signphoto/";
	} 
	/**
	 * Default paths used before setPackageName runs; they are non-final so that setPackageName can
	 * overwrite them.
	 */
	public static String ZipFilePath="/data/data/com.brilavia.qmoneyproject/pem/test.zip";
	/**
	 * XConfig joins FilePath directly with the stored certificate name, so it must keep its
	 * trailing slash.
	 */
	public static String FilePath="/data/data/com.brilavia.qmoneyproject/pem/";
	public static String SIGN_FILE_PATH="/data/data/com.brilavia.qmoneyproject/signphoto/";
	
	// SharedPreferences文件名
	public static final String SETTING_NAME="brilaviaSetting";

	// 签购单文件存放路径
	public static final String BatchPath = "/sdcard/BrilaviaSignphoto/";
	/**
	 * Key names in the brilaviaSetting preferences file. PEMNAME holds the certificate file name
	 * read by XConfig.isActivation and initPem.
	 */
	public static final String PEMNAME = "pemname";
	/**
	 * PROOF and PERMISSION are plain key strings whose values match their lower-cased names.
	 */
	public static final String PROOF = "proof";
	public static final String PERMISSION = "permission";
	
	// key
	public static final String REQTIME = "reqTime";
	/**
	 * Each key's value is the exact field name written or read, so changing a value changes the
	 * name every user of the constant sends or looks up.
	 */
	public static final String AUTHCODE = "authCode";
	public static final String PAN = "pan";
	public static final String IMEI = "imei";
	public static final String IMSI = "imsi";
	public static final String ORDERID = "orderId";
	public static final String TXNTYPE = "txnType";
	public static final String TERMID = "termId";
	public static final String TERMTXNTIME = "termTxnTime";
	public static final String TERMTRACENO = "termTraceNo";
	public static final String BIZTYPE = "bizType";
	public static final String TXNFLAG = "txnFlag";
	public static final String AMT = "amt";
	/**
	 * Here the constant names and values differ: BALANCEACCOUNTID holds "stlMerchantId" and
	 * BALANCEACCOUNTNAME holds "stlMerchantName". Search by the value when tracing these fields.
	 */
	public static final String BALANCEACCOUNTID = "stlMerchantId";
	public static final String BALANCEACCOUNTNAME = "stlMerchantName";
	public static final String PRODUCTNAME = "productName";
	public static final String MERCHANTID = "merchantId";
	public static final String MERCHANTNAME = "merchantName";
	public static final String CARDORG = "cardOrg";
	public static final String SRVCODE = "srvCode";
	public static final String ENCTRACK = "encTrack";
	public static final String TRACK2 = "track2";
	public static final String TRACK3 = "track3";
	public static final String APPENDDATA = "appendData";
	/**
	 * The names also differ from the values here: CUSTOMER_NAME is "holderName",
	 * CUSTOMER_PAPERS_TYPE is "idType" and CUSTOMER_PAPERS_ID is just "id".
	 */
	public static final String CUSTOMER_NAME = "holderName";
	public static final String CUSTOMER_PAPERS_TYPE = "idType";
	public static final String CUSTOMER_PAPERS_ID = "id";
	public static final String CUSTOMER_EMAIL = "email";
	
	public static final String RESPONSECODE = "responseCode";
	public static final String RESPONSEMSG = "responseMsg";
	public static final String ISSUER = "issuer";
	public static final String IDTXN = "idTxn";

	public static final String LONGITUDE = "longitude";
	public static final String LATITUDE = "latitude";
	
	/**
	 * Each SystemCode constant's value equals the suffix of its name, for example SystemCode96 is
	 * "96".
	 */
	public static final String SystemCode00 = "00";
	public static final String SystemCode96 = "96";
	public static final String SystemCodeR0 = "R0";
	public static final String SystemCodeR1 = "R1";
	public static final String SystemCodeC0 = "C0";
	
	public static final String TERMBATCHNO = "termBatchNo";
	public static final String TERMOPERID = "termOperId";
	
	// returns
	public static final String MSGCONTENT = "msgContent";
	/**
	 * Key strings grouped under the returns heading; as with the keys above, each value is the
	 * literal name looked up.
	 */
	public static final String MERNAME = "merName";
	public static final String SALESTOTAL = "salesTotal";
	public static final String REFUNDTOTAL = "refundTotal";
	public static final String TOTAL = "total";
	public static final String MEBCODE = "mebCode";
	public static final String ORIGAUTHCODE = "origAuthCode";
	public static final String TXNTIME = "txnTime";
	public static final String PRETERMTXNTIME = "preTermTxnTime";
	public static final String PRETERMTRACENO = "preTermTraceNo";
	public static final String SALESCOUNT = "salesCount";
	public static final String REFUNDCOUNT = "refundCount";
	public static final String REFERENCE_ID = "referenceId";
	public static final String RETURNS_MONEY = "returns_money";
	public static final String RETURNS_PHONE = "returns_phone";
	public static final String RETURNS_AUTHORIZE = "returns_authorize";
	public static final String RETURNS_REFERENCE = "returns_reference";
	public static final String CURRENTPOS = "currentpos";
	
	/**
	 * Unlike its neighbours, MAC is not final, so any code can reassign it and change the key used
	 * from then on.
	 */
	public static String MAC = "mac";
	public static final String APPVERSION = "appVersion";
	public static final String STATIC_APPVERSION = "MP_AND_MID_S2_paysvc_02_00_yyyyMMdd_01";

	public static final String HASPIN = "hasPin";
	
	// 刷卡器
	public static final String KSN = "ksn";
	
	// 刷卡器加密与未加密 关键字
	public static final String BRUSHLASTUSE = "brushlastuse";
	public static final String BRUSH_MERCHANT = "brushMerchant";
	public static final String BRUSH_MODEL = "brushModel";
	public static final String BRUSH_ENCRYPT = "brushEncrypt";
	public static final String BRUSH_ID = "brushID";
	
	public static final String CALLACTIVITY = "callactivity";
	
	public static final String VERSION = "version";
	/**
	 * ORDER_ID, orderId and the earlier ORDERID all hold "orderId" and can be used
	 * interchangeably, but editing one leaves the others unchanged.
	 */
	public static final String ORDER_ID = "orderId";
	public static final String orderId = "orderId";
	
	public static final String PHONENO = "phoneNo";
	
	public static final String PASSWORD = "password";
	public static final String SIGNTYPE = "signType";
	public static final String SIGNFLAG = "signFlag";
	
	public static final String VPATH = "vpath";
	/**
	 * ERROECODE is used as it is spelled; its value is "errorCode".
	 */
	public static final String ERROECODE = "errorCode";
	public static final String ERRORMSG = "errorMsg";
	/**
	 * The TXNFLAG_ constants are single-letter values, each equal to its name's suffix.
	 */
	public static final String TXNFLAG_P = "P";
	public static final String TXNFLAG_F = "F";
	public static final String TXNFLAG_C = "C";
	public static final String TXNFLAG_T = "T";
	public static final String TXNFLAG_I = "I";
	public static final String TXNFLAG_S = "S";
	public static final String TXNFLAG_E = "E";
	
	public static final String USERNAME = "username";
	
	/**
	 * BATCH_NUMBER's value uses an underscore style, unlike the camel-case keys around it.
	 */
	public static final String BATCH_NUMBER = "batch_number";
	public static final String ORIGIDTXN = "origIdTxn";
	public static final String ACTICODE ="actiCode";
	public static final String ACTIID = "actiId";
	public static final String SIGN= "sign";
}
