/*
 * Keeps the terminal's EC settings and checks whether a transaction can use them. TermEcInit loads
 * fixed defaults into gl_tParam and passes them to EMVSetTmECParam, which writes the flag, the
 * EC_TSI element, and the TTL flag and value. emvCheckECTrans then compares TermPara.AuthAmt with
 * that TTL, or with the selected app's floor limit. emvGetECBalance and emvGetECRstThreshold read
 * two 6-byte values from the card into the shared Elements.k_EmvData table. emvCheckECTransACType
 * reads those values back from there, so it uses whatever those elements hold at the time.
 */
package com.bw.emvcore;

import com.bw.dev.PosIcc;
import com.bw.dev.PosPicc;
import com.bw.utils.helper.MyHelper;

import java.math.BigInteger;
import java.util.Arrays;

public class Ec {

    /**
     * Set by EMVSetTmECParam from ucECTSIVal, or cleared to 0 when the parameters are null or
     * ucECTSIFlg is 0.
     */
    public static int gl_ucTmECTransFlg = 0;
    public static int gl_ucTmECTTLFlg = 0;
    /**
     * Held as an int because emvSetTmECTTLVal casts its long argument, so values outside the int
     * range wrap.
     */
    public static int gl_ulTmECTTL = 0;

    public static int EcBalance   = -1;
    public static int g_EcLimit = 1000;

	
    public static class EMV_TMECPARAM {
        public int ucECTSIFlg;
        public int ucECTSIVal;
        public int ucECTTLFlg;
        public long ulECTTLVal;
    }


    /**
     * Created lazily by TermEcInit and reused on later calls.
     */
    static EMV_TMECPARAM gl_tParam = null;

    /**
     * Overwrites every field of gl_tParam with fixed defaults (TSI flag on with value 1, TTL flag
     * on with 1000) and applies them, so afterwards EC_TSI holds 1 and the TTL is 1000.
     */
    static void TermEcInit() {
        if (gl_tParam == null)
            gl_tParam = new EMV_TMECPARAM();
        gl_tParam.ucECTSIFlg = 1;
        gl_tParam.ucECTSIVal = 0x01;
        gl_tParam.ucECTTLFlg = 1;
        gl_tParam.ulECTTLVal = 1000;
        EMVSetTmECParam(gl_tParam);
        return;
    }

    public static void emvSetTmECTTLVal(long ulVal) {
        gl_ulTmECTTL = (int) ulVal;
    }

    public static long emvGetTmECTTLVal() {
        return gl_ulTmECTTL;
    }

    public static void emvSetTmECTTLFlg(int ucFlg) {
        gl_ucTmECTTLFlg = ucFlg;
    }

    public static int emvGetTmECTTLFlg() {
        return gl_ucTmECTTLFlg;
    }

    public static void emvSetTmECTSI(int ucVal) {
        // Stores the value as a one-byte element, so only the low 8 bits of ucVal survive the byte
        // cast.
        Elements.k_EmvData[Elements.EC_TSI].DataLen = 1;
        Elements.k_EmvData[Elements.EC_TSI].Data[0] = (byte) ucVal;
    }

    public static void emvSetTmECTransFlg(int ucFlg) {
        gl_ucTmECTransFlg = ucFlg;
    }

    public static int emvGetTmECTransFlg() {
        return gl_ucTmECTransFlg;
    }

    /**
     * Returns 0 only when EC_TSI is non-zero, the TRANS_TYPE byte is 0x00 and AuthAmt is strictly
     * below the limit; every other case returns -1. With the TTL flag at 1 and a TTL of 1000, an
     * amount of 999 gives 0 and an amount of 1000 gives -1.
     */
    public static int emvCheckECTrans() {
        int i;

        i = -1;
        do {
            if (!(Elements.k_EmvData[Elements.EC_TSI].Data[0] != 0) || (Elements.k_EmvData[Elements.TRANS_TYPE].Data[0] != 0x00)) {
                break;
            }

            if (emvGetTmECTTLFlg() == 1) {
                long ltmp = emvGetTmECTTLVal();
                // The long limit passes through its decimal string to become a BigInteger that can
                // be compared with AuthAmt.
                String s=String.valueOf(ltmp);
                BigInteger bigi = new BigInteger(s);
                if(TermPara.AuthAmt.compareTo(bigi)>=0) break;
            } else {
                // When the TTL flag is not 1, the floor limit of the application at k_SelAppNo is
                // used instead.
                long ltmp = AppList.k_AppList[AppList.k_SelAppNo].FloorLimit;
                String s=String.valueOf(ltmp);
                BigInteger bigi = new BigInteger(s);
                if(TermPara.AuthAmt.compareTo(bigi)>=0) break;
            }

            i = 0;
        }
        while (false);
        return i;
    }

    /**
     * Clears the flag and EC_TSI first, so a null parameter (which returns -9) or a zero
     * ucECTSIFlg leaves both at 0; otherwise returns 0.
     */
    static int EMVSetTmECParam(EMV_TMECPARAM tParam) {
        int i = 0;
        emvSetTmECTransFlg(0);
        emvSetTmECTSI(0);

        do {
            if (tParam == null) {
                i = -9;
                break;
            }

            if (tParam.ucECTSIFlg == 0) {
                break;
            }
            emvSetTmECTransFlg(tParam.ucECTSIVal);
            emvSetTmECTSI(tParam.ucECTSIVal);

            // The TTL flag is stored even when it is 0, but the TTL value is replaced only when
            // the flag is 1, so a disabled TTL keeps the older value.
            emvSetTmECTTLFlg(tParam.ucECTTLFlg);
            if (tParam.ucECTTLFlg == 1) {
                emvSetTmECTTLVal(tParam.ulECTTLVal);
            }
        }
        while (false);

        return i;
    }

    /**
     * Returns 1 when the balance covers AuthAmt and what remains is at least the reset threshold.
     * Otherwise it returns 2 if the low nibble of the first TERM_TYPE byte is 1, 2, 4 or 5, and 1
     * for any other nibble. Example: balance 5000, amount 1000 and threshold 3000 leave 4000 and
     * return 1; with a threshold of 4500 the result depends on TERM_TYPE.
     */
    public static int emvCheckECTransACType() {
        int i;
        long ulECRstThres;
        long ulECB;

        i = 1;
        do {
            // Both values come from the elements filled by emvGetECBalance and
            // emvGetECRstThreshold, each converted over 6 bytes.
            ulECB = MyHelper.StrToLongByLen(Elements.k_EmvData[Elements.EC_BALANCE].Data, 6);
            ulECRstThres = MyHelper.StrToLongByLen(Elements.k_EmvData[Elements.EC_RSTTHRES].Data, 6);


            String st=String.valueOf(ulECB);
            BigInteger bigulECB = new BigInteger(st);
            if(bigulECB.compareTo(TermPara.AuthAmt)>=0)
            {
                bigulECB=bigulECB.subtract(TermPara.AuthAmt);
                st=String.valueOf(ulECRstThres);
                BigInteger bigulECRstThres = new BigInteger(st);
                if ((bigulECB.compareTo(bigulECRstThres)>=0)  ) {
                    break;
                }
            }

            char ucTmOnlineCap = (char) (Elements.k_EmvData[Elements.TERM_TYPE].Data[0] & 0x0F);

            if (ucTmOnlineCap == 1 || ucTmOnlineCap == 2 || ucTmOnlineCap == 4 || ucTmOnlineCap == 5) {
                i = 2;
            }
        }
        while (false);
        return i;
    }


    /**
     * Mode 1 reads through PosIcc and any other mode through PosPicc, both passing 0x79. Returns 0
     * after storing the 6-byte value in EC_BALANCE. Returns -9 when the read fails or the tag is
     * absent or not 6 bytes long, leaving EC_BALANCE as it was.
     */
    public static int emvGetECBalance(int mode) {
        int i, j;
        int rsplen;
        byte[] buff = new byte[10];
        byte[] sw = new byte[2];
        byte[] tPtr = null;

        i = -9;
        Arrays.fill(buff,(byte)0);
        do {

            if (mode == 1) {
                j = PosIcc.IccGetData((byte)0x79, buff, sw);
            }
            else {
                j = PosPicc.PiccGetData((byte)0x79, buff, sw);
            }
            // A negative result means the read failed; otherwise the result is the response length
            // handed to SearchTLV.
            if (j < 0)
                break;
            rsplen=j;

            // tag 9F79 holds the EC balance
            tPtr = Tlv_Fci.SearchTLV(0, (short)0x9F79, buff, rsplen);
            if (tPtr == null || tPtr.length != 6) break;
            MyHelper.memcpy(Elements.k_EmvData[Elements.EC_BALANCE].Data, tPtr, tPtr.length);
            Elements.k_EmvData[Elements.EC_BALANCE].DataLen = tPtr.length;


            i = 0;
        }
        while (false);
        return i;
    }

    /**
     * Follows the same flow as emvGetECBalance, with 0x6D and EC_RSTTHRES in place of 0x79 and
     * EC_BALANCE.
     */
    public static int emvGetECRstThreshold(int mode) {
        int i, j;
        int rsplen;
        byte[] buff = new byte[10];
        byte[] sw = new byte[2];
        byte[] tPtr = null;

        i = -9;
        Arrays.fill(buff,(byte)0);

        do {

            if (mode == 1) {
                j = PosIcc.IccGetData((byte)0x6D, buff, sw);
            }
            else {
                j = PosPicc.PiccGetData((byte)0x6D, buff, sw);
            }
            if(j<0)	 break;
            rsplen=j;
            // tag 9F6D holds the EC reset threshold
            tPtr = Tlv_Fci.SearchTLV(0, (short)0x9F6D, buff, rsplen);
            if (tPtr == null || tPtr.length != 6) break;
            MyHelper.memcpy(Elements.k_EmvData[Elements.EC_RSTTHRES].Data, tPtr, tPtr.length);
            Elements.k_EmvData[Elements.EC_RSTTHRES].DataLen = tPtr.length;

            i = 0;
        }
        while (false);
        return i;
    }
}
