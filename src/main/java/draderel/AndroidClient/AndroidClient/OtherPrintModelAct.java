/*
 * Shows, as a child of MainGroupAct, the print items in the shared SettingAct.otherVector, where
 * each map's IsChecked is "1" or "0". The adapter lists the items, and the title bar's right image
 * checks or unchecks all of them at once. The confirm item joins the TEXT of the checked items and
 * sends it back to the screen named in the launching intent's SourceActivity extra.
 */
package draderel.AndroidClient.AndroidClient;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.Map;

import draderel.AndroidClient.Components.Adapter.OtherPrintAdapter;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.UI.MenuItem;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.R;

public class OtherPrintModelAct extends BaseActivityChild {


    /**
     * Tracks whether the right image shows the all-checked state. onResume recomputes it from the
     * shared list.
     */
    private boolean isSelect = false;

    private ListView lv;
    private OtherPrintAdapter otherAdapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.androidclient_setting_other_print_lv);
        Init();
    }

    private void Init(){
        lv = (ListView)findViewById(R.id.otherPrintList);
        otherAdapter = new OtherPrintAdapter(OtherPrintModelAct.this);
        lv.setAdapter(otherAdapter);

        MenuItem menuConfirm = (MenuItem)findViewById(R.id.menuConfirm);
        menuConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PrintChoose();

            }
        });

        ((MainGroupAct)getParent()).setRButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(isSelect){
                    isSelect = false;
                    setRImage(R.drawable.check_off_bg);

                    //取消所有打印项的选中
                    for (int i = 0; i < SettingAct.otherVector.size(); i++) {
                        SettingAct.otherVector.get(i).put("IsChecked","0");
                    }
                }else{
                    isSelect = true;
                    setRImage(R.drawable.check_on_bg);

                    //选中所有打印项
                    for (int i = 0; i < SettingAct.otherVector.size(); i++) {
                        SettingAct.otherVector.get(i).put("IsChecked","1");
                    }

                }

                // The adapter reads the shared maps, so it only needs a refresh after the flags
                // change.
                UpdateView(new ViewUpdate() {

                    @Override
                    public void OnUpdate() {
                        otherAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        setTitle("打印模块");

        int selectNum = 0;
        for (Map<String, String> map : SettingAct.otherVector) {
            if(map.get("IsChecked").equals("1")){
                selectNum++;
            }
        }

        // An empty list counts as all selected, since a count of 0 equals a size of 0.
        if(selectNum == SettingAct.otherVector.size()){
            isSelect = true;
            setRImage(R.drawable.check_on_bg);
        }else{
            isSelect = false;
            setRImage(R.drawable.check_off_bg);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the right image when this screen pauses, so it shows only while this screen is in
        // front.
        isShowRImage(false);

    }

    private void PrintChoose() {
        //拼接选中的选项

        StringBuffer sb = new StringBuffer();
        for (Map<String, String> map : SettingAct.otherVector) {
            if(map.get("IsChecked").equals("1")){
                sb.append(map.get("TEXT")).append(",");
            }
        }

        Intent intent = new Intent();

        // Checked items are joined with commas and the trailing comma is cut, so checking A and B
        // gives "A,B". With nothing checked, a single space is sent instead of an empty string.
        if(sb.length()>0){
            intent.putExtra("String", sb.toString().subSequence(0, sb.length()-1));
        }else {
            sb.append(" ");
            intent.putExtra("String", sb.toString());
        }


        // RequestCode is copied from the launching intent, or -1 if absent, and ResultCode is
        // RESULT_OK. The target class is resolved by getClass from the SourceActivity extra.
        intent.putExtra("RequestCode",getIntent().getIntExtra("RequestCode",-1));
        intent.putExtra("ResultCode",RESULT_OK);
        Class<?> sourceClass = getClass(getIntent().getStringExtra("SourceActivity"));
        ((MainGroupAct) getParent()).startSubActivity(sourceClass, intent,false, true);
    }
}
