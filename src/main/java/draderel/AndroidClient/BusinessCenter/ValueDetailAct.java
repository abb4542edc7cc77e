/*
 * Shows the detail rows of one stored-value record. InitComponents reads the record Id and type
 * from the intent, a background thread fetches the rows by that Id, and the type picks which item
 * layout and columns the list adapter uses. Fetched rows are appended to the list the adapter was
 * built on, and the adapter is then told to refresh.
 */
package draderel.AndroidClient.BusinessCenter;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import draderel.AndroidClient.Components.BaseActivity;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.UI.MenuItem;
import draderel.AndroidClient.Components.UI.TitleBar;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;

public class ValueDetailAct extends BaseActivity{
	private SimpleAdapter adapter;
	private List<Map<String,String>> list;
	/**
	 * Defaults to 0 when the intent carries no Id extra.
	 */
	private int valueNoteId ;//储值记录Id
	private int type;    //储值记录类型，1增加，2消费
	private ListView lv;
	private DataRecord valueNote;//储值记录明细
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.businesscenter_consumedetail);
		InitComponents();
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadValueNote();
			}
		}).start();
		
		// Any type other than 1 or 2 sets no adapter on the list; both adapters bind the same
		// list, so rows added by loadValueNote show through whichever one was chosen.
		switch (type) {
		case 1:
			InitAddValue();
			break;
		case 2:
			InitValueConsume();
			break;
		}
	}
	
	private void InitComponents(){
		valueNoteId=this.getIntent().getIntExtra("Id", 0);
		type=this.getIntent().getIntExtra("type", 0);
		((TitleBar)findViewById(R.id.titletext)).setText("储值记录明细");
		
		lv= (ListView)findViewById(R.id.businessCenter_consumeDetail_lv);
		list=new ArrayList<Map<String,String>>();
		MenuItem menuCancel=(MenuItem)findViewById(R.id.menuCancel);
		menuCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	private void loadValueNote(){
		String serviceMethodName = "BusinessCenter/GetMemberValueDetails";
		try {
			final Object[] results = NetworkService.getRemoteClient().Call(serviceMethodName, new Object[]{valueNoteId});
			// An empty result array or an empty first string leaves the list as it is.
			if (results.length > 0 && results[0].toString().length() > 0) {
				UpdateView(new ViewUpdate() {
					@Override
					public void OnUpdate() {
						// Parsing and appending happen inside the view update, so the list changes
						// and the refresh go together.
						valueNote = DataRecord.Parse(results[0].toString());//获取存值明细返回数据
						for (Map<String, String> row :valueNote.getRows()) {
							list.add(row);
						}
						adapter.notifyDataSetChanged();
					}
				});
			}
		} catch (Exception e) {
			ThrowException(e);
			e.printStackTrace();
		}
	}
	
	private void InitAddValue(){
		// Add records show Value, PaidMoney, account and time; consume records below swap
		// PaidMoney for Meno.
		adapter= new SimpleAdapter(this,list,R.layout.businesscenter_valuedetail_itemadd,
				new String[]{"Value","PaidMoney","UserAccount","OperateTime"},
				new int[]{R.id.addVaue_txt,R.id.paidVaue_txt,R.id.userAccount_txt,R.id.operaTime_txt});
		lv.setAdapter(adapter);
	}
	
	private void InitValueConsume(){
		adapter= new SimpleAdapter(this,list,R.layout.businesscenter_valuedetail_itemcut,
				new String[]{"Value","Meno","UserAccount","OperateTime"},
				new int[]{R.id.cutVaue_txt,R.id.meno_txt,R.id.userAccount_txt,R.id.operaTime_txt});
		lv.setAdapter(adapter);
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		boolean flag=false;
		// Only the first back press finishes and consumes the key; repeats and other keys return
		// false without the base handler.
		if((keyCode==KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount()==0)){
			this.finish();
			flag=true;
		}
		return flag;
	}
}
