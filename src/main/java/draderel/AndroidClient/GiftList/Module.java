/*
 * Registers the gift list as a module under the key "GiftList", the same name MainAct uses for its
 * permission lookup. The callback form opens MainAct as a sub-activity of the parent activity
 * group and then runs the callback. The parameter form starts MainAct directly, and only when
 * exactly one parameter is given.
 */
package draderel.AndroidClient.GiftList;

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
		return "GiftList";
	}

	@Override
	public String getText() {
		return "礼品管理";
	}

	@Override
	public String getCatalog() {
		return "礼品管理";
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
	public int getImageId() {
		return R.drawable.giftlist;
	}

	@Override
	public void Run(Activity currentActivity, CallbackMethods callback) {
		Intent intent = new Intent();
		intent.putExtra("targetActivity", MainAct.class.getName());
		intent.putExtra("title", getText());
		intent.putExtra("SourceActivity", "draderel.AndroidClient.AndroidClient.MainAct");
		// Extras name the target, title and source for the group that hosts the sub-activity.
		intent.putExtra("activityId", 1);
		((NewBaseActivityGroup) currentActivity.getParent()).startSubActivity(MainAct.class, intent, true);
		// Runs after the sub-activity has been started.
		callback.Callback();
	}

	@Override
	public void Run(Activity currentActivity, Object... parameters) {
		// Any other parameter count does nothing; the single value is passed as "memberGuid".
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
	public int getIndexId() {
		return 16;
	}

	@Override
	public int getBusinessType() {
		return Mglobal.BUSINESS_TYPE_MANAGEMENT;
	}

}
