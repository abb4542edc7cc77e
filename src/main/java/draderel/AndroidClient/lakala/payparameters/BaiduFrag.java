/*
 * Fragment for the Baidu payment parameters: initData finds the container, two edit fields and the
 * save button from the host activity. onUpdate fills the fields from the server's map. Save sends
 * the trimmed fields on a background thread to the same action the Alipay fragment uses, each
 * fragment sending only its own two columns.
 */
package draderel.AndroidClient.lakala.payparameters;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;

public class BaiduFrag extends BaseFragment {

    private LinearLayout biaduPar;
    private ClearEditText sfhEdit;
    private ClearEditText keypowerEdit;
    private TextView saveTexit;
    private Map<String, String> baiduPayMap = new HashMap<String, String>();

    /**
     * initData must have run; missing keys give a null value, passed straight to setText.
     */
    public void onUpdate(Map<String, String> lkMap) {
        baiduPayMap = lkMap;
        biaduPar.setVisibility(View.VISIBLE);
        sfhEdit.setText(baiduPayMap.get("BaiduSpNo"));
        keypowerEdit.setText(baiduPayMap.get("BaiduPayKey"));
    }
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return LayoutInflater.from(mActivity).inflate(R.layout.fragment_baidupay, container, false);
    }
    @Override
    protected void initData(){
        super.initData();
        biaduPar=(LinearLayout)mActivity.findViewById(R.id.baidu_lineparent);
        sfhEdit=(ClearEditText)mActivity.findViewById(R.id.baidupay_merchantnumber);
        keypowerEdit=(ClearEditText)mActivity.findViewById(R.id.baidupay_keypayment);
        saveTexit=(TextView)mActivity.findViewById(R.id.baidupay_save);
        saveTexit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The remote call in uploadParameter is synchronous, so it runs on a new thread
                // per tap.
                new Thread (new Runnable(){
                    public void run(){
                        uploadParameter();
                    }
                }).start();
            }
        });
    }
    private void uploadParameter() {
        BaseActivityChild activityChild=(BaseActivityChild)mActivity;
        activityChild.ShowProDlg("正在保存数据，请稍候...");
        String action = "Cashier/SetPaymentParameterData";
        DataRecord dr = new DataRecord();
        try {
            // One-row record whose column names are the same keys onUpdate reads, so saved values
            // come back in those fields.
            dr.AddColumns("BaiduSpNo","BaiduPayKey");
            dr.AddRow(sfhEdit.getText().toString().trim(),
                    keypowerEdit.getText().toString().trim());
            Object[] results = NetworkService.getRemoteClient().Call(action,
                    new Object[] { dr.toString() });
            // The progress dialog closes before the reply is checked; an empty result array shows
            // no message.
            activityChild.DismissProDlg();
            if (results.length > 0) {
                activityChild.ShowMsgBox(results[1].toString(), "提示", "确定",
                        null);
            }
        } catch (Exception e) {
            // Failures go to the activity's ThrowException instead of a fixed failure message.
            activityChild.DismissProDlg();
            activityChild.ThrowException(e);
            e.printStackTrace();
        }

    }
}
