/*
 * Registers member stored-value top-up under the business centre as a shortcut that prints. The
 * callback form of Run routes through the card-reading screen in the parent activity group and
 * names MainAct as the screen to reach next. The parameter form opens MainAct directly when it is
 * given exactly one member guid.
 */
package draderel.AndroidClient.AddValue;

import android.app.Activity;
import android.content.Intent;

import draderel.AndroidClient.CommonModule.ReadCardAct;
import draderel.AndroidClient.Components.CallbackMethods;
import draderel.AndroidClient.Components.IModule;
import draderel.AndroidClient.Components.Mglobal;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.R;

/**
 * 会员充值:模块类
 *
 */
public class Module implements IModule {

	@Override
	public String getKeyName() {
		return "AddValue";
	}

	@Override
	public String getText() {
		return "会员充值";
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
		return R.drawable.addvalue;
	}

	@Override
	public void Run(Activity currentActivity, CallbackMethods callback) {
		//CallbackMethods --- 用来处理回调的类
		Intent intent = new Intent();
		// The card reader gets MainAct as a fully qualified class-name string, so renaming or
		// moving the class means updating this text.
		intent.putExtra("targetActivity", "draderel.AndroidClient.AddValue.MainAct");
		// This only works when the current activity's parent is a NewBaseActivityGroup; otherwise
		// the cast throws.
		NewBaseActivityGroup newBaseActivityGroup = (NewBaseActivityGroup) currentActivity.getParent();
		newBaseActivityGroup.startSubActivity(ReadCardAct.class, intent, true);

		// The callback fires right after the sub-activity is launched, before any card has been
		// read.
		callback.Callback();
	}

	@Override
	public void Run(Activity currentActivity, Object... parameters) {
		// Calls with zero or several parameters do nothing; the single parameter is passed on via
		// toString.
		if (parameters.length == 1) { // 携带一个memberGuid 参数进入...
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
		return 8;
	}

	@Override
	public int getBusinessType() {
		return Mglobal.BUSINESS_TYPE_OPERATION;
	}

}
