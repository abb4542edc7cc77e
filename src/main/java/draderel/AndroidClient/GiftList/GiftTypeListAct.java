/*
 * Shows the gift categories fetched from the server and lets the user add, edit and delete them.
 * onCreate builds the views, wires the listeners and starts the first fetch. getGiftTypeList makes
 * the remote call on a worker thread, fills listItems and GiftTypeUtil from the returned rows,
 * then refreshes the count and adapter on the UI thread. Add and edit go through
 * showGiftTypeDialog, which packs the form into a DataRecord for addGiftType or editGiftType;
 * deletes start from the swipe menu. A successful add, edit or delete starts a fresh full fetch,
 * so listItems is rebuilt rather than patched.
 */
package draderel.AndroidClient.GiftList;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.UI.MenuItem;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;
import draderel.AndroidClient.Swipemenu.GiftTypeSwipeMenuAdapter;
import draderel.AndroidClient.Swipemenu.GiftTypeSwipeMenuListView;
import draderel.AndroidClient.Swipemenu.GiftTypeUtil;
import draderel.AndroidClient.Swipemenu.SwipeMenu;
import draderel.AndroidClient.Swipemenu.SwipeMenuCreator;
import draderel.AndroidClient.Swipemenu.SwipeMenuItem;

public class GiftTypeListAct extends BaseActivityChild {
	private GiftTypeSwipeMenuAdapter giftTypeAdpter;
	private GiftTypeSwipeMenuListView listView;
	/**
	 * Rows from the last fetch, one map per category keyed by column name such as id, Name and
	 * Meno; the click handlers use list positions as indexes into it.
	 */
	private List<Map<String, String>> listItems;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gifttypelistact);
		// initView must run before setOnClick, because the listeners are attached to views that
		// initView looks up and read the listItems it creates.
		initView();
		setOnClick();
		getGiftTypeList();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//清除礼品类别数组，防止duang了
		GiftTypeUtil.allList.clear();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each resume, not only when the activity is created.
		setTitle("礼品类别");
	}
	private MenuItem addBtn;
	private MenuItem syncBtn;
	private TextView totalNumTv;//总数
	public void initView(){
		totalNumTv = (TextView) findViewById(R.id.gifttypelist_num_tv);
		listView = (GiftTypeSwipeMenuListView) findViewById(R.id.gifttypelist_listview);
		addBtn = (MenuItem) findViewById(R.id.gifttypelist_add_btn);
		syncBtn = (MenuItem) findViewById(R.id.gifttypelist_sync_btn);
		listItems = new ArrayList<Map<String,String>>();
		giftTypeAdpter = new GiftTypeSwipeMenuAdapter(GiftTypeListAct.this);
		listView.setAdapter(giftTypeAdpter);
		// Every row gets a single swipe action: a 90 dp delete button with the delete icon on a
		// red background. The click handler below does not check which menu item was pressed.
		listView.setMenuCreator(new SwipeMenuCreator() {				
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                		GiftTypeListAct.this.getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                deleteItem.setWidth(dp2px(90));
                deleteItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(deleteItem);
            }
		});
		
	}
	/**
	 * Converts density-independent pixels to pixels for this screen and truncates the result; for
	 * example, 90 dp at a density of 2.0 gives 180 px, and at 1.5 gives 135 px.
	 */
	protected int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
	public void setOnClick(){
		addBtn.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Passing null opens the dialog in create mode.
				showGiftTypeDialog(null);
			}
		});
		syncBtn.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Sync repeats the full fetch and discards the rows already shown.
				getGiftTypeList();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(android.widget.AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// arg2 is the clicked position and indexes listItems directly, so the dialog
				// receives the same map object that the list holds.
				showGiftTypeDialog(listItems.get(arg2));				
			}
		});
		listView.setOnGiftTypeSwipeMenuItemClickListener(new GiftTypeSwipeMenuListView.OnGiftTypeSwipeMenuItemClickListener() {					
			@Override
			public void onGiftTypeSwipeMenuItemClick(int position, SwipeMenu menu, int index) {
				AlertDialog.Builder builder = new AlertDialog.Builder(GiftTypeListAct.this);
				builder.setTitle("提示");
				// The row is looked up through the list view's static touchPosition rather than
				// the position argument, both here and again when the delete is confirmed.
				builder.setMessage("确定要删除类别[" + listItems.get(GiftTypeSwipeMenuListView.touchPosition).get("Name") + "]?");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {				
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// delGiftTypeByGuid closes this progress dialog once the server has
						// replied.
						ShowProDlg("正在删除...");
						//删除
						delGiftTypeByGuid(listItems.get(GiftTypeSwipeMenuListView.touchPosition).get("id"));
					}
				});
				builder.setNegativeButton("取消", null);
				builder.show();						
			}
		});		
	}		
	/**
	 * 获取全部礼品类别
	 */
	public void getGiftTypeList(){
		ShowProDlg("正在同步...");
		// The local list and the shared GiftTypeUtil list are both emptied on the calling thread
		// before the request, so they stay empty if the call fails or returns null.
		listItems.clear();
		GiftTypeUtil.allList.clear();
		new Thread(new Runnable() {			
			@SuppressWarnings("unchecked")
			@Override
			public void run() {				
				try {
					final String action = "GiftList/GetGiftTypeList";
					final Object[] results = NetworkService.getRemoteClient().Call(action, new Object[] { });
					// A null result only closes the progress dialog; the count text and the
					// adapter are left unchanged.
					if (results == null) {
						UpdateView(new ViewUpdate() {
							@Override
							public void OnUpdate() {
								DismissProDlg();
							}
						});
						return;	
					}
					// results[1] holds the serialized rows and results[0] the total shown below;
					// each row is added to both listItems and GiftTypeUtil in server order.
					DataRecord dr = DataRecord.Parse(results[1].toString());//取出列表
					for (int i=0;i<dr.getRows().size();i++) {
						Map<String, String> item=dr.getRow(i);
						listItems.add(item);
						GiftTypeUtil.add(item);
					}			        		
					// Views may only be touched on the UI thread, so publishing the list, setting
					// the count and refreshing the adapter are posted through UpdateView.
					UpdateView(new ViewUpdate() {				
						@Override
						public void OnUpdate() {
							Global.setGiftTypeList(listItems);//礼品类别存储在全局变量里
							totalNumTv.setText("总数："+results[0]);
							giftTypeAdpter.notifyDataSetChanged();
							listView.setAdapter(giftTypeAdpter);
							DismissProDlg();
						}
					});												
				} catch (Exception e) {						
					e.printStackTrace();
					// Any failure reaches ThrowException, including a parse error or a results
					// array with fewer than two entries.
					ThrowException(e);
				}
			}
		}).start();
	}
	/**
	 * 新增或编辑礼品类别的dialog
	 * @param item 为null则为新建，否则为编辑
	 */
	public void showGiftTypeDialog(final Map<String, String> item){
		View view = LinearLayout.inflate(GiftTypeListAct.this, R.layout.allgoodsshow_goodstype_edit_dialog, null);
		final EditText nameEd = (EditText) view.findViewById(R.id.add_goodtype_name_ed);
		final EditText menoEd = (EditText) view.findViewById(R.id.add_goodtype_meno_ed);
		Button okBtn = (Button) view.findViewById(R.id.allgood_show_type_menuConfirm_ok);
		Button cancelBtn = (Button) view.findViewById(R.id.allgood_show_type_menuConfirm_cancel);
		// In edit mode the form starts with the item's current Name and Meno values.
		if (item != null) {
			nameEd.setText(item.get("Name"));
			menoEd.setText(item.get("Meno"));
		}		
		final Dialog builder = new Dialog(GiftTypeListAct.this,R.style.dialog_background);
		builder.setTitle(item == null?"新建礼品类别":"编辑礼品类别");
		builder.setContentView(view);
		builder.show();		
		//确定
		okBtn.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the record is built, so if building fails the
				// entered text is lost.
				builder.cancel();
				if (item != null) {
					//编辑									
					DataRecord dr=new DataRecord();
					try {
						// The column order must match the order in which values are added to the
						// row below: the item's id goes under Guid, then Name, then Meno.
						dr.AddColumns(
								"Guid",
								"Name",
								"Meno");
						List<String>list = new ArrayList<String>();
						list.add(item.get("id"));
						list.add(nameEd.getText().toString());
						list.add(menoEd.getText().toString());
					
					dr.AddRow(list);
					editGiftType(dr);	
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else {						
					//新建
					try {
						DataRecord dr=new DataRecord();
						// A new category has no Guid column; only Name and Meno are sent.
						dr.AddColumns(
								"Name",
								"Meno");
						List<String>list = new ArrayList<String>();		
						list.add(nameEd.getText().toString());
						list.add(menoEd.getText().toString());
					
					dr.AddRow(list);
					addGiftType(dr);	
					} catch (Exception e) {
						e.printStackTrace();
					}
					finally{						
						builder.cancel();
					}
				}				
			}
		});
		//取消
		cancelBtn.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				builder.cancel();
			}
		});
	}
	
	/**
	 * 修改礼品类别
	 * @String Guid  String Name  String Meno
	 */
	public void editGiftType(DataRecord dr){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final String action = "GiftList/EditGiftType";
					// The serialized record is sent as the only argument; the call blocks until
					// the server replies, so it runs on its own thread.
					Object[] results = NetworkService.getRemoteClient().Call(action, new Object[] {dr.toString() });
					for (int i=0;results!=null && i<results.length;i++) {
						SplashScreen.myLog(i+"   ---编辑礼品类型---> "+results[i]);
					}
					// Success means results[0] reads exactly true; a null result or any other
					// value shows 编辑失败.
					ShowMsgBox(results!=null && results[0].toString().equals("true")?"编辑成功":"编辑失败", "提示", "确定", null);
					if (results!=null && results[0].toString().equals("true")) {
						// The refresh is started from this worker thread and reloads every
						// category from the server.
						getGiftTypeList();
					}
				} catch (Exception e) {
					e.printStackTrace();
					ThrowException(e);
				}
			}
		}).start();		
	}	
	/**
	 * 新建礼品类别
	 */	
	public void addGiftType(DataRecord dr){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final String action = "GiftList/AddGiftType";
					Object[] results = NetworkService.getRemoteClient().Call(action, new Object[] {dr.toString() });
					for (int i=0;results!=null && i<results.length;i++) {
						SplashScreen.myLog(i+"   ---新建礼品类型---> "+results[i]);
					}
					// Uses the same success rule as editing: only a results[0] equal to true
					// counts, and only then is the list reloaded.
					ShowMsgBox(results!=null && results[0].toString().equals("true")?"新建成功":"新建失败", "提示", "确定", null);
					if (results!=null && results[0].toString().equals("true")) {
						getGiftTypeList();
					}
				} catch (Exception e) {
					e.printStackTrace();
					ThrowException(e);
				}
			}
		}).start();		
	}
	/**
	 * 根据Guid删除类别
	 * @param id
	 */
	public void delGiftTypeByGuid(String id){
		new Thread(new Runnable() {		
			@Override
			public void run() {
				try {
					final String action = "GiftList/DeleteGiftTypeByIds";
					// Sends the single Guid taken from the swiped row.
					Object[] results = NetworkService.getRemoteClient().Call(action, new Object[] {id });
					for (int i=0;results!=null && i<results.length;i++) {
						SplashScreen.myLog(i+"   ---删除礼品类型---> "+results[i]);
					}
					// The server's message in results[1] is shown whether or not the delete
					// succeeded; with no result at all, 删除失败 is shown.
					ShowMsgBox(results!=null?results[1].toString():"删除失败", "提示", "确定", null);
					if (results!=null && results[0].toString().equals("true")) {
						getGiftTypeList();
					}
					// Runs after the message box and any refresh have been started, and closes the
					// progress dialog on the UI thread even when the delete failed, unless an
					// exception was thrown first.
					UpdateView(new ViewUpdate() {						
						@Override
						public void OnUpdate() {
							DismissProDlg();								
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					ThrowException(e);
				}
			}
		}).start();		
	}
}
