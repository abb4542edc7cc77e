/*
 * Registers point deduction as a menu module. The callback variant opens the card-reading screen
 * with MainAct as its target and then invokes the callback. The parameter variant opens MainAct
 * directly for a given member GUID. The getters supply the key, label, catalog, icon and flags.
 */
package draderel.AndroidClient.PointDeduct;

import android.app.Activity;
import android.content.Intent;

import draderel.AndroidClient.CommonModule.ReadCardAct;
import draderel.AndroidClient.Components.CallbackMethods;
import draderel.AndroidClient.Components.IModule;
import draderel.AndroidClient.Components.Mglobal;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.R;

public class Module implements IModule {
	@Override
	public void Run(Activity currentActivity, CallbackMethods callback) {
		Intent intent = new Intent();
		intent.putExtra("targetActivity",
				"draderel.AndroidClient.PointDeduct.MainAct");
		((NewBaseActivityGroup) currentActivity.getParent()).startSubActivity(
				ReadCardAct.class, intent, true);
		callback.Callback();
	}

	/**
	 * 按会员Guid直接进入积分扣除界面
	 */
	@Override
	public void Run(Activity currentActivity, Object... parameters) {
		// Only a single parameter is accepted, and its string form becomes the memberGuid extra,
		// so any other count does nothing.
		if (parameters.length == 1) {
			Intent intent = new Intent();
			intent.setClass(currentActivity, MainAct.class);
			intent.putExtra("memberGuid", parameters[0].toString());
			currentActivity.startActivity(intent);
		}
	}

	@Override
	public void Term() {
	}

	@Override
	public int getImageId() {
		return R.drawable.pointdeduct;
	}

	@Override
	public String getKeyName() {
		return "PointDeduct";
	}

	@Override
	public String getText() {
		return "积分扣除";
	}

	@Override
	public String getCatalog() {
		return "业务中心";
	}

	@Override
	public boolean IsShortCut() {
		return true;
	}

	@Override
	public boolean IsPrint() {
		return true;
	}

	@Override
	public int getIndexId() {
		return 14;
	}

	@Override
	public int getBusinessType() {
		return Mglobal.BUSINESS_TYPE_OPERATION;
	}
}
