package draderel.AndroidClient.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * LoginAct sends this receiver's action when a business other than the last one logs in. The flag
 * tells MainAct.deleterTable to delete the previous business's goods and shortcut rows once; it
 * clears the flag afterwards.
 */
public class MyReceiver extends BroadcastReceiver {

	public static boolean is_nedd_del = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		is_nedd_del = true;
	}
}
