/*
 * Registers the member registration screen as a launchable module, giving its key, label, catalog,
 * icon, ordering index and business type, and opening MainAct through either Run overload.
 */
package draderel.AndroidClient.MemberRegister;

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
	public boolean IsPrint()
	{
		return true;
	}

	@Override
	public void Run(Activity currentActivity, CallbackMethods callback) {
		Intent intent = new Intent();
		// No extras are set here, and the parent must be a NewBaseActivityGroup or the cast
		// throws.
		NewBaseActivityGroup group = (NewBaseActivityGroup) currentActivity
				.getParent();
		group.startSubActivity(MainAct.class, intent, true);
		callback.Callback();
	}

	@Override
	public void Run(Activity currentActivity, Object...parameters) {
		// With exactly one argument, its string form is passed to MainAct as memberGuid, so it
		// must not be null; other argument counts do nothing.
		if(parameters.length==1){
			Intent intent = new Intent();
			intent.setClass(currentActivity,
					MainAct.class);
			intent.putExtra("memberGuid", parameters[0].toString());
			currentActivity.startActivity(intent);
		}
	}

	@Override
	public void Term()
	{

	}

	@Override
	public String getCatalog() {
		return "会员管理";
	}

	@Override
	public int getImageId() {
		return R.drawable.memberregister;
	}

	@Override
	public String getKeyName() {
		return "AddMember";
	}

	@Override
	public String getText() {
		return "会员登记";
	}
	@Override
	public int getIndexId() {
		return 1;
	}
	@Override
	public int getBusinessType() {
		return Mglobal.BUSINESS_TYPE_OPERATION;
	}

}
