/*
 * Runs the checkout screen: it takes an order total from the Intent, lets the operator look up a
 * member, apply stored value, points and purse change, pick one payment method, pass a card or SMS
 * password check if needed, and submit the payment to the remote "Cashier/Pay" action. Most
 * amounts are read back from the text and visibility of on-screen views, so those views act as
 * shared state next to TotalMoney, TotalPaid, thirdPay and change. Control runs doPaymentClick,
 * then an optional password thread, then cashierHandler, gotoPublicMethod, packDataForPay and
 * payAction, and ends in endAction or payByLakala. The external-app path returns through
 * lakalaReceiver. Network calls run on new threads, and view updates go through UpdateView or a
 * Handler.
 */
package draderel.AndroidClient.Cashier;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.AndroidClient.SettingAct;
import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.Cashier.bean.GetPayReq;
import draderel.AndroidClient.CommonModule.sweepNoticeAct;
import draderel.AndroidClient.Components.Base64Utility;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.Mglobal;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.NoDoubleClickListener;
import draderel.AndroidClient.Components.Utility;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.Download.DownloadUtil;
import draderel.AndroidClient.HBimPOS.bean.HbimposBackbean;
import draderel.AndroidClient.HBimPOS.bean.HbimposBean;
import draderel.AndroidClient.HBimPOS.bean.HbimposFuncation;
import draderel.AndroidClient.HardwareFactory.HardwareManager;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;
import draderel.AndroidClient.lakala.LakalaFuntion;
import draderel.AndroidClient.lakala.LakalaReturn;
import draderel.AndroidClient.lakala.PaymentCalculatorActivity;
import draderel.AndroidClient.lakala.bean.LakalaEntity;
import draderel.AndroidClient.lakala.bean.LakalaParamsEntity;
import draderel.AndroidClient.tools.UtilTool;

/**
 * Runs as a child of an activity group: getParent() is cast to MainGroupAct or
 * NewBaseActivityGroup in several places, so those casts fail under any other parent.
 */
public class CashierAct extends BaseActivityChild {
	/**
	 * Payment type codes sent to the server as ThirdpayType. The bank-card path sends the literal
	 * "1" rather than BANKPAYWAY, and payAction branches on that literal.
	 */
	public static final String CASHPAYWAY = "-1";
	public static final String BANKPAYWAY = "-2";
	public static final String ALIPAYWAY = "0";
	public static final String WEIXINPAYWAY = "2";
	public static final String BAIDUPAYWAY = "3";
	public static final String CASHIERACT_BROADCAST = "cashieract_broadcast";

	/**
	 * Several of these views double as numeric state: their text is parsed with Double.parseDouble
	 * in the amount calculations, so it must stay plain decimal text such as "12.5".
	 */
	private TextView should_paia_text, actually_paia_text, over_purse_text,
			point_used_text, point_remind_textview, return_money_textview;
	private TextView payment_purse_tv; // 找零显示(￥0.5)
	private EditText cash_paid_edittext; // 开始支付的第二步输入控件
	private EditText passwordEdt;
	/**
	 * Filled from results[2] of the member lookup. Only an 11-character value enables the SMS-code
	 * path.
	 */
	private String mobileNumber = "";
	/**
	 * Key of the member looked up in checkMoblie. It is sent to the password checks, the SMS
	 * request and the pay request, and stays empty until a lookup succeeds.
	 */
	private String memberGuid = "";
	private Button payment_click, sendPasswordBtn;

	private View payment_read_ll, payment_read_ll01, cash_paid_ll, bank_paid_ll,
			wechat_paid_ll, alipay_paid_ll, used_point_ll, over_purse_ll,baidu_paid_ll;
	private View over_purse_view, point_used_view, check_password_ll, password_view;
	private CheckBox point_choose_ch, payment_purse_choose_ch,
			cash_paid_choose_ch, bank_paid_choose_ch, wechat_paid_choose_ch,
			alipay_paid_choose_ch,baidu_paid_choose_ch;

	
	/**
	 * Member-lookup dialog, kept in a field so its own button listeners can close it.
	 */
	private AlertDialog ad;
	/**
	 * mobile holds whatever was typed in the lookup dialog (phone or card number). carId and
	 * trueName come from the member row and are passed on to the result screens and receipts.
	 */
	private String mobile = "", carId = "", trueName = "";
	private boolean dynamicPasswordResult;
	/**
	 * The available amounts are kept as the server's strings for display and receipts. orderNo and
	 * operateTime are filled only by the receipt branch of endAction and are read by
	 * mobilePaymentCommonMethod.
	 */
	private String availablePoint = "", availableValue = "", operateTime = "",
			orderNo = "";
	/**
	 * TotalPaid starts equal to TotalMoney and is replaced by the discounted total after a member
	 * lookup. thirdPay is recomputed on every pay click.
	 */
	private double TotalMoney, TotalPaid, thirdPay = 0; // 应付，实付，第三方支付
	/**
	 * The first two flags come from the member row (ValueConsumeNeedPwd, PointConsumeNeedPwd) and
	 * decide whether doPaymentClick asks for a password.
	 */
	private boolean isValueConsumeNeedPassword, isPointDeductNeedPassword,
			needTransfromPassword;
	/**
	 * Note text from the "meno" Intent extra, forwarded unchanged as the Meno column of the pay
	 * request.
	 */
	private String meno;
	/**
	 * Order id returned by Cashier/Pay for the external-app path. It is reused later for the
	 * "Lakala/PayCompleted" confirmation call.
	 */
	private String thirdPayNumber;

	/**
	 * Compared against two exact literals in doPaymentClick and checkMoblie. Any other value means
	 * no password check runs, and a click that needs a password then does nothing.
	 */
	private String pwdMode = "", password = ""; // 卡号密码还是动态密码

	/**
	 * Message codes for cashierHandler, posted by the worker threads that check passwords and look
	 * up members.
	 */
	private final int CHECK_PASSWORD_SUCCESS = 1;
	private final int CHECK_PASSWORD_FAIL = 2;
	private final int CARD_INPUT_ERROR = 3;
	/**
	 * Static reference set in initView and used as the Context for downloadApp.
	 */
	public static CashierAct cashierAct;

	/**
	 * isRunning gates the SMS countdown loop in SendPassword; clearing it stops the countdown
	 * within about a second.
	 */
	private boolean cardPasswordResult, isRunning;
	private Thread sendThread;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.payment_main);
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(LakalaReturn.lakalaAction);
		myIntentFilter.addAction("hengbao.impos");
		registerReceiver(lakalaReceiver, myIntentFilter);
		initView();
		setOnClick();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the parent's right-button label that onResume set, so it does not linger on the
		// next child screen.
		setRText("");
		// Pairs with the registerReceiver call in onCreate; without it the receiver would outlive
		// this activity.
		unregisterReceiver(lakalaReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the parent's title and both title-bar buttons act for this
		// screen again after returning from another child screen.
		setTitle("移动支付");
		isShowRImage(true);
		setRImage(android.R.color.transparent);
		setRText("会员");
		((MainGroupAct) getParent()).setRButtonOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				readMobileDialog();
			}
		});

		((MainGroupAct) getParent()).setLButtonOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((MainGroupAct) getParent()).backToPreviousAct();
			}
		});
	}

	/**
	 * Created during construction on the UI thread, so the password and lookup threads post here
	 * in order to touch views.
	 */
	private Handler cashierHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHECK_PASSWORD_SUCCESS:
				// Continues with the thirdPay value that doPaymentClick computed before the
				// password check started.
				gotoPublicMethod();
				break;
			case CHECK_PASSWORD_FAIL:
				ShowMsgBox("密码错误，请重新输入正确密码！", "提示",
						R.string.string_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Clears the wrong password and refocuses the field once the
								// dialog is dismissed.
								resetInput();
							}
						});

				break;
			case CARD_INPUT_ERROR:
				// For CARD_INPUT_ERROR, msg.obj carries the server's message from results[1] of
				// the member lookup.
				ShowMsgBox(msg.obj.toString(),"提示","确定",null);
				break;
			}
		}

	};

	public void initView() {
		// Publishes this instance through the static field before anything else reads it.
		cashierAct = this;
		payment_read_ll = findViewById(R.id.payment_read_ll);
		payment_read_ll01 = findViewById(R.id.payment_read_ll01);
		cash_paid_ll = findViewById(R.id.cash_paid_ll);
		bank_paid_ll = findViewById(R.id.bank_paid_ll);
		// On the device type where Mglobal.whichMachine equals 01, the bank-card row is hidden, so
		// that option cannot be chosen.
		if (Mglobal.whichMachine==01) {
			bank_paid_ll.setVisibility(View.GONE);
		}
		check_password_ll = findViewById(R.id.check_password_ll);
		password_view = findViewById(R.id.point_password_view);
		wechat_paid_ll = findViewById(R.id.wechat_paid_ll);
		alipay_paid_ll = findViewById(R.id.alipay_paid_ll);
		baidu_paid_ll = findViewById(R.id.baidu_paid_ll);
		used_point_ll = findViewById(R.id.used_point_ll);
		over_purse_ll = findViewById(R.id.over_purse_ll);
		over_purse_view = findViewById(R.id.over_purse_view);
		point_used_view = findViewById(R.id.point_used_view);
		should_paia_text = (TextView) findViewById(R.id.should_paia_text);
		actually_paia_text = (TextView) findViewById(R.id.actually_paia_text);
		over_purse_text = (TextView) findViewById(R.id.over_purse_text);
		point_used_text = (TextView) findViewById(R.id.point_used_text);
		point_remind_textview = (TextView) findViewById(R.id.point_remind_textview);
		return_money_textview = (TextView) findViewById(R.id.return_money_textview);
		payment_purse_tv = (TextView) findViewById(R.id.payment_purse_tv);
		cash_paid_edittext = (EditText) findViewById(R.id.cash_paid_edittext);
		passwordEdt = (EditText) findViewById(R.id.payment_main_passwordEdt);
		point_choose_ch = (CheckBox) findViewById(R.id.point_choose_ch);
		payment_purse_choose_ch = (CheckBox) findViewById(R.id.payment_purse_choose_ch);
		cash_paid_choose_ch = (CheckBox) findViewById(R.id.cash_paid_choose_ch);
		bank_paid_choose_ch = (CheckBox) findViewById(R.id.bank_paid_choose_ch);
		wechat_paid_choose_ch = (CheckBox) findViewById(R.id.wechat_paid_choose_ch);
		alipay_paid_choose_ch = (CheckBox) findViewById(R.id.alipay_paid_choose_ch);
		baidu_paid_choose_ch = (CheckBox) findViewById(R.id.baidu_paid_choose_ch);
		payment_click = (Button) findViewById(R.id.payment_click);
		sendPasswordBtn = (Button) findViewById(R.id.payment_sendPassword_btn);

		// Requires the "TotalMoney" extra as a decimal string; if it is missing or not numeric,
		// parseDouble throws and the screen does not open.
		TotalMoney = Double.parseDouble(getIntent().getStringExtra("TotalMoney"));
		// No discount applies until a member is looked up, so the amount due starts as the full
		// total.
		TotalPaid = TotalMoney;
		meno = getIntent().getStringExtra("meno");
		// 第一步界面相关内容显示
		should_paia_text.setText("" + TotalMoney);
		actually_paia_text.setText("" + TotalMoney);
	}

	public void setOnClick() {
		// Each row click is forwarded to its checkbox, so tapping anywhere on the row toggles it
		// and runs the checkbox listener.
		cash_paid_ll.setOnClickListener(new View.OnClickListener() { // 现金收款项

					public void onClick(View v) {
						cash_paid_choose_ch.performClick();
					}
				});

		bank_paid_ll.setOnClickListener(new View.OnClickListener() { // 拉卡拉支付项

					public void onClick(View v) {
						bank_paid_choose_ch.performClick();
					}
				});

		wechat_paid_ll.setOnClickListener(new View.OnClickListener() { // 微信支付项

					public void onClick(View v) {
						wechat_paid_choose_ch.performClick();

					}
				});

		alipay_paid_ll.setOnClickListener(new View.OnClickListener() { // 支付宝支付项

					public void onClick(View v) {
						alipay_paid_choose_ch.performClick();
					}

				});
		
		baidu_paid_ll.setOnClickListener(new View.OnClickListener() { //百度钱包支付项

			public void onClick(View v) {
				baidu_paid_choose_ch.performClick();
			}

		});

		used_point_ll.setOnClickListener(new View.OnClickListener() { // 积分抵消项

					public void onClick(View v) {
						point_choose_ch.performClick();
					}

				});

		payment_read_ll01.setOnClickListener(new View.OnClickListener() { // 零钱包项

					@Override
					public void onClick(View v) {
						payment_purse_choose_ch.performClick();
					}
				});

		// Ignores isChecked: both checking and unchecking recompute the amounts. over_purse_text
		// must parse as a number here.
		point_choose_ch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { // 积分抵消勾选时

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						// Example: TotalPaid 80 with a stored value of 100 means the stored value
						// covers everything, so cash and change are set to 0.00.
						if (TotalPaid < Double.parseDouble(over_purse_text.getText().toString())) {
							resetCashPayDate();
						} else {
							showCashPay();
							checkReturnValue();
						}
					}

				});

		cash_paid_choose_ch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { // 现金收款勾选时

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Cash is the only method that allows typed input and change into the
						// purse, so those controls are enabled only here.
						if (isChecked) {

							cash_paid_edittext.setEnabled(true);
							// Unchecks the other four methods. Each setChecked that actually
							// changes a box fires that box's listener.
							setSingleChooice(isChecked, false, false, false, false);
							payment_purse_choose_ch.setEnabled(true);
							// Fills the cash field with what is still due, which also triggers the
							// TextWatcher to recompute change.
							showCashPay();

						} else {
							// Zeroes the cash field, the change display and the change field when
							// cash is deselected.
							resetCashPayDate();
							UtilTool.getFocus(should_paia_text);
						}

					}

				});

		bank_paid_choose_ch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { // 银行卡支付勾选时
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// A non-cash method takes the whole remainder, so cash input is
							// disabled and zeroed.
							cash_paid_edittext.setEnabled(false);
							resetCashPayDate();
							setSingleChooice(false, isChecked, false, false, false);
							// Unchecking the purse box runs its listener, which adds any split
							// change back to the displayed return before the purse is disabled.
							payment_purse_choose_ch.setChecked(false);
							payment_purse_choose_ch.setEnabled(false);
						}
					}
				});

		wechat_paid_choose_ch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { // 微信支付勾选时
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							cash_paid_edittext.setEnabled(false);
							resetCashPayDate();
							setSingleChooice(false, false, isChecked, false, false);
							payment_purse_choose_ch.setChecked(false);
							payment_purse_choose_ch.setEnabled(false);
						}
					}
				});

		alipay_paid_choose_ch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { // 支付宝支付勾选时
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							cash_paid_edittext.setEnabled(false);
							resetCashPayDate();
							setSingleChooice(false, false, false, isChecked, false);
							payment_purse_choose_ch.setChecked(false);
							payment_purse_choose_ch.setEnabled(false);
						}
					}
				});
		
		baidu_paid_choose_ch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { // 百度钱包支付勾选时

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					cash_paid_edittext.setEnabled(false);
					resetCashPayDate();
					setSingleChooice(false, false, false, false, isChecked);
					payment_purse_choose_ch.setChecked(false);
					payment_purse_choose_ch.setEnabled(false);
				}
			}
		});
		sendPasswordBtn.setOnClickListener(new View.OnClickListener() {	//获取短信密码
			
			@Override
			public void onClick(View v) {
				SendPassword();
			}
		});
		
		// NoDoubleClickListener and UtilTool.isFastDoubleClick both guard against repeated taps
		// starting a second payment.
		payment_click.setOnClickListener(new NoDoubleClickListener() { // 确认支付按钮
					@Override
					public void onNoDoubleClick(View v) {

						if (!UtilTool.isFastDoubleClick()) {
							doPaymentClick();
						}

					}
				});

		// Each edit of the cash field recomputes the change. Programmatic setText calls from
		// showCashPay and resetCashPayDate also pass through here.
		cash_paid_edittext.addTextChangedListener(new TextWatcher() { // 监听EditText值得变化

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {

						// Text that isNumeric rejects only shows a toast, and the change display
						// keeps its previous value.
						if (UtilTool.isNumeric(cash_paid_edittext.getText().toString())) {
							checkReturnValue(); // 操作回现找零
						} else {
							ShowToast("金额输入有误...");
						}

					}
				});

		payment_purse_choose_ch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { // 零钱包勾选时

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						// Reads the current change from the return view, so it must be called
						// after checkReturnValue has written it.
						double returnPay = Double.parseDouble(return_money_textview.getText().toString());

						if (isChecked) {
							// Example: a return of 7.35 is split into 7.0 shown as change and a
							// fraction of about 0.35, passed through chanageNumEnd, kept in change
							// and shown in brackets.
							change = UtilTool.chanageNumEnd(returnPay- Math.floor(returnPay));

							payment_purse_tv.setVisibility(View.VISIBLE);

							payment_purse_tv.setText("(￥" + change + ")");
							return_money_textview.setText(Math.floor(returnPay)+ "");
						} else {
							// Reverses the split: 7.0 plus the stored 0.35 gives back 7.35 in the
							// return view.
							double returnMoney = Double.parseDouble(return_money_textview.getText().toString())+ change;
							return_money_textview.setText(returnMoney + "");
							payment_purse_tv.setText("(￥0.00)");
							payment_purse_tv.setVisibility(View.INVISIBLE);
							// Resets change so that toggling the box repeatedly does not add the
							// fraction twice.
							change = 0;
						}

					}
				});

		// Cash is the default method. Checking it runs its listener, and the explicit showCashPay
		// call fills the cash field again.
		cash_paid_choose_ch.setChecked(true); // 默认进入第二步时
		showCashPay();
	}

	/**
	 * Fractional change deposited into the purse. It is zero when the purse box is unchecked or
	 * after resetCashPayDate, and doPaymentClick treats a positive value as a stored-value
	 * operation.
	 */
	private double change = 0;

	/**
	 * Computes thirdPay from the screen, decides whether a password is needed, and then either
	 * starts a password check or goes straight to gotoPublicMethod.
	 */
	private void doPaymentClick() {
		double realPay = Double.parseDouble(actually_paia_text.getText().toString());
		// The stored value counts only when its row is visible, and points only when their row is
		// visible and checked; hidden rows contribute 0.
		double packPay = over_purse_ll.getVisibility() == View.VISIBLE ? Double.parseDouble(over_purse_text.getText().toString()): 0;
		boolean usePoint = used_point_ll.getVisibility() == View.VISIBLE && point_choose_ch.isChecked();
		double pointPay = usePoint ? Double.parseDouble(point_used_text.getText().toString()): 0;
		// Parsed only to reject bad input early; the value itself is read again later by
		// packDataForPay.
		try {
			Double.parseDouble(cash_paid_edittext.getText().toString());
		} catch (NumberFormatException e) {
			ShowToast("金额输入有误...");
			return;
		}

		// When the stored value alone exceeds the discounted total, nothing is left for a third
		// party.
		if (TotalPaid < Double.parseDouble(over_purse_text.getText().toString())) {
			thirdPay = 0;
		} else {
			// Example: actual pay 100, stored value 30, points 10 with member rows shown gives 60.
			// Before a member lookup the rows are hidden and thirdPay is the full 100.
			thirdPay = payment_read_ll.getVisibility() == View.VISIBLE ? realPay - packPay - pointPay : realPay; // 第三方支付
		}
		thirdPay = UtilTool.chanageNumEnd(thirdPay);

		// Depositing change into the purse counts as using stored value for the password rule.
		boolean overPurseSeeOrNot = payment_read_ll01.getVisibility() == View.VISIBLE&& payment_purse_choose_ch.isChecked() && change > 0;
		boolean overPurseUseOrNot = over_purse_ll.getVisibility() == View.VISIBLE&& Double.parseDouble(over_purse_text.getText().toString().trim())> 0;

		// A password is needed when stored value is spent or change is deposited and the member
		// requires a password for value consumption, or when points above zero are used and points
		// need a password.
		boolean overPurseNeedPassword = (overPurseUseOrNot || overPurseSeeOrNot) && isValueConsumeNeedPassword ? true: false;
		boolean pointUsedNeedPassword = usePoint&& Double.parseDouble(point_used_text.getText().toString()) > 0&& isPointDeductNeedPassword;

		if (overPurseNeedPassword || pointUsedNeedPassword) {
			if ("卡号密码".equals(pwdMode)) {
				checkCardPassword();
			} else if ("动态密码".equals(pwdMode)&&(mobile.length() > 0)) {
				// The SMS check applies only when the looked-up mobile number has 11 characters;
				// any other length falls back to the card-password check.
				if ((mobileNumber != null) && (mobileNumber.length() == 11)) {
					checkDynamicPassword();
				}else{
					checkCardPassword();
				}
				
			}
		} else {
			gotoPublicMethod(); // 验证完密码或者无需验证密码的公共方法
		}
	}

	/**
	 * Rejects empty input with a toast and makes no network call. Otherwise it shows a
	 * non-cancelable progress dialog and verifies the code on a worker thread.
	 */
	private void checkDynamicPassword() {
		if (passwordEdt.getText().toString().trim().length() <= 0) {
			ShowToast("请输入短信验证码!");
		} else {
			SetProDlgCancelable(false);
			ShowProDlg("验证中，请稍候...");
			new Thread() {
				@Override
				public void run() {
					String action = "BusinessCenter/PaymentCheckDynamicPassword";
					try {
						Object[] results = NetworkService.getRemoteClient().Call(action, new Object[] { memberGuid,passwordEdt.getText().toString().trim() });
						// An empty result array posts no message, so the flow stops after the
						// progress dialog closes.
						if (results.length > 0) {
							// Lower-cases the reply so that "True" and "true" both count as
							// success.
							dynamicPasswordResult = Boolean.parseBoolean(results[0].toString().toLowerCase());
							if (dynamicPasswordResult) {
								cashierHandler.sendEmptyMessage(CHECK_PASSWORD_SUCCESS);
							} else {
								cashierHandler.sendEmptyMessage(CHECK_PASSWORD_FAIL);
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
						ThrowException(e);
					} finally {
						// Runs on success, failure and exception alike, so the non-cancelable
						// dialog does not stay on screen.
						DismissProDlg();
					}
				}

			}.start();
		}

	}

	/**
	 * Same flow as checkDynamicPassword, but calls "CountConsume/CheckPassword" with the member
	 * key and the typed password.
	 */
	private void checkCardPassword() {
		if (passwordEdt.getText().toString().trim().length() <= 0) {
			ShowToast("请输入密码!");
		} else {
			SetProDlgCancelable(false);
			ShowProDlg("验证中，请稍候...");
			new Thread() {
				@Override
				public void run() {
					String action = "CountConsume/CheckPassword";
					try {
						Object[] results = NetworkService.getRemoteClient().Call(action, new Object[] { memberGuid,passwordEdt.getText().toString().trim()});

						if (results.length > 0) {
							cardPasswordResult = Boolean.parseBoolean(results[0].toString().toLowerCase());
							if (cardPasswordResult) {
								cashierHandler.sendEmptyMessage(CHECK_PASSWORD_SUCCESS);
							} else {
								cashierHandler.sendEmptyMessage(CHECK_PASSWORD_FAIL);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						ThrowException(e);
					} finally {
						DismissProDlg();
					}
				}

			}.start();
		}

	}

	/**
	 * 重置密码文本框
	 */
	private void resetInput() {
		// Clears the password field, focuses it and reopens the keyboard so the operator can retry
		// right away.
		UpdateView(new ViewUpdate() {
			@Override
			public void OnUpdate() {
				passwordEdt.setText("");
				UtilTool.getFocus(passwordEdt);
				UtilTool.showSoftInputFromWindow(CashierAct.this);
			}
		});

	}

	/**
	 * 发送手机密码
	 */
	private void SendPassword() {
		// On a background thread: disables the button, starts a countdown thread, then requests
		// the SMS code and stops the countdown early if the request fails.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					UpdateView(new ViewUpdate() {
						
						@Override
						public void OnUpdate() {
								sendPasswordBtn.setEnabled(false);
							
						}
					});
					sendThread = new Thread(new Runnable() {
						
						@Override
						public void run() {
							// Counts down from 60 seconds, updating the button text once a second
							// until the count ends or isRunning is cleared.
							int second = 60;
							while ((second > 0) && (isRunning)) {
								final String btnText = "(" + String.valueOf(second) + "秒)正在发送验证码";
								UpdateView(new ViewUpdate() {
									
									@Override
									public void OnUpdate() {
										sendPasswordBtn.setText(btnText);
									}
								});
								second--;
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									ThrowException(e);
								}
							}
							// After the loop ends, for either reason, the button is re-enabled
							// with resend text.
							isRunning = false;
							if (!isRunning) {
								UpdateView(new ViewUpdate() {
									
									@Override
									public void OnUpdate() {
										sendPasswordBtn.setEnabled(true);
										sendPasswordBtn.setText("重新发送验证码");
									}
								});
							}
						}
					});
					// Set before start() so the countdown loop does not see false on its first
					// check and exit at once.
					isRunning = true;
					sendThread.start();
					String action = "BusinessCenter/GetDynamicPassword";
					Object[] results = NetworkService.getRemoteClient().Call(action, new Object[] { memberGuid });
					// A reply with two or more items whose first is false shows the server message
					// and stops the countdown. A shorter or null reply stops it and re-enables the
					// button immediately.
					if ((results != null) && (results.length > 1)) {
						if (!Boolean.valueOf(results[0].toString())) {
							ShowMsgBox(results[1].toString(), null, R.string.string_ok, null);
							isRunning = false;
						}
					} else {
						isRunning = false;
						UpdateView(new ViewUpdate() {
							
							@Override
							public void OnUpdate() {
								sendPasswordBtn.setEnabled(true);
								sendPasswordBtn.setText("重新发送验证码");
							}
						});
					}
				} catch (Exception ex) {
					ThrowException(ex);
				}
			}
		}).start();
	}
	
	/**
	 * 验证密码之后的第一步
	 */

	private void gotoPublicMethod() {
		// ----------------------------验证完密码之后的第一步-------------------------
		System.out.println("验证完密码或者无需验证密码的公共方法");
		// A thirdPay of zero or less means stored value and points cover the bill; that case is
		// settled through the cash path.
		if (thirdPay <= 0) { // 零钱包和积分抵用都够

			// Only the cash method may be selected here, because the cash path is the one that
			// carries a zero third-party amount.
			if (!cash_paid_choose_ch.isChecked()) {

				ShowMsgBox("【零钱包】和【积分抵用】足够支付，请选择【现金支付】，无需再选择其他支付方式！",
						"温馨提示", "确定", null);
			} else {

				packDataForPay(CASHPAYWAY,"");

			}

		} else {// 其他支付方式

			// With cash selected, the whole remainder is taken as cash, so no third-party amount
			// is sent.
			if (cash_paid_choose_ch.isChecked()) { // 现金支付项被选择 ,第三方支付额应改成0
				thirdPay = 0;
				packDataForPay(CASHPAYWAY, "");

			} else {
				if (bank_paid_choose_ch.isChecked()) { // 拉卡拉支付项被选择
					Boolean check = false;
					// The app check runs only when Global.getMovepayMode() is 0; in any other mode
					// check stays false and nothing is submitted.
					if (Global.getMovepayMode() == 0) {
						System.out.println("checkLakalaApp()");
						check = checkLakalaApp();
					}
					if (check) {
						// The literal "1" sends payAction down the payByLakala branch instead of
						// endAction.
						packDataForPay("1","");
					}
				} else {
					if (wechat_paid_choose_ch.isChecked()) { // 微信支付项被选择
						packDataForPay(WEIXINPAYWAY, "");

					} else {
						if (alipay_paid_choose_ch.isChecked()) { // 支付宝支付项被选择
							packDataForPay(ALIPAYWAY, "");

						}else if(baidu_paid_choose_ch.isChecked()){//百度钱包支付项
							packDataForPay(BAIDUPAYWAY, "");
						} else {
							ShowToast("请选择支付方式！");
						}
					}
				}
			}
		}
		// -----------------------------第一步结束------------------------------
	}

	/**
	 * 操作"实付金额"选项的内容
	 */
	public void showCashPay() {
		// Writes into the cash field whatever remains after stored value and points.
		double realPay = Double.parseDouble(actually_paia_text.getText().toString());
		double packPay = over_purse_ll.getVisibility() == View.VISIBLE ? Double.parseDouble(over_purse_text.getText().toString()): 0;
		boolean usePoint = used_point_ll.getVisibility() == View.VISIBLE && point_choose_ch.isChecked();
		double pointPay = usePoint ? Double.parseDouble(point_used_text.getText().toString()): 0;

		// When stored value plus points cover TotalPaid and the member rows are shown, the cash
		// field is zeroed instead.
		if (TotalPaid <= packPay + pointPay
				&& payment_read_ll.getVisibility() == View.VISIBLE) {
			resetCashPayDate();
		} else {
			// Example: actual pay 100, stored value 30, points 10 sets the cash field to 70 as
			// formatted by chanageNumEnd.
			cash_paid_edittext.setText(UtilTool.chanageNumEnd(realPay - packPay -pointPay) + "");
		}
	}

	/**
	 * Hands the five check states to UpdateView from a new thread. Any box whose state changes
	 * fires its listener there, and those listeners can call this method again.
	 */
	public void setSingleChooice(final boolean isCheckedA,final boolean isCheckedB,
			final boolean isCheckedC,final boolean isCheckedD,final boolean isCheckedE) {
		new Thread() {
			@Override
			public void run() {
				UpdateView(new ViewUpdate() {
					
					@Override
					public void OnUpdate() {
						cash_paid_choose_ch.setChecked(isCheckedA);
						bank_paid_choose_ch.setChecked(isCheckedB);
						wechat_paid_choose_ch.setChecked(isCheckedC);
						alipay_paid_choose_ch.setChecked(isCheckedD);
						baidu_paid_choose_ch.setChecked(isCheckedE);
					}
				});
				
			}
		}.start();
		

	}

	/**
	 * Setting the cash field fires the TextWatcher, which recomputes the return from the new 0.00.
	 * Resetting change keeps doPaymentClick from treating a stale deposit as purse use.
	 */
	public void resetCashPayDate() {
		cash_paid_edittext.setText("0.00");
		return_money_textview.setText("0.00");
		payment_purse_tv.setText("(￥0.00)");
		change = 0;
	}

	/**
	 * 监听现金支付输入框变化时调用
	 */
	public void checkReturnValue() {
		// Uses the same rules as showCashPay for when stored value and points count.
		double realPay = Double.parseDouble(actually_paia_text.getText().toString());
		double cashPay = Double.parseDouble(cash_paid_edittext.getText().toString());
		double packPay = over_purse_ll.getVisibility() == View.VISIBLE ? Double.parseDouble(over_purse_text.getText().toString()): 0;
		boolean usePoint = used_point_ll.getVisibility() == View.VISIBLE && point_choose_ch.isChecked();
		double pointPay = usePoint ? Double.parseDouble(point_used_text.getText().toString()): 0;

		// Example: actual pay 100, cash 80, stored value 30, no points gives 110 > 100; 30 is
		// below both 100 and 80, so the change is 10.
		if ((cashPay + packPay + pointPay) > realPay) {
			// In this branch and the next, the return shown equals the cash entered. Example:
			// actual pay 50, stored value 60, cash 20 gives a return of 20.
			if ((packPay + pointPay) > realPay) {
				return_money_textview.setText(cashPay + "");
			} else if ((packPay + pointPay) > cashPay) {
				return_money_textview.setText(cashPay + "");
			} else {
				return_money_textview.setText(UtilTool.chanageNumEnd(cashPay + packPay + pointPay - realPay) + ""); // 找零
			}

		} else {
			// If the combined payment does not exceed what is due, there is no change.
			return_money_textview.setText("0.00");

		}
	}

	/**
	 * 读取会员按钮监听，会员信息弹出框
	 */
	public void readMobileDialog() {

		// Builds the member lookup dialog. OK accepts input of up to 20 characters and starts
		// checkMoblie; Cancel only closes the dialog.
		View view = LinearLayout.inflate(this,R.layout.cashier_checkmoblie_layout, null);
		final EditText mobileEd = (EditText) view.findViewById(R.id.cashier_checkmoblie_ed);
		Button okBtn = (Button) view.findViewById(R.id.cashier_checkmoblie_menuConfirm_ok);
		Button cancelBtn = (Button) view.findViewById(R.id.cashier_checkmoblie_menuConfirm_cancel);
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setView(view);

		okBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mobile = mobileEd.getText().toString();
				if (mobile.length() > 20) {
					ShowToast("输入的手机号或卡号过长,请重新输入...");
				} else {
					UtilTool.hideDialogInput(v);
					checkMoblie();
					// ad is assigned below, before the dialog is shown, so it is set by the time
					// either button can be clicked.
					ad.cancel();
				}
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UtilTool.hideDialogInput(v);
				ad.cancel();
			}
		});

		ad = dialog.create();
		UtilTool.showBuildDialogInput(ad);
		ad.show();
	}

	/**
	 * 读取会员按钮监听，会员信息查询
	 */
	public void checkMoblie() {
		// Calls "Cashier/ValidateMobile". On success, results[1] is a DataRecord whose first row
		// holds the member data and results[2] the mobile number; on failure results[1] is the
		// message.
		ShowProDlg("正在验证手机号...");
		new Thread() {
			public void run() {
				try {
					Object[] results = NetworkService.getRemoteClient().Call("Cashier/ValidateMobile", new Object[] { mobile });
					if (Boolean.parseBoolean(results[0].toString().toLowerCase())) {
						mobileNumber = results[2].toString();
						DataRecord dr = DataRecord.Parse(results[1].toString());
						// Only the first row is used. Any missing numeric column throws in
						// parseDouble, and the exception goes to ThrowException.
						Map<String, String> map = (Map) dr.getRows().get(0);
						carId = map.get("CardId");
						trueName = map.get("TrueName");
						availablePoint = map.get("AvailablePoint");
						availableValue = map.get("AvailableValue");
						memberGuid = map.get("MemberGuid");
						double PointDiscount = Double.parseDouble(map.get("PointDiscount"));
						double PriceDiscount = Double.parseDouble(map.get("PriceDiscount"));
						double AvailablePoint = Double.parseDouble(map.get("AvailablePoint"));
						double PointPerYuan = Double.parseDouble(map.get("PointPerYuan"));
						double PaidMoneyMaxRate = Double.parseDouble(map.get("PaidMoneyMaxRate"));
						double AvailableValue = Double.parseDouble(map.get("AvailableValue"));
						isValueConsumeNeedPassword = Boolean.parseBoolean(((String) dr.getRow(0).get("ValueConsumeNeedPwd")).toLowerCase());
						isPointDeductNeedPassword = Boolean.parseBoolean(((String) dr.getRow(0).get("PointConsumeNeedPwd")).toLowerCase());
						pwdMode = ((String) dr.getRow(0).get("PwdMode")).trim();

						// Example: a total of 100 with PriceDiscount 0.9 makes TotalPaid 90.
						TotalPaid = UtilTool.chanageNumEnd(TotalMoney * PriceDiscount);
						// Read on the worker thread before the UI update below writes a new point
						// amount, so it reflects the previous point value.
						double pointUsed = point_choose_ch.isChecked() ? Double.parseDouble(point_used_text.getText().toString()) : 0;
						// 获得积分 =（实付金额-积分抵消）* 积分返利, 不抵消的计算积分, 抵消部分不发积分
						double getPoint = (TotalPaid - pointUsed) * PointDiscount;
						// Example: 500 available points at 100 points per yuan can cover 5 yuan.
						double canUsePointPay = (AvailablePoint / PointPerYuan); // 积分可抵用的金额

						// Share of the discounted total that points could cover. Example: 5 / 90
						// is about 0.056.
						double nowRate = (canUsePointPay / TotalPaid); // 当前可使用积分的比例
						
						UpdateView(new ViewUpdate() {
							
							@Override
							public void OnUpdate() {
								
							payment_read_ll.setVisibility(View.VISIBLE);
							payment_read_ll01.setVisibility(View.VISIBLE);
							point_choose_ch.isChecked();

								actually_paia_text.setText(TotalPaid + "");// 实际金额

								// Rows for stored value and points are hidden when the operator's
								// menus lack "ValueConsume" or "PointDeduct", and hidden rows
								// count as zero everywhere else.
								if (!Utility.isContainMenu(Global.getMenus(),"ValueConsume")) { // 零钱包
									over_purse_ll.setVisibility(View.GONE);
									over_purse_view.setVisibility(View.GONE);
									payment_read_ll01.setVisibility(View.INVISIBLE);
								}
								over_purse_text.setText(UtilTool.chanageNumEnd(AvailableValue) + ""); // 零钱包金额

									if (!Utility.isContainMenu(Global.getMenus(),"PointDeduct")) { // 积分
										used_point_ll.setVisibility(View.GONE);
										point_used_view.setVisibility(View.GONE);
									}
									// If the stored value alone covers the total, no points are
									// applied and cash is zeroed.
									if (TotalPaid < AvailableValue) {

										point_used_text.setText("0.00");
										resetCashPayDate();

									} else {
										// 未足额使用到消费部分
										if (nowRate > PaidMoneyMaxRate) {
											// Example: TotalPaid 90, stored value 20,
											// PaidMoneyMaxRate 0.1 and a nowRate above 0.1 give
											// points worth 0.1 × (90 − 20) = 7. Otherwise the full
											// point value is used.
											point_used_text.setText(UtilTool.chanageNumEnd(PaidMoneyMaxRate* (TotalPaid - AvailableValue)) + "");
										} else {// 足额使用到消费部分
											point_used_text.setText(UtilTool.chanageNumEnd(canUsePointPay) + "");
										}
										showCashPay(); // 更新实付金额文本内容
										checkReturnValue(); // 操作回现找零
									}

								// The password row appears only if either flag is set. The
								// send-code button shows only in SMS mode with an 11-character
								// mobile number.
								if (isValueConsumeNeedPassword || isPointDeductNeedPassword) {
									password_view.setVisibility(View.VISIBLE);
									check_password_ll.setVisibility(View.VISIBLE);
									if ("卡号密码".equals(pwdMode)) {
										sendPasswordBtn.setVisibility(View.GONE);
									} else if ("动态密码".equals(pwdMode)) {
										if ((mobileNumber != null)&& (mobileNumber.length() == 11)) {
										   sendPasswordBtn.setVisibility(View.VISIBLE);
										}else{
										   sendPasswordBtn.setVisibility(View.GONE);
										}
									}
								}
								double getPointToValue=(getPoint / PointPerYuan);	
									String pointMeno;
									// Masks characters 3 to 6 of a valid phone number:
									// "13812345678" becomes "138****5678". Other input is shown as
									// typed.
									if(UtilTool.checkPhone(mobile)){
										String moblieStr =mobile.substring(3,7);
										pointMeno= "本次发放" + UtilTool.chanageNumEnd(getPoint) + "积分至"+ mobile.replace(moblieStr, "****") + "(后续抵" + UtilTool.chanageNumEnd(getPointToValue) + "元)";												
										}
									else{
										pointMeno="本次发放" + UtilTool.chanageNumEnd(getPoint) + "积分至"+ mobile + "(后续抵" + UtilTool.chanageNumEnd(getPointToValue) + "元)";
									}
									
									point_remind_textview.setText(pointMeno);

								// 积分选择框的刷新

								point_choose_ch.setChecked(false);
								point_choose_ch.setChecked(true);

								// 现金选择框的刷新

								cash_paid_choose_ch.setChecked(false);
								cash_paid_choose_ch.setChecked(true);

							}
						});
					} else {
						// The failure message is routed through cashierHandler so it is shown on
						// the UI thread.
						Message msg=new Message();
						msg.what=CARD_INPUT_ERROR;
						msg.obj = results[1].toString();
						cashierHandler.sendMessage(msg);
												
					}
					DismissProDlg();
				} catch (Exception e) {
					e.printStackTrace();
					ThrowException(e);
				}
			}
		}.start();
	}

	/**
	 * Builds the GetPayReq from the screen and passes it to payAction. The bank-card checkbox is
	 * tested before the other type codes, so it decides the display name whenever it is checked
	 * and the type is not cash.
	 */
	public void packDataForPay(String thirdpayType, String payCode) {
		
		String payTypeName = "";
		if (thirdpayType.equals(CASHPAYWAY)) {
			payTypeName = "现金支付";
		} else if (bank_paid_choose_ch.isChecked()) {
			System.out.println("银行卡支付");
			payTypeName = "银行卡支付";
		} else if (thirdpayType.equals(ALIPAYWAY)) {
			payTypeName = "支付宝支付";
		} else if (thirdpayType.equals(WEIXINPAYWAY)) {
			payTypeName = "微信支付";
		} else if (thirdpayType.equals(BAIDUPAYWAY)) {
			payTypeName = "百度钱包";
		}

		double small = 0; // 零钱

		boolean usePurse = payment_read_ll01.getVisibility() == View.VISIBLE
				&& payment_purse_choose_ch.isChecked();

		// Uses the purse only when its row is visible and checked; otherwise SmallMoney is sent as
		// 0.
		if (usePurse) {
			int length = payment_purse_tv.getText().toString().length();
			// Strips the brackets and currency sign: "(￥0.35)" becomes "0.35".
			String temp = payment_purse_tv.getText().toString().substring(2,length - 1);
			small = Double.parseDouble(temp);
		}

		GetPayReq getPayReq = new GetPayReq();

		getPayReq.setMemberGuid(memberGuid);
		System.out.println("memberGuid----->" + memberGuid);
		getPayReq.setTotalMoney(TotalMoney + "");
		getPayReq.setTotalPaid(actually_paia_text.getText().toString());// 实付

		// Cash is sent as typed text, not as a recomputed number.
		getPayReq.setPaidMoney(cash_paid_edittext.getText().toString()); // 本次现金支付		

		if (used_point_ll.getVisibility() == View.VISIBLE
				&& point_choose_ch.isChecked()) {
			getPayReq.setPaidPoint(point_used_text.getText().toString());// 积分抵消
		} else {
			getPayReq.setPaidPoint("0.00");
		}

		if (over_purse_ll.getVisibility() == View.VISIBLE) {
			// Sends the smaller of TotalPaid and the stored value. Example: total 80 with 100
			// stored sends 80; total 120 with 100 stored sends 100.
			getPayReq.setPaidValue(TotalPaid < Double.parseDouble(over_purse_text.getText().toString()) ? TotalPaid+ "" : over_purse_text.getText().toString());// 储值金
		} else {
			getPayReq.setPaidValue("0.00");
		}
		getPayReq.setPaidThirdpay(thirdPay + ""); // 第三方支付
		getPayReq.setThirdpayType(thirdpayType); // 第三方支付类型
		getPayReq.setSmallMoney(small + ""); // 零钱
		getPayReq.setMeno(meno);
		getPayReq.setPayCode(payCode);

		getPayReq.setPayTypeName(payTypeName);
		SplashScreen.myLog(memberGuid + " =1= " + TotalMoney + " =2= "+ actually_paia_text.getText().toString()+ " =3= "+ cash_paid_edittext.getText().toString()+ " =4= "+ (point_choose_ch.isChecked() ? point_used_text.getText().toString(): "0.00")+ " =5= " + over_purse_text.getText().toString()+ " =6= "+ thirdPay + " =7= "+ thirdpayType+ " =8= "+ small+ " =9= "+ meno+ " =10= "+ payCode);
		payAction(thirdpayType,getPayReq);
	}
	
	/**
	 * Overload with an empty type, so the result is handled by endAction, never by payByLakala.
	 */
	public void payAction(GetPayReq getPayReq){
		payAction("", getPayReq);
	}
	/**
	 * Submits the request on the calling thread. When the reply has more than four items, a
	 * non-empty results[4] opens sweepNoticeAct with the outcome; an empty one goes to endAction
	 * in "code" mode.
	 */
	public void cashierActCheckOutCallBack(String thirdpayType,final GetPayReq payReq){
		try {
			final DataRecord dr = combineDataRecord(payReq);
			SplashScreen.myLog(" ------ Dr size = "+dr.getRows().size()+payReq.getPayTypeName()+payReq.getPayCode());
			Object[] results = NetworkService.getRemoteClient().Call("Cashier/Pay", new Object[] { dr });
			final boolean isSuc = Boolean.parseBoolean(results[0].toString().toLowerCase());
			for (int i = 0; i < results.length; i++) {
				SplashScreen.myLog(" i  cashierAct= "+i+"  "+results[i]);
			}
			
			if(results.length>4){
				
				if(!results[4].equals("")){
					SplashScreen.myLog("--------------code reusult --tiao zhuan-> "+results[4]);
					Intent intent=new Intent();
					intent.setClass(getApplicationContext(), sweepNoticeAct.class);
					intent.putExtra("status", isSuc);
					intent.putExtra("msg", isSuc?"":results[1].toString());
					intent.putExtra("orderNo", results[4].toString());
					intent.putExtra("totalPay", String.valueOf(payReq.getPaidThirdpay())+"");
					intent.putExtra("orderTime", "");
					intent.putExtra("payType", payReq.getPayTypeName());
					intent.putExtra("CashierAct", true);
					startActivity(intent);
				}else{
					SplashScreen.myLog("--------------code reusult ---> "+results[4]);
					endAction(results, payReq, thirdpayType,"code");
				}
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
			ThrowException(e);
		}
	}
	
	/**
	 * Column names and row values are matched by position, so both lists must keep the same order.
	 */
	public DataRecord combineDataRecord(GetPayReq getPayReq) throws Exception{
		DataRecord dr = new DataRecord();
		dr.AddColumns("MemberGuid", "TotalMoney", "TotalPaid", "PaidMoney","PaidPoint", "PaidValue", "PaidThirdpay", "ThirdpayType","SmallMoney", "Meno","PayCode");
		dr.AddRow(
				getPayReq.getMemberGuid(),
				getPayReq.getTotalMoney(),
				getPayReq.getTotalPaid(),// 实付
				getPayReq.getPaidMoney(), // 本次现金支付
				getPayReq.getPaidPoint(),
				getPayReq.getPaidValue(),
				getPayReq.getPaidThirdpay(), // 第三方支付
				getPayReq.getThirdpayType(), // 第三方支付类型
				getPayReq.getSmallMoney(), // 零钱
				getPayReq.getMeno(),
				getPayReq.getPayCode());
		
		return dr;
	}

	/**
	 * Shows a progress dialog, submits the request on a worker thread, and sends the result either
	 * to the external-app flow or to endAction.
	 */
	public void payAction(final String thirdpayType,final GetPayReq getPayReq) {
		ShowProDlg("正在发起【" + getPayReq.getPayTypeName() + "】...");
		new Thread() {
			@Override
			public void run() {
				try {
					final DataRecord dr = combineDataRecord(getPayReq);

					Object[] results = NetworkService.getRemoteClient().Call("Cashier/Pay", new Object[] { dr });
					
					SplashScreen.myLog(" --------------------支付结果--->  "+ getPayReq.getThirdpayType());
					for (int i = 0; i < results.length; i++) {
						SplashScreen.myLog(" i = " + i + "支付结果---> " + results[i]+" -- "+thirdpayType);
						System.out.println(" i = " + i + "支付结果---> " + results[i]+" -- "+thirdpayType);
					}
					

					// Only the bank-card path passes "1"; its order id is then used to launch the
					// external payment app.
					if (thirdpayType.equals("1")) {
						System.out.println("拉卡拉支付");
						payByLakala(results);

					} else {
						System.out.println("不是拉卡拉支付");
						endAction(results, getPayReq, thirdpayType);
					}

				} catch (Exception e) {
					e.printStackTrace();
					ThrowException(e);
				} finally {
					// Dismisses the dialog on success and on exception.
					DismissProDlg();
				}

			}
		}.start();
	}

	/**
	 * A non-cash request with no pay code and an empty mode is a QR-code request and opens CodeAct
	 * or an error. Every other case is a finished payment and opens PayNoticeAct with results[2]
	 * as the order number, results[3] as the time and results[4] as the points.
	 */
	public void endAction(final Object[] results,final GetPayReq getPayReq,final String thirdpayType,String mode){
		final boolean isSuc = Boolean.parseBoolean(results[0].toString().toLowerCase());
		if(!getPayReq.getThirdpayType().equals(CASHPAYWAY)&&getPayReq.getPayCode().equals("")&&mode.equals("")){
			// Computed on the calling thread before the UI update because getMoveParameter makes a
			// network call; short-circuiting skips that call on success.
			final boolean moveParameter = !isSuc && !needTransfromPassword && getMoveParameter(thirdpayType);
			
			UpdateView(new ViewUpdate() {
				public void OnUpdate() {
					if (!isSuc) {
						if (needTransfromPassword) {
							ShowMsgBox(results[1].toString(), "提示", "确定", null);
						} else {

							boolean isParameter = moveParameter;
							SplashScreen.myLog(" isParameter  = " + isParameter);
							// If the parameters for this type are configured, the failure is shown
							// as is. Otherwise the operator is offered ApplyAct for that payment
							// type.
							if (isParameter) {
								ShowMsgBox(results[1].toString(), "支付失败");
							} else {
								ShowMsgBox(results[1].toString()
										+ "，无法完成支付\n点击【确认】申请开通！", "提示", "确定",
										new DialogInterface.OnClickListener() {

											public void onClick(DialogInterface dialog, int which) {
												Intent intent = new Intent();
												intent.putExtra("thirdpayType",getPayReq.getThirdpayType());
												((NewBaseActivityGroup) getParent()).startSubActivity(ApplyAct.class, intent, true);
											}
										}, "取消", null);
							}
						}
					} else {
						Intent intent = new Intent();
						intent.putExtra("thirdPay", getPayReq.getPaidThirdpay());
						intent.putExtra("title", getPayReq.getPayTypeName());
						if (getPayReq.getThirdpayType().equals(ALIPAYWAY)) {
							intent.putExtra("meno", "请使用【支付宝钱包】-【扫一扫】扫描该二维码");
							intent.putExtra("descriptionMeno","请扫描【支付宝钱包】-【付款码】的二维码");
						} else if (getPayReq.getThirdpayType().equals(WEIXINPAYWAY)) {
							intent.putExtra("meno","请使用【微信】-【扫一扫】扫描该二维码");
							intent.putExtra("descriptionMeno","请扫描【微信】-【我-钱包-刷卡】的二维码");
						} else if (getPayReq.getThirdpayType().equals(BAIDUPAYWAY)) {
							intent.putExtra("meno","请使用【手机百度】-【我-我的钱包-扫一扫】扫描该二维码");
							intent.putExtra("descriptionMeno","请扫描【百度钱包-码上买】的二维码");
						}
						// On success, results[1] is the order number and results[2] the code URL
						// shown by CodeAct.
						intent.putExtra("orderNo", results[1].toString());
						intent.putExtra("codeUrl", isSuc ? results[2].toString()
										: "");
						intent.putExtra("type", getPayReq.getThirdpayType());
						intent.putExtra("getPayReq", getPayReq);
						intent.putExtra("CarID", carId);
						intent.putExtra("TrueName", trueName);
						intent.putExtra("availablePoint", availablePoint);
						intent.putExtra("availableValue", availableValue);

						((NewBaseActivityGroup) getParent()).startSubActivity(CodeAct.class, intent,true);
					}
				}
			});
		}else{
			// Stored in fields so that mobilePaymentCommonMethod can print them on the receipt
			// later.
			orderNo = results[2].toString();
			operateTime = results[3].toString();
			UpdateView(new ViewUpdate() {
				public void OnUpdate() {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), PayNoticeAct.class);
					if(getPayReq.getThirdpayType().equals(CASHPAYWAY)){ //现金
						// Cash receipts show the full order total; all other types show only the
						// third-party amount.
						intent.putExtra("totalPay", TotalMoney + "");
					}else{
						intent.putExtra("totalPay", thirdPay + "");
					}
					
					intent.putExtra("status", isSuc);
					intent.putExtra("message", isSuc ? "" : results[1].toString());
					intent.putExtra("orderNo", isSuc ? orderNo : "");
					intent.putExtra("orderTime", results[3].toString());
					intent.putExtra("payType", getPayReq.getPayTypeName());
					intent.putExtra("commonPay", true);
					intent.putExtra("CarID", carId);
					intent.putExtra("availablePoint", availablePoint);
					intent.putExtra("availableValue", availableValue);
					intent.putExtra("TrueName", trueName);
					intent.putExtra("getPoint", results[4].toString());
					startActivity(intent);
				}
			});
		}

	}
	
	public void endAction(final Object[] results,final GetPayReq getPayReq,final String thirdpayType){
		endAction(results, getPayReq, thirdpayType, "");
	}

	/**
	 * 判断是否已配置第三方支付的参数
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private boolean getMoveParameter(String thirdpayType) {
		List<String> list = new ArrayList();

		try {
			String action = "Cashier/GetPaymentParameterData";
			Object[] results = NetworkService.getRemoteClient().Call(action, new Object[0]);
			if (results.length > 0) {
				DataRecord dataRecord = DataRecord.Parse(results[0].toString());
				list.add((String) dataRecord.getRow(0).get("AlipayPartner"));

				list.add((String) dataRecord.getRow(0).get("AlipayPrivatekey"));
				list.add((String) dataRecord.getRow(0).get("WeixinAppId"));
				list.add((String) dataRecord.getRow(0).get("WeixinMchId"));
				list.add((String) dataRecord.getRow(0).get("WeixinSubMchId"));
				list.add((String) dataRecord.getRow(0).get("WeixinPayKey"));
				list.add((String) dataRecord.getRow(0).get("BaiduSpNo"));
				list.add((String) dataRecord.getRow(0).get("BaiduPayKey"));
			}
		} catch (Exception e) {
			ThrowException(e);
			e.printStackTrace();
		}
		SplashScreen.myLog("------ list.size ----- " + list.size()+"  thirdpayType =  "+thirdpayType);
		for (int i = 0; i < list.size(); i++) {
			// 参数含密钥，只记录是否为空
			SplashScreen.myLog(" ---------- " + " value " + i + " "+ (list.get(i) == null ? "null" : "***"));
		}

		if (list != null && !list.isEmpty()) {

			if (thirdpayType.equals(ALIPAYWAY)) {

				if ((list.get(0) == null) && (list.get(1) == null)) {
					return false;
				}

			} else if (thirdpayType.equals(BAIDUPAYWAY)) {

				if ((list.get(6) == null) && (list.get(7) == null)) {
					return false;
				}

			} else if (thirdpayType.equals(WEIXINPAYWAY)) {

				if ((list.get(2) == null) && (list.get(3) == null)) {
					return false;
				}

			} else {
				return true;
			}

		}

		return true;
	}

	/**
	 * Returns true only when the operator has a mobile number and the external payment app is
	 * present. Otherwise it shows a dialog to complete the mobile number or to download the app,
	 * and returns false.
	 */
	public Boolean checkLakalaApp() {
		Boolean result = false;
		if (((String) Global.getUserInfo().getRow(0).get("Mobile")).equals("")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.lakala);
			builder.setTitle("提示");
			builder.setMessage("操作员手机号为空！");
			builder.setPositiveButton("完善手机号",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							final Intent intent = new Intent();
							// Tells SettingAct where it was opened from, using RequestCode 10.
							intent.putExtra("SourceActivity","draderel.AndroidClient.AndroidClient.MainAct");
							intent.putExtra("RequestCode", 10);
							((MainGroupAct) getParent())
							.UpdateView(new ViewUpdate() {
								public void OnUpdate() {
									((MainGroupAct) getParent())
									.startSubActivity(SettingAct.class,
											intent, true);
								}
							});
						}
					});
			builder.setNegativeButton("取消", null);
			builder.show();
		} else {
			if (!UtilTool.checkApkExist(this,"com.lakala.shoudanenterprise.paymentforcall.ValidateActivity")) {

				AlertDialog.Builder downloadDialog = new AlertDialog.Builder(this);
				// An existing "lakala_id" download record means a download was already started, so
				// only a wait message is shown.
				if (isInstall()) {
					ShowMsgBox("正在下载lakala.... 请稍后", "支付提示");
					result = false;
				} else {
					downloadDialog.setIcon(R.drawable.lakala);
					downloadDialog.setTitle("温馨提示");
					downloadDialog.setMessage("没有安装【拉卡拉企业版】\n是否下载?");
					downloadDialog.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									downloadApp();
								}
							});
					downloadDialog.setNegativeButton("取消", null);
					downloadDialog.show();
				}

			} else {
				result = true;
			}

		}
		return result;
	}
	
	/**
	 * Registers the download under "lakala_id", the same key that isInstall looks for.
	 */
	public void downloadApp(){
		DownloadUtil downloadUtil = new DownloadUtil(cashierAct,
				"lakala_id", "lakala.apk",
				"https://downloads.example/management/download/lakala.apk");
		downloadUtil.init();
		downloadUtil.download();
	}
	/**
	 * Scans every entry in the "Download" preferences, logs it, and returns true as soon as the
	 * "lakala_id" key appears.
	 */
	public boolean isInstall() {
		SharedPreferences prefs = getSharedPreferences("Download",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			Map<String, ?> map = prefs.getAll();
			Set<?> set = map.entrySet();
			Iterator<?> iterator = set.iterator();
			while (iterator.hasNext()) {

				@SuppressWarnings("unchecked")
				Entry<String, ?> entry = (Entry<String, ?>) iterator.next();

				Log.d("download test", entry.getKey() + "  = " + entry.getValue());
				if (entry.getKey().equals("lakala_id")) {
					return true;
				}
			}

		}

		return false;
	}

	public void goDownLakalaApp() {

		new Thread(new Runnable() {
			public void run() {

				// Downloads the package, then opens it with the package-archive MIME type from
				// external storage so the system installer starts; a failure shows a message.
				if (Utility.DownFile("【拉卡拉】下载中", "lakala.apk", CashierAct.this,
						"https://downloads.example/management/download/lakala.apk",
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {

							}
						})) {
					ShowToast("下载完成");
					Intent intent = new Intent("android.intent.action.VIEW");
					intent.setDataAndType(
							Uri.fromFile(new File(Environment
									.getExternalStorageDirectory(),
									"lakala.apk")),
									"application/vnd.android.package-archive");
					startActivity(intent);
				} else {
					ShowMsgBox("下载失败", "提示", "确定", null);
				}
			}
		}).start();

	}

	/**
	 * Expects results[0] to be exactly "True", which is case-sensitive unlike the other checks,
	 * and results[1] to be the order id. Then it builds the request for the external app.
	 */
	public void payByHbimpos(final Object[] results) {
		if (results != null && results.length > 1) {
			if (results[0].equals("True")) { // 返回成功
				thirdPayNumber = results[1].toString();
				SplashScreen.myLog(" CashierAct --- >>go thirdPayNumber = "+thirdPayNumber);	
				getHbimposData(thirdPayNumber);
			} else {
				UpdateView(new ViewUpdate() {
					public void OnUpdate() {
						ShowMsgBox(results[1].toString(), "提示", "确定", null);
					}
				});
			}
		}

	}

	/**
	 * Fills the request from the operator account, the operator mobile and the current thirdPay,
	 * so it must run after doPaymentClick has computed that amount.
	 */
	public void getHbimposData(String orderNo) {

		HbimposBean hbimposBean = new HbimposBean();
		hbimposBean.setVersionCode("1.0.0"); // 版本号
		hbimposBean.setCharset("utf-8");
		hbimposBean.setChannelCode("YOUR_HBIMPOS_CHANNEL_CODE");
		hbimposBean.setUserId(Global.getUserAccount() + "@"
				+ Mglobal.getBusinessAccount());
		hbimposBean.setPhoneNumber((String) Global.getUserInfo().getRow(0)
				.get("Mobile"));
		hbimposBean.setTimestamp(String.valueOf(System.currentTimeMillis()));
		hbimposBean.setCallbackUrl("draderel.AndroidClient.lakala.LakalaReturn");
		hbimposBean.setOrderId(orderNo);
		hbimposBean.setProductName("impos");
		hbimposBean.setProductDesc("impos直接收款[微pos]");
		hbimposBean.setRemark("impos[微pos]");
		hbimposBean.setAmount(String.valueOf(thirdPay));
		hbimposBean.setExpriredtime(HbimposFuncation.getInstance()
				.getTimestamp());
		hbimposBean.setRandnum(UtilTool.getRandom(6));
		hbimposBean.setMerId("YOUR_MERCHANT_ID");
		hbimposBean.setVer(UtilTool.getAppVersionName(this));
		hbimposBean.setCallbackProperties("CashierAct");
		hbimposBean.setCallbackUrl("1CARD1://draderel.AndroidClient.lakala.HbImposReturn");
		String json = HbimposFuncation.getInstance().getParamsJson(hbimposBean);

		// Launches the external app only when the parameter JSON is non-empty.
		if (json != null && json.length() > 0)
			HbimposFuncation.getInstance().gotoHbimpos(json, this);
	}

	// 这里开始拉卡拉支付
	public void payByLakala(final Object[] results) {
		if (results != null && results.length > 1) {
			if (results[0].equals("True")) { // 返回成功
				thirdPayNumber = results[1].toString();
				getLakalaData(thirdPayNumber);
			} else {
				UpdateView(new ViewUpdate() {
					public void OnUpdate() {
						ShowMsgBox(results[1].toString(), "提示", "确定", null);
					}
				});
			}
		}

	}

	/**
	 * Sends the parameter JSON to "Lakala/GetLakalaJson" for signing. results[0] is used as the
	 * signature and results[1] as the signed parameter text. A failed call leaves results null,
	 * and the app is not launched.
	 */
	public void getLakalaData(String orderNo) {
		LakalaEntity lakalaEntity = new LakalaEntity();
		lakalaEntity.setCharset("1.0");
		lakalaEntity.setChannelCode("YOUR_LAKALA_CHANNEL_CODE");
		LakalaParamsEntity paramsEntity = new LakalaParamsEntity();
		paramsEntity.setUserId(Global.getUserAccount() + "@"
				+ Mglobal.getBusinessAccount());
		paramsEntity.setPhoneNumber((String) Global.getUserInfo().getRow(0)
				.get("Mobile"));
		paramsEntity.setTimestamp(String.valueOf(System.currentTimeMillis()));
		paramsEntity.setCallbackUrl("draderel.AndroidClient.lakala.LakalaReturn");
		paramsEntity.setOrderId(orderNo);
		paramsEntity.setProductName("拉卡拉支付");
		paramsEntity.setProductDesc("拉卡拉直接收款[微pos]");
		paramsEntity.setRemark("拉卡拉[微pos]");
		paramsEntity.setAmount(thirdPay + "");
		paramsEntity.setExpriredtime(UtilTool.getExpriredtime(60));
		paramsEntity.setRandnum(UtilTool.getRandom(6));
		paramsEntity.setMerId("YOUR_MERCHANT_ID");
		paramsEntity.setVer(UtilTool.getAppVersionName(this));
		String json = LakalaFuntion.getParamsJson(paramsEntity);
		SplashScreen.myLog("拉卡拉参数params---->  " + json);
		SplashScreen.myLog("拉卡拉参数json---->  "
				+ LakalaFuntion.getRequestJson(lakalaEntity, json));
		Object[] results = null;
		try {
			results = NetworkService.getRemoteClient().Call(
					"Lakala/GetLakalaJson", new Object[] { json });

		} catch (Exception e) {
			e.printStackTrace();
			ThrowException(e);
		}
		if (results != null) {
			// sign params
			lakalaEntity.setSign(results[0].toString());
			gotoLakalaApp(LakalaFuntion.getRequestJson(lakalaEntity,
					results[1].toString()));
		}
	}

	/**
	 * 启动拉卡拉应用
	 */
	public void gotoLakalaApp(String json) {
		SplashScreen.myLog("拉卡拉请求json----> " + json);

		try {
			System.out.println("启动拉卡拉");
			byte[] buffer = json.getBytes("UTF-8");
			String sendData = Base64Utility
					.encode(buffer, 0, buffer.length);
			
			SplashScreen.myLog("base64后----> " + sendData);

			Intent mIntent = new Intent();
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mIntent.setAction("com.lakala.shoudanenterprise.paymentforcall.ValidateActivity");
			mIntent.putExtra("param", sendData);
			startActivity(mIntent);
		} catch (Exception ex) {
			ex.printStackTrace();
			ThrowException(ex);
		}
	}
	
	@SuppressLint("NewApi")
	public void hbImposback(Intent intent){
		
		String data = intent.getStringExtra("response_param");
		if(data != null && !data.equals("")){
			
			String sendData = new String(Base64.decode(data.getBytes(),Base64.DEFAULT));
			HbimposBackbean bean = HbimposFuncation.getInstance().responseJson(sendData);
			if(bean != null){
				SplashScreen.myLog(" ------ bean.params.retCode =   "+bean.params.retCode);
				if("0000".equals(bean.params.retCode)){
					endWithHbimPosPay();
				}else{
					ShowMsgBox(bean.params.retMsg, "提示","确定",null);
					
				}
			}
			
		}
	}

	/**
	 * Decodes the Base64 "lakalaParam" reply into a key–value map. retCode "0000" confirms the
	 * payment, other codes show retMsg, and decode errors are only printed.
	 */
	public void lakalaBack(Intent intent) {
		String lakalaParam = intent.getStringExtra("lakalaParam");
		SplashScreen.myLog("接收到拉卡拉数据---->  " + lakalaParam);
		if (lakalaParam != null && !"".equals(lakalaParam)) {
			byte[] bytes;
			try {
				bytes = Base64Utility.decode(lakalaParam,0, lakalaParam.length());
				String endData = new String(bytes, "UTF-8");
				SplashScreen.myLog("拉卡拉解析---> " + endData);
				Map<String, String> map = LakalaFuntion.parseLakalaEntity(endData);
				for (String key : map.keySet()) {
					System.out.println("key-" + key + "===value"+ map.get(key));
				}

				if (map != null) {
					if ("0000".equals(map.get("retCode"))) {
						System.out.println("成功继续消费逻辑");

						endWhitLakalaPay();
					} else {
						ShowMsgBox(map.get("retMsg"), "提示", "确定", null);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * 第三方支付完成后的处理
	 */
	public void endWithHbimPosPay() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					SplashScreen.myLog("拉卡拉直接收款订单号---> " + thirdPayNumber);
					ShowProDlg("加载支付信息....");
					final Object[] results = NetworkService.getRemoteClient().Call(
							"Lakala/PayCompleted", new Object[] { thirdPayNumber });
					DismissProDlg();
					SplashScreen.myLog(" CashierAct --- >>back thirdPayNumber = "
							+ thirdPayNumber);
					UpdateView(new ViewUpdate() {

						@Override
						public void OnUpdate() {
							if (Boolean.parseBoolean(results[0].toString())) {
								ShowMsgBox("移动支付成功", "提示","确定", new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog,int which) {
												PaymentCalculatorActivity.isClear = true;
												((NewBaseActivityGroup) getParent()).backToPreviousAct();
											}
										});
							} else {
								ShowMsgBox(results[1].toString(), "提示","确定", null);
							}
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

	/**
	 * 第三方支付完成后的处理
	 */
	public void endWhitLakalaPay() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					SplashScreen.myLog("拉卡拉直接收款订单号---> " + thirdPayNumber);
					final Object[] results = NetworkService.getRemoteClient().Call(
							"Lakala/PayCompleted", new Object[] { thirdPayNumber });
					for (int i = 0; i < results.length; i++) {
						SplashScreen.myLog(i
								+ " --->拉卡拉继续业务 ---> " + results[i]);
						System.out.println(i
								+ " --->拉卡拉继续业务 ---> " + results[i]);
					}

					UpdateView(new ViewUpdate() {

						@Override
						public void OnUpdate() {
							Boolean isSuccess = Boolean.parseBoolean(results[0].toString().toLowerCase());
							
							System.out.println("拉卡拉支付完成"+isSuccess);
							
							Intent i = new Intent();
							i.setClass(getApplicationContext(),PayNoticeAct.class);
							i.putExtra("totalPay", thirdPay + "");
							i.putExtra("status", isSuccess);
							i.putExtra("message", results[1].toString());
							i.putExtra("orderNo", results[2].toString());
							i.putExtra("orderTime", results[6].toString());
							i.putExtra("payType", "银行卡支付");
							i.putExtra("getPoint", results[5].toString());
							i.putExtra("lakala", true);
							startActivity(i);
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

	/**
	 * Prints a receipt only on success and only when local printing is on. The static
	 * MobilePaymentPrintUtil fields must all be set before getPrintData is called, and the printer
	 * runs in the order init, build lines, transfer, destroy.
	 */
	public void lakalaPrint(final Boolean isSuccess, final String orderNo,
			final String getPoint, final String orderTime) {
		if (isSuccess) {
			new Thread() { // 小票打印
				public void run() {
					if (Global.getLocalPrint()) {
						MobilePaymentPrintUtil.arr = null;
						MobilePaymentPrintUtil.businessName = Global
								.getBusinessName();
						MobilePaymentPrintUtil.storeName = Global.getStoreName();
						MobilePaymentPrintUtil.telephone = Global.getBusinessTel();
						MobilePaymentPrintUtil.opertion = Global.getUserAccount();
						MobilePaymentPrintUtil.billNumber = orderNo;
						MobilePaymentPrintUtil.transactionType = "银行卡支付";
						MobilePaymentPrintUtil.memberCardNumber = carId;
						MobilePaymentPrintUtil.memberName = trueName;
						MobilePaymentPrintUtil.consumeMoney = String
								.valueOf(TotalMoney);
						MobilePaymentPrintUtil.cashPaidMoney = String
								.valueOf(TotalPaid);
						MobilePaymentPrintUtil.consumeTime = orderTime;
						MobilePaymentPrintUtil.billFooter = Global.getBillFooter();
						MobilePaymentPrintUtil.availablePoint = availablePoint;
						MobilePaymentPrintUtil.availableValue = availableValue;
						MobilePaymentPrintUtil.getPoint = getPoint;
						MobilePaymentPrintUtil.thirdPaidMoney = null;
						HardwareManager.getInstance().initPrint(uiHandler,CashierAct.this);

						// A 3600-slot buffer is passed in, and the array returned by
						// getMessageArray replaces it.
						String[] messageArray = new String[3600];
						messageArray = HardwareManager.getInstance().getMessageArray(MobilePaymentPrintUtil.getPrintData(),messageArray);
						HardwareManager.getInstance().TransferPrint(messageArray);
						HardwareManager.getInstance().destroyPrint();
					}
				}
			}.start();

		}

	}

	/**
	 * Same printing as lakalaPrint, but it uses the orderNo and operateTime stored by endAction
	 * and returns to the previous screen after printing. With local printing off, it does nothing;
	 * on failure it only shows the message.
	 */
	public void mobilePaymentCommonMethod(final Boolean isSuccess,final String message, final String getPoint, final String payType) {
		if (isSuccess) {
			new Thread() { // 小票打印
				public void run() {
					if (Global.getLocalPrint()) {
						MobilePaymentPrintUtil.arr = null;
						MobilePaymentPrintUtil.businessName = Global
								.getBusinessName();
						MobilePaymentPrintUtil.storeName = Global.getStoreName();
						MobilePaymentPrintUtil.telephone = Global.getBusinessTel();
						MobilePaymentPrintUtil.opertion = Global.getUserAccount();
						MobilePaymentPrintUtil.billNumber = orderNo;
						MobilePaymentPrintUtil.transactionType = payType;
						MobilePaymentPrintUtil.memberCardNumber = carId;
						MobilePaymentPrintUtil.memberName = trueName;
						MobilePaymentPrintUtil.consumeMoney = String.valueOf(TotalMoney);
						MobilePaymentPrintUtil.cashPaidMoney = String.valueOf(TotalPaid);
						MobilePaymentPrintUtil.consumeTime = operateTime;
						MobilePaymentPrintUtil.billFooter = Global.getBillFooter();
						MobilePaymentPrintUtil.availablePoint = availablePoint;
						MobilePaymentPrintUtil.availableValue = availableValue;
						MobilePaymentPrintUtil.getPoint = getPoint;
						MobilePaymentPrintUtil.thirdPaidMoney = null;
						HardwareManager.getInstance().initPrint(uiHandler,CashierAct.this);
						String[] messageArray = new String[3600];
						messageArray = HardwareManager.getInstance().getMessageArray(
								MobilePaymentPrintUtil.getPrintData(),messageArray);

						HardwareManager.getInstance().TransferPrint(messageArray);

						HardwareManager.getInstance().destroyPrint();

						((MainGroupAct) getParent())
								.UpdateView(new ViewUpdate() {

									@Override
									public void OnUpdate() {
										((NewBaseActivityGroup) getParent())
												.backToPreviousAct();
									}
								});

					}
				}
			}.start();

		} else {
			ShowToast(message);

		}
	}

	/**
	 * Routes the two callback actions registered in onCreate to their decoders; other actions are
	 * ignored.
	 */
	private BroadcastReceiver lakalaReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("结账页面接收到广播");
			if (intent.getAction().equals(LakalaReturn.lakalaAction)) {
				System.out.println("接收到拉卡拉回调");
				lakalaBack(intent);

			} else if (intent.getAction().equals("hengbao.impos")) {
				SplashScreen.myLog(" --------->> hbimpos ----->> back ");
				hbImposback(intent);

			}
		}
	};
	
	/**
	 * Receives printer status from HardwareManager. Because dispatchMessage is overridden, it
	 * calls super first and then maps the codes: 12 only closes the dialog and 14 returns to the
	 * previous screen.
	 */
	private Handler uiHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case -1: // 打印指令出错
				ShowToast((String) msg.obj);
				break;
			case 10: // 连接中
				ShowProDlg("连接中...");
				break;
			case 11: // 打印中
				DismissProDlg();
				ShowProDlg("打印中...");
				break;
			case 12:
				DismissProDlg();
				break;
			case 14:
				((NewBaseActivityGroup) getParent())
						.backToPreviousAct();
				break;
			case 15: // 设备连接失败

				Toast.makeText(CashierAct.this, "连接失败,请检查设备是否开启！", Toast.LENGTH_LONG).show();
				break;
			default:

				break;
			}
		}
	};
}
