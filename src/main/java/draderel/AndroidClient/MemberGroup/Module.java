/*
 * Registers the member-level screen as a shortcut module under the management business type and
 * opens it on request. The callback variant starts Main as a sub-activity of the parent activity
 * group and then calls back. The varargs variant opens GoodsItemAct for one member Guid.
 */
package draderel.AndroidClient.MemberGroup;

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
        return "MemberGroup";
    }

    @Override
    public String getText() {
        return "会员级别";
    }

    @Override
    public String getCatalog() {
        return "会员级别";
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
        return R.drawable.membergroup;
    }

    @Override
    public void Run(android.app.Activity currentActivity, CallbackMethods callback) {
        Intent intent = new Intent();
        intent.putExtra("targetActivity", "draderel.AndroidClient.MemberGroup.Main");
        intent.putExtra("title", getText());
        intent.putExtra("SourceActivity", "draderel.AndroidClient.AndroidClient.MainAct");
        ((NewBaseActivityGroup) currentActivity.getParent()).startSubActivity(Main.class, intent, true);
        // The callback runs right after the start request, not when Main finishes.
        callback.Callback();
    }

    @Override
    public void Term() {
    }
    
  	@Override
  	public int getIndexId(){
  		return 4;
  	}

  	@Override
  	public int getBusinessType(){
  		return Mglobal.BUSINESS_TYPE_MANAGEMENT;
  	}

	@Override
	public void Run(Activity currentActivity,Object... param) {
		// Any other number of parameters does nothing.
		if (param.length==1) {
			    Intent intent=new Intent();
				intent.setClass(currentActivity, GoodsItemAct.class);
				intent.putExtra("memberGuid", param[0].toString());
				currentActivity.startActivity(intent);
		}
		
	}

}
