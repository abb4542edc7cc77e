/*
 * Declares the action and extra-key names for a payment result broadcast. Unlike the other
 * receivers, it extends BroadcastReceiver directly and has no callback; onReceive only writes an
 * error-level log line and reads none of the listed extras.
 */
package com.brilavia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 支付返回结果
 */
public class PayResultReceiver extends BroadcastReceiver {
	public static String Action = "com.brilavia.receiver.PayResultReceiver";
	public static final String ERROR = "error";
	public static final String BALANCEMERCHANTID = "balancemerchantID";
	public static final String REFERENCEID = "referenceID";
	public static final String MERCHANTID = "merchantID";
	public static final String TRACINGID = "tracingID";
	public static final String ORDERSTATUS = "orderStatus";
	public static final String APPENDDATA = "appendData";
	public static final String TERMINALID = "terminalID";

	@Override
	public void onReceive(Context arg0, Intent arg1) {
		Log.e("payresultReceiver", "in onReceive().......");
	}
}
