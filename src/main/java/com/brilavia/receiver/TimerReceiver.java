/*
 * Relays timer broadcasts: each "msg" extra is passed to the constructor's callback, tagged with
 * "TimerReceiver".
 */
package com.brilavia.receiver;

import android.content.Context;
import android.content.Intent;

/**
 * 计时广播
 */
public class TimerReceiver extends BaseReceiver {
	public static String ReceiverName = "TimerReceiver";
	public static String Action = "com.brilavia.receiver." + ReceiverName;

	public TimerReceiver(ReceiverCallBack CallbackObject) {
		mCallback = CallbackObject;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String msg = intent.getStringExtra("msg");
		mCallback.ReceiveResult(msg, ReceiverName);
	}
}
