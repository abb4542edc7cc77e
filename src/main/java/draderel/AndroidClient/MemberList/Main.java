/*
 * Shows a paged list of members loaded from a remote service and runs batch actions on them: lock
 * or unlock, SMS, coupons, points, stored value, consumption counts, extending durations and
 * deleting. The filter lives in shared fields: whereSql holds the condition, isXml tells whether
 * it came from the finder popup, and opMenoStr holds its description. Paging fields record how far
 * the list has loaded, and listItems accumulates rows across pages. Remote calls run on new
 * threads, and their results return to the UI through uiHandler messages or UpdateView callbacks.
 * Each batch dialog first calls setMode and showTextByMode, then sends getWhereSqlByMode with the
 * mode number.
 */
package draderel.AndroidClient.MemberList;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.lang3.StringEscapeUtils;

import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.BusinessCenter.MainAct;
import draderel.AndroidClient.Components.Adapter.MemberGroupAllCouponAdapter;
import draderel.AndroidClient.Components.Adapter.MemberGroupGoodsAdpater;
import draderel.AndroidClient.Components.Adapter.MemberGroupValueRuleAdapter;
import draderel.AndroidClient.Components.Adapter.MemberListSearchAdpater;
import draderel.AndroidClient.Components.Adapter.MemberListSendCountDialogLvAapter;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.Communication.Seperator;
import draderel.AndroidClient.Components.EventArg.PageChangedEventArg;
import draderel.AndroidClient.Components.EventArg.PageChangedListener;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.UI.DateTimeView;
import draderel.AndroidClient.Components.UI.MenuItem;
import draderel.AndroidClient.Components.UI.NumericBox;
import draderel.AndroidClient.Components.UI.SearchEditText;
import draderel.AndroidClient.Components.Utility;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.MemberGroup.MemberGroupInfo;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;
import draderel.AndroidClient.Swipemenu.MemberSwipeMenuAdapter;
import draderel.AndroidClient.Swipemenu.MemberSwipeMenuListView;
import draderel.AndroidClient.Swipemenu.MemberUtil;
import draderel.AndroidClient.Swipemenu.SwipeMenu;
import draderel.AndroidClient.Swipemenu.SwipeMenuCreator;
import draderel.AndroidClient.Swipemenu.SwipeMenuItem;
import draderel.AndroidClient.tools.UtilTool;

/**
 * Child activity that opens member details through its parent, which it casts to
 * NewBaseActivityGroup. It inherits the progress dialog, message box, title and exception helpers
 * it calls throughout.
 */
public class Main extends BaseActivityChild {


	/**
	 * Set to the running instance in ininView. Being static, it keeps pointing at that instance
	 * until another ininView call replaces it.
	 */
	public static Main context;
	/**
	 * Rows requested per call. The server offset is currentPage * pageSize, so page 2 skips 40
	 * rows. The same product picks the row to scroll to after a load.
	 */
	public static final int pageSize = 20;

	/**
	 * Adapter of the main list. Checked rows are tracked through its static selectNum and map
	 * members, which the lock flow and the mode logic read.
	 */
	private MemberSwipeMenuAdapter memberListAdpater;
	private MemberListSearchAdpater searchAdapter;

	/**
	 * Every row loaded so far, in display order, across all pages. A row's index is the position
	 * that details, delete, lock and the handler refresh use. getMemeberList seeds each row with
	 * an "IsChecked" entry.
	 */
	private List<Map<String, String>> listItems;
	/**
	 * Predefined finder conditions, each with at least "Title" and "WhereClause". getFinderList
	 * fills it and the popup in showPopupWindow displays it.
	 */
	private List<Map<String, String>> searchItems;

	private SearchEditText searchEditText;
	private MemberSwipeMenuListView listView;
	private PopupWindow popupWindow;
	private MenuItem unlockBtn;
	private MenuItem lockBtn;
	private MenuItem smsBtn;
	// 群发电子劵
	private MenuItem couponBtn;
	private MenuItem opBtn;
	private TextView noData; // 没有数据提示

	// 选择发送模版的下拉列表框
	private Spinner sendTemplateSp;
	// 消费项目View
	private View sendCountView;
	// 消费项目checkbox列表框组
	private ListView sendCountView_initLv;
	// 消费项目下拉列表框
	private Spinner sendCountView_noSp;
	// 消费项目列表无数据提示
	private TextView sendCountView_no_data;
	// 消费项目赠送次数输入框
	private EditText sendCountView_noTime;
	// 消费项目期限按钮
	private Button sendCountView_timeBtn;
	// 消费项目添加按钮
	private Button sendCountView_addBtn;
	// 选择时间下拉列表框
	private Spinner timeSp;
	// 有效期日期选择框
	private DateTimeView timeV;
	/**
	 * Package names granted under the MemberGroup menu. onCreateContextMenu checks them for
	 * "ValueConsume" and "CountConsume" before offering the stored-value and count gifts.
	 */
	private List<String> permitionsVaule = new ArrayList<String>();
	/**
	 * Sub-permissions under GiftPoint. The points gift entry appears only when this list contains
	 * "GiftPoint".
	 */
	private List<String> pointPackages;

	/**
	 * Current filter sent to the server. It is empty at start, meaning every member, a LIKE clause
	 * after a keyword search, or the raw WhereClause of a finder entry. Finder conditions are
	 * escaped with escapeHtml4 only when sent for paging.
	 */
	private String whereSql = "";
	/**
	 * True only while the filter came from the finder popup. It is passed as the last paging
	 * argument so the server knows how to read the where value. showTextByMode rewrites it for the
	 * chosen mode.
	 */
	private boolean isXml = false;
	/**
	 * Readable description of the current filter. When it is empty, setMode falls back to mode 4
	 * (all members). It is also sent as the log memo with SMS sends and duration extensions.
	 */
	private String opMenoStr = "";

	/***
	 *
	 * 模式选择： mode = 1 ，获取选中的会员卡号，判断isXml 为 false
	 *
	 * 模式选择： mode = 2 ，从搜索框输入的关键字，判断isXml为false
	 *
	 * 模式选择： mode = 3 ，从搜索下拉列表选择的条件字符串，判断isXml为true
	 *
	 * 模式选择： mode = 4 ， 全部会员发送，传递过来的动作，在where 不需要任何条件， 直接使用空字符串 “”
	 *
	 */
	public static int mode = 1;

	/**
	 * Validity choices for count gifts. In sendCountDialog, position 0 leaves the date empty, and
	 * positions 1 to 5 add one month, three months, six months, one year and three years to today.
	 */
	public static String[] termSpinnerStr = { "永久", "一月", "三月", "半年", "一年", "三年" };

	/**
	 * Shows the total row count reported by the server. loadingNumTv below shows currentNum, the
	 * number of rows loaded so far.
	 */
	private TextView totalNumTv;
	private TextView loadingNumTv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// ininView must run before setOnClick, because setOnClick attaches listeners to the views
		// that ininView looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.memberlist_main);
		ininView();
		setOnClick();

		// Both loads start their own threads and run at the same time. whereSql is still empty
		// here, so the first page is unfiltered.
		getFinderList();
		getMemeberList(whereSql);

		// The search box focus is requested through a ViewUpdate callback instead of directly, in
		// the same way as other deferred UI updates in this class.
		UpdateView(new ViewUpdate() {
			@Override
			public void OnUpdate() {
				searchEditText.setFocus();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Title and back-button text are set again on every resume, including a return from the
		// member detail screen.
		setTitle("会员列表");
		setButtonContent("返回");

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// allList is the static copy of listItems rebuilt by handler message 0. Clearing it keeps
		// rows from this screen out of the shared list once the activity is gone.
		MemberUtil.allList.clear();
	}

	public void ininView() {
		// ----------------------判断权限部分----------------------------------
		permitionsVaule = Utility.GetPackages(Global.getMenus(), "MemberGroup", "MemberGroup");
		pointPackages = Utility.GetSubPermition(Global.getMenus(), "GiftPoint");
		// ------------------------------------------------------------------
		context = this;
		searchItems = new ArrayList<Map<String, String>>();
		listItems = new ArrayList<Map<String, String>>();
		searchEditText = (SearchEditText) findViewById(R.id.memberlist_main_search_View);
		noData = (TextView) findViewById(R.id.memberlist_main_no_data);
		unlockBtn = (MenuItem) findViewById(R.id.memberlist_main_unlock_btn);
		lockBtn = (MenuItem) findViewById(R.id.memberlist_main_lock_btn);
		smsBtn = (MenuItem) findViewById(R.id.memberlist_main_sms_btn);
		couponBtn = (MenuItem) findViewById(R.id.memberlist_main_coupon);
		opBtn = (MenuItem) findViewById(R.id.memberlist_main_op_btn);
		loadingNumTv = (TextView) findViewById(R.id.memberlist_main_list_pages_loading_tv);
		totalNumTv = (TextView) findViewById(R.id.memberlist_main_list_pages_total_textview);

		// The loop only logs each MemberList sub-permission. GetSubPermition is called again for
		// each index and each check below.
		for (int i = 0; i < Utility.GetSubPermition(Global.getMenus(), "MemberList").size(); i++) {
			SplashScreen.myLog("会员列表权限--->" + Utility.GetSubPermition(Global.getMenus(), "MemberList").get(i));
		}
		// SMS needs SendMemberSms. Lock and unlock share the EditMember permission. The coupon
		// button checks SendCoupon under its own menu. Disabled buttons keep their listeners but
		// cannot be clicked.
		if (!Utility.GetSubPermition(Global.getMenus(), "MemberList").contains("SendMemberSms")) {
			smsBtn.setEnabled(false);
		}
		if (!Utility.GetSubPermition(Global.getMenus(), "MemberList").contains("EditMember")) {
			unlockBtn.setEnabled(false);
			lockBtn.setEnabled(false);
		}
		// 群发电子劵的权限
		if (!Utility.GetSubPermition(Global.getMenus(), "SendCoupon").contains("SendCoupon")) {
			couponBtn.setEnabled(false);
		}

		// The finder adapter is built over searchItems, which getFinderList fills and handler
		// message 1 refreshes. It shows each entry's "Title".
		searchAdapter = new MemberListSearchAdpater(this, searchItems, "Title");

		// ----------------ListView初始化----------------
		listView = (MemberSwipeMenuListView) findViewById(R.id.memberlist_main_lv);
		// Runs when the list asks for the next page. currentPage is increased before the request,
		// so after the first page the offset moves from 0 to 20. Finder filters are escaped again
		// on each call because whereSql keeps the raw WhereClause.
		listView.addOnPageChangedListener(new PageChangedListener() {
			@Override
			public void onPageChanged(Object sender, PageChangedEventArg arg) {
				currentPage++;
				SplashScreen.myLog("------------->>>.whereSql = " + whereSql);
				getMemeberList(isXml ? StringEscapeUtils.escapeHtml4(whereSql) : whereSql);
			}
		});

		// The page size given here and the total set in handler message 0 are what the list view
		// receives about paging.
		listView.setPageSize(pageSize);
		// 初始化adapter
		memberListAdpater = new MemberSwipeMenuAdapter(this);

		listView.setAdapter(memberListAdpater);
		// Every row gets one swipe item with a delete icon, 90 dp wide. dp2px turns that width
		// into pixels.
		listView.setMenuCreator(new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {

				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				deleteItem.setWidth(dp2px(90));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);

			}

		});

	}

	private int dp2px(int dp) {
		// Converts density-independent pixels using the screen density, and the cast truncates the
		// result. At density 2.0, 90 dp becomes 180 px, and 1.5 dp at density 1.0 becomes 1.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	public void setOnClick() {
		// ------------------ListView的监听器------------------

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				if (Utility.GetSubPermition(Global.getMenus(), "MemberInfo").contains("MemberInfo")) {
					Intent intent = new Intent();
					intent.putExtra("memberGuid", listItems.get(position).get("Guid"));
					intent.putExtra("RequestCode", getIntent().getIntExtra("RequestCode", -1));
					intent.putExtra("ResultCode", Activity.RESULT_OK);
					intent.putExtra("type", 1);
					((NewBaseActivityGroup) getParent()).startSubActivity(MainAct.class, intent, true, false);
				}

			}
		});
		// 长按ListView单击项中的标准条目，跳出删除选项
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

				if (Utility.GetSubPermition(Global.getMenus(), "MemberList").contains("DeleteMember")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
					builder.setTitle("提示");
					builder.setMessage("确定要将会员[" + listItems.get(position).get("CardId") + "]放入回收站吗?");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The progress dialog opens on the UI thread before the delete thread
							// starts. deleteMemberByGuid closes it after the server replies.
							ShowProDlg("正在删除...");
							String guid = listItems.get(position).get("Guid");
							deleteMemberByGuid(guid, position);
						}
					});
					builder.setNegativeButton("取消", null);
					builder.show();
				}

				return true;
			}
		});
		// 添加滑动菜单ListView上的对删除选项的监听器
		listView.setOnMemberSwipeMenuItemClickListener(new MemberSwipeMenuListView.OnMemberSwipeMenuItemClickListener() {

			@Override
			public void onMemberSwipeMenuItemClick(int position, SwipeMenu menu, int index) {

				if (Utility.GetSubPermition(Global.getMenus(), "MemberList").contains("DeleteMember")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
					builder.setTitle("提示");
					builder.setMessage(
							"确定要将会员[" + listItems.get(MemberSwipeMenuListView.touchPosition).get("CardId") + "]放入回收站吗?");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ShowProDlg("正在删除...");
							String guid = listItems.get(MemberSwipeMenuListView.touchPosition).get("Guid");
							deleteMemberByGuid(guid, MemberSwipeMenuListView.touchPosition);
						}
					});
					builder.setNegativeButton("取消", null);
					builder.show();
				}

			}
		});
		// SearchEditText的监听
		searchEditText.setHint("输入卡号、姓名、手机号查询");
		// An empty keyword is rejected. Otherwise listItems, currentPage and currentNum are reset
		// before loading, so results of the new search do not append to the old rows. The search
		// switches to mode 2 with isXml false.
		searchEditText.setImgBtnOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UtilTool.HideSoftInputFromWindow(Main.this);
				String str = searchEditText.getText().toString();

				if ("".equals(str)) {
					ShowMsgBox("输入不能为空!", "提示", "确定", null);
				} else {
					listItems.clear();
					currentPage = 0;
					currentNum = 0;

					// 单引号转义，防止破坏查询条件
					String likeStr = str.replace("'", "''");
					// For input O'Neil, likeStr becomes O''Neil and the clause matches rows whose
					// CardId, TrueName or Mobile contain that text.
					whereSql = "  (CardId like '%" + likeStr + "%' or TrueName like '%" + likeStr
							+ "%' or Mobile like '%" + likeStr + "%')  ";
					// The description keeps the raw input, without the doubled quotes, for dialog
					// texts and memos.
					opMenoStr = "卡号，姓名或者手机号为[" + searchEditText.getText().toString() + "]";
					mode = 2;
					isXml = false;
					getMemeberList(whereSql);

				}

			}
		});
		// SearchEditText的监听
		searchEditText.setSpBtnOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UtilTool.HideSoftInputFromWindow(Main.this);
				// The drop-down button hides the keyboard, then builds the finder popup or toggles
				// it.
				showPopupWindow();

			}
		});

		// 触摸输入框时清空内容
		searchEditText.setEditTextOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch clears the box and restores the hint. Returning false lets the
				// EditText still handle the touch itself, so focus and the cursor work as usual.
				searchEditText.setText("");
				searchEditText.setHint("输入卡号、姓名、手机号查询");

				return false;
			}
		});

		smsBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Batch actions refuse an empty list. setMode runs before the dialog opens,
				// because the dialog text and the where value both depend on the mode.
				if (listItems.size() == 0) {
					ShowMsgBox("没有可选会员，无法操作!", "提示", "确定", null);
				} else {
					setMode();
					// 发送短信动作
					sendSmsOnClick();
				}

			}
		});
		unlockBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flag 0 means unlock and flag 1 means lock, as unlockOrLockMethod, lockOp and
				// setLockOp all read it.
				unlockOrLockMethod(0);
			}
		});
		lockBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				unlockOrLockMethod(1);
			}
		});

		couponBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listItems.size() == 0) {
					ShowMsgBox("没有可选会员，无法操作!", "提示", "确定", null);
				} else {
					setMode();
					// 发送电子劵动作
					sendCouponOnClick();
				}
			}
		});
		opBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The operations button opens its own context menu. onCreateContextMenu fills it
				// and onContextItemSelected handles the chosen item.
				openContextMenu(v);
			}
		});

		opBtn.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
				// Item ids are 1 for points, 3 for stored value, 5 for counts and 9 for extending
				// durations, all in group 0. onContextItemSelected switches on these ids.
				menu.setHeaderTitle("操作");
				if (pointPackages.contains("GiftPoint")) {
					menu.add(0, 1, 1, "赠送积分");
				}

				if (permitionsVaule.contains("ValueConsume")) {
					// A user whose group name is not the admin group also needs the AddValue
					// sub-permission. Admins, or a user record with no rows, get the entry
					// directly.
					if (Global.getUserInfo().getRows().size() > 0
							&& !Global.getUserInfo().getRow(0).get("UserGroupName").equals("管理员")) {
						if (Utility.GetSubPermition(Global.getMenus(), "AddValue").contains("AddValue")) {
							menu.add(0, 3, 1, "赠送储值");
						}
					} else {
						menu.add(0, 3, 1, "赠送储值");
					}

				}
				if (permitionsVaule.contains("CountConsume")) {
					// The count gift follows the same admin rule, but reads row 0 of the user
					// record directly.
					if (!Global.getUserInfo().getRow(0).get("UserGroupName").equals("管理员")) {
						if (Utility.GetSubPermition(Global.getMenus(), "CountConsume").contains("CountConsume")) {
							menu.add(0, 5, 1, "赠送次数");
						}
					} else {
						menu.add(0, 5, 1, "赠送次数");
					}
				}
				// Extending durations is offered to every user who can open this menu.
				menu.add(0, 9, 1, "批量延期");
			}
		});
	}

	/**
	 * 批量解锁或锁定的方法
	 * 
	 * @param flag
	 */

	protected void unlockOrLockMethod(final int flag) {

		// Nothing loaded means nothing to lock or unlock, so only a message is shown.
		if (listItems.size() == 0) {
			ShowMsgBox("没有可选会员，无法操作!", "提示", "确定", null);
		} else {
			String type = "";
			if (flag == 0) {
				type = "解锁";
			} else if (flag == 1) {
				type = "锁定";
			}
			// The prompt says "all on this page" when selectNum is 0 and "selected" otherwise,
			// which matches how lockOp treats an empty or filled vector.
			ShowMsgBox(
					"是否" + type + ((MemberSwipeMenuAdapter.selectNum == 0) ? "当前页所有" : "当前选中") + "的会员？", "提示", "确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Collects the positions whose entry in the adapter's map is true. An
							// empty vector tells lockOp to act on every loaded row.
							Vector<Integer> vector = new Vector<Integer>();
							for (Integer i : MemberSwipeMenuAdapter.map.keySet()) {
								if (MemberSwipeMenuAdapter.map.get(i)) {
									vector.add(i);
								}
							}

							lockOp(vector, flag);
						}

					}, "取消", null);
		}
	}

	/**
	 * 根据勾选项和搜索条件确定操作模式
	 */
	public void setMode() {
		// Order of priority: checked rows give mode 1. If nothing is checked, a filter description
		// gives mode 3 for a finder condition or mode 2 for a keyword. Otherwise mode 4 covers all
		// members. For example, no checks after searching "138" gives mode 2.
		if (memberListAdpater.getSelectNum() != 0) {
			mode = 1;
		} else if (!"".equals(opMenoStr)) {
			if (isXml) {
				mode = 3;
			} else {
				mode = 2;
			}
		} else {
			mode = 4;
		}
		SplashScreen.myLog(mode + " --勾选项-----> " + memberListAdpater.getSelectNum() + " === " + opMenoStr);
	}

	/**
	 * 根据不同的模式显示操作提示
	 * 
	 * @param tv
	 * @param opStr
	 */
	public void showTextByMode(TextView tv, String opStr) {
		// Besides filling the prompt, this sets isXml to match the mode. addDurationDateDialog
		// later sends that isXml value, so this call must come after setMode.
		switch (mode) {
		case 1:
			isXml = false;
			SplashScreen.myLog("选中人数有:" + memberListAdpater.getSelectNum());
			tv.setText("您将对当前选中的会员( " + MemberSwipeMenuAdapter.selectNum + " 个)" + opStr);
			break;
		case 2:
			isXml = false;
			tv.setText("您将对[" + opMenoStr + "]的会员" + opStr);
			break;
		case 3:
			isXml = true;
			tv.setText("您将对[" + opMenoStr + "]的会员" + opStr);
			break;
		case 4:
			isXml = false;
			tv.setText("您将对[全部会员]的会员" + opStr);
			break;
		default:
			break;
		}
	}

	/**
	 * 根据不同的模式，选择不同的where条件
	 * 
	 * @return
	 */
	public String getWhereSqlByMode() {
		// Mode 1 gives the CardIds of checked rows joined by commas, such as "A1,B2". Mode 2 gives
		// whereSql, the Seperator.RS() separator and the raw search text. Mode 3 gives the
		// unescaped finder clause, and mode 4 gives an empty string.
		String where = "";
		switch (mode) {
		case 1:
			StringBuffer cardIds = new StringBuffer();
			for (Map<String, String> item : listItems) {
				// IsChecked is stored as a string, so "true" is needed. parseBoolean returns false
				// for missing or other values.
				if (Boolean.parseBoolean(item.get("IsChecked"))) {
					cardIds.append(item.get("CardId")).append(",");
				}
			}
			where = cardIds.toString().substring(0, cardIds.toString().length() - 1);
			break;
		case 2:
			where = this.whereSql + Seperator.RS() + searchEditText.getText().toString();
			break;
		case 3:
			where = this.whereSql;
			break;
		case 4:
			where = "";
			break;
		default:
			break;
		}
		return where;
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The menu handler returns true in every case, so the selection counts as consumed. Each
		// action calls setMode before building its dialog.
		if (listItems.size() == 0) {
			ShowMsgBox("没有可选会员，无法操作!", "提示", "确定", null);
		} else {
			if (item.getGroupId() == 0) {
				switch (item.getItemId()) {
				case 1:
					setMode();
					sendPointDialog();
					break;
				case 3:
					setMode();
					sendValueDialog();
					break;
				case 5:
					setMode();
					sendCountDialog();
					break;
				case 9:
					setMode();
					addDurationDateDialog();
					break;
				default:
					break;
				}
			}
		}
		return true;
	}
	/**
	 * Paging state. total is the server's row count, currentPage is the index of the last page
	 * requested, and currentNum counts the rows loaded. A delete decrements both counts.
	 */
	private int total = 0;
	private int currentPage = 0;
	private int currentNum = 0;

	/**
	 * Created while the activity is constructed, so messages are handled on the main thread.
	 * Codes: 0 refreshes the member list, 1 the finder list, 3 the SMS templates, 4 the send-time
	 * types, and 6 the count gift entries.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:

				// Rebuilds the static allList from listItems on each refresh, so other code
				// reading MemberUtil sees the same rows in the same order.
				MemberUtil.allList.clear();
				// 将listitem中的信息逐一加入到allist中去
				for (int i = 0; i < listItems.size(); i++) {
					Map<String, String> map = listItems.get(i);
					MemberUtil.allList.add(map);
				}
				memberListAdpater.notifyDataSetChanged();
				// Setting the adapter again and then clearSelectNum resets the checked count after
				// each load, lock or delete.
				listView.setAdapter(memberListAdpater);
				memberListAdpater.clearSelectNum();
				// 没有数据时显示提示
				if (memberListAdpater.getCount() == 0) {
					noData.setVisibility(View.VISIBLE);
				} else {
					noData.setVisibility(View.GONE);
				}
				// The server total and the loaded count go to the labels. With total 47 after the
				// third page, the labels read 47 and 47.
				listView.setTotalCount(total);
				totalNumTv.setText(total + "");
				loadingNumTv.setText(currentNum + "");
				DismissProDlg();

				// Scrolls to the first row of the latest page: page 2 moves to position 40.
				listView.setSelection(currentPage * pageSize);
				break;
			case 1:
				searchAdapter.notifyDataSetChanged();
				break;
			case 3:
				smsTemplateAdapter.notifyDataSetChanged();
				break;
			case 4:
				smsDateTypeAdapter.notifyDataSetChanged();
				break;
			case 6:
				// Scrolls the count gift list to the last entry, refreshes it, and toggles the
				// empty hint.
				sendCountView_initLv.setSelection(groupCountList.size() - 1);
				countAdapter.notifyDataSetChanged();
				if (countAdapter.getCount() == 0) {
					sendCountView_no_data.setVisibility(View.VISIBLE);
				} else {
					sendCountView_no_data.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	};

	private String sendTime = "";

	/**
	 * On a new thread, calls the paged list action with where, an empty string, the offset,
	 * pageSize and isXml. results[0] is the total and results[1] holds the rows. Rows are appended
	 * to listItems, then message 0 refreshes the UI. Failures go to ThrowException.
	 */
	public void getMemeberList(String where) {
		new Thread() {
			public void run() {
				ShowProDlg("正在加载...");
				try {
					String action = "MemberList/GetMemberInfoListPaged";
					Object[] results = NetworkService.getRemoteClient().Call(action,
							new Object[] { where, "", currentPage * pageSize, pageSize, isXml });

					// total is stored even when it is 0, so the label and the list view reflect an
					// empty result.
					total = Integer.parseInt(results[0].toString());
					SplashScreen.myLog("当前页码：" + currentPage);
					if (Integer.parseInt(results[0].toString()) > 0) {
						// 遍历api返回的值，获得其中的内容，添加到list里面
						List<Map<String, String>> list = new ArrayList<Map<String, String>>();
						DataRecord data = DataRecord.Parse(results[1].toString());
						// Grows by the number of rows returned. Pages of 20, 20 and 7 rows bring
						// it to 47.
						currentNum += data.getRows().size();
						for (int i = 0; i < data.getRows().size(); i++) {
							Map<String, String> item = data.getRow(i);
							SplashScreen.myLog("是否被锁定--->" + item.get("IsLocked"));
							// Each row starts unchecked. The mode and duration code parse this
							// string later.
							item.put("IsChecked", "false");
							list.add(item);
						}
						listItems.addAll(list);
					}
					// Message 0 is sent even when total is 0, so the no-data hint appears and the
					// progress dialog closes.
					uiHandler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
					ThrowException(e);
				}
			};

		}.start();
	}

	/**
	 * 通过搜索框传递过来的xml字符串获取列表数据
	 * 
	 * @param xml
	 */
	public void getMemberListBySearch(String xml) {
		// Loads a finder result from scratch: the rows are cleared and the counters reset before
		// the first page is requested. setSelection runs at once, before the background load
		// returns.
		SplashScreen.myLog("搜索的xml----> " + xml);
		listItems.clear();
		currentPage=0;
		currentNum=0;
		getMemeberList(xml);
		listView.setSelection(1);
	}

	public void getFinderList() {
		// Clears the conditions and has message 1 refresh the adapter right away. The thread then
		// parses each element of the result array as a DataRecord, appends its rows, and sends
		// message 1 again.
		searchItems.clear();
		uiHandler.sendEmptyMessage(1);
		new Thread() {
			public void run() {
				try {
					String action = "MemberList/GetFinderDropList";
					Object[] results = NetworkService.getRemoteClient().Call(action, new Object[] {});
					for (int i = 0; i < results.length; i++) {
						DataRecord data = DataRecord.Parse(results[i].toString());
						for (int j = 0; j < data.getRows().size(); j++) {
							for (String key : data.getRows().get(j).keySet()) {
								SplashScreen.myLog(i + " ---> " + j + "   ---搜索条件---> " + key + "  ===  "
										+ data.getRows().get(j).get(key));
							}
							searchItems.add(data.getRows().get(j));
						}
					}
					uiHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					ThrowException(e);
				}
			};
		}.start();
	}

	/**
	 * 锁定和解锁操作方法
	 * 
	 * @param vector多选中的选项
	 * @param flag
	 */
	public void lockOp(final Vector<Integer> vector, final int flag) {

		// Joins the Guids of the selected positions, or of every loaded row when the vector is
		// empty, each followed by a comma. Unlocking is sent at once. Locking first asks for a
		// reason.
		StringBuilder sb = new StringBuilder();
		if (vector.size() > 0) {
			for (int i = 0; i < vector.size(); i++) {
				for (String key : listItems.get(vector.get(i)).keySet()) {
					SplashScreen.myLog("锁定详情---> " + key + "  ---  " + listItems.get(vector.get(i)).get(key));
				}
				sb.append(listItems.get(vector.get(i)).get("Guid")).append(",");
			}
		} else if (vector.size() == 0) {
			for (int i = 0; i < listItems.size(); i++) {
				sb.append(listItems.get(i).get("Guid")).append(",");
			}
		}
		// Drops the trailing comma, so "g1,g2," becomes "g1,g2". unlockOrLockMethod only gets here
		// with a non-empty listItems, so at least one Guid and comma are present.
		final String guids = sb.deleteCharAt(sb.length() - 1).toString();
		if (flag == 0) {
			setLockOp(vector, guids, String.valueOf(flag), "");
		} else if (flag == 1) {
			// Input for the lock reason. An empty reason is still accepted and sent.
			final EditText inputServer = new EditText(this);
			inputServer.setFocusable(true);
			inputServer.setHeight(50);
			inputServer.setHint("请输入锁定原因");
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setTitle("提示").setView(inputServer).setNegativeButton("取消", null);

			builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The progress dialog is opened here on the UI thread. setLockOp opens it
					// again from its thread and closes it after the reply.
					ShowProDlg("请稍后...");
					String reason = inputServer.getText().toString();

					setLockOp(vector, guids, "1", reason);
				}
			});
			builder1.show();
		}
	}

	/**
	 * 后台执行锁定和解锁
	 * 
	 * @param vector
	 *            listview的item选中的map
	 * @param guids
	 *            选中的item的值拼接为字符串
	 */
	public void setLockOp(final Vector<Integer> vector, final String guids, final String flag, final String reason) {
		// Sends the LockMember action with the Guid list, the flag as a string and the reason. If
		// results[0] parses as true, the IsLocked value of the affected rows is updated locally
		// and message 0 redraws the list without another server load.
		new Thread() {
			@Override
			public void run() {
				try {
					ShowProDlg("请稍后...");
					String action = "MemberList/LockMember";
					Object[] results = NetworkService.getRemoteClient().Call(action, new Object[] { guids, flag, reason });
					if (Boolean.parseBoolean(results[0].toString())) {
						// isLock is true for flag "0", so the first message and the "False" value
						// belong to unlocking. Flag "1" shows the lock message and sets "True".
						boolean isLock = flag.equals("0");
						ShowMsgBox(isLock ? "解锁成功" : "锁定成功", "提示", "确定", null);
						SplashScreen.myLog("listItems的长度--->" + listItems.size());
						// An empty vector means the whole loaded list was sent, so every row's
						// IsLocked changes. Otherwise only the positions in the vector change.
						if (vector.size() == 0) {
							for (int i = 0; i < listItems.size(); i++) {
								if (isLock)
									listItems.get(i).put("IsLocked", "False");
								else
									listItems.get(i).put("IsLocked", "True");
							}
						} else if (vector.size() > 0) {
							for (int i = 0; i < vector.size(); i++) {
								if (isLock)
									listItems.get(vector.get(i)).put("IsLocked", "False");
								else
									listItems.get(vector.get(i)).put("IsLocked", "True");
							}
						}
						uiHandler.sendEmptyMessage(0);
					}

					DismissProDlg();
				} catch (Exception e) {
					e.printStackTrace();
					ThrowException(e);
				}
			}

		}.start();
	}

	public void showPopupWindow() {
		// The popup is built on first use and then toggled. Its width is taken from the search box
		// once, when it is first built.
		if (popupWindow != null) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {
				popupWindow.showAsDropDown(searchEditText, 0, 3);
			}
		} else {
			View pView = LayoutInflater.from(this).inflate(R.layout.member_list_popupwindow, null);
			// This local ListView shadows the listView field and holds only the finder conditions.
			ListView listView = (ListView) pView.findViewById(R.id.member_list_popupwindow_lv);
			listView.setAdapter(searchAdapter);
			searchAdapter.notifyDataSetChanged();
			popupWindow = new PopupWindow(this);
			popupWindow.setAnimationStyle(R.style.AnimationFade);
			popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setWidth(searchEditText.getWidth());
			popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.light_gray));
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setContentView(pView);
			popupWindow.showAsDropDown(searchEditText, 0, 3);
			// Choosing a condition switches to mode 3 with isXml true and shows its Title in the
			// search box. The raw WhereClause goes into whereSql, and an escapeHtml4 copy is
			// loaded. For example, "<a>" is sent as "&lt;a&gt;".
			listView.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					ShowProDlg("正在加载...");
					isXml = true;
					mode = 3;

					Map<String, String> searchSelectItem = searchItems.get(position);
					opMenoStr = searchSelectItem.get("Title");
					searchEditText.setText(opMenoStr);
					popupWindow.dismiss();
					whereSql = searchSelectItem.get("WhereClause");
					
					SplashScreen.myLog("搜索的xml----> " +  whereSql);
					String str = StringEscapeUtils.escapeHtml4(whereSql);
					
					getMemberListBySearch(str);
				}
			});

		}
	}

	// ----------------------------发送短信的方法部分------------------------------------------------------
	private Dialog smsBuilder;
	/**
	 * Template list and adapter of the SMS dialog. The send-time list and adapter below are also
	 * recreated by the coupon dialog, and getAlertDateType fills whichever list was created last.
	 */
	private MemberGroupValueRuleAdapter smsTemplateAdapter;
	private List<Map<String, String>> smsTemplateList;
	private MemberGroupValueRuleAdapter smsDateTypeAdapter;
	private List<Map<String, String>> smsDateTypeList;
	public void sendSmsOnClick() {
		// Builds the SMS dialog, writes the prompt for the current mode, and wires its listeners.
		// After showing it, the dialog loads the templates and send-time types in the background.
		View view = LinearLayout.inflate(this, R.layout.memberlist_sendsms_dialog, null);
		smsBuilder = new Dialog(this, R.style.dialog_background);
		smsBuilder.setTitle("发送短信");
		smsBuilder.setContentView(view);

		// 对相关的变量进行声明和初始化
		sendTemplateSp = (Spinner) view.findViewById(R.id.memberlist_sendsms_sms_template_sp);
		smsTemplateList = new ArrayList<Map<String, String>>();
		smsTemplateAdapter = new MemberGroupValueRuleAdapter(this, smsTemplateList, "Title");
		sendTemplateSp.setAdapter(smsTemplateAdapter);
		final TextView sendNumTv = (TextView) view.findViewById(R.id.memberlist_sendsms_sendNum_tv);
		showTextByMode(sendNumTv, "发送短信");
		final EditText smsContentEd = (EditText) view.findViewById(R.id.memberlist_sendsms_smsContent_tv);
		final CheckBox sendOntimeCh = (CheckBox) view.findViewById(R.id.memberlist_sendsms_timingSend_ch);
		timeSp = (Spinner) view.findViewById(R.id.memberlist_sendsms_times_sp);
		smsDateTypeList = new ArrayList<Map<String, String>>();
		smsDateTypeAdapter = new MemberGroupValueRuleAdapter(this, smsDateTypeList, "Value");
		timeSp.setAdapter(smsDateTypeAdapter);
		
		final TextView dateTimeTv = (TextView) view.findViewById(R.id.memberlist_sendsms_sendtime_tv);
		final Button sendtimeBtn = (Button) view.findViewById(R.id.memberlist_sendsms_sendtime_btn);
		final LinearLayout isShowLl = (LinearLayout) view.findViewById(R.id.memberlist_sendsms_send_ontime_ll);
		final Button okBtn = (Button) view.findViewById(R.id.memberlist_sendsms_menuConfirm_ok);
		final Button cancelBtn = (Button) view.findViewById(R.id.memberlist_sendsms_menuConfirm_cancel);

		// 对选择短信模版列表框的监听
		sendTemplateSp.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Copies the chosen template's text into the content box. The placeholder at
				// position 0 has an empty Template, so choosing it clears the box.
				smsContentEd.setText(smsTemplateList.get(position).get("Template"));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// 对选择时间列表框的监听
		timeSp.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// A new send frequency makes the earlier chosen time invalid, so both the stored
				// sendTime and the shown text are cleared.
				sendTime = "";
				dateTimeTv.setText("");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// 对定时短信的CheckBox的监听
		sendOntimeCh.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// The timing row is visible only while scheduled sending is checked.
					isShowLl.setVisibility(View.VISIBLE);
				} else {
					isShowLl.setVisibility(View.GONE);
				}
			}
		});

		sendtimeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendOnTime(timeSp, dateTimeTv);
			}
		});

		okBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Content must not be empty. When scheduled sending is checked, a time must also
				// have been chosen. The send-time type goes as the spinner's selected item id.
				String smsContent = smsContentEd.getText().toString();
				if ("".equals(smsContent)) {
					ShowMsgBox("短信内容不能为空!", "提示", "确定", null);
				} else {
					String sendtimeOnShow = dateTimeTv.getText().toString();
					if (sendOntimeCh.isChecked() && "".equals(sendtimeOnShow)) {
						ShowMsgBox("定时发送时间不能为空!", "提示", "确定", null);
					} else {

						int DateTypeId = (int) timeSp.getSelectedItemId();
						SplashScreen.myLog("短信发送——-> " + smsContent + "\n" + getWhereSqlByMode() + "\n" + DateTypeId
								+ "\n" + sendTime + "\n");
						ShowProDlg("正在提交...");

						// 调用短信发送api接口
						smsSend(mode + "", getWhereSqlByMode(), smsContent, String.valueOf(DateTypeId), sendTime,
								opMenoStr);
						// sendTime is cleared so the next dialog starts without a time. The dialog
						// closes at once, and smsSend shows the server reply later.
						sendTime = "";
						smsBuilder.cancel();
					}
				}
			}
		});
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				smsBuilder.cancel();
			}
		});
		smsBuilder.show();
		// The size is set after show. The width is the screen width minus 30, and the height is
		// the window's current height attribute minus 50.
		smsBuilder.getWindow().setLayout(Global.getWidth() - 30, smsBuilder.getWindow().getAttributes().height - 50);

		// 获取当前系统配置的短信模版
		getSmsTemplateListByCustom();
		// 获取短信发送时间的类型
		getAlertDateType();
	}

	// 全部属性劵的列表数据
	private List<Map<String, String>> allCouponList;
	// 全部属性劵的Adapter
	private MemberGroupAllCouponAdapter allCouponAdapter;
	/**
	 * Coupon chosen for sending. getAllCouponList selects the first one by default. A missing "Id"
	 * means no coupon was chosen.
	 */
	private Map<String, String> selectItem = new HashMap<String, String>();
	// 全部属性劵选中按钮
	private Button selectCouponBtn;
	private Dialog couponBuilder;

	// -----------------------------发送电子券的方法部分---------------------------------
	public void sendCouponOnClick() {
		// Builds the coupon dialog. Its coupon list and send-time types load in the background
		// while the dialog is assembled.
		View view = LinearLayout.inflate(this, R.layout.memberlist_sendcoupon_dialog, null);
		// 相关变量的声明和初始化
		final TextView sendMenoTv = (TextView) view.findViewById(R.id.memberlist_sendcoupon_meno);
		selectCouponBtn = (Button) view.findViewById(R.id.memberlist_sendcoupon_template_btn);
		final NumericBox sendNum = (NumericBox) view.findViewById(R.id.memberlist_sendcoupon_sendNum_tv);
		final CheckBox isOnTimeBox = (CheckBox) view.findViewById(R.id.memberlist_sendcoupon_timingSend_ch);
		final LinearLayout sendOnTimeLl = (LinearLayout) view.findViewById(R.id.memberlist_sendcoupon_send_ontime_ll);
		final Spinner sendWaySp = (Spinner) view.findViewById(R.id.memberlist_sendcoupon_times_sp);
		final TextView sendTimeTv = (TextView) view.findViewById(R.id.memberlist_sendcoupon_sendtime_tv);
		final Button selectTimeBtn = (Button) view.findViewById(R.id.memberlist_sendcoupon_sendtime_btn);

		// Replaces the shared send-time list and adapter, so getAlertDateType at the end fills
		// this dialog's spinner.
		smsDateTypeList = new ArrayList<Map<String, String>>();
		smsDateTypeAdapter = new MemberGroupValueRuleAdapter(this, smsDateTypeList, "Value");
		sendWaySp.setAdapter(smsDateTypeAdapter);

		final Button okBtn = (Button) view.findViewById(R.id.memberlist_sendcoupon_menuConfirm_ok);
		final Button cancelBtn = (Button) view.findViewById(R.id.memberlist_sendcoupon_menuConfirm_cancel);
		
		// 对相关的变量进行声明和初始化
		allCouponList = new ArrayList<Map<String, String>>();
		// The coupon adapter is created before getAllCouponList runs, because that method notifies
		// the adapter at once.
		allCouponAdapter = new MemberGroupAllCouponAdapter(this, allCouponList);

		showTextByMode(sendMenoTv, "发送电子劵");
		// 获取全部电子劵的列表数据
		getAllCouponList();

		// 监听的动作
		sendWaySp.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				sendTime = "";
				sendTimeTv.setText("");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// 电子劵选择发送本列表
		selectCouponBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens a second dialog listing all coupons. A tap stores the chosen row and
				// closes that dialog.
				View view = LinearLayout.inflate(Main.this, R.layout.member_group_view_03_coupon_item_dialog, null);
				ListView view_03_dialog_lv = (ListView) view.findViewById(R.id.member_group_view_03_dialog_listview);
				Button cancelBtn = (Button) view.findViewById(R.id.member_group_view_03_dialog_calcel_btn);
				view_03_dialog_lv.setAdapter(allCouponAdapter);
				allCouponAdapter.notifyDataSetChanged();

				final Dialog builder = new Dialog(Main.this);
				builder.setTitle("电子劵列表");
				builder.setContentView(view);
				builder.show();
				builder.getWindow().setLayout(Global.getWidth() - 30, builder.getWindow().getAttributes().height - 50);

				cancelBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						builder.cancel();
					}
				});

				view_03_dialog_lv.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						selectItem = allCouponList.get(position);
						// The button label and the closing run through UpdateView after selectItem
						// is replaced.
						UpdateView(new ViewUpdate() {
							@Override
							public void OnUpdate() {
								selectCouponBtn.setText(selectItem.get("Title"));
								builder.cancel();
							}
						});
					}
				});
			}
		});

		selectTimeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendOnTime(sendWaySp, sendTimeTv);
			}
		});

		isOnTimeBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					sendOnTimeLl.setVisibility(View.VISIBLE);
				} else {
					sendOnTimeLl.setVisibility(View.GONE);
				}
			}
		});
		okBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Checks run in order: the count is numeric, then greater than zero, then a time
				// is set if scheduled, then a coupon is chosen. Input "0" stops at the second
				// message.
				if (!UtilTool.isNumeric(sendNum.getText().toString())) {
					ShowMsgBox("发送张数输入有误!", "提示", "确定", null);
				} else if (Integer.parseInt(sendNum.getText().toString()) <= 0) {
					ShowMsgBox("发送张数不能为0!", "提示", "确定", null);
				} else if (isOnTimeBox.isChecked() && "".equals(sendTimeTv.getText().toString())) {

					ShowMsgBox("定时发送时间不能为空!", "提示", "确定", null);
				} else if (selectItem.get("Id") == null) {
					ShowMsgBox("请选择电子劵!", "提示", "确定", null);
				} else {
					ShowProDlg("正在提交...");
					String sendCount = sendNum.getText().toString();
					String couponId = selectItem.get("Id");
					String dateTypeId = (int) sendWaySp.getSelectedItemId() + "";
					SplashScreen.myLog("发送电子劵---> "+ sendCount + "\n ----> "+
					 couponId + "\n ----> "+ dateTypeId + "\n ----> "+
					 sendTime+ "\n ----> "+ getWhereSqlByMode());
					// The coupon count goes as text. sendTime is cleared and the dialog closes
					// before the server replies.
					sendCoupon(mode + "", getWhereSqlByMode(), sendCount, couponId, dateTypeId, sendTime);
					sendTime = "";
					couponBuilder.cancel();
				}
			}
		});
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				couponBuilder.cancel();
			}
		});
		// couponBuilder is assigned after the button listeners are attached. That works because
		// the listeners read it only when clicked, after show.
		couponBuilder = new Dialog(this, R.style.dialog_background);
		couponBuilder.setTitle("发送电子劵");
		couponBuilder.setContentView(view);
		couponBuilder.show();
		couponBuilder.getWindow().setLayout(Global.getWidth() - 30,
				couponBuilder.getWindow().getAttributes().height - 50);
		// 获取短信发送时间的类型
		getAlertDateType();
	}

	public void getSmsTemplateListByCustom() {
		// The list is cleared and refreshed at once. A placeholder with an empty Template, Title
		// and Guid is then put at position 0, and the server templates follow it.
		smsTemplateList.clear();
		// 获取短信模版列表
		uiHandler.sendEmptyMessage(3);
		Map<String, String> item = new HashMap<String, String>();
		item.put("Template", "");
		item.put("Title", "请选择...");
		item.put("Guid", "");
		smsTemplateList.add(item);
		new Thread() {
			public void run() {
				try {
					String action = "MemberList/GetSmsTemplateList";
					Object[] results = NetworkService.getRemoteClient().Call(action, new Object[] {});
					// Each element of the result array is parsed as a DataRecord, and all its rows
					// are appended. Message 3 refreshes the spinner.
					for (int i = 0; i < results.length; i++) {
						DataRecord data = DataRecord.Parse(results[i].toString());
						for (int j = 0; j < data.getRows().size(); j++) {
							smsTemplateList.add(data.getRows().get(j));
						}
					}
					uiHandler.sendEmptyMessage(3);
				} catch (Exception e) {
					e.printStackTrace();
					ThrowException(e);
				}
			};
		}.start();
	}

	// 获取短信发送时间的类型
	public void getAlertDateType() {
		// Only results[0] is read. sendOnTime needs exactly five rows here before it opens any
		// picker.
		smsDateTypeList.clear();
		// 获取短信发送提醒时间类型
		uiHandler.sendEmptyMessage(4);
		new Thread() {
			public void run() {
				try {
					String action = "MemberList/GetAlertDateType";
					Object[] results = NetworkService.getRemoteClient().Call(action, new Object[] {});
					DataRecord data = DataRecord.Parse(results[0].toString());
					for (int j = 0; j < data.getRows().size(); j++) {
						for (String key : data.getRows().get(j).keySet()) {
							SplashScreen.myLog(j + "   ---发送方式---> " + key + "  ===  " + data.getRows().get(j).get(key));
						}
						smsDateTypeList.add(data.getRows().get(j));
					}
					uiHandler.sendEmptyMessage(4);
				} catch (Exception e) {
					e.printStackTrace();
					ThrowException(e);
				}
			};
		}.start();
	}

	public void smsSend(final String mode, final String sqlOrXml, final String smsContent, final String DateTypeId,
			final String SendMsgAlertTime, final String sendLogMeno) {
		// Sends the mode, the where value, the content, the send-time type, the time and the
		// filter memo in that order. results[0] is the success flag that picks the title, and
		// results[1] is the message shown.
		new Thread() {
			@Override
			public void run() {
				try {
					String action = "MemberList/SendSmsTemplate";
					Object[] results = NetworkService.getRemoteClient().Call(action,
							new Object[] { mode, sqlOrXml, smsContent, DateTypeId, SendMsgAlertTime, sendLogMeno });
					for (int i = 0; i < results.length; i++) {
						SplashScreen.myLog(i + "   ---短信发送结果---> " + results[i]);
					}
					ShowMsgBox(results[1].toString(),
							(Boolean.parseBoolean(results[0].toString())) ? "发送成功" : "发送失败", "确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Cancels the SMS dialog again when the reply is confirmed,
									// although the OK button already closed it.
									smsBuilder.cancel();
								}
							});

					DismissProDlg();
				} catch (Exception e) {
					e.printStackTrace();
					ThrowException(e);
				}
			}
		}.start();
	}

	public void getAllCouponList() {
		// The offset is 0 and the page size Integer.MAX_VALUE, so all coupons come in one call.
		// Each row is copied into a new map of strings, and the first coupon is selected if any
		// exist.
		allCouponList.clear();
		allCouponAdapter.notifyDataSetChanged();
		new Thread() {
			public void run() {
				try {
					String action = "MemberGroup/GetCanSendCouponSendPaged";
					Object[] results = NetworkService.getRemoteClient().Call(action,
							new Object[] { 0, Integer.MAX_VALUE });
					for (int i = 0; i < results.length; i++) {
						SplashScreen.myLog(i + " --- 获取所有电子劵---" + " " + results[i]);
					}
					if (Integer.parseInt(results[0].toString()) > 0) {
						DataRecord data = DataRecord.Parse(results[1].toString());
						for (int j = 0; j < data.getRows().size(); j++) {

							Map<String, String> item = new HashMap<String, String>();
							for (String key : data.getRow(j).keySet()) {
								item.put(key, data.getRow(j).get(key).toString());
							}

							allCouponList.add(item);
						}
						UpdateView(new ViewUpdate() {
							@Override
							public void OnUpdate() {
								selectItem = allCouponList.get(0);
								selectCouponBtn.setText(selectItem.get("Title"));
							}
						});

					}

				} catch (Exception e) {
					ThrowException(e);
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * 定时发送时间选择方法
	 * 
	 * @param sp
	 * @param tv
	 */
	public void sendOnTime(Spinner sp, final TextView tv) {

		// Runs only when the send-time adapter has exactly five entries. Selected item id 0 opens
		// a one-off date-time picker, and 1 to 4 open daily, weekly, monthly and yearly pickers.
		// Each picker writes the shown text and sendTime.
		if (sp.getAdapter().getCount() == 5) {
			final int DateTypeId = (int) sp.getSelectedItemId();
			switch (DateTypeId) {
			// 多长时间一次的时间选择器
			case 0:
				final DateTimeView dateView = new DateTimeView(this);
				dateView.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						UpdateView(new ViewUpdate() {
							@Override
							public void OnUpdate() {
								tv.setText(dateView.getDateTimeOnShow());
								sendTime = dateView.getDateTimeToStr();
							}
						});

					}
				});
				dateView.setNegativeButton("取消", null);
				dateView.show();
				break;
			case 1:
				tv.setText("");
				final DateTimeView dayView = new DateTimeView(this);
				dayView.everyDay();
				dayView.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						UpdateView(new ViewUpdate() {
							@Override
							public void OnUpdate() {
								tv.setText(dayView.getEveryDay());
								sendTime = dayView.getDateTimeToStr();
							}
						});

					}
				});
				dayView.setNegativeButton("取消", null);
				dayView.show();
				break;
			case 2:
				final DateTimeView weekView = new DateTimeView(this);
				weekView.everyWeek();
				weekView.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						UpdateView(new ViewUpdate() {
							@Override
							public void OnUpdate() {
								tv.setText(weekView.getEveryWeek());
								// Weekly times carry the weekday index in front. Index 3 with time
								// string t is stored as "3,t".
								sendTime = weekView.getWeekIndex() + "," + weekView.getDateTimeToStr();
							}
						});

					}
				});
				weekView.setNegativeButton("取消", null);
				weekView.show();
				break;
			case 3:
				final DateTimeView monthView = new DateTimeView(this);
				monthView.everyMonth();
				monthView.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						UpdateView(new ViewUpdate() {
							@Override
							public void OnUpdate() {
								tv.setText(monthView.getEveryMonth());
								sendTime = monthView.getDateTimeToStr();
							}
						});

					}
				});
				monthView.setNegativeButton("取消", null);
				monthView.show();
				break;
			case 4:
				final DateTimeView yearView = new DateTimeView(this);
				yearView.everyYear();
				yearView.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						UpdateView(new ViewUpdate() {
							@Override
							public void OnUpdate() {
								tv.setText(yearView.getEveryYear());
								sendTime = yearView.getDateTimeToStr();
							}
						});
					}
				});
				yearView.setNegativeButton("取消", null);
				yearView.show();
				break;
			default:
				break;
			}
		}
	}

	public void sendCoupon(final String mode, final String sqlOrXml, final String sendCount, final String couponId,
			final String dateTypeId, final String sendCouponAlertTime) {
		// Same reply handling as smsSend, with the coupon count, the coupon id and the send-time
		// type. Confirming the reply cancels couponBuilder again.
		new Thread() {
			@Override
			public void run() {
				try {
					String action = "MemberList/SendCoupon";
					Object[] results = NetworkService.getRemoteClient().Call(action, new Object[] { mode, sqlOrXml,
							sendCount, couponId, dateTypeId, sendCouponAlertTime });
					for (int i = 0; i < results.length; i++) {
						SplashScreen.myLog(i + "   ---电子劵发送结果---> " + results[i]);
					}
					ShowMsgBox(results[1].toString(),
							(Boolean.parseBoolean(results[0].toString())) ? "发送成功" : "发送失败", "确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									couponBuilder.cancel();
								}
							});
					DismissProDlg();
				} catch (Exception e) {
					e.printStackTrace();
					ThrowException(e);
				}
			}
		}.start();
	}

	// ---------------------------增加赠送积分的Dialog--------------------------

	public void sendPointDialog() {
		// Dialog for gifting points. The amount must be non-empty and numeric. The SMS checkbox
		// goes as "true" or "false", and the remark goes as entered.
		View textEntryView = LayoutInflater.from(Main.this).inflate(R.layout.businesscenter_add_integral, null);
		TextView selectNumTv = (TextView) textEntryView.findViewById(R.id.businesscenter_add_point_member_num_tv);
		final EditText pointEd = (EditText) textEntryView.findViewById(R.id.businesscenter_add_integral_integral);
		final EditText menoEd = (EditText) textEntryView.findViewById(R.id.businesscenter_add_integral_remark);
		final CheckBox isSmsCh = (CheckBox) textEntryView.findViewById(R.id.businesscenter_add_integral_msg_choose);
		Button okBtn = (Button) textEntryView.findViewById(R.id.memberlist_sendintergral_menuConfirm_ok);
		Button cancelBtn = (Button) textEntryView.findViewById(R.id.memberlist_sendintergral_menuConfirm_cancel);

		showTextByMode(selectNumTv, "赠送积分");

		// -----------------点击事件监听器的添加------------------
		final Dialog builder = new Dialog(Main.this, R.style.dialog_background);
		builder.setTitle("赠送积分");
		builder.setContentView(textEntryView);
		builder.show();
		okBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String pointStr = pointEd.getText().toString();
				String menoStr = menoEd.getText().toString();
				if ("".equals(pointStr) || !UtilTool.isNumeric(pointStr)) {
					ShowMsgBox("积分输入有误!", "提示", "确定", null);

				} else {
					ShowProDlg("正在赠送...");
					// mode and the where value are read when OK is clicked, so they reflect the
					// setMode call made before the dialog opened.
					sendPoint(mode + "", getWhereSqlByMode(), pointStr, String.valueOf(isSmsCh.isChecked()), menoStr);
					builder.cancel();

				}
			}
		});
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.cancel();
			}
		});
	}

	public void sendPoint(final String mode, final String sqlOrXml, final String strPoint, final String isSendSms,
			final String meno) {
		// Sends the GivePoint action. The title depends on results[0] and the message text comes
		// from results[1].
		SplashScreen.myLog("赠送积分数据----> " + mode + "  ---> " + strPoint + "  ---> " + isSendSms + "  ---> " + meno);
		new Thread() {
			@Override
			public void run() {
				try {
					String action = "MemberList/GivePoint";
					Object[] results = NetworkService.getRemoteClient().Call(action,
							new Object[] { mode, sqlOrXml, strPoint, isSendSms, meno });
					for (int i = 0; i < results.length; i++) {
						SplashScreen.myLog(i + "   ---赠送积分---> " + results[i]);
					}
					ShowMsgBox(results[1].toString(),
							(Boolean.parseBoolean(results[0].toString())) ? "赠送积分成功" : "赠送积分失败", "确定",
							null);

					DismissProDlg();
				} catch (Exception e) {
					e.printStackTrace();
					ThrowException(e);
				}
			}
		}.start();
	}

	// --------------------------增加赠送储值的Dialog---------------------------
	public void sendValueDialog() {
		// Dialog for gifting stored value. The gift amount must be non-empty and numeric. The
		// amount received is checked with isNumeric only.
		View view = LayoutInflater.from(this).inflate(R.layout.memberlist_sendvalue_dialog, null);
		// 对相关变量的声明和获取
		final TextView selectNumTv = (TextView) view.findViewById(R.id.memberlist_sendvalue_member_num_tv);
		final EditText sendValueEd = (EditText) view.findViewById(R.id.memberlist_sendvalue_value_ed);
		final EditText getValueEd = (EditText) view.findViewById(R.id.memberlist_sendvalue_get_value_ed);
		final EditText moenEd = (EditText) view.findViewById(R.id.memberlist_sendvalue_meno_tv);
		final CheckBox isSendSmsCh = (CheckBox) view.findViewById(R.id.memberlist_sendvalue_issendsms_ch);
		final Button okBtn = (Button) view.findViewById(R.id.memberlist_sendvalue_menuConfirm_ok);
		final Button cancelBtn = (Button) view.findViewById(R.id.memberlist_sendvalue_menuConfirm_cancel);

		// selectNumTv 的显示
		showTextByMode(selectNumTv, "赠送储值");
		final Dialog builder = new Dialog(this, R.style.dialog_background);
		builder.setTitle("赠送储值");
		builder.setContentView(view);
		builder.show();
		// 监听事件的添加
		okBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String sendValueStr = sendValueEd.getText().toString();
				String getValueStr = getValueEd.getText().toString();
				String menoStr = moenEd.getText().toString();
				if ("".equals(sendValueStr) || !UtilTool.isNumeric(sendValueStr)) {
					ShowMsgBox("赠送储值输入有误!", "提示", "确定", null);
				} else {
					if (!UtilTool.isNumeric(getValueStr)) {
						ShowMsgBox("实收金额输入有误!", "提示", "确定", null);
					} else {

						ShowProDlg("正在赠送...");
						sendValue(mode + "", getWhereSqlByMode(), sendValueStr, getValueStr, isSendSmsCh.isChecked() + "",
								menoStr);
						builder.cancel();
					}
				}
			}
		});
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.cancel();
			}
		});
	}

	public void sendValue(final String mode, final String sqlOrXml, final String sendValue, final String getMoney,
			final String isSendSms, final String meno) {
		// Sends the SendValue action with both amounts, the SMS flag as text and the remark. The
		// reply is shown the same way as for points.
		SplashScreen.myLog("赠送储值数据----> " + sqlOrXml + "  ---> " + sendValue + "  ---> " + getMoney + "  ---> " + isSendSms
				+ "  ---> " + meno);
		new Thread() {
			@Override
			public void run() {
				try {
					String action = "MemberList/SendValue";
					Object[] results = NetworkService.getRemoteClient().Call(action,
							new Object[] { mode, sqlOrXml, sendValue, getMoney, isSendSms, meno });

					for (int i = 0; i < results.length; i++) {
						SplashScreen.myLog(i + "   ---赠送储值---> " + results[i]);
					}
					ShowMsgBox(results[1].toString(),
							(Boolean.parseBoolean(results[0].toString())) ? "赠送储值成功" : "赠送储值失败", "确定",
							null);
					DismissProDlg();
				} catch (Exception e) {
					e.printStackTrace();
					ThrowException(e);
				}
			}
		}.start();
	}

	// ---------------------------增加赠送次数的Dialog--------------------------
	private TextView sendCountViewSelectMenoTv;
	/**
	 * State of the count gift dialog. groupCountList holds the pending entries and is cleared on
	 * each open. goodsList is loaded once and kept across dialogs.
	 */
	private MemberListSendCountDialogLvAapter countAdapter;
	private MemberGroupGoodsAdpater mAdpater;
	private ArrayAdapter<String> termSpAdapter;
	private List<Map<String, String>> groupCountList = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> goodsList = new ArrayList<Map<String, String>>();

	public void sendCountDialog() {
		// Pending entries from an earlier count dialog are dropped. The goods list is kept, so
		// getAllGoodsItem skips the reload.
		groupCountList.clear();
		sendCountView = LayoutInflater.from(this).inflate(R.layout.memberlist_sendcount_dialog, null);
		// 对相关变量的获取和初始化
		sendCountView_noSp = (Spinner) sendCountView.findViewById(R.id.memberlist_sendcount_dialog_no_sp);
		sendCountView_noTime = (EditText) sendCountView.findViewById(R.id.memberlist_sendcount_dialog_time_editText);
		sendCountView_timeBtn = (Button) sendCountView.findViewById(R.id.memberlist_sendcount_dialog_term_sp);
		sendCountView_addBtn = (Button) sendCountView.findViewById(R.id.memberlist_sendcount_dialog_add_btn);
		sendCountView_initLv = (ListView) sendCountView.findViewById(R.id.memberlist_sendcount_dialog_lv);
		sendCountView_no_data = (TextView) sendCountView.findViewById(R.id.memberlist_sendcount_dialog_no_data);
		sendCountViewSelectMenoTv = (TextView) sendCountView
				.findViewById(R.id.memberlist_sendcount_dialog_select_meno_tv);
		Button okBtn = (Button) sendCountView.findViewById(R.id.memberlist_sendcount_menuConfirm_ok);
		Button cancelBtn = (Button) sendCountView.findViewById(R.id.memberlist_sendcount_menuConfirm_cancel);

		showTextByMode(sendCountViewSelectMenoTv, "赠送次数");

		countAdapter = new MemberListSendCountDialogLvAapter(this, groupCountList);

		sendCountView_initLv.setAdapter(countAdapter);

		mAdpater = new MemberGroupGoodsAdpater(this, goodsList, 0);
		sendCountView_noSp.setAdapter(mAdpater);
		// Term choices come from this class's termSpinnerStr. The duration dialog uses
		// MemberGroupInfo's list.
		termSpAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, termSpinnerStr);
		termSpAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Opens the validity dialog. A preset term fills the date as an offset from today, and the
		// date button allows a custom date that must not be earlier than today.
		sendCountView_timeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				View timeView = LayoutInflater.from(Main.this)
						.inflate(R.layout.memberlist_sendcount_dialog_timeview, null);
				final Spinner timeSp = (Spinner) timeView.findViewById(R.id.memberlist_sendcount_dialog_timeview_sp);
				final TextView timeTv = (TextView) timeView
						.findViewById(R.id.memberlist_sendcount_dialog_timeview_time_tv);
				Button timeBtn = (Button) timeView.findViewById(R.id.memberlist_sendcount_dialog_timeview_time_btn);
				timeSp.setAdapter(termSpAdapter);
				timeSp.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						// One month from the last day of a month lands on the last day of the next
						// month, because Calendar.add clamps the day.
						Calendar ca = Calendar.getInstance();
						ca.setTime(new Date());
						SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
						switch (position) {
						case 0:
							timeTv.setText("");
							break;
						case 1:
							ca.add(Calendar.MONTH, 1);
							timeTv.setText(sf.format(ca.getTime()));
							break;
						case 2:
							ca.add(Calendar.MONTH, 3);
							timeTv.setText(sf.format(ca.getTime()));
							break;
						case 3:
							ca.add(Calendar.MONTH, 6);
							timeTv.setText(sf.format(ca.getTime()));
							break;
						case 4:
							ca.add(Calendar.YEAR, 1);
							timeTv.setText(sf.format(ca.getTime()));
							break;
						case 5:
							ca.add(Calendar.YEAR, 3);
							timeTv.setText(sf.format(ca.getTime()));
							break;
						default:
							break;
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
				timeBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						timeV = new DateTimeView(Main.this);
						timeV.showDateOnly();
						timeV.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Calendar ca = Calendar.getInstance();
								ca.setTime(new Date());
								SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
								// Both dates are turned into eight-digit yyyyMMdd integers, so a
								// day before today gives a smaller number and is rejected.
								int selectTime = Integer.parseInt(timeV.getDateTimeToStr().trim().replace("-", ""));
								int nowTime = Integer.parseInt(sf.format(ca.getTime()).trim().replace("-", ""));
								if (selectTime < nowTime) {
									ShowMsgBox("有效期不能小于当前时间", "提示", "确定", null);
								} else {
									timeTv.setText(timeV.getDateTimeToStr());
								}
							}
						});
						timeV.setNegativeButton("取消", null);
						timeV.show();
					}
				});

				AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
				builder.setView(timeView);
				builder.setTitle("有效期");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Selected item id 0 with no custom date shows the permanent label. Any
						// other case copies the date text onto the button.
						if ((int) timeSp.getSelectedItemId() == 0) {
							sendCountView_timeBtn.setText("".equals(timeTv.getText().toString()) ? "永久"
									: timeTv.getText().toString());
						} else {
							sendCountView_timeBtn.setText(timeTv.getText().toString());
						}

					}
				});
				builder.setNegativeButton("取消", null);
				builder.show();
			}
		});
		sendCountView_addBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The goods row is found by using the spinner's selected item id as an index into
				// goodsList.
				String GoodsItemGuid = goodsList.get((int) sendCountView_noSp.getSelectedItemId()).get("GoodsItemId");
				String GoodsItemName = goodsList.get((int) sendCountView_noSp.getSelectedItemId()).get("GoodsName");
				String Count = sendCountView_noTime.getText().toString();
				if ("".equals(Count) || !UtilTool.isNumeric(Count)) {
					ShowMsgBox("赠送次数输入有误!", "提示", "确定", null);
					return;
				}
				// The permanent label maps to an empty duration, which is also how the entry is
				// stored and compared below.
				String durationTime = "";
				if (sendCountView_timeBtn.getText().toString().equals("永久")) {
					durationTime = "";
				} else {
					durationTime = sendCountView_timeBtn.getText().toString();
				}

				// 同一项目和有效期已存在时累加次数
				boolean isOld = false;
				// An entry with the same goods and duration is merged: 3 existing plus 2 new gives
				// "5". Otherwise a new entry is added through the adapter.
				for (int i = 0; i < countAdapter.getList().size(); i++) {
					if (countAdapter.getList().get(i).get("GoodsItemGuid").equals(GoodsItemGuid)
							&& countAdapter.getList().get(i).get("DurationTime").equals(durationTime)) {
						int num = Integer.parseInt(countAdapter.getList().get(i).get("Count"));
						countAdapter.getList().get(i).put("Count", (Integer.parseInt(Count) + num) + "");
						isOld = true;
						break;
					}
				}
				if (!isOld) {
					Map<String, String> item = new HashMap<String, String>();
					item.put("GoodsItemGuid", GoodsItemGuid);
					item.put("GoodsItemName", GoodsItemName);
					item.put("Count", Count);
					if (sendCountView_timeBtn.getText().toString().equals("永久")) {
						item.put("DurationTime", "");
					} else {
						item.put("DurationTime", sendCountView_timeBtn.getText().toString());
					}
					countAdapter.addItem(item);
				}
				uiHandler.sendEmptyMessage(6);
			}
		});

		sendCountView_initLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				ShowMsgBox("是否删除?", "提示", "确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The entry at the tapped position is removed from the adapter's list
						// after confirmation, and message 6 redraws the list.
						countAdapter.getList().remove(position);
						uiHandler.sendEmptyMessage(6);
					}
				}, "取消", null);
			}
		});

		// The goods list loads before the dialog is shown. Until it arrives, the goods spinner is
		// empty.
		getAllGoodsItem();

		final Dialog builder = new Dialog(this, R.style.dialog_background);
		builder.setTitle("赠送次数");
		builder.setContentView(sendCountView);
		builder.show();

		okBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (countAdapter.getList().size() == 0) {
						ShowMsgBox("赠送消费项目不能为空!", "提示", "确定 ", null);
					} else {

						ShowProDlg("正在赠送...");

						// Columns go in the order GoodsItemId, Count, GoodsItemName, DurationTime,
						// and each row follows that order. The entry key GoodsItemGuid fills the
						// GoodsItemId column.
						DataRecord dr = new DataRecord();
						dr.AddColumns("GoodsItemId", "Count", "GoodsItemName", "DurationTime");

						for (Map<String, String> item : countAdapter.getList()) {
							List<String> list = new ArrayList<String>();
							list.add(item.get("GoodsItemGuid"));
							list.add(item.get("Count"));
							list.add(item.get("GoodsItemName"));
							list.add(item.get("DurationTime"));
							dr.AddRow(list);
						}
						sendCount(mode + "", getWhereSqlByMode(), dr);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ThrowException(e);
				} finally {
					// The dialog closes only when entries exist. With an empty list it stays open
					// behind the message.
					if (countAdapter.getList().size() != 0) {
						builder.cancel();
					}
				}

			}
		});
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.cancel();
			}
		});
	}

	public void getAllGoodsItem() {
		// Loads only while goodsList is empty, and requires a positive total and exactly two
		// results before parsing results[1].
		if (goodsList.size() <= 0) {
			goodsList.clear();
			new Thread() {

				@Override
				public void run() {
					try {

						String action = "MemberConsume/GetGoodsItemPaged";
						Object[] results = NetworkService.getRemoteClient().Call(action,
								new Object[] { 0, Integer.MAX_VALUE });
						for (int i = 0; i < results.length; i++) {
							SplashScreen.myLog(i + " --- 获取所有消费项目--- " + results[i]);
						}
						if (Integer.parseInt(results[0].toString()) > 0 && results.length == 2) {
							DataRecord data = DataRecord.Parse(results[1].toString());
							for (int j = 0; j < data.getRows().size(); j++) {

								Map<String, String> item = data.getRow(j);

								goodsList.add(item);
							}
							UpdateView(new ViewUpdate() {
								@Override
								public void OnUpdate() {
									mAdpater.notifyDataSetChanged();
								}
							});
						}

					} catch (Exception e) {
						ThrowException(e);
						e.printStackTrace();
					}

				};
			}.start();
		}
	}

	public void sendCount(final String mode, final String sqlOrXml, final DataRecord dr) {
		// Sends the sendCount action with the DataRecord itself as the third argument. The reply
		// is shown the same way as for the other gifts.
		new Thread() {
			@Override
			public void run() {
				try {
					String action = "MemberList/sendCount";
					Object[] results = NetworkService.getRemoteClient().Call(action,
							new Object[] { mode, sqlOrXml, dr });
					for (int i = 0; i < results.length; i++) {
						SplashScreen.myLog(i + "   ---赠送次数---> " + results[i]);
					}
					ShowMsgBox(results[1].toString(),
							(Boolean.parseBoolean(results[0].toString())) ? "赠送次数成功" : "赠送次数失败", "确定",
							null);
					DismissProDlg();
				} catch (Exception e) {
					e.printStackTrace();
					ThrowException(e);
				}
			}
		}.start();
	}

	// -------------------------------批量延期的Dialog内容-------------------------------
	private int addCount;
	/**
	 * State shared by the duration dialog's listeners. addIndex is the term position and addCount
	 * the multiplier. As fields, they keep their last values between dialogs until the spinner or
	 * the text changes them.
	 */
	private DateTimeView dView;
	private int addIndex;

	public void addDurationDateDialog() {
		// Dialog for extending durations. The term spinner and the count work out a target date
		// from today, or a custom date can be picked. OK sends the date with the filter or the
		// checked Guids.
		View addView = LayoutInflater.from(this).inflate(R.layout.memberlist_adddurationdate_dialog, null);
		final TextView selectMenoTv = (TextView) addView.findViewById(R.id.memberlist_adddurationdate_dialog_select_meno_tv);
		final NumericBox countNb = (NumericBox) addView.findViewById(R.id.memberlist_adddurationdate_dialog_count_nb);
		final Spinner dateSp = (Spinner) addView.findViewById(R.id.memberlist_adddurationdate_dialog_data_sp);
		final TextView dateShowTv = (TextView) addView.findViewById(R.id.memberlist_adddurationdate_dialog_timeview_time_tv);
		final Button okBtn = (Button) addView.findViewById(R.id.memberlist_adddurationdate_dialog_menuConfirm_ok);
		final Button cancelBtn = (Button) addView.findViewById(R.id.memberlist_adddurationdate_dialog_menuConfirm_cancel);
		final Button dateBtn = (Button) addView.findViewById(R.id.memberlist_adddurationdate_dialog_timeview_time_btn);

		ArrayAdapter<String> termSpAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				MemberGroupInfo.termSpinnerStr);
		termSpAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dateSp.setAdapter(termSpAdapter);

		showTextByMode(selectMenoTv, "批量延期");

		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		// The date starts at today, until the spinner callback replaces it.
		dateShowTv.setText(sf.format(new Date()));
		countNb.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text is skipped, so parseInt never gets an empty string and the last
				// addCount stays.
				String countStr = countNb.getText().toString();
				if ("".equals(countStr)) {
					return;
				}
				addCount = Integer.parseInt(countStr);
				setDateTvShow(dateShowTv, addIndex, addCount);
			}
		});

		dateSp.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				addIndex = position;
				String countStr = countNb.getText().toString();
				if (!"".equals(countStr)) {
					addCount = Integer.parseInt(countStr);
				}
				// Position 0 turns off the count input, and setDateTvShow clears the date for it.
				if (position == 0) {
					countNb.setEnabled(false);
				} else {
					countNb.setEnabled(true);
				}
				setDateTvShow(dateShowTv, addIndex, addCount);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		dateBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The custom date uses the same rule as the count validity: a date before today is
				// rejected.
				dView = new DateTimeView(Main.this);
				dView.showDateOnly();
				dView.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Calendar ca = Calendar.getInstance();
						ca.setTime(new Date());
						SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
						int selectTime = Integer.parseInt(dView.getDateTimeToStr().trim().replace("-", ""));
						int nowTime = Integer.parseInt(sf.format(ca.getTime()).trim().replace("-", ""));
						if (selectTime < nowTime) {
							ShowMsgBox("有效期不能小于当前时间", "提示", "确定", null);
						} else {
							dateShowTv.setText(dView.getDateTimeToStr());
						}
					}
				});
				dView.setNegativeButton("取消", null);
				dView.show();
			}
		});

		final Dialog builder = new Dialog(this, R.style.dialog_background);
		builder.setTitle("会员延期");
		builder.setContentView(addView);
		builder.show();

		okBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowProDlg("正在赠送...");
				// By default the current whereSql is sent unescaped with the isXml value set by
				// showTextByMode. Checked rows replace it with their comma-joined Guids, trailing
				// comma removed, and force isXml to false.
				String where = whereSql;
				if (memberListAdpater.getSelectNum() > 0) {
					isXml = false;
					StringBuffer guids = new StringBuffer();
					for (int i = 0; i < listItems.size(); i++) {
						if (Boolean.parseBoolean(listItems.get(i).get("IsChecked"))) {
							guids.append(listItems.get(i).get("Guid")).append(",");
						}
					}
					where = guids.toString().substring(0, guids.toString().length() - 1);
				}
				// The date text is sent as shown. Position 0 leaves it empty unless a custom date
				// was picked.
				String finallyTime = dateShowTv.getText().toString();
				addDurationDate(where, finallyTime, isXml);
				builder.cancel();
			}
		});
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.cancel();
			}
		});
	}

	public void setDateTvShow(TextView dateShowTv, int dateTypeIndex, int count) {
		// Index 1 adds count years, 2 adds 3×count months, 3 adds count months, 4 adds 7×count
		// days and 5 adds count days, all from today. Index 0 clears the text. Index 2 with count
		// 2 shows six months ahead.
		Calendar ca = Calendar.getInstance();
		ca.setTime(new Date());
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		switch (dateTypeIndex) {
		case 0:
			dateShowTv.setText("");
			break;
		case 1:
			ca.add(Calendar.YEAR, count * 1);
			dateShowTv.setText(sf.format(ca.getTime()));
			break;
		case 2:
			ca.add(Calendar.MONTH, count * 3);
			dateShowTv.setText(sf.format(ca.getTime()));
			break;
		case 3:
			ca.add(Calendar.MONTH, count * 1);
			dateShowTv.setText(sf.format(ca.getTime()));
			break;
		case 4:
			ca.add(Calendar.DAY_OF_MONTH, count * 7);
			dateShowTv.setText(sf.format(ca.getTime()));
			break;
		case 5:
			ca.add(Calendar.DAY_OF_MONTH, count * 1);
			dateShowTv.setText(sf.format(ca.getTime()));
			break;
		default:
			break;
		}
	}

	public void addDurationDate(final String whereSql, final String finallyTime, final boolean isXml) {
		// The parameters shadow the fields of the same name. opMenoStr is still the field, read
		// when the thread runs. The reply is shown with a title chosen by results[0].
		new Thread() {
			public void run() {
				try {
					String action = "MemberList/AddDurationDate";
					Object[] results = NetworkService.getRemoteClient().Call(action,
							new Object[] { whereSql, finallyTime, isXml, opMenoStr });
					for (int i = 0; i < results.length; i++) {
						SplashScreen.myLog(i + "   ---批量延期---> " + results[i]);
					}
					ShowMsgBox(results[1].toString(),
							(Boolean.parseBoolean(results[0].toString())) ? "延期成功" : "延期失败", "确定", null);
					DismissProDlg();
				} catch (Exception e) {
					e.printStackTrace();
					ThrowException(e);
				}
			}
		}.start();
	}

	// ---------------------------删除会员的方法----------------------------------
	public void deleteMemberByGuid(final String guid, final int index) {
		// Sends the DeleteMemberByGuid action and shows results[1]. The row is removed only after
		// the user confirms that message and only if results[0] is true. total and currentNum are
		// then decremented and message 0 redraws the list.
		new Thread() {
			public void run() {
				try {
					String action = "MemberList/DeleteMemberByGuid";
					final Object[] results = NetworkService.getRemoteClient().Call(action, new Object[] { guid });
					for (int i = 0; i < results.length; i++) {
						SplashScreen.myLog(i + "   ---删除会员---> " + results[i]);
					}
					ShowMsgBox(results[1].toString(), "提示", "确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (Boolean.parseBoolean(results[0].toString())) {
								// index is the position captured when the delete was confirmed. It
								// is removed as is, so a list that changed in between loses the
								// row now at that position.
								listItems.remove(index);
								total--;
								currentNum--;
								uiHandler.sendEmptyMessage(0);
							}
						}
					});
					DismissProDlg();
				} catch (Exception e) {
					e.printStackTrace();
					ThrowException(e);
				}
			};
		}.start();
	}

}
