/*
 * Callbacks that receive cardholder-verification and PIN-entry outcomes and certificate checks.
 */
package com.bw.emvcore;

public interface EmvOpCallBack {
    int onEmvHolderVerify(EnumDevOptExecuteStatus status, int nOptRet);
    int onEmvInputCipherText(EnumDevOptExecuteStatus status, int nOptRet);
    int onEmvCertVerify(int certType, String certNo);
}
