/*
 * Describes the inventory module to the host through IModule: fixed key and catalog name, label,
 * icon, index 22 and management business type, offered as a shortcut and not as a print module.
 * Both Run overloads open MainAct.
 */
package draderel.AndroidClient.InventoryManage;

import android.app.Activity;
import android.content.Intent;

import draderel.AndroidClient.Components.CallbackMethods;
import draderel.AndroidClient.Components.IModule;
import draderel.AndroidClient.Components.Mglobal;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.R;

public class Module implements IModule {
	@Override
	public String getKeyName() {
		return "InventoryManage";
	}

	@Override
	public String getText() {
		return "进销存";
	}

	@Override
	public boolean IsShortCut() {
		return true;
	}

	@Override
	public boolean IsPrint() {
		return false;
	}

	@Override
	public int getImageId() {
		return R.drawable.inventory;
	}

	@Override
	public String getCatalog() {
		return "InventoryManage";
	}

	@Override
	public void Run(Activity currentActivity, Object... parameters) {
		// Starts MainAct as its own activity only when exactly one parameter is passed; any other
		// count does nothing.
		if (parameters.length == 1) {
			Intent intent = new Intent();
			intent.setClass(currentActivity, MainAct.class);
			currentActivity.startActivity(intent);
		}
	}

	@Override
	public void Run(Activity currentActivity, CallbackMethods callback) {
		// Opens MainAct inside the parent activity group, so the caller must be hosted by a
		// NewBaseActivityGroup; the callback runs right after.
		Intent intent = new Intent();
		((NewBaseActivityGroup) currentActivity.getParent()).startSubActivity(
				MainAct.class, intent, true);
		callback.Callback();
	}

	@Override
	public void Term() {
	}

	@Override
	public int getIndexId() {
		return 22;
	}

	@Override
	public int getBusinessType() {
		return Mglobal.BUSINESS_TYPE_MANAGEMENT;
	}
}
