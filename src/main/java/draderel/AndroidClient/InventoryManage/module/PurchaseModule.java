/*
 * Describes the purchase bill entry as a module. It has a fixed key name, label and image, and
 * printing is enabled. It is not a shortcut, has no catalog, and reports zero for both business
 * type and index.
 */
package draderel.AndroidClient.InventoryManage.module;

import android.app.Activity;

import draderel.AndroidClient.Components.CallbackMethods;
import draderel.AndroidClient.Components.IModule;
import draderel.AndroidClient.R;

public class PurchaseModule implements IModule {

	@Override
	public void Term() {
	}

	@Override
	public String getKeyName() {
		// The key name, label and image are the only values that differ from the allocation and
		// inventory modules.
		return "PurchaseBill";
	}

	@Override
	public String getText() {
		return "采购单";
	}

	@Override
	public String getCatalog() {
		return null;
	}

	@Override
	public int getBusinessType() {
		return 0;
	}

	@Override
	public boolean IsShortCut() {
		return false;
	}

	@Override
	public int getIndexId() {
		return 0;
	}

	@Override
	public boolean IsPrint() {
		return true;
	}

	@Override
	public int getImageId() {
		return R.drawable.inventoryorder;
	}

	/**
	 * Both Run overloads have empty bodies, so running this module returns without starting any
	 * screen or invoking the callback.
	 */
	@Override
	public void Run(Activity currentActivity, CallbackMethods callback)
			throws Exception {
	}

	@Override
	public void Run(Activity currentActivity, Object... args) {
	}

}
