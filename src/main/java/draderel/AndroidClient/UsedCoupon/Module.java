/*
 * Describes the coupon-use feature as a module. Fixed getters give its catalog, label, icon, key,
 * index 10 and the operation business type, and the callback Run opens MainAct.
 */
package draderel.AndroidClient.UsedCoupon;

import android.app.Activity;
import android.content.Intent;

import draderel.AndroidClient.Components.CallbackMethods;
import draderel.AndroidClient.Components.IModule;
import draderel.AndroidClient.Components.Mglobal;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.R;

public class Module implements IModule {

	@Override
	public boolean IsShortCut() {
		return true;
	}

	@Override
	public boolean IsPrint() {
		return false;
	}

	@Override
	public void Run(Activity currentActivity, CallbackMethods cb) {
		Intent it = new Intent();
		// The current activity must be hosted in a NewBaseActivityGroup, or this cast throws
		// ClassCastException. MainAct starts with an empty intent, and the callback runs right
		// after the start call.
		NewBaseActivityGroup parent = (NewBaseActivityGroup) currentActivity.getParent();
		parent.startSubActivity(MainAct.class, it, true);
		cb.Callback();
	}

	@Override
	public void Run(Activity currentActivity, Object... opts) {
	}

	@Override
	public void Term() {
	}

	@Override
	public String getCatalog() {
		return "电子优惠券";
	}

	@Override
	public int getImageId() {
		return R.drawable.usecoupon;
	}

	@Override
	public String getKeyName() {
		return "UsedCoupon";
	}

	@Override
	public String getText() {
		return "使用优惠券";
	}

	@Override
	public int getIndexId() {
		return 10;
	}

	@Override
	public int getBusinessType() {
		return Mglobal.BUSINESS_TYPE_OPERATION;
	}
}
