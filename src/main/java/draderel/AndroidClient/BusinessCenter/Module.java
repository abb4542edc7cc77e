/*
 * Registers the member information entry under the operations business type, shown as a shortcut
 * and not printable. Run opens the card-reading activity in the parent group, naming the business
 * center's MainAct as the targetActivity extra, then invokes the callback.
 */
package draderel.AndroidClient.BusinessCenter;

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
		return "MemberInfo";
	}

	@Override
	public String getText() {
		return "会员信息";
	}

	@Override
	public String getCatalog() {
		return "会员管理";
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
		return R.drawable.businesscenter;
	}

	@Override
	public void Run(Activity currentActivity, CallbackMethods callback) {
		Intent intent=new Intent();
		intent.putExtra("targetActivity","draderel.AndroidClient.BusinessCenter.MainAct");
		((NewBaseActivityGroup)(currentActivity.getParent())).startSubActivity(ReadCardAct.class,intent,true);
		// Called right after the sub-activity is started, not after a card has been read.
		callback.Callback();
		
	}

	@Override
	public int getIndexId() {
		return 2;
	}

	@Override
	public int getBusinessType() {
		return Mglobal.BUSINESS_TYPE_OPERATION;
	}

	/**
	 * This overload ignores its parameters; only the callback form opens anything.
	 */
	@Override
	public void Run(Activity currentActivity, Object... parameters) {

	}

	@Override
	public void Term() {
	}

}
