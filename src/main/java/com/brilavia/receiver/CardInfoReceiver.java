/*
 * Relays card-reader status and card broadcasts to a callback: each broadcast's "msg" string extra
 * is passed, tagged with "CardInfoReceiver", to the ReceiverCallBack given at construction.
 */
package com.brilavia.receiver;

import android.content.Context;
import android.content.Intent;

/**
 * 接收刷卡器状态及卡信息广播
 * 
 */
public class CardInfoReceiver extends BaseReceiver {
	public static String ReceiverName = "CardInfoReceiver";
	/**
	 * The action is the package prefix plus ReceiverName, giving
	 * "com.brilavia.receiver.CardInfoReceiver". Senders and registration must use this exact value.
	 */
	public static String Action = "com.brilavia.receiver." + ReceiverName;
	public static String CompleteView = "completeview";
	public static String InitView = "initview";
	public static String FlagConnect = "flag_connect";
	public static String FlagConnectNo = "flag_connect_no";
	public static String StartSwipe = "startswipe";
	public static String StopSwipe = "stopswipe";
	public static String CardNumber="cardnumber";
	
	public CardInfoReceiver(ReceiverCallBack CallbackObject){
		mCallback=CallbackObject;
	}

	/**
	 * A broadcast without a "msg" extra passes null as the result. The constructor argument must
	 * be non-null, because it is called without a check.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {		
		String msg = intent.getStringExtra("msg");
		mCallback.ReceiveResult(msg, ReceiverName);
	}
}
