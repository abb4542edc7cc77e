package com.bw.emvcore;

import java.util.Arrays;

/**
 * Static registry of card and terminal data elements. Each element has an ID from 0 to
 * ELEMENTS_NUM-1. ElementAttr holds its tag, maximum length and format, and k_EmvData holds its
 * current value. Both arrays use the same ID as index.
 */
public class Elements {

    /**
     * Must equal the number of ID constants below and the number of inielement calls in
     * eleAttrIni. All three are 124 now. Adding an element means changing all three together.
     */
    public static final int ELEMENTS_NUM = 124;

    /**
     * Format flags are separate bits from 4 upward. This leaves bits 1 and 2 free for FIX_LEN and
     * VAR_LEN, so one Attr short holds both. Test a flag with &, for example (Attr & ATTR_B) != 0.
     */
    public static final int ATTR_N = 4;
    public static final int ATTR_B = 8;
    public static final int ATTR_CN = 16;
    public static final int ATTR_AN = 32;
    public static final int ATTR_ANS = 64;

    /**
     * Counter for the ID constants. It must be declared above them: static fields initialise in
     * text order, so the IDs come out as 0, 1, 2 and so on. After class init it holds 124.
     */
    static int IDBASE = 0;

    /**
     * Length kind, ORed with one format flag into Attr. For example, VAR_LEN | ATTR_B = 2 | 8 =
     * 10, and FIX_LEN | ATTR_N = 1 | 4 = 5.
     */
    public static int FIX_LEN = 1;
    public static int VAR_LEN = 2;

    /**
     * The position of each constant in this list is its ID and its index into ElementAttr and
     * k_EmvData. The list order must match the order of the inielement calls in eleAttrIni.
     * Inserting or moving a constant here without moving its call there pairs IDs with the wrong
     * tag and length.
     */
    public static final int IIN = IDBASE++;
    public static final int IC_AID = IDBASE++;
    public static final int APP_LABEL = IDBASE++;
    public static final int TRACK2_E = IDBASE++;
    public static final int PAN = IDBASE++;
    public static final int ADF_FCI = IDBASE++;
    public static final int STEMP_1 = IDBASE++;
    public static final int STEMP_2 = IDBASE++;
    public static final int AMOUNT = IDBASE++;
    public static final int AIP = IDBASE++;
    public static final int ADF_NAME = IDBASE++;
    public static final int APP_PRIO = IDBASE++;
    public static final int AUTH_CODE = IDBASE++;
    public static final int AUTH_RESP = IDBASE++;
    public static final int CDOL1 = IDBASE++;
    public static final int CDOL2 = IDBASE++;
    public static final int CVM = IDBASE++;
    public static final int APK_ID = IDBASE++;
    public static final int IPK_CERT = IDBASE++;
    public static final int IA_DATA = IDBASE++;
    public static final int IPK_REM = IDBASE++;
    public static final int SS_APPDATA = IDBASE++;
    public static final int AFL = IDBASE++;
    public static final int TVR = IDBASE++;
    public static final int TDOL = IDBASE++;
    public static final int TC = IDBASE++;
    public static final int TRANS_DATE = IDBASE++;
    public static final int TSI = IDBASE++;
    public static final int TRANS_TYPE = IDBASE++;
    public static final int FCI_TEMP = IDBASE++;
    public static final int HOLDER_NAME = IDBASE++;
    public static final int EXP_DATE = IDBASE++;
    public static final int EF_DATE = IDBASE++;
    public static final int ICON_CODE = IDBASE++;
    public static final int TCURR_CODE = IDBASE++;
    public static final int LAN_PREFER = IDBASE++;
    public static final int SERV_CODE = IDBASE++;
    public static final int PAN_SEQ = IDBASE++;
    public static final int TCURR_EXP = IDBASE++;
    public static final int ISSUER_URL = IDBASE++;
    public static final int IBAN = IDBASE++;
    public static final int BIC = IDBASE++;
    public static final int ICON_CODE2 = IDBASE++;
    public static final int ICON_CODE3 = IDBASE++;
    public static final int ACQUIR_ID = IDBASE++;
    public static final int AMT_NUM = IDBASE++;
    public static final int AMT_OTH_NUM = IDBASE++;
    public static final int AMT_OTH = IDBASE++;
    public static final int APP_DISDATA = IDBASE++;
    public static final int TAID = IDBASE++;
    public static final int AUC = IDBASE++;
    public static final int APP_VER = IDBASE++;
    public static final int TAPP_VER = IDBASE++;
    public static final int HOLDER_EXT = IDBASE++;
    public static final int IACT_DEF = IDBASE++;
    public static final int IACT_DEN = IDBASE++;
    public static final int IACT_LINE = IDBASE++;
    public static final int IAPP_DATA = IDBASE++;
    public static final int ICODE_ID = IDBASE++;
    public static final int APRE_NAME = IDBASE++;
    public static final int LATC = IDBASE++;
    public static final int LOFF_LIMIT = IDBASE++;
    public static final int MCATE_CODE = IDBASE++;
    public static final int MERCH_ID = IDBASE++;
    public static final int PTRY_CNT = IDBASE++;
    public static final int TCON_CODE = IDBASE++;
    public static final int TFL_LIMIT = IDBASE++;
    public static final int TERM_ID = IDBASE++;
    public static final int TRISK_DATA = IDBASE++;
    public static final int IFD = IDBASE++;
    public static final int TRACK1 = IDBASE++;
    public static final int TRACK2 = IDBASE++;
    public static final int TRANS_TIME = IDBASE++;
    public static final int TAPK_ID = IDBASE++;
    public static final int UOFF_LIMIT = IDBASE++;
    public static final int AC = IDBASE++;
    public static final int CID = IDBASE++;
    public static final int PINK_CERT = IDBASE++;
    public static final int PINK_EXP = IDBASE++;
    public static final int PINK_REM = IDBASE++;
    public static final int IPK_EXP = IDBASE++;
    public static final int TERM_CAP = IDBASE++;
    public static final int CVR = IDBASE++;
    public static final int TERM_TYPE = IDBASE++;
    public static final int ATC = IDBASE++;
    public static final int UNPRE_NUM = IDBASE++;
    public static final int PDOL = IDBASE++;
    public static final int AMT_REF = IDBASE++;
    public static final int AREF_CURR = IDBASE++;
    public static final int TRCURR_CODE = IDBASE++;
    public static final int TRCURR_EXP = IDBASE++;
    public static final int ADD_CAP = IDBASE++;
    public static final int TSEQ_CNT = IDBASE++;
    public static final int ACURR_CODE = IDBASE++;
    public static final int ARCURR_EXP = IDBASE++;
    public static final int ACURR_EXP = IDBASE++;
    public static final int DAUTH_CODE = IDBASE++;
    public static final int ICPK_CERT = IDBASE++;
    public static final int ICPK_EXP = IDBASE++;
    public static final int ICPK_REM = IDBASE++;
    public static final int DDOL = IDBASE++;
    public static final int SDA_TAGLIST = IDBASE++;
    public static final int SD_APPDATA = IDBASE++;
    public static final int IC_DYNUM = IDBASE++;
    public static final int LOG_ENTRY = IDBASE++;
    public static final int MERCH_NAME = IDBASE++;
    public static final int LOG_FMT = IDBASE++;
    public static final int AVAILOFF_SPAMT = IDBASE++;
    public static final int HOLDER_CERT = IDBASE++;
    public static final int CERT_TYPE = IDBASE++;
    public static final int PRODUCT_INFO = IDBASE++;
    public static final int TERMTRA_QUA = IDBASE++;
    public static final int CRRDADD_PROC = IDBASE++;
    public static final int CARDAUTH_RELDATA = IDBASE++;
    public static final int CARDCVM_LMT = IDBASE++;
    public static final int CARDTRAS_QUA= IDBASE++;
    public static final int EC_RSTTHRES = IDBASE++;
    public static final int EC_IAC = IDBASE++;
    public static final int EC_BLMT = IDBASE++;
    public static final int EC_STL = IDBASE++;
    public static final int EC_BALANCE = IDBASE++;
    public static final int EC_TSI = IDBASE++;
    public static final int EC_TTL = IDBASE++;
    public static final int FCI_DISDATA = IDBASE++;

    /**
     * Two fixed 17-byte buffers, allocated when an instance is created.
     */
    static class APPLABEL_LIST
    {
        byte[] PreferAppName = new byte[17];
        byte[] AppLabel = new byte[17];

    }

    static  class ELEMENT_ATTR
    {
        int MaxLen;
        /**
         * Two-byte tags from 0x8000 upward turn negative when cast to short. For example,
         * (short)0x9F02 is -24830 and 0xBF0C is negative too. One-byte tags and tags like 0x5F20
         * stay positive. Compare against (short)0x.... or mask with & 0xFFFF before treating a tag
         * as unsigned.
         */
        short Tag;
        /**
         * Length kind bit ORed with at most one format flag.
         */
        short Attr;

    }

    /**
     * Current value of one element. Data is allocated once at ElementAttr MaxLen bytes. DataLen
     * counts the valid leading bytes, and 0 means the element is empty.
     */
    public static class ELEMENT_DATA
    {
        public int DataLen;
        public byte[] Data;
        public int UniqueFlag;
    } ;

    static class EXELEMENT_DATA
    {
        byte[] Data;
        int DataLen;
        short Tag;
    }

    /**
     * Indexed by element ID. Entries stay null until eleAttrIni runs.
     */
    public static ELEMENT_ATTR[] ElementAttr = new ELEMENT_ATTR[ELEMENTS_NUM];
    /**
     * Indexed by element ID. Entries stay null until eleDataIni runs, which needs ElementAttr
     * filled first.
     */
    public static ELEMENT_DATA[] k_EmvData = new ELEMENT_DATA[ELEMENTS_NUM];

    /**
     * The ExEmvData array length is fixed from this value at class init. Changing EXTAGNUM
     * afterwards does not resize the array.
     */
    public static int EXTAGNUM = 150;
    static int ExEmvId = 0;
    static EXELEMENT_DATA[] ExEmvData = new EXELEMENT_DATA[EXTAGNUM];

 //////////////////////////////////////////////////////////////////////////////////////
    public static void eleAttrIni()
    {
        // Fills ElementAttr in ID order: the first call is index 0 (IIN) and the last is index 123
        // (FCI_DISDATA). Must run before eleDataIni. More calls than ELEMENTS_NUM throw
        // ArrayIndexOutOfBoundsException. Fewer calls leave trailing entries null, and eleDataIni
        // then fails on them. Running it again overwrites the existing entries in place.
        int i=0;

        // Arguments are ID (taken from i), maximum length in bytes, tag, and length kind ORed with
        // format. The trailing comment names the element for that tag.
        inielement(i++,4,(short)0x42,(short) (Elements.FIX_LEN |Elements.ATTR_N)); // Issuer Identification Number (IIN)
        inielement(i++,16,(short)0x4F, (short) (Elements.VAR_LEN |Elements.ATTR_B)); // Application Identifier (AID)
        inielement(i++,16,(short)0x50, (short) (Elements.VAR_LEN |Elements.ATTR_ANS));// Application Label
        inielement(i++,20,(short)0x57,(short) (Elements.VAR_LEN |Elements.ATTR_B));// Track 2 Equivalent Data
        inielement(i++,10,(short)0x5A,(short) (Elements.VAR_LEN |Elements.ATTR_CN));// Application Primary Account Number (PAN)
        // MaxLen sets the size of the value buffer that eleDataIni allocates. Raising it after the
        // buffers exist has no effect on them, as explained there.
        inielement(i++,252,(short)0x6F,(short) (Elements.VAR_LEN |Elements.ATTR_B));// File Control Information (FCI) Template
        inielement(i++,256,(short)0x71, (short) (Elements.VAR_LEN |Elements.ATTR_B));// Issuer Script Template 1
        inielement(i++,256,(short)0x72,(short) (Elements.VAR_LEN |Elements.ATTR_B));// Issuer Script Template 2
        inielement(i++,4,(short)0x81,(short) (Elements.FIX_LEN |Elements.ATTR_B));// Amount, Authorised (Binary)
        inielement(i++,2,(short)0x82, (short) (Elements.FIX_LEN |Elements.ATTR_B));// Application Interchange Profile
        inielement(i++,16,(short)0x84, (short) (Elements.VAR_LEN |Elements.ATTR_B));// Dedicated File (DF) Name
        inielement(i++,2,(short)0x87, (short) (Elements.FIX_LEN |Elements.ATTR_B));// Application Priority Indicator
        inielement(i++,6,(short)0x89,(short) (Elements.FIX_LEN |Elements.ATTR_B));// Authorisation Code
        inielement(i++,2,(short)0x8A, (short) (Elements.FIX_LEN |Elements.ATTR_AN));// Authorisation Response Code
        inielement(i++,252,(short)0x8C,(short)(Elements.VAR_LEN |Elements.ATTR_B));// Card Risk Management Data Object List 1 (CDOL1)
        inielement(i++,252,(short)0x8D, (short) (Elements.VAR_LEN |Elements.ATTR_B));// Card Risk Management Data Object List 2 (CDOL2)
        inielement(i++,252,(short)0x8E,(short)( Elements.VAR_LEN |Elements.ATTR_B));// Cardholder Verification Method (CVM) List
        inielement(i++,2,(short)0x8F, (short) (Elements.FIX_LEN |Elements.ATTR_B));// Certification Authority Public Key Index
        inielement(i++,248,(short)0x90,(short) (Elements.VAR_LEN |Elements.ATTR_B));// Issuer Public Key Certificate
        inielement(i++,16,(short)0x91,(short) (Elements.VAR_LEN |Elements.ATTR_B));// Issuer Authentication Data
        inielement(i++,248,(short)0x92,(short) (Elements.VAR_LEN |Elements.ATTR_B));// Issuer Public Key Remainder
        inielement(i++,248,(short) 0x93, (short)(Elements.VAR_LEN |Elements.ATTR_B));// Signed Static Application Data
        inielement(i++,256,(short)0x94, (short)(Elements.VAR_LEN |Elements.ATTR_B));// Application File Locator (AFL)
        inielement(i++,6,(short)0x95, (short) (Elements.FIX_LEN |Elements.ATTR_B));// Terminal Verification Results (TVR)
        inielement(i++,252,(short)0x97, (short) (Elements.VAR_LEN |Elements.ATTR_B));// Transaction Certificate Data Object List (TDOL)
        inielement(i++,20,(short)0x98, (short) (Elements.FIX_LEN |Elements.ATTR_B));// Transaction Certificate (TC) Hash Value
        inielement(i++,4,(short)0x9A, (short) (Elements.FIX_LEN |Elements.ATTR_N));// Transaction Date
        inielement(i++,2,(short)0x9B, (short) (Elements.FIX_LEN |Elements.ATTR_B));// Transaction Status Information
        inielement(i++,2,(short)0x9C,(short) (Elements.FIX_LEN |Elements.ATTR_N));// Transaction Type
        inielement(i++,256,(short)0xA5, (short) (Elements.VAR_LEN |Elements.ATTR_B));// FCI Proprietary Template
        inielement(i++,26,(short)0x5F20, (short) (Elements.VAR_LEN |Elements.ATTR_ANS));// Cardholder Name
        inielement(i++,4,(short)0x5F24, (short) (Elements.FIX_LEN |Elements.ATTR_N));// Application Expiration Date
        inielement(i++,4,(short)0x5F25, (short) (Elements.FIX_LEN |Elements.ATTR_N));// Application Effective Date
        inielement(i++,2,(short)0x5F28, (short) (Elements.FIX_LEN |Elements.ATTR_N));// Issuer Country Code
        inielement(i++,2,(short)0x5F2A, (short) (Elements.FIX_LEN |Elements.ATTR_N));// Transaction Currency Code
        inielement(i++,8,(short)0x5F2D, (short) (Elements.VAR_LEN |Elements.ATTR_AN));// Language Preference
        inielement(i++,2,(short)0x5F30, (short) (Elements.FIX_LEN |Elements.ATTR_N));// Service Code
        inielement(i++,2,(short)0x5F34, (short) (Elements.FIX_LEN |Elements.ATTR_N));// PAN Sequence Number
        inielement(i++,2,(short)0x5F36, (short) (Elements.FIX_LEN |Elements.ATTR_N));// Transaction Currency Exponent
        inielement(i++,256,(short)0x5F50, (short) (Elements.VAR_LEN |Elements.ATTR_ANS));// Issuer URL
        inielement(i++,34,(short)0x5F53, (short) (Elements.VAR_LEN |Elements.ATTR_B));// International Bank Account Number (IBAN)
        inielement(i++,12,(short)0x5F54, (short) (Elements.VAR_LEN |Elements.ATTR_B));// Bank Identifier Code (BIC)
        inielement(i++,2,(short)0x5F55, (short) (Elements.FIX_LEN |Elements.ATTR_AN));// Issuer Country Code (alpha2)
        inielement(i++,4,(short)0x5F56, (short) (Elements.FIX_LEN |Elements.ATTR_AN));// Issuer Country Code (alpha3)
        inielement(i++,6,(short)0x9F01, (short) (Elements.FIX_LEN |Elements.ATTR_N));// Acquirer Identifier
        inielement(i++,6,(short)0x9F02, (short) (Elements.FIX_LEN |Elements.ATTR_N));// Amount, Authorised (Numeric)
        inielement(i++,6,(short)0x9F03, (short) (Elements.FIX_LEN |Elements.ATTR_N));// Amount, Other (Numeric)
        inielement(i++,4,(short)0x9F04, (short) (Elements.FIX_LEN |Elements.ATTR_B));// Amount, Other (Binary)
        inielement(i++,32,(short)0x9F05, (short) (Elements.VAR_LEN |Elements.ATTR_B));// Application Discretionary Data
        inielement(i++,16,(short)0x9F06, (short) (Elements.VAR_LEN |Elements.ATTR_B));// Application Identifier (AID) - terminal
        inielement(i++,2,(short)0x9F07, (short) (Elements.FIX_LEN |Elements.ATTR_B));// Application Usage Control
        inielement(i++,2,(short)0x9F08, (short) (Elements.FIX_LEN |Elements.ATTR_B));// Application Version Number - card
        inielement(i++,2,(short)0x9F09, (short) (Elements.FIX_LEN |Elements.ATTR_B));// Application Version Number - terminal
        inielement(i++,46,(short)0x9F0B, (short) (Elements.VAR_LEN |Elements.ATTR_ANS));// Cardholder Name Extended
        inielement(i++,6,(short)0x9F0D, (short) (Elements.FIX_LEN |Elements.ATTR_B));// Issuer Action Code - Default
        inielement(i++,6,(short)0x9F0E, (short) (Elements.FIX_LEN |Elements.ATTR_B));// Issuer Action Code - Denial
        inielement(i++,6,(short)0x9F0F, (short) (Elements.FIX_LEN |Elements.ATTR_B));// Issuer Action Code - Online
        inielement(i++,32,(short)0x9F10, (short) (Elements.VAR_LEN |Elements.ATTR_B));// Issuer Application Data
        inielement(i++,2,(short)0x9F11, (short) (Elements.FIX_LEN |Elements.ATTR_N));// Issuer Code Table Index
        inielement(i++,20,(short)0x9F12, (short) (Elements.VAR_LEN |Elements.ATTR_ANS));// Application Preferred Name
        inielement(i++,2,(short)0x9F13, (short) (Elements.FIX_LEN |Elements.ATTR_B));// Last Online ATC Register
        inielement(i++,2,(short)0x9F14, (short) (Elements.FIX_LEN |Elements.ATTR_B));// Lower Consecutive Offline Limit
        inielement(i++,2,(short)0x9F15, (short) (Elements.FIX_LEN |Elements.ATTR_N));// Merchant Category Code
        inielement(i++,16,(short)0x9F16, (short) (Elements.FIX_LEN |Elements.ATTR_ANS));// Merchant Identifier
        inielement(i++,2,(short)0x9F17, (short) (Elements.FIX_LEN |Elements.ATTR_B));// PIN Try Counter
        inielement(i++,2,(short)0x9F1A, (short) (Elements.FIX_LEN |Elements.ATTR_N));// Terminal Country Code
        inielement(i++,4,(short)0x9F1B, (short) (Elements.FIX_LEN |Elements.ATTR_B));// Terminal Floor Limit
        inielement(i++,8,(short)0x9F1C, (short) (Elements.FIX_LEN |Elements.ATTR_AN));// Terminal Identification
        inielement(i++,8,(short)0x9F1D, (short) (Elements.VAR_LEN |Elements.ATTR_B));// Terminal Risk Management Data
        inielement(i++,8,(short)0x9F1E, (short) (Elements.FIX_LEN |Elements.ATTR_AN));// Interface Device (IFD) Serial Number
        inielement(i++,256,(short)0x9F1F, (short) (Elements.VAR_LEN |Elements.ATTR_ANS));// Track 1 Discretionary Data
        inielement(i++,256,(short)0x9F20, (short) (Elements.VAR_LEN |Elements.ATTR_CN));// Track 2 Discretionary Data
        inielement(i++,4,(short)0x9F21, (short) (Elements.FIX_LEN |Elements.ATTR_N));// Transaction Time
        inielement(i++,2,(short)0x9F22, (short) (Elements.FIX_LEN |Elements.ATTR_B));// Certification Authority Public Key Index - terminal
        inielement(i++,2,(short)0x9F23, (short) (Elements.FIX_LEN |Elements.ATTR_B));// Upper Consecutive Offline Limit
        inielement(i++,8,(short)0x9F26, (short) (Elements.FIX_LEN |Elements.ATTR_B));// Application Cryptogram
        inielement(i++,2,(short)0x9F27, (short) (Elements.FIX_LEN |Elements.ATTR_B));// Cryptogram Information Data
        inielement(i++,248,(short)0x9F2D, (short) (Elements.VAR_LEN |Elements.ATTR_B));// ICC PIN Encipherment Public Key Certificate
        inielement(i++,4,(short)0x9F2E, (short) (Elements.VAR_LEN |Elements.ATTR_B));// ICC PIN Encipherment Public Key Exponent
        inielement(i++,248,(short)0x9F2F, (short) (Elements.VAR_LEN |Elements.ATTR_B));// ICC PIN Encipherment Public Key Remainder
        inielement(i++,4,(short)0x9F32, (short) (Elements.VAR_LEN |Elements.ATTR_B));// Issuer Public Key Exponent
        inielement(i++,4,(short)0x9F33, (short) (Elements.FIX_LEN |Elements.ATTR_B));// Terminal Capabilities
        inielement(i++,4,(short)0x9F34, (short) (Elements.FIX_LEN |Elements.ATTR_B));// Cardholder Verification Method (CVM) Results
        inielement(i++,2,(short)0x9F35, (short) (Elements.VAR_LEN |Elements.ATTR_N));// Terminal Type
        inielement(i++,2,(short)0x9F36, (short) (Elements.FIX_LEN |Elements.ATTR_B));// Application Transaction Counter (ATC)
        inielement(i++,4,(short)0x9F37, (short) (Elements.FIX_LEN |Elements.ATTR_B));// Unpredictable Number
        inielement(i++,256,(short)0x9F38, (short) (Elements.VAR_LEN |Elements.ATTR_B));// Processing Options Data Object List (PDOL)
        inielement(i++,4,(short)0x9F3A, (short) (Elements.FIX_LEN |Elements.ATTR_B));// Amount, Reference Currency
        inielement(i++,8,(short)0x9F3B, (short) (Elements.VAR_LEN |Elements.ATTR_N));// Application Reference Currency
        inielement(i++,2,(short)0x9F3C, (short) (Elements.FIX_LEN |Elements.ATTR_N));// Transaction Reference Currency Code
        inielement(i++,2,(short)0x9F3D, (short) (Elements.FIX_LEN |Elements.ATTR_N));// Transaction Reference Currency Exponent
        inielement(i++,6,(short)0x9F40, (short) (Elements.FIX_LEN |Elements.ATTR_B));// Additional Terminal Capabilities
        inielement(i++,4,(short)0x9F41, (short) (Elements.VAR_LEN |Elements.ATTR_N));// Transaction Sequence Counter
        inielement(i++,2,(short)0x9F42, (short) (Elements.FIX_LEN |Elements.ATTR_N));// Application Currency Code
        inielement(i++,4,(short)0x9F43, (short) (Elements.VAR_LEN |Elements.ATTR_N));// Application Reference Currency Exponent
        inielement(i++,2,(short)0x9F44, (short) (Elements.FIX_LEN |Elements.ATTR_N));// Application Currency Exponent
        inielement(i++,2,(short)0x9F45, (short) (Elements.FIX_LEN |Elements.ATTR_B));// Data Authentication Code
        inielement(i++,248,(short)0x9F46, (short) (Elements.VAR_LEN |Elements.ATTR_B));// ICC Public Key Certificate
        inielement(i++,4,(short)0x9F47, (short) (Elements.VAR_LEN |Elements.ATTR_B));// ICC Public Key Exponent
        inielement(i++,248,(short)0x9F48, (short) (Elements.VAR_LEN |Elements.ATTR_B));// ICC Public Key Remainder
        // This entry is marked FIX_LEN with a 252-byte maximum, unlike the other data object lists
        // here (CDOL1, CDOL2, TDOL, PDOL), which are VAR_LEN.
        inielement(i++,252,(short)0x9F49, (short) (Elements.FIX_LEN |Elements.ATTR_B));// Dynamic Data Authentication Data Object List (DDOL)
        inielement(i++,256,(short)0x9F4A, (short) (Elements.VAR_LEN |Elements.ATTR_B));// Static Data Authentication Tag List
        inielement(i++,248,(short)0x9F4B, (short) (Elements.VAR_LEN |Elements.ATTR_B));// Signed Dynamic Application Data
        inielement(i++,8,(short)0x9F4C, (short) (Elements.VAR_LEN |Elements.ATTR_B));// ICC Dynamic Number
        inielement(i++,2,(short)0x9F4D, (short) (Elements.FIX_LEN |Elements.ATTR_B));// Log Entry
        inielement(i++,256,(short)0x9F4E, (short) (Elements.VAR_LEN |Elements.ATTR_ANS));// Merchant Name and Location
        inielement(i++,256,(short)0x9F4F, (short) (Elements.VAR_LEN |Elements.ATTR_B));// Log Format
        inielement(i++,7,(short)0x9F5D, (short) (Elements.FIX_LEN |Elements.ATTR_N));// Available Offline Spending Amount
        inielement(i++,40,(short)0x9F61, (short) (Elements.VAR_LEN |Elements.ATTR_AN));// Cardholder Certificate Number
        inielement(i++,2,(short)0x9F62, (short) (Elements.FIX_LEN |Elements.ATTR_CN));// Cardholder Certificate Type
        inielement(i++,16,(short)0x9F63, (short) (Elements.FIX_LEN |Elements.ATTR_B));// Product Identification Information
        inielement(i++,5,(short)0x9F66, (short) (Elements.FIX_LEN |Elements.ATTR_B));// Terminal Transaction Qualifiers
        inielement(i++,5,(short)0x9F68, (short) (Elements.FIX_LEN |Elements.ATTR_B));// Card Additional Processes
        inielement(i++,17,(short)0x9F69, (short) (Elements.VAR_LEN |Elements.ATTR_B));// Card Authentication Related Data
        inielement(i++,7,(short)0x9F6B, (short) (Elements.FIX_LEN |Elements.ATTR_N));// Card CVM Limit
        inielement(i++,3,(short)0x9F6C, (short) (Elements.FIX_LEN |Elements.ATTR_B));// Card Transaction Qualifiers
        inielement(i++,6,(short)0x9F6D, (short) (Elements.FIX_LEN |Elements.ATTR_N));// EC Reset Threshold
        inielement(i++,6,(short)0x9F74, (short) (Elements.FIX_LEN |Elements.ATTR_B));// EC Issuer Authorization Code
        inielement(i++,6,(short)0x9F77, (short) (Elements.FIX_LEN |Elements.ATTR_N));// EC Balance Limit
        inielement(i++,6,(short)0x9F78, (short) (Elements.FIX_LEN |Elements.ATTR_N));// EC Single Transaction Limit
        inielement(i++,6,(short)0x9F79, (short) (Elements.FIX_LEN |Elements.ATTR_N));// EC Balance
        inielement(i++,1,(short)0x9F7A, (short) (Elements.FIX_LEN |Elements.ATTR_B));// EC Terminal Support Indicator
        inielement(i++,6,(short)0x9F7B, (short) (Elements.FIX_LEN |Elements.ATTR_N));// EC Terminal Transaction Limit
        // This entry carries only VAR_LEN and no format flag, so every ATTR_ test on it is false.
        inielement(i++,222,(short)0xBF0C, (short) Elements.VAR_LEN);// FCI Issuer Discretionary Data
    }

    /**
     * Sets the attributes for one ID. An existing ELEMENT_ATTR object is reused rather than
     * replaced, so anyone holding a reference to ElementAttr[idx] sees the new values.
     */
    private static void inielement(int idx, int MaxLen, short Tag, short Attr)
    {
        if (ElementAttr[idx] == null) {
            ElementAttr[idx] = new ELEMENT_ATTR();
        }
        ElementAttr[idx].MaxLen = MaxLen;
        ElementAttr[idx].Tag = Tag;
        ElementAttr[idx].Attr = Attr;
    }

    /**
     * Resets every element value to empty. On the first call it allocates each Data buffer at
     * MaxLen bytes. On later calls it keeps the same buffers, zeroes them and sets DataLen to 0.
     * Buffer sizes therefore stay as they were at first allocation even if eleAttrIni later
     * changes MaxLen. UniqueFlag is not touched on either path.
     */
    public static void eleDataIni()
    {
        for (int i = 0; i < ELEMENTS_NUM; i++) {
            if (k_EmvData[i] == null) {
                k_EmvData[i] = new ELEMENT_DATA();
                k_EmvData[i].DataLen = 0;
                // A NullPointerException here means eleAttrIni has not filled this ID yet.
                int len = ElementAttr[i].MaxLen;
                k_EmvData[i].Data = new byte[len];
                // A new Java byte array already starts as all zeros, so this fill leaves the
                // contents unchanged.
                Arrays.fill(k_EmvData[i].Data, (byte) 0);
            } else {
                // Clearing DataLen is enough to mark the element empty. The zero fill also wipes
                // the earlier value bytes from the reused buffer.
                k_EmvData[i].DataLen = 0;
                int maxLen = ElementAttr[i].MaxLen;
                Arrays.fill(k_EmvData[i].Data, (byte) 0);
            }
        }
    }
}
