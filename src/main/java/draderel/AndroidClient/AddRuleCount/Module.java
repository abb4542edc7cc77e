/*
 * Registers the rule-based count top-up under the business centre as a shortcut that prints. The
 * callback form of Run sends the user to the card-reading screen first, inside the parent activity
 * group. The target screen's class name is passed as an extra so that screen can be reached
 * afterwards. The parameter form of Run skips card reading and opens MainAct directly for a known
 * member guid.
 */
package draderel.AndroidClient.AddRuleCount;

import android.app.Activity;
import android.content.Intent;

import draderel.AndroidClient.CommonModule.ReadCardAct;
import draderel.AndroidClient.Components.CallbackMethods;
import draderel.AndroidClient.Components.IModule;
import draderel.AndroidClient.Components.Mglobal;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.R;

/**
 * 规则充次:模块类
 * 
 */
public class Module implements IModule {

	@Override
	public String getKeyName() {
		return "AddRuleCount";
	}

	@Override
	public String getText() {
		return "规则充次";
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
		return R.drawable.countdddbyrule;
	}

	@Override
	public void Run(Activity currentActivity, CallbackMethods callback) {
		Intent intent = new Intent();
		// The target is passed as a fully qualified class-name string, so renaming or moving
		// MainAct needs this text changed as well.
		intent.putExtra("targetActivity", "draderel.AndroidClient.AddRuleCount.MainAct");
		// This cast requires the current activity to be hosted in a NewBaseActivityGroup; any
		// other parent throws ClassCastException.
		NewBaseActivityGroup newBaseActivityGroup = (NewBaseActivityGroup) currentActivity.getParent();
		newBaseActivityGroup.startSubActivity(ReadCardAct.class, intent, true);
		// The callback runs as soon as the sub-activity has been started, not after the card is
		// read.
		callback.Callback();
	}

	@Override
	public void Run(Activity currentActivity, Object... parameters) {
		// Any argument count other than one is ignored and opens nothing.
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
		return 12;
	}

	@Override
	public int getBusinessType() {
		return Mglobal.BUSINESS_TYPE_OPERATION;
	}

}
