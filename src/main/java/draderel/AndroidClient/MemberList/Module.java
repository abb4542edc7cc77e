/*
 * Registers the member list screen as a launchable module. The getters give its key, label,
 * catalog, icon, ordering index and business type, and the two Run overloads open the list screen
 * either inside the hosting activity group or as a standalone activity.
 */
package draderel.AndroidClient.MemberList;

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
        return "MemberList";
    }

    @Override
    public String getText() {
        return "会员列表";
    }

    @Override
    public String getCatalog() {
        return "会员列表";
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
        return R.drawable.memberlist;
    }

    @Override
    public void Run(Activity currentActivity, CallbackMethods callback) {
        // The extras name the activity to show, the title to display and the source activity.
        Intent intent = new Intent();
        intent.putExtra("targetActivity", "draderel.AndroidClient.MemberList.Main");
        intent.putExtra("title", getText());
        intent.putExtra("SourceActivity", "draderel.AndroidClient.AndroidClient.MainAct");
        // The current activity's parent must be a NewBaseActivityGroup or this cast throws
        // ClassCastException; the callback runs only after the sub-activity has been started.
        NewBaseActivityGroup group = (NewBaseActivityGroup) currentActivity.getParent();
        group.startSubActivity(Main.class, intent, true);
        callback.Callback();
    }

    @Override
    public void Run(Activity currentActivity, Object... parameters) {
        // Only a call with exactly one argument starts the screen, and the argument itself is
        // never read.
        if (parameters.length == 1) {
            Intent intent = new Intent();
            intent.setClass(currentActivity, Main.class);
            currentActivity.startActivity(intent);
        }
    }

    @Override
    public void Term() {

    }

    @Override
    public int getIndexId() {
        return 3;
    }

    @Override
    public int getBusinessType() {
        return Mglobal.BUSINESS_TYPE_STATISTICS;
    }

}
