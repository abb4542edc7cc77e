/*
 * Runs a settings screen inside a parent activity group: a five-button radio strip sits above a
 * ViewPager of seven inflated pages, and blank pages sit at both ends. Choosing tab k calls
 * SetPanel(k), which records panelIndex and loads that tab's content once, then shows pager page
 * k+1. The confirm menu item uses panelIndex to pick a save routine. Profile and password edits go
 * to remote calls on worker threads; the other tabs write local tables and SharedPreferences. The
 * static vector and otherVector are filled by iniList and iniOther after a short delay, and go and
 * otherSetting later read them.
 */
package draderel.AndroidClient.AndroidClient;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import draderel.AndroidClient.CommonModule.DeviceListAct;
import draderel.AndroidClient.Components.Adapter.MyPagerAdapter;
import draderel.AndroidClient.Components.Adapter.ShortCutAdapter;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Communication.BluetoothService;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.IModule;
import draderel.AndroidClient.Components.Mglobal;
import draderel.AndroidClient.Components.MyPagerOnPageChangeListener;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.UI.MenuItem;
import draderel.AndroidClient.Components.UI.NumericBox;
import draderel.AndroidClient.Components.Utility;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;
import draderel.AndroidClient.tools.UtilTool;

/**
 * 设置界面
 */
public class SettingAct extends BaseActivityChild implements RadioGroup.OnCheckedChangeListener {

	private RadioGroup mRadioGroup;
	private RadioButton mRadioButton1;
	private RadioButton mRadioButton2;
	private RadioButton mRadioButton3;
	private RadioButton mRadioButton4;
	private RadioButton mRadioButton5;
	private ArrayList<RadioButton> mRadioButton;
	private ImageView mImageView;
	/**
	 * X offset of the indicator image under the selected tab; each tab change uses it as the start
	 * point of the next slide animation.
	 */
	private float mCurrentCheckedRadioLeft;// 当前被选中的RadioButton距离左侧的距离

	private HorizontalScrollView mHorizontalScrollView;// 上面的水平滚动控件

	private ViewPager mViewPager;// 下方的可横向拖动的控件

	private ArrayList<View> mViews;// 用来存放Viewpager中的view
	/**
	 * Tab index 0 to 4 of the active settings panel, set by SetPanel; the confirm handler chooses
	 * its save routine from this value, and the pager page is always this value plus one.
	 */
	private int panelIndex = 0;
	private TextView txtUserAccount;
	private TextView txtUserGroup;
	private TextView txtStoreName;
	private EditText edtTrueName;
	private EditText edtFixPhone;
	private EditText edtMobile;
	private EditText edtOldPwd;
	private EditText edtNewPwd;
	private EditText edtRepeatNewPwd;
	private String sql;
	private EditText localPhoneNum;
	private ArrayAdapter<String> adap;
	private String[] address;
	private Spinner bluetoothDecName;
	private Button search;
	// 设备
	private BluetoothDevice device;
	/**
	 * Static so the list is shared across instances; initComponents replaces it with a new empty
	 * Vector and iniList fills it with one map per module (TEXT, KeyName, PICID, IsChecked
	 * "1"/"0").
	 */
	public static Vector<Map<String, String>> vector;
	/**
	 * Print item maps built by iniOther from the Parameters table; otherSetting writes their
	 * IsChecked values back to the same table.
	 */
	public static Vector<Map<String, String>> otherVector;
	/**
	 * Static, so one Bluetooth service reference outlives any single SettingAct; onDestroy and the
	 * clear branches in otherSetting stop it and reset it to null.
	 */
	private static BluetoothService mService = null;
	// 本地蓝牙适配器
	private BluetoothAdapter mBluetoothAdapter = null;

	// 加载的第一个页面
	private boolean isFirst = true;
	private ListView listView;// 快捷菜单选择
	private android.widget.EditText printChoose;// 打印格式选择
	private NumericBox printCount;
	private NumericBox printSpace;
	private ShortCutAdapter shortCutAdapter;
	private CheckBox checkBox_readIc;
	private CheckBox checkBoxPhone;// 来电拦截复选框
	private CheckBox localPrintCheckBox, autoPrintCheckBox;// 本地打印复选框、自动打印复选框

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// iniController must run before iniListener, which attaches listeners to the views it
		// looks up, and iniVariable must run before initComponents, which reads widgets out of
		// mViews.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.androidclient_settings);
		iniController();
		iniListener();
		iniVariable();

		initComponents();
		initData();
	}

	/**
	 * Delays the pager jump, the spinner setup and the list building by 100 ms, and sets the title
	 * and back button text at once.
	 */
	public void initData() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// isFirst limits the initial page jump to a single run. A "PrintAct" extra opens
				// page 3 (the other settings page with the printer spinner); otherwise page 1
				// (staff info) is shown.
				if (isFirst) {
					isFirst = false;
					if (getIntent().hasExtra("PrintAct")) {
						mViewPager.setCurrentItem(3);
					} else {
						mViewPager.setCurrentItem(1);
					}
				}
				Cursor cursor = getDB().query("Select * from BTAddress");
				// The stored BTAddress value is a comma-separated list of spinner entries, for
				// example "A,B" gives two entries. With no row or an empty value, a single
				// placeholder entry is shown, and otherSetting treats that entry as no device
				// chosen.
				if (cursor.getCount() > 0) {
					if (cursor.getString(1).length() > 0) {
						address = new String[cursor.getString(1).split(",").length];
						address = cursor.getString(1).split(",");
						adap = new ArrayAdapter<String>(SettingAct.this, android.R.layout.simple_spinner_item, address);
					} else {
						adap = new ArrayAdapter<String>(SettingAct.this, android.R.layout.simple_spinner_item,
								new String[] { "没有配对的设备" });
					}
				} else {
					adap = new ArrayAdapter<String>(SettingAct.this, android.R.layout.simple_spinner_item,
							new String[] { "没有配对的设备" });
				}
				cursor.close();
				// The spinner is looked up here rather than in initComponents, so otherSetting and
				// onActivityResult depend on this delayed block having already run.
				bluetoothDecName = (Spinner) mViews.get(3).findViewById(R.id.bluetoothname);
				bluetoothDecName.setAdapter(adap);
				adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				bluetoothDecName.setPrompt("请选择设备");

				shortCutAdapter = new ShortCutAdapter(SettingAct.this);

				// Both lists are built after the adapter is created; the shortcut list is only
				// attached to its ListView when the shortcut tab is first shown.
				iniList();
				iniOther();
			}
		}, 100);
		this.setTitle("设置");
		this.setButtonContent("返回");
	}

	/**
	 * 初始化控件
	 */
	private void iniController() {
		mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		mRadioButton1 = (RadioButton) findViewById(R.id.btn1);
		mRadioButton2 = (RadioButton) findViewById(R.id.btn2);
		mRadioButton3 = (RadioButton) findViewById(R.id.btn3);
		mRadioButton4 = (RadioButton) findViewById(R.id.btn4);
		mRadioButton5 = (RadioButton) findViewById(R.id.btn5);
		mRadioButton = new ArrayList<RadioButton>();
		mImageView = (ImageView) findViewById(R.id.img1);
		mRadioButton.add(mRadioButton1);
		mRadioButton.add(mRadioButton2);
		mRadioButton.add(mRadioButton3);
		mRadioButton.add(mRadioButton4);
		mRadioButton.add(mRadioButton5);
		
		// On any machine type other than 0, the third tab is relabelled for print settings,
		// matching the rows initComponents hides on that page.
		if(Mglobal.whichMachine != 0){
			mRadioButton3.setText("打印设置");
		}

		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);

		mViewPager = (ViewPager) findViewById(R.id.pager);
	}

	/**
	 * 初始化监听器
	 */
	private void iniListener() {
		mRadioGroup.setOnCheckedChangeListener(this); // 设置mRadioGroup的状态改变监听器
		// The pager listener gets the same ordered list of five buttons, so button position i
		// lines up with pager page i+1.
		mViewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener(mViewPager, mRadioButton));

	}

	/**
	 * 初始化变量
	 */
	private void iniVariable() {
		// Seven pages in a fixed order, and later code reaches them by position: 1 staff info, 2
		// password, 3 other settings, 4 shortcuts, 5 local print. Pages 0 and 6 are the same blank
		// layout placed at each end.
		mViews = new ArrayList<View>();
		mViews.add(getLayoutInflater().inflate(R.layout.businesscenter_main_null, null));
		mViews.add(getLayoutInflater().inflate(R.layout.androidclient_settings_staffinfo, null));
		mViews.add(getLayoutInflater().inflate(R.layout.androidclient_settings_password, null));
		mViews.add(getLayoutInflater().inflate(R.layout.androidclient_settings_others, null));
		mViews.add(getLayoutInflater().inflate(R.layout.androidclient_setting_shortcut, null));
		mViews.add(getLayoutInflater().inflate(R.layout.androidclient_setting_localprint, null));
		mViews.add(getLayoutInflater().inflate(R.layout.businesscenter_main_null, null));
		mViewPager.setAdapter(new MyPagerAdapter(mViews));
	}

	private List<Boolean> isFirstLoad;
	// 打印格式选择的选中对应
	private Map<Integer, Integer> adpMap;

	private void initComponents() {
		// Five entries each, one for each SetPanel index 0 to 4; isFirstLoad starts true so each
		// tab does its one-time load on first visit.
		isFirstLoad = new ArrayList<Boolean>();
		adpMap = new HashMap<Integer, Integer>();
		for (int i = 0; i < 5; i++) {
			isFirstLoad.add(true);
			adpMap.put(i, -1);
		}

		txtUserAccount = (TextView) mViews.get(1).findViewById(R.id.settings_userAccount_txt);
		txtUserGroup = (TextView) mViews.get(1).findViewById(R.id.settings_userGroup_txt);
		txtStoreName = (TextView) mViews.get(1).findViewById(R.id.settings_storeName_txt);
		edtTrueName = (EditText) mViews.get(1).findViewById(R.id.settings_trueName_edt);
		edtFixPhone = (EditText) mViews.get(1).findViewById(R.id.settings_fixPhone_edt);
		edtMobile = (EditText) mViews.get(1).findViewById(R.id.settings_mobile_edt);
		edtOldPwd = (EditText) mViews.get(2).findViewById(R.id.settings_oldPassword_edt);
		edtNewPwd = (EditText) mViews.get(2).findViewById(R.id.settings_newPassword_edt);
		edtRepeatNewPwd = (EditText) mViews.get(2).findViewById(R.id.settings_repeatNewPwd_edt);

		vector = new Vector<Map<String, String>>();
		otherVector = new Vector<Map<String, String>>();

		listView = (ListView) mViews.get(4).findViewById(R.id.shoutCutList);

		printChoose = (EditText) mViews.get(3).findViewById(R.id.printChoose_etc);

		printChoose.setInputType(InputType.TYPE_NULL);
		printCount = (NumericBox) mViews.get(3).findViewById(R.id.printChoose_count_sp);
		printSpace = (NumericBox) mViews.get(3).findViewById(R.id.printChoose_space_sp);
		// Caps are 10 copies and 60 for spacing; both values start from the "print_setting"
		// preferences with a default of 1, and otherSetting saves them back.
		printCount.setMaxNumber(10);
		printSpace.setMaxNumber(60);
		printCount.setText(""
				+ getSharedPreferences("print_setting", MODE_PRIVATE).getInt("print_count", 1));
		printSpace.setText(""
				+ getSharedPreferences("print_setting", MODE_PRIVATE).getInt("print_space", 1));

		localPhoneNum = (EditText) mViews.get(3).findViewById(R.id.localPhoneNum_edt);
		// Scans CallsLog for the row whose fourth column equals "LocalPhoneNum" and shows that
		// row's third column; the do-while stops at the first match.
		Cursor phone = getDB().query("select * from CallsLog ");
		if (phone.getCount() != 0) {
			do {
				if (phone.getString(3).equals("LocalPhoneNum")) {
					localPhoneNum.setText(phone.getString(2));
					break;
				}
			} while (phone.moveToNext());
		}
		phone.close();
		search = (Button) mViews.get(3).findViewById(R.id.search);
		// connetBluetooth either gets the service or asks to enable Bluetooth. When the adapter is
		// already on, the device list opens here with request code 1; otherwise the
		// REQUEST_ENABLE_BT result in onActivityResult opens it.
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				connetBluetooth();
				if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
					Intent serverIntent = new Intent(SettingAct.this, DeviceListAct.class);
					startActivityForResult(serverIntent, 1);
				}
			}
		});
		// Input type NULL keeps the soft keyboard away. Every touch is consumed, so the field can
		// only be changed by the picker opened on ACTION_DOWN, which is given request code 3, the
		// code onActivityResult uses for this field.
		printChoose.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Intent intent = new Intent();
					intent.putExtra("SourceActivity", "draderel.AndroidClient.AndroidClient.SettingAct");
					intent.putExtra("RequestCode", 3);
					((NewBaseActivityGroup) getParent()).startSubActivity(OtherPrintModelAct.class, intent, true);
				}
				return true;
			}
		});

		MenuItem menuConfirm = (MenuItem) findViewById(R.id.menuConfirm);
		menuConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The progress dialog opened here is closed by each save routine on every path,
				// whether it fails or succeeds.
				ShowProDlg("正在保存");
				if (panelIndex == 0) {
					editUserInfo();
				} else if (panelIndex == 1) {
					editPassword();
				} else if (panelIndex == 2) {
					otherSetting();
				} else if (panelIndex == 3) {
					go();
					/* 添加快捷模块保存 */
				} else if (panelIndex == 4) {
					acceleratePrintSetting();
				}
			}
		});

		checkBox_readIc = (CheckBox) mViews.get(3).findViewById(R.id.checkBox_readIc);

		SharedPreferences sp = getSharedPreferences("ReadICCard", Context.MODE_PRIVATE);
		// The IC card flag defaults to false when nothing is stored.
		if (sp.getBoolean("ICCard", false)) {
			checkBox_readIc.setChecked(true);
		}
		checkBoxPhone = (CheckBox) mViews.get(3).findViewById(R.id.checkBox_phone);
		SplashScreen.myLog("来电拦截原始值 ---> " + sp.getString("IsPhone", null));
		// On first run nothing is stored, so the checkbox's layout state is saved as
		// "true"/"false" text; later runs parse that text back.
		if (sp.getString("IsPhone", null) == null) {
			checkBoxPhone.setChecked(checkBoxPhone.isChecked());
			sp.edit().putString("IsPhone", String.valueOf(checkBoxPhone.isChecked())).commit();
		} else {
			checkBoxPhone.setChecked(Boolean.valueOf(sp.getString("IsPhone", "true")));
		}

		SharedPreferences localPrintSp = getSharedPreferences("LocalPrint", Context.MODE_PRIVATE);
		SharedPreferences autoPrintSp = getSharedPreferences("AutoPrint", Context.MODE_PRIVATE);
		localPrintCheckBox = (CheckBox) mViews.get(5).findViewById(R.id.localPrint_checkBox);
		autoPrintCheckBox = (CheckBox) mViews.get(5).findViewById(R.id.autoPrint_checkBox);
		// Local and auto print both default to checked on first run, and that default is written
		// at once so later runs read a stored value.
		if (localPrintSp.getString("IsLocalPrint", null) == null) {
			localPrintCheckBox.setChecked(true);
			localPrintSp.edit().putString("IsLocalPrint", String.valueOf(localPrintCheckBox.isChecked())).commit();
		} else {
			localPrintCheckBox.setChecked(Boolean.parseBoolean(localPrintSp.getString("IsLocalPrint", "true")));
		}
		if (autoPrintSp.getString("IsAutoPrint", null) == null) {
			autoPrintCheckBox.setChecked(true);
			autoPrintSp.edit().putString("IsAutoPrint", String.valueOf(autoPrintCheckBox.isChecked())).commit();
		} else {
			autoPrintCheckBox.setChecked(Boolean.parseBoolean(autoPrintSp.getString("IsAutoPrint", "true")));
		}

		// 说明是服务员 隐藏手机设置
		if (Global.getUserInfo().getRows().size() > 0
				&& !((String) Global.getUserInfo().getRow(0).get("UserGroupName")).equals("管理员")) {
			mViews.get(3).findViewById(R.id.call_layout).setVisibility(View.GONE);
		}
		
		// Non-zero machine types hide the phone, print and phone number rows with their dividers;
		// otherSetting only processes those fields when whichMachine is 0.
		if(Mglobal.whichMachine != 0){
			mViews.get(3).findViewById(R.id.is_phone_setting).setVisibility(View.GONE);
			mViews.get(3).findViewById(R.id.setting_else_print_rl).setVisibility(View.GONE);
			mViews.get(3).findViewById(R.id.setting_else_phoneNum_rl).setVisibility(View.GONE);
			View lineView01 = mViews.get(3).findViewById(R.id.setting_else_view_01);
			View lineView02 = mViews.get(3).findViewById(R.id.setting_else_view_02);
			lineView01.setVisibility(View.GONE);
			lineView02.setVisibility(View.GONE);
		}
	}

	// 保存设置
	private void acceleratePrintSetting() {
		// Each flag is saved to its own preferences file and copied into Global, so the running
		// app sees the change without reading preferences again.
		SharedPreferences localPrintSp = getSharedPreferences("LocalPrint", Context.MODE_PRIVATE);
		localPrintSp.edit().putString("IsLocalPrint", String.valueOf(localPrintCheckBox.isChecked())).commit();
		Global.setLocalPrint(localPrintCheckBox.isChecked());
		SharedPreferences autoPrintSp = getSharedPreferences("AutoPrint", Context.MODE_PRIVATE);
		autoPrintSp.edit().putString("IsAutoPrint", String.valueOf(autoPrintCheckBox.isChecked())).commit();
		Global.setAutoPrint(autoPrintCheckBox.isChecked());
		DismissProDlg();
		((NewBaseActivityGroup) getParent()).backToPreviousAct();
	}

	// 保存设置
	protected void otherSetting() {
		/* 插入手机号 */
		Cursor cursor = getDB().query("Select * from Parameters");
		// The regex allows an optional leading 0, a prefix 13 to 19 and nine more digits, so
		// "13812345678" passes and "12345678901" fails. An empty field skips the check.
		if (Mglobal.whichMachine == 0) {
			if (localPhoneNum.getText().toString().trim().length() > 0
					&& !Utility.IsMatch("^0{0,1}(13|14|15|16|17|18|19)[0-9]{9}$", localPhoneNum.getText().toString())) {
				ShowMsgBox("手机号格式不对！", "提示");
				localPhoneNum.findFocus();
				// Returning here leaves every preference and table unchanged, and the Parameters
				// cursor is closed first because this path skips the close at the end.
				DismissProDlg();
				cursor.close();
				return;
			}
			if (localPhoneNum.getText().length() > 0) {
				Cursor phone2 = getDB().query("Select * from CallsLog where Name = 'LocalPhoneNum'");
				if (phone2.getCount() == 0) {
					sql = String.format("insert into CallsLog (Phone,Name) values('%s','%s')", localPhoneNum.getText(),
							"LocalPhoneNum");
					getDB().execSQL(sql);
				} else {
					if (!phone2.getString(3).equals(localPhoneNum.getText())) {
						sql = String.format("update CallsLog set Phone= '%s' where Name= '%s' ",
								localPhoneNum.getText(), "LocalPhoneNum");
						getDB().execSQL(sql);
					}
				}
				phone2.close();
			}
			/* 插入刷卡标记 */
			SharedPreferences sp = getSharedPreferences("ReadICCard", Context.MODE_PRIVATE);
			sp.edit().putBoolean("ICCard", checkBox_readIc.isChecked()).commit();

			/****************** 来电拦截 **********************/
			sp.edit().putString("IsPhone", String.valueOf(checkBoxPhone.isChecked())).commit();
			SplashScreen.myLog("来电拦截保存值 ---> " + String.valueOf(checkBoxPhone.isChecked()));
			String deviceAddress;
			boolean isNew = false;
			// The selected spinner text is one entry from the saved list or from the device
			// picker; one of the two placeholder texts means no device was chosen.
			deviceAddress = bluetoothDecName.getSelectedItem().toString();
			if (!deviceAddress.equals("没有配对的设备") && !deviceAddress.equals("没有配对好的设备")) {
				StringBuffer stringBuffer = new StringBuffer();

				Cursor cr = getDB().query("Select * from BTAddress");
				// isNew is true when no BTAddress row exists or the stored value differs from the
				// selected entry; only then does a connection start.
				if (cr.getCount() > 0) {
					String dbAddress = cr.getString(1);
					if (!deviceAddress.equals(dbAddress)) {
						isNew = true;
						stringBuffer.append(dbAddress);
						stringBuffer.append(",");
					}
				} else {
					isNew = true;
				}

				if (cr.getCount() > 0) { // 数据库
					if (cr.getString(1).length() > 0 && !deviceAddress.equals("没有配对的设备") && deviceAddress.length() > 0) {
						sql = String.format("update BTAddress set Address= '%s' ",
								deviceAddress.substring(deviceAddress.length() - 17));
						getDB().execSQL(sql);
					}
					if (isNew) {
						connetBluetooth();
						// mService is only set by connetBluetooth while the adapter is enabled, so
						// if Bluetooth was just asked to turn on, no connection is tried in this
						// pass.
						if (mBluetoothAdapter != null && mService != null) {
							device = mBluetoothAdapter.getRemoteDevice(deviceAddress.substring(deviceAddress.length() - 17));
							mService.connect(device);
						}
					} else {
						// Choosing the device already stored tears down the current service and
						// drops the adapter and device references.
						if (mService != null) {
							mService.stop();
						}
						mService = null;
						if (device != null) {
							device = null;
						}
						if (mBluetoothAdapter != null) {
							mBluetoothAdapter = null;
						}
					}
				} else {
					connetBluetooth();
					if (mBluetoothAdapter != null && mService != null) {
						device = mBluetoothAdapter.getRemoteDevice(deviceAddress.substring(deviceAddress.length() - 17));
						mService.connect(device);
					}
					// With no stored row, a new BTAddress row is inserted holding only the
					// 17-character address.
					ContentValues cv = new ContentValues();
					cv.put("Address", deviceAddress.substring(deviceAddress.length() - 17));
					getDB().insert("BTAddress", cv);
				}
				cr.close();
			} else {
				ShowToast("还是没有配置蓝牙设备！");
				if (mService != null) {
					mService.stop();
				}
				mService = null;
				if (device != null) {
					device = null;
				}
				if (mBluetoothAdapter != null) {
					mBluetoothAdapter = null;
				}
			}
			// Lets the main group refresh its phone-related state after the phone and call-block
			// settings change.
			MainGroupAct.mainGroupAct.setPhone();
		}

		/* 更新开单打印项目的选中状态 */
		for (Map<String, String> map : otherVector) {
			cursor.moveToFirst();
			do {
				if (cursor.getString(1).equals(map.get("KeyName"))) {
					if (!cursor.getString(2).equals(map.get("IsChecked"))) {
						sql = String.format("update Parameters set Value= '%s' where KeyName= '%s' ",
								map.get("IsChecked"), map.get("KeyName"));
						getDB().execSQL(sql);
					}
					break;
				}
			} while (cursor.moveToNext());
		}

		cursor.close();

		SharedPreferences printSp = getSharedPreferences("print_setting", Context.MODE_PRIVATE);
		// The NumericBox text is parsed as an int before it is stored.
		printSp.edit().putInt("print_count", Integer.parseInt(printCount.getText().toString())).commit();
		printSp.edit().putInt("print_space", Integer.parseInt(printSpace.getText().toString())).commit();

		DismissProDlg();
		((NewBaseActivityGroup) getParent()).backToPreviousAct();
	}

	/**
	 * Saves the checked shortcut modules on a worker thread, then returns on the UI thread to the
	 * activity named by the SourceActivity extra.
	 */
	public void go() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Vector<String> operationContent = getOperationContent();
				Vector<String> managementContent = getManagementContent();
				Vector<String> statisticsContent = getStatisticsContent();

				Vector<Map<String, String>> businessTypeOperationVector = new Vector<Map<String, String>>();
				Vector<Map<String, String>> businessTypeManagementVector = new Vector<Map<String, String>>();
				Vector<Map<String, String>> businessTypeStatisticsVector = new Vector<Map<String, String>>();
				Vector<Map<String, String>> showCut = new Vector<Map<String, String>>();
				// All shortcut rows for this user, business account and host are deleted before
				// the inserts, so the table ends up holding only the new selection. The values are
				// quoted with sqlEscapeString.
				sql = String.format(
						"delete from ShortCut where UserName = %s and BussinessAccount=%s and HostAddress=%s",
						DatabaseUtils.sqlEscapeString(String.valueOf(Mglobal.getUserName())),
						DatabaseUtils.sqlEscapeString(String.valueOf(Mglobal.getBusinessAccount())),
						DatabaseUtils.sqlEscapeString(String.valueOf(Mglobal.getHost())));
				getDB().execSQL(sql);
				// Each checked module goes into the first category whose label list contains its
				// TEXT, checked in the order operation, management, statistics; a module found in
				// none of them gets no ShortCut row.
				for (int i = 0; i < vector.size(); i++) {
					Map<String, String> map = vector.get(i);
					if (map.get("IsChecked").equals("1")) {
						if (operationContent.contains(map.get("TEXT"))) {
							businessTypeOperationVector.add(map);
						} else if (managementContent.contains(map.get("TEXT"))) {
							businessTypeManagementVector.add(map);
						} else if (statisticsContent.contains(map.get("TEXT"))) {
							businessTypeStatisticsVector.add(map);
						}
						showCut.add(map);
					}
				}

				insertIntoDatabase(businessTypeOperationVector, MainAct.BUSINESS_TYPE_OPERATION);
				insertIntoDatabase(businessTypeManagementVector, MainAct.BUSINESS_TYPE_MANAGEMENT);
				insertIntoDatabase(businessTypeStatisticsVector, MainAct.BUSINESS_TYPE_STATISTICS);

				UpdateView(new ViewUpdate() {
					@Override
					public void OnUpdate() {
						Intent intent = new Intent();
						// Passes back the caller's RequestCode, or -1 if there was none, together
						// with RESULT_OK and IsSetShortCut.
						intent.putExtra("RequestCode", getIntent().getIntExtra("RequestCode", -1));
						intent.putExtra("ResultCode", RESULT_OK);
						intent.putExtra("IsSetShortCut", true);
						Class<?> classes = SettingAct.this.getClass(getIntent().getStringExtra("SourceActivity"));
						((MainGroupAct) getParent()).startSubActivity(classes, intent, false, true);
						DismissProDlg();
					}
				});
			}
		}).start();
	}

	/**
	 * Splits one category into pages of MainAct.pageSize. m is the page count rounded up, and n
	 * counts 0, 1, 2 and so on within each page. With pageSize 8 and 19 items, m is 3: pages 0 and
	 * 1 get n 0 to 7 and page 2 gets n 0 to 2. An empty vector inserts nothing.
	 */
	protected void insertIntoDatabase(Vector<Map<String, String>> vector, int businessType) {
		// 按页把选中的快捷菜单添加到数据库中
		int m, n;
		if (vector.size() % MainAct.pageSize == 0) {
			m = vector.size() / MainAct.pageSize;
		} else {
			m = vector.size() / MainAct.pageSize + 1;
		}
		for (int i = 0; i < m; i++) {
			n = 0;
			for (int j = i * MainAct.pageSize; j < (i + 1) * MainAct.pageSize && j < vector.size(); j++) {
				// desktopId is the position within the page, pageId is the page number, and
				// businessType is the category code passed in.
				String insertSql = String
						.format("insert into ShortCut(UserName,BussinessAccount,KeyName,ImageId,MTEXT,HostAddress,desktopId,pageId,businessType) values(%s,%s,%s,%s,%s,%s,'%d','%d','%d')",
								DatabaseUtils.sqlEscapeString(String.valueOf(Mglobal.getUserName())),
								DatabaseUtils.sqlEscapeString(String.valueOf(Mglobal.getBusinessAccount())),
								DatabaseUtils.sqlEscapeString(String.valueOf(vector.get(j).get("KeyName"))),
								DatabaseUtils.sqlEscapeString(String.valueOf(vector.get(j).get("PICID"))),
								DatabaseUtils.sqlEscapeString(String.valueOf(vector.get(j).get("TEXT"))),
								DatabaseUtils.sqlEscapeString(String.valueOf(Mglobal.getHost())), n, i,
								businessType);
				getDB().execSQL(insertSql);
				n++;
			}
		}
	}

	/**
	 * Fixed module labels; go compares each module's TEXT with these exact strings to choose its
	 * category.
	 */
	protected Vector<String> getOperationContent() {
		Vector<String> vector = new Vector<String>();
		vector.add("会员登记");
		vector.add("会员信息");
		vector.add("消费收银");
		vector.add("快速消费");
		vector.add("计次消费");
		vector.add("会员充值");
		vector.add("顾客退货");
		vector.add("使用优惠券");
		vector.add("储值扣费");
		vector.add("规则充次");
		vector.add("积分扣除");
		vector.add("积分兑换");
		vector.add("发送优惠券");
		vector.add("移动支付");
		vector.add("增加计次");
		return vector;
	}

	protected Vector<String> getManagementContent() {
		Vector<String> vector = new Vector<String>();
		vector.add("会员级别");
		vector.add("消费项目");
		vector.add("礼品管理");
		vector.add("单据管理");
		vector.add("进销存");
		return vector;
	}

	protected Vector<String> getStatisticsContent() {
		Vector<String> vector = new Vector<String>();
		vector.add("当日提醒");
		vector.add("会员列表");
		vector.add("统计分析");
		return vector;
	}

	/**
	 * Builds one map per available module and marks IsChecked "1" when Mglobal's used-module list
	 * contains that module. A null module list leaves vector empty.
	 */
	private void iniList() {
		List<IModule> modules = Global.getModules();
		if (modules != null) {
			for (IModule imodule : modules) {
				Map<String, String> map = new Hashtable<String, String>();
				map.put("TEXT", imodule.getText());
				map.put("KeyName", imodule.getKeyName());
				map.put("PICID", String.valueOf(imodule.getImageId()));
				if (Mglobal.getUsedModules().contains(imodule)) {
					map.put("IsChecked", "1");
				} else {
					map.put("IsChecked", "0");
				}
				vector.add(map);
			}
		} else {
			return;
		}
	}

	private boolean[] checkedOptions;
	private String[] mItems;

	/**
	 * Builds otherVector from the printable modules and shows the checked ones as a
	 * comma-separated list in printChoose; a module with no Parameters row gets one inserted with
	 * Value "0".
	 */
	private void iniOther() {
		Cursor cursor = getDB().query("Select * from Parameters");
		StringBuffer sb = new StringBuffer();
		StringBuffer isChoose = new StringBuffer();

		List<IModule> modules = Global.getPrintModules();
		for (IModule imodule : modules) {

			// 隐藏开单打印项目的：会员级别、消费项目、会员列表、礼品管理
			if (imodule.getText().equals("会员级别") || imodule.getText().equals("消费项目")
					|| imodule.getText().equals("会员列表") || imodule.getText().equals("礼品管理")) {
				continue;
			}
			boolean isInsertDb = false;
			if (imodule.IsPrint()) {
				// 这里开始判断 otherVector中的是否选中
				Map<String, String> map = new Hashtable<String, String>();
				// Scans from the first row for a KeyName (second column) equal to the module key;
				// the third column "1" means checked.
				if (cursor.getCount() != 0) {
					cursor.moveToFirst();
					do {
						if (cursor.getString(1).equals(imodule.getKeyName())) {
							isInsertDb = true;
							map.put("TEXT", imodule.getText());
							map.put("KeyName", imodule.getKeyName());
							map.put("PICID", String.valueOf(imodule.getImageId()));
							if (cursor.getString(2).equals("1")) {
								map.put("IsChecked", "1");
							} else {
								map.put("IsChecked", "0");
							}
							// sb and isChoose grow in step, one name and one flag per printable
							// module, each followed by a comma, so index i in both lists refers to
							// the same module.
							sb.append(imodule.getText());
							sb.append(",");
							isChoose.append(cursor.getString(2));
							isChoose.append(",");
							break;
						}
					} while (cursor.moveToNext());
				}
				if (!isInsertDb) {
					// 初始化的时候 如果数据库中没有数据 即表的keyName中首次插入的数据
					String insertSql = String.format("insert into Parameters(KeyName,Value) values('%s','%s')",
							imodule.getKeyName(), "0");
					getDB().execSQL(insertSql);
					sb.append(imodule.getText());
					sb.append(",");
					isChoose.append("0");
					isChoose.append(",");
					map.put("TEXT", imodule.getText());
					map.put("PICID", String.valueOf(imodule.getImageId()));
					map.put("KeyName", imodule.getKeyName());
					map.put("IsChecked", "0");
				}
				otherVector.add(map);
			}
		}
		// If no module was printable, nothing is shown and checkedOptions and mItems stay unset.
		if (isChoose.length() == 0) {
			cursor.close();
			return;
		}
		// Drops the trailing comma and splits the flags. Any flag other than "0" counts as
		// checked. For example names "A,B,C," with flags "1,0,1," show "A,C". This relies on
		// module names containing no commas.
		mItems = isChoose.subSequence(0, isChoose.length() - 1).toString().split(",");
		checkedOptions = new boolean[mItems.length];
		for (int i = 0; i < checkedOptions.length; i++) {
			if (mItems[i].equals("0")) {
				checkedOptions[i] = false;
			} else {
				checkedOptions[i] = true;
			}
		}
		mItems = sb.subSequence(0, sb.length() - 1).toString().split(",");
		// isChoose is cleared and reused to collect the checked names.
		isChoose = isChoose.delete(0, isChoose.length());
		for (int i = 0; i < mItems.length; i++) {
			if (checkedOptions[i]) {
				isChoose.append(mItems[i]);
				isChoose.append(",");
			}
		}
		if (isChoose.length() > 0) 
			printChoose.setText(isChoose.substring(0, isChoose.length() - 1));
		cursor.close();
	}

	private void loadUserInfo() {
		// Reads the first row of the global user record and fills the profile fields through
		// UpdateView, which SetPanel's worker thread calls.
		final DataRecord userInfo = Global.getUserInfo();
		UpdateView(new ViewUpdate() {
			@Override
			public void OnUpdate() {
				txtUserAccount.setText((CharSequence) userInfo.getRow(0).get("Account"));
				txtUserGroup.setText((CharSequence) userInfo.getRow(0).get("UserGroupName"));
				txtStoreName.setText((CharSequence) userInfo.getRow(0).get("ChainStoreName"));
				edtTrueName.setText((CharSequence) userInfo.getRow(0).get("TrueName"));
				edtFixPhone.setText((CharSequence) userInfo.getRow(0).get("Tel"));
				edtMobile.setText((CharSequence) userInfo.getRow(0).get("Mobile"));
			}
		});
	}

	private void editPassword() {
		try {
			// The checks run in order: old password present, new password present, then both new
			// entries equal after trimming. The first failure shows its toast and closes the
			// progress dialog.
			if (edtOldPwd.getText().toString().trim().length() <= 0) {
				DismissProDlg();
				ShowToast("请输入旧密码!");
			} else if (edtNewPwd.getText().toString().trim().length() <= 0) {
				ShowToast("新密码不能为空!");
				DismissProDlg();
			} else if (!edtNewPwd.getText().toString().trim().equals(edtRepeatNewPwd.getText().toString().trim())) {
				ShowToast("密码两次输入不一致!");
				DismissProDlg();
			} else {
				final String oldPwd = edtOldPwd.getText().toString().trim();
				final String newPwd = edtNewPwd.getText().toString();
				// The call runs off the main thread; the messages, toasts and the progress dialog
				// are posted to it by BaseActivity.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							String action = "SetLogic/UpdatePassWord";
							Object[] results = NetworkService.getRemoteClient().Call(action,
									new Object[] { oldPwd, newPwd.trim() });

							// The reply is read as results[0], a boolean string for success, and
							// results[1], the message to show; an empty reply counts as failure.
							if (results.length > 0 && results[0].toString().length() > 0) {
								if (Boolean.valueOf(results[0].toString())) {
									SharedPreferences sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
									// The new password is saved AES-encrypted under "password" in
									// the UserInfo preferences.
									sp.edit().putString("password", Utility.AESencrypt(newPwd)).commit();
									// Closing the dialog with OK or by cancelling both return to
									// the previous screen.
									ShowMsgBox(results[1].toString(), "提示", R.string.string_ok,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													((NewBaseActivityGroup) getParent()).backToPreviousAct();
												}
											}, new DialogInterface.OnCancelListener() {
												public void onCancel(DialogInterface dialog) {
													((NewBaseActivityGroup) getParent()).backToPreviousAct();
												}
											});
								} else {
									ShowToast(results[1].toString());
								}
							} else {
								ShowToast("修改密码失败!");
							}
							DismissProDlg();
						} catch (Exception ex) {
							ThrowException(ex);
						}
					}
				}).start();
			}
		} catch (Exception ex) {
			ThrowException(ex);
		}

	}

	private void editUserInfo() {
		try {
			// The mobile number must pass UtilTool.checkPhone before anything is sent; on failure
			// the dialog closes and no request is made.
			if (!UtilTool.checkPhone(edtMobile.getText().toString().trim())) {
				Toast.makeText(this, "手机号输入有误!", Toast.LENGTH_LONG).show();
				DismissProDlg();
				return;
			}

			DataRecord data = new DataRecord();
			// Sends a one-row record with TrueName, Tel, Mobile and an empty GoodsItemId, passed
			// to the server in its string form.
			data.AddColumns("TrueName", "Tel", "Mobile", "GoodsItemId");
			data.AddRow(edtTrueName.getText().toString().trim(), edtFixPhone.getText().toString().trim(),
					edtMobile.getText().toString().trim(), "");

			final String userData = data.toString();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String action = "SetLogic/EditUserInfo";
						Object[] results = NetworkService.getRemoteClient().Call(action, new Object[] { userData });

						if (results.length > 0 && results[0].toString().length() > 0) {
							if (Boolean.valueOf(results[0].toString())) {
								ShowMsgBox(results[1].toString(), "提示", R.string.string_ok,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												((NewBaseActivityGroup) getParent()).backToPreviousAct();
											}
										}, new DialogInterface.OnCancelListener() {
											public void onCancel(DialogInterface dialog) {
												((NewBaseActivityGroup) getParent()).backToPreviousAct();
											}
										});
								// On success the main screen reloads its user info.
								MainAct.context.loadUserInfo();
							} else {
								ShowToast(results[1].toString());
							}
						} else {
							ShowToast("修改用户信息失败!");
						}
						DismissProDlg();
					} catch (Exception ex) {
						ThrowException(ex);
					}
				}
			}).start();
		} catch (Exception ex) {
			ThrowException(ex);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Code 1 is the device-list result. Its "bonded_devices" extra is a comma-separated list
		// that replaces the spinner entries, and an empty string shows the second placeholder that
		// otherSetting also treats as no device.
		case 1:
			switch (resultCode) {
			case Activity.RESULT_OK:
				String deviceAddress;
				String[] newAdderss;
				deviceAddress = data.getExtras().getString("bonded_devices");
				if (deviceAddress.length() == 0) {
					adap = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[] { "没有配对好的设备" });
				} else {
					newAdderss = deviceAddress.split(",");
					adap = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, newAdderss);
				}

				bluetoothDecName.setAdapter(adap);
				adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				adap.setNotifyOnChange(true);
				break;

			}
			break;
		// After the enable-Bluetooth request, the device list opens whatever the result code was.
		case REQUEST_ENABLE_BT:
			Intent serverIntent = new Intent(this, DeviceListAct.class);
			startActivityForResult(serverIntent, 1);
			break;
		// Code 3 carries the print items chosen in the picker, shown as text in printChoose.
		case 3:
			switch (resultCode) {
			case Activity.RESULT_OK:
				printChoose.setText(data.getStringExtra("String").toString());
				break;
			}
			break;

		}
	}

	/**
	 * 连接蓝牙
	 */
	private void connetBluetooth() {
		// Get local Bluetooth adapter
		// 取得本地蓝牙适配器
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// If the adapter is null, then Bluetooth is not supported
		if (mBluetoothAdapter == null) {
			ShowToast("蓝牙不可用");
			return;
		}
		// The service instance is only obtained when the adapter is already on; when it is off,
		// the enable request is started and mService stays as it was.
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
		} else if (mService == null) {
			mService = BluetoothService.getInstance();
		}
	}

	/**
	 * Request code for the system enable-Bluetooth prompt, kept apart from codes 1 (device list)
	 * and 3 (print picker).
	 */
	private static final int REQUEST_ENABLE_BT = 2;

	/**
	 * Resets the adpMap entry of the panel being left to -1, records the new index, then does each
	 * tab's one-time work on a worker thread.
	 */
	private void SetPanel(final int index) {
		this.adpMap.put(panelIndex, -1);
		this.panelIndex = index;

		new Thread(new Runnable() {
			@Override
			public void run() {
				switch (index) {
				case 0:// 页面1 员工信息

					// Staff info loads once per activity, on a second thread that shows a progress
					// dialog while loadUserInfo runs.
					if (isFirstLoad.get(index)) {

						new Thread(new Runnable() {
							@Override
							public void run() {
								SettingAct.this.ShowProDlg("加载中...");
								loadUserInfo();
								DismissProDlg();
							}
						}).start();
					}
					isFirstLoad.set(index, false);
					break;
				case 1:
					if (isFirstLoad.get(index)) {
						isFirstLoad.set(index, false);
					}
					break;
				case 2:
					if (isFirstLoad.get(index)) {
						isFirstLoad.set(index, false);
					}
					break;
				case 3:
					if (isFirstLoad.get(index)) {
						// The shortcut ListView gets its adapter on the UI thread the first time
						// the tab is shown.
						UpdateView(new ViewUpdate() {
							@Override
							public void OnUpdate() {
								listView.setAdapter(shortCutAdapter);
							}
						});
						isFirstLoad.set(index, false);
					}
					break;
				case 4:
					if (isFirstLoad.get(index)) {
						isFirstLoad.set(index, false);
					}
					break;
				default:
					break;
				}
			}
		}).start();
	}

	/**
	 * The first button gets the pressed background and the other four get the normal one, so
	 * callers pass the checked button first.
	 */
	private void SetDisplayStyle(RadioButton btn1, RadioButton btn2, RadioButton btn3, RadioButton btn4, RadioButton btn5) {
		btn1.setBackgroundResource(R.color.radiobg_press);
		btn2.setBackgroundResource(R.color.radiobg_normal);
		btn3.setBackgroundResource(R.color.radiobg_normal);
		btn4.setBackgroundResource(R.color.radiobg_normal);
		btn5.setBackgroundResource(R.color.radiobg_normal);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Because mService is static, it is stopped and cleared here so no connection stays open
		// after this screen is gone.
		if (mService != null) {
			mService.stop();
		}
		mService = null;
		device = null;
		mBluetoothAdapter = null;
		mRadioButton.clear();
	}

	// 下面是关于RadioGroup的 OnCheckedChangeListener监听器需要实现的方法
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each branch slides the indicator from its current offset to the chosen button's
		// dimension, selects the panel and shows pager page index+1, for example btn3 gives
		// SetPanel(2) and page 3.
		AnimationSet animationSet = new AnimationSet(true);
		TranslateAnimation translateAnimation;
		if (checkedId == R.id.btn1) {
			translateAnimation = new TranslateAnimation(
					// 位移动画
					mCurrentCheckedRadioLeft, getResources().getDimension(R.dimen.rdo1), 0f, 0f);
			SetPanel(0);
			mViewPager.setCurrentItem(1);
		} else if (checkedId == R.id.btn2) {
			translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft,
					getResources().getDimension(R.dimen.rdo2), 0f, 0f);
			SetPanel(1);
			mViewPager.setCurrentItem(2);
		} else if (checkedId == R.id.btn3) {
			translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft,
					getResources().getDimension(R.dimen.rdo3), 0f, 0f);
			SetPanel(2);
			mViewPager.setCurrentItem(3);
		} else if (checkedId == R.id.btn4) {
			translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft,
					getResources().getDimension(R.dimen.rdo4), 0f, 0f);
			SetPanel(3);
			mViewPager.setCurrentItem(4);
		} else if (checkedId == R.id.btn5) {
			translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft,
					getResources().getDimension(R.dimen.rdo5), 0f, 0f);
			SetPanel(4);
			mViewPager.setCurrentItem(5);
		} else {// 不会进入这里
			return;
		}

		animationSet.addAnimation(translateAnimation);

		animationSet.setFillBefore(false);
		// 动画结束后停留在最后一帧
		animationSet.setFillAfter(true);
		animationSet.setDuration(100); // 设置动画的持续时间

		mImageView.startAnimation(animationSet);
		// The stored offset is updated only after the animation starts, because the animation uses
		// the old value as its start point.
		mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
		// Scrolls so the selected tab sits one rdo2 offset from the left edge, for example btn4
		// scrolls to rdo4 minus rdo2.
		mHorizontalScrollView.smoothScrollTo(
				(int) mCurrentCheckedRadioLeft - (int) getResources().getDimension(R.dimen.rdo2), 0);

	}

	/**
	 * Restyles the buttons and returns the checked button's dimension offset, or 0 if none is
	 * checked.
	 */
	private float getCurrentCheckedRadioLeft() {
		if (mRadioButton1.isChecked()) {
			SetDisplayStyle(mRadioButton1, mRadioButton2, mRadioButton3, mRadioButton4, mRadioButton5);
			return getResources().getDimension(R.dimen.rdo1);
		} else if (mRadioButton2.isChecked()) {
			SetDisplayStyle(mRadioButton2, mRadioButton1, mRadioButton3, mRadioButton4, mRadioButton5);
			return getResources().getDimension(R.dimen.rdo2);
		} else if (mRadioButton3.isChecked()) {
			SetDisplayStyle(mRadioButton3, mRadioButton2, mRadioButton1, mRadioButton4, mRadioButton5);
			return getResources().getDimension(R.dimen.rdo3);
		} else if (mRadioButton4.isChecked()) {
			SetDisplayStyle(mRadioButton4, mRadioButton2, mRadioButton3, mRadioButton1, mRadioButton5);
			return getResources().getDimension(R.dimen.rdo4);
		} else if (mRadioButton5.isChecked()) {
			SetDisplayStyle(mRadioButton5, mRadioButton2, mRadioButton3, mRadioButton1, mRadioButton4);
			return getResources().getDimension(R.dimen.rdo5);
		}
		return 0f;
	}
}
