/*
 * Carries signature-picture upload broadcasts to a callback, and offers a static helper that sends
 * one.
 */
package com.brilavia.receiver;

import android.content.Context;
import android.content.Intent;

/**
 * 上传签名图片
 */
public class UploadSignPicReceiver extends BaseReceiver {
	public static String ReceiverName = "UploadSignPicReceiver";
	public static String Action = "com.brilavia.receiver." + ReceiverName;

	/**
	 * The intent carries only the action and no "msg" extra, so a receiving instance passes null
	 * as the result.
	 */
	public static void sendThisBroadCast(Context context) {
		Intent in = new Intent(Action);
		context.sendBroadcast(in);
	}

	public UploadSignPicReceiver(ReceiverCallBack CallbackObject) {
		mCallback = CallbackObject;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String msg = intent.getStringExtra("msg");
		mCallback.ReceiveResult(msg, ReceiverName);
	}
}
