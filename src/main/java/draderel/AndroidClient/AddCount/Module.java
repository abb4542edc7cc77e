/*
 * Registers the add-count feature with the module framework: a fixed key, label, catalog, icon,
 * index and operation business type, shown as a shortcut with printing on. The shortcut Run opens
 * the card-reading screen and names MainAct as its target. The in-flow Run opens MainAct directly
 * for a member whose Guid is already known.
 */
package draderel.AndroidClient.AddCount;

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
	public String getKeyName() {
		return "CountAdd";
	}

	@Override
	public String getText() {
		return "增加计次";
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
	public int getImageId() {
		return R.drawable.addcount;
	}

	@Override
	/**
	 * 快捷方式模块调用方法
	 */
	public void Run(Activity currentActivity, CallbackMethods callbackMethods) {
		Intent intent = new Intent();
		intent.putExtra("targetActivity", "draderel.AndroidClient.AddCount.MainAct");
		((NewBaseActivityGroup) currentActivity.getParent()).startSubActivity(ReadCardAct.class, intent, true);
		callbackMethods.Callback();
	}

	@Override
	/**
	 * 流程内模块调用方法
	 */
	public void Run(Activity currentActivity, Object... params) {
		// Any other number of parameters starts nothing.
		if (params.length == 1) {// 只有一个会员Guid的情况下，关联流程调用
			Intent intent = new Intent();
			intent.setClass(currentActivity, MainAct.class);
			intent.putExtra("memberGuid", params[0].toString());
			currentActivity.startActivity(intent);
		}
	}

	@Override
	public void Term() {

	}

	@Override
	public int getIndexId() {
		return 13;
	}

	@Override
	public int getBusinessType() {
		return Mglobal.BUSINESS_TYPE_OPERATION;
	}
}
