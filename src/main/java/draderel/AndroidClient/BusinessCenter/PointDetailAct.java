/*
 * Shows one point record, passed in as intent extras, as a single row in a list, and closes on the
 * cancel menu item or the back key.
 */
package draderel.AndroidClient.BusinessCenter;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import draderel.AndroidClient.Components.BaseActivity;
import draderel.AndroidClient.Components.UI.MenuItem;
import draderel.AndroidClient.Components.UI.TitleBar;
import draderel.AndroidClient.Components.Utility;
import draderel.AndroidClient.R;

public class PointDetailAct extends BaseActivity{
	private SimpleAdapter adapter;
	private List<Map<String, Object>> list;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.businesscenter_pointdetail);
		InitComponents();
	}
	
	private void InitComponents(){
		((TitleBar)findViewById(R.id.titletext)).setText("积分记录明细");
		
		ListView lv= (ListView)findViewById(R.id.businessCenter_pointDetail_lv);
		list=new ArrayList<Map<String, Object>>();
		// Hashtable rejects null values, so the point, userAccount and operaTime extras must all
		// be present or put throws NullPointerException.
		Map<String,Object> item=new Hashtable<String, Object>();
		// The point value goes through Utility.GetActualDecimal before display; the other two
		// fields are shown as passed.
		item.put("point", Utility.GetActualDecimal(this.getIntent().getStringExtra("point")));
		item.put("userAccount", this.getIntent().getStringExtra("userAccount"));
		item.put("operaTime", this.getIntent().getStringExtra("operaTime"));
		list.add(item);
		adapter= new SimpleAdapter(this,list,R.layout.businesscenter_pointdetail_item,
				new String[]{"point","userAccount","operaTime"},
				new int[]{R.id.point_txt,R.id.userAccount_txt,R.id.operaTime_txt});
		lv.setAdapter(adapter);
		
		MenuItem menuCancel=(MenuItem)findViewById(R.id.menuCancel);
		menuCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		boolean flag=false;
		// Only the first back press finishes the activity and consumes the key; repeats and every
		// other key return false without reaching the base class handler.
		if((keyCode==KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount()==0)){
			this.finish();
			flag=true;
		}
		return flag;
		
	}

}
