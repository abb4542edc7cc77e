/*
 * Describes the collecting module to the host app through IModule: a fixed key, label, catalog,
 * icon, index and business type, with shortcut display on and printing off. Run with a callback
 * opens the payment calculator inside the parent activity group and then calls the callback. Run
 * with parameters starts the menu screen as a plain activity, passing a member id.
 */
package draderel.AndroidClient.lakala;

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
		return "lakala";
	}

	@Override
	public String getText() {
		return "移动支付";
	}

	@Override
	public String getCatalog() {
		return "收款";
	}

	@Override
	public boolean IsShortCut() {
		return true;
	}

	@Override
	public boolean IsPrint() {
		return false;
	}

	@Override
	public int getImageId() {
		return R.drawable.shoukuan;
	}

	@Override
	public void Run(Activity currentActivity, CallbackMethods callback) {
		Intent intent = new Intent();
		// Both extras carry activity class names as strings, for the target menu screen and the
		// source screen.
		intent.putExtra("targetActivity", "draderel.AndroidClient.lakala.MainAct");
		intent.putExtra("SourceActivity", "draderel.AndroidClient.AndroidClient.MainAct");
		//计算器
		((NewBaseActivityGroup) currentActivity.getParent()).startSubActivity(
				PaymentCalculatorActivity.class, intent, true);
		
		// Called right after the sub-activity start is requested.
		callback.Callback();
	}

	@Override
	public void Run(Activity currentActivity, Object... parameters) {
		// Any other number of parameters is ignored. parameters[0] must be non-null because
		// toString is called on it.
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
		return 21;
	}

	@Override
	public int getBusinessType() {
		return Mglobal.BUSINESS_TYPE_OPERATION;
	}

}
