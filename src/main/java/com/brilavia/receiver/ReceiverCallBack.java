/*
 * Callback through which receivers pass a broadcast's "msg" text and their own name.
 */
package com.brilavia.receiver;

/**
 * 广播接收CallBack
 */
public interface ReceiverCallBack {
	public void ReceiveResult(String result, String ReceiverName);
}
