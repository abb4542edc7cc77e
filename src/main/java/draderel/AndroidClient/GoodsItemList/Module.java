/*
 * Registers the "消费项目" module with key "ConsumerProject", which opens GoodsItemAct in one of two
 * ways. The callback form starts it inside the parent activity group with launch extras and then
 * notifies the caller. The varargs form starts it as a plain activity for one member id.
 */
package draderel.AndroidClient.GoodsItemList;

import android.app.Activity;
import android.content.Intent;

import draderel.AndroidClient.CommonModule.GoodsItemAct;
import draderel.AndroidClient.Components.CallbackMethods;
import draderel.AndroidClient.Components.IModule;
import draderel.AndroidClient.Components.Mglobal;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.R;

public class Module implements IModule {

	@Override
	public String getKeyName() {
		return "ConsumerProject";
	}

	@Override
	public String getText() {
		return "消费项目";
	}

	@Override
	public String getCatalog() {
		return "消费项目";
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
		return R.drawable.goodsitem;
	}

	@Override
	public void Run(Activity currentActivity, CallbackMethods callback) {
		// currentActivity must be hosted by a NewBaseActivityGroup, because its parent is cast to
		// that type to start GoodsItemAct; any other parent throws ClassCastException.
		Intent intent = new Intent();
		intent.putExtra("targetActivity", "draderel.AndroidClient.CommonModule.GoodsItemAct");
		intent.putExtra("title", getText());
		intent.putExtra("SourceActivity", "draderel.AndroidClient.AndroidClient.MainAct");
		intent.putExtra("activityId", 1);
		((NewBaseActivityGroup) currentActivity.getParent()).startSubActivity(
				GoodsItemAct.class, intent, true);
		// The callback fires as soon as the sub-activity is started, not when it finishes.
		callback.Callback();
		
	}

	@Override
	public void Run(Activity currentActivity, Object... parameters) {
		// Any other argument count is ignored without starting anything.
		if(parameters.length==1){
				Intent intent = new Intent();
				intent.setClass(currentActivity, GoodsItemAct.class);
				// parameters[0] must be non-null, since toString() is called on it.
				intent.putExtra("memberGuid", parameters[0].toString());
				currentActivity.startActivity(intent);
		}
	}

	@Override
	public void Term() {
		
	}

	@Override
	public int getIndexId() {
		return 15;
	}

	@Override
	public int getBusinessType() {
		return Mglobal.BUSINESS_TYPE_MANAGEMENT;
	}

}
