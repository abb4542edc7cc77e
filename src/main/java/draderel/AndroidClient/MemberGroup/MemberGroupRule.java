/*
 * Manages member-level upgrade rules. It lists the rules loaded from the remote service and lets
 * the user add, edit or delete one through a dialog. It also shows and saves a single
 * automatic-upgrade switch. Each remote call runs on its own thread. The list load hands its rows
 * to uiHandler, which refills upList and MemberLevelUpdateUtil and refreshes the swipe list. Add,
 * edit and delete show the service's message and reload the list only when the first result parses
 * as true. The edit dialog fills both spinners from groupList, and the save threads read those
 * spinners and text fields back when sending.
 */
package draderel.AndroidClient.MemberGroup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
import draderel.AndroidClient.Swipemenu.MemberLevelUpdateSwipeMenuAdapter;
import draderel.AndroidClient.Swipemenu.MemberLevelUpdateSwipeMenuListView;
import draderel.AndroidClient.Swipemenu.MemberLevelUpdateUtil;
import draderel.AndroidClient.Swipemenu.SwipeMenu;
import draderel.AndroidClient.Swipemenu.SwipeMenuCreator;
import draderel.AndroidClient.Swipemenu.SwipeMenuItem;
import draderel.AndroidClient.tools.UtilTool;

/***
 * 会员升级规则界面
 * 
 */
public class MemberGroupRule extends BaseActivityChild {
	
	/**
	 * These are the spinners and text fields of the latest edit dialog. Each editUpRule call
	 * replaces them, and addUpRule and eidtUpRule read whatever they point to when their threads
	 * run.
	 */
	private Spinner beferSp;
	private Spinner afterSp;
	private EditText needEd;
	private EditText cutEd;
	
	private MemberLevelUpdateSwipeMenuListView upLv;
	private TextView noTv;
	private MemberLevelUpdateSwipeMenuAdapter ruleAdpater;
	/**
	 * Holds the rules shown in the list and is indexed by list position for item clicks and
	 * deletes. It is refilled only in uiHandler.
	 */
	private List<Map<String, String>> upList;
	/**
	 * Holds the member groups offered in the dialog spinners. getGroupListData replaces it with
	 * the list object held in Main.groupList, so both names refer to the same list.
	 */
	private List<Map<String, String>> groupList=new ArrayList<Map<String, String>>();
	private CheckBox isAutoUpCh;
	private MenuItem addBtn;
	private MenuItem syncBtn;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.membergrouprule);
		// The progress dialog opened here is closed by uiHandler once the first rule list arrives.
		ShowProDlg("正在加载...");
		initView();
		setOnClick();
		// Each of these two loads starts its own thread, and the loads are not ordered against
		// each other.
		getMemberAutoUpgrate();
		getUpgrateList();
	}
	//初始化
	public void initView() {
		isAutoUpCh=(CheckBox)findViewById(R.id.membergrouprule_ch);
		upLv=(MemberLevelUpdateSwipeMenuListView)findViewById(R.id.membergrouprule_lv);
		// Every swipe menu gets one red delete item 90 dp wide. Tapping it goes through the
		// listener set in setOnClick.
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// 创建删除item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				// set background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				deleteItem.setIcon(R.drawable.ic_delete);
				// 增加到menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		upLv.setMenuCreator(creator);
		addBtn=(MenuItem)findViewById(R.id.menuConfirm_add_membergrouprule_btn);
		syncBtn=(MenuItem)findViewById(R.id.menuConfirm_add_membergrouprule_sync_btn);
		noTv=(TextView)findViewById(R.id.membergrouprule_no_tv);
		upList=new ArrayList<Map<String,String>>();
		ruleAdpater=new MemberLevelUpdateSwipeMenuAdapter(this);
		upLv.setAdapter(ruleAdpater);
	}
	/**
	 * Converts density-independent pixels to pixels for the current display and truncates the
	 * fraction. For example, 90 dp at density 1.5 gives 135 px.
	 */
	protected int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
	// 绑定点击事件
	public void setOnClick() {
		//新建
		addBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passing null opens the dialog in create mode.
				editUpRule(null);
			}
		});
		//刷新数据
		syncBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShowProDlg("正在加载...");
				getUpgrateList();
			}
		});
		//普通列表点击
		upLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The clicked position indexes upList directly to get the rule to edit.
				Map<String, String> item=upList.get(arg2);
				editUpRule(item);
			}
		});
		//带侧滑的列表点击 删除
		upLv.setOnMemberLevelUpdateSwipeMenuItemClickListener(new MemberLevelUpdateSwipeMenuListView.OnMemberLevelUpdateSwipeMenuItemClickListener() {
			@Override
			public void onmemberLevelUpdateSwipeMenuItemClick(int position, SwipeMenu menu, int index) {
				// 删除操作
				ShowMsgBox("是否删除?", "提示", "确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ShowProDlg("正在加载...");
								// The row is picked by the static
								// MemberLevelUpdateSwipeMenuListView.touchPosition, and only its
								// Guid is sent to the service.
								delUpRule(upList.get(MemberLevelUpdateSwipeMenuListView.touchPosition).get("Guid"));
							}
						}, "取消", null);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		setTitle("会员升级规则");
	}

	/**
	 * 编辑规则操作
	 */
	public void editUpRule(final Map<String, String> item){
		// Refreshes groupList before the adapter is built, so the spinners show the current
		// groups.
		getGroupListData();
		View view=LinearLayout.inflate(this, R.layout.membergrouprule_dialog_view, null);
		beferSp=(Spinner)view.findViewById(R.id.membergrouprule_dialog_view_befer_sp);
		afterSp=(Spinner)view.findViewById(R.id.membergrouprule_dialog_view_after_sp);
		needEd=(EditText)view.findViewById(R.id.membergrouprule_dialog_view_need_ed);
		cutEd=(EditText)view.findViewById(R.id.membergrouprule_dialog_view_cut_ed);
		Button okBtn=(Button)view.findViewById(R.id.membergrouprule_dialog_view_ok_btn);
		Button cancelBtn=(Button)view.findViewById(R.id.membergrouprule_dialog_view_calcel_btn);
		// One adapter serves both spinners. Its item ids are positions, so getSelectedItemId later
		// equals the selected index into groupList.
		GroupLvAdapter gAdapter=new GroupLvAdapter(groupList, MemberGroupRule.this);
		beferSp.setAdapter(gAdapter);
		beferSp.setSelection(0);
		afterSp.setAdapter(gAdapter);
		// A new rule starts with the first group as the before-level and the second group as the
		// after-level.
		afterSp.setSelection(1);
		// When editing, find each stored group Guid in groupList. If a Guid is not found, befer or
		// after keeps the spinner's default selection set above.
		if (item!=null) {
			befer=beferSp.getSelectedItemPosition();
			after=afterSp.getSelectedItemPosition();
			for (int i = 0; i < groupList.size(); i++) {
				if (groupList.get(i).get("Guid").equals(item.get("MemberGroupGuidBefore"))) {
					befer=i;
					break;
				}
			}
			for (int i = 0; i < groupList.size(); i++) {
				if (groupList.get(i).get("Guid").equals(item.get("MemberGroupGuidAfter"))) {
					after=i;
					break;
				}
			}
			// The found indices go through the befer and after fields because the callback cannot
			// capture the loop variables. The point fields are filled with the stored rule strings
			// unchanged.
			UpdateView(new ViewUpdate() {
				
				@Override
				public void OnUpdate() {
					beferSp.setSelection(befer);
					afterSp.setSelection(after);
					needEd.setText(item.get("PointNeed"));
					cutEd.setText(item.get("PointCut"));
				}
			});
			
		}
		final Dialog builder=new Dialog(this,R.style.dialog_background);
		builder.setTitle(item==null?"新建升级规则":"编辑升级规则");
		builder.setContentView(view);
		builder.show();
		// A positive dialog height is reduced by 50 px, so 600 becomes 550. Zero or a negative
		// layout constant such as WRAP_CONTENT is kept unchanged. The width is Global.getWidth()
		// minus 30.
		int dlgHeight=builder.getWindow().getAttributes().height;
		builder.getWindow().setLayout(Global.getWidth()-30, dlgHeight>0?dlgHeight-50:dlgHeight);
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Item ids are positions, so this compares indices. Choosing the same group in
				// both spinners, say index 2 and index 2, is rejected and the dialog stays open.
				if (beferSp.getSelectedItemId()==afterSp.getSelectedItemId()) {
					ShowMsgBox("升级前、后的会员级别不能一样！", "提示", "确定", null);
				}else{
					String needPoint=needEd.getText().toString();
					String cutPoint=cutEd.getText().toString();
					// The checks run in order: same level, then needed points, then cut points. A
					// failing check shows a message whose OK button focuses the rejected field,
					// and the dialog stays open.
					if (!UtilTool.isNumeric(needPoint)) {
						ShowMsgBox("累积消费积分输入有误！", "提示", "确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								UtilTool.getFocus(needEd);
							}
						});
					}else if (!UtilTool.isNumeric(cutPoint)) {
						ShowMsgBox("扣除积分输入有误！", "提示", "确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								UtilTool.getFocus(cutEd);
							}
						});
					}else {
						// With no item this creates a rule; otherwise it updates the rule with the
						// item's Guid.
						if (item==null) {
							addUpRule();
							
						}else {
							eidtUpRule(item.get("Guid"));
							
						}
						// The dialog closes as soon as the save thread starts, before the service
						// answers.
						builder.cancel();
					}

				}
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					builder.cancel();
				}
		});
	}
	
	/**
	 * 是否自动升级
	 */
	public void updateMemberAutoUpgrate(final boolean isAuto){
		// Sends the new switch state. The progress dialog is dismissed and the service's message
		// shown only when exactly two results come back. Exceptions go to ThrowException.
		new Thread() {
			public void run() {
				try {
		            String action = "MemberGroup/UpdateMemberAutoUpgrate";
		            Object[] results = NetworkService.getRemoteClient().Call(action, new Object[]{isAuto});
		            for (int i = 0; i < results.length; i++) {
		                SplashScreen.myLog(i+"  ---保存自动升级-----> "+results[i]);
		            }
		            if (results.length==2) {
		            	DismissProDlg();
		                ShowMsgBox(results[1].toString(), "提示", "确定", null);
					}
		            
				} catch (Exception ex) {
					ThrowException(ex);
					ex.printStackTrace();
				}
			}
		}.start();
	}
	/**
	 * 获取自动升级设置
	 */
	public void getMemberAutoUpgrate(){
		new Thread() {
			public void run() {
				try {
					String action = "MemberGroup/GetMemberAutoUpgrate";
		            final Object[] results = NetworkService.getRemoteClient().Call(action, new Object[]{});
		            for (int i = 0; i < results.length; i++) {
		                SplashScreen.myLog(i+"  ---获取自动升级-----> "+results[i]);
		            }
		            UpdateView(new ViewUpdate() {
						
						@Override
						public void OnUpdate() {
							// The stored value comes back as the first result and is parsed with
							// Boolean.parseBoolean. Any text other than true, ignoring case,
							// leaves the box unchecked.
							isAutoUpCh.setChecked(Boolean.parseBoolean(results[0].toString()));
							// The listener is attached only after the initial setChecked, so
							// loading the setting does not trigger a save. Each later toggle shows
							// a progress dialog and saves at once.
							isAutoUpCh.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
								
								@Override
								public void onCheckedChanged(CompoundButton buttonView,
										boolean isChecked) {
									ShowProDlg("正在保存...");
									updateMemberAutoUpgrate(isChecked);
								}
							});
						}
					});
				} catch (Exception ex) {
					ThrowException(ex);
					ex.printStackTrace();
				}
			}
		}.start();
	}
	/**
	 * 添加升级规则
	 */
	public void addUpRule(){
		new Thread() {
			public void run() {
				try {
					DataRecord data=new DataRecord();
					// The record has one row whose values follow this column order. The group
					// Guids come from groupList at the spinners' selected positions.
					data.AddColumns("MemberGroupGuidBefore","MemberGroupGuidAfter","PointNeed","PointCut");
					List<String> list=new ArrayList<String>();
					String MemberGroupGuidBefore=groupList.get((int)beferSp.getSelectedItemId()).get("Guid");
					String MemberGroupGuidAfter=groupList.get((int)afterSp.getSelectedItemId()).get("Guid");
					String PointNeed=needEd.getText().toString();
					String PointCut=cutEd.getText().toString();
					list.add(MemberGroupGuidBefore);
					list.add(MemberGroupGuidAfter);
					list.add(PointNeed);
					list.add(PointCut);
					data.AddRow(list);
					//Service 方法添加
					String action = "MemberGroup/AddMemberGroupUpgrateRule";
		            // The first result is read as a success flag and the second as the message
		            // shown to the user.
		            final Object[] results = NetworkService.getRemoteClient().Call(action, new Object[]{data});
		            for (int i = 0; i < results.length; i++) {
		                SplashScreen.myLog(i+"  ---新建升级规则-----> "+results[i]);
		            }
		            ShowMsgBox(results[1].toString(), "提示", "确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The list is reloaded only after the user dismisses the message, and
							// only on success.
							if (Boolean.parseBoolean(results[0].toString())) {
								getUpgrateList();
							}
						}
					});
				} catch (Exception ex) {
					ThrowException(ex);
					ex.printStackTrace();
				}
			}
		}.start();
	}
	/**
	 * 编辑升级规则
	 */
	public void eidtUpRule(final String guid){
		new Thread() {
			public void run() {
				try {
					DataRecord data=new DataRecord();
					// Uses the same layout as addUpRule, with the rule's Guid as the first column.
					data.AddColumns("Guid","MemberGroupGuidBefore","MemberGroupGuidAfter","PointNeed","PointCut");
					List<String> list=new ArrayList<String>();
					String MemberGroupGuidBefore=groupList.get((int)beferSp.getSelectedItemId()).get("Guid");
					String MemberGroupGuidAfter=groupList.get((int)afterSp.getSelectedItemId()).get("Guid");
					String PointNeed=needEd.getText().toString();
					String PointCut=cutEd.getText().toString();
					list.add(guid);
					list.add(MemberGroupGuidBefore);
					list.add(MemberGroupGuidAfter);
					list.add(PointNeed);
					list.add(PointCut);
					data.AddRow(list);
					String action = "MemberGroup/EditMemberGroupUpgrateRule";
		            final Object[] results = NetworkService.getRemoteClient().Call(action, new Object[]{data});
		            for (int i = 0; i < results.length; i++) {
		                SplashScreen.myLog(i+"  ---编辑升级规则-----> "+results[i]);
		            }
		            ShowMsgBox(results[1].toString(), "提示", "确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (Boolean.parseBoolean(results[0].toString())) {
								getUpgrateList();
							}
						}
					});
				} catch (Exception ex) {
					ThrowException(ex);
					ex.printStackTrace();
				}
			}
		}.start();
	}
	/**
	 * 删除升级规则
	 */
	public void delUpRule(final String guid){
		new Thread() {
			public void run() {
				try {
					String action = "MemberGroup/DelMemberGroupUpgrateRule";
		            // Only the rule's Guid is sent. The results use the same success-flag and
		            // message layout as add and edit.
		            final Object[] results = NetworkService.getRemoteClient().Call(action, new Object[]{guid});
		            for (int i = 0; i < results.length; i++) {
		                SplashScreen.myLog(i+"  ---删除升级规则-----> "+results[i]);
		            }
		            ShowMsgBox(results[1].toString(), "提示", "确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (Boolean.parseBoolean(results[0].toString())) {
								getUpgrateList();
							}
						}
					});
				} catch (Exception ex) {
					ThrowException(ex);
					ex.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * 获取升级规则列表
	 */
	public void getUpgrateList(){
		// Rows are loaded on the worker thread; uiHandler then clears both lists and refills them.
		new Thread() {
			public void run() {
				try {
					// This list stays empty when the service reports no rules, so uiHandler still
					// clears the list and shows the empty text.
					List<Map<String, String>> rows=new ArrayList<Map<String, String>>();
					//Service获取数据
					String action = "MemberGroup/GetMemberGroupUpgrateList";
					Object[] results = NetworkService.getRemoteClient().Call(action, new Object[]{});
					for (int i = 0; i < results.length; i++) {
						SplashScreen.myLog(i+"  ---获取升级规则-----> "+results[i]);
					}
					// The first result is a row count as text. An empty string or a count of zero
					// skips parsing. A non-numeric count throws and goes to ThrowException without
					// posting to uiHandler.
					if (results[0].toString().length()>0) {
						if (Integer.parseInt(results[0].toString())>0) {
							
							// The second result is the serialized record. Every row is logged key
							// by key and then kept.
							DataRecord data=DataRecord.Parse(results[1].toString());
							for (int i = 0; i < data.getRows().size(); i++) {
								for (String key : data.getRow(i).keySet()) {
									SplashScreen.myLog(i+"  ===  "+key+" 升级规则键值对---> "+data.getRow(i).get(key));
								}
								rows.add(data.getRow(i));
							}
						}
					}
					
					// Message code 0 is the only code uiHandler handles.
					uiHandler.obtainMessage(0, rows).sendToTarget();
				} catch (Exception ex) {
					ex.printStackTrace();
					ThrowException(ex);
				}
			}
		}.start();
	}
	/***
	 * 获取会员分组数据传到弹框的beferSp和afterSp
	 */
	public void getGroupListData(){
		// No copy is made here. The dialog spinners then show Main.groupList itself, so the next
		// adapter built sees changes made to it elsewhere.
		groupList=Main.groupList;
	}
	
	/**
	 * Adapter for the two group spinners. It shows each group's GroupName and uses the position as
	 * the item id.
	 */
	class GroupLvAdapter extends BaseAdapter{
		private List<Map<String, String>> list=new ArrayList<Map<String,String>>();
		private Context context;
		
		
		public GroupLvAdapter(List<Map<String, String>> list, Context context) {
			super();
			this.list = list;
			this.context = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Returning the position is what lets callers turn getSelectedItemId back into a
			// groupList index.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListItemView listItemView;
			// Each row is inflated once and reused, with its TextView cached in a ListItemView
			// tag.
			if(convertView == null) {
				listItemView = new ListItemView();
				convertView = LayoutInflater.from(context).inflate(R.layout.member_group_rule_item_adpter,null);
				listItemView.goodsTypeName = (TextView)convertView.findViewById(R.id.goodsTypeName_txt);
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			// A position past the end of the list leaves the reused row's old text in place.
			if (list.size()!=0&&list.size()>position) {
				listItemView.goodsTypeName.setText(list.get(position).get("GroupName"));
			}
			return convertView;
		}

		
		public final class ListItemView {
			public TextView goodsTypeName;
		}
		
	}
	/**
	 * The handler is created with the activity, so messages run on its main thread, where the
	 * lists and views can be changed.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Both upList and MemberLevelUpdateUtil.allList are cleared before refilling, so a
				// reload replaces the rows rather than appending to them.
				upList.clear();
				MemberLevelUpdateUtil.allList.clear();
				upList.addAll((List<Map<String, String>>) msg.obj);
				MemberLevelUpdateUtil.addList(upList);
				ruleAdpater.notifyDataSetChanged();
				// The adapter is set again after notifying. The empty text is shown when the
				// adapter reports no rows.
				upLv.setAdapter(ruleAdpater);
				if (ruleAdpater.getCount()==0) {
					noTv.setVisibility(View.VISIBLE);
				}else {
					noTv.setVisibility(View.GONE);
				}
				// This closes the progress dialog opened by onCreate or by the refresh button.
				DismissProDlg();
				break;
			}

		};
	}; 
	
	/**
	 * These hold the spinner indices found in editUpRule and read in its UpdateView callback. They
	 * keep their values between dialog openings.
	 */
	private int befer=0;
	private int after=0;
	
	
}
