/*
 * Shared base for the receivers: it holds the callback that subclasses set and ignores broadcasts
 * itself.
 */
package com.brilavia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BaseReceiver extends BroadcastReceiver {
	protected ReceiverCallBack mCallback;
	
	@Override
	public void onReceive(Context context, Intent intent) {		
		
	}
}
