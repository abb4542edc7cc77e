package com.bw.emvcore;

import android.app.Activity;
import android.util.Log;

import com.bw.dev.PosDev;
import com.bw.dev.PosPicc;
import com.bw.spdev.KeyBoard;
import com.bw.utils.helper.MyHelper;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

// The nested QPboc helper reads transaction log records and runs the QPboc checks for terminal
// processing, transaction type, offline-to-online switching, FDDA, online PIN entry and
// cardholder verification.
public class EmvCore
{

    public static class QPboc
    {
        public boolean bNeedPrint = false;

        public String QPbocReadCardLog(int RecordNo)
        {
            byte[] buff = new byte[100];
            byte[] sw = new byte[2];
            byte[] logdata = new byte[500];
            // The log format is fetched with GET DATA only while TermPara.readlog is 0, then
            // cached in LOG_FMT and the flag set, so later records skip the card round trip until
            // something resets the flag.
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
                // Rejects a format longer than the LOG_FMT buffer so the memcpy below cannot
                // overrun it.
                if (tPtr.length > Elements.k_EmvData[Elements.LOG_FMT].Data.length)
                {
                    return null;
                }

                MyHelper.memcpy(Elements.k_EmvData[Elements.LOG_FMT].Data, tPtr,
                        tPtr.length);
                Elements.k_EmvData[Elements.LOG_FMT].DataLen = tPtr.length;
                TermPara.readlog = 1;
            }
            // Data[1] of LOG_ENTRY bounds the record number and Data[0] is passed to the record
            // read; a RecordNo above Data[1] returns null without touching the card.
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
            // ret is reused for later lengths, so the record length is kept here for every
            // GetLogItem call.
            int rsplen = ret;
            String d = "";
            String t = null;
            byte[] pTemp = new byte[256 * 2];
            byte[] pTem1 = new byte[256 * 2];
            if (Tlv_Fci.GetLogItem((short) 0x9A, logdata, // date
                    rsplen, buff) > 0)
            {
                Arrays.fill(pTemp, (byte) 0);
                // Three BCD bytes expand to six digit characters in pTemp, which is cleared first
                // because it is shared by every item.
                MyHelper.vOneTwo(buff, 3, pTemp);
                d += "交易日期:";
                d += "20";
                int iidx = 0;
                // Digits d0..d5 become "d0d1-d2d3-d4d5", so six digits produce eight characters;
                // iidx bounds the copy, so pTem1 needs no clearing.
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
                // Same layout with ':' separators, so digits 134509 print as "13:45:09".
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
                // Two BCD bytes expand to exactly four characters, which is the length read back
                // below.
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
                    // The merchant name uses the returned item length and raw bytes, not a hex
                    // expansion.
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
                // A type code outside 0x00, 0x01 and 0x09 prints only the label and newline.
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
            // Each record ends with this separator, so concatenated records stay apart.
            d += "--------------------------------\r\n" + "\r\n";
            return d;
        }

        /**
         * AIP must be present and TERMTRA_QUA must hold at least one byte. With no AC, bit 0x40 of
         * that byte gives -70009 and otherwise -70001 is returned; with an AC present the result
         * is always -70008 or -70009.
         */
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
         * Devices 80 and 81 return the device value unchanged, so callers get either a device
         * value, a category 0 to 2, or a negative error from this one int.
         */
        public int QPbocTrans()
        {
            int cardcategory;
            cardcategory = PosDev.sys.SysGetCurrentDev();
            if(cardcategory == 80 || cardcategory == 81)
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
                    // IAPP_DATA needs at least five bytes. Bits 0x30 of byte 4 pick the category:
                    // 0x00 gives 0, 0x10 gives 1, 0x20 gives 2, and 0x30 returns -9.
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
                    // Categories 0 and 2 require TRACK2_E, while category 1 requires AFL instead;
                    // AIP, ATC, AC and IAPP_DATA are required by all three.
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

        /**
         * The CARDTRAS_QUA bit 0x20 test is checked before the bit 0x10 test, so a card with both
         * bits set can yield -70010. Returns -11 when CARDTRAS_QUA is empty or neither pair
         * matches.
         */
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
            // The card version is 1 when APP_VER byte 0 is above zero, or byte 0 is zero and byte
            // 1 is at least 0x30; an empty APP_VER stays 0.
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
                // A non-empty CARDAUTH_RELDATA shorter than 8 bytes fails before any version
                // comparison.
                if(Elements.k_EmvData[Elements.CARDAUTH_RELDATA].DataLen < 8)return -70007;   //to fail
                // Java bytes are signed, so the first byte is lifted to 0..255; 0xFF reads as -1
                // and becomes 255.
                TermFDDAVersion = Elements.k_EmvData[Elements.CARDAUTH_RELDATA].Data[0];
                if(TermFDDAVersion < 0)
                {
                    TermFDDAVersion += 256;
                }
            }
            //应用密文产生数据不一致时终端执行脱机数据认证失败
            if(CardFDDAVersion != TermFDDAVersion)return -70007; //to fail

            // Only versions 0 and 1 continue; version 1 additionally needs amount, currency code
            // and CARDAUTH_RELDATA before key recovery starts.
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

            // These run on every call before GetICPK; a nonzero status from GetICPK or FDDAAuth
            // yields -70007.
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
            // The shared PIN buffer is zeroed before entry so a cancelled or failed entry leaves
            // no earlier PIN behind.
            Arrays.fill(TermPara.g_onlinepin, (byte)0);
            ret = key.EnterPwd(mContext, pinblock, null);
            switch(ret)
            {
                case 60000:
                    // Copies the length byte plus that many bytes, so pinblock[0] = 8 copies 9
                    // bytes.
                    MyHelper.memcpy(TermPara.g_onlinepin, pinblock ,pinblock[0]+1);
                    break;
                case 60002:
                    // 60002 leaves the PIN buffer empty but still returns 0, unlike every other
                    // unlisted result, which returns -70006.
                    Arrays.fill(TermPara.g_onlinepin, (byte)0);
                    break;
                default:
                    return -70006;
            }

            return 0;
        }

        /**
         * This method never clears bNeedPrint; it only sets it, so the flag keeps a true value
         * from an earlier call on the same instance.
         */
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
                    // With no CARDTRAS_QUA, TERMTRA_QUA must hold at least two bytes; bit 0x40 of
                    // byte 1 together with bit 0x02 of byte 0 sets bNeedPrint.
                    if((Elements.k_EmvData[Elements.TERMTRA_QUA].Data[1] & 0x40) != 0 && (Elements.k_EmvData[Elements.TERMTRA_QUA].Data[0] & 0x02) != 0)
                    {
                        //need CDCVM
                        bNeedPrint = true;
                    }
                }
                else
                {
                    // This check runs first, so a card setting bit 0x80 while the terminal sets
                    // 0x04 returns -70005 even if the CDCVM condition below would also hold.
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
            long OffSpdAmt = 0;
            byte[] TlvValue = Tlv_Fci.EMVGetTLVData((short) 0x9F5D);
            // -1 means the tag is absent, which keeps it apart from a real amount of 0.
            if(TlvValue == null)return -1;
            // Only the first 6 bytes of the tag value are converted.
            OffSpdAmt = MyHelper.StrToLongByLen(TlvValue, 6);
            return OffSpdAmt;
        }
    }
}
