/*
 * Creates or edits one member group (a membership level) on a set of swipeable tabs: base info,
 * recharge rules, quick-recharge rules, initial count items and initial coupons. The intent's id
 * picks create mode (0) or edit mode (1). initView builds the pager pages and the list of tab
 * buttons, dropping the tabs the user has no permission for, and keeps both lists aligned behind a
 * blank page 0. Each tab's widgets are bound only the first time it is chosen, through
 * onCheckedChanged and SetPanel. Loaders call the remote service on worker threads and post their
 * results to uiHandler by message code: -1 base info, 0 counts, 1 coupons, 2 rules, 3 quick rules.
 * Saving sends base info, counts and coupons together, while in edit mode each added or deleted
 * recharge or quick rule goes to the server at once.
 */
package draderel.AndroidClient.MemberGroup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.Components.Adapter.MemberGroupAllCouponAdapter;
import draderel.AndroidClient.Components.Adapter.MemberGroupCountAdapter;
import draderel.AndroidClient.Components.Adapter.MemberGroupCouponAdapter;
import draderel.AndroidClient.Components.Adapter.MemberGroupGoodsAdpater;
import draderel.AndroidClient.Components.Adapter.MemberGroupValueRuleAdapter;
import draderel.AndroidClient.Components.Adapter.MyPagerAdapter;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.MyPagerOnPageChangeListener;
import draderel.AndroidClient.Components.UI.MenuItem;
import draderel.AndroidClient.Components.UI.NumericBox;
import draderel.AndroidClient.Components.UI.PercentBox;
import draderel.AndroidClient.Components.Utility;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;
import draderel.AndroidClient.tools.UtilTool;

/**
 * 提    示: 1.创建新的会员级别 不能放入初始计次
 * 			2.编辑会员级别 里  "充值规则"，"快速充值" 是直接提交服务器的，单独的UI是用于未保存的界面显示和删除的
 *
 */
public class MemberGroupInfo extends BaseActivityChild implements RadioGroup.OnCheckedChangeListener {
	// 新建和编辑的标记位
	private int id = 0;

	/**
	 * One flag per SetPanel index, set to false once that tab's widgets are bound so a tab is
	 * never bound twice; ten are made, though SetPanel only reads indices 0 to 4.
	 */
	private List<Boolean> isFirstLoad;
	private MenuItem saveBtn;
	/**
	 * The sync button reloads the shown tab; onResume hides it in create mode, where there is no
	 * group on the server yet.
	 */
	private MenuItem synctn;
	private RadioGroup mRadioGroup;
	/**
	 * Six tab buttons exist in the layout, but initView puts only buttons 1 to 5 into
	 * mRadioButton, and only those still visible after the permission checks.
	 */
	private RadioButton mRadioButton1;
	private RadioButton mRadioButton2;
	private RadioButton mRadioButton3;
	private RadioButton mRadioButton4;
	private RadioButton mRadioButton5;
	private RadioButton mRadioButton6;
	/**
	 * The indicator slid under the checked tab by the TranslateAnimation in onCheckedChanged.
	 */
	private ImageView mImageView;
	private HorizontalScrollView mHorizontalScrollView;

	/**
	 * Built from the same filtered pager and button list, so it sees the same page-to-button
	 * offset of one.
	 */
	private MyPagerOnPageChangeListener mChangeListener;
	/**
	 * Each new animation starts from this value, and it is updated right after the animation
	 * starts, so it must stay in step with the button actually checked.
	 */
	private float mCurrentCheckedRadioLeft;// 当前被选中的RadioButton距离左侧的距离
	private ViewPager mViewPager;// 页卡内容

	/**
	 * Index 0 is a blank placeholder page, so the tab of mRadioButton.get(i) sits at page i + 1.
	 */
	private ArrayList<View> mViews;// Tab页面列表

	private MyPagerAdapter myPagerAdapter;

	/**
	 * The visible tab buttons in tab order. Every button removed here is removed from mViews at
	 * the same time, which keeps index i matched to page i + 1.
	 */
	private ArrayList<RadioButton> mRadioButton;

	/**
	 * The spinner position chosen from these labels is sent as DurationDateType, for example "月"
	 * at position 3 goes out as "3"; position 0, permanent, pins the duration to 0 everywhere it
	 * is used.
	 */
	public static String[] termSpinnerStr = { "永久", "年", "季度", "月", "周", "天" };
	// 是否显示充值积分（权限控制）
	private List<String> permitionsVaule = new ArrayList<String>();
	// 是否显示推荐积分（权限控制）
	private List<String> permitionsRecommend = new ArrayList<String>();

	/**
	 * Only set in edit mode; in create mode it stays null, so rows added locally then carry a null
	 * MemberGroupGuid.
	 */
	private String memberGroupGuid;// 保存会员级别Guid
	/**
	 * Copied into each coupon row the add button creates, under the key GroupName.
	 */
	private String GroupName;// 保存会员级别名称
	// 上传的数据 收集
	private DataRecord baseInfo;
	/**
	 * Sent as it stands by addNewMemberGroup, which puts an empty record in its place when it is
	 * still null; saveMemberView01 rebuilds it from the count list.
	 */
	private DataRecord info_01;// 初始计次
	/**
	 * Sent by addNewMemberGroup like info_01; saveMemberView03 rebuilds it from the recharge-rule
	 * list.
	 */
	private DataRecord info_03;// 充值规则

	// 界面更新
	private Handler uiHandler = new Handler() {
		// The handler is made while the activity is built, so its messages run on the main thread,
		// where adapters may be refreshed. The progress dialog is dismissed first, whatever the
		// message code.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DismissProDlg();
			SplashScreen.myLog("更新界面------> " + msg.what);
			switch (msg.what) {
			// Posted by GetMemberGroupByGuid once groupMap holds the loaded row.
			case -1://显示 基础信息
				setView01();
				break;
			case 0://初始计次 本地更新
				// Scrolls to the last count row so a newly added or merged row is in view.
				view_02_initLv.setSelection(groupCountList.size() - 1);
				countAdapter.notifyDataSetChanged();
				// The empty label follows the adapter's count after each refresh, so deleting the
				// last row brings it back.
				if (countAdapter.getCount() == 0) {
					membergroupinfo_02_no_data.setVisibility(View.VISIBLE);
				} else {
					membergroupinfo_02_no_data.setVisibility(View.GONE);
				}
				break;
			case 1://初始电子劵 本地更新
				// Refreshes the coupon list after a load, a local add or merge, or a long-press
				// delete.
				groupCouponAdapter.notifyDataSetChanged();
				if (groupCouponAdapter.getCount() == 0) {
					membergroupinfo_03_no_data.setVisibility(View.VISIBLE);
				} else {
					membergroupinfo_03_no_data.setVisibility(View.GONE);
				}
				break;
			case 2://充值规则
				// the loader's rows; a rule added locally sends none
				if (msg.obj != null) {
					groupValueRuleList.addAll((List<Map<String, String>>) msg.obj);
				}
				// When the loader sent rows they were appended above; getMemberGroupValueRule
				// clears the list before its call, so the append replaces the old rows.
				valueRuleAdapter.notifyDataSetChanged();
				if (valueRuleAdapter.getCount() == 0) {
					membergroupinfo_04_no_data.setVisibility(View.VISIBLE);
				} else {
					membergroupinfo_04_no_data.setVisibility(View.GONE);
				}
				break;
			case 3://快速充值
				// the loader's rows, when it got any; a rule added locally sends none
				if (msg.obj != null) {
					groupShortValueRuleList.clear();
					groupShortValueRuleList.addAll((List<Map<String, String>>) msg.obj);
				}
				// With no rows sent, the list keeps whatever was added locally or shown before.
				valueShortValueRuleAdapter.notifyDataSetChanged();
				if (valueShortValueRuleAdapter.getCount() == 0) {
					membergroupinfo_05_no_data.setVisibility(View.VISIBLE);
				} else {
					membergroupinfo_05_no_data.setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The layout must be set before initView looks up its views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.membergroupinfo);
		// 获取权限
		getPermition();
		getIntentData();
		initView();
		// Must follow initView, which finds the save and sync buttons.
		setOnClick();// 设置监听
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs on every resume, so in create mode the tab buttons are disabled again each time the
		// screen returns.
		if (id == 0) {
			// 更改Activity Title
			setTitle("新建会员级别");
			synctn.setVisibility(View.GONE);
			// Only buttons still in mRadioButton are disabled; removed buttons are already hidden,
			// and button 6 was never added.
			for (int i = 0; i < mRadioButton.size(); i++) {
				mRadioButton.get(i).setEnabled(false);
			}
		} else if (id == 1) {
			// 更改Activity Title
			setTitle("编辑会员级别");
		}
	}

	/**
	 * 获取权限
	 */
	public void getPermition() {
		// The permissions under the MemberGroup menu; initView checks this list for ValueConsume,
		// CountConsume and Coupon to decide which tabs stay.
		permitionsVaule = Utility.GetPackages(Global.getMenus(), "MemberGroup", "MemberGroup");
		for (int i = 0; i < permitionsVaule.size(); i++) {
			SplashScreen.myLog(i + " ----权限---- " + permitionsVaule.get(i));
		}
		// initViewInfo_01 checks this list for MemberRecommend to show or hide the recommend
		// fields.
		permitionsRecommend = Utility.GetPackages(Global.getMenus(), "MemberAdd", "AddMember");
	}

	public void getIntentData() {
		// A missing extra gives 0, create mode; only 1 reads the group's Guid and name.
		id = getIntent().getIntExtra("id", 0);
		if (id == 1) { // 编辑"id"
			memberGroupGuid = getIntent().getStringExtra("Guid");
			GroupName = getIntent().getStringExtra("GroupName");
		}
	}

	/**
	 * Loads one group on a worker thread. The reply holds a row count in obj[0] and the record
	 * text in obj[1]; when the count is empty or not positive nothing is posted and groupMap keeps
	 * its old contents.
	 */
	public void GetMemberGroupByGuid() {
		new Thread() {
			public void run() {
				try {
					String methodName="MemberGroup/GetMemberGroupByGuid";
					Object[] obj = NetworkService.getRemoteClient().Call(methodName, new Object[] {memberGroupGuid});
					for (int i = 0; i < obj.length; i++) {
						SplashScreen.myLog(i + "  ---获取单个会员级别-----> "+ obj[i]);
					}
					// The length test keeps an empty count from reaching parseInt; a count that is
					// not a number still throws and goes to ThrowException.
					if (obj[0].toString().length() > 0 && Integer.parseInt(obj[0].toString()) > 0) {
						DataRecord data = DataRecord.Parse(obj[1].toString());
						// 遍历每行
						for (int i = 0; i < data.getRows().size(); i++) {
							SplashScreen.myLog(i + " 会员级别---> " + data.getRow(i));
							// 遍历每列
							for (String key : data.getRow(i).keySet()) {
								SplashScreen.myLog("  ---会员级别基本信息键值对--- "+ key + " --- "+ data.getRow(i).get(key));
							}
							// Each row overwrites groupMap, so with several rows only the last one
							// is kept and shown.
							groupMap = data.getRow(i);
						}
						// Message -1 hands off to setView01, which fills the base-info widgets.
						uiHandler.sendEmptyMessage(-1);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					ThrowException(ex);
				}
			}
		}.start();
	}

	public void initView() {
		// Every flag starts true, meaning no tab has been bound yet.
		isFirstLoad = new ArrayList<Boolean>();
		for (int i = 0; i < 10; i++) {
			isFirstLoad.add(true);
		}

		saveBtn = (MenuItem) findViewById(R.id.membergroupinfo_menuSave);
		synctn  = (MenuItem) findViewById(R.id.membergroupinfo_sync);

		mRadioGroup = (RadioGroup) findViewById(R.id.membergroupinfo_radio_group);

		mRadioButton1 = (RadioButton) findViewById(R.id.membergroupinfo_btn1);
		mRadioButton2 = (RadioButton) findViewById(R.id.membergroupinfo_btn2);
		mRadioButton3 = (RadioButton) findViewById(R.id.membergroupinfo_btn3);
		mRadioButton4 = (RadioButton) findViewById(R.id.membergroupinfo_btn4);
		mRadioButton5 = (RadioButton) findViewById(R.id.membergroupinfo_btn5);
		mRadioButton6 = (RadioButton) findViewById(R.id.membergroupinfo_btn6);
		mRadioButton = new ArrayList<RadioButton>();
		mRadioButton.add(mRadioButton1);
		mRadioButton.add(mRadioButton2);
		mRadioButton.add(mRadioButton3);
		mRadioButton.add(mRadioButton4);
		// Tab order here is base info, recharge rules, quick recharge, initial counts, initial
		// coupons, matching the labels sync compares against.
		mRadioButton.add(mRadioButton5);

		mViewPager = (ViewPager) findViewById(R.id.membergroupinfo_pager);

		mViews = new ArrayList<View>();
		// Each initViewInfo_0N method follows the layout number: countView is _02, couponView _03,
		// valueRuleView _04 and shortValueRuleView _05.
		view_01 = LayoutInflater.from(this).inflate(R.layout.membergroupinfo_01, null);
		valueRuleView = LayoutInflater.from(this).inflate(R.layout.membergroupinfo_04, null);
		shortValueRuleView = LayoutInflater.from(this).inflate(R.layout.membergroupinfo_05, null);
		countView = LayoutInflater.from(this).inflate(R.layout.membergroupinfo_02, null);
		couponView = LayoutInflater.from(this).inflate(R.layout.membergroupinfo_03, null);
		view_06 = LayoutInflater.from(this).inflate(R.layout.membergroupinfo_06, null);
		// The blank page comes first, so tabs start at page 1; sync subtracts one from the page to
		// find the button and onCheckedChanged adds one to find the page.
		mViews.add(LayoutInflater.from(this).inflate(R.layout.businesscenter_main_null, null));
		mViews.add(view_01);
		mViews.add(valueRuleView);
		mViews.add(shortValueRuleView);
		mViews.add(countView);
		mViews.add(couponView);

		mImageView = (ImageView) findViewById(R.id.membergroupinfo_img);
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.membergroupinfo_hs);

		// 充值规则权限
		if (permitionsVaule.contains("ValueConsume")) {
			if (!Global.getUserInfo().getRow(0).get("UserGroupName").equals("管理员")) {
				List<String> valueAddList = Utility.GetSubPermition(Global.getMenus(), "AddValue");
				if (!valueAddList.contains("AddValue")) {
					mRadioButton.remove(mRadioButton2);
					mRadioButton.remove(mRadioButton3);
					mRadioButton2.setVisibility(View.GONE);
					mRadioButton3.setVisibility(View.GONE);
					mViews.remove(valueRuleView);
					mViews.remove(shortValueRuleView);
				}
			}
		} else {
			mRadioButton.remove(mRadioButton2);
			mRadioButton.remove(mRadioButton3);
			mRadioButton2.setVisibility(View.GONE);
			mRadioButton3.setVisibility(View.GONE);
			mViews.remove(valueRuleView);
			mViews.remove(shortValueRuleView);
		}
		//初始计次权限
		if (permitionsVaule.contains("CountConsume")) {
			if (!Global.getUserInfo().getRow(0).get("UserGroupName").equals("管理员")) {
				List<String> countValueList = Utility.GetSubPermition(Global.getMenus(), "CountConsume");
				if (!countValueList.contains("CountConsume")) {
					mRadioButton.remove(mRadioButton4);
					mRadioButton4.setVisibility(View.GONE);
					mViews.remove(countView);
				}
			}
		} else {
			mRadioButton.remove(mRadioButton4);
			mRadioButton4.setVisibility(View.GONE);
			mViews.remove(countView);
		}
		// 赠送电子券权限
		if (permitionsVaule.contains("Coupon")) {
			if (!Global.getUserInfo().getRow(0).get("UserGroupName").equals("管理员")) {
				List<String> couponAddList = Utility.GetSubPermition(Global.getMenus(), "SendCoupon");
				if (!couponAddList.contains("SendCoupon")) {
					mRadioButton.remove(mRadioButton5);
					mRadioButton5.setVisibility(View.GONE);
					mViews.remove(couponView);
				}
			}
		} else {
			mRadioButton.remove(mRadioButton5);
			mRadioButton5.setVisibility(View.GONE);
			mViews.remove(couponView);
		}

		// The adapter is built after filtering, so it only ever pages through the kept tabs.
		myPagerAdapter = new MyPagerAdapter(mViews);
		mViewPager.setAdapter(myPagerAdapter);

		mRadioGroup.setOnCheckedChangeListener(this);
		mChangeListener = new MyPagerOnPageChangeListener(mViewPager, mRadioButton);
		mViewPager.setOnPageChangeListener(mChangeListener);

		// Opens on page 1, the base-info tab, skipping the blank page.
		mViewPager.setCurrentItem(1);
	}

	public void setOnClick() {
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog opened here is dismissed by the save thread when it ends.
				ShowProDlg("正在保存 ...");
				// 保存会员级别
				saveMemberGroupInfo();
			}
		});
		synctn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowProDlg("正在加载...");
				// The dialog is dismissed by uiHandler when the chosen loader posts its message.
				sync();
			}
		});
	}

	// 保存会员级别
	public boolean saveMemberGroupInfo() {
		new Thread() {
			public void run() {
				boolean rtn = true;
				if (id == 0) {// 创建会员
					// 保存新会员基础信息
					if (saveBaseInfo() && addNewMemberGroup()) {
						rtn = true;
					} else {
						rtn = false;
					}
					final boolean success = rtn;
					ShowMsgBox("新建会员级别" + (success ? "成功" : "失败"), "提示", "确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							if (success) {
								// Asks the main screen to refresh and leaves this screen; on
								// failure the user stays here to correct the input.
								Main.isRefresh = true; // 设置主界面刷新
								((MainGroupAct)getParent()).backToPreviousAct();
							}
						}
					});
				} else if (id == 1) {// 编辑会员级别
					// 保存基础信息、初始计次和初始电子券
					if (saveBaseInfo() && saveMemberView01() && saveMemberView02()) {
						rtn = true;
					} else {
						rtn = false;
					}
					final boolean success = rtn;
					ShowMsgBox("保存会员级别" + (success ? "成功" : "失败"), "提示", "确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							if (success) {
								Main.isRefresh = true; // 设置主界面刷新
								// After a successful edit, the tab now shown is reloaded from the
								// server.
								sync();
							}
						}
					});
				}
				// Reached only after the message box has been requested, so the dialog stays up
				// during the whole save.
				DismissProDlg();
			}
		}.start();
		return false;
	}

	public void sync() {
		// Picks the loader by the checked tab's label text, so renaming a tab button also changes
		// what sync reloads. Page 1 maps to button index 0.
		String currentLabel = mRadioButton.get(mViewPager.getCurrentItem() - 1).getText().toString();
		SplashScreen.myLog("同步哪里-------> " + currentLabel);
		if ("基础信息".equals(currentLabel)) {
			GetMemberGroupByGuid();
		} else if ("充值规则".equals(currentLabel)) {
			getMemberGroupValueRule();
		} else if ("快速充值".equals(currentLabel)) {
			getShortValueRule();
		} else if ("初始计次".equals(currentLabel)) {
			getMemberGroupCount();
		} else if ("初始电子劵".equals(currentLabel)) {
			getMemberGroupCoupon();
		} else if ("管理费规则".equals(currentLabel)) {
		}
	}

	// 新建一个会员级别--------------------------------------------------------------------------------------------
	public boolean addNewMemberGroup() {
		try {
			if (info_01==null) {
				info_01 = new DataRecord();
			}
			if (info_03==null) {
				info_03 = new DataRecord();
			}
			String methodName="MemberGroup/AddMemberGroup";
			Object[] obj = NetworkService.getRemoteClient().Call(methodName, new Object[] {baseInfo, info_01, info_03});
			for (int i = 0; i < obj.length; i++) {
				SplashScreen.myLog(i + " --- 新建会员级别--- "+ obj[i]);
			}
			// parseBoolean is true only for the text "true" in any letter case, so any other reply
			// counts as failure.
			if (!Boolean.parseBoolean(obj[0].toString())) {
				ShowToast(obj[1].toString());
				return false;
			}
		} catch (Exception ex) {
			ThrowException(ex);
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	// 基础信息会员级别表(view_01)
	public boolean saveBaseInfo() {
		String groupName 		= view_01_name.getText().toString(); // 会员级别名称
		String duration 		= view_01_termBox.getText().toString(); // 有效期限
		// An ArrayAdapter's item id is its position, so this is the spinner index 0 to 5 as text.
		String durationDateType= (int) view_01_termSp.getSelectedItemId() + ""; // 有效期限类型
		String pointRate 		= view_01_piontBox.getText().toString(); // 积分比例
		String discountRate 	= view_01_disCount.getText().toString(); // 折扣比例
		// Empty amount fields go out as "0"; name, duration, rates, rights and remark go out
		// exactly as typed.
		String initValue 		= view_01_initValueEd.getText().toString().equals("") ? "0" : view_01_initValueEd.getText().toString();// 初始储值
		String initPoint 		= view_01_initPointEd.getText().toString().equals("") ? "0" : view_01_initPointEd.getText().toString();// 初始积分
		String cardPrice 		= view_01_cardPointEd.getText().toString().equals("") ? "0" : view_01_cardPointEd.getText().toString(); // 卡费
		String recommandPoint 	= view_01_recommendPointEd.getText().toString().equals("") ? "0" : view_01_recommendPointEd.getText().toString();// 推荐积分
		String isRecommend 		= view_01_recommendCheck.isChecked()+ ""; // 推荐人必填
		String memberRight 		= view_01_memberRigthEd.getText().toString(); // 会员权益
		String meno 			= view_01_meonEd.getText().toString(); // 备注
		if ("".equals(groupName)) {
			ShowMsgBox("级别名称不能为空!", "提示", "确定",
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which) {
					UtilTool.getFocus(view_01_name);
				}
			});
			return false;
		}
		try {
			baseInfo = new DataRecord();
			// Fourteen columns, filled in this exact order by the list below; adding a field means
			// adding it to both in the same position.
			baseInfo.AddColumns("groupName", "duration", "durationDateType",
					"pointRate", "discountRate", "initValue", "initPoint",
					"cardPrice", "recommandPoint","isRecommend","memberRight","meno","hasInitCount","guid");
			List<String> baseInfoList = new ArrayList<String>();
			baseInfoList.add(groupName);
			baseInfoList.add(duration);
			baseInfoList.add(durationDateType);
			baseInfoList.add(pointRate);
			baseInfoList.add(discountRate);
			baseInfoList.add(initValue);
			baseInfoList.add(initPoint);
			baseInfoList.add(cardPrice);
			baseInfoList.add(recommandPoint);
			baseInfoList.add(isRecommend);
			baseInfoList.add(memberRight);
			baseInfoList.add(meno);
			// In create mode the group does not exist yet, so it has no init-count flag and its
			// guid is left blank for addNewMemberGroup.
			if (id == 0) {// 创建会员
				baseInfoList.add("false");
				baseInfoList.add("");
				baseInfo.AddRow(baseInfoList);
				return true;
			} else if (id == 1) {// 编辑会员级别  主要是保存会员级别基本信息等
				// Both values come from groupMap, loaded by GetMemberGroupByGuid; until that load
				// has run they are null.
				baseInfoList.add(groupMap.get("HasInitCount"));
				baseInfoList.add(groupMap.get("Guid"));
				baseInfo.AddRow(baseInfoList);
				String methodName="MemberGroup/EditMemberGroup";
				Object[] obj = NetworkService.getRemoteClient().Call(methodName, new Object[] {baseInfo});
				for (int i = 0; i < obj.length; i++) {
					SplashScreen.myLog(i + " --- 编辑会员级别基本信息--- "+ obj[i]);
				}
				if (Boolean.parseBoolean(obj[0].toString())) {
					// Reloads the group so the shown fields match what the server saved.
					GetMemberGroupByGuid();
					return true;
				}
			}
		} catch (Exception ex) {
			ThrowException(ex);
			ex.printStackTrace();
			return false;
		}
		// Reached when the edit call does not return "true", with no message of its own; the
		// caller's message box reports the failure.
		return false;
	}

	// 保存会员级别 初始计次表 (info_01)
	public boolean saveMemberView01() {
		try {
			info_01 = new DataRecord();
			// Values are added in this column order for each row below.
			info_01.AddColumns("DurationDateType", "Count", "GoodsItemGuid","Duration", "MemberGroupGuid");
			if (countAdapter!=null) {
				for (Map<String, String> countMap : countAdapter.getList()) {
					List<String> countList = new ArrayList<String>();
					countList.add(countMap.get("DurationDateType"));
					countList.add(countMap.get("Count"));
					countList.add(countMap.get("GoodsItemGuid"));
					countList.add(countMap.get("Duration"));
					if (id == 0) {
						countList.add(countMap.get(""));
					} else if (id == 1) {
						countList.add(countMap.get("MemberGroupGuid"));
					}
					info_01.AddRow(countList);
				}
				if (id == 1) {
					String methodName="MemberGroup/SaveMemberGroupCounts";
					Object[] obj = NetworkService.getRemoteClient().Call(methodName, new Object[] {memberGroupGuid, info_01});
					for (int i = 0; i < obj.length; i++) {
						SplashScreen.myLog(i + " --- 编辑初始计次--- "+ obj[i]);
					}
					if (Boolean.valueOf(obj[0].toString())) {
						// Replaces the local rows with what the server now holds, through message
						// 0.
						getMemberGroupCount();
					}else{
						ShowToast(obj[1].toString());
						return false;
					}
				} else {
					return false;
				}
			}
		} catch (Exception ex) {
			ThrowException(ex);
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	// 保存会员级别 初始电子券表 (info_02)
	public boolean saveMemberView02() {
		try {
			DataRecord info_02 = new DataRecord();
			// The group guid fills the MemberGroupId column, then the coupon guid and the count,
			// in this order.
			info_02.AddColumns("MemberGroupId", "couponGuid", "Count");
			if (groupCouponAdapter!=null) {
				for (Map<String, String> couponMap : groupCouponAdapter.getList()) {
					List<String> groupCouponList = new ArrayList<String>();
					if (id == 0) {
						groupCouponList.add(couponMap.get(""));
					} else if (id == 1) {
						groupCouponList.add(couponMap.get("MemberGroupGuid"));
					}
					groupCouponList.add(couponMap.get("CouponGuid"));
					groupCouponList.add(couponMap.get("Count"));
					info_02.AddRow(groupCouponList);
				}
				if (id == 1) {
					String methodName="MemberGroup/SaveMemberGroupCoupon";
					Object[] obj = NetworkService.getRemoteClient().Call(methodName, new Object[] {memberGroupGuid, info_02});
					for (int i = 0; i < obj.length; i++) {
						SplashScreen.myLog(i + " --- 编辑初始电子劵--- "+ obj[i]);
					}
					if (Boolean.valueOf(obj[0].toString())) {
						// The reload clears the coupon list and fills it from the server,
						// refreshed through message 1.
						getMemberGroupCoupon();
					}else {
						ShowToast(obj[1].toString());
						return false;
					}
				} else {
					return false;
				}
			}
		} catch (Exception ex) {
			ThrowException(ex);
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	// 保存会员级别 充值规则表 (info_03)
	/**
	 * 1.创建新的会员级别 不能放入充值规则
	 * 2.编辑新的会员级别 可以放入充值规则
	 */
	public boolean saveMemberView03() {
		try {
			info_03 = new DataRecord();
			// Seven columns, filled in this order from the row keys the add button writes.
			info_03.AddColumns("MemberGroupId", "ValueAdd", "ValuePlus","PointPlus", "IntervalDays", "IntervalPlus","IntervalCount");
			if (valueRuleAdapter!=null) {
				for (Map<String, String> ruleMap : valueRuleAdapter.getList()) {
					
					List<String> valueRuleList = new ArrayList<String>();
					if (id == 0) {
						valueRuleList.add(ruleMap.get(""));
					} else if (id == 1) {
						valueRuleList.add(ruleMap.get("MemberGroupGuid"));
					}
					valueRuleList.add(ruleMap.get("ValueAdd"));
					valueRuleList.add(ruleMap.get("ValuePlus"));
					valueRuleList.add(ruleMap.get("PointPlus"));
					valueRuleList.add(ruleMap.get("IntervalDays"));
					valueRuleList.add(ruleMap.get("IntervalPlus"));
					valueRuleList.add(ruleMap.get("IntervalCount"));
					info_03.AddRow(valueRuleList);
				}
				if (id==1) {
					String methodName="MemberGroup/SaveMemberGroupValueRule";
					// The full list is sent each time, so a delete sends every remaining row.
					Object[] obj = NetworkService.getRemoteClient().Call(methodName, new Object[] {memberGroupGuid, info_03});
					for (int i = 0; i < obj.length; i++) {
						SplashScreen.myLog(i + " --- 编辑充值规则--- "+ obj[i]);
					}
					if (Boolean.valueOf(obj[0].toString())) {
						// reloaded from the UI thread, which owns the rule list
						UpdateView(new ViewUpdate() {
							@Override
							public void OnUpdate() {
								getMemberGroupValueRule();
							}
						});
					}
					ShowToast(obj[1].toString());
				}
				return true;
			}
		} catch (Exception ex) {
			ThrowException(ex);
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	// 保存会员级别 快速充值表 (info_04)
	public boolean saveMemberView04() {
		try {
			DataRecord info_04 = new DataRecord();
			// Row values follow this column order: group guid, start amount, end amount, then
			// rate.
			info_04.AddColumns("MemberGroupGuid", "ValueBegin", "ValueEnd","PresentationRate");
			if (valueShortValueRuleAdapter!=null) {
				for (Map<String, String> shortMap : valueShortValueRuleAdapter.getList()) {
					List<String> shortValueList = new ArrayList<String>();
					if (id == 0) {
						shortValueList.add(shortMap.get(""));
					} else if (id == 1) {
						shortValueList.add(shortMap.get("MemberGroupGuid"));
					}
					shortValueList.add(shortMap.get("ValueBegin"));
					shortValueList.add(shortMap.get("ValueEnd"));
					shortValueList.add(shortMap.get("PresentationRate"));
					info_04.AddRow(shortValueList);
				}
				if (id==1) {
					String methodName="MemberGroup/SaveMemberGroupShortValueRule";
					Object[] obj = NetworkService.getRemoteClient().Call(methodName, new Object[] {memberGroupGuid, info_04});
					for (int i = 0; i < obj.length; i++) {
						SplashScreen.myLog(i + " --- 编辑快速充值--- "+ obj[i]);
					}
					if (Boolean.valueOf(obj[0].toString())) {
						// reloaded from the UI thread, which owns the rule list
						UpdateView(new ViewUpdate() {
							@Override
							public void OnUpdate() {
								getShortValueRule();
							}
						});
					}
					// The server's text is shown whether the save worked or not.
					ShowToast(obj[1].toString());
				}
				return true;
			}
		} catch (Exception ex) {
			ThrowException(ex);
			ex.printStackTrace();
			return false;
		}
		return true;
	}


	//---------------------------------------------------------------------------------------------
	public void SetPanel(int tabIndex) {
		switch (tabIndex) {
		case 0:
			if (isFirstLoad.get(tabIndex)) {
				if (id==1) {
					ShowProDlg("正在加载 ...");
				}
				initViewInfo_01();
				// Set only after the init method returns, so an init that throws leaves the tab to
				// be bound again next time.
				isFirstLoad.set(tabIndex, false);
			}
			break;
		case 1:
			if (isFirstLoad.get(tabIndex)) {
				if (id==1) {
					ShowProDlg("正在加载 ...");
				}
				initViewInfo_04();
				isFirstLoad.set(tabIndex, false);
			}
			break;
		case 2:
			if (isFirstLoad.get(tabIndex)) {
				if (id==1) {
					ShowProDlg("正在加载 ...");
				}
				initViewInfo_05();
				isFirstLoad.set(tabIndex, false);
			}
			break;
		case 3:
			if (isFirstLoad.get(tabIndex)) {
				if (id==1) {
					ShowProDlg("正在加载 ...");
				}
				initViewInfo_02();
				isFirstLoad.set(tabIndex, false);
			}
			break;
		case 4:
			if (isFirstLoad.get(tabIndex)) {
				if (id==1) {
					ShowProDlg("正在加载 ...");
				}
				initViewInfo_03();
				isFirstLoad.set(tabIndex, false);
			}
			break;
		}
	}

	/****************************** 基础信息会员级别表(view_01) ********************************************/
	private EditText view_01_name;// 级别名称
	/**
	 * Disabled and pinned to 0 while the duration type is permanent.
	 */
	private NumericBox view_01_termBox;// 有效期限
	private Spinner view_01_termSp;// 有效期限类型
	private PercentBox view_01_piontBox;// 积分比例
	private PercentBox view_01_disCount;// 折扣比例
	private EditText view_01_initValueEd;// 初始储值
	private EditText view_01_initPointEd;// 初始积分
	private EditText view_01_cardPointEd;// 卡费
	/**
	 * Hidden, together with the field inside it, when the user lacks MemberRecommend.
	 */
	private LinearLayout recommendPointLl;//推荐积分栏
	private EditText view_01_recommendPointEd;// 推荐积分
	private LinearLayout recommendCheckLl;//推荐人必填栏
	private CheckBox view_01_recommendCheck;//推荐人必填checkbox
	private EditText view_01_memberRigthEd;// 会员权益
	private EditText view_01_meonEd;// 备注
	/**
	 * Inflated in initView and bound in initViewInfo_01.
	 */
	private View view_01;

	// 会员级别 查询到的信息
	private Map<String, String> groupMap = new HashMap<String, String>();

	/**
	 * Binds the base-info widgets, fills the duration-type spinner and, in edit mode, starts
	 * loading the group; setView01 fills the widgets once the load posts message -1. In create
	 * mode the form starts empty with duration 0 and the duration box disabled.
	 */
	public void initViewInfo_01() {
		view_01_name = (EditText) view_01.findViewById(R.id.membergroupinfo_01_name_tv);
		UpdateView(new ViewUpdate() {
			@Override
			public void OnUpdate() {
				UtilTool.getFocus(view_01_name);
			}
		});
		view_01_termBox = (NumericBox) view_01.findViewById(R.id.membergroupinfo_01_term_box);
		// The duration box takes no values below 0.
		view_01_termBox.setMinNumber(0);
		view_01_termSp = (Spinner) view_01.findViewById(R.id.membergroupinfo_01_term_sp);
		view_01_piontBox = (PercentBox) view_01.findViewById(R.id.membergroupinfo_01_point_box);
		view_01_disCount = (PercentBox) view_01.findViewById(R.id.membergroupinfo_01_discount_box);
		view_01_initValueEd = (EditText) view_01.findViewById(R.id.membergroupinfo_01_init_value_ed);
		view_01_initPointEd = (EditText) view_01.findViewById(R.id.membergroupinfo_01_init_point_ed);
		view_01_cardPointEd = (EditText) view_01.findViewById(R.id.membergroupinfo_01_card_point_ed);
		recommendPointLl = (LinearLayout) view_01.findViewById(R.id.membergroupinfo_01_11_08);
		view_01_recommendPointEd = (EditText) view_01.findViewById(R.id.membergroupinfo_01_recommend_point_ed);
		recommendCheckLl = (LinearLayout) view_01.findViewById(R.id.membergroupinfo_01_11_09);
		view_01_recommendCheck = (CheckBox) view_01.findViewById(R.id.membergroupinfo_01_recommend_check_ck);
		// The hidden recommend fields are still read by saveBaseInfo: in create mode they stay
		// empty and go out as "0" and "false", and in edit mode setView01 still fills them, so the
		// loaded values are sent back as they were.
		if (!permitionsRecommend.contains("MemberRecommend")) {
			recommendPointLl.setVisibility(View.GONE);
			view_01_recommendPointEd.setVisibility(View.GONE);
			recommendCheckLl.setVisibility(View.GONE);
			view_01_recommendCheck.setVisibility(View.GONE);
		}
		view_01_memberRigthEd = (EditText) view_01.findViewById(R.id.membergroupinfo_01_member_rigth_ed);
		view_01_meonEd = (EditText) view_01.findViewById(R.id.membergroupinfo_01_meon_ed);

		ArrayAdapter<String> termSpAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, termSpinnerStr);
		termSpAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		view_01_termSp.setAdapter(termSpAdapter);
		// Choosing permanent sets the duration to 0 and locks it; any other type unlocks the box
		// but keeps its text.
		view_01_termSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				if (position == 0) {
					view_01_termBox.setText("0");
					view_01_termBox.setEnabled(false);
				} else {
					view_01_termBox.setEnabled(true);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// 编辑会员级别 显示基本信息
		if (id==1) {
			// The widgets stay empty until message -1 reaches setView01.
			GetMemberGroupByGuid();
		}else {
			//新建会员级别
			view_01_termBox.setText("0");
			view_01_termBox.setEnabled(false);
		}
	}

	/*显示会员级别基础信息*/
	public void setView01() {
		UpdateView(new ViewUpdate() {
			@Override
			public void OnUpdate() {
				view_01_name.setText(groupMap.get("GroupName"));
				view_01_termBox.setText(groupMap.get("Duration"));
				int durationDateType = Integer.parseInt(groupMap.get("DurationDateType"));
				view_01_termSp.setSelection(durationDateType);
				if (durationDateType==0) {
					view_01_termBox.setText("0");
					view_01_termBox.setEnabled(false);
				}
				view_01_piontBox.setText(groupMap.get("PointRate"));
				view_01_disCount.setText(groupMap.get("DiscountRate"));
				view_01_initValueEd.setText(groupMap.get("InitValue"));
				view_01_initPointEd.setText(groupMap.get("InitPoint"));
				view_01_cardPointEd.setText(groupMap.get("CardPrice"));
				view_01_recommendPointEd.setText(groupMap.get("RecommandPoint"));
				// The box is checked only when the text is exactly "True"; any other text,
				// including "true", leaves it unchecked.
				view_01_recommendCheck.setChecked(groupMap.get("IsRecommend").equals("True"));
				view_01_memberRigthEd.setText(groupMap.get("MemberRight"));
				view_01_meonEd.setText(groupMap.get("Meno"));
			}
		});
	}

	/*****************************计次*********************************************************/
	//------------------计次
	private MemberGroupCountAdapter countAdapter;
	/**
	 * Inflated in initView from the _02 layout and bound in initViewInfo_02.
	 */
	private View countView;
	private Spinner view_02_noSp;// 消费项目
	private EditText view_02_noTime;// 次数
	private EditText view_02_durationEd;//期限
	private Spinner view_02_durationDateTypeSp;//期限类型选项
	private Button view_02_addBtn;// 添加
	private ListView view_02_initLv;// 计次列表
	private TextView membergroupinfo_02_no_data;// 计次没有数据

	/**
	 * Feeds both the consume-item spinner on the tab and the one in the edit dialog; their item
	 * ids are used as indexes into this list.
	 */
	private List<Map<String, String>> goodsList = new ArrayList<Map<String, String>>();// 全部计次项目

	/**
	 * Shared between the tab's spinner and each edit dialog's spinner.
	 */
	private MemberGroupGoodsAdpater mAdpater;// 计次项目适配器

	/**
	 * Handed to countAdapter; local adds, edits and deletes change it, and message 0 refreshes the
	 * list.
	 */
	private List<Map<String, String>> groupCountList = new ArrayList<Map<String, String>>(); // 会员级别初始计次列表

	/**
	 * Shared by the tab's duration-type spinner and the spinner in each edit dialog.
	 */
	private ArrayAdapter<String> termSpAdapter;
	
	/**
	 * Binds the initial-count tab. Rows are added, merged, edited or deleted only in the local
	 * list; nothing reaches the server until saveMemberView01 runs during the main save. It loads
	 * all consume items, and in edit mode the group's current counts.
	 */
	public void initViewInfo_02() {
		view_02_noSp = (Spinner) countView.findViewById(R.id.membergroupinfo_02_no_sp);
		view_02_noTime = (EditText) countView.findViewById(R.id.membergroupinfo_02_time_ed);
		view_02_durationEd = (EditText) countView.findViewById(R.id.membergroupinfo_02_term_editText);
		view_02_durationDateTypeSp = (Spinner) countView.findViewById(R.id.membergroupinfo_02_term_sp);
		view_02_addBtn = (Button) countView.findViewById(R.id.membergroupinfo_02_add_btn);
		view_02_initLv = (ListView) countView.findViewById(R.id.membergroupinfo_02_no_lv);
		membergroupinfo_02_no_data = (TextView) countView.findViewById(R.id.membergroupinfo_02_no_data);
		
		// The adapter wraps groupCountList, which the loaders and handlers change directly.
		countAdapter = new MemberGroupCountAdapter(this, groupCountList);
		view_02_initLv.setAdapter(countAdapter);

		mAdpater = new MemberGroupGoodsAdpater(this, goodsList, 1);
		view_02_noSp.setPrompt("消费项目");
		view_02_noSp.setAdapter(mAdpater);
		//期限类型
		termSpAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, termSpinnerStr);
		termSpAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		view_02_durationDateTypeSp.setAdapter(termSpAdapter);
		// Permanent sets the duration to 0 and locks it; any other type resets the duration to 1,
		// unlike the base-info spinner, which keeps the typed value.
		view_02_durationDateTypeSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				if (position == 0) {
					view_02_durationEd.setText("0");
					view_02_durationEd.setEnabled(false);
				} else {
					view_02_durationEd.setText("1");
					view_02_durationEd.setEnabled(true);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// Adds one count row. A row with the same goods, duration and type has the new count added
		// to it. For example, goods A, duration 1, type 3 with count 5 becomes 8 when 3 more are
		// added with the same values; a duration of 2 would create a second row instead.
		view_02_addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String MemberGroupGuid = memberGroupGuid;
				// The spinner's item id is taken as the index into goodsList, so the goods
				// adapter's ids must equal list positions.
				String GoodsItemGuid = goodsList.get((int) view_02_noSp.getSelectedItemId()).get("GoodsItemId");
				String Barcode = goodsList.get((int) view_02_noSp.getSelectedItemId()).get("Barcode");
				String GoodsItemName = goodsList.get((int) view_02_noSp.getSelectedItemId()).get("GoodsName");
				String Count = view_02_noTime.getText().toString();
				// Empty or zero counts are refused, as in the edit dialog.
				if ("".equals(Count) || Integer.parseInt(Count) <= 0) {
					ShowToast("次数必须大于0!");
					return;
				}
				String Duration = view_02_durationEd.getText().toString();
				String DurationDateType = (int) view_02_durationDateTypeSp.getSelectedItemId() + "";
				// The merge key is goods guid, duration and duration type together; the count does
				// not take part in it.
				boolean isOld = false;
				for (int i = 0; i < countAdapter.getList().size(); i++) {
					if ((countAdapter.getList().get(i).get("GoodsItemGuid").equals(GoodsItemGuid))
							&& (countAdapter.getList().get(i).get("Duration").equals(Duration)) 
							&&(countAdapter.getList().get(i).get("DurationDateType").equals(DurationDateType)) 
							) {
						// Counts are stored as text, so they are parsed, summed and written back
						// as text.
						int num = Integer.parseInt(countAdapter.getList().get(i).get("Count"));
						countAdapter.getList().get(i).put("Count", (num + Integer.parseInt(Count)) + "");
						isOld = true;
						break;
					}
				}
				if (!isOld) {
					Map<String, String> item = new HashMap<String, String>();
					// In create mode MemberGroupGuid is null here, because no group exists yet.
					item.put("MemberGroupGuid", MemberGroupGuid);
					item.put("GoodsItemGuid", GoodsItemGuid);
					item.put("Barcode", Barcode);
					item.put("GoodsItemName", GoodsItemName);
					item.put("Count", Count);
					item.put("Duration", Duration);
					item.put("DurationDateType", DurationDateType+"");
					countAdapter.addItem(item);
				}
				// Message 0 refreshes the list, scrolls to the last row and updates the empty
				// label.
				uiHandler.sendEmptyMessage(0);
			}
		});
		/**
		 * 初始计次项目编辑
		 */
		view_02_initLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2,long arg3) {
				Map<String, String> item = countAdapter.getList().get(arg2);
				View view = LinearLayout.inflate(MemberGroupInfo.this,
						R.layout.member_group_view_02_goods_item_dialog, null);
				final Spinner goodsItemSp = (Spinner) view.findViewById(R.id.member_view_02_goods_item_sp);
				goodsItemSp.setPrompt("消费项目");
				goodsItemSp.setAdapter(mAdpater);
				// When the row's goods guid is not among the loaded goods, the dialog starts on
				// the first item.
				int select = 0;
				for (int i = 0; i < goodsList.size(); i++) {
					if (goodsList.get(i).get("GoodsItemId").equals(item.get("GoodsItemGuid"))) {
						select = i;
						break;
					}
				}
				goodsItemSp.setSelection(select);
				final NumericBox count = (NumericBox) view.findViewById(R.id.member_view_01_goods_item_ed);
				final NumericBox Duration = (NumericBox) view.findViewById(R.id.member_view_01_goods_item_ed_Duration);
				final Spinner DurationDateType = (Spinner) view.findViewById(R.id.member_view_01_goods_item_ed_DurationDateType);
				// The dialog reuses the tab's adapter, so its positions are the same duration
				// types.
				DurationDateType.setAdapter(termSpAdapter);
				DurationDateType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						if (arg2 == 0) {
							Duration.setText("0");
							Duration.setEnabled(false);
						} else {
							Duration.setEnabled(true);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
				count.setText(item.get("Count"));
				Duration.setText(item.get("Duration"));
				// The stored type is parsed and used as the spinner position, so it must be a
				// number from 0 to 5.
				DurationDateType.setSelection(Integer.parseInt(item.get("DurationDateType")));
				Button okBtn = (Button) view.findViewById(R.id.member_view_01_goods_item_menuConfirm_ok);
				Button cancelBtn = (Button) view.findViewById(R.id.member_view_01_goods_item_menuConfirm_cancel);
				final Dialog builder = new Dialog(MemberGroupInfo.this);
				builder.setTitle("编辑计次项目");
				builder.setContentView(view);
				builder.show();
				builder.getWindow().setLayout(Global.getWidth() - 30,builder.getWindow().getAttributes().height - 50);
				okBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Empty, zero or negative counts are refused. Accepted edits change the
						// row in place and refresh through message 0.
						if ("".equals(count.getText().toString()) || Integer.parseInt(count.getText().toString()) <= 0) {
							ShowToast("次数必须大于0!");
						} else {
							// The edit overwrites only this row; unlike the add button it does not
							// merge into another row that ends up with the same goods, duration
							// and type.
							countAdapter.getList().get(arg2).put("GoodsItemName", goodsList.get((int) goodsItemSp.getSelectedItemId()).get("GoodsName"));
							countAdapter.getList().get(arg2).put("GoodsItemGuid",goodsList.get((int) goodsItemSp.getSelectedItemId()).get("GoodsItemId"));
							countAdapter.getList().get(arg2).put("Count",count.getText().toString());
							countAdapter.getList().get(arg2).put("Duration",Duration.getText().toString());
							countAdapter.getList().get(arg2).put("DurationDateType",(int) DurationDateType.getSelectedItemId()+"");
							uiHandler.sendEmptyMessage(0);
							builder.cancel();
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
		});
		/* 初始计次项目删除 */
		view_02_initLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			// Deletes a row after confirmation; the removal is local until the next save.
			// Returning true consumes the long press, so the tap listener does not fire as well.
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int arg2, long arg3) {
				
				ShowMsgBox("是否删除?", "提示", "确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The position captured at the long press is used as the index to
								// remove.
								countAdapter.getList().remove(arg2);
								uiHandler.sendEmptyMessage(0);
							}
						}, "取消", null);
				return true;
			}
		});
		
		// Goods are loaded in both modes because the spinner needs them; group counts only exist
		// in edit mode.
		getAllGoodsItem();// 获得所有计次项目
		if (id == 1) {
			getMemberGroupCount();// 获取会员级别的计次项目
		}
	}

	// 查询所有计次项目
	public void getAllGoodsItem() {
		// mAdpater must already exist, since both UI blocks below notify it.
		new Thread() {
			public void run() {
				try {
					// The cached Global goods list is shown at once, copied into the adapter's list.
					// The full list is then reloaded as page 0 with size Integer.MAX_VALUE into a
					// list of its own, which replaces the shown rows on the UI thread.
					UpdateView(new ViewUpdate() {
						@Override
						public void OnUpdate() {
							if (Global.getGoodsList().size() != 0) {
								goodsList.clear();
								goodsList.addAll(Global.getGoodsList());
								mAdpater.notifyDataSetChanged();
							}
						}
					});
					final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
					String methodName="MemberConsume/GetGoodsItemPaged";
					Object[] obj = NetworkService.getRemoteClient().Call(methodName, new Object[] {0,Integer.MAX_VALUE});
					for (int i = 0; i < obj.length; i++) {
						SplashScreen.myLog(i + " --- 获取所有消费项目--- "+ obj[i]);
					}
					// Rows are shown only when the count is positive and the reply has exactly two
					// parts. Otherwise the cached rows stay.
					if (Integer.parseInt(obj[0].toString()) > 0 && obj.length == 2) {
						DataRecord data = DataRecord.Parse(obj[1].toString());
						for (int i = 0; i < data.getRows().size(); i++) {
							Map<String, String> item = data.getRow(i);
							rows.add(item);
						}
						UpdateView(new ViewUpdate() {
							@Override
							public void OnUpdate() {
								goodsList.clear();
								goodsList.addAll(rows);
								// The fresh list is stored in Global so later screens can show it
								// right away.
								Global.setGoodsList(rows);
								mAdpater.notifyDataSetChanged();
							}
						});
					}
				} catch (Exception ex) {
					ThrowException(ex);
					ex.printStackTrace();
				}
			}
		}.start();
	}

	// 获取会员级别的计次项目
	public void getMemberGroupCount() {
		// Cleared first so a reload replaces the rows instead of adding to them.
		groupCountList.clear();
		new Thread() {
			public void run() {
				try {
					String methodName="MemberGroup/GetMemberGroupCountByTypeId";
					Object[] obj = NetworkService.getRemoteClient().Call(methodName, new Object[] { memberGroupGuid });
					for (int i = 0; i < obj.length; i++) {
						SplashScreen.myLog(i + " --- 获取初始计次--- "
								+ obj[i]);
					}
					if (Integer.parseInt(obj[0].toString()) > 0) {
						DataRecord data = DataRecord.Parse(obj[1].toString());
						// 遍历每一行
						for (int i = 0; i < data.getRows().size(); i++) {
							SplashScreen.myLog(i + " 初始计次---> "
									+ data.getRow(i));
							groupCountList.add(data.getRow(i));
							// 遍历每一列
							for (String key : data.getRow(i).keySet()) {
								SplashScreen.myLog(i + "  ---初始计次键值对---> " + key
										+ " --- " + data.getRow(i).get(key));
							}
						}
					} else {
						DismissProDlg();
					}
					uiHandler.sendEmptyMessage(0);
				} catch (Exception ex) {
					ThrowException(ex);
					ex.printStackTrace();
				}

			}
		}.start();
	}

	/*****************************电子券*********************************************************/
	//------------------电子券
	private Map<String, String> selectItem = new HashMap<String, String>();// 选中的电子券
	// 获取所有可赠送电子券
	private List<Map<String, String>> allCouponList = new ArrayList<Map<String, String>>();
	// 会员级别电子券
	private List<Map<String, String>> groupCouponList = new ArrayList<Map<String, String>>();

	/**
	 * Wraps allCouponList and serves the picker dialog's list.
	 */
	private MemberGroupAllCouponAdapter allCouponAdapter;
	/**
	 * Wraps groupCouponList, the coupons given to the group.
	 */
	private MemberGroupCouponAdapter groupCouponAdapter;
	private View couponView;
	/**
	 * Tapping the label opens the coupon picker; it then shows the chosen coupon's title.
	 */
	private TextView view_03_tv;// 会员级别电子券
	private NumericBox view_03_numEd; // 会员级别电子券数量
	private Button view_03_addBtn;// 增加电子券
	private ListView view_03_lv;// 会员级别电子券列表
	/**
	 * Replaced each time the picker dialog opens.
	 */
	private ListView view_03_dialog_lv;// 可选电子券对话框列表
	// 会员级别电子券没有数据
	private TextView membergroupinfo_03_no_data;

	/**
	 * Binds the initial-coupon tab. A coupon is picked from a dialog, then added with a count,
	 * merging into an existing row with the same coupon. Long press deletes locally. All coupons
	 * are loaded in both modes and the group's coupons only in edit mode.
	 */
	public void initViewInfo_03() {
		membergroupinfo_03_no_data = (TextView) couponView.findViewById(R.id.membergroupinfo_03_no_data);
		view_03_tv = (TextView) couponView.findViewById(R.id.membergroupinfo_03_tv);
		// Made before getAllCouponList runs, because that loader's UI blocks notify it.
		allCouponAdapter = new MemberGroupAllCouponAdapter(this, allCouponList);
		view_03_numEd = (NumericBox) couponView.findViewById(R.id.membergroupinfo_03_num_box);
		view_03_addBtn = (Button) couponView.findViewById(R.id.membergroupinfo_03_add_btn);
		view_03_lv = (ListView) couponView.findViewById(R.id.membergroupinfo_03_lv);
		// 依据会员级别显示会员级别电子券
		groupCouponAdapter = new MemberGroupCouponAdapter(this, groupCouponList);
		view_03_lv.setAdapter(groupCouponAdapter);

		getAllCouponList();// 获得所有的电子券
		/* 长按删除 */
		view_03_lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int arg2, long arg3) {
				ShowMsgBox("是否删除?", "提示", "确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Local removal only; the server sees it at the next save.
								groupCouponAdapter.getList().remove(arg2);
								uiHandler.sendEmptyMessage(1);
							}
						}, "取消", null);
				return false;
			}
		});
		view_03_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					View view = LinearLayout.inflate(MemberGroupInfo.this,R.layout.member_group_view_03_coupon_item_dialog, null);
					view_03_dialog_lv = (ListView) view.findViewById(R.id.member_group_view_03_dialog_listview);
					Button cancelBtn = (Button) view.findViewById(R.id.member_group_view_03_dialog_calcel_btn);
					// The same adapter serves every dialog opened, so it always shows the latest
					// coupon list.
					view_03_dialog_lv.setAdapter(allCouponAdapter);
					allCouponAdapter.notifyDataSetChanged();
					final Dialog builder = new Dialog(MemberGroupInfo.this);
					builder.setTitle("电子劵列表");
					builder.setContentView(view);
					builder.show();
					builder.getWindow().setLayout(Global.getWidth() - 30,
							builder.getWindow().getAttributes().height - 50);
					cancelBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							builder.cancel();
						}
					});
					view_03_dialog_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							// The tapped position indexes allCouponList directly; the chosen map
							// becomes the coupon the add button uses.
							selectItem = allCouponList.get(arg2);
							UpdateView(new ViewUpdate() {
								@Override
								public void OnUpdate() {
									view_03_tv.setText(selectItem.get("Title"));
									builder.cancel();
								}
							});
						}
					});
			}
		});
		// Adds the selected coupon with the typed count, or adds the count to the row that already
		// has that coupon. For example, a row with count 2 and 3 more of the same coupon gives 5.
		view_03_addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String count = view_03_numEd.getText().toString();
				// This local id hides the activity's id field inside the handler; it holds the
				// coupon's Id.
				String id = selectItem.get("Id");
				boolean isCheck = false;
				for (int i = 0; i < groupCouponAdapter.getList().size(); i++) {
					if (groupCouponAdapter.getList().get(i).get("CouponGuid")
							.equals(id)) {
						int num = Integer.parseInt(groupCouponAdapter.getList()
								.get(i).get("Count"));
						groupCouponAdapter
								.getList()
								.get(i)
								.put("Count",
										(num + Integer.parseInt(count)) + "");
						isCheck = true;
						break;
					}
				}
				if (!isCheck) {
					Map<String, String> item = new HashMap<String, String>();
					// The count passes through parseInt, so for example "03" is stored as "3".
					item.put("Count", Integer.parseInt(count) + "");
					item.put("CouponGuid", id);
					item.put("MemberGroupGuid", memberGroupGuid);
					item.put("GroupName", GroupName);
					item.put("Title", selectItem.get("Title"));
					groupCouponAdapter.addItem(item);
				}
				uiHandler.sendEmptyMessage(1);
			}
		});
		// Outside the click handler, id is the activity's mode field again.
		if (id == 1) {
			getMemberGroupCoupon();// 获取会员级别的电子劵
		}
	}

	// 查询所有电子券
	public void getAllCouponList() {
		new Thread() {
			public void run() {
				try {
					// The cached coupons are copied into the adapter's list; the reload fills a list
					// of its own, which replaces them on the UI thread.
					UpdateView(new ViewUpdate() {
						@Override
						public void OnUpdate() {
							if (Global.getCouponList().size() != 0) {
								allCouponList.clear();
								allCouponList.addAll(Global.getCouponList());
								allCouponAdapter.notifyDataSetChanged();
							}
						}
					});
					final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
					String methodName="MemberGroup/GetCanSendCouponSendPaged";
					Object[] obj = NetworkService.getRemoteClient().Call(methodName, new Object[] {0,Integer.MAX_VALUE});
					for (int i = 0; i < obj.length; i++) {
						SplashScreen.myLog(i + " --- 获取所有电子券--- "+ obj[i]);
					}
					if (Integer.parseInt(obj[0].toString()) > 0) {
						DataRecord data = DataRecord.Parse(obj[1].toString());
						for (int i = 0; i < data.getRows().size(); i++) {
							// Each row is copied into a new map, with every value turned into
							// text.
							Map<String, String> item = new HashMap<String, String>();
							for (String key : data.getRow(i).keySet()) {
								SplashScreen.myLog(i + "  ---所有电子劵键值对---> "
										+ key + " --- "
										+ data.getRow(i).get(key));
								item.put(key, data.getRow(i).get(key).toString());
							}
							rows.add(item);
						}
						UpdateView(new ViewUpdate() {
							@Override
							public void OnUpdate() {
								allCouponList.clear();
								allCouponList.addAll(rows);
								Global.setCouponList(rows);
								allCouponAdapter.notifyDataSetChanged();
								// Picks the first coupon and shows its title.
								selectItem = allCouponList.get(0);
								view_03_tv.setText(selectItem.get("Title"));
							}
						});
					}
				} catch (Exception ex) {
					ThrowException(ex);
					ex.printStackTrace();
				}

			}
		}.start();
	}

	/**
	 * Same pattern as getMemberGroupCount for coupons, with paging arguments 0 and
	 * Integer.MAX_VALUE; the list is cleared first and message 1 refreshes it.
	 */
	public void getMemberGroupCoupon() {
		groupCouponList.clear();
		new Thread() {
			public void run() {
				try {
					String methodName="MemberGroup/GetMemberCouponRuleByTypeId";
					Object[] obj = NetworkService.getRemoteClient().Call(methodName, new Object[] { memberGroupGuid ,0 ,Integer.MAX_VALUE});
					for (int i = 0; i < obj.length; i++) {
						SplashScreen.myLog(i + " --- 获取初始电子劵--- "
								+ obj[i]);
					}
					if (Integer.parseInt(obj[0].toString()) > 0) {
						DataRecord data = DataRecord.Parse(obj[1].toString());
						// 遍历每一行
						for (int i = 0; i < data.getRows().size(); i++) {
							SplashScreen.myLog(i + " 初始电子劵---> "
									+ data.getRow(i));
							groupCouponList.add(data.getRow(i));
							// 遍历每一列
							for (String key : data.getRow(i).keySet()) {
								SplashScreen.myLog(i + "  ---初始电子劵键值对---> " + key
										+ " --- " + data.getRow(i).get(key));
							}
						}
					} else {
						// A zero count dismisses the dialog here, and message 1 still follows so
						// the empty label shows.
						DismissProDlg();
					}
					uiHandler.sendEmptyMessage(1);
				} catch (Exception ex) {
					ThrowException(ex);
					ex.printStackTrace();
				}

			}
		}.start();
	}

	/****************************** 充值规则 ********************************************/
	private View valueRuleView;
	/**
	 * Lists the group's recharge rules by the RuleName text.
	 */
	private ListView view_04_lv;// 会员级别充值规则列表
	private EditText view_04_tv01;// 充值数
	private EditText view_04_tv02;// 赠送金额
	private EditText view_04_tv03;// 赠送积分
	private EditText view_04_tv04;// 每隔天数
	private EditText view_04_tv05;// 每次赠送
	private EditText view_04_tv06;// 返赠次数
	private Button view_04_addBtn;// 添加
	private TextView membergroupinfo_04_no_data;// 没数据
	//充值规则列表
	private List<Map<String, String>> groupValueRuleList = new ArrayList<Map<String, String>>();

	/**
	 * Shows each row's RuleName text; it wraps groupValueRuleList.
	 */
	private MemberGroupValueRuleAdapter valueRuleAdapter;

	/**
	 * Binds the recharge-rule tab. The add button checks the six fields in order and stops at the
	 * first one that is not numeric, focusing it. It then builds a readable summary and adds the
	 * rule locally. In edit mode each add and each delete saves the whole list to the server on a
	 * worker thread.
	 */
	public void initViewInfo_04() {
		view_04_tv01 = (EditText) valueRuleView.findViewById(R.id.membergroupinfo_04_tv_01);
		view_04_tv02 = (EditText) valueRuleView.findViewById(R.id.membergroupinfo_04_tv_02);
		view_04_tv03 = (EditText) valueRuleView.findViewById(R.id.membergroupinfo_04_tv_03);
		view_04_tv04 = (EditText) valueRuleView.findViewById(R.id.membergroupinfo_04_tv_04);
		view_04_tv05 = (EditText) valueRuleView.findViewById(R.id.membergroupinfo_04_tv_05);
		view_04_tv06 = (EditText) valueRuleView.findViewById(R.id.membergroupinfo_04_tv_06);
		view_04_addBtn = (Button) valueRuleView.findViewById(R.id.membergroupinfo_04_add_btn);
		membergroupinfo_04_no_data = (TextView) valueRuleView.findViewById(R.id.membergroupinfo_04_no_data);
		view_04_lv = (ListView) valueRuleView.findViewById(R.id.membergroupinfo_04_lv);

		// The third argument names the key whose text each row shows.
		valueRuleAdapter = new MemberGroupValueRuleAdapter(this, groupValueRuleList, "RuleName");
		view_04_lv.setAdapter(valueRuleAdapter);

		view_04_addBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String str01 = view_04_tv01.getText().toString();
				final String str02 = view_04_tv02.getText().toString();
				final String str03 = view_04_tv03.getText().toString();
				final String str04 = view_04_tv04.getText().toString();
				final String str05 = view_04_tv05.getText().toString();
				final String str06 = view_04_tv06.getText().toString();

				if (!UtilTool.isNumeric(str01)) {
					ShowMsgBox("充值数输入有误!", "提示", "确定 ",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									UtilTool.getFocus(view_04_tv01);
								}
							});
				} else if (!UtilTool.isNumeric(str02)) {
					ShowMsgBox("赠送金额输入有误!", "提示", "确定 ",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									UtilTool.getFocus(view_04_tv02);
								}
							});
				} else if (!UtilTool.isNumeric(str03)) {
					ShowMsgBox("赠送积分输入有误!", "提示", "确定 ",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									UtilTool.getFocus(view_04_tv03);
								}
							});
				} else if (!UtilTool.isNumeric(str04)) {
					ShowMsgBox("每隔天数输入有误!", "提示", "确定 ",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									UtilTool.getFocus(view_04_tv04);
								}
							});
				} else if (!UtilTool.isNumeric(str05)) {
					ShowMsgBox("每次赠送输入有误!", "提示", "确定 ",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									UtilTool.getFocus(view_04_tv05);
								}
							});
				} else if (!UtilTool.isNumeric(str06)) {
					ShowMsgBox("返赠输入有误!", "提示", "确定 ",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									UtilTool.getFocus(view_04_tv06);
								}
							});
				} else {
					// The zero checks on amount, interval days and per-time gift run only when the
					// return count is above 0; only an exact zero is refused.
					if (Double.parseDouble(str06) > 0) {
						if (Double.parseDouble(str01) == 0) {
							ShowMsgBox("充值数不能小于1!", "提示", "确定 ",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											UtilTool.getFocus(view_04_tv01);
										}
									});
							return;
						}
						if (Double.parseDouble(str04) == 0) {
							ShowMsgBox("每隔天数不能小于1!", "提示", "确定 ",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											UtilTool.getFocus(view_04_tv04);
										}
									});
							return;
						}
						if (Double.parseDouble(str05) == 0) {
							ShowMsgBox("每次赠送不能小于1!", "提示", "确定 ",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											UtilTool.getFocus(view_04_tv05);
										}
									});
							return;
						}
					}
					// Worked example: ValueAdd 100, ValuePlus 20, IntervalDays 30, IntervalPlus
					// 10, IntervalCount 3. This gives first 120.0 and total 10*3+20 = 50.0.
					// Both are doubles, so the text shows ".0".
					Double frist = Double.parseDouble(str01)+Double.parseDouble(str02);
					Double total =Double.parseDouble(str05)
							*Double.parseDouble(str06)
							+Double.parseDouble(str02);
					String temp = "充值 "+str01+" 元，首次到账 "+frist+" 元和 "+str03+" 积分，后续每隔 "
							+str04+" 天，每次赠送 "+str05+" 元，共返赠 "+str06+" 次，合计赠送 "
							+total+" 元。";
					// These keys are the ones saveMemberView03 reads when it builds the record.
					Map<String, String> item = new HashMap<String, String>();
					item.put("RuleName", temp);
					item.put("MemberGroupGuid", memberGroupGuid);
					item.put("ValueAdd", str01 + "");
					item.put("ValuePlus", str02 + "");
					item.put("PointPlus", str03 + "");
					item.put("IntervalDays", str04 + "");
					item.put("IntervalPlus",str05 + "");
					item.put("IntervalCount", str06 + "");
					valueRuleAdapter.addItem(item);
					// In create mode message 2 carries no rows, so the rule just added is only
					// refreshed, not appended a second time.
					if (id == 0) {
						// 新建会员
						uiHandler.sendEmptyMessage(2);
					} else if (id == 1){
						// 编辑会员 充值规则保存
						// the save calls the server, so it runs off the UI thread
						new Thread() {
							public void run() {
								saveMemberView03();
							}
						}.start();
					}
				}
			}
		});

		/* 充值规则列表长按 */
		view_04_lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int arg2, long arg3) {
				ShowMsgBox("是否删除?", "提示", "确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Removed before the save so the server receives the list without
								// this row.
								valueRuleAdapter.getList().remove(arg2);
								// the save calls the server, so it runs off the UI thread
								new Thread() {
									public void run() {
										saveMemberView03();
									}
								}.start();
							}
						}, "取消", null);
				return false;
			}
		});

		//刷新所有充值规则
		if (id == 1) {
			getMemberGroupValueRule();// 获取会员级别的充值规则
		}
	}

	// 获取会员级别的充值规则
	public void getMemberGroupValueRule() {
		// Cleared first so message 2's append replaces the old rows instead of adding to them.
		groupValueRuleList.clear();
		new Thread() {
			public void run() {
				try {
					String methodName="MemberGroup/GetMemberGroupValueRuleByTypeId";
					Object[] obj = NetworkService.getRemoteClient().Call(methodName, new Object[] {memberGroupGuid });
					for (int i = 0; i < obj.length; i++) {
						SplashScreen.myLog(i + " --- 获取充值规则--- " + obj[i]);
					}
					// the rows join the list on the UI thread, in message 2
					List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
					if (Integer.parseInt(obj[0].toString()) > 0) {
						DataRecord data = DataRecord.Parse(obj[1].toString());
						// 遍历每一行
						for (int i = 0; i < data.getRows().size(); i++) {
							SplashScreen.myLog(i + " 初始充值规则---> "
									+ data.getRow(i));
							rows.add(data.getRow(i));
							// 遍历每一列
							for (String key : data.getRow(i).keySet()) {
								SplashScreen.myLog(i + "  ---充值规则键值对---> " + key
										+ " --- " + data.getRow(i).get(key));
							}
						}
					}
					uiHandler.obtainMessage(2, rows).sendToTarget();
				} catch (Exception ex) {
					ThrowException(ex);
					ex.printStackTrace();
				}

			}
		}.start();
	}

	/*****************************快速充值*********************************************************/
	//----------------------快速充值
	private View shortValueRuleView;
	private EditText view_05_ed01;// 开始充值
	private EditText view_05_ed02;// 结束充值
	private PercentBox view_05_nBox;// 赠送比例
	private Button view_05_addBtn; // 添加
	private ListView view_05_lv;// 快速充值列表
	/**
	 * Shown by message 3 when the quick-rule list is empty.
	 */
	private TextView membergroupinfo_05_no_data;
	//快速充值规则列表
	private List<Map<String, String>> groupShortValueRuleList = new ArrayList<Map<String, String>>();

	/**
	 * Same adapter class as the recharge rules, also showing each row's RuleName text; it wraps
	 * groupShortValueRuleList.
	 */
	private MemberGroupValueRuleAdapter valueShortValueRuleAdapter;

	/**
	 * Binds the quick-recharge tab. Only the start and end amounts are checked to be numeric
	 * before a rule is built. In edit mode each add or delete saves the whole list to the server
	 * on a worker thread.
	 */
	public void initViewInfo_05() {
		view_05_ed01 = (EditText) shortValueRuleView.findViewById(R.id.membergroupinfo_05_tv_01);
		view_05_ed02 = (EditText) shortValueRuleView.findViewById(R.id.membergroupinfo_05_tv_02);
		view_05_nBox = (PercentBox) shortValueRuleView.findViewById(R.id.membergroupinfo_05_nb);
		view_05_addBtn = (Button) shortValueRuleView.findViewById(R.id.membergroupinfo_05_add_btn);
		view_05_lv = (ListView) shortValueRuleView.findViewById(R.id.membergroupinfo_05_lv);
		membergroupinfo_05_no_data = (TextView) shortValueRuleView.findViewById(R.id.membergroupinfo_05_no_data);
		valueShortValueRuleAdapter = new MemberGroupValueRuleAdapter(this,groupShortValueRuleList, "RuleName");
		view_05_lv.setAdapter(valueShortValueRuleAdapter);
		view_05_addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String ValueBegin = view_05_ed01.getText().toString();
				final String ValueEnd = view_05_ed02.getText().toString();
				final String PresentationRate = view_05_nBox.getText().toString();
				if (!UtilTool.isNumeric(ValueBegin)) {
					ShowMsgBox("开始充值金额输入有误!", "提示", "确定 ",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									UtilTool.getFocus(view_05_ed01);
								}
							});
				} else if (!UtilTool.isNumeric(ValueEnd)) {
					ShowMsgBox("结束充值金额输入有误!", "提示", "确定 ",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									UtilTool.getFocus(view_05_ed02);
								}
							});
				} else {
					// Example: start 100, end 500 and rate 10 give "充值在 100 元，与 500 元  之间的赠送比例为
					// 10%".
					String trmp = "充值在 " + ValueBegin + " 元，与 "
							+ ValueEnd + " 元  之间的赠送比例为 "
							+ PresentationRate + "%";
					Map<String, String> item = new HashMap<String, String>();
					item.put("RuleName", trmp);
					item.put("MemberGroupGuid", memberGroupGuid);
					item.put("ValueBegin", ValueBegin + "");
					item.put("ValueEnd", ValueEnd + "");
					item.put("PresentationRate", PresentationRate + "");
					valueShortValueRuleAdapter.addItem(item);
					// In create mode message 3 carries no rows, so the local list is only
					// refreshed.
					if (id == 0) {
						// 新建会员
						uiHandler.sendEmptyMessage(3);
					} else if (id == 1){
						// 编辑会员
						// the save calls the server, so it runs off the UI thread
						new Thread() {
							public void run() {
								saveMemberView04();
							}
						}.start();
					}
				}

			}
		});

		view_05_lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int arg2, long arg3) {
				ShowMsgBox("是否删除?", "提示", "确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Removed before the save so the server receives the list without
								// this row.
								valueShortValueRuleAdapter.getList().remove(arg2);
								// the save calls the server, so it runs off the UI thread
								new Thread() {
									public void run() {
										saveMemberView04();
									}
								}.start();
							}
						}, "取消", null);
				return false;
			}
		});

		if (id == 1) {
			getShortValueRule();// 获取会员级别的快速充值
		}

	}

	// 获取快速充值规则
	public void getShortValueRule() {
		// Unlike the recharge-rule loader, nothing is cleared before the call.
		new Thread() {
			public void run() {
				try {
					String methodName="MemberGroup/GetShortValueRuleByGroupId";
					Object[] obj = NetworkService.getRemoteClient().Call(methodName,new Object[] {memberGroupGuid });
					for (int i = 0; i < obj.length; i++) {
						SplashScreen.myLog(i + " --- 获取快速充值规则--- " + obj[i]);
					}
					// The list is cleared only when rows come back. A zero result keeps the
					// current rows and still sends message 3. The rows replace the list's on the UI
					// thread, in the message.
					List<Map<String, String>> rows = null;
					if (Integer.parseInt(obj[0].toString()) > 0) {
						rows = new ArrayList<Map<String, String>>();
						DataRecord data = DataRecord.Parse(obj[1].toString());
						// 遍历每一行
						for (int i = 0; i < data.getRows().size(); i++) {
							SplashScreen.myLog(i + " 快速充值规则---> "+ data.getRow(i));
							rows.add(data.getRow(i));
							// 遍历每一列
							for (String key : data.getRow(i).keySet()) {
								SplashScreen.myLog(i+ "  ---快速充值规则键值对---> "
												+ key + " --- "
												+ data.getRow(i).get(key));
							}
						}
					}
					uiHandler.obtainMessage(3, rows).sendToTarget();
				} catch (Exception ex) {
					ThrowException(ex);
					ex.printStackTrace();
				}
			}
		}.start();
	}

	/*****************************管理费规则*********************************************************/
	private View view_06;

	// ---------------------------------------------------------------------------------------------

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// Stays 0 when the checked button is not in mRadioButton, which selects the blank page 0.
		int currentPosition = 0;
		for (int i = 0; i < mRadioButton.size(); i++)
		{
			if (mRadioButton.get(i).getId() == checkedId)
			{
				// 当滑动时，RadioGroup的check改变，虚线滑动
				currentPosition = i + 1;
				break;
			}
		}
		SplashScreen.myLog(mChangeListener.getPosition() + " ===" + currentPosition + "   ===滑动了-------------> " + checkedId);
		// 1.新建会员级别不能跳 其他
		if (id == 0 && checkedId != R.id.membergroupinfo_btn1) {
			mViewPager.setCurrentItem(1);
			ShowMsgBox("请您先保存当前会员级别", "提示", "确定", null);
		} else {
			TranslateAnimation animation = null;
			if (checkedId == R.id.membergroupinfo_btn1)
			{
				// SetPanel takes the button number minus one, while the page comes from the
				// button's place in the filtered list. For example, with the two recharge tabs
				// removed, button 4 is list index 1 and goes to page 2, while SetPanel(3) still
				// binds the count tab.
				animation = new TranslateAnimation(mCurrentCheckedRadioLeft, getResources().getDimension(R.dimen.rdo1), 0f, 0f);
				SetPanel(0);
				mViewPager.setCurrentItem(currentPosition);
			} else if (checkedId == R.id.membergroupinfo_btn2)
			{

				animation = new TranslateAnimation(mCurrentCheckedRadioLeft, getResources().getDimension(R.dimen.rdo2), 0f, 0f);
				SetPanel(1);
				mViewPager.setCurrentItem(currentPosition);
			} else if (checkedId == R.id.membergroupinfo_btn3)
			{
				animation = new TranslateAnimation(mCurrentCheckedRadioLeft, getResources().getDimension(R.dimen.rdo3), 0f, 0f);
				SetPanel(2);
				mViewPager.setCurrentItem(currentPosition);
			} else if (checkedId == R.id.membergroupinfo_btn4)
			{

				animation = new TranslateAnimation(mCurrentCheckedRadioLeft, getResources().getDimension(R.dimen.rdo4), 0f, 0f);
				SetPanel(3);
				mViewPager.setCurrentItem(currentPosition);
			} else if (checkedId == R.id.membergroupinfo_btn5)
			{
				animation = new TranslateAnimation(mCurrentCheckedRadioLeft, getResources().getDimension(R.dimen.rdo5), 0f, 0f);
				SetPanel(4);
				mViewPager.setCurrentItem(currentPosition);
			} else if (checkedId == R.id.membergroupinfo_btn6) {
				animation = new TranslateAnimation(mCurrentCheckedRadioLeft, getResources().getDimension(R.dimen.rdo6), 0f, 0f);
				// SetPanel has no case for index 5, so nothing is bound.
				SetPanel(5);
				mViewPager.setCurrentItem(currentPosition);
			}
			AnimationSet animationSet = new AnimationSet(true);
			animationSet.addAnimation(animation);
			animationSet.setFillBefore(false);
			// Fill-after keeps the indicator at its new spot once the 100 ms slide ends.
			animationSet.setFillAfter(true);
			animationSet.setDuration(100);
			mImageView.startAnimation(animationSet);
			// Read from the buttons' checked state, which also restyles their backgrounds.
			mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
			// Scrolls the tab strip so the checked tab sits one rdo2 width from the left edge.
			mHorizontalScrollView.smoothScrollTo((int) mCurrentCheckedRadioLeft
					- (int) getResources().getDimension(R.dimen.rdo2), 0);
		}
	}

	/**
	 * 获取当前被选中的RadioButton距离左侧的距离
	 *
	 * @return 距离左侧的距离
	 */
	private float getCurrentCheckedRadioLeft()
	{
		if (mRadioButton1.isChecked())
		{
			SetDisplayStyle(mRadioButton1, mRadioButton2, mRadioButton3,
					mRadioButton4, mRadioButton5, mRadioButton6);
			return getResources().getDimension(R.dimen.rdo1);
		} else if (mRadioButton2.isChecked())
		{
			SetDisplayStyle(mRadioButton2, mRadioButton1, mRadioButton3,
					mRadioButton4, mRadioButton5, mRadioButton6);
			return getResources().getDimension(R.dimen.rdo2);
		} else if (mRadioButton3.isChecked())
		{
			SetDisplayStyle(mRadioButton3, mRadioButton2, mRadioButton1,
					mRadioButton4, mRadioButton5, mRadioButton6);
			return getResources().getDimension(R.dimen.rdo3);
		} else if (mRadioButton4.isChecked())
		{
			SetDisplayStyle(mRadioButton4, mRadioButton2, mRadioButton3,
					mRadioButton1, mRadioButton5, mRadioButton6);
			return getResources().getDimension(R.dimen.rdo4);
		} else if (mRadioButton5.isChecked())
		{
			SetDisplayStyle(mRadioButton5, mRadioButton2, mRadioButton3,
					mRadioButton4, mRadioButton1, mRadioButton6);
			return getResources().getDimension(R.dimen.rdo5);
		} else if (mRadioButton6.isChecked())
		{
			SetDisplayStyle(mRadioButton6, mRadioButton2, mRadioButton3,
					mRadioButton4, mRadioButton5, mRadioButton1);
			return getResources().getDimension(R.dimen.rdo6);
		}
		return 0f;
	}

	/**
	 * The first argument gets the pressed color and the other five the normal one, so callers pass
	 * the checked button first.
	 */
	private void SetDisplayStyle(RadioButton btn1, RadioButton btn2,
			RadioButton btn3, RadioButton btn4, RadioButton btn5,
			RadioButton btn6)
	{
		btn1.setBackgroundResource(R.color.radiobg_press);
		btn2.setBackgroundResource(R.color.radiobg_normal);
		btn3.setBackgroundResource(R.color.radiobg_normal);
		btn4.setBackgroundResource(R.color.radiobg_normal);
		btn5.setBackgroundResource(R.color.radiobg_normal);
		btn6.setBackgroundResource(R.color.radiobg_normal);
	}

}
