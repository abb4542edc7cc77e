package com.bw.emvcore;
import android.util.Log;
import com.bw.dev.PosIcc;
import com.bw.dev.PosPicc;
import com.bw.help.appfun.SRsa;
import com.bw.utils.helper.BCDHelper;
import com.bw.utils.helper.MyHelper;
import java.math.BigInteger;

public class EmvCore {
    private static int transMode = 1;
  private int g_CertVerifyResult      = 0;     // 联机脱机加密PIN信息
    private int g_PlainVerifyResult      = 0;    // 脱机明文PIN验证结果
    private int g_OnlinePinResult        = 0;    // 联机PIN验证结果
    private int g_EncryPinResult         = 0;    // 脱机加密PIN验证结果

    private int g_iTotalVerifyStep       = 0;    // 持卡人验证总步骤
    private int g_iHolderVerifyPinStep   = 8;    // 输PIN次数
    private int g_iTotalVerifyStepBack   = 0;    // 备份持卡人验证总步骤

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

        // If the card does not support cardholder verification, this returns 0 and the CVR keeps
        // its 3F 00 00 default.
        if ((Elements.k_EmvData[Elements.AIP].Data[0] & 0x10) == 0)
            return RecLength;

        if(Elements.k_EmvData[Elements.CVM].DataLen <= 8)
        {
            Elements.k_EmvData[Elements.TVR].Data[0] |= 0x20; // CVM list not present
            return RecLength;
        }

        // After the 8-byte amount header, rules are 2 bytes each. For example, DataLen 14 gives 3
        // rules; DataLen 13 is rejected with -9. pCvmType needs room for (DataLen-8)/2 entries.
        RecLength = (Elements.k_EmvData[Elements.CVM].DataLen-8)%2;
        if (RecLength != 0) {
            RecLength = -9;
            return RecLength;
        }
        Elements.k_EmvData[Elements.TSI].Data[0] |= 0x40; // Cardholder verification was performed
        // X is read from offset 0 of the list and Y from offset 4. They are compared with
        // TermPara.AuthAmt as plain integers, with no scaling.
        X = MyHelper.StrToLong(Elements.k_EmvData[Elements.CVM].Data);
        Y = MyHelper.StrToLong(Elements.k_EmvData[Elements.CVM].Data, 4);

        // 2、遍历持卡人验证方法表
        for (k=8; k+2<=Elements.k_EmvData[Elements.CVM].DataLen; ) {
            // am check hit?
            CheckCVM = 0;
            // Condition codes 0 to 5 do not depend on the amount. Codes 6 and up are only
            // considered when the application currency code is present and its 2 bytes match the
            // terminal's transaction currency.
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
                    // Each method code must have its matching capability bit in the second
                    // capability byte. For 0x03 and 0x05, the inner check also requires the
                    // signature bit.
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
                            // Online enciphered PIN also needs the selected application to allow
                            // online PIN.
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
                    // 0x07-0x09: the amounts are compared but the rule is never marked as met
                    switch(Elements.k_EmvData[Elements.CVM].Data[k+1]) {
                    case 0x06: // If transaction in the application currency and is under X value
                        // Code 6 is met when X is strictly greater than the authorised amount.
                        bigtmp = BigInteger.valueOf(X);
                        if(bigtmp.compareTo(TermPara.AuthAmt) > 0)
                            CheckCVM = 1;
                        break;

                    case 0x07:
                        bigtmp = BigInteger.valueOf(X);
                        if(bigtmp.compareTo(TermPara.AuthAmt) < 0)
                            break;

                    case 0x08:
                        bigtmp = BigInteger.valueOf(Y);
                        if(bigtmp.compareTo(TermPara.AuthAmt) > 0)
                        {
                            break;
                        }

                    case 0x09:
                        bigtmp = BigInteger.valueOf(Y);
                        if(bigtmp.compareTo(TermPara.AuthAmt) < 0)
                        {
                        }
                        break;
                    default:
                        break;
                    }
                }
            }
            // Case 1 of the switch reuses CvmCode to hold the terminal type, so the method code is
            // read again from the rule before the support checks below.
            CvmCode = (char) (Elements.k_EmvData[Elements.CVM].Data[k] & 0x3F);

            // A rule whose condition is not met always moves on to the next rule. The 0x40 "apply
            // next rule" bit is only honoured after a rule is accepted.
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
                    // TVR byte 3 bit 0x10 is only set when the terminal supports neither plaintext
                    // nor offline enciphered PIN (mask 0x90).
                    if ((TermPara.k_TermParam.Capability[1] & 0x90) == 0) 
                        Elements.k_EmvData[Elements.TVR].Data[2] |= 0x10;
                } else {
                    // The combined PIN-plus-signature codes are reported as their PIN type: 0x03
                    // as 1 and 0x05 as 4.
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
                    // Signature and code 0x20 are dropped without any TVR bit when the terminal
                    // lacks the capability.
                    if ((TermPara.k_TermParam.Capability[1] & 0x20) != 0) {
                        pCvmType[RecLength] = 30; 
                        RecLength++;
                    }
                } else if (CvmCode==0x1F) {
                    if ((TermPara.k_TermParam.Capability[1] & 0x08) != 0) {
                        // Only the No-CVM method writes the rule itself into the CVR, with result
                        // byte 2. All other accepted rules leave result byte 1 from above.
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
                    // An unknown method code sets bit 0x40 in TVR byte 3 and adds no entry.
                    Elements.k_EmvData[Elements.TVR].Data[2] |= 0x40;
                }
            }

            // With bit 0x40 clear, the list ends at this rule. Every earlier accepted rule stays
            // in pCvmType, so the count can be greater than one.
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
                // The terminal's default TDOL, stored with its length in byte 0, is used only when
                // the card gave none. Using it sets bit 0x80 in TVR byte 5.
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

            // The 20-byte length is set before hashing; the hash is written into the TC data.
            Elements.k_EmvData[Elements.TC].DataLen = 20;
            SRsa rsa = new SRsa();
            rsa.Hash(buff, Len, Elements.k_EmvData[Elements.TC].Data);
        }
		
        // For a requested TC or AAC, the authorisation response code length is set to 2 here. Its
        // contents are not written by this method.
        if (AC_Type != 2) 
            { Elements.k_EmvData[Elements.AUTH_RESP].DataLen = 2; }
		
        // P1 is 0x00 for AAC, 0x40 for TC and 0x80 for ARQC. The CDA bit 0x10 is never requested
        // with an AAC.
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
        // Each call appends the CDOL data after whatever CDAData already holds. Nothing in this
        // method resets CDADataLen, so the data from a first and a second GENERATE AC accumulate.
        System.arraycopy(tempbuf, 0, TermPara.CDAData, TermPara.CDADataLen, tempbuflen);
        TermPara.CDADataLen += tempbuflen;
        String tmpstr = BCDHelper.bcdToString(TermPara.CDAData, 0, TermPara.CDADataLen*2);
        Log.e(null, "cdadata1:" + tmpstr);

        // Mode 4 sends the command through the contactless reader; every other mode uses the
        // contact card.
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
        // Tag 80 is format 1 and tag 77 is format 2. Any other leading byte fails with -9.
        if (buff[0] == (byte)0x80 || buff[0] == 0x77) {
            if (buff[0] == (byte)0x80) {
                tPtr = Tlv_Fci.SearchTLV(0, (short)0x80, buff, Len);
                if (tPtr == null) {
                    return -4; 
                }
                Len = tPtr.length;
                // Format 1 holds CID (1 byte), ATC (2) and AC (8), so at least 11 bytes. For
                // example, a value of 17 bytes leaves 6 bytes of issuer application data.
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
                    // Issuer application data longer than 32 bytes is rejected with -4.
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

                // Format 1 carries no signed data, so a TC or ARQC answer to a CDA request marks
                // CDA as failed. On the first GENERATE AC, a TC returns -11 and an ARQC returns 0;
                // on the second, both return -11.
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
                    // The response data is appended after the CDOL data using its own length
                    // counter, so CDADataLen still ends at the CDOL data.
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
                        // Finds the first 9F 4B byte pair in the template value; if there is none,
                        // the call fails with -9 even though tag 9F4B was found.
                        for (tRet=0; tRet+1 < tPtr3.length && (tPtr3[tRet]!=(byte)0x9F || tPtr3[tRet+1]!=0x4B); tRet++);
                        if (tRet+1 >= tPtr3.length) {
                            return -9;
                        }
                        System.arraycopy(tPtr3, 0, tBuf, demialLen, tRet);
                        demialLen += tRet;
                        // Skips the whole 9F4B element: two tag bytes, one length byte, or two
                        // when the value is 128 bytes or longer, then the value. For example, a
                        // 144-byte value at offset 10 resumes at 10+2+2+144 = 158.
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

            // This covers both formats. For format 2, it relies on AnalyseTLV having filled CID
            // and ATC.
            if (Elements.k_EmvData[Elements.CID].DataLen == 0 || Elements.k_EmvData[Elements.ATC].DataLen == 0) {
                return -9;
            }
            if (CDAFlag == 0) {
                // Without CDA, the AC must be exactly 8 bytes. With CDA, its length is not checked
                // here.
                if (Elements.k_EmvData[Elements.AC].DataLen != 8) {
                    return -9;
                }
            }

            // The top two CID bits give the cryptogram type: 0 for AAC, 1 for TC and 2 for ARQC.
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

            // Reason code 1 in the low three CID bits returns -10 before any CDA checks.
            if ((Elements.k_EmvData[Elements.CID].Data[0] & 0x07) == 0x01) {
                return -10;
            }

            // 1、芯片要求CDA
            if (CDAFlag != 0) {
                Elements.k_EmvData[Elements.TSI].Data[0] |= 0x80;
    
                // With CDA, an AAC must not carry signed data; if 9F4B is present, the call
                // returns -11.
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

                // The signature is checked over the CDOL data followed by the response template
                // without 9F4B.
                tRet = CapkPara.CDAAuth(TermPara.CDAData, TermPara.CurCDADataLen);
                if (tRet != 0) {
                    ucCIDType = (byte) ((Elements.k_EmvData[Elements.CID].Data[0] & 0xC0) / 0x40);
                    Elements.k_EmvData[Elements.TVR].Data[0] |= 0x04;
                    // If the check fails on the second GENERATE AC, the result is always -11. On
                    // the first, an ARQC returns 0 unless the check returned -30.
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

            // The CDA-failed bit may already be set. In that case a TC returns -11 and an ARQC
            // still returns 0.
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
}
