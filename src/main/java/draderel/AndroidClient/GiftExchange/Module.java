/*
 * Registers gift exchange with points as a shortcut-enabled, printable business operation in the
 * "业务中心" catalog. Run with a callback goes through the card-reading screen, and Run with a single
 * value opens MainAct directly for that member.
 */
package draderel.AndroidClient.GiftExchange;

import android.app.Activity;
import android.content.Intent;

import draderel.AndroidClient.CommonModule.ReadCardAct;
import draderel.AndroidClient.Components.CallbackMethods;
import draderel.AndroidClient.Components.IModule;
import draderel.AndroidClient.Components.Mglobal;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.R;

public class Module implements IModule{


	@Override
	public boolean IsShortCut() {
		return true;
	}
	@Override
	public boolean IsPrint() {
		return true;
	}
	@Override
	public void Run(Activity currentActivity, CallbackMethods callback) {
		// The target activity's class name is handed to ReadCardAct, which is started in the
		// parent activity group; the parent must be a NewBaseActivityGroup, or the cast throws,
		// and the callback fires right after the start.
		android.content.Intent intent=new android.content.Intent();
		intent.putExtra("targetActivity","draderel.AndroidClient.GiftExchange.MainAct");
		((NewBaseActivityGroup)currentActivity.getParent()).startSubActivity(ReadCardAct.class,intent,true);
		callback.Callback();
	}

	@Override
	public void Run(Activity currentActivity, Object... values) {
		// Only one argument is accepted; its string form is sent to MainAct as "memberGuid", and
		// other argument counts do nothing.
		if(values.length==1)
		{
			Intent i=new Intent();
	    	i.setClass(currentActivity, MainAct.class);
			i.putExtra("memberGuid", values[0].toString());
			currentActivity.startActivity(i);
		}
	}

	@Override
	public void Term() {

	}

	@Override
	public String getCatalog() {
		return "业务中心";
	}

	@Override
	public int getImageId() {
		return R.drawable.giftexchange;
	}

	@Override
	public String getKeyName() {
		return "GiftExchange";
	}

	@Override
	public String getText() {
		return "积分兑换";
	}
	public int getIndexId() { return 17; }
	
	public int getBusinessType() {
		return Mglobal.BUSINESS_TYPE_OPERATION;
	}
}
