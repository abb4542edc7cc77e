/*
 * Registers the "交班" module with key "HandOver", shown with the login drawable. It is not a
 * shortcut and reports index and business type 0. Both Run overloads and Term have empty bodies,
 * so selecting the module starts nothing.
 */
package draderel.AndroidClient.HandOver;

import android.app.Activity;

import draderel.AndroidClient.Components.CallbackMethods;
import draderel.AndroidClient.Components.IModule;
import draderel.AndroidClient.R;

public class Module implements IModule {

	@Override
	public String getKeyName() {
		return "HandOver";
	}

	@Override
	public String getText() {
		return "交班";
	}

	@Override
	public String getCatalog() {
		
		// A null catalog means callers must not assume a group name.
		return null;
	}

	@Override
	public boolean IsShortCut() {
		
		return false;
	}

	@Override
	public boolean IsPrint() {
		
		return true;
	}

	@Override
	public int getImageId() {
		
		return R.drawable.login;
	}

	@Override
	public void Run(Activity currentActivity,CallbackMethods callback) throws Exception {
		
	}

	@Override
	public void Run(Activity currentActivity, Object... parameters) {
		
	}

	@Override
	public void Term() {
		
	}

	@Override
	public int getIndexId() {
		
		return 0;
	}

	@Override
	public int getBusinessType() {
		
		return 0;
	}

}
