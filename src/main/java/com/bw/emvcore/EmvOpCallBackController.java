package com.bw.emvcore;

/**
 * The application's side of the EMV flow: EmvCore.EmvSetCallBack takes one, and holder
 * verification (WorkThread, HolderVerify) reports its steps and results to it.
 */
public abstract class EmvOpCallBackController implements EmvOpCallBack {
}
