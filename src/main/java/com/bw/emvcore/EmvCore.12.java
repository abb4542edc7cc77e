package com.bw.emvcore;
import android.os.Environment;

import com.bw.dev.PosDev;
import com.bw.dev.PosIcc;
import com.bw.dev.PosPicc;
import com.bw.utils.helper.BCDHelper;
import com.bw.utils.helper.FileService;
import com.bw.utils.helper.MyHelper;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.Arrays;

public class EmvCore {

    private static int transMode = 1;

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
            ptr = BCDHelper.StrToBCD(TermPara.CashBackAmt.toString());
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
                    .valueOf(((long) TermPara.k_TermParam.ReferCurrCon));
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
        TermPara.TermInfo.AmtNet = terminfo.AmtAuthBin;
        TermPara.TermInfo.AmtTrans = terminfo.AmtAuthBin;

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

        for (i = 0; i < 32; i++) {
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
        for (i = 0; i < 32; i++) {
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

        for (i = 0; i < 32; i++) {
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
        for (i = 0; i < 32; i++) {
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
        for (i = 0; i < 32; i++) {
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
        for (i = 0; i < 32; i++) {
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
        for (int i = 0; i < 64; i++) {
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
        int ret = PosDev.sys.SysSetSpTime(time);
        return ret;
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
        for (i = 0; i < 32; i++) {
            app = AppList.EMVGetApp(i);
            if (app != null) {
                break;
            }
        }
        if (i == 32) {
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
        for (i = 0; i < 32; i++) {
            app = AppList.EMVGetApp(i);
            if (app != null) {
                break;
            }
        }
        if (i == 32) {
            return -1;
        }

        return app.FloorLimit;
    }
}
