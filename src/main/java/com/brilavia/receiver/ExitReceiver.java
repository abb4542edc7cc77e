package com.brilavia.receiver;

import android.content.Context;
import android.content.Intent;

/**
 * 退出广播
 */
public class ExitReceiver extends BaseReceiver {
	public static String ReceiverName = "ExitReceiver";
	/**
	 * This uses the com.my1net.brilavia prefix, not com.brilavia.receiver, so the action is
	 * "com.my1net.brilavia.ExitReceiver".
	 */
	public static String Action = "com.my1net.brilavia." + ReceiverName;

	public ExitReceiver(ReceiverCallBack CallbackObject) {
		mCallback = CallbackObject;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String msg = intent.getStringExtra("msg");
		mCallback.ReceiveResult(msg, ReceiverName);
	}
}
