/*
 * Runs the login screen. It restores saved credentials, checks that the account, user number and
 * password fields are filled, then starts a LoginThread. That thread checks the account against
 * the configured server, parses a "True|host" reply, saves the user data, fills Global and opens
 * MainGroupAct. Every dialog, toast and field update is sent as a Message to loginHandler, so it
 * is drawn on the UI thread even when the request comes from LoginThread. The static context,
 * pDialog and loginThread are shared by the UI callbacks and the worker thread.
 */
package draderel.AndroidClient.AndroidClient;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blueware.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import draderel.AndroidClient.Components.Adapter.GuidePagerAdapter;
import draderel.AndroidClient.Components.BaseActivity;
import draderel.AndroidClient.Components.Communication.ServiceSocketClient;
import draderel.AndroidClient.Components.Mglobal;
import draderel.AndroidClient.Components.ToastUtil;
import draderel.AndroidClient.Components.UI.GuideViewPager;
import draderel.AndroidClient.Components.UI.PotSwitcher;
import draderel.AndroidClient.Components.Utility;
import draderel.AndroidClient.Download.DownloadUtil;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;
import draderel.AndroidClient.tools.UtilTool;

/**
 * 登录
 */
public class LoginAct extends BaseActivity {
	private EditText txtBsAccount, txtUserAccount, txtPassword;
	private TextView txtcompanyName, txttel, netSetting;
	private Button btnLogin;
	private CheckBox chxRmpd, chxAutoLogin;
	private SharedPreferences spServer;
	private ProgressDialog pDialog;
	private ImageView logo;
	private GuideViewPager guideViewPager;
	private PotSwitcher guideSwitcher;
	/**
	 * Set to the current instance in initView and cleared in onDestroy. isValidContext reads it to
	 * decide whether the progress dialog may be shown.
	 */
	public static LoginAct context;
	/**
	 * Last scroll state seen by the guide pager. It is used to detect a drag that ends in idle on
	 * the last page.
	 */
	private int lastState;
	/**
	 * At most one login attempt runs at a time. Login starts a new thread only when this one is
	 * null or has finished.
	 */
	private LoginThread loginThread;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.androidclient_login);
		SplashScreen.myLog("----->> login  oncreat");
		// initView must run first, because initOnClick, SetOemInfo and DisplaySavedUserInfo use
		// the views it looks up. DisplaySavedUserInfo comes last because it may start an
		// auto-login.
		initView();
		initOnClick();
		// 设置厂商信息
		SetOemInfo();
		// 显示已存储的用户信息
		DisplaySavedUserInfo();

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		logo.clearColorFilter();
		logo.destroyDrawingCache();
		// A newer LoginAct may already have replaced the static reference, so it is cleared only
		// while it still points at this instance.
		if (context == this) {
			context = null;
		}
	}

	private void initView() {

		// 获取手机实际分辨率
		DisplayMetrics dm = new DisplayMetrics();
		// The real pixel size of the screen is stored in Global for use elsewhere.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		SplashScreen.myLog("分辨率---> " + dm.widthPixels + " : " + dm.heightPixels);
				
		Global.setWidth(dm.widthPixels);
		Global.setHigth(dm.heightPixels);

		// Must be set before Global.setUserAgent and before the settings click listener, which
		// both use the static context.
		context = LoginAct.this;
		Global.setUserAgent(context);

		/**
		 * 默认显示的服务器地址
		 */
		SharedPreferences connectPrefs = context.getSharedPreferences(
				"test_pre", Context.MODE_PRIVATE);
		// Falls back to the first entry of the httpserverAddress array when "test_pre" holds no
		// saved "httpurl".
		String httpUrl = connectPrefs.getString(
				"httpurl",
				getResources().getStringArray(
						R.array.httpserverAddress)[0]);
		Global.setHttpUrl(httpUrl);
		// The module flag defaults to true when it has never been saved.
		Global.setHttpModule(connectPrefs.getBoolean("module", true));
		SplashScreen.myLog(" ------->> global module "
				+ Mglobal.getHttpModule());

		netSetting = (TextView) findViewById(R.id.net_setting);

		netSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				/**
				 * 点击登录设置进入设置界面
				 */
				NetworkService.StopHeart();

				Intent intent = new Intent();
				intent.setClass(context, SelectConnect_moudle.class);
				startActivity(intent);
			}
		});

		pDialog = new ProgressDialog(this);
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		logo = (ImageView) findViewById(R.id.androidclient_login_logo_img);
		txtBsAccount = (EditText) findViewById(R.id.androidclient_login_bsAccount_edt);
		UtilTool.getFocus(txtBsAccount);
		txtUserAccount = (EditText) findViewById(R.id.androidclient_login_userAccount_edt);
		txtPassword = (EditText) findViewById(R.id.androidclient_login_pwd_edt);
		// Pressing Enter in the password field runs the same checks as the login button. Only
		// ACTION_UP is handled, so one key press triggers a single attempt. Only that event
		// returns true; every other key still reaches the field.
		txtPassword.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean bFlag = false;
				if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_UP) {
					bFlag = true;
					if ("".equals(txtBsAccount.getText().toString().trim())) {
						ShowMsgBox("账号不能为空!", "提示", "确定", null);
					} else if ("".equals(txtUserAccount.getText().toString()
							.trim())) {
						ShowMsgBox("工号不能为空!", "提示", "确定", null);
					} else if ("".equals(txtPassword.getText().toString()
							.trim())) {
						ShowMsgBox("密码不能为空!", "提示", "确定", null);
					} else {
						Login(txtBsAccount.getText().toString().trim(),
								txtUserAccount.getText().toString().trim(),
								txtPassword.getText().toString().trim());
					}
				}
				return bFlag;
			}
		});

		chxRmpd = (CheckBox) findViewById(R.id.androidclient_login_rememberPwd_chx);
		chxAutoLogin = (CheckBox) findViewById(R.id.androidclient_login_autologin_chx);
		guideViewPager = (GuideViewPager) findViewById(R.id.guide_ViewPager);
		guideSwitcher = (PotSwitcher) findViewById(R.id.guideSwicher);
		btnLogin = (Button) findViewById(R.id.androidclient_login_login_btn);
		/*
		 * 如果第一次登录，获取不到用户信息，显示指导界面
		 */
		SharedPreferences sp = getSharedPreferences("UserInfo",
				Context.MODE_PRIVATE);
		// SaveUserInfo writes to "UserInfo" after a successful login, so an empty store means no
		// login has ever been saved, and the guide pages are shown.
		if (sp.getAll().isEmpty()) {
			ShowGuideLayout();
		}

		SharedPreferences shortCut = getSharedPreferences("ShortCut",
				Context.MODE_PRIVATE);
		// createShortCut writes a marker into "ShortCut", so the shortcut is requested only while
		// that store is empty.
		if (shortCut.getAll().isEmpty()) {
			// 创建快捷方式
			createShortCut();
		}
		// 初始化remoteclient
		NetworkService.getRemoteClient().init(this);
	}

	public void initOnClick() {
		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Fields are checked in order: business account, user account, password. Only the
				// first empty one is reported, and Login is not called.
				if ("".equals(txtBsAccount.getText().toString().trim())) {
					ShowMsgBox("账号不能为空!", "提示", "确定", null);
				} else if ("".equals(txtUserAccount.getText().toString().trim())) {
					ShowMsgBox("工号不能为空!", "提示", "确定", null);
				} else if ("".equals(txtPassword.getText().toString().trim())) {
					ShowMsgBox("密码不能为空!", "提示", "确定", null);
				} else {
					Login(txtBsAccount.getText().toString().trim(), txtUserAccount
							.getText().toString().trim(), txtPassword.getText()
							.toString().trim());
				}
			}
		});

		chxAutoLogin
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Turning auto-login on also ticks remember-password, because
						// DisplaySavedUserInfo restores the password only when RememberPwd is
						// true. Turning auto-login off leaves remember-password as it is.
						if (isChecked) {
							chxRmpd.setChecked(true);
						}
					}
				});
	}

	// 登录
	public void Login(String BsAccount, String userAccount, String passWord) {
			// 先更新界面上的用户数据
	        Message msg = new Message();
			// The UpdateUi message writes the three values, already trimmed by the callers, back
			// into the text fields on the handler's thread.
			msg.what = DialogMsgType.UpdateUi.ordinal();
			msg.obj = new String[] { BsAccount, userAccount, passWord };
			loginHandler.sendMessage(msg);
		
		ShowProDlg("正在进行身份验证...");
		// When a login thread is still alive, the progress dialog is shown again but the new
		// values are not sent. The running attempt keeps its own copies.
		if (loginThread == null || !loginThread.isAlive()) {
			loginThread = new LoginThread(BsAccount, userAccount, passWord);
			loginThread.start();
		}
	}

	private void updateApp(String url) {
		// Builds a downloader with a fixed id and file name. It calls stopDolod with the same id
		// before starting the download.
		DownloadUtil downloadUtil = new DownloadUtil(context, "vpos_id",
				"epos.apk", url);
		downloadUtil.init();
		downloadUtil.stopDolod("vpos_id");
		downloadUtil.download();
	}

	// 链接服务器
	private void ConnectServer(String bsAccount, String userAccount) {
		// 初始化系统
		ShowProDlg("初始化系统中...");
		try {
			// 非HTTP模式时建立socket连接
			if (!Mglobal.getHttpModule()) {
				NetworkService.getRemoteClient().connect(
						userAccount + "@" + bsAccount, Mglobal.getHost(), 9096);
			}

			// On success MainGroupAct is started, the progress dialog is dismissed, and this
			// screen finishes.
			Utility.ConnectToServer(LoginAct.this);
			Intent intent = new Intent();
			intent.setClass(LoginAct.this, MainGroupAct.class);
			startActivity(intent);
			if (pDialog != null) {
				pDialog.dismiss();
				pDialog.setCancelable(true);
			}
			finish();
		} catch (Exception e) {

			// On failure, socket mode tears down the connection through resetLogin. HTTP mode
			// sends an asynchronous logout instead. Either way the error is then shown through
			// ThrowException.
			if (!Mglobal.getHttpModule()) {
				resetLogin();
			} else {
				try {
					NetworkService.getRemoteClient().CallAsync(
							"UserLogin/Logout",
							new Object[] { Mglobal.getUserName() }, null, null);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			e.printStackTrace();
			ThrowException(e);
		}
	}

	// 重置login
	public void resetLogin() {
		// A connected socket gets a logout call, then the remote client is destroyed. Otherwise
		// only the heartbeat is stopped and the socket is disconnected.
		if (NetworkService.getRemoteClient() != null) {
			if (ServiceSocketClient.INSTANCE.IsConnected()) {
				try {
					NetworkService.getRemoteClient().CallAsync(
							"UserLogin/Logout",
							new Object[] { Mglobal.getUserName() }, null, null);
					NetworkService.getRemoteClient().destroy();
				} catch (Exception e) {
					e.printStackTrace();
					ThrowException(e);
				}
			} else {
				NetworkService.StopHeart();
				ServiceSocketClient.INSTANCE.Disconnect();
			}
		}
	}

	// 保存用户信息
	private void SaveUserInfo(String bsAccount, String userAccount, String pd) {
		SharedPreferences sp = getSharedPreferences("UserInfo",
				Context.MODE_PRIVATE);
		// 如果是新登录的商户，发出广播
		if (!bsAccount.equals(sp.getString("businessAccount", ""))) {
			Intent intent = new Intent(
					"draderel.AndroidClient.receiver.MyReceiver");
			sendBroadcast(intent);
		}
		try {
			// Each key is committed on its own editor, so a failure partway leaves the earlier
			// keys already written.
			sp.edit().putString("businessAccount", bsAccount).commit();
			sp.edit().putString("userAccount", userAccount).commit();
			sp.edit().putBoolean("RememberPwd", chxRmpd.isChecked()).commit();
			sp.edit().putBoolean("AutoLogin", chxAutoLogin.isChecked())
					.commit();
			String password;
			// The password is stored only as the result of Utility.AESencrypt, and only while
			// remember-password is ticked. Otherwise "" is stored.
			if (chxRmpd.isChecked()) {
				password = Utility.AESencrypt(pd);
				sp.edit().putString("password", password).commit();
			} else {
				sp.edit().putString("password", "").commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 显示已存储的用户信息
	private void DisplaySavedUserInfo() {
		try {
			SharedPreferences sp = getSharedPreferences("UserInfo",
					Context.MODE_PRIVATE);
			txtBsAccount.setText(sp.getString("businessAccount", ""));
			txtUserAccount.setText(sp.getString("userAccount", ""));
			// With nothing saved, remember-password starts ticked and auto-login unticked. The
			// password is restored only when RememberPwd was actually saved as true, which is why
			// the default on the next check is false.
			chxRmpd.setChecked(sp.getBoolean("RememberPwd", true));
			chxAutoLogin.setChecked(sp.getBoolean("AutoLogin", false));
			if (sp.getBoolean("RememberPwd", false)) {
				String password2 = Utility.AESdecrypt(sp.getString("password",
						""));
				txtPassword.setText(password2);
			}
			// Auto-login calls Login directly with the restored values. It skips the empty-field
			// checks that the button performs.
			if (sp.getBoolean("AutoLogin", false)) {
				Login(txtBsAccount.getText().toString().trim(), txtUserAccount
						.getText().toString().trim(), txtPassword.getText()
						.toString().trim());
			}
		} catch (Exception e) {
			e.printStackTrace();
			ThrowException(e);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;

		// The first Back press, not a repeat, exits the application. Home is not handled here.
		// Other keys go to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			ExitApplication();
			flag = true;
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			flag = false;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	@Override
	protected void OnCancelProDlg() {
		// LoginThread checks its interrupt flag only after the account has been verified.
		// Cancelling therefore does not stop the request, but it does skip ConnectServer. With no
		// thread, cancelling exits the application.
		if (loginThread != null) {
			loginThread.interrupt();
		} else {
			ExitApplication();
		}
	}

	/**
	 * 设置厂商信息
	 */
	private void SetOemInfo() {

		final SharedPreferences sp = getSharedPreferences("OemInfo",
				Context.MODE_PRIVATE);

		txttel = (TextView) findViewById(R.id.txttel);

		// The logo, company name and website link are set up only when a non-empty "Linktel" is
		// stored. Otherwise only the phone text is hidden.
		if (sp.getString("Linktel", "").length() > 0) {
			final String telPhone = sp.getString("Linktel", "");
			txttel.setText(telPhone);

			txttel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialer opens only when Mglobal.whichMachine is 0.
					if (Mglobal.whichMachine == 0) {
						Intent intent = new Intent(
								"android.intent.action.DIAL",
								Uri.parse("tel:" + telPhone));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				}
			});

			// The logo path is "Path" plus the part of "Logo" after its last "/". For example,
			// "/sdcard/oem/" and "img/logo.png" give "/sdcard/oem/logo.png". With no "/" in
			// "Logo", lastIndexOf returns -1, so the whole value is appended.
			String path = sp.getString("Path", "").toString();
			path += sp.getString("Logo", "").substring(
					sp.getString("Logo", "").lastIndexOf("/") + 1);
			File f = new File(path);

			// The logo is replaced only if the file exists, so a missing file keeps the layout's
			// default image.
			if (f.exists()) {
				Bitmap bitmap = BitmapFactoryInstrumentation.decodeFile(path);
				BitmapDrawable bd = new BitmapDrawable(bitmap);
				logo.setBackgroundDrawable(bd);
			}

			txtcompanyName = (TextView) findViewById(R.id.txtcompanyName);
			txtcompanyName.setText(sp.getString("CompanyName", ""));

			if (sp.getString("WebSiteAddress", "") == null
					|| !"".equals(sp.getString("WebSiteAddress", ""))) {
				txtcompanyName.setTextColor(Color.rgb(224, 150, 23));// 设置字体颜色
				txtcompanyName.getPaint().setFlags(
						Paint.UNDERLINE_TEXT_FLAG);// 加下划线
				txtcompanyName.getPaint()
						.setAntiAlias(true);// 抗锯齿

				txtcompanyName.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("http://"
										+ sp.getString("WebSiteAddress", "")));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				});
			}
		} else {
			txttel.setVisibility(View.GONE);
		}
	}

	// 创建快捷方式
	public void createShortCut() {
		// Asks the launcher through a broadcast to add a shortcut named after the app, with
		// duplicates refused. The shortcut opens the SplashScreen component inside this package.
		Intent shortcut = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				getString(R.string.app_name));
		shortcut.putExtra("duplicate", false);
		// 快捷方式的图标
		Parcelable icon = Intent.ShortcutIconResource.fromContext(
				getApplicationContext(), R.drawable.e_pos);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		String appClass = getPackageName() + ".AndroidClient.SplashScreen";
		// 快捷方式的开启的程序
		ComponentName comp = new ComponentName(getPackageName(), appClass);
		Intent i = new Intent(Intent.ACTION_MAIN).setComponent(comp);
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, i);

		sendBroadcast(shortcut);
		SharedPreferences shortCut = getSharedPreferences("ShortCut",
				Context.MODE_PRIVATE);
		// The marker is written right after the broadcast, whether or not the launcher added the
		// shortcut, so the request is not repeated.
		shortCut.edit().putString("State", "Created").commit();
	}

	// 打开指导界面
	private void ShowGuideLayout() {
		// Shows three guide images, with one indicator dot per page. count comes from the adapter,
		// so the last-page checks follow the list size.
		guideSwitcher.setVisibility(View.VISIBLE);
		guideViewPager.setVisibility(View.VISIBLE);
		GuidePagerAdapter adapter = new GuidePagerAdapter(this);
		List<Integer> resIds = new ArrayList<Integer>();
		resIds.add(R.drawable.switcher_01);
		resIds.add(R.drawable.switcher_02);
		resIds.add(R.drawable.switcher_03);
		adapter.setResIds(resIds);
		guideViewPager.setAdapter(adapter);
		final int count = adapter.getCount();
		guideSwitcher.setPotCount(count);
		guideSwitcher.setSelection(0);
		guideViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				guideSwitcher.setSelection(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

				// A drag that starts during settling resets the remembered state to idle. Because
				// of that, only a drag that goes straight back to idle counts. For example, on the
				// last page a swipe past the end gives DRAGGING then IDLE with no page change, so
				// the guide is hidden.
				if (lastState == ViewPager.SCROLL_STATE_SETTLING && state == ViewPager.SCROLL_STATE_DRAGGING) {
					lastState = ViewPager.SCROLL_STATE_IDLE;
				} else {
					if (lastState == ViewPager.SCROLL_STATE_DRAGGING && state == ViewPager.SCROLL_STATE_IDLE) { // 拖动后停止
						if (guideViewPager.getCurrentItem() == count - 1) { // 已经是最后一页
							guideViewPager.setVisibility(View.GONE);
							guideSwitcher.setVisibility(View.GONE);
						}
					}
					lastState = state;
				}
			}
		});

		guideViewPager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int item = guideViewPager.getCurrentItem();
				// A tap moves one page forward with animation. A tap on the last page hides the
				// guide.
				if (item < count - 1) {
					guideViewPager.setCurrentItem(
							guideViewPager.getCurrentItem() + 1, true);
				} else {
					guideViewPager.setVisibility(View.GONE);
					guideSwitcher.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void ShowProDlg(String message) {
		// Only builds and posts a message, so it can be called from LoginThread. The dialog itself
		// is updated on the handler's thread.
		Message msg = new Message();
		msg.what = DialogMsgType.ProgressDlg_Show.ordinal();
		msg.obj = setDialogData(message, null, null, null, null, null, null);
		loginHandler.sendMessage(msg);

	}

	public void ShowProDlg(String message, String title,
			DialogInterface.OnCancelListener cancelListener) {
		Message msg = new Message();
		msg.what = DialogMsgType.ProgressDlg_Show.ordinal();
		msg.obj = setDialogData(message, title, null, null, null, null,
				cancelListener);
		loginHandler.sendMessage(msg);
	}

	@Override
	public void SetProDlgCancelable(boolean flag) {
		// Unlike the other dialog methods, this one changes pDialog directly on the calling
		// thread.
		if (pDialog != null) {
			pDialog.setCancelable(flag);
		}
	}

	@Override
	public void DismissProDlg() {
		Message msg = new Message();
		msg.what = DialogMsgType.ProgressDlg_Dismiss.ordinal();
		loginHandler.sendMessage(msg);
	}

	@Override
	protected void ShowToast(String message) {
		Message msg = new Message();
		msg.what = DialogMsgType.Toast.ordinal();
		msg.obj = message;
		// arg1 is set to 0, but the Toast branch of loginHandler reads only obj.
		msg.arg1 = 0;
		loginHandler.sendMessage(msg);
	}

	@Override
	public void ThrowException(Exception ex) {

		// Picks the text shown in the error dialog. An IllegalArgumentException whose message
		// contains both "host" and "port" becomes a network-interrupted notice. A null message
		// becomes a generic network-error notice. Any other message is shown as it is.
		if (pDialog != null) {
			pDialog.dismiss();
		}
		StringBuilder sb = new StringBuilder();
		ex.printStackTrace();
		if (ex.getMessage() != null) {
			if (ex instanceof IllegalArgumentException) {
				if (ex.getMessage().toString().contains("host")
						&& ex.getMessage().toString().contains("port")) {
					sb.append("网络连接中断，请重新登录！");
				} else {
					sb.append(ex.getMessage().toString());
				}
			} else {
				sb.append(ex.getMessage().toString());
			}
		} else {
			sb.append("网络出现异常");
		}
		Map<String, Object> dic = new Hashtable<String, Object>();
		dic.put("button1Text", getResources().getString(R.string.string_ok));
		dic.put("title", "错误");
		dic.put("message", sb.toString());

		Message msg = new Message();
		msg.what = DialogMsgType.AlertDlg.ordinal();
		msg.obj = dic;
		loginHandler.sendMessage(msg);

	}

	@Override
	protected void ShowMsgBox(String message, String title, int button1ResId,
			DialogInterface.OnClickListener button1Listener) {
		// Turns the button's string resource into text and forwards it with no second button and
		// no cancel listener.
		ShowMsgBox(message, title, getResources().getString(button1ResId),
				button1Listener, null, null, null);
	}

	@Override
	protected void ShowMsgBox(String message, String title,
			String button1Text, DialogInterface.OnClickListener button1Listener,
			String button2Text, DialogInterface.OnClickListener button2Listener,
			DialogInterface.OnCancelListener cancelListener) {

		Message msg = new Message();
		msg.what = DialogMsgType.AlertDlg.ordinal();
		msg.obj = setDialogData(message, title, button1Text, button1Listener,
				button2Text, button2Listener, cancelListener);
		loginHandler.sendMessage(msg);
	}

	public Map<String, Object> setDialogData(String message, String title,
			String button1Text, DialogInterface.OnClickListener button1Listener,
			String button2Text, DialogInterface.OnClickListener button2Listener,
			DialogInterface.OnCancelListener cancelListener) {
		Map<String, Object> dic;
		dic = new Hashtable<String, Object>();
		// Null values are left out because Hashtable.put throws NullPointerException on null.
		// Empty title and button texts are left out too, so the dialog gets no title or no button
		// for them.
		if (message != null) {
			dic.put("message", message);
		}
		if (title != null && title.length() > 0) {
			dic.put("title", title);
		}
		if (button1Text != null && button1Text.length() > 0) {
			dic.put("button1Text", button1Text);
		}
		if (button1Listener != null) {
			dic.put("button1Listener", button1Listener);
		}
		if (button2Text != null && button2Text.length() > 0) {
			dic.put("button2Text", button2Text);
		}
		if (button2Listener != null) {
			dic.put("button2Listener", button2Listener);
		}
		if (cancelListener != null) {
			dic.put("cancelListener", cancelListener);
		}

		return dic;
	}

	@SuppressWarnings("unchecked")
	private Handler loginHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				switch (DialogMsgType.values()[msg.what]) {
				case AlertDlg:
					Hashtable<String, Object> dic = (Hashtable<String, Object>) msg.obj;
					AlertDialog.Builder builder = new AlertDialog.Builder(
							LoginAct.this);
					if (dic.containsKey("title")) {
						builder.setTitle(dic.get("title").toString());
					}
					if (dic.containsKey("message")) {
						builder.setMessage(dic.get("message").toString());
					}

					if (dic.containsKey("button1Text")) {
						if (dic.containsKey("button1Listener")) {
							builder.setPositiveButton(dic.get("button1Text")
									.toString(),
									(DialogInterface.OnClickListener) dic
											.get("button1Listener"));
						} else {
							// A button with a null listener still closes the dialog when it is
							// pressed.
							builder.setPositiveButton(dic.get("button1Text")
									.toString(), (DialogInterface.OnClickListener) null);
						}
					}

					if (dic.containsKey("button2Text")) {
						if (dic.containsKey("button2Listener")) {
							builder.setNegativeButton(dic.get("button2Text")
									.toString(),
									(DialogInterface.OnClickListener) dic
											.get("button2Listener"));
						} else {
							builder.setNegativeButton(dic.get("button2Text")
									.toString(), (DialogInterface.OnClickListener) null);
						}
					}

					if (dic.containsKey("cancelListener")) {
						builder.setOnCancelListener((DialogInterface.OnCancelListener) dic
								.get("cancelListener"));
					}

					builder.show();
					break;

				case ProgressDlg_Show:
					Hashtable<String, Object> hashtable = (Hashtable<String, Object>) msg.obj;

					if (hashtable.containsKey("title")) {
						pDialog.setTitle(hashtable.get("title").toString());
					}
					if (hashtable.containsKey("message")) {
						pDialog.setMessage(hashtable.get("message").toString());
					}
					if (hashtable.containsKey("cancelListener")) {
						pDialog.setOnCancelListener((DialogInterface.OnCancelListener) hashtable
								.get("cancelListener"));
					}
					// Touches outside do not cancel the dialog. Whether Back cancels it depends on
					// SetProDlgCancelable.
					pDialog.setCanceledOnTouchOutside(false);
					// The dialog is shown only while the static context is set, that is between
					// initView and onDestroy of the instance that set it.
					if (isValidContext()) {
						pDialog.show();
					}
					break;

				case ProgressDlg_Dismiss:
					if (pDialog != null) {
						pDialog.dismiss();
						// Each dismiss restores cancelable to true for the next time the dialog is
						// shown.
						pDialog.setCancelable(true);
					}

					break;
				case Toast:
					ToastUtil.showMessage(getApplicationContext(), msg.obj
							.toString());
					break;
				case UpdateUi:
					// The array comes from Login and holds account, user account and password in
					// that order.
					String[] obj = (String[]) msg.obj;
					txtBsAccount.setText(obj[0]);
					txtUserAccount.setText(obj[1]);
					txtPassword.setText(obj[2]);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	private boolean isValidContext() {
		return context != null;
	}

	/**
	 * 登录线程
	 */
	class LoginThread extends Thread {
		/**
		 * Holds the credentials passed to Login. The worker uses only these copies, not the text
		 * fields.
		 */
		private String serverUrl, bsAccount, userAccount, passWord;

		public LoginThread(String bsAccount, String userAccount, String passWord) {
			this.bsAccount = bsAccount;
			this.userAccount = userAccount;
			this.passWord = passWord;
		}

		@Override
		public void run() {
			spServer = getSharedPreferences("ServerInfo", Context.MODE_PRIVATE);
			serverUrl = spServer.getString("serverAddress", "http://"
					+ getResources().getStringArray(R.array.serverAddress)[0]);

			String message = Utility.CheckAccount(serverUrl, bsAccount,
					userAccount, passWord);
			System.out.println("message：" + message);

			SplashScreen.myLog("验证密码--------> " + message);

			// A null reply from Utility.CheckAccount is treated as a connection failure.
			if (message == null) {
				ShowMsgBox("连接失败!", null, R.string.string_ok, null);
				btnLogin.setEnabled(true);
				DismissProDlg();
			} else {
				String[] results;
				try {
					// The reply is split on "|". For example, "True|srv01\r\n" gives "True" and
					// "srv01\r\n". A reply with no "|" gives one element and is reported as a
					// connection failure.
					results = message.split("\\|");
					System.out.println("results.length:" + results.length
							+ "---" + results[0]);
					if (results.length > 1) {
					} else {
						SplashScreen.myLog("登陆有误----");
						ShowMsgBox("连接失败!", null, R.string.string_ok, null);
						btnLogin.setEnabled(true);
						DismissProDlg();
						return;
					}

				} catch (Exception e) {
					resetLogin();
					e.printStackTrace();
					btnLogin.setEnabled(true);
					DismissProDlg();
					return;
				}

				// When the first part is anything but "True", the second part is shown as the
				// rejection message.
				if (!results[0].equals("True")) {
					DismissProDlg();
					ShowMsgBox(results.length > 1 ? results[1].toString()
							: "连接失败!", null, R.string.string_ok, null);
				} else {
					SplashScreen.myLog(" -=--- ?>>> 身份验证成果功");
					// User data is saved and Global is filled before connecting. ConnectServer and
					// resetLogin rely on the user name and host set here.
					SaveUserInfo(bsAccount, userAccount, passWord);

					/** 设置登陆默认信息 **/
					Global.setBusinessAccount(bsAccount);
					Global.setUserAccount(userAccount);
					Global.setPassWord(passWord);
					Global.setUserName(userAccount + "@" + bsAccount);
					// The trailing CRLF is removed from the host, so "srv01\r\n" becomes "srv01".
					Global.setHost(results[1].replace("\r\n", ""));
					// Thread.interrupted also clears the flag. A cancel made during verification
					// re-enables the button and skips the connection.
					if (Thread.interrupted()) {
						btnLogin.setEnabled(true);
					} else {
						ConnectServer(bsAccount, userAccount);
					}
				}
			}

		}
	}
}
