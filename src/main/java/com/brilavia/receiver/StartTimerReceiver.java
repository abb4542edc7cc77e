package com.brilavia.receiver;

import android.content.Context;
import android.content.Intent;

/**
 * 开始倒计时广播
 */
public class StartTimerReceiver extends BaseReceiver {
	public static String ReceiverName = "StartTimerReceiver";
	/**
	 * This shares the com.my1net.brilavia prefix with ExitReceiver, not the com.brilavia.receiver one
	 * used by the others.
	 */
	public static String Action = "com.my1net.brilavia." + ReceiverName;

	public StartTimerReceiver(ReceiverCallBack CallbackObject) {
		mCallback = CallbackObject;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String msg = intent.getStringExtra("msg");
		mCallback.ReceiveResult(msg, ReceiverName);
	}
}
