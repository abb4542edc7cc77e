package com.bw.emvcore;
import android.util.Log;

import com.bw.dev.PosDev;
import com.bw.dev.PosIcc;
import com.bw.dev.PosPicc;
import com.bw.utils.helper.BCDHelper;
import com.bw.utils.helper.MyHelper;
import java.math.BigInteger;
import java.util.Arrays;

/**
 * EMV kernel steps that share static state in Elements, TermPara, AppList and CapkPara. Each step
 * reads what earlier steps stored, so calls must follow the transaction order.
 */
public class EmvCore {
    /**
     * A value of 4 sends record reads to the contactless reader; any other value uses the contact
     * reader. The value is also passed to the Ec balance calls.
     */
    private static int transMode = 1;

    /**
     * Reads every record named by the AFL, collects offline authentication input and checks
     * mandatory data. Returns 0 on success, -9 for bad card data, -70001 when there is no AFL, or
     * a device or EC code.
     */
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
                // During contactless reading a device status of 80 or 81 stops the read and
                // becomes the result.
                int ret = PosDev.sys.SysGetCurrentDev();
                if (ret == 80 || ret == 81) {
                    return ret;
                }
            }

            // Each AFL entry: SFI, first record, last record, number of records for offline authentication
            sfi = Elements.k_EmvData[Elements.AFL].Data[i++] & 0xFF;
            // The SFI is the top five bits, so 0x08 gives SFI 1 and 0x58 gives SFI 11. Only 1 to
            // 30 is accepted.
            sfi = sfi >> 3;
            if (sfi == 0 || sfi >= 31) {
                return -9;
            }

            byIsn = Elements.k_EmvData[Elements.AFL].Data[i++] & 0xFF;
            lastRec = Elements.k_EmvData[Elements.AFL].Data[i++] & 0xFF;
            // Example entry 08 01 03 01 means SFI 1, records 1 to 3, with 1 record used for
            // offline authentication. That count may not exceed the number of records in the
            // range.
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
                    // A -30 from the reader is reported as bad card data (-9).
                    if (bRet == -30) {
                        return -9;
                    }
                    return bRet;
                }

                templen = bRet;

                // Records from SFI 1 to 10 must be a well-formed 70 template. Higher SFIs are not
                // validated here.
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

                // The first btON records of each entry feed offline authentication. A record that
                // is not a 70 template, or that would overflow k_IcAuthData, sets IcAuthFailFlag
                // instead of stopping the read.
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
                    // g_IsReadAppData is 1 only while AnalyseTLV parses record data.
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
        // Signed static application data is needed only for SDA. The ICC key certificate and
        // exponent are needed only for DDA or CDA.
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
                    // The balance is BCD with two digits per byte. For example, 00 00 00 00 10 00
                    // gives "000000001000", which is 1000.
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
                // With a valid EC_IAC and the fixed AID the step ends here with 0, or with -70022
                // under the same balance rule. Other AIDs fall through to 0.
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

    /**
     * Sends GET PROCESSING OPTIONS and stores the AIP and AFL. The EC parameters and EC TSI for
     * the selected application are set before the PDOL is built.
     */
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

            // A PDOL without tag 9F7A turns EC off.
            if (v == null && Ec.emvGetTmECTransFlg() == 0x01) {
                Ec.emvSetTmECTSI(0x00);
            }
            if (Ec.emvGetTmECTransFlg() == 1 && Elements.k_EmvData[Elements.EC_TSI].Data[0] == 0x01) {
                // If the EC check fails for the fixed AID and the transaction type is none of the
                // three excluded ones, the step ends with -11. Otherwise EC is turned off and GPO
                // proceeds.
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
            // The PDOL data is kept in TermPara.CDAData, with its length in CDADataLen. Without a
            // PDOL the length is 0.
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
            // A -5 removes the selected application from the candidate list before the code is
            // returned.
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

        // A format 1 value is the 2-byte AIP followed by 4-byte AFL entries. For example, a
        // 10-byte value gives an 8-byte AFL with two entries. An empty AFL, or a length that is
        // not a multiple of 4, is rejected.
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

        // Both formats must leave a non-empty AIP and AFL.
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
            bRet = TermActAnalyseExt(61);
            if (bRet != 0) {
                Elements.k_EmvData[Elements.AUTH_RESP].DataLen = 2;
                Elements.k_EmvData[Elements.AUTH_RESP].Data[0] = 0x5A;
                Elements.k_EmvData[Elements.AUTH_RESP].Data[1] = 0x31;
                Log.e(null, "here denial");
                bRet = GenAC(1, 0, 0);
                // A successful GenAC still returns -11, so a denial is never reported as 0.
                if (bRet == 0) {
                    bRet = -11;
                }
                return bRet;
            }
        }
        return 0;
    }

    /**
     * Checks the exception file only when bExceptionFile is set, and returns a non-zero result
     * unchanged.
     */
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

    /**
     * Offline data authentication. CDA is preferred over DDA, and DDA over SDA, each only when
     * both the AIP and the terminal capability bits (0x08, 0x40, 0x80) allow it. Failures set TVR
     * bits and run the denial check.
     */
    public int EmvCardAuth() {
        int bRet = 0;

        CapkPara.SetRecovCapk();
        CapkPara.InitPKStatus();

        // The authentication record data was unusable. The failure bit of the method that would
        // have been chosen is set without running it, or 0x80 (not performed) when no method
        // applies.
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

            // The TSI "performed" bit is set only while TVR 0x80 is clear.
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
            // This is checked after DDA so that CDA wins when both are possible.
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
                    // With CDA, a recovered ICC key ends this step with success; no signature is
                    // checked here.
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
                // The SDA-selected bit is set before SDAAuth runs, so it stays set on failure.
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
            // No usable method was found, so TVR 0x80 (not performed) is set.
            Elements.k_EmvData[Elements.TVR].Data[0] |= 0x80;
        }
        return 0;
    }
}
