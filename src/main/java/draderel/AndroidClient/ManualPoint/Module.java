/*
 * Registers quick consume as a shortcut module in the business catalog and starts its screen
 * inside the parent activity group. Run with a callback reads IsAllowNoMemberFastConsume from the
 * first row of the global parameters. When that value is true it opens MainAct directly; otherwise
 * it opens ReadCardAct with MainAct as the target, so a card is read first. Run with arguments
 * opens MainAct for the given member guid.
 */
package draderel.AndroidClient.ManualPoint;

import android.app.Activity;
import android.content.Intent;

import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.CommonModule.ReadCardAct;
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
		return "ManuelPoint";
	}

	@Override
	public String getText() {
		return "快速消费";
	}

	@Override
	public String getCatalog() {
		return "业务中心";
	}

	@Override
	public int getBusinessType() {
		return Mglobal.BUSINESS_TYPE_OPERATION;
	}

	@Override
	public int getIndexId() {
		return 6;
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
		return R.drawable.manuelpoint;
	}

	@Override
	public void Run(Activity currentActivity, final CallbackMethods callback) {
		Intent intent = new Intent();
		
		// 获取【是否允许无会员消费】;true代表允许，false或""代表不允许；
		
		Boolean IsAllowNoMemberFastConsume = Boolean.parseBoolean(Mglobal.getParaMeter().getRow(0).get("IsAllowNoMemberFastConsume"));
		SplashScreen.myLog(" ----------------->>>　IsAllowNoMemberFastConsume　" + IsAllowNoMemberFastConsume);
		// parseBoolean is true only for "true" in any case, so null, empty or any other text takes
		// the card-reading branch.
		if (IsAllowNoMemberFastConsume) {
			((NewBaseActivityGroup) currentActivity.getParent()).startSubActivity(
							MainAct.class, intent, true);
		}else {
			intent.setClass(currentActivity, ReadCardAct.class);
			intent.putExtra("targetActivity", MainAct.class.getName());
			((NewBaseActivityGroup) currentActivity.getParent())
			.startSubActivity(ReadCardAct.class, intent, true);
		}

		// The callback is invoked on both branches, synchronously, right after startSubActivity
		// returns.
		callback.Callback();
	}

	@Override
	public void Run(Activity currentActivity, Object... args) {
		// Exactly one argument is accepted, and its toString becomes memberGuid. Any other count
		// returns without starting anything.
		if (args.length != 1)
			return;
		Intent intent = new Intent();
		intent.setClass(currentActivity, MainAct.class);
		intent.putExtra("memberGuid", args[0].toString());
		// Unlike the callback overload, this skips the parameter check and starts MainAct directly
		// from the current activity rather than through the parent group.
		currentActivity.startActivity(intent);
	}

}
