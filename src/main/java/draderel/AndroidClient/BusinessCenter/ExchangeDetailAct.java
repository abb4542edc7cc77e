/*
 * Displays a single points-exchange record taken entirely from intent extras as a one-row list,
 * with no network request. The cancel button and the back key both finish the activity.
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

/**
 * 积分兑换记录明细界面
 *
 */

public class ExchangeDetailAct extends BaseActivity {
	/**ListView Adapter*/
	private SimpleAdapter adapter;
	/**The ListViewList*/
	private List<Map<String, Object>> list;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.businesscenter_exchangedetail);
		InitComponents(); //初始化控件
	}
	
	private void InitComponents() {
		((TitleBar) findViewById(R.id.titletext)).setText("积分兑换记录明细"); //设置Title栏
		
		ListView lv = (ListView) findViewById(R.id.businessCenter_exchangeDetail_lv); //得到列表对象
		
		list = new ArrayList<Map<String, Object>>(); //初始化列表集合
		
		// Hashtable rejects null values, so the giftName, userAccount and meno extras must all be
		// present; a missing one makes put throw before the adapter is built.
		Map<String, Object> item = new Hashtable<String, Object>(); //产品映射值
		item.put("giftName", this.getIntent().getStringExtra("giftName")); //获取礼品名称
		item.put("exchangePoint", Utility.GetActualDecimal(this.getIntent().
				getStringExtra("exchangePoint"))); //兑换积分
		item.put("userAccount",this.getIntent().getStringExtra("userAccount")); //兑换账号
		item.put("meno", this.getIntent().getStringExtra("meno")); //获取备注信息
		list.add(item); //添加列表值
		
		//ListView对应的适配器
		adapter = new SimpleAdapter(this, 
				list, 
				R.layout.businesscenter_exchangedetail_item, 
				new String[] { 
						"giftName",//兑换的礼品名称
						"exchangePoint",// 兑换积分
						"userAccount",//兑换账号
						"meno" }, //备注信息
				new int[] { 
						R.id.giftName_txt,
						R.id.exchangePoint_txt,
						R.id.userAccount_txt,
						R.id.meno_txt});
		
		// The single row shows because the map keys above match the adapter's from-array exactly.
		lv.setAdapter(adapter);
		
		MenuItem menuCancel = (MenuItem) findViewById(R.id.menuCancel);
		menuCancel.setOnClickListener(new View.OnClickListener() { //设置关闭前页事件
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override   
    public boolean onKeyDown(int keyCode, KeyEvent event) {   
        // Only the first back-key event closes the screen; auto-repeats are ignored. Other keys
        // return false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {   
        	//按下返回键时
	        finish();
	        return true;
        }   
        return false;
    }
}
