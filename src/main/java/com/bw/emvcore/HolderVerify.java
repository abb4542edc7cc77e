/*
 * Runs PIN entry on the PED and turns its results into callback events and result codes.
 * InputPlainPin and InputOnlinePin start a PED session, clear the stop flag, then block in
 * ProcPedRet. ProcPedRet polls GetPin every 150 ms, reports each outcome through KeyResult to the
 * callback controller, and returns a status that the Input methods map to their own codes. pRead,
 * keyNumberBack and the stop flag are static, so every instance shares them, and results land in
 * Utils.pinblk and Utils.pinstatus. EnableStop, called while ProcPedRet is polling, cancels the
 * PED read and makes the wait return -9.
 */
package com.bw.emvcore;

import android.content.Context;

import com.bw.dev.PosDev;
import com.bw.spdev.Ped;
import com.bw.utils.helper.MyHelper;

class HolderVerify {
    /**
     * Volatile because the polling loop reads it while EnableStop can set it from another thread.
     */
    static private volatile boolean bStopPed = false;
    /**
     * Filled by every GetPin poll; how its bytes are read depends on the status GetPin returned.
     */
    static private byte[] pRead = new byte[32];
    /**
     * Key count from the previous progress report, compared with the next count to tell added keys
     * from removed ones; each constructor resets it.
     */
    static private int keyNumberBack = 0;

    public static void EnableStop() {
        HolderVerify.bStopPed = true;
    }

    public static void DisableStop() {
        HolderVerify.bStopPed = false;
    }

    private boolean isStopPed() {
        return bStopPed;
    }

    EmvCore emv;
    private EmvOpCallBackController callback = null;

    public HolderVerify(Context context, EmvOpCallBackController mCallback) {
        emv = EmvCore.getInstance();
        this.callback = mCallback;
        keyNumberBack = 0;
    }

    /**
     * Maps a PED outcome to one onEmvInputCipherText call. For GetPINOK, bytes 1 to 8 of pinblk go to
     * g_onlinepin, skipping the length byte at index 0. Codes not listed report FAILED.
     */
    void KeyResult(int result) {
        switch (result) {

            case GetPINOK:
                MyHelper.memcpy(TermPara.g_onlinepin, 0, Utils.pinblk, 1, 8);
                callback.onEmvInputCipherText(EnumDevOptExecuteStatus.SUCCESS, 0);
                break;
            case GetPINCANCEL:
                callback.onEmvInputCipherText(EnumDevOptExecuteStatus.CANCEL_BY_APP, 0);
                break;
            case GetPINBYPASS:
                callback.onEmvInputCipherText(EnumDevOptExecuteStatus.SUCCESS, 0);
                break;
            case -8:
                callback.onEmvInputCipherText(EnumDevOptExecuteStatus.TIME_OUT, 0);
                break;

            // Key-count progress: a count of 0 reports -2, a higher count than last time reports
            // 1, a lower one reports -1, and an unchanged count sends nothing. Going from 3 to 4
            // keys reports 1, and going from 4 to 3 reports -1.
            case 2:
                int cnt = pRead[0];
                if (cnt == 0) {
                    callback.onEmvInputCipherText(EnumDevOptExecuteStatus.SUCCESS, -2);
                } else if (cnt > keyNumberBack) {
                    callback.onEmvInputCipherText(EnumDevOptExecuteStatus.SUCCESS, 1);
                } else if (cnt < keyNumberBack) {
                    callback.onEmvInputCipherText(EnumDevOptExecuteStatus.SUCCESS, -1);
                }
                keyNumberBack = cnt;
                break;
            default:
                callback.onEmvInputCipherText(EnumDevOptExecuteStatus.FAILED, 0);
                break;
        }
    }

    public final int OnlinePin = 1;
    public final int PlainPin = 2;
    public final int GetCiperText = 0;

    /**
     * These are positive so they cannot collide with 0, -8, -9 or the negative codes built from
     * PED status bytes, which range from -65535 to -1.
     */
    private static final int GetPINOK = 60000;
    private static final int GetPINCANCEL = 60001;
    private static final int GetPINBYPASS = 60002;

    /**
     * Polls until the PED finishes, is stopped or fails; progress reports and unlisted statuses
     * keep the loop polling. Returns GetPINOK, GetPINCANCEL, GetPINBYPASS, -8, -9, or a code built
     * from the status bytes.
     */
    private int ProcPedRet() {
        int status;
        while (true) {
            if (isStopPed()) {
                PosDev.ped.PedCancleReadKey();
                return -9;
            }
            MyHelper.sleep_ms(150);

            status = PosDev.ped.GetPin(pRead);
            switch (status) {
                case 1:
                    boolean bAdminKey = Ped.bAdminKey;
                    KeyResult(2);
                    continue;
                case 2:
                    // pRead holds a length byte followed by the block, so the length plus 1 bytes
                    // are copied.
                    System.arraycopy(pRead, 0, Utils.pinblk, 0, pRead[0] + 1);

                    KeyResult(GetPINOK);

                    status = GetPINOK;
                    break;
                case -1: {
                    // Any error number other than -60003 ends the wait as a time-out, with the
                    // number saved in pinstatus; -60003 keeps the loop polling.
                    int errcode = PosDev.sys.GetLastErrNo();
                    if (PosDev.sys.GetLastErrNo() != -60003) {
                        Utils.pinstatus[0] = (byte) (errcode >> 8);
                        Utils.pinstatus[1] = (byte) (0xff & errcode >> 0);

                        KeyResult(-8);
                        status = -8;
                        break;
                    }
                    continue;
                }

                case -5:
                    KeyResult(GetPINCANCEL);
                    status = GetPINCANCEL;
                    break;
                case -4:
                    KeyResult(GetPINBYPASS);
                    status = GetPINBYPASS;
                    break;
                // Bytes 0 and 1 are status. When both are zero, a length-prefixed block starts at
                // byte 2 and may be followed by a second one. With pRead[2] = 8, the first block
                // covers bytes 2 to 10, the second length sits at byte 11, and its block is
                // appended to pinblk from index 9.
                case 0x83:
                    System.arraycopy(pRead, 0, Utils.pinstatus, 0, 2);
                    if (pRead[0] == 0 && pRead[1] == 0) {
                        System.arraycopy(pRead, 2, Utils.pinblk, 0, pRead[2] + 1);
                        if (pRead[2 + 1 + pRead[2]] != 0) {
                            System.arraycopy(pRead, 2 + 1 + pRead[2], Utils.pinblk, pRead[2] + 1, pRead[2 + 1 + pRead[2]] + 1);
                        }
                        KeyResult(GetPINOK);
                        status = GetPINOK;
                    } else {
                        // Joins the two status bytes as unsigned values and subtracts 0x10000,
                        // giving -65535 to -1. For example, bytes 0xFE 0xCF give 65231 - 65536 =
                        // -305, which is then treated as a bypass.
                        status = ((pRead[0] >= 0 ? pRead[0] : pRead[0] + 256) << 8) + (pRead[1] >= 0 ? pRead[1] : pRead[1] + 256) - 0x10000;
                        if (status == -65536)
                            status = 0;
                        if (status == -305) {
                            status = GetPINBYPASS;
                        }
                        KeyResult(status);
                    }
                    break;
                // On success pinblk becomes a 2-byte length-prefixed block taken from bytes 2 and
                // 3.
                case 0x86:
                    System.arraycopy(pRead, 0, Utils.pinstatus, 0, 2);
                    if (pRead[0] == 0 && pRead[1] == 0) {
                        Utils.pinblk[0] = 2;
                        System.arraycopy(pRead, 2, Utils.pinblk, 1, 2);
                        KeyResult(GetPINOK);
                        status = GetPINOK;
                    } else {
                        status = ((pRead[0] >= 0 ? pRead[0] : pRead[0] + 256) << 8) + (pRead[1] >= 0 ? pRead[1] : pRead[1] + 256) - 0x10000;
                        if (status == -65536)
                            status = 0;
                        KeyResult(status);
                    }
                    break;
                case 0x87:
                    System.arraycopy(pRead, 0, Utils.pinstatus, 0, 2);
                    if (pRead[0] == 0 && pRead[1] == 0) {
                        Utils.pinblk[0] = 2;
                        System.arraycopy(pRead, 2, Utils.pinblk, 1, 2);
                        KeyResult(GetPINOK);
                        status = GetPINOK;
                    } else {
                        status = ((pRead[0] >= 0 ? pRead[0] : pRead[0] + 256) << 8) + (pRead[1] >= 0 ? pRead[1] : pRead[1] + 256) - 0x10000;
                        if (status == -65536)
                            status = 0;
                        KeyResult(status);
                    }
                    break;
                // The block is copied whatever the status. A status of 0 (both bytes zero, which
                // gives -65536 before the check) counts as success.
                case 0x93:
                    System.arraycopy(pRead, 0, Utils.pinstatus, 0, 2);
                    System.arraycopy(pRead, 2, Utils.pinblk, 0, pRead[2] + 1);
                    status = ((pRead[0] >= 0 ? pRead[0] : pRead[0] + 256) << 8) +
                            (pRead[1] >= 0 ? pRead[1] : pRead[1] + 256) - 0x10000;
                    if (status == -65536)
                        status = 0;
                    if (status == 0) {
                        status = GetPINOK;
                    }
                    KeyResult(status);
                    break;
                // Statuses not listed are ignored and polling continues.
                default:
                    continue;
            }
            return status;
        }
    }

    /**
     * Starts a plain PIN session that allows 0 or 4 to 12 digits. Returns 0 on success, -13 if the
     * session cannot start, and -7 on cancel. A bypass returns -14 when EmvGetTermPinPassStatus
     * returns 1, otherwise -7. Any other ProcPedRet code, such as -8 or -9, is returned as is.
     */
    int InputPlainPin(int timeout) {
        int result = 0;

        String ExpPinLenIn = "0,4,5,6,7,8,9,10,11,12";
        int i = PosDev.ped.PedVerifyPlainPinInit((byte) 0x00, ExpPinLenIn, (byte) 0, timeout);
        if (i != 0) {
            result = -13;
        } else {
            // Clears any earlier stop request so that it cannot end this session at once.
            DisableStop();
            i = ProcPedRet();
            switch (i) {
                case -1: {
                    if ((Utils.pinstatus[0] == (byte) 0xff) && (Utils.pinstatus[1] == (byte) 0xff)) {
                        result = -8;
                    } else
                        result = -13;
                }
                break;

                case GetPINOK: {
                    result = 0;
                }
                break;
                case GetPINCANCEL: {
                    result = -7;
                }
                break;
                case GetPINBYPASS: {
                    if (emv.EmvGetTermPinPassStatus() == 1)
                    {
                        result = -14;
                    } else
                        result = -7;
                }
                break;

                default: {
                    result = i;
                }
                break;
            }
        }
        return result;
    }

    /**
     * Uses the same result mapping as InputPlainPin, but the session builds a PIN block with the
     * key at keyIdx and the given PAN.
     */
    int InputOnlinePin(int keyIdx, String pan, int timeout) {
        int result = 0;

        String ExpPinLenIn = "0,4,5,6,7,8,9,10,11,12";
        int i = PosDev.ped.PedGetPinBlkInit(keyIdx, ExpPinLenIn, pan, null, (byte) 0x00, timeout);
        if (i != 0) {
            result = -13;
        } else {
            DisableStop();
            i = ProcPedRet();
            switch (i) {
                case -1: {
                    if ((Utils.pinstatus[0] == (byte) 0xff) && (Utils.pinstatus[1] == (byte) 0xff)) {
                        result = -8;
                    } else
                        result = -13;
                }
                break;

                case GetPINOK: {
                    result = 0;
                }
                break;
                case GetPINCANCEL: {
                    result = -7;
                }
                break;
                case GetPINBYPASS: {
                    if (emv.EmvGetTermPinPassStatus() == 1)
                    {
                        result = -14;
                    } else
                        result = -7;
                }
                break;
                default: {
                    result = i;
                }
                break;
            }
        }
        return result;
    }
}
