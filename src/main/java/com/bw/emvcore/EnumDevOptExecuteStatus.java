package com.bw.emvcore;

/**
 * How a device operation of the EMV flow (PIN entry, holder verification) ended.
 */
public enum EnumDevOptExecuteStatus {
	SUCCESS, FAILED, TIME_OUT, CANCEL_BY_APP
}
