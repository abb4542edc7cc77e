/*
 * Registers coupon sending as a shortcut module with no printing, giving its catalog, icon, key,
 * display text, index 18 and operation business type. Run opens MainAct as a sub-activity of the
 * current activity's parent group and then calls the callback.
 */
package draderel.AndroidClient.SendCoupon;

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
	public String getCatalog() {
		return "电子优惠券";
	}

	@Override
	public int getImageId() {
		return R.drawable.sendcoupon;
	}

	@Override
	public String getKeyName() {
		return "SendCoupon";
	}

	@Override
	public String getText() {
		return "发送优惠券";
	}

	@Override
	public void Run(Activity currentActivity, CallbackMethods callback) {
		Intent intent = new Intent();
		((NewBaseActivityGroup) currentActivity.getParent()).startSubActivity(
				MainAct.class, intent, true);
		// The callback fires right after the sub-activity is started, not when it finishes.
		callback.Callback();
	}

	@Override
	public void Term() {

	}

	@Override
	public void Run(Activity currentActivity, Object... parameters) {

	}

	@Override
	public int getIndexId() {
		return 18;
	}

	@Override
	public int getBusinessType() {
		return Mglobal.BUSINESS_TYPE_OPERATION;
	}
}
