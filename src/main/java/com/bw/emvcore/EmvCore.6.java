package com.bw.emvcore;
import android.util.Log;
import com.bw.dev.PosIcc;
import com.bw.dev.PosPicc;
import com.bw.utils.helper.MyHelper;
import java.util.Arrays;

public class EmvCore
{
    private static int transMode = 1;
    private int g_CertVerifyResult = 0;
    private int g_PlainVerifyResult = 0;
    private int g_OnlinePinResult = 0;
    private int g_EncryPinResult = 0;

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
        if (TermActAnalyseExt(61) != 0)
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
            if (TermPara.OnlineFlag == 0 && TermActAnalyseExt(62) != 0)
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
        if (ret == 4)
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
            if (Script != null && ScriptLen != 0 || TermPara.TermInfo.bTransType != 145
                    && TermPara.TermInfo.bTransType != 147 && TermPara.TermInfo.bTransType != 148)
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
                    if (ret == 1)
                    {
                        if (TermActAnalyseExt(63) != 0)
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
                    else if (ret != 3 && ret != 0)
                    {
                        return -9;
                    }
                    // scripts in template 0x72 run after the second GENERATE AC
                    if (ret == 3)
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
                    return tmp == 114 && (TermPara.TermInfo.bTransType == 145 || TermPara.TermInfo.bTransType == 147
                            || TermPara.TermInfo.bTransType == 148) && iScriptNum == 0 ? -11 : 0;
                }
                System.arraycopy(tPtr, foundPos, tPtr, 0, ScriptLen - foundPos);
                ScriptLen -= foundPos;
                byte[] tlv = Tlv_Fci.SearchTLV(0, (short) tmp, tPtr, ScriptLen);
                if (tlv == null)
                {
                    return tmp == 114 && (TermPara.TermInfo.bTransType == 145 || TermPara.TermInfo.bTransType == 147
                            || TermPara.TermInfo.bTransType == 148) && iScriptNum == 0 ? -11 : 0;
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
                        System.arraycopy(tlv, 3, TermPara.ScriptResult, TermPara.ScriptResultLen, tlv[2]);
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
                        return tmp == 114 && (TermPara.TermInfo.bTransType == 145 || TermPara.TermInfo.bTransType == 147
                                || TermPara.TermInfo.bTransType == 148) && iScriptNum == 0 ? -11 : 0;
                    }
                }
                else
                {
                    iScriptNum++;
                    if (tmp == 113 && (TermPara.TermInfo.bTransType == 145 || TermPara.TermInfo.bTransType == 147
                            || TermPara.TermInfo.bTransType == 148) || tmp == 114 && (TermPara.TermInfo.bTransType
                            == 145 || TermPara.TermInfo.bTransType == 147 || TermPara.TermInfo.bTransType == 148)
                            && iScriptNum > 1)
                    {
                        Elements.k_EmvData[Elements.TSI].Data[0] |= 4;
                        if (tlv[0] == -97 && tlv[1] == 24)
                        {
                            MyHelper.memset(TermPara.ScriptResult, TermPara.ScriptResultLen + 1, (byte) 0, 4);
                            System.arraycopy(tlv, 3, TermPara.ScriptResult, TermPara.ScriptResultLen, tlv[2]);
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
                        return tmp == 114 && (TermPara.TermInfo.bTransType == 145 || TermPara.TermInfo.bTransType == 147
                                || TermPara.TermInfo.bTransType == 148) && iScriptNum == 0 ? -11 : 0;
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
}
