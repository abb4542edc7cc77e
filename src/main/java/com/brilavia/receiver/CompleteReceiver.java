/*
 * Relays screen-to-screen broadcasts: each "msg" extra is handed to the constructor's callback
 * together with the name "CompleteReceiver".
 */
package com.brilavia.receiver;

import android.content.Context;
import android.content.Intent;

/**
 * 界面通信
 * 
 */
public class CompleteReceiver extends BaseReceiver {
	public static String ReceiverName = "CompleteReceiver";
	public static String Action = "com.brilavia.receiver." + ReceiverName;
	public static String CompleteView = "completeview";
	public static String InitView = "initview";
	public CompleteReceiver(ReceiverCallBack CallbackObject){
		mCallback=CallbackObject;
	}

	@Override
	public void onReceive(Context context, Intent intent) {		
		String msg = intent.getStringExtra("msg");
		mCallback.ReceiveResult(msg, ReceiverName);
	}
}
