/*
 * Registers the statistics feature as a module with a fixed key, display text, catalog, icon,
 * order index and business type. The switchable Run starts MainAct inside the parent activity
 * group, sends it the url template and title, and then calls the callback. The other Run starts
 * MainAct as an ordinary activity with a memberGuid extra, and only when exactly one parameter is
 * given.
 */
package draderel.AndroidClient.Statistics;

import android.app.Activity;
import android.content.Intent;

import draderel.AndroidClient.Components.CallbackMethods;
import draderel.AndroidClient.Components.IModule;
import draderel.AndroidClient.Components.Mglobal;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.R;

public class Module implements IModule {

	/**
	 * MainAct fills the three %s with the business account, user account and password, in that
	 * order, but only when the title equals getText.
	 */
	private String loginUrl = "http://m.host.example/Business/BusinessHandler.ashx?action=VipChancel&businessAccount=%s&userAccount=%s&password=%s";

	@Override
	public String getKeyName() {
		return "Statistics";
	}

	@Override
	public String getText() {
		return "统计分析";
	}

	@Override
	public String getCatalog() {
		return "业务中心";
	}

	/**
	 * 是否为快捷功能键
	 */
	@Override
	public boolean IsShortCut() {
		return true;
	}

	/**
	 * 获得图标id
	 */
	@Override
	public int getImageId() {
		return R.drawable.statisc;
	}

	/**
	 * 运行功能模块（可切换）
	 */
	@Override
	public void Run(Activity currentActivity, CallbackMethods callback) {
		Intent intent = new Intent();
		intent.putExtra("targetActivity", "draderel.AndroidClient.Statistics.MainAct");
		intent.putExtra("url", loginUrl);
		// The title has to match the check in MainAct.initView, or the placeholders stay unfilled.
		intent.putExtra("title",this.getText());
		((NewBaseActivityGroup) currentActivity.getParent()).startSubActivity(MainAct.class, intent, true);
		// The callback runs after the sub-activity has been started.
		callback.Callback();
	}

	/**
	 * 运行功能模块（不可切换）
	 */
	@Override
	public void Run(Activity currentActivity, Object... parameters) {
		// With any count other than one, this method does nothing.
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
	public boolean IsPrint() {
		return false;
	}

	@Override
	public int getIndexId() {
		return 20;
	}

	@Override
	public int getBusinessType() {
		return Mglobal.BUSINESS_TYPE_STATISTICS;
	}

}
