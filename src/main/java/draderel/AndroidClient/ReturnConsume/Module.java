/*
 * Describes the customer-return feature to the host through the IModule getters: its key, label,
 * catalog, index 9, operation business type, icon, and printing enabled. Run opens MainAct in one
 * of two ways. One form starts it inside the parent activity group and then fires a callback. The
 * other starts it as a standalone activity that carries a member guid.
 */
package draderel.AndroidClient.ReturnConsume;

import android.app.Activity;
import android.content.Intent;

import draderel.AndroidClient.Components.CallbackMethods;
import draderel.AndroidClient.Components.IModule;
import draderel.AndroidClient.Components.Mglobal;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.R;

public class Module implements IModule
{
	@Override
	public String getKeyName() {
		return "ReturnConsume";
	}

	@Override
	public String getText() {
		return "顾客退货";
	}

	@Override
	public String getCatalog() {
		return "业务中心";
	}

	@Override
	public boolean IsShortCut() {
		return false;
	}

	@Override
	public int getIndexId() {
		return 9;
	}

	@Override
	public int getBusinessType() {
		return Mglobal.BUSINESS_TYPE_OPERATION;
	}

	@Override
	public void Run(Activity currentActivity, CallbackMethods callbackMethods) {
		Intent intent = new Intent();
		// The cast assumes the activity is hosted in a NewBaseActivityGroup; any other parent
		// throws ClassCastException.
		NewBaseActivityGroup parent = (NewBaseActivityGroup) currentActivity.getParent();
		parent.startSubActivity(draderel.AndroidClient.ReturnConsume.MainAct.class, intent, true);
		// The callback fires as soon as the sub-activity is started, not when it finishes.
		callbackMethods.Callback();
	}

	@Override
	public void Term() {
		
	}

	@Override
	public int getImageId() {
		return R.drawable.returnconsume;
	}

	@Override
	public boolean IsPrint() {
		return true;
	}

	@Override
	public void Run(Activity currentActivity, Object... parameters) {
        // Only exactly one parameter starts MainAct, and its toString becomes the memberGuid
        // extra; any other count does nothing.
        if(parameters.length==1)
        {
	        Intent i = new Intent();
	        i.setClass(currentActivity, draderel.AndroidClient.ReturnConsume.MainAct.class);
	        i.putExtra("memberGuid", parameters[0].toString());
	        currentActivity.startActivity(i);
        }
	}
}
