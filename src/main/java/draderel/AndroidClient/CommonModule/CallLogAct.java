/*
 * Shows the stored call records from the CallsLog table in a list and lets the user delete one or
 * all records, set the local phone number, and open a member screen from a record. The in-memory
 * list of maps is shared by the SimpleAdapter, the context-menu handlers and SkipToMemberRegister:
 * each one changes it in place and then calls notifyDataSetChanged. The list is rebuilt from the
 * database on resume, on refresh and when a broadcast arrives. InitComponents must run before
 * setOnClick, because the listeners are attached to the views it looks up.
 */
package draderel.AndroidClient.CommonModule;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.blueware.agent.android.instrumentation.SQLiteInstrumentation;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.BusinessCenter.MainAct;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.DatabaseHelper;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.UI.MenuItem;
import draderel.AndroidClient.Components.Utility;
import draderel.AndroidClient.R;
import draderel.AndroidClient.tools.UtilTool;

public class CallLogAct extends BaseActivityChild {
	private ListView lv;
	private SharedPreferences sp;
	private java.util.List<java.util.Map<String, String>> list;
	/** 菜单区域 */
	private MenuItem menuRefresh;
	/** 适配器 */
	private BaseAdapter adapter;
	private TextView localPhoneNum,callNumTv;
	private EditText setLocalNum;
	private CheckBox callCheck;
	/**
	 * Row index saved by the long-click handler, so the context-menu delete knows which entry it
	 * acts on.
	 */
	private int positions;
	/**
	 * Any broadcast with this activity's action string shows a toast and rebuilds the list from
	 * the database.
	 */
	private BroadcastReceiver callReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ShowToast("\u63a5\u6536\u5230\u6765\u7535\u62e6\u622a\u5e7f\u64ad...");
			loadPhoneNumber();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commonmodule_callslog);
		InitComponents();
		setOnClick();
		registerReceiver();
		getLocalPhoneNum(localPhoneNum);
	}

	public void registerReceiver() {
		// 注册广播接收
		IntentFilter filter = new IntentFilter();
		filter.addAction("draderel.AndroidClient.CommonModule.CallLogAct");
		// Paired with unregisterReceiver in onDestroy, so the receiver is active only while this
		// activity exists.
		registerReceiver(callReceiver, filter);

	}

	@Override
	protected void onResume() {
		super.onResume();
		setTitle("\u6765\u7535\u62e6\u622a\u8bb0\u5f55");
		// Reloads on every resume, which also brings back records that SkipToMemberRegister
		// removed only from the in-memory list.
		loadPhoneNumber();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 取消广播接收
		unregisterReceiver(callReceiver);
	}

	private void InitComponents() {
		localPhoneNum = (TextView) findViewById(R.id.localPhoneNum);
		menuRefresh = (MenuItem) findViewById(R.id.menuRefresh);
		lv = (ListView) findViewById(R.id.callslog_lv);
		callCheck=(CheckBox)findViewById(R.id.call_check_box);
		callNumTv=(TextView) findViewById(R.id.call_num_tv);
		sp = getSharedPreferences("ReadICCard", MODE_PRIVATE);
		// IsPhone is stored as the text "true" or "false". On first use the checkbox's current
		// state is written, and after that the saved text is parsed, falling back to "true" if it
		// is missing.
		if (sp.getString("IsPhone", null)==null) {// 尚未保存过时，保存复选框当前状态
			callCheck.setChecked(callCheck.isChecked());
			sp.edit().putString("IsPhone", String.valueOf(callCheck.isChecked())).commit();
		}else {
			callCheck.setChecked(Boolean.valueOf(sp.getString("IsPhone", "true")));
		}
		// The checkbox is hidden for any user whose UserGroupName differs from one fixed group
		// name.
		if(!((String) Global.getUserInfo().getRow(0).get("UserGroupName")).equals("\u7ba1\u7406\u5458")){
			callCheck.setVisibility(View.GONE);
		}
		list = new java.util.ArrayList<java.util.Map<String, String>>();
		// Binds the Phone, Name and CallTime keys of each map to the three text views of a row.
		// The Id and MemberGuid keys are kept in the map for the handlers.
		adapter = new SimpleAdapter(this, list, R.layout.callslog_item,
				new String[] { "Phone", "Name", "CallTime" },
				new int[] { R.id.itemPhone_txt, R.id.name_txt, R.id.calltime_txt });
		lv.setAdapter(adapter);
	}

	public void setOnClick() {
		//注册设置一个监听器当一个View被长按的时候显示上下文菜单
		lv.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				menu.setHeaderTitle("\u83dc\u5355");
				menu.add(0, 0, 0, "\u5220\u9664").setOnMenuItemClickListener(new android.view.MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(android.view.MenuItem item) {
						java.util.Map<String, String> valueMap = new java.util.HashMap<String, String>();
						// positions was set by the long-click handler just before the menu was
						// shown, so this is the entry that was pressed.
						valueMap = list.get(positions);
						String id = valueMap.get("Id");
						String callDelete = "delete  from CallsLog where Id ="+id;
						DatabaseHelper mDatabaseHelper=getDB();
						// If the helper is an SQLiteDatabase, the statement goes through
						// SQLiteInstrumentation.execSQL; otherwise it goes through the helper's
						// own execSQL. Both paths run the same SQL.
						if (!((Object) mDatabaseHelper instanceof SQLiteDatabase)) {
							mDatabaseHelper.execSQL(callDelete);
						}else {
							SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) mDatabaseHelper, callDelete);	
						}
						list.remove(positions);
						adapter.notifyDataSetChanged();
						return false;
					}
				});
				menu.add(0, 1, 1, "\u5168\u90e8\u5220\u9664").setOnMenuItemClickListener(new android.view.MenuItem.OnMenuItemClickListener() {
					
					@Override
					public boolean onMenuItemClick(android.view.MenuItem item) {
						// There is no WHERE clause, so this also removes the LocalPhoneNum row,
						// which the list never shows.
						String callDeleteAll = "delete  from CallsLog ";
						DatabaseHelper mDatabaseHelper=getDB();
						if (!((Object) mDatabaseHelper instanceof SQLiteDatabase)) {
							mDatabaseHelper.execSQL(callDeleteAll);
						}else {
							SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) mDatabaseHelper, callDeleteAll);	
						}
						list.removeAll(list);
						adapter.notifyDataSetChanged();
						return false;
					}
				});
			}
		});
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int possition, long arg3) {
				positions = possition;
				lv.showContextMenu();
				// Returning true consumes the long press, so the item-click handler does not also
				// fire.
				return true;
			}
		});
		localPhoneNum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(CallLogAct.this);
				builder.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						UtilTool.HideSoftInputFromWindow(CallLogAct.this);
						String phonenum=setLocalNum.getText().toString().trim();
						// Accepts an optional leading 0, a 13 to 19 prefix and nine more digits.
						// For example, 13812345678 and 013812345678 pass, while 12812345678 fails.
						if (Utility.IsMatch("^0{0,1}(13|14|15|16|17|18|19)[0-9]{9}$", phonenum)){
							String sql=null;
							//查询数据库中获取本机号码
							Cursor phone=getDB().query("Select * from CallsLog where Name = 'LocalPhoneNum' ");
							// The local number is kept as a single CallsLog row whose Name is
							// LocalPhoneNum. If no such row exists it is inserted; otherwise its
							// Phone and CallTime are updated.
							if (phone.getCount()==0) {
								sql = String.format("insert into CallsLog (Phone,Name,CallTime) values('%s','%s','%s')",
										phonenum, "LocalPhoneNum",UtilTool.getNowTime());
								DatabaseHelper mDatabaseHelper=getDB();
								if (!((Object) mDatabaseHelper instanceof SQLiteDatabase)) {
									mDatabaseHelper.execSQL(sql);
								}else {
									SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) mDatabaseHelper, sql);	
								}
							} else {
								sql = String.format("update CallsLog set Phone= '%s',CallTime = '%s' where Name= '%s' ",
										phonenum,UtilTool.getNowTime(),"LocalPhoneNum");
								DatabaseHelper mDatabaseHelper=getDB();
								if (!((Object) mDatabaseHelper instanceof SQLiteDatabase)) {
									mDatabaseHelper.execSQL(sql);
								}else {
									SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) mDatabaseHelper, sql);	
								}
							}
							phone.close();
							getLocalPhoneNum(localPhoneNum);
						}else {
							ShowToast("\u683c\u5f0f\u4e0d\u6b63\u786e\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165\uff01");
						}
					}
				});
				builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UtilTool.HideSoftInputFromWindow(CallLogAct.this);
					}
				});
				View fromView=LayoutInflater.from(CallLogAct.this).inflate(R.layout.commonmodule_callslog_setlocalphonenum_dialog, null);
				AlertDialog dlg=builder.create();
				dlg.setView(fromView, 10, 10, 10, 10);
				dlg.setTitle("\u8bbe\u7f6e\u672c\u673a\u53f7\u7801");
				dlg.show();
				// The field is looked up after show() and read only later, when the positive
				// button is pressed.
				setLocalNum=(EditText) dlg.findViewById(R.id.setLocalNum);
				setLocalNum.setHint("\u8bf7\u8f93\u5165\u672c\u673a\u53f7\u7801");
			}
		});
		//刷新
		menuRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadPhoneNumber();
			}
		});
		// 点击条目进入会员信息或会员注册界面
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SkipToMemberRegister(position);
			}
		});
		
		callCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				sp.edit().putString("IsPhone", String.valueOf(callCheck.isChecked())).commit();
				// Also copies the new state into the static MainGroupAct.isPhone, so other code
				// sees it without reading the preferences again.
				MainGroupAct.isPhone=Boolean.valueOf(sp.getString("IsPhone", "false"));
			}
		});
	}

	// 获取本机号码
	private void getLocalPhoneNum(TextView textView) {
		Cursor phone=getDB().query("select * from CallsLog where Name = 'LocalPhoneNum'");
		if (phone.getCount()>0) {
			// Column 2 is Phone. The value is read without a move call, so this relies on the
			// cursor from getDB().query already being on its first row. If there is no row, the
			// label keeps its text.
			textView.setText("\u672c\u673a\u53f7\u7801\uff1a" + phone.getString(2));
		}
		phone.close();
	}
	//查询列表中来电拦截信息
	private void loadPhoneNumber(){
		if (list.size()>0) {
			list.clear();
		}
		
		// Column order used below: 0 Id, 1 MemberGuid, 2 Phone, 3 Name, 4 CallTime.
		Cursor cursor = getDB().query("select * from CallsLog where Name != 'LocalPhoneNum'");
		java.util.Map<String, String> callMap = new java.util.HashMap<String, String>();
		// Reading starts before any moveToNext, so the first row is taken from the cursor's
		// starting position. The count check keeps an empty result from adding a map.
		do {
			if (cursor.getCount()>0) {
				// A new map is made for each row, because the list keeps references to the maps
				// and reusing one would make every entry show the last row.
				callMap = new java.util.HashMap<String, String>();
				callMap.put("Id", cursor .getString(0));
				callMap.put("MemberGuid", cursor.getString(1));
				callMap.put("Phone", cursor.getString(2));
				callMap.put("Name", cursor.getString(3));
				callMap.put("CallTime", cursor.getString(4));
				list.add(callMap);
			}
		} while (cursor.moveToNext());
		adapter.notifyDataSetChanged();
		// The total comes from the rebuilt list, so it never includes the LocalPhoneNum row.
		callNumTv.setText("\u603b\u8bb0\u5f55\uff1a"+list.size());
		cursor.close();
	}
	
	private void SkipToMemberRegister(int position){
		if (adapter.getCount()>0) {
			java.util.Map<String, String> valueMap = new java.util.HashMap<String, String>();
			valueMap = list.get(position);
			String value = valueMap.get("MemberGuid");
			// 如果MemberGuid不为空，进入会员基本信息界面
			if (value.length()>0) {
				android.content.Intent intent = new android.content.Intent();
				intent.putExtra("memberGuid".toString(), value);
				String phone = valueMap.get("Phone");
				((NewBaseActivityGroup) getParent()).startSubActivity(MainAct.class, intent, true, false);
			} else {
				// 否则进入会员注册界面
				value = valueMap.get("Phone");
				android.content.Intent intent = new android.content.Intent();
				intent.putExtra("Phone", value);
				((NewBaseActivityGroup) getParent()).startSubActivity(
						draderel.AndroidClient.MemberRegister.MainAct.class, intent, true, false);
			}
			// The entry is removed from the list only, not from the database, so it returns on the
			// next reload.
			list.remove(position);
			adapter.notifyDataSetChanged();
		}
	}
}
