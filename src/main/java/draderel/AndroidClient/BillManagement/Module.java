/*
 * Registers the bill-management feature with the module framework: it supplies catalog, label,
 * icon, key, ordering index and business type, and opens MainAct when run. One Run overload opens
 * MainAct as a sub-activity inside the parent activity group and then fires the callback. The
 * other starts it directly with a member id.
 */
package draderel.AndroidClient.BillManagement;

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
    public String getCatalog()
    {
        return "数据中心";
    }

    @Override
    public int getImageId()
    {
        return R.drawable.billmanagement;
    }

    @Override
    public String getKeyName()
    {
        return "BillManagement";
    }

    @Override
    public String getText()
    {
        return "单据管理";
    }

    @Override
    public int getIndexId()
    {
        return 19;
    }

    @Override
    public void Term()
    {
    }

    @Override
    public int getBusinessType()
    {
        return Mglobal.BUSINESS_TYPE_MANAGEMENT;
    }

    @Override
    public boolean IsShortCut()
    {
        return true;
    }

    @Override
    public boolean IsPrint()
    {
        return false;
    }

    @Override
    public void Run(Activity currentActivity, CallbackMethods callback)
    {
        Intent intent = new Intent();
        ((NewBaseActivityGroup) currentActivity.getParent()).startSubActivity(MainAct.class,intent, true);
        callback.Callback();
    }
    
    @Override
    public void Run(final Activity currentActivity, final Object... parameters)
    {
        
        // Only exactly one parameter is handled; it is passed to MainAct as the "memberGuid"
        // string extra, and any other count does nothing.
        if(parameters.length == 1){
            Intent intent = new Intent();
            intent.setClass(currentActivity, MainAct.class);
            intent.putExtra("memberGuid", parameters[0].toString());
            currentActivity.startActivity(intent);
        }
    }
}
