/*
 * Registers the daily-reminder statistics feature with the module system under the key
 * "MessageAlert", with its title, icon, shortcut flag and business type, and opens MainAct when
 * run.
 */
package draderel.AndroidClient.MessageAlert;

import android.app.Activity;
import android.content.Intent;

import draderel.AndroidClient.Components.CallbackMethods;
import draderel.AndroidClient.Components.IModule;
import draderel.AndroidClient.Components.Mglobal;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.R;

public class Module implements IModule {

	@Override
	public void Term() {

	}

	@Override
	public String getKeyName() {
		return "MessageAlert";
	}

	@Override
	public String getText() {
		return "当日提醒";
	}

	@Override
	public String getCatalog() {
		return "";
	}

	@Override
	public boolean IsShortCut() {
		return true;
	}

	@Override
	public int getImageId() {
		return R.drawable.messagealert;
	}

	@Override
	public boolean IsPrint() {
		return false;
	}

	@Override
	public void Run(Activity currentActivity, CallbackMethods methods) {
		// Starts MainAct as a child of the calling activity's parent group, then notifies the
		// caller through the callback.
		Intent intent = new Intent();
		((NewBaseActivityGroup) currentActivity.getParent()).startSubActivity(
				MainAct.class, intent, true);

		methods.Callback();
	}

	@Override
	public void Run(Activity currentActivity, Object... params) {
		// Only a call with exactly one parameter opens MainAct, passing that parameter as
		// memberGuid; any other count does nothing.
		if (params.length == 1) {
			Intent i = new Intent();
			i.setClass(currentActivity, MainAct.class);
			i.putExtra("memberGuid", params[0].toString());
			currentActivity.startActivity(i);
		}
	}

	@Override
	public int getIndexId() {
		return 0;
	}

	@Override
	public int getBusinessType() {
		return Mglobal.BUSINESS_TYPE_STATISTICS;
	}

}
