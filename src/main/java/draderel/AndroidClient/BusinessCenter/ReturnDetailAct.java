/*
 * Shows one return record from intent extras as a single list row: the three paid amounts and the
 * point value are formatted with Utility.GetActualDecimal, while the account and note are shown as
 * passed. The cancel menu item finishes the activity.
 */
package draderel.AndroidClient.BusinessCenter;

import android.os.Bundle;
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

public class ReturnDetailAct extends BaseActivity{
	private SimpleAdapter adapter;
	private List<Map<String, Object>> list;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.businesscenter_returndetail);
		InitComponents();
	}
	
	private void InitComponents(){
		((TitleBar)findViewById(R.id.titletext)).setText("退货记录明细");
		
		ListView lv= (ListView)findViewById(R.id.businessCenter_returnDetail_lv);
		list=new ArrayList<Map<String, Object>>();
		// Being a Hashtable, this map throws NullPointerException on a null value, so all six
		// extras must be supplied.
		Map<String,Object> item=new Hashtable<String, Object>();
		// Extras use lower-case names while the row keys start upper-case; the adapter's
		// from-array must match these keys, including the Meno spelling.
		item.put("PaidMoney", Utility.GetActualDecimal(this.getIntent().getStringExtra("paidMoney")));
		item.put("PaidValue", Utility.GetActualDecimal(this.getIntent().getStringExtra("paidValue")));
		item.put("PaidPoint", Utility.GetActualDecimal(this.getIntent().getStringExtra("paidPoint")));
		item.put("Point", Utility.GetActualDecimal(this.getIntent().getStringExtra("point")));
		item.put("UserAccount", this.getIntent().getStringExtra("userAccount"));
		item.put("Meno", this.getIntent().getStringExtra("meno"));
		list.add(item);
		// Each key feeds the view id at the same index, e.g. PaidPoint fills paidPoint_txt.
		adapter= new SimpleAdapter(this,list,R.layout.businesscenter_returndetail_item,
				new String[]{"PaidMoney","PaidValue","PaidPoint","Point","UserAccount","Meno"},
				new int[]{R.id.paidMoney_txt,R.id.paidValue_txt,R.id.paidPoint_txt,R.id.point_txt,R.id.userAccount_txt,R.id.meno_txt});
		lv.setAdapter(adapter);
		
		MenuItem menuCancel=(MenuItem)findViewById(R.id.menuCancel);
		menuCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	
}
