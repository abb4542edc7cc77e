/*
 * Builds the terminal's host messages for an EMV card transaction, exchanges them over TCP, and
 * queues offline records in a batch file for later upload. Each sender clears the shared static
 * MsgBuf, writes a header with AddMsgHead, and appends numbered fields with the AddMsg overloads,
 * taking values from the card's TLV store or from terminal parameters. It then connects, sends the
 * buffer with its 2-byte length, and reads a 2-byte length followed by that many bytes. MsgBuf,
 * MsgLen, MsgIdx and the socket are static and shared, so two message builds or exchanges must not
 * overlap. cEMVOnlineProc chooses the request type and maps the reply code to an ONLINE_ result;
 * AddBatchRecord fills the batch file that ProcessBatch replays before SendReconci.
 */
package com.bw.emvcore;

import android.annotation.SuppressLint;
import android.util.Log;

import com.bw.dev.PosDev;
import com.bw.help.appfun.Socket;
import com.bw.utils.helper.BCDHelper;
import com.bw.utils.helper.FileService;
import com.bw.utils.helper.MyHelper;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * Every member is static, so the class is used without instances and keeps one socket and one
 * message buffer for the whole process.
 */
@SuppressLint("SdCardPath")

public class Msg {

    /**
     * Message type codes. Each sender writes its code twice: as the byte after the 2-byte length,
     * and as the value of the MV_MessageType field.
     */
    public static final int Msg_AuthRQ = 0x0;            //授权请求
    public static final int Msg_FinaRQ = 0x1;            //联机完成
    public static final int Msg_AuthRP = 0x2;            //授权相应
    public static final int Msg_Confirm = 0x3;            //交易确认
    public static final int Msg_BatchTrans = 0x4;            //批送期调整上送
    public static final int Msg_BatchAdvice = 0x5;            //批量通知
    public static final int Msg_Reconci = 0x6;            //期间对帐上送
    public static final int Msg_OnlineAdvice = 0x7;            //联机上送
    public static final int Msg_Reversal = 0x8;            //冲正上送
    public static final int Msg_DownloadKey = 0x9;            //下载公钥
    static final int Msg_BatchOnlineApprove = 0xA;            //脱机强制批准
    static final int Msg_BatchOnlineDecline = 0xB;            //脱机无条件拒绝
    static final int Msg_OnlineForceApprove = 0xC;            //联机强制批准
    static final int Msg_OfflineForceApprove = 0xD;            //脱机无条件批准
    static final int Msg_UpdatePara = 0xe;            //参数下传
    static final int Msg_MsgRq = 0xf;            //信息查询

    /**
     * Field numbers, written as the 2-byte tag in front of each field and used by ReadMsg to find
     * fields in a reply. The numbers are not in declaration order; for example MV_IssuCountryCode
     * is 42 while its neighbours here run 41, 43, and only the value goes on the wire.
     */
    static final int MV_AppCrypt = 0;
    static final int MV_AppCurcyCode = 1;
    static final int MV_AppCurcyExp = 2;
    static final int MV_AppDiscretData = 3;
    static final int MV_AppEffectDate = 4;
    static final int MV_AppExpireDate = 5;
    static final int MV_AFL = 6;
    static final int MV_ICC_AID = 7;
    static final int MV_AIP = 8;
    static final int MV_AppLabel = 9;
    static final int MV_AppPreferName = 10;
    static final int MV_PAN = 11;
    static final int MV_PANSeqNum = 12;
    static final int MV_AppPriority = 13;
    static final int MV_AppReferCurcy = 14;
    static final int MV_AppReferCurcyExp = 15;
    static final int MV_ATC = 16;
    static final int MV_AUC = 17;
    static final int MV_ICC_AppVer = 18;
    static final int MV_CDOL1 = 19;
    static final int MV_CDOL2 = 20;
    static final int MV_CardholderName = 21;
    static final int MV_CardholderNameExt = 22;
    static final int MV_CVMList = 23;
    static final int MV_ICCAPKI = 24;
    static final int MV_CryptInfoData = 25;
    static final int MV_DataAuthenCode = 26;
    static final int MV_DFName = 27;
    static final int MV_DDFName = 28;
    static final int MV_DDOL = 29;
    static final int MV_ICCDynNum = 30;
    static final int MV_ICCPIN_EPKCert = 31;
    static final int MV_ICCPIN_EPKExp = 32;
    static final int MV_ICCPIN_EPKRem = 33;
    static final int MV_ICCPKCert = 34;
    static final int MV_ICCPKExp = 35;
    static final int MV_ICCPKRem = 36;
    static final int MV_IACDenial = 37;
    static final int MV_IACOnline = 38;
    static final int MV_IACDefault = 39;
    static final int MV_IssuAppData = 40;
    static final int MV_ICTI = 41;
    static final int MV_IPKCert = 43;
    static final int MV_IPKExp = 44;
    static final int MV_IPKRem = 45;
    static final int MV_LangPrefer = 46;
    static final int MV_LOATCReg = 47;
    static final int MV_LCOL = 48;
    static final int MV_PINTryCount = 49;
    static final int MV_PDOL = 50;
    static final int MV_ServiceCode = 51;
    static final int MV_SignDynAppData = 52;
    static final int MV_SignStatAppData = 53;
    static final int MV_SDATagList = 54;
    static final int MV_Track1Discret = 55;
    static final int MV_Track2Discret = 56;
    static final int MV_Track2Equivalent = 57;
    static final int MV_TDOL = 58;
    static final int MV_UCOL = 59;
    static final int MV_IssuerURL = 60;
    static final int MV_VLPAvailableFund = 61;
    static final int MV_VLPIssuAuthorCode = 62;
    static final int MV_IssuCountryCode = 42;
    static final int MV_TermAddCapab = 102;
    static final int MV_IFDSerial = 103;
    static final int MV_MerchCateCode = 105;
    static final int MV_MerchID = 106;
    static final int MV_TermCountryCode = 107;
    static final int MV_TRMData = 108;
    static final int MV_TermType = 109;
    static final int MV_TermAppVer = 110;
    static final int MV_TransCurcyCode = 111;
    static final int MV_TransCurcyExp = 112;
    static final int MV_TransReferCurcyCode = 113;
    static final int MV_TransReferCurcyExp = 114;
    static final int MV_TACDenial = 115;
    static final int MV_TACOnline = 116;
    static final int MV_TACDefault = 117;
    static final int MV_TransType = 118;
    static final int MV_TransTypeValue = 119;
    static final int MV_VLPTransLimit = 120;
    static final int MV_VLPTACDenial = 121;
    static final int MV_VLPTACOnline = 122;
    static final int MV_VLPTACDefault = 123;
    static final int MV_Language = 124;
    static final int MV_bTermDDOL = 125;
    static final int MV_bForceAccept = 126;
    static final int MV_bForceOnline = 127;
    static final int MV_bBatchCapture = 128;
    static final int MV_bTermSupportVLP = 129;
    static final int MV_MaxTargetPercent = 130;
    static final int MV_TargetPercent = 131;
    static final int MV_TermDDOL = 132;
    static final int MV_TermTDOL = 133;
    static final int MV_MerchNameLocate = 134;
    static final int MV_TransLogMaxNum = 135;
    static final int MV_Threshold = 136;
    static final int MV_TermFloorLimit = 137;
    static final int MV_AmtTrans = 138;
    static final int MV_AmtNet = 139;
    static final int MV_BatchTransNum = 140;
    static final int MV_TransNum = 141;
    static final int MV_TransIndex = 142;
    static final int MV_TransSeqCount = 143;
    static final int MV_AmtAuthorBin = 144;
    static final int MV_AmtAuthorNum = 145;
    static final int MV_AmtOtherBin = 146;
    static final int MV_AmtOtherNum = 147;
    static final int MV_AmtReferCurrency = 148;
    static final int MV_TERM_AID = 149;
    static final int MV_AuthorCode = 150;
    static final int MV_AuthorRespCode = 151;
    static final int MV_CVMResult = 152;
    static final int MV_POSEntryMode = 153;
    static final int MV_PIN = 154;
    static final int MV_TVR = 155;
    static final int MV_TSI = 156;
    static final int MV_VLPIndicator = 157;
    static final int MV_TransDate = 158;
    static final int MV_TransTime = 159;
    static final int MV_TCHashValue = 160;
    static final int MV_UnpredictNum = 161;

    static final int MV_EcBalance = 163;
    static final int MV_EcAuthCode = 164;
    static final int MV_TERMTRANSATTR = 165;
    static final int MV_CARDAUTHRELATDData = 166;
    static final int MV_AvailOfflineSpdAmt = 167;
    static final int MV_ProductInfo = 168;
    static final int MV_IssuerAuthenData = 162;
    static final int MV_IssuAuthenData = 82;
    static final int MV_IssuScript = 83;
    static final int MV_IssuScriptResult = 84;
    static final int MV_EncPINData = 81;//联机PIN
    static final int MV_CAPK = 85;
    static final int MV_ExceptFile = 86;
    static final int MV_MessageType = 80;
    static final int MV_AcquireID = 100;
    static final int MV_TermID = 104;
    static final int MV_TermCapab = 101;

    /**
     * Cryptogram types compared by emvCheckACType, one as the type requested and one as the type
     * the card returned.
     */
    public static final int AC_AAC = 0x00; //拒绝
    public static final int AC_TC = 0x01; //批准
    public static final int AC_ARQC = 0x02; //请求联机处理

    static final int OP_ADD = 0x00;
    static final int OP_DELETE = 0x01;
    static final int OP_MODIFY = 0x02;

    /**
     * Record group types that UpdatePara switches on. REC_TERMAPP and REC_TERMINFO have no case
     * there, so a group of either type ends parsing through the default branch.
     */
    static final int REC_CAPK = 0x01;
    static final int REC_TERMAPP = 0x02;
    static final int REC_EXCEPTFILE = 0x03;
    static final int REC_IPKREVOKE = 0x04;
    static final int REC_TERMINFO = 0x05;

    /**
     * Results of cEMVOnlineProc; that method returns only APPROVE, FAILED, REFER or DENIAL.
     */
    public static final int ONLINE_APPROVE = 0x00; //联机批准
    public static final int ONLINE_FAILED = 0x01; //联机失败
    public static final int ONLINE_REFER = 0x02; //联机转介
    public static final int ONLINE_DENIAL = 0x03; //联机拒绝
    public static final int ONLINE_ABORT = 0x04; //联机中止

    /**
     * Socket results above SOCKET_ERR_BASE are errors, and every send and receive check uses ret >
     * SOCKET_ERR_BASE; smaller values are treated as byte counts. SOCKET_ERR_RECVTIMEOUT and
     * SOCKET_ERR_UNKNOWE are also produced by this class itself.
     */
    public static final int SOCKET_ERR_BASE = 5000;
    public static final int SOCKET_ERR_USERCNTFULL = 5001;
    public static final int SOCKET_ERR_FILECREATE = 5002;
    public static final int SOCKET_ERR_FILEOPEN = 5003;
    public static final int SOCKET_ERR_MALLOCMEM = 5004;
    public static final int SOCKET_ERR_USEREXIST = 5005;
    public static final int SOCKET_ERR_USERNOTFIND = 5006;
    public static final int SOCKET_ERR_PWDNOTACCEPT = 5007;
    public static final int SOCKET_ERR_WRONGPWD = 5008;
    public static final int SOCKET_ERR_UNKNOWE = 5009;
    public static final int SOCKET_ERR_TCPCONNECT = 5010;
    public static final int SOCKET_ERR_RECVTIMEOUT = 5011;
    public static final int SOCKET_ERR_TCPNETSOCKET_ERR = 5012;

    /**
     * Each receive phase makes at most RECVLOOPS netRecv calls, and both partial reads and
     * failures use one up. A failed call is followed by a 200 ms sleep, so fifteen failures add 3
     * s of sleeping to the time spent inside netRecv.
     */
    private static int RECVLOOPS = 15;
    /**
     * Passed as the timeout argument of every netRecv call.
     */
    private static int MAXTIMEOUT = 1000;
    /**
     * A single connection object shared by every sender; each exchange connects, sends, receives
     * and closes it before the next one starts.
     */
    private static Socket sock = new Socket();

    /**
     * Server endpoint read by every netConnect call. It is public and mutable, so callers can
     * point the terminal elsewhere before sending.
     */
    public static String NetIp = "192.168.1.100";
    public static String NetPort = "8234";

    /**
     * Layout: bytes 0-1 hold MsgLen big-endian, byte 2 the message type, then fields of 2-byte
     * number, 2-byte length and data. MsgLen counts everything after the 2 length bytes, so a send
     * uses MsgLen + 2. MsgIdx is the next write position and stays equal to MsgLen + 2.
     */
    private static byte[] MsgBuf = new byte[1024];
    private static int MsgLen = 0;
    private static int MsgIdx = 0;

    /**
     * Resets the shared buffer before a new message; AddMsgHead must follow, because it sets
     * MsgLen and MsgIdx to the values the AddMsg overloads build on.
     */
    private static void ClearMsg() {
        Arrays.fill(MsgBuf, (byte) 0);
        MsgLen = 0;
        MsgIdx = 0;
    }

    // 报文格式: 2字节长度 + 1字节报文类型 + 若干(2字节字段号 + 2字节长度 + 数据)
    private static void AddMsgHead(byte MsgType) {
        // MsgLen starts at 1 to count the type byte, and MsgIdx skips the length bytes. After this
        // call the buffer begins 00 01 type.
        MsgLen = 1;
        MsgIdx = 2;
        MsgBuf[MsgIdx++] = MsgType;
        MsgBuf[0] = (byte) (MsgLen >> 8);
        MsgBuf[1] = (byte) (MsgLen >> 0);
    }

    /**
     * Finds the first field numbered Type in a received message laid out like MsgBuf and returns a
     * copy of its data, or null. Scanning starts after the length and type bytes. It stops at the
     * first match, when the offset reaches the header length value, or when fewer than 4 bytes are
     * left. Example: 00 07 02 00 97 00 02 30 30 gives datalen 7; field 0x0097 (151,
     * MV_AuthorRespCode) has length 2, so the method returns 30 30.
     */
    private static byte[] ReadMsg(int Type, byte[] mbuf) {
        int i;
        int datalen;
        int itemtag;
        int itemlen;
        int lowbyte;
        byte[] pTr = null;

        // Java bytes are signed, so adding 256 turns a negative value into 0-255; for example 0x81
        // reads as -127 and becomes 129.
        i = mbuf[0];
        if (i < 0) {
            i += 256;
        }
        datalen = (i << 8);
        i = mbuf[1];
        if (i < 0) {
            i += 256;
        }
        datalen += i;
        // Offset 3 skips the two length bytes and the message type byte.
        i = 3;
        // The second test makes sure the 4-byte field header can be read without going past the
        // array.
        while (i < datalen && i + 4 <= mbuf.length) {
            itemtag = mbuf[i];
            if (itemtag < 0) {
                itemtag += 256;
            }
            itemtag <<= 8;
            lowbyte = mbuf[++i];
            if (lowbyte < 0) {
                lowbyte += 256;
            }
            itemtag += lowbyte;
            itemlen = mbuf[++i];
            if (itemlen < 0) {
                itemlen += 256;
            }
            itemlen <<= 8;
            lowbyte = mbuf[++i];
            if (lowbyte < 0) {
                lowbyte += 256;
            }
            itemlen += lowbyte;
            i++;

            if (itemtag == Type) {
                // If the declared length runs past the received data, the method returns null
                // rather than a partial copy.
                if (itemlen > mbuf.length - i) {
                    break;
                }
                pTr = new byte[itemlen];
                System.arraycopy(mbuf, i, pTr, 0, itemlen);
                break;
            }
            // Skips the data of a field that does not match and moves to the next field header.
            i += itemlen;
        }
        return pTr;
    }


    /**
     * Appends EMV tag Tag, as stored by Tlv_Fci, under field number MsgType. If the store has no
     * value for the tag, nothing is written, so messages carry only the tags the card or terminal
     * supplied. Callers must keep a whole message within 1024 bytes; writes past that throw
     * ArrayIndexOutOfBoundsException.
     */
    private static void AddMsg(int MsgType, Short Tag) {
        byte[] tPtr;

        tPtr = Tlv_Fci.EMVGetTLVData(Tag);
        if (tPtr != null) {
            MsgBuf[MsgIdx++] = (byte) (MsgType >> 8);
            MsgLen += 1;
            MsgBuf[MsgIdx++] = (byte) (MsgType);
            MsgLen += 1;
            // Only the low 16 bits of the value length fit into the 2-byte length.
            MsgBuf[MsgIdx++] = (byte) (tPtr.length >> 8);
            MsgLen += 1;
            MsgBuf[MsgIdx++] = (byte) (tPtr.length);
            MsgLen += 1;
            System.arraycopy(tPtr, 0, MsgBuf, MsgIdx, tPtr.length);
            MsgIdx += tPtr.length;
            MsgLen += tPtr.length;
            // The header is rewritten after every field, so MsgBuf can be sent as it stands; a
            // 2-byte value adds 4 + 2 = 6 to MsgLen.
            MsgBuf[0] = (byte) (MsgLen >> 8);
            MsgBuf[1] = (byte) (MsgLen >> 0);
        }
    }

    /**
     * Appends len bytes of tPtr starting at offset, with no presence check, so the field is
     * written even when the bytes are all zero. tPtr must hold offset + len bytes or the copy
     * throws.
     */
    private static void AddMsg(int MsgType, byte[] tPtr, int offset, int len) {
        MsgBuf[MsgIdx++] = (byte) (MsgType >> 8);
        MsgLen += 1;
        MsgBuf[MsgIdx++] = (byte) (MsgType);
        MsgLen += 1;
        MsgBuf[MsgIdx++] = (byte) (len >> 8);
        MsgLen += 1;
        MsgBuf[MsgIdx++] = (byte) (len);
        MsgLen += 1;
        System.arraycopy(tPtr, offset, MsgBuf, MsgIdx, len);
        MsgIdx += len;
        MsgLen += len;
        MsgBuf[0] = (byte) (MsgLen >> 8);
        MsgBuf[1] = (byte) (MsgLen >> 0);
    }

    /**
     * Sends a Msg_FinaRQ with card, terminal and amount fields and parses the reply into the
     * output arrays. It returns 0 on success; the netConnect result when that is not 1; the send
     * error; SOCKET_ERR_RECVTIMEOUT or SOCKET_ERR_UNKNOWE; or -1 when the reply code is missing or
     * is not 2 bytes. Outputs whose fields are absent from the reply are left as they were, so
     * callers should preset them.
     */
    public static int SendOnlineFina(byte[] RspCode, byte[] AuthCode,
                                     int[] AuthCodeLen, byte[] IAuthData, int[] IAuthDataLen, byte[] script, int[] ScriptLen) {
        byte[] recvData = new byte[2048];
        int recvlen;

        Arrays.fill(recvData, (byte) 0);

        byte[] tmpBuf = new byte[2048];
        byte[] pTr;
        int len;
        int i;
        int j;
        int ret;

        ClearMsg();
        AddMsgHead((byte) Msg_FinaRQ);

        // tmpBuf is scratch space for one-byte fields until the receive phase reuses it.
        tmpBuf[0] = (byte) Msg_FinaRQ;
        AddMsg(MV_MessageType, tmpBuf, 0, 1);
        AddMsg(MV_AIP, (short) 0x82);
        AddMsg(MV_ATC, (short) 0x9F36);
        // The terminal type byte here comes from k_TermParam.TerminalType, while SendAuthorRQ uses
        // TermInfo.bTransType.
        tmpBuf[0] = TermPara.k_TermParam.TerminalType;
        AddMsg(MV_TermType, tmpBuf, 0, 1);
        AddMsg(MV_TermID, TermPara.k_TermParam.TermId, 0, 8);
        tmpBuf[0] = TermPara.TermInfo.POSEntryMode;
        AddMsg(MV_POSEntryMode, tmpBuf, 0, 1);
        AddMsg(MV_TERMTRANSATTR, (short) 0x9F66);
        AddMsg(MV_CARDAUTHRELATDData, (short) 0x9F69);
        AddMsg(MV_ProductInfo, (short) 0x9F63);
        AddMsg(MV_AUC, (short) 0x9F07);
        AddMsg(MV_AppCrypt, (short) 0x9F26);
        AddMsg(MV_CryptInfoData, (short) 0x9F27);
        AddMsg(MV_CVMResult, (short) 0x9F34);
        AddMsg(MV_IFDSerial, (short) 0x9F1E);
        AddMsg(MV_IssuAppData, (short) 0x9F10);
        AddMsg(MV_TermCapab, (short) 0x9F33);
        AddMsg(MV_TVR, (short) 0x95);
        AddMsg(MV_UnpredictNum, (short) 0x9F37);
        AddMsg(MV_AmtAuthorNum, (short) 0x9F02);
        AddMsg(MV_AmtOtherNum, (short) 0x9F03);
        AddMsg(MV_AppEffectDate, (short) 0x5F25);
        AddMsg(MV_AppExpireDate, (short) 0x5F24);
        AddMsg(MV_PAN, (short) 0x5A);
        AddMsg(MV_Track2Equivalent, (short) 0x57);
        AddMsg(MV_PANSeqNum, (short) 0x5F34);
        AddMsg(MV_TermCountryCode, (short) 0x9F1A);
        AddMsg(MV_TransCurcyCode, (short) 0x5F2A);
        AddMsg(MV_TransDate, (short) 0x9A);
        AddMsg(MV_TransTime, (short) 0x9F21);
        AddMsg(MV_TransTypeValue, (short) 0x9C);
        // A non-zero first byte of g_onlinepin means an encrypted PIN block is held; the 8 bytes
        // after it are sent, and the first byte itself is not.
        if (TermPara.g_onlinepin[0] != 0) {
            AddMsg(MV_EncPINData, TermPara.g_onlinepin, 1, 8);
        }

        ret = sock.netConnect(NetIp, NetPort);
        // Nothing is open yet on this path, so the netConnect result goes back unchanged without a
        // close.
        if (ret != 1) {  //1: 连接成功
            return ret;
        }

        ret = sock.netSend(MsgBuf, MsgLen + 2);  //含2字节长度头
        // Send errors close the connection and return the socket code to the caller.
        if (ret > SOCKET_ERR_BASE) {
            sock.netClose();
            return ret;
        }

        // First phase: i is the number of header bytes still missing and len the number already
        // collected, so partial reads are appended until both length bytes are in.
        i = 2;    //先收2字节长度
        len = 0;
        j = 0;
        while (j < RECVLOOPS) {
            j++;
            Arrays.fill(tmpBuf, (byte) 0);
            ret = sock.netRecv(tmpBuf, i, MAXTIMEOUT);
            if (ret > SOCKET_ERR_BASE) {
                MyHelper.sleep_ms(200);
                continue;
            }

            // ret bytes from this read go after the bytes already collected.
            System.arraycopy(tmpBuf, 0, recvData, len, ret);
            i -= ret;
            len += ret;
            if (i == 0) {
                break;
            }
        }
        // When the attempt counter has reached RECVLOOPS, the exchange ends with
        // SOCKET_ERR_RECVTIMEOUT after closing the socket.
        if (j >= RECVLOOPS) {
            sock.netClose();
            return SOCKET_ERR_RECVTIMEOUT;
        }
        // recvlen is now 2, and the header gives the body length; for example 00 07 means 7 more
        // bytes.
        recvlen = len;
        i = recvData[0];
        if (i < 0) {
            i += 256;
        }
        len = (i << 8);
        i = recvData[1];
        if (i < 0) {
            i += 256;
        }
        len += i;
        // The body must fit after the 2 header bytes in the 2048-byte buffer, so at most 2046
        // bytes are accepted.
        if (len > recvData.length - recvlen) {
            sock.netClose();
            return SOCKET_ERR_UNKNOWE;
        }

        j = 0;
        while (j < RECVLOOPS) {
            j++;
            Arrays.fill(tmpBuf, (byte) 0);
            // len now counts the body bytes still missing and goes down with each partial read.
            ret = sock.netRecv(tmpBuf, len, MAXTIMEOUT);
            if (ret > SOCKET_ERR_BASE) {
                MyHelper.sleep_ms(200);
                continue;
            }

            // The body goes after the header, so recvData has the same length, type and field
            // layout as an outgoing message, which is the layout ReadMsg expects.
            System.arraycopy(tmpBuf, 0, recvData, recvlen, ret);

            len -= ret;
            recvlen += ret;
            if (len == 0) {
                break;
            }
        }

        if (j >= RECVLOOPS) {
            sock.netClose();
            return SOCKET_ERR_RECVTIMEOUT;
        }

        // The socket is closed before parsing; everything after this works only from recvData.
        sock.netClose();

        // Logs the whole reply as a digit string, two digits per received byte.
        String s_debug = BCDHelper.bcdToString(recvData, 0, recvlen * 2);
        Log.e(null, "heihei :" + s_debug);
        // The authorisation code is optional. When present, 6 bytes go to the caller and to
        // TermInfo.AuthorCode, which AddBatchRecord later reads.
        pTr = ReadMsg(Msg.MV_AuthorCode, recvData);
        if (pTr != null) {
            MyHelper.memcpy(AuthCode, pTr, 6);
            MyHelper.memcpy(TermPara.TermInfo.AuthorCode, pTr, 6);
            AuthCodeLen[0] = 6;
        }
        // The reply code is required and must be exactly 2 bytes; otherwise -1 is returned, even
        // if AuthCode was already filled.
        pTr = ReadMsg(Msg.MV_AuthorRespCode, recvData);
        if (pTr == null) {
            return -1;
        }
        if (pTr.length != 2) {
            return -1;
        }
        MyHelper.memcpy(RspCode, pTr, 2);
        // The stored copy is what SendReversal, ProcessAdvice and AddBatchRecord later send as the
        // reply code.
        MyHelper.memcpy(TermPara.TermInfo.AuthRespCode, pTr, 2);

        pTr = ReadMsg(Msg.MV_IssuAuthenData, recvData);
        if (pTr != null) {
            MyHelper.memcpy(IAuthData, pTr, pTr.length);
            IAuthDataLen[0] = pTr.length;
            // Issuer authentication data is also stored under tag 0x91, so later reads of that tag
            // from Tlv_Fci return it.
            Tlv_Fci.EMVSetTLVData((short) 0x91, IAuthData, IAuthDataLen[0]);
        }
        pTr = ReadMsg(Msg.MV_IssuScript, recvData);
        if (pTr != null) {
            // The script field is copied raw, with its full length, into the caller's buffer.
            MyHelper.memcpy(script, pTr, pTr.length);
            ScriptLen[0] = pTr.length;
        }
        return 0;
    }

    /**
     * Asks the host for parameter records with a header-only Msg_UpdatePara request, then applies
     * each record group in the reply. It returns 0 when parsing ends; a network code;
     * SOCKET_ERR_UNKNOWE for a group or record that does not fit; or the non-zero result of
     * CapkPara.UpdateCAPK, which stops the update at that key. On that failure INFO[0] gets the
     * number of keys tried so far and INFO[1] the failing key ID.
     */
    public static int UpdatePara(byte[] INFO) {
        byte[] ComPackSend = new byte[512];
        int j;
        int i;
        int ret;
        int ComPackRecvLen;
        byte[] tmpBuf = new byte[8192];
        byte[] ComPackRecv = new byte[8192];
        int len;
        // Counts key records passed to UpdateCAPK, including the one that fails.
        byte INFONUM = 0;//APP
        // msgbuf is the same array as tmpBuf. The receive loops use it first, and record parsing
        // reuses it as scratch only after all data has arrived.
        byte[] msgbuf = tmpBuf;


        Arrays.fill(ComPackSend, (byte) 0);
        Arrays.fill(ComPackRecv, (byte) 0);
        ClearMsg();
        AddMsgHead((byte) Msg_UpdatePara);

        tmpBuf[0] = (byte) Msg_UpdatePara;
        AddMsg(MV_MessageType, tmpBuf, 0, 1);

        ret = sock.netConnect(NetIp, NetPort);
        if (ret != 1) {
            return ret;
        }
        ret = sock.netSend(MsgBuf, MsgLen + 2); //含2字节长度头
        if (ret > SOCKET_ERR_BASE) {
            sock.netClose();
            return ret;
        }

        i = 2;   //先收2字节长度
        len = 0;
        j = 0;
        while (j < RECVLOOPS) {
            j++;
            Arrays.fill(tmpBuf, (byte) 0);
            ret = sock.netRecv(tmpBuf, i, MAXTIMEOUT);
            if (ret > SOCKET_ERR_BASE) {
                MyHelper.sleep_ms(200);
                continue;
            }

            System.arraycopy(tmpBuf, 0, ComPackRecv, len, ret);
            i -= ret;
            len += ret;
            if (i == 0) {
                break;
            }
        }

        if (j >= RECVLOOPS) {
            sock.netClose();
            return SOCKET_ERR_RECVTIMEOUT;
        }

        i = ComPackRecv[0];
        if (i < 0) {
            i += 256;
        }
        len = (i << 8);
        i = ComPackRecv[1];
        if (i < 0) {
            i += 256;
        }
        len += i;
        // Here the header is not kept, so the whole 8192-byte buffer is available to the body.
        if (len > ComPackRecv.length) {
            sock.netClose();
            return SOCKET_ERR_UNKNOWE;
        }


        // Clearing before the body read drops the 2 length bytes, so ComPackRecv[0] is the message
        // type and record groups start at offset 1.
        Arrays.fill(ComPackRecv, (byte) 0);
        i = 0;
        j = 0;
        while (j < RECVLOOPS) {
            j++;
            Arrays.fill(tmpBuf, (byte) 0);
            ret = sock.netRecv(tmpBuf, len, MAXTIMEOUT);
            if (ret > SOCKET_ERR_BASE) {
                MyHelper.sleep_ms(200);
                continue;
            }

            System.arraycopy(tmpBuf, 0, ComPackRecv, i, ret);

            len -= ret;
            i += ret;
            if (len == 0) {
                break;
            }
        }

        if (j >= RECVLOOPS) {
            sock.netClose();
            return SOCKET_ERR_RECVTIMEOUT;
        }

        sock.netClose();

        ComPackRecvLen = i;
        // This first value is the message type byte; the loop overwrites RecType with each group
        // type.
        int RecType = ComPackRecv[0];

        int RecNum, dataLen;

        //CAPK
        CapkPara.EMV_CAPK msgCAPK;
        int index = 1;
        RecNum = 0;
        // 每组记录: 1字节类型 + 2字节条数 + 2字节记录长度, 每条记录: 1字节索引 + 数据
        while (index < ComPackRecvLen && index + 5 <= ComPackRecv.length) {
            RecType = ComPackRecv[index++];
            RecNum = (ComPackRecv[index++] & 0xFF) * 256 + (ComPackRecv[index++] & 0xFF);
            dataLen = (ComPackRecv[index++] & 0xFF) * 256 + (ComPackRecv[index++] & 0xFF);
            // Two unsigned bytes give 0-65535, and a record must also fit in the 8192-byte scratch
            // buffer.
            if (dataLen < 0 || dataLen > msgbuf.length) {
                return SOCKET_ERR_UNKNOWE;
            }
            switch (RecType) {
                case REC_CAPK:
                    for (i = 0; i < RecNum; i++) {
                        // Checks that the index byte plus dataLen data bytes lie inside the
                        // received buffer before copying.
                        if (index + 1 + dataLen > ComPackRecv.length) {
                            return SOCKET_ERR_UNKNOWE;
                        }
                        INFONUM++;
                        Arrays.fill(msgbuf, (byte) 0);
                        // The index byte in front of each record is read unsigned and passed to
                        // the store call along with the record data.
                        j = ComPackRecv[index];
                        if (j < 0) {
                            j += 256;
                        }
                        System.arraycopy(ComPackRecv, index + 1, msgbuf, 0, dataLen);
                        ret = CapkPara.UpdateCAPK(msgbuf, j);
                        if (ret != 0) {
                            // After a failed key, the record is unpacked in this order: 5-byte
                            // RID, key ID, hash and algorithm indicators, modulus length, 248
                            // modulus bytes, exponent length, 3 exponent bytes, 20 checksum bytes,
                            // which totals 281. Only KeyID is reported back, through INFO.
                            msgCAPK = new CapkPara.EMV_CAPK();
                            j = 0;
                            System.arraycopy(msgbuf, j, msgCAPK.RID, 0, 5);
                            j += 5;
                            msgCAPK.KeyID = msgbuf[j++];
                            msgCAPK.HashInd = msgbuf[j++];
                            msgCAPK.ArithInd = msgbuf[j++];
                            msgCAPK.ModulLen = msgbuf[j++];
                            System.arraycopy(msgbuf, j, msgCAPK.Modul, 0, 248);
                            j += 248;
                            msgCAPK.ExponentLen = msgbuf[j++];
                            System.arraycopy(msgbuf, j, msgCAPK.Exponent, 0, 3);
                            j += 3;
                            System.arraycopy(msgbuf, j, msgCAPK.CheckSum, 0, 20);
                            j += 20;
                            INFO[0] = INFONUM;
                            INFO[1] = msgCAPK.KeyID;
                            return ret;
                        } else {
                            // After a successful store, the offset moves past the index byte and
                            // the data.
                            index += dataLen + 1;
                        }
                    }
                    break;
                // Revocation records ignore the store result, so each record in the group is
                // applied in turn.
                case REC_IPKREVOKE:
                    for (i = 0; i < RecNum; i++) {
                        if (index + 1 + dataLen > ComPackRecv.length) {
                            return SOCKET_ERR_UNKNOWE;
                        }
                        Arrays.fill(msgbuf, (byte) 0);
                        j = ComPackRecv[index];
                        if (j < 0) {
                            j += 256;
                        }
                        System.arraycopy(ComPackRecv, index + 1, msgbuf, 0, dataLen);
                        CapkPara.UpdateIPKRevoke(msgbuf, j);
                        index += dataLen + 1;
                    }
                    break;
                // Exception-file records are handled like revocation records, with the index byte
                // passed to TermPara.UpDateExceptionFile.
                case REC_EXCEPTFILE:
                    for (i = 0; i < RecNum; i++) {
                        if (index + 1 + dataLen > ComPackRecv.length) {
                            return SOCKET_ERR_UNKNOWE;
                        }
                        Arrays.fill(msgbuf, (byte) 0);
                        j = ComPackRecv[index];
                        if (j < 0) {
                            j += 256;
                        }
                        System.arraycopy(ComPackRecv, index + 1, msgbuf, 0, dataLen);
                        TermPara.UpDateExceptionFile(msgbuf, j);
                        index += dataLen + 1;
                    }
                    break;
                // Any other group type ends parsing with 0, so later groups in the reply are not
                // read.
                default:
                    return 0;
            }
        }

        return 0;
    }


    //check AC ,if fail return 1
    public static int emvCheckACType(int ucAcRequst, int ucAcResp) {
        // Returns 0 when the cryptogram type the card returned is allowed for the type requested,
        // and 1 otherwise. An AAC request allows only AAC; a TC request allows TC, ARQC or AAC; an
        // ARQC request allows ARQC or AAC. Any other request value gives 1. Example: requesting
        // ARQC and getting TC gives 1.
        int iTypeFalg = 1;
        switch (ucAcRequst) {
            //requist AAC
            case AC_AAC:
                if (ucAcResp == AC_AAC) {
                    iTypeFalg = 0;
                }
                break;
            //requist TC
            case AC_TC:
                if ((ucAcResp == AC_TC) || (ucAcResp == AC_ARQC) || (ucAcResp == AC_AAC)) {
                    iTypeFalg = 0;
                }
                break;
            //requst ARQC
            case AC_ARQC:
                if ((ucAcResp == AC_ARQC) || (ucAcResp == AC_AAC)) {
                    iTypeFalg = 0;
                }
                break;
        }
        return iTypeFalg;
    }

    /**
     * Sends a Msg_AuthRQ and parses the reply the same way SendOnlineFina does, and also sends the
     * acquirer ID field. Every failure, whether network, size or reply code, returns -1, so
     * ProcessAuthorRQ retries on any of them.
     */
    static int SendAuthorRQ(byte[] RspCode, byte[] AuthCode,
                            int[] AuthCodeLen, byte[] IAuthData, int[] IAuthDataLen, byte[] script, int[]
                                    ScriptLen) {
        // TermInfo.bTransType is sent as the terminal type byte of this request.
        int TermType = TermPara.TermInfo.bTransType;
        byte[] recvData = new byte[2048];
        int recvlen;

        Arrays.fill(recvData, (byte) 0);

        byte[] tmpBuf = new byte[2048];
        byte[] pTr;
        int len;
        int i;
        int j;
        int ret;

        ClearMsg();
        AddMsgHead((byte) Msg_AuthRQ);

        tmpBuf[0] = (byte) Msg_AuthRQ;
        AddMsg(MV_MessageType, tmpBuf, 0, 1);
        AddMsg(MV_AIP, (short) 0x82);
        AddMsg(MV_ATC, (short) 0x9F36);
        tmpBuf[0] = (byte) TermType;
        AddMsg(MV_TermType, tmpBuf, 0, 1);
        AddMsg(MV_TermID, TermPara.k_TermParam.TermId, 0, 8);
        tmpBuf[0] = TermPara.TermInfo.POSEntryMode;
        AddMsg(MV_POSEntryMode, tmpBuf, 0, 1);
        AddMsg(MV_CARDAUTHRELATDData, (short) 0x9F69);
        AddMsg(MV_AUC, (short) 0x9F07);
        AddMsg(MV_AppCrypt, (short) 0x9F26);
        AddMsg(MV_CryptInfoData, (short) 0x9F27);
        AddMsg(MV_CVMResult, (short) 0x9F34);
        AddMsg(MV_ProductInfo, (short) 0x9F63);
        AddMsg(MV_IFDSerial, (short) 0x9F1E);
        AddMsg(MV_IssuAppData, (short) 0x9F10);
        AddMsg(MV_TermCapab, (short) 0x9F33);
        AddMsg(MV_TVR, (short) 0x95);
        AddMsg(MV_TermCountryCode, (short) 0x9F1A);
        AddMsg(MV_UnpredictNum, (short) 0x9F37);
        AddMsg(MV_AmtAuthorNum, (short) 0x9F02);
        AddMsg(MV_AmtOtherNum, (short) 0x9F03);
        AddMsg(MV_AppEffectDate, (short) 0x5F25);
        AddMsg(MV_AppExpireDate, (short) 0x5F24);
        AddMsg(MV_PAN, (short) 0x5A);
        AddMsg(MV_Track2Equivalent, (short) 0x57);
        AddMsg(MV_PANSeqNum, (short) 0x5F34);
        AddMsg(MV_TermCountryCode, (short) 0x9F1A);
        AddMsg(MV_TransCurcyCode, (short) 0x5F2A);
        AddMsg(MV_TransDate, (short) 0x9A);
        AddMsg(MV_TransTime, (short) 0x9F21);
        AddMsg(MV_TransTypeValue, (short) 0x9C);
        if (TermPara.g_onlinepin[0] != 0) {
            AddMsg(MV_EncPINData, TermPara.g_onlinepin, 1, 8);
        }
        // Omitted if tag 0x9F01 is not in the TLV store, like every tag-based field.
        AddMsg(MV_AcquireID, (short) 0x9F01);

        ret = sock.netConnect(NetIp, NetPort);
        if (ret != 1) {
            return -1;
        }

        ret = sock.netSend(MsgBuf, MsgLen + 2);  //含2字节长度头
        if (ret > SOCKET_ERR_BASE) {
            sock.netClose();
            return -1;
        }

        i = 2;   //先收2字节长度
        len = 0;
        j = 0;
        while (j < RECVLOOPS) {
            j++;
            Arrays.fill(tmpBuf, (byte) 0);
            ret = sock.netRecv(tmpBuf, i, MAXTIMEOUT);
            if (ret > SOCKET_ERR_BASE) {
                MyHelper.sleep_ms(200);
                continue;
            }

            System.arraycopy(tmpBuf, 0, recvData, len, ret);
            i -= ret;
            len += ret;
            if (i == 0) {
                break;
            }
        }
        if (j >= RECVLOOPS) {
            sock.netClose();
            return -1;
        }
        recvlen = len;
        i = recvData[0];
        if (i < 0) {
            i += 256;
        }
        len = (i << 8);
        i = recvData[1];
        if (i < 0) {
            i += 256;
        }
        len += i;
        if (len > recvData.length - recvlen) {
            sock.netClose();
            return -1;
        }

        j = 0;
        while (j < RECVLOOPS) {
            j++;
            Arrays.fill(tmpBuf, (byte) 0);
            ret = sock.netRecv(tmpBuf, len, MAXTIMEOUT);
            if (ret > SOCKET_ERR_BASE) {
                MyHelper.sleep_ms(200);
                continue;
            }

            System.arraycopy(tmpBuf, 0, recvData, recvlen, ret);

            len -= ret;
            recvlen += ret;
            if (len == 0) {
                break;
            }
        }
        if (j >= RECVLOOPS) {
            sock.netClose();
            return -1;
        }
        sock.netClose();

        String s_debug = BCDHelper.bcdToString(recvData, 0, recvlen * 2);
        Log.e(null, "heihei :" + s_debug);
        pTr = ReadMsg(Msg.MV_AuthorCode, recvData);
        if (pTr != null) {
            MyHelper.memcpy(AuthCode, pTr, 6);
            MyHelper.memcpy(TermPara.TermInfo.AuthorCode, pTr, 6);
            AuthCodeLen[0] = 6;
        }
        pTr = ReadMsg(Msg.MV_AuthorRespCode, recvData);
        if (pTr == null) {
            return -1;
        }
        if (pTr.length != 2) {
            return -1;
        }
        MyHelper.memcpy(RspCode, pTr, 2);
        MyHelper.memcpy(TermPara.TermInfo.AuthRespCode, pTr, 2);
        pTr = ReadMsg(Msg.MV_IssuAuthenData, recvData);
        if (pTr != null) {
            MyHelper.memcpy(IAuthData, pTr, pTr.length);
            IAuthDataLen[0] = pTr.length;
            Tlv_Fci.EMVSetTLVData((short) 0x91, IAuthData, IAuthDataLen[0]);
        }
        pTr = ReadMsg(Msg.MV_IssuScript, recvData);
        if (pTr != null) {
            MyHelper.memcpy(script, pTr, pTr.length);
            ScriptLen[0] = pTr.length;
        }
        return 0;
    }

    /**
     * Reports batch totals to the host: net amount, transaction amount, batch count, currency and
     * terminal ID. The reply body is read and not parsed, so 0 only means a complete reply
     * arrived; other results are network or size codes.
     */
    static int SendReconci() {
        int TermType = TermPara.TermInfo.bTransType;
        byte[] recvData = new byte[2048];
        int recvlen;

        Arrays.fill(recvData, (byte) 0);

        byte[] tmpBuf = new byte[2048];
        int len;
        int i;
        int j;
        int ret;
        ClearMsg();
        AddMsgHead((byte) Msg_Reconci);
        tmpBuf[0] = (byte) Msg_Reconci;
        AddMsg(MV_MessageType, tmpBuf, 0, 1);

        // The high nibble of the terminal type selects the optional fields: 0x22 & 0xF0 = 0x20
        // adds both the acquirer ID and the merchant ID, while 0x1x adds only the acquirer ID.
        if (((TermType & 0xF0) == 0x10) ||
                ((TermType & 0xF0) == 0x20)) {
            AddMsg(MV_AcquireID, (short) 0x9F01);
        }
        // Sends bytes 2-5 of the 6-byte total, which are its low four bytes as AddBatchRecord
        // stores them.
        AddMsg(MV_AmtNet, TermPara.TermInfo.AmtNet, 2, 4);

        if ((TermType & 0xF0) == 0x20) {
            AddMsg(MV_MerchID, TermPara.k_TermParam.MerchId, 0, 15);
        }
        AddMsg(MV_TransCurcyCode, (short) 0x5F2A);
        AddMsg(MV_TermID, TermPara.k_TermParam.TermId, 0, 8);
        // The count goes big-endian in 2 bytes; for example 300 becomes 01 2C.
        tmpBuf[0] = (byte) (TermPara.TermInfo.BatchTransNum >> 8);
        tmpBuf[1] = (byte) (TermPara.TermInfo.BatchTransNum);
        AddMsg(MV_BatchTransNum, tmpBuf, 0, 2);
        AddMsg(MV_AmtTrans, TermPara.TermInfo.AmtTrans, 2, 4);
        ret = sock.netConnect(NetIp, NetPort);
        if (ret != 1) {
            return ret;
        }

        ret = sock.netSend(MsgBuf, MsgLen + 2);//含2字节长度头
        if (ret > SOCKET_ERR_BASE) {
            sock.netClose();
            return ret;
        }

        i = 2;    //先收2字节长度
        len = 0;
        j = 0;
        while (j < RECVLOOPS) {
            j++;
            Arrays.fill(tmpBuf, (byte) 0);
            ret = sock.netRecv(tmpBuf, i, MAXTIMEOUT);
            if (ret > SOCKET_ERR_BASE) {
                MyHelper.sleep_ms(200);
                continue;
            }

            System.arraycopy(tmpBuf, 0, recvData, len, ret);
            i -= ret;
            len += ret;
            if (i == 0) {
                break;
            }
        }
        if (j >= RECVLOOPS) {
            sock.netClose();
            return SOCKET_ERR_RECVTIMEOUT;
        }

        recvlen = len;
        i = recvData[0];
        if (i < 0) {
            i += 256;
        }
        len = (i << 8);
        i = recvData[1];
        if (i < 0) {
            i += 256;
        }
        len += i;
        if (len > recvData.length - recvlen) {
            sock.netClose();
            return SOCKET_ERR_UNKNOWE;
        }

        j = 0;
        while (j < RECVLOOPS) {
            j++;
            Arrays.fill(tmpBuf, (byte) 0);
            ret = sock.netRecv(tmpBuf, len, MAXTIMEOUT);
            if (ret > SOCKET_ERR_BASE) {
                MyHelper.sleep_ms(200);
                continue;
            }

            System.arraycopy(tmpBuf, 0, recvData, recvlen, ret);
            len -= ret;
            recvlen += ret;
            if (len == 0) {
                break;
            }
        }

        if (j >= RECVLOOPS) {
            sock.netClose();
            return SOCKET_ERR_RECVTIMEOUT;
        }

        sock.netClose();
        return 0;
    }

    /**
     * Sends a reversal with the card, cryptogram and amount fields of the current transaction and
     * any script results. The reply is read and not parsed, and the return codes match
     * SendReconci.
     */
    public static int SendReversal() {
        int TermType = 0;
        TermType = TermPara.TermInfo.bTransType;
        byte[] recvData = new byte[2048];
        int recvlen;

        Arrays.fill(recvData, (byte) 0);

        byte[] tmpBuf = new byte[2048];
        byte[] ptr = null;
        int len;
        int i;
        int j;
        int ret;
        ClearMsg();
        AddMsgHead((byte) Msg_Reversal);
        tmpBuf[0] = (byte) Msg_Reversal;
        AddMsg(MV_MessageType, tmpBuf, 0, 1);
        AddMsg(MV_AIP, (short) 0x82);
        AddMsg(MV_ATC, (short) 0x9F36);
        AddMsg(MV_IFDSerial, (short) 0x9F1E);
        AddMsg(MV_IssuAppData, (short) 0x9F10);
        // Script results are added only when TermPara has some to report.
        ptr = TermPara.EMVGetScriptResult();
        if (ptr != null) {
            AddMsg(MV_IssuScriptResult, ptr, 0, ptr.length);
        }

        AddMsg(MV_TermCapab, (short) 0x9F33);
        tmpBuf[0] = (byte) TermType;
        AddMsg(MV_TermType, tmpBuf, 0, 1);
        AddMsg(MV_TermID, TermPara.k_TermParam.TermId, 0, 8);
        AddMsg(MV_AcquireID, (short) 0x9F01);
        AddMsg(MV_TVR, (short) 0x95);
        AddMsg(MV_AmtAuthorNum, (short) 0x9F02);
        AddMsg(MV_AmtOtherNum, (short) 0x9F03);
        AddMsg(MV_PAN, (short) 0x5A);
        AddMsg(MV_AppExpireDate, (short) 0x5F24);
        AddMsg(MV_PANSeqNum, (short) 0x5F34);

        // 0x46 is the character code of 'F', so the comparison tests for the "FF" that
        // cEMVOnlineProc stores when no reply code was recognised. That marker, or an empty first
        // byte, makes the field fall back to tag 0x8A, and the field is left out when that tag is
        // absent too.
        tmpBuf[0] = (byte) 0x46;
        tmpBuf[1] = (byte) 0x46;
        //上笔交易的应答码有效时使用它
        if (TermPara.TermInfo.AuthRespCode[0] != 0 && (MyHelper.memcmp(TermPara.TermInfo.AuthRespCode, tmpBuf, 2) != 0)) {
            AddMsg(MV_AuthorRespCode, TermPara.TermInfo.AuthRespCode, 0, 2);
        } else {
            AddMsg(MV_AuthorRespCode, (short) 0x8A);
        }

        tmpBuf[0] = TermPara.TermInfo.POSEntryMode;
        AddMsg(MV_POSEntryMode, tmpBuf, 0, 1);//刷卡模式
        AddMsg(MV_AUC, (short) 0x9F07);
        AddMsg(MV_AppCrypt, (short) 0x9F26);
        AddMsg(MV_CryptInfoData, (short) 0x9F27);
        AddMsg(MV_CVMResult, (short) 0x9F34);
        AddMsg(MV_TransCurcyCode, (short) 0x5F2A);
        AddMsg(MV_TransDate, (short) 0x9A);//交易日期 交易时间
        AddMsg(MV_TransTime, (short) 0x9F21);
        AddMsg(MV_TransTypeValue, (short) 0x9C);
        AddMsg(MV_TermCountryCode, (short) 0x9F1A);
        AddMsg(MV_UnpredictNum, (short) 0x9F37);
        AddMsg(MV_AppEffectDate, (short) 0x5F25);
        AddMsg(MV_Track2Equivalent, (short) 0x57);
        AddMsg(MV_PANSeqNum, (short) 0x5F34);

        ret = sock.netConnect(NetIp, NetPort);
        if (ret != 1) {
            return ret;
        }

        //含2字节长度头
        ret = sock.netSend(MsgBuf, MsgLen + 2);
        if (ret > SOCKET_ERR_BASE) {
            sock.netClose();
            return ret;
        }

        i = 2;   //先收2字节长度
        len = 0;
        j = 0;
        while (j < RECVLOOPS) {
            j++;
            Arrays.fill(tmpBuf, (byte) 0);
            ret = sock.netRecv(tmpBuf, i, MAXTIMEOUT);
            if (ret > SOCKET_ERR_BASE) {
                MyHelper.sleep_ms(200);
                continue;
            }

            System.arraycopy(tmpBuf, 0, recvData, len, ret);
            i -= ret;
            len += ret;
            if (i == 0) {
                break;
            }
        }
        if (j >= RECVLOOPS) {
            sock.netClose();
            return SOCKET_ERR_RECVTIMEOUT;
        }

        recvlen = len;
        i = recvData[0];
        if (i < 0) {
            i += 256;
        }
        len = (i << 8);
        i = recvData[1];
        if (i < 0) {
            i += 256;
        }
        len += i;
        if (len > recvData.length - recvlen) {
            sock.netClose();
            return SOCKET_ERR_UNKNOWE;
        }

        j = 0;
        while (j < RECVLOOPS) {
            j++;
            Arrays.fill(tmpBuf, (byte) 0);
            ret = sock.netRecv(tmpBuf, len, MAXTIMEOUT);
            if (ret > SOCKET_ERR_BASE) {
                MyHelper.sleep_ms(200);
                continue;
            }

            System.arraycopy(tmpBuf, 0, recvData, recvlen, ret);
            len -= ret;
            recvlen += ret;
            if (len == 0) {
                break;
            }
        }

        if (j >= RECVLOOPS) {
            sock.netClose();
            return SOCKET_ERR_RECVTIMEOUT;
        }

        sock.netClose();
        return 0;
    }

    /**
     * Sends a transaction confirmation with the sequence counter, cryptogram, status, card and
     * amount fields. The reply is read and not parsed, and 0 means a complete reply arrived.
     */
    public static int SendConfirm() {
        byte[] recvData = new byte[2048];
        int recvlen;

        Arrays.fill(recvData, (byte) 0);

        byte[] tmpBuf = new byte[2048];
        byte[] ptr = null;
        int len;
        int i;
        int j;
        int ret;
        ClearMsg();
        AddMsgHead((byte) Msg_Confirm);
        tmpBuf[0] = (byte) Msg_Confirm;
        AddMsg(MV_MessageType, tmpBuf, 0, 1);
        AddMsg(MV_TermID, TermPara.k_TermParam.TermId, 0, 8);

        // LongToStr writes the counter into a 5-byte buffer, and the first 4 bytes go into the
        // field.
        byte[] buff = new byte[5];
        MyHelper.LongToStr(TermPara.TermInfo.TransSeqCount, buff);
        AddMsg(MV_TransSeqCount, buff, 0, 4);
        AddMsg(MV_AppCrypt, (short) 0x9F26);
        AddMsg(MV_ProductInfo, (short) 0x9F63);
        AddMsg(MV_TVR, (short) 0x95);
        AddMsg(MV_TSI, (short) 0x9B);

        AddMsg(MV_PAN, (short) 0x5A);
        AddMsg(MV_AIP, (short) 0x82);
        AddMsg(MV_ATC, (short) 0x9F36);
        AddMsg(MV_AUC, (short) 0x9F07);
        AddMsg(MV_CryptInfoData, (short) 0x9F27);
        AddMsg(MV_UnpredictNum, (short) 0x9F37);
        AddMsg(MV_IFDSerial, (short) 0x9F1E);
        AddMsg(MV_Track2Equivalent, (short) 0x57);

        AddMsg(MV_IssuAppData, (short) 0x9F10);
        AddMsg(MV_AmtAuthorNum, (short) 0x9F02);
        AddMsg(MV_AppExpireDate, (short) 0x5F24);
        AddMsg(MV_PANSeqNum, (short) 0x5F34);
        AddMsg(MV_IssuCountryCode, (short) 0x5F28);
        AddMsg(MV_TermCountryCode, (short) 0x9F1A);
        AddMsg(MV_AmtTrans, (short) 0x81);
        AddMsg(MV_TransDate, (short) 0x9A);
        AddMsg(MV_TransTime, (short) 0x9F21);
        AddMsg(MV_AvailOfflineSpdAmt, (short) 0x9F5D);
        AddMsg(MV_CardholderName, (short) 0x5F20);
        AddMsg(MV_TERMTRANSATTR, (short) 0x9F66);
        ptr = TermPara.EMVGetScriptResult();
        if (ptr != null) {
            AddMsg(MV_IssuScriptResult, ptr, 0, ptr.length);
        }

        ret = sock.netConnect(NetIp, NetPort);
        if (ret != 1) {
            return ret;
        }
        ret = sock.netSend(MsgBuf, MsgLen + 2);//含2字节长度头
        if (ret > SOCKET_ERR_BASE) {
            sock.netClose();
            return ret;
        }

        i = 2; //先收2字节长度
        len = 0;
        j = 0;
        while (j < RECVLOOPS) {
            j++;
            Arrays.fill(tmpBuf, (byte) 0);
            ret = sock.netRecv(tmpBuf, i, MAXTIMEOUT);
            if (ret > SOCKET_ERR_BASE) {
                MyHelper.sleep_ms(200);
                continue;
            }
            System.arraycopy(tmpBuf, 0, recvData, len, ret);

            i -= ret;
            len += ret;
            if (i == 0) {
                break;
            }
        }
        if (j >= RECVLOOPS) {
            sock.netClose();
            return SOCKET_ERR_RECVTIMEOUT;
        }

        recvlen = len;
        i = recvData[0];
        if (i < 0) {
            i += 256;
        }
        len = (i << 8);
        i = recvData[1];
        if (i < 0) {
            i += 256;
        }
        len += i;
        if (len > recvData.length - recvlen) {
            sock.netClose();
            return SOCKET_ERR_UNKNOWE;
        }

        j = 0;
        while (j < RECVLOOPS) {
            j++;
            Arrays.fill(tmpBuf, (byte) 0);
            ret = sock.netRecv(tmpBuf, len, MAXTIMEOUT);
            if (ret > SOCKET_ERR_BASE) {
                MyHelper.sleep_ms(200);
                continue;
            }

            System.arraycopy(tmpBuf, 0, recvData, recvlen, ret);
            len -= ret;
            recvlen += ret;
            if (len == 0) {
                break;
            }
        }

        if (j >= RECVLOOPS) {
            sock.netClose();
            return SOCKET_ERR_RECVTIMEOUT;
        }

        sock.netClose();
        return 0;
    }

    /**
     * Replays the batch file and then sends the reconciliation. The file holds a 2-byte big-endian
     * record count followed by 1024-byte slots, each a 2-byte length plus the message from its
     * type byte on, which is a complete outgoing message. Each record is sent and its reply read
     * but not parsed. Only after SendReconci returns 0 are the file deleted, the totals and count
     * cleared, the transaction log reset and TermInfo saved; otherwise the file stays for a later
     * run.
     */
    public static int ProcessBatch() {
        byte[] recvData = new byte[2048];
        int recvlen;

        Arrays.fill(recvData, (byte) 0);

        byte[] tmpBuf = new byte[2048];
        byte[] pTr;
        int len;
        int i;
        int j;
        int recordnum;
        int recordlen;
        int recordidx;
        int offset;
        int ret;
        FileService fd = new FileService();
        fd.open(PosDev.dataDir + "/Bwbatchdata.dat", "rw");
        pTr = fd.read(2);
        // An empty batch ends here with 0 and no connection.
        recordnum = pTr[0] & 0xFF;
        recordnum <<= 8;
        recordnum += pTr[1] & 0xFF;
        if (recordnum < 1) {
            fd.close();
            return 0;
        }
        fd.seek(2);
        ret = sock.netConnect(NetIp, NetPort);
        if (ret != 1) {
            fd.close();
            return -1;
        }
        // One connection carries all records, which are sent one after another, each waiting for
        // its reply.
        for (recordidx = 0; recordidx < recordnum; recordidx++) {
            i = 0;
            // Example: record 3 starts at 3 × 1024 + 2 = 3074.
            offset = (recordidx * 1024) + 2; //文件头2字节, 每条记录1024字节
            fd.seek(offset);
            pTr = fd.read(2);
            MyHelper.memcpy(tmpBuf, i, pTr, 0, 2);
            i += 2;
            // The slot's length word, read unsigned, gives how many message bytes follow it.
            recordlen = pTr[0];

            if (recordlen < 0) {
                recordlen += 256;
            }
            recordlen <<= 8;
            int lowByte = pTr[1];

            if (lowByte < 0) {
                lowByte += 256;
            }
            recordlen += lowByte;

            pTr = fd.read(recordlen);
            MyHelper.memcpy(tmpBuf, i, pTr, 0, recordlen);
            i += recordlen;

            // The 2 length bytes and the recordlen bytes after them go out as read from the file.
            ret = sock.netSend(tmpBuf, i); //含2字节长度头
            if (ret > SOCKET_ERR_BASE) {
                sock.netClose();
                fd.close();
                return ret;
            }

            i = 2;  //先收2字节长度
            len = 0;
            j = 0;
            while (j < RECVLOOPS) {
                j++;
                // tmpBuf now takes the reply, which is fine because the next record is read again
                // from the file.
                Arrays.fill(tmpBuf, (byte) 0);
                ret = sock.netRecv(tmpBuf, i, MAXTIMEOUT);
                if (ret > SOCKET_ERR_BASE) {
                    MyHelper.sleep_ms(200);
                    continue;
                }

                System.arraycopy(tmpBuf, 0, recvData, len, ret);
                i -= ret;
                len += ret;
                if (i == 0) {
                    break;
                }
            }
            if (j >= RECVLOOPS) {
                sock.netClose();
                fd.close();
                return SOCKET_ERR_RECVTIMEOUT;
            }
            recvlen = len;
            i = recvData[0];
            if (i < 0) {
                i += 256;
            }
            len = (i << 8);
            i = recvData[1];
            if (i < 0) {
                i += 256;
            }
            len += i;
            if (len > recvData.length - recvlen) {
                sock.netClose();
                fd.close();
                return SOCKET_ERR_UNKNOWE;
            }

            j = 0;
            while (j < RECVLOOPS) {
                j++;
                Arrays.fill(tmpBuf, (byte) 0);
                ret = sock.netRecv(tmpBuf, len, MAXTIMEOUT);
                if (ret > SOCKET_ERR_BASE) {
                    MyHelper.sleep_ms(200);
                    continue;
                }

                System.arraycopy(tmpBuf, 0, recvData, recvlen, ret);
                len -= ret;
                recvlen += ret;
                if (len == 0) {
                    break;
                }
            }
            if (j >= RECVLOOPS) {
                sock.netClose();
                fd.close();
                return SOCKET_ERR_RECVTIMEOUT;
            }
        }
        // Closed first because SendReconci opens its own connection on the same shared socket.
        sock.netClose();
        ret = SendReconci();
        // Any reconciliation failure becomes -1 and leaves the file and totals untouched.
        if (ret != 0) {
            fd.close();
            return -1;
        }

        fd.delete(PosDev.dataDir + "/Bwbatchdata.dat");
        fd.close();
        Arrays.fill(TermPara.TermInfo.AmtNet, (byte) 0);
        Arrays.fill(TermPara.TermInfo.AmtTrans, (byte) 0);
        TermPara.TermInfo.BatchTransNum = 0;
        TransLog.InitTransLog(1);
        TermPara.SaveTermInfo();
        return 0;
    }

    /**
     * Builds a message of type MsgType from the current transaction and appends it as a new
     * 1024-byte slot in the batch file, then saves TermInfo; the result is always 0. For
     * Msg_BatchTrans it first adds the authorised amount to both running totals and increments
     * BatchTransNum.
     */
    public static int AddBatchRecord(int MsgType) //返回0
    {
        byte[] tmpBuf = new byte[100];
        byte[] ptr = null;
        String stmp;
        BigInteger bitm;

        if (MsgType == Msg.Msg_BatchTrans) {
            // The 6-byte total is read as hex digits, so totals are plain big-endian binary.
            // Example: 00 00 00 00 01 F4 is 500; adding an authorised 250 gives 750, whose bytes
            // 02 EE are written right-aligned as 00 00 00 00 02 EE.
            stmp = BCDHelper.bcdToString(TermPara.TermInfo.AmtNet, 0, TermPara.TermInfo.AmtNet.length * 2);
            bitm = new BigInteger(stmp, 16);
            ptr = bitm.add(TermPara.AmtAuthBin).toByteArray();
            // The total is zeroed first because only ptr.length bytes are written, at the
            // right-hand end.
            Arrays.fill(TermPara.TermInfo.AmtNet, (byte) 0);
            MyHelper.memcpy(TermPara.TermInfo.AmtNet, 6 - ptr.length, ptr, 0, ptr.length);

            stmp = BCDHelper.bcdToString(TermPara.TermInfo.AmtTrans, 0, TermPara.TermInfo.AmtTrans.length * 2);
            bitm = new BigInteger(stmp, 16);
            ptr = bitm.add(TermPara.AmtAuthBin).toByteArray();
            Arrays.fill(TermPara.TermInfo.AmtTrans, (byte) 0);
            MyHelper.memcpy(TermPara.TermInfo.AmtTrans, 6 - ptr.length, ptr, 0, ptr.length);
            TermPara.TermInfo.BatchTransNum++;
        }

        ClearMsg();
        AddMsgHead((byte) MsgType);

        tmpBuf[0] = (byte) MsgType;
        AddMsg(MV_MessageType, tmpBuf, 0, 1);
        AddMsg(MV_AIP, (short) 0x82);
        AddMsg(MV_ATC, (short) 0x9F36);
        AddMsg(MV_AUC, (short) 0x9F07);
        AddMsg(MV_CryptInfoData, (short) 0x9F27);
        AddMsg(MV_CVMList, (short) 0x8E);
        AddMsg(MV_CVMResult, (short) 0x9F34);
        AddMsg(MV_ProductInfo, (short) 0x9F63);
        AddMsg(MV_IFDSerial, (short) 0x9F1E);

        AddMsg(MV_IACDefault, (short) 0x9F0D);
        AddMsg(MV_IACDenial, (short) 0x9F0E);
        AddMsg(MV_IACOnline, (short) 0x9F0F);
        AddMsg(MV_IssuAppData, (short) 0x9F10);

        AddMsg(MV_IACDefault, (short) 0x9F0D);
        AddMsg(MV_IACDenial, (short) 0x9F0E);
        AddMsg(MV_IACOnline, (short) 0x9F0F);

        AddMsg(MV_TermCapab, (short) 0x9F33);
        // Here the terminal type comes from tag 0x9F35 in the TLV store, not from terminal
        // parameters.
        AddMsg(MV_TermType, (short) 0x9F35);

        AddMsg(MV_TVR, (short) 0x95);
        AddMsg(MV_AppCrypt, (short) 0x9F26);

        AddMsg(MV_UnpredictNum, (short) 0x9F37);
        AddMsg(MV_AcquireID, (short) 0x9F01);

        AddMsg(MV_AmtAuthorNum, (short) 0x9F02);
        AddMsg(MV_AmtOtherNum, (short) 0x9F03);
        AddMsg(MV_TERMTRANSATTR, (short) 0x9F66);
        AddMsg(MV_AvailOfflineSpdAmt, (short) 0x9F5D);
        AddMsg(MV_CardholderName, (short) 0x5F20);

        ptr = TermPara.EMVGetScriptResult();
        if (ptr != null) {
            AddMsg(MV_IssuScriptResult, ptr, 0, ptr.length);
        }

        AddMsg(MV_AppEffectDate, (short) 0x5F25);
        AddMsg(MV_AppExpireDate, (short) 0x5F24);
        AddMsg(MV_PAN, (short) 0x5A);
        AddMsg(MV_PANSeqNum, (short) 0x5F34);

        // The authorisation code is stored only with adjusted-batch records and only when a reply
        // supplied one.
        if ((MsgType == Msg.Msg_BatchTrans) && (TermPara.TermInfo.AuthorCode[0] != 0)) {
            AddMsg(MV_AuthorCode, TermPara.TermInfo.AuthorCode, 0, 6);
        }

        // The same "FF" test as in SendReversal: a real stored code is sent, otherwise tag 0x8A.
        tmpBuf[0] = (byte) 0x46;
        tmpBuf[1] = (byte) 0x46;
        if (TermPara.TermInfo.AuthRespCode[0] != 0 && (MyHelper.memcmp(TermPara.TermInfo.AuthRespCode, tmpBuf, 2) != 0)) {
            AddMsg(MV_AuthorRespCode, TermPara.TermInfo.AuthRespCode, 0, 2);
        } else {
            AddMsg(MV_AuthorRespCode, (short) 0x8A);
        }


        AddMsg(MV_IssuCountryCode, (short) 0x5F28);
        AddMsg(MV_PAN, (short) 0x5A);
        AddMsg(MV_PANSeqNum, (short) 0x5F34);

        // Merchant category code and merchant ID are added only for terminal types whose high
        // nibble is 0x20.
        if ((TermPara.k_TermParam.TerminalType & 0xF0) == 0x20) {
            AddMsg(MV_MerchCateCode, TermPara.k_TermParam.MerchCateCode, 0, 2);
            AddMsg(MV_MerchID, TermPara.k_TermParam.MerchId, 0, 15);
        }

        tmpBuf[0] = TermPara.TermInfo.POSEntryMode;
        AddMsg(MV_POSEntryMode, tmpBuf, 0, 1);
        AddMsg(MV_TermCountryCode, (short) 0x9F1A);
        AddMsg(MV_TermID, TermPara.k_TermParam.TermId, 0, 8);

        AddMsg(MV_Track2Equivalent, (short) 0x57);
        AddMsg(MV_AmtTrans, (short) 0x81);
        AddMsg(MV_TransCurcyCode, (short) 0x5F2A);
        AddMsg(MV_TransDate, (short) 0x9A);
        AddMsg(MV_TransTime, (short) 0x9F21);
        AddMsg(MV_TransTypeValue, (short) 0x9C);
        MyHelper.LongToStr(TermPara.TermInfo.TransSeqCount, tmpBuf);
        AddMsg(MV_TransSeqCount, tmpBuf, 0, 4);

        AddMsg(MV_TSI, (short) 0x9B);
        AddMsg(MV_ICCDynNum, (short) 0x9F4C);
        AddMsg(MV_EcAuthCode, (short) 0x9F74);

        FileService fd = new FileService();
        fd.open(PosDev.dataDir + "/Bwbatchdata.dat", "rw");

        byte[] pTr;
        int recordnum;
        long offset;

        // 文件头2字节为记录条数
        if (fd.size() == 0) {
            Arrays.fill(tmpBuf, (byte) 0);
            fd.write(tmpBuf, 2);
            recordnum = 0;
        } else {
            pTr = fd.read(2);
            recordnum = (pTr[0] & 0xFF) << 8;
            recordnum += pTr[1] & 0xFF;
        }

        byte[] buf = new byte[1024];

        // A slot holds 2 length bytes and MsgLen bytes copied from MsgBuf offset 2, the type byte
        // and fields, so a record fits only if MsgLen is at most 1022.
        MyHelper.memset(buf, (byte) 0, 1024);
        buf[0] = (byte) (Msg.MsgLen >> 8);
        buf[1] = (byte) (Msg.MsgLen);
        MyHelper.memcpy(buf, 2, Msg.MsgBuf, 2, Msg.MsgLen);
        // Example: with 2 records already stored the new slot starts at 2 × 1024 + 2 = 2050.
        offset = (recordnum * 1024) + 2;
        fd.seek(offset);
        fd.write(buf, 1024);
        recordnum++;
        tmpBuf[0] = (byte) (recordnum >> 8);
        tmpBuf[1] = (byte) (recordnum);

        // The count header is rewritten after the slot, so it never counts a slot that was not
        // written.
        fd.seek(0L);
        fd.write(tmpBuf, 2);
        fd.close();
        // Persists the updated totals and batch count together with the new record.
        TermPara.SaveTermInfo();
        return 0;
    }

    static int ProcessAuthorRQ(byte[] RspCode, byte[] AuthCode,
                               int[] AuthCodeLen, byte[] IAuthData, int[] IAuthDataLen, byte[] script, int[]
                                       ScriptLen) {
        // Sends the authorisation request and retries once on any non-zero result, returning the
        // second attempt's result. Because SendAuthorRQ also fails on a bad reply code, the retry
        // covers that case too.
        int ret;

        ret = SendAuthorRQ(RspCode, AuthCode, AuthCodeLen, IAuthData, IAuthDataLen,
                script, ScriptLen);

        if (ret != 0) {
            ret = SendAuthorRQ(RspCode, AuthCode, AuthCodeLen, IAuthData, IAuthDataLen,
                    script, ScriptLen);
        }

        return ret;
    }

    static int ProcessOnlineFina(byte[] RspCode, byte[] AuthCode,
                                 int[] AuthCodeLen, byte[] IAuthData, int[] IAuthDataLen, byte[] script, int[]
                                         ScriptLen) {
        // Same one-retry rule for the financial request; the second result is returned whatever it
        // is.
        int ret;

        ret = SendOnlineFina(RspCode, AuthCode, AuthCodeLen, IAuthData, IAuthDataLen,
                script, ScriptLen);

        if (ret != 0) {
            ret = SendOnlineFina(RspCode, AuthCode, AuthCodeLen, IAuthData, IAuthDataLen,
                    script, ScriptLen);
        }

        return ret;
    }

    public static int cEMVOnlineProc(byte[] RspCode, byte[] AuthCode, int[] AuthCodeLen, byte[] IAuthData, int[] IAuthDataLen, byte[] script, int[] ScriptLen) {
        // Runs the online exchange and maps the 2-character reply code: "00" approves, "05" and
        // "51" deny, "01" refers. A non-zero send result means ONLINE_FAILED, with a reversal when
        // bBatchCapture is 0. An unrecognised code repeats the whole exchange once, so up to four
        // requests go out. Example: "12" twice stores "FF" and returns ONLINE_FAILED.
        int ucRet;
        byte[] tmpBuf = new byte[32];

        //应答码无法识别时重试一次
        for (int i = 0; ; i++) {
            // bBatchCapture 0 selects the financial request, and any other value selects the
            // authorisation request.
            if (TermPara.TermInfo.bBatchCapture == 0) {
                ucRet = ProcessOnlineFina(RspCode, AuthCode, AuthCodeLen, IAuthData, IAuthDataLen, script, ScriptLen);

            } else {
                ucRet = ProcessAuthorRQ(RspCode, AuthCode, AuthCodeLen, IAuthData, IAuthDataLen, script, ScriptLen);
            }

            if (ucRet != 0) {
                if (TermPara.TermInfo.bBatchCapture == 0) {
                    SendReversal();
                }
                return ONLINE_FAILED;
            }

            // The reply code is compared as ASCII characters, as the host sends them.
            tmpBuf[0] = '0';
            tmpBuf[1] = '0';
            if (MyHelper.memcmp(RspCode, tmpBuf, 2) == 0) {
                return ONLINE_APPROVE;
            }

            tmpBuf[0] = '0';
            tmpBuf[1] = '5';
            if (MyHelper.memcmp(RspCode, tmpBuf, 2) == 0) {
                return ONLINE_DENIAL;
            }

            tmpBuf[0] = '5';
            tmpBuf[1] = '1';
            if (MyHelper.memcmp(RspCode, tmpBuf, 2) == 0) {
                return ONLINE_DENIAL;
            }

            tmpBuf[0] = '0';
            tmpBuf[1] = '1';
            if (MyHelper.memcmp(RspCode, tmpBuf, 2) == 0) {
                return ONLINE_REFER;
            }

            // On the first pass the loop runs the exchange again; after the second unrecognised
            // code it leaves the loop.
            if (i != 0) {
                break;
            }
        }

        // "FF" makes SendReversal and AddBatchRecord send tag 0x8A instead of this stored code.
        tmpBuf[0] = 'F';
        tmpBuf[1] = 'F';
        MyHelper.memcpy(TermPara.TermInfo.AuthRespCode, tmpBuf, 2);

        if (TermPara.TermInfo.bBatchCapture == 0) {
            SendReversal();
        }
        ucRet = ONLINE_FAILED;

        return ucRet;
    }

    /**
     * Sends an advice message of type msgType carrying card data, the reply code, totals and the
     * batch count. The reply is read and not parsed, and the return codes match SendReconci. The
     * acquirer and merchant fields depend on the high nibble of k_TermParam.TerminalType.
     */
    static int ProcessAdvice(int msgType) {
        int TermType = 0;
        TermType = TermPara.k_TermParam.TerminalType;

        byte[] recvData = new byte[2048];
        Arrays.fill(recvData, (byte) 0);

        byte[] tmpBuf = new byte[2048];
        byte[] ptr = null;
        int len;
        int i, j, ret;
        ClearMsg();
        AddMsgHead((byte) msgType);
        tmpBuf[0] = (byte) msgType;// 终端通讯头
        AddMsg(MV_MessageType, tmpBuf, 0, 1);

        AddMsg(MV_AIP, (short) 0x82);
        AddMsg(MV_ATC, (short) 0x9F36);
        AddMsg(MV_CryptInfoData, (short) 0x9F27);
        AddMsg(MV_CVMResult, (short) 0x9F34);
        AddMsg(MV_IFDSerial, (short) 0x9F1E);

        AddMsg(MV_IssuAppData, (short) 0x9F10);
        ptr = TermPara.EMVGetScriptResult();
        if (ptr != null) {
            AddMsg(MV_IssuScriptResult, ptr, 0, ptr.length);
        }
        AddMsg(MV_TermCapab, (short) 0x9F33);
        AddMsg(MV_TermType, (short) 0x9F35);
        AddMsg(MV_TVR, (short) 0x95);
        AddMsg(MV_TSI, (short) 0x9B);

        // Only the first 8 bytes of the tag 0x9F26 value are sent, through the raw overload, so
        // that value must hold at least 8 bytes.
        ptr = Tlv_Fci.EMVGetTLVData((short) 0x9F26);
        if (ptr != null) {
            AddMsg(MV_AppCrypt, ptr, 0, 8);
        }
        AddMsg(MV_UnpredictNum, (short) 0x9F37);


        if (((TermType & 0xF0) == 0x10) ||
                ((TermType & 0xF0) == 0x20)) {
            AddMsg(MV_AcquireID, (short) 0x9F01);
        }
        AddMsg(MV_AmtAuthorNum, (short) 0x9F02);
        AddMsg(MV_AppEffectDate, (short) 0x5F25);
        AddMsg(MV_AppExpireDate, (short) 0x5F24);
        AddMsg(MV_PANSeqNum, (short) 0x5F34);
        // Unlike the reversal and batch paths, any non-zero stored code, "FF" included, is sent as
        // it is.
        if (TermPara.TermInfo.AuthRespCode[0] != 0) {
            AddMsg(MV_AuthorRespCode, TermPara.TermInfo.AuthRespCode, 0, 2);
        } else {
            AddMsg(MV_AuthorRespCode, (short) 0x8A);
        }
        if (TermPara.g_onlinepin[0] != 0) {
            AddMsg(MV_EncPINData, TermPara.g_onlinepin, 1, 8);
        }
        if ((TermPara.k_TermParam.TerminalType & 0xF0) == 0x20) {
            AddMsg(MV_MerchCateCode, TermPara.k_TermParam.MerchCateCode, 0, 2);
            AddMsg(MV_MerchID, TermPara.k_TermParam.MerchId, 0, 15);
        }
        // Sends the low four bytes of the 6-byte totals, as in SendReconci.
        AddMsg(MV_AmtNet, TermPara.TermInfo.AmtNet, 2, 4);

        if ((TermType & 0xF0) == 0x20) {
            AddMsg(MV_MerchID, TermPara.k_TermParam.MerchId, 0, 15);
        }
        AddMsg(MV_TransCurcyCode, (short) 0x5F2A);
        AddMsg(MV_TermID, TermPara.k_TermParam.TermId, 0, 8);
        tmpBuf[0] = (byte) (TermPara.TermInfo.BatchTransNum >> 8);
        tmpBuf[1] = (byte) (TermPara.TermInfo.BatchTransNum);
        AddMsg(MV_BatchTransNum, tmpBuf, 0, 2);
        AddMsg(MV_AmtTrans, TermPara.TermInfo.AmtTrans, 2, 4);

        tmpBuf[0] = TermPara.TermInfo.POSEntryMode;
        AddMsg(MV_POSEntryMode, tmpBuf, 0, 1);
        AddMsg(MV_TermCountryCode, (short) 0x9F1A);
        AddMsg(MV_Track2Equivalent, (short) 0x57);
        AddMsg(MV_AmtTrans, (short) 0x81);
        AddMsg(MV_TransCurcyCode, (short) 0x5F2A);
        AddMsg(MV_TransDate, (short) 0x9A);
        AddMsg(MV_TransTime, (short) 0x9F21);
        AddMsg(MV_TransTypeValue, (short) 0x9C);

        MyHelper.LongToStr(TermPara.TermInfo.TransSeqCount, tmpBuf);
        AddMsg(MV_TransSeqCount, tmpBuf, 0, 4);
        AddMsg(MV_ICCDynNum, (short) 0x9F4C);

        ret = sock.netConnect(NetIp, NetPort);
        if (ret != 1) {
            return ret;
        }

        //含2字节长度头
        ret = sock.netSend(MsgBuf, MsgLen + 2);
        if (ret > SOCKET_ERR_BASE) {
            sock.netClose();
            return ret;
        }

        i = 2; //先收2字节长度
        len = 0;
        j = 0;
        while (j < RECVLOOPS) {
            j++;
            Arrays.fill(tmpBuf, (byte) 0);
            ret = sock.netRecv(tmpBuf, i, MAXTIMEOUT);
            if (ret > SOCKET_ERR_BASE) {
                MyHelper.sleep_ms(200);
                continue;
            }
            System.arraycopy(tmpBuf, 0, recvData, len, ret);
            i -= ret;
            len += ret;
            if (i == 0) {
                break;
            }
        }
        if (j >= RECVLOOPS) {
            sock.netClose();
            return SOCKET_ERR_RECVTIMEOUT;
        }
        int recvlen = len;
        i = recvData[0];
        if (i < 0) {
            i += 256;
        }
        len = (i << 8);
        i = recvData[1];
        if (i < 0) {
            i += 256;
        }
        len += i;
        if (len > recvData.length - recvlen) {
            sock.netClose();
            return SOCKET_ERR_UNKNOWE;
        }

        j = 0;
        while (j < RECVLOOPS) {
            j++;
            Arrays.fill(tmpBuf, (byte) 0);
            ret = sock.netRecv(tmpBuf, len, MAXTIMEOUT);
            if (ret > SOCKET_ERR_BASE) {
                MyHelper.sleep_ms(200);
                continue;
            }

            System.arraycopy(tmpBuf, 0, recvData, recvlen, ret);
            len -= ret;
            recvlen += ret;
            if (len == 0) {
                break;
            }
        }

        if (j >= RECVLOOPS) {
            sock.netClose();

            return SOCKET_ERR_RECVTIMEOUT;
        }
        sock.netClose();
        return 0;
    }

    public static void cEMVAdviceProc() {
        if (TermPara.TermInfo.bSurportAdvices == 0) {
            // With advices turned off, nothing is sent and the flag is set to -2, which
            // SendOptions later reports in its advice entry.
            TermPara.TermInfo.bSurportAdvices = -2;
        } else if (TermPara.TermInfo.bBatchCapture == 1) {
            AddBatchRecord(Msg.Msg_BatchAdvice);
        } else {
            ProcessAdvice(Msg.Msg_OnlineAdvice);
        }
    }

    public static void SendOptions(byte[] OutParam)

    {
        // Packs the terminal's options into a byte array, one entry per option: stored TermInfo
        // flags, 0 or 1 for single bits of Capability and ExCapability, and settings of the first
        // loaded application. At least one application must be loaded; otherwise app stays null
        // and reading its fields throws NullPointerException.
        int AppListIndex;
        AppList.EMV_APPLIST app = null;
        byte[] buff = new byte[50];

        // Takes the first index at which AppList returns an application; its floor limit, random
        // selection and velocity settings fill three entries.
        for (AppListIndex = 0; AppListIndex < AppList.MAX_APP_NUM; AppListIndex++) {
            app = AppList.EMVGetApp(AppListIndex);
            if (app != null) {
                break;
            }
        }
        Arrays.fill(buff, (byte) 0);

        buff[0] = TermPara.TermInfo.bEquippedPINPAD;

        buff[1] = TermPara.TermInfo.bBatchCapture;

        // Example: Capability[2] = 0xC8 has bits 0x80, 0x40 and 0x08 set, so entries 2, 3 and 4
        // all become 1.
        if ((TermPara.k_TermParam.Capability[2] & 0x80) != 0) {
            buff[2] = 1;
        }

        if ((TermPara.k_TermParam.Capability[2] & 0x40) != 0) {
            buff[3] = 1;
        }

        if ((TermPara.k_TermParam.Capability[2] & (1 << 3)) != 0) {
            buff[4] = 1;
        }

        buff[5] = TermPara.TermInfo.bCardRefer;

        buff[6] = TermPara.TermInfo.bIssuerRefer;

        if ((TermPara.k_TermParam.ExCapability[0] & 0x80) != 0) {
            buff[7] = 1;
        }

        if ((TermPara.k_TermParam.ExCapability[0] & 0x40) != 0) {
            buff[8] = 1;
        }

        // 1 << 5 is 0x20 and 1 << 4 is 0x10, so these entries test the next two bits of
        // ExCapability[0] after 0x80 and 0x40.
        if ((TermPara.k_TermParam.ExCapability[0] & (1 << 5)) != 0) {
            buff[9] = 1;
        }

        if ((TermPara.k_TermParam.ExCapability[0] & (1 << 4)) != 0) {
            buff[10] = 1;
        }


        buff[11] = TermPara.TermInfo.bDefaultDDOL;

        buff[12] = TermPara.TermInfo.bDefaultTDOL;

        if ((TermPara.k_TermParam.Capability[1] & 0x80) != 0) {
            buff[13] = 1;
        }

        if ((TermPara.k_TermParam.Capability[1] & 0x10) != 0) {
            buff[14] = 1;
        }

        if ((TermPara.k_TermParam.Capability[1] & 0x40) != 0) {
            buff[15] = 1;
        }

        if ((TermPara.k_TermParam.Capability[1] & 0x20) != 0) {
            buff[16] = 1;
        }

        if ((TermPara.k_TermParam.Capability[1] & (1 << 3)) != 0) {
            buff[17] = 1;
        }

        buff[18] = TermPara.TermInfo.bExceptionFile;

        buff[19] = app.FloorLimitCheck;

        buff[20] = TermPara.TermInfo.bForcedOnline;

        buff[21] = TermPara.TermInfo.bGetDataPIN;

        buff[22] = TermPara.TermInfo.bBypassPIN;

        buff[23] = TermPara.TermInfo.bHolderConfirm;

        buff[24] = TermPara.TermInfo.bSurportPSESel;

        buff[25] = app.RandTransSel;

        buff[26] = TermPara.TermInfo.bSurportAdvices;

        buff[27] = TermPara.TermInfo.bSurportTAC;

        buff[28] = app.VelocityCheck;

        buff[29] = TermPara.TermInfo.bEnterAmtSamePAD;

        // These else branches write 0, which the buffer already holds after Arrays.fill.
        if ((TermPara.k_TermParam.ExCapability[0] & 0x04) != 0) {
            buff[30] = 1;
        } else {
            buff[30] = 0;
        }

        if ((TermPara.k_TermParam.ExCapability[0] & 0x02) != 0) {
            buff[31] = 1;
        } else {
            buff[31] = 0;
        }

        if ((TermPara.k_TermParam.ExCapability[0] & 0x08) != 0) {
            buff[32] = 1;
        } else {
            buff[32] = 0;
        }

        if ((TermPara.k_TermParam.ExCapability[0] & 0x01) != 0) {
            buff[33] = 1;
        } else {
            buff[33] = 0;
        }

        if ((TermPara.k_TermParam.Capability[1] & 0x01) != 0) {
            buff[34] = 1;
        } else {
            buff[34] = 0;
        }

        buff[35] = TermPara.TermInfo.bActionRequired;

        if ((TermPara.k_TermParam.ExCapability[1] & 0x80) != 0) {
            buff[36] = 1;
        }

        if ((TermPara.k_TermParam.ExCapability[3] & 0x10) != 0) {
            buff[37] = 1;
        }

        if ((TermPara.k_TermParam.ExCapability[3] & 0x40) != 0) {
            buff[38] = 1;
        }
        // OutParam receives buff[0] through buff[33] and must hold at least 34 bytes; passing null
        // skips the copy.
        if (OutParam != null) {
            MyHelper.memcpy(OutParam, buff, 34);
        }
    }
}
