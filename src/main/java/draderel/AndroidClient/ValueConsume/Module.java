/*
 * Registers stored-value deduction as a module with fixed menu metadata and two entry points. One
 * opens the card reader with MainAct as its target. The other starts MainAct directly for a given
 * member id.
 */
package draderel.AndroidClient.ValueConsume;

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
		// Same text as the KeyName that MainAct.CutValue looks up in the local Parameters table.
		return "ValueConsume";
	}

	@Override
	public String getText() {
		return "储值扣费";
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
		return R.drawable.valueconsume;
	}

	@Override
	public void Term() {
	}

	@Override
	public int getIndexId() {
		return 11;
	}

	@Override
	public int getBusinessType() {
		return Mglobal.BUSINESS_TYPE_OPERATION;
	}

	@Override
	public void Run(Activity currentActivity, CallbackMethods callback) {
		// Opens the card reader first, which forwards to MainAct through targetActivity. The
		// callback fires right after the start, not after the card is read.
		Intent intent = new Intent();
		intent.putExtra("targetActivity",
				"draderel.AndroidClient.ValueConsume.MainAct");

		((NewBaseActivityGroup) currentActivity.getParent()).startSubActivity(
				ReadCardAct.class, intent, true);
		callback.Callback();
	}

	@Override
	public void Run(Activity currentActivity, Object... parameters) {
		// With exactly one parameter, its string form becomes memberGuid and MainAct starts
		// directly. Any other count does nothing.
		if (parameters.length == 1) {
			Intent intent = new Intent();
			intent.setClass(currentActivity, MainAct.class);
			intent.putExtra("memberGuid", parameters[0].toString());
			currentActivity.startActivity(intent);
		}
	}
}
