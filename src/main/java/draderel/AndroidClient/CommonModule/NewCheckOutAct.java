/*
 * Runs the checkout screen that splits an amount due across points, stored value, cash, bank card,
 * an "other" method, a coupon deduction and one of four third-party options, then reports the
 * result to the module screen chosen by the title extra. ReceiveParam reads the amounts, member
 * and title from the intent, InitComponents finds the widgets and wires their listeners, and
 * InitForm restores the member's last choices from the local NewPayType table and applies
 * permission flags. Every check or amount edit recalculates the remaining due into giveMoney and
 * the change field. On confirm, CheckPayClick validates and saves the choices, validatePassword
 * checks a member password when its panel is shown, and goPay packs a CashierEventArgs and either
 * routes it through a token check or completes it. Results from external payment apps arrive
 * through a broadcast receiver and are reported to the server on worker threads.
 */
package draderel.AndroidClient.CommonModule;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blueware.agent.android.instrumentation.SQLiteInstrumentation;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.AndroidClient.SettingAct;
import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.Cashier.PayNoticeAct;
import draderel.AndroidClient.Cashier.bean.GetPayReq;
import draderel.AndroidClient.Components.Base64Utility;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.CashierEventArgs;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.Communication.RPCCallBack;
import draderel.AndroidClient.Components.DatabaseHelper;
import draderel.AndroidClient.Components.Mglobal;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.NoDoubleClickListener;
import draderel.AndroidClient.Components.Utility;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.Download.DownloadUtil;
import draderel.AndroidClient.HBimPOS.bean.HbimposBackbean;
import draderel.AndroidClient.HBimPOS.bean.HbimposBean;
import draderel.AndroidClient.HBimPOS.bean.HbimposFuncation;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;
import draderel.AndroidClient.UsedCoupon.MainAct;
import draderel.AndroidClient.lakala.LakalaFuntion;
import draderel.AndroidClient.lakala.LakalaReturn;
import draderel.AndroidClient.lakala.bean.LakalaEntity;
import draderel.AndroidClient.lakala.bean.LakalaParamsEntity;
import draderel.AndroidClient.tools.UtilTool;

/**
 * The activity is also the click listener for the two tab labels, commonPay and movePay, which
 * switch between the common-method panel and the third-party panel.
 */
public class NewCheckOutAct extends BaseActivityChild implements View.OnClickListener {
	
	/**
	 * 新结账页面
	 */
	
	public static boolean isCheckToken = false;
	/**
	 * Type codes for third-party payments: packDataForPay compares against them, goPay sets three
	 * of them on CashierEventArgs, and endAction tests the literal strings "0", "2" and "3", which
	 * equal ALIPAYWAY, WEIXINPAYWAY and BAIDUPAYWAY.
	 */
	public static final String ALIPAYWAY = "0";
	public static final String WEIXINPAYWAY = "2";
	public static final String CASHPAYWAY = "-1";
	public static final String BANKPAYWAY = "-2";
	public static final String BAIDUPAYWAY = "3";
	/**
	 * paycommonmodel holds the cash, bank and other rows and paymovemodel holds the third-party
	 * boxes; each tab handler, showAnimation and the InitForm fallback show one and hide the
	 * other.
	 */
	private LinearLayout paycommonmodel;
	private LinearLayout paymovemodel;
	private LinearLayout bankpay;
	private LinearLayout cashpay;
	private LinearLayout lakalapay;
	private LinearLayout otherpay;
	/**
	 * Passed unchanged to CashierEventArgs.setTotalMoney and copied into Global by ReceiveParam.
	 */
	private double totalMoney;// 原价
	/**
	 * Compared with each rule's StartMoney in ReceiveParam to suggest the next bill discount, and
	 * passed to setOldTotalMoney in goPay.
	 */
	private double oldTotalMoney; // 输入价格
	private TextView factMoneyText;
	/**
	 * Seeds edtTotalPaid in InitForm and is passed to the coupon screen; goPay overwrites it with
	 * the edited amount before building the result.
	 */
	private double totalPaid;// 应付金额
	/**
	 * Chooses which module's CheckOut_ConsumeCompleted receives the result and switches off
	 * editing of the amount or the stored-value and points rows for some titles; it stays null
	 * when the intent carries no "title" extra.
	 */
	private String title;		//传递过来的判断页面
	private String goodsNames;
	/**
	 * Settings record whose row 0 supplies PointPerYuan, PaidMoneyMaxRate, PwdMode,
	 * IsPointConsume, ValueConsumeNeedPwd and PointConsumeNeedPwd; many listeners read row 0
	 * directly, so the intent is expected to carry a "Param" extra.
	 */
	private DataRecord param;
	private LinearLayout pnPassword;
	private LinearLayout pnPoint;
	private LinearLayout pnValue;
	private LinearLayout bankCardId;
	private LinearLayout memberPersion;
	private TextView commonPay;
	private TextView movePay;
	private ImageView mImageView;
	private TextView useCouponBtn;
	private TextView tvReturnMoney;
	private LinearLayout llReturnMoney;
	// 是否支付密码框出来
	private boolean isNeedPassWprd = false;
	/**
	 * Amount due as typed; calculateMoney, getshould_pay, getTotalpay, setpoint_M and
	 * CheckPayClick all read this field rather than totalPaid.
	 */
	private EditText edtTotalPaid;
	private EditText edtMeno;
	private EditText edtPassword;
	private CheckBox chxPaidValue;
	private CheckBox chxPaidPoint;
	private CheckBox payment_purse_choose;	// 零钱包
	private LinearLayout payment_purse_layout; // 零钱包layout
	private TextView payment_purse_tv;
	private CheckBox chotherPay;
	private TextView other_pay_title;
	private EditText edOtherPayMeno;
	private LinearLayout pay_conupon;
	private EditText edOtherPay;
	private CheckBox bank_paid_choose_ch;
	private CheckBox wechat_paid_choose_ch;
	private CheckBox alipay_paid_choose_ch;
	private CheckBox baidu_paid_choose_ch;
	// 是否允许储值支付
	private boolean isValueConsume = true;

	// 金额标签和输入框，用于切换颜色
	private EditText[] editTextColor;
	private TextView[] textColor;
	/**
	 * Label ids in a fixed index order that editTextColor and every setTextColor call share: 0
	 * points, 1 stored value, 2 cash, 3 bank card, 4 other.
	 */
	private int[] moneySign = { R.id.sign0, R.id.sign1, R.id.sign2, R.id.sign3, R.id.sign4 };

	/**
	 * Recolors only the label and field at index id, red when checked and gray when not, and
	 * leaves the other indexes alone; it relies on the arrays built by initArray.
	 */
	@SuppressLint("ResourceAsColor")
	private void setTextColor(int id, boolean ischeckd) {
		int tLenght = moneySign.length;
		for (int i = 0; i < tLenght; i++) {
			if (i == id && ischeckd) {
				textColor[i].setTextColor(Color.RED);
				editTextColor[i].setTextColor(Color.RED);
			}else if (i == id && !ischeckd) {
				textColor[i].setTextColor(Color.GRAY);
				editTextColor[i].setTextColor(getResources().getColor(R.color.text_light_color));
			}
		}
	}

	/**
	 * Pairs each label in moneySign with its amount field by index; the fields must already be
	 * found by InitComponents, otherwise the array holds nulls and setTextColor fails.
	 */
	private void initArray() {
		int signLength = moneySign.length;

		textColor = new TextView[signLength];

		for (int i = 0; i < signLength; i++) {
			textColor[i] = (TextView) findViewById(moneySign[i]);
		}
		editTextColor = new EditText[signLength];
		editTextColor[0] = edtPoint;
		editTextColor[1] = edtValue;
		editTextColor[2] = edtCash;
		editTextColor[3] = edBankPay;
		editTextColor[4] = edOtherPay;
		factMoneyText = (TextView) findViewById(R.id.factMoneyText);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inflated view is kept in checkoutView before it becomes the content view.
		checkoutView = LayoutInflater.from(this).inflate(R.layout.newcheckoutact_main, null);
		setContentView(checkoutView);
		{
			// The receiver stays registered until onDestroy unregisters it; it handles the
			// external app's return action and the "hengbao.impos" action.
			IntentFilter filter = new IntentFilter();
			filter.addAction(LakalaReturn.lakalaAction);
			filter.addAction("hengbao.impos");
			// 注册广播接收
			registerReceiver(lakalaReceiver, filter);
		}
		// The order matters: initView sets screenWidth and the panels, ReceiveParam sets title and
		// memberGuid that InitComponents reads, InitComponents finds the views and fills
		// checkboxList, initArray needs those views, and InitForm checks boxes whose listeners
		// call setTextColor, so initArray must run first.
		initView();
		ReceiveParam();
		InitComponents();
		initArray();
		this.InitForm();
		CheckUserToken();
		// 初始化找零
		checkReturnMoneyLayout();
	}

	/**
	 * Asks the server whether an operator token check applies to this operateType; operateType 0
	 * skips the call. The answer arrives later in AysncCheckUserToken, so a confirm made before it
	 * returns still sees isUserToken false and skips the token branch in goPay.
	 */
	private void CheckUserToken() {
		if (operateType == 0)
			return;

		String action = "BusinessCenter/IsUserToken";

		try {
			NetworkService.getRemoteClient().CallAsync(action,new Object[] { operateType }, new RPCCallBack() {
				@Override
				public void CallBack(Object tag, Object[] results) {
					AysncCheckUserToken(tag, results);
				}
			}, null);
		} catch (Exception e) {
			ThrowException(e);
			e.printStackTrace();
		}

	}

	/**
	 * results[0] turns token checks on or off, and results[1], when present, is the threshold
	 * goPay uses for operateType 1. Example: results {"true", "500"} with a due amount of 600
	 * sends the payment to CheckTokenActivity, while 400 completes at once.
	 */
	private void AysncCheckUserToken(Object tag, Object[] results) {
		if (results.length > 0) {
			isUserToken = Boolean.valueOf(results[0].toString());
			if (results.length > 1) {
				userTokenValue = Double.valueOf(results[1].toString());
			}
		}
	}

	/**
	 * Set to the current instance in InitForm; getHbimposData and downloadApp use it as the
	 * Context.
	 */
	public static NewCheckOutAct context;
	/**
	 * Static so that setMenuConfirm and the receiver callbacks can re-enable the same confirm
	 * button after a failed payment.
	 */
	public static Button menuConfirm;
	private Intent resultIntent;
	private CheckBox chBankPay;
	private EditText edBankPay;
	private EditText edBankId;
	private CheckBox chxPaidMoney;
	private EditText edtCash;
	private TextView giveMoney;
	private TextView txtPointRate;
	private String orderNo;
	private Button btnGetPassword;
	/**
	 * Gates the 60-second countdown started in SendPassword; a failed send and every CheckPayClick
	 * set it false, which ends the loop without the timer restoring the button.
	 */
	private volatile boolean isRunning = false;
	private String memberGuid = "";
	private String phoneNumber = "";
	private String goodsItemGuids = "";
	/**
	 * Coupons chosen on the coupon screen, handed back to it on the next visit so the earlier
	 * choice is kept; cleared when the coupon is cancelled with requestCode 3.
	 */
	private ArrayList<Map<String, Object>> g_selectList = new ArrayList<Map<String, Object>>();
	private EditText edtValue;
	private EditText edtPoint;
	/**
	 * Upper bounds from the intent: CheckPayClick rejects a stored-value amount above enableValue,
	 * and setpoint_M and CheckPayClick cap points at enablePoint divided by PointPerYuan.
	 */
	private double enableValue;
	private double enablePoint;
	/**
	 * Coupon deduction subtracted from the due in calculateMoney, getTotalpay and setFactmoney; an
	 * ordinary coupon or a coupon cancel resets it to 0, and goPay caps it at the due before
	 * sending it as CouponPaid.
	 */
	private double balance;
	private TextView usedconuponT;
	/**
	 * Fractional part of the change moved into the member's purse, sent as ChangeOdd; unchecking
	 * cash or the purse box sets it back to 0.
	 */
	private double change = 0;
	/**
	 * Index order used throughout: 0 cash, 1 bank card, 2 other, 3 bank_paid_choose_ch, 4 wechat,
	 * 5 alipay, 6 baidu; PaytypeBox and lastPosition use the same indexes.
	 */
	private ArrayList<CheckBox> checkboxList = new ArrayList<CheckBox>();
	/**
	 * Amount fields for indexes 0 to 2 of checkboxList, in the same order; setCheckbox enables one
	 * of them by that index.
	 */
	private ArrayList<EditText> editTextList = new ArrayList<EditText>();
	/**
	 * Read from the intent; 0 skips the token query, and goPay branches on values 1 to 5 when a
	 * token check is active.
	 */
	private int operateType = 0;
	private boolean isUserToken = false;
	private double userTokenValue = 0;
	private View checkoutView = null;
	private View userTokenView = null;
	/**
	 * Amount charged to the selected third-party option; setCheckbox zeroes it when a common
	 * method is enabled, and setFactmoney and CheckPayClick recompute it from the due.
	 */
	private double thirdPay = 0;
	/**
	 * Order number returned by payByLakala or payByHbimpos; endWhitLakalaPay sends it to the
	 * server once the external app reports success.
	 */
	private String thirdPayNumber;

	private LinearLayout newcheckoutact_needpay;

	/**
	 * Dispatches on the broadcast action; the lakala action goes to lakalaBack and "hengbao.impos"
	 * to hbImposback, and other actions are ignored.
	 */
	private BroadcastReceiver lakalaReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			SplashScreen.myLog(" =============>>>> hbimpos  = " + intent.getAction());
			System.out.println("结账页面接收到广播");
			if (intent.getAction().equals(LakalaReturn.lakalaAction)) {
				System.out.println("接收到拉卡拉回调广播");
				lakalaBack(intent);
			} else if (intent.getAction().equals("hengbao.impos")) {
				SplashScreen.myLog(" --------->> hbimpos  newcheckoutact ----->> back ");
				hbImposback(intent);
			}
		}
	};

	/**
	 * Permission flags IsCashPay, IsBankPay, IsOtherPay and IsValuePay read in InitForm; when the
	 * map is empty the rows keep their layout visibility and no default method is picked.
	 */
	private Map<String, Object> control_consume = null;
	// 记录最后的切换方式
	private int lastPosition = 0;
	private String movepassword = "";
	// 组合支付的paycode
	private String paycode = "";
	/**
	 * Coupon rows with columns CouponSendId, Count and CouponMoney, rebuilt by the discount and
	 * voucher paths and passed to setUsedCoupon in goPay.
	 */
	private DataRecord couponDr = new DataRecord();
	/**
	 * Sum of the chosen coupons returned as sumDiscount; getCouponSetPer compares it with the
	 * total to choose the voucher deduction.
	 */
	double couponV;
	private double diffV = 0;

	/**
	 * Unregisters the receiver registered in onCreate; without it the activity would leak the
	 * receiver.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		setRText("");
		checkboxList.clear();
		editTextList.clear();
		unregisterReceiver(lakalaReceiver);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Handles the external app's return intent: an empty extra is ignored, a parsed retCode of
	 * "0000" shows a progress dialog and reports completion, and any other code shows retMsg.
	 */
	private void lakalaBack(Intent intent) {
		String lakalaParam = intent.getStringExtra("lakalaParam");
		if (lakalaParam == null || "".equals(lakalaParam)) {
			return;
		}
		try {
			// 这个是base64解析
			byte[] b = Base64Utility.decode(lakalaParam, 0, lakalaParam.length());
			// The extra is Base64 text over a UTF-8 string, which parseLakalaEntity turns into a
			// map; a null map ends the handler quietly.
			String endData = new String(b, "UTF-8");
			SplashScreen.myLog("拉卡拉解析---> " + endData);
			Map<String, String> map = LakalaFuntion.parseLakalaEntity(endData);
			if (map == null) {
				return;
			}
			if ("0000".equals(map.get("retCode"))) {
				System.out.println("成功");
				// 同步请求后台
				ShowProDlg("请稍等...");
				// The progress dialog shown here is dismissed inside endWhitLakalaPay once the
				// server replies.
				endWhitLakalaPay();
			} else {
				// 支付失败
				ShowMsgBox(map.get("retMsg"), "提示", "确定", null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same flow as lakalaBack for the "hengbao.impos" action, but reads "response_param", decodes
	 * it with the platform Base64 class, and re-enables the confirm button when the result is a
	 * failure.
	 */
	@SuppressLint("NewApi")
	public void hbImposback(Intent intent) {
		String data = intent.getStringExtra("response_param");
		if (null == data || data.equals("")) {
			return;
		}
		// Decodes with the platform default charset, unlike lakalaBack, which decodes explicitly
		// as UTF-8.
		String sendData = new String(Base64.decode(data.getBytes(), Base64.DEFAULT));
		HbimposBackbean bean = HbimposFuncation.getInstance().responseJson(sendData);
		if (null == bean) {
			return;
		}
		if ("0000".equals(bean.params.retCode)) {
			endWhitLakalaPay();
		} else {
			setMenuConfirm(true);
			ShowMsgBox(bean.params.retMsg, "提示", "确定", null);
		}
	}

	/**
	 * true makes the confirm button clickable with the unpressed image, false blocks clicks with
	 * the pressed image; onResume always resets it to enabled.
	 */
	public void setMenuConfirm(boolean isable) {
		if (isable) {
			menuConfirm.setBackgroundResource(R.drawable.payment_btn_unpressed);
			menuConfirm.setClickable(true);
		} else {
			menuConfirm.setClickable(false);
			menuConfirm.setBackgroundResource(R.drawable.payment_btn_pressed);
		}
	}

	/**
	 * Reports the completed external payment on a worker thread so the blocking call stays off the
	 * main thread; results[0] is the success flag and results[1] the failure message.
	 */
	public void endWhitLakalaPay() {
		// 支付成功通知后台
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					SplashScreen.myLog(" --->拉卡拉继续业务 ---> request before orderNo =  " + orderNo);
					String action = "Lakala/PayCompleted";
					Object[] results = NetworkService.getRemoteClient().Call(action, new Object[] { thirdPayNumber });
					for (int i = 0; i < results.length; i++) {
						SplashScreen.myLog(i + " --->拉卡拉继续业务 ---> " + results[i]);
					}
					if (Boolean.parseBoolean(results[0].toString())) {
						System.out.println("拉卡拉支付成功");
						// 更新支付成功页面
						ShowMsgBox("拉卡拉支付成功", "提示", "确定", null);
					} else {
						System.out.println("拉卡拉支付失败");
						// 更新支付失败页面
						ShowMsgBox(results[1].toString(), "提示", "确定", null);
					}
					// The dialog is dismissed through UpdateView in both the success and the
					// failure branch, but not when the call throws.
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
		});
		thread.start();
	}

	/**
	 * Builds the request for the external app and makes a blocking server call that returns a
	 * signature and an encrypted payload, then launches the app with them; payByLakala calls it
	 * with the order number from the server.
	 */
	public void getLakalaData(String orderNo) {
		this.orderNo = orderNo;
		LakalaEntity lakalaEntity = new LakalaEntity();
		lakalaEntity.setCharset("1.0");
		lakalaEntity.setChannelCode("T3000001");
		LakalaParamsEntity paramsEntity = new LakalaParamsEntity();
		paramsEntity.setUserId(Global.getUserAccount() + "@" + Mglobal.getBusinessAccount());
		paramsEntity.setPhoneNumber((String) Global.getUserInfo().getRow(0).get("Mobile"));
		paramsEntity.setTimestamp(String.valueOf(System.currentTimeMillis()));
		paramsEntity.setCallbackUrl("draderel.AndroidClient.lakala.LakalaReturn");
		paramsEntity.setOrderId(orderNo);
		paramsEntity.setProductName(goodsNames);
		paramsEntity.setProductDesc(goodsNames);
		paramsEntity.setRemark(edtMeno.getText().toString());
		// thirdPay is concatenated as a plain double, so 12.5 is sent as "12.5", not "12.50".
		paramsEntity.setAmount(thirdPay + "");
		paramsEntity.setExpriredtime(UtilTool.getExpriredtime(60));
		paramsEntity.setRandnum(UtilTool.getRandom(6));
		paramsEntity.setMerId("3I000000");
		paramsEntity.setVer(UtilTool.getAppVersionName(this));
		String json = LakalaFuntion.getParamsJson(paramsEntity);
		SplashScreen.myLog("拉卡拉参数params---->  " + json);
		SplashScreen.myLog("拉卡拉参数json---->  " + LakalaFuntion.getRequestJson(lakalaEntity, json));
		try {
			String action = "Lakala/GetLakalaJson";
			// Only the params JSON is sent; the server answer supplies the sign and the payload
			// used below.
			Object[] results = NetworkService.getRemoteClient().Call(action, new Object[] { json });
			for (int i = 0; i < results.length; i++) {
				SplashScreen.myLog(i + " --->拉卡拉加密返回数据 ---> " + results[i]);
				System.out.println(i + " --->拉卡拉加密返回数据 ---> " + results[i]);
			}
			if (results != null) {
				// 返回sign和加密数据
				lakalaEntity.setSign(results[0].toString());
				// results[0] becomes the sign and results[1] the data that getRequestJson wraps
				// with the entity fields.
				gotoLakalaApp(LakalaFuntion.getRequestJson(lakalaEntity, results[1].toString()));
			}
		} catch (Exception e) {
			e.printStackTrace();
			ThrowException(e);
		}
	}

	/**
	 * Encodes the request JSON as UTF-8 bytes, then Base64, and starts the external app by action
	 * string with the result in the "param" extra.
	 */
	public void gotoLakalaApp(String json) {
		SplashScreen.myLog("拉卡拉请求json----> " + json);
		try {
			
			System.out.println("跳转到拉卡拉收款界面");
			
			byte[] buffer = json.getBytes("UTF-8");
			String sendData = Base64Utility.encode(buffer, 0, buffer.length);
			SplashScreen.myLog("base64后----> " + sendData);
			Intent mIntent = new Intent();
			// NEW_TASK lets the external app start in its own task.
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mIntent.setAction("com.lakala.shoudanenterprise.paymentforcall.ValidateActivity");
			mIntent.putExtra("param", sendData);
			this.startActivity(mIntent);
			
		} catch (Exception e) {
			e.printStackTrace();
			ThrowException(e);
		}
	}

	/**
	 * Runs on every return to the screen, so the title, amount editing and confirm button state
	 * are reapplied after each sub-screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Assumes the intent has extras; the title branches below assume title is not null.
		if (getIntent().getExtras().containsKey("title")) 
		{
			setTitle("[" + title + "]结账");
			
			// For the top-up title the needpay row is made invisible but still takes its space.
			if ("会员充值".equals(title))
			{
				newcheckoutact_needpay.setVisibility(View.INVISIBLE);
			}
			
		} else 
		{
			setTitle("结账");
		}
		// For the consumption title the due can be edited only when the IsModifyTotalMoney
		// parameter parses as true; the top-up title never allows editing.
		if (title.equals("消费收银"))	// 消费收银界面按参数决定是否允许修改应付金额
		{
			Boolean IsModifyTotalMoney = Boolean.parseBoolean((String) Mglobal.getParaMeter().getRow(0).get("IsModifyTotalMoney"));
			if (!IsModifyTotalMoney)
			{
				edtTotalPaid.setEnabled(false);
			}
		}
		if(title.equals("会员充值")){
			edtTotalPaid.setEnabled(false);
		}
		
		// 设置button
		setMenuConfirm(true);
	}
	

	/**
	 * 
	 * 初始化界面，根据权限和上次的选择设置支付方式
	 */
	private void InitForm() {
		// Sets up visibility and default selections: with a member it restores saved choices and
		// applies point and stored-value permissions, then shows cash, bank and other according to
		// control_consume, picks a default method, and finally replays saved method choices.
		context = this;
		control_consume = Global.getControl_memberconsume();
		ArrayList<Integer> list_click = new ArrayList<Integer>();
		Map<String, String> dict = new Hashtable<String, String>();
		edtTotalPaid.setText(String.format("%.2f", totalPaid));
		edtMeno.setEnabled(isEnabledMeno);
		txtPointRate.setText(String.format("[%s分抵1元]", param.getRow(0).get("PointPerYuan")));
		// Points, stored value and the saved choices apply only when a member is present;
		// otherwise the member section is hidden.
		if (memberGuid != null && memberGuid.length() > 0) {
			if (((String) param.getRow(0).get("IsPointConsume")).toLowerCase().equals("true")) {
				((LinearLayout) findViewById(R.id.checkout_isPointPaid_layout_l)).setVisibility(View.VISIBLE);
			} else {
				pnPoint.setVisibility(View.GONE);
			}
			// Reads the member's last choices; columns 1 and 2 are taken as Name and Value,
			// matching the inserts in CheckPayClick.
			String sql = String.format("Select * from NewPayType Where BusinessAccount='%s'", Mglobal.getBusinessAccount());
			Cursor cResult = getDB().query(sql);
			if (cResult.getCount() == 0) {
				// 没有历史记录
			} else {
				for (int i = 0; i < cResult.getCount(); i++) {
					dict.put(cResult.getString(1), cResult.getString(2));
					cResult.moveToNext();
				}
				// chxPaidValue and chxPaidPoint are applied later against their row visibility;
				// every other key with value "true" becomes a checkbox index to replay.
				for (String keys : dict.keySet()) {
					if (keys.equals("chxPaidValue") || keys.equals("chxPaidPoint")) {
						continue;
					} else {
						if (dict.get(keys).equals("true")) {
							// valueOf succeeds because CheckPayClick stores PaytypeBox values
							// formatted with %s, which yields the enum constant names.
							PaytypeBox pBox = PaytypeBox.valueOf(keys);
							int flag = PaytypeBox.getInt(pBox);
							list_click.add(flag);
						}
					}
				}
			}
			cResult.close();

			// 权限
			boolean isContainValueConsume = Utility.isContainMenu(Global.getMenus(), "ValueConsume"); // 储值权限
			// The stored-value row shows only when the ValueConsume menu permission exists, the
			// intent allows stored value, and IsValuePay is true; for the top-up title with that
			// permission the row keeps the state set in InitComponents.
			if (isContainValueConsume) {

				if (isValueConsume) {
					if (!control_consume.isEmpty()) {
						if (!"会员充值".equals(title)) {
							if (!Boolean.valueOf(control_consume.get("IsValuePay").toString())) {
								pnValue.setVisibility(View.GONE);
							} else {
								pnValue.setVisibility(View.VISIBLE);
							}
						}

					}
				} else {
					pnValue.setVisibility(View.GONE);
				}
			} else {
				pnValue.setVisibility(View.GONE);
			}
		} else {
			memberPersion.setVisibility(View.GONE);
		}
		// Nothing else in this class makes this row visible, so the lakalapay visibility tests in
		// setCheckbox and below always take the branch that picks index 4.
		lakalapay.setVisibility(View.GONE);
		// Hiding a method also hides its checkbox, so the default selection and the replay loop
		// skip it through the visibility tests.
		if (!control_consume.isEmpty()) {
			if (!"会员充值".equals(title)) {
				if (Boolean.valueOf(control_consume.get("IsCashPay").toString())) {
					cashpay.setVisibility(View.VISIBLE);
				} else {
					cashpay.setVisibility(View.GONE);
					checkboxList.get(0).setVisibility(View.GONE);
				}
				if (Boolean.valueOf(control_consume.get("IsBankPay").toString())) {
					bankpay.setVisibility(View.VISIBLE);
				} else {
					bankpay.setVisibility(View.GONE);
					checkboxList.get(1).setVisibility(View.GONE);
				}
				if (Boolean.valueOf(control_consume.get("IsOtherPay").toString())) {
					otherpay.setVisibility(View.VISIBLE);
				} else {
					otherpay.setVisibility(View.GONE);
					checkboxList.get(2).setVisibility(View.GONE);
				}
			}
			if (memberGuid != null && memberGuid.length() > 0) {
				if (dict.size() > 0) {
					// With saved choices, points and stored value are rechecked only if they were
					// checked last time; with no history, every visible one is checked.
					if (pnPoint.getVisibility() == View.VISIBLE && dict.get("chxPaidPoint").equals("true")) {
						chxPaidPoint.setChecked(true);
					}
					if (pnValue.getVisibility() == View.VISIBLE && dict.get("chxPaidValue").equals("true")) {
						chxPaidValue.setChecked(true);
					}
				} else {
					if (pnPoint.getVisibility() == View.VISIBLE) {
						chxPaidPoint.setChecked(true);
					}
					if (pnValue.getVisibility() == View.VISIBLE) {
						chxPaidValue.setChecked(true);
					}
				}
			}
			// Default method: cash if shown, else bank card, else other, each filled with the
			// remaining due; example due 100, points 10, stored value 30 gives 60.00 in cash.
			if (cashpay.getVisibility() == View.VISIBLE) {
				if (getshould_pay() > 0) {
					checkboxList.get(0).setChecked(true);
					edtCash.setText(String.format("%.2f", getshould_pay()));
				}
			} else {
				llReturnMoney.setVisibility(View.GONE);
				if (bankpay.getVisibility() == View.VISIBLE) {
					if (getshould_pay() > 0) {
						checkboxList.get(1).setChecked(true);
						// Bank and other use String.valueOf, so 60.5 appears as "60.5", while cash
						// is formatted as "60.50".
						edBankPay.setText(String.valueOf(getshould_pay()));
					}
				} else if (otherpay.getVisibility() == View.VISIBLE){
					if (getshould_pay() > 0) {
						checkboxList.get(2).setChecked(true);
						edOtherPay.setText(String.valueOf(getshould_pay()));
					}
				}else {// 全部为false
					AnimationSet animationSet = new AnimationSet(true);
					TranslateAnimation translateAnimation = new TranslateAnimation(0, screenWidth / 2, 0, 0);
					animationSet.addAnimation(translateAnimation);
					animationSet.setFillBefore(false);
					animationSet.setFillAfter(true);
					animationSet.setDuration(100);
					paycommonmodel.setVisibility(View.GONE);
					paymovemodel.setVisibility(View.VISIBLE);
					setDisplay(movePay, commonPay);
					if (lakalapay.getVisibility() == View.VISIBLE) {
						setCheckbox(3, "move");
					}else {
						setCheckbox(4, "move");
					}
					
					commonPay.setClickable(false);
					commonPay.setTextColor(getResources().getColor(R.color.gray_conupon_press));
					mImageView.startAnimation(animationSet);
					if (getshould_pay() > 0) {
						thirdPay = getshould_pay();
					} else {
						checkboxList.get(3).setChecked(false);
					}
				}
			}
		}
		// 适用于所有支付的切换
		int startF = -1;
		// 先关闭所有可以关闭的勾，再切换要点击的勾，防止不能及时切换问题
		for (int m = 0; m < checkboxList.size(); m++) {
			// startF ends as the highest checked index, or -1 when nothing is checked.
			if (checkboxList.get(m).isChecked()) {
				startF = m;
			}
		}
		// Replays saved choices: a common method unchecks the current default and checks itself if
		// visible, and a third-party one switches panels first so setCheckbox unchecks the common
		// boxes.
		for (int i = 0; i < list_click.size(); i++) {
			int flag = list_click.get(i);
			if (flag >= 0 && flag <= 2) {
				if (startF != flag && startF != -1) {
					checkboxList.get(startF).setChecked(false);
				} else if(startF != -1 && startF == flag){
					checkboxList.get(startF).setChecked(true);
				}
				if (checkboxList.get(flag).getVisibility() == View.VISIBLE) {
					checkboxList.get(flag).setChecked(true);
				}
				// 开通就可以用
			} else if (3 <= flag && flag <= checkboxList.size()) {
				// showAnimation calls setCheckbox(-1, "move"), which disables and zeroes the
				// common amount fields before the saved box is checked.
				showAnimation();
				checkboxList.get(flag).setChecked(true);
			}

		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		SplashScreen.myLog(" ------------>>>  返回键 按钮");
		finish();

	}

	/**
	 * Switches to the third-party panel the same way the movePay tab does, sliding the indicator
	 * half a screen to the right over 100 ms.
	 */
	private void showAnimation() {
		AnimationSet animationSet = new AnimationSet(true);
		TranslateAnimation translateAnimation = new TranslateAnimation(0, screenWidth / 2, 0, 0);
		animationSet.addAnimation(translateAnimation);
		animationSet.setFillBefore(false);
		animationSet.setFillAfter(true);
		animationSet.setDuration(100);
		setDisplay(movePay, commonPay);
		paycommonmodel.setVisibility(View.GONE);
		paymovemodel.setVisibility(View.VISIBLE);
		setCheckbox(-1, "move");
		mImageView.startAnimation(animationSet);
	}

	/**
	 * Due minus points and stored value, never below 0; example due 100, points 10, value 30 gives
	 * 60, and points plus value of 120 gives 0. Unlike calculateMoney it ignores the coupon
	 * balance and other methods.
	 */
	private double getshould_pay() {
		double pointpay_m = Double.parseDouble(edtPoint.getText().toString().equals("") ? "0.00" : edtPoint.getText().toString());
		double valuepay_m = Double.parseDouble(edtValue.getText().toString().equals("") ? "0.00" : edtValue.getText().toString());
		String toatalmoneyStr;
		if (edtTotalPaid.getText().toString().length()>0) {
			toatalmoneyStr = edtTotalPaid.getText().toString();
		}else {
			toatalmoneyStr = "0.00";
		}
		double totalMoney = Double.parseDouble(toatalmoneyStr);
		BigDecimal btotalMoney = new BigDecimal(totalMoney);
		BigDecimal bpointpay = new BigDecimal(pointpay_m + valuepay_m);
		// The BigDecimal values are built from doubles, so the difference carries the doubles'
		// binary error before it is turned back into a double.
		double shouldpay = btotalMoney.subtract(bpointpay).doubleValue();
		if (!(shouldpay > 0)) {
			shouldpay = 0;
		}
		return shouldpay;
	}

	/**
	 * Computes toatlpay, the amount still owed after points, stored value and the coupon balance;
	 * a lone "." or empty field counts as 0.
	 */
	private void getTotalpay() {
		String xj = "0";// 现金
		if (edtCash.getText().toString().length() > 0 && !".".equals(edtCash.getText().toString())) {
			xj = edtCash.getText().toString();
		}
		double cashPay = Double.valueOf(xj);

		String valueStr = "0";// 储值
		if (edtValue.getText().toString().length() > 0 && !".".equals(edtValue.getText().toString())) {
			valueStr = edtValue.getText().toString();
		}
		double value = Double.valueOf(valueStr);
		String bankStr = "0";// 银行卡
		if (edBankPay.getText().toString().length() > 0 && !".".equals(edBankPay.getText().toString())) {
			bankStr = edBankPay.getText().toString();
		}
		double bankPay = Double.valueOf(bankStr);
		String otherStr = "0";// 其它
		if (edOtherPay.getText().toString().length() > 0 && !".".equals(edOtherPay.getText().toString())) {
			otherStr = edOtherPay.getText().toString();
		}
		double otherPay = Double.valueOf(otherStr);

		String pointStr = "0";// 积分抵现
		if (edtPoint.getText().toString().length() > 0 && !".".equals(edtPoint.getText().toString())) {
			pointStr = edtPoint.getText().toString();
		}
		double pointPaid = Double.parseDouble(pointStr);

		double payfor;
		String paidpayment = "0.00";
		if (edtTotalPaid.getText().toString().length() > 0 && !".".equals(edtTotalPaid.getText().toString())) {
			paidpayment = edtTotalPaid.getText().toString();
		}
		payfor = Double.valueOf(paidpayment);
		SplashScreen.myLog(" payfor -->" + payfor + " ----->>> pointPaid " + pointPaid + "  value -- >>" + value);
		// 总金额
		toatlpay = payfor - pointPaid - value - balance;
		if (payfor < balance || toatlpay < 0) {
			toatlpay = 0;
		}
	}

	/**
	 * Written only by getTotalpay and shown in giveMoney by checkReturnMoneyLayout.
	 */
	private double toatlpay;
	private boolean isView;
	private boolean isEnabledMeno = true;

	/**
	 * Copies intent extras into fields; missing amount extras default to 0, and IsValueConsume
	 * defaults to true.
	 */
	private void ReceiveParam() {
		Bundle recPara = this.getIntent().getExtras();
		goodsItemGuids = recPara.getString("goodsItemGuids");
		phoneNumber = recPara.getString("phoneNumber");
		memberGuid = recPara.getString("memberGuid");
		isValueConsume = recPara.getBoolean("IsValueConsume",true);					// 是否储值支付
		String paramStr = recPara.getString("Param");
		if (paramStr != null) {
			// A missing "Param" extra leaves param null, and later reads of row 0 then fail.
			param = DataRecord.Parse(recPara.getString("Param"));
		}
		enableValue = recPara.getDouble("EnableValue");
		enablePoint = recPara.getDouble("EnablePoint");
		oldTotalMoney = recPara.getDouble("OldTotalMoney", 0);
		totalMoney = recPara.getDouble("TotalMoney", 0);
		totalPaid = recPara.getDouble("TotalPaid", 0);
		System.out.println("OldTotalMoney:" + oldTotalMoney + "--totalMoney:" + totalMoney + "--totalPaid:" + totalPaid);
		// Global's total is the base for coupon discounts; for the quick-consumption title the
		// payable amount replaces the original total.
		Global.setTotalMoney(totalMoney);
		// 获取快速消费的totalpaid的值
		if (this.getIntent().getExtras().containsKey("title")) {
			title = this.getIntent().getStringExtra("title");
			if (title.equals("快速消费")) {
				Global.setTotalMoney(totalPaid);
			}
		}
		isView = recPara.getBoolean("IsView");
		if (recPara.containsKey("IsEnabledMeno")) {
			isEnabledMeno = recPara.getBoolean("IsEnabledMeno");
		}
		operateType = recPara.getInt("OperateType");
		boolean isEnableBillRules = recPara.getBoolean("isEnableBillRules");
		// Finds the rule with the smallest StartMoney above oldTotalMoney and toasts how much more
		// to spend. Example: old total 80, rules 100 at 0.9 and 200 at 0.8 pick 100, and the toast
		// says 20.00 more gives 90.0%.
		if (isEnableBillRules) {
			DataRecord BillRules = Global.getCompleteRegula();
			double flag = 0;
			boolean isfirst = true;
			double discount = 0;
			int size = BillRules.getRows().size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					double StartMoney = Double.valueOf((String) BillRules.getRow(i).get("StartMoney"));
					SplashScreen.myLog(" 整单规则 " + StartMoney + " " + i);
					// Rules at or below the current total are skipped; the first qualifying rule
					// seeds flag, and later ones replace it only when their StartMoney is lower.
					if (StartMoney > oldTotalMoney) {
						if (isfirst) {
							isfirst = false;
							flag = StartMoney;
							// 显示是八折还是百分比
							discount = Double.valueOf((String) BillRules.getRow(i).get("DiscountRate")) * 100;
						}
						if (flag > StartMoney) {
							flag = StartMoney;
							discount = Double.valueOf((String) BillRules.getRow(i).get("DiscountRate")) * 100;
							SplashScreen.myLog(" zhangsan --->>   整单规则  " + discount + " " + i);
						}
					}
				}
				// flag stays 0 when no rule qualifies, so no toast is shown.
				if (flag != 0) {
					flag = flag - oldTotalMoney;
				    String money = String.format("%.2f", flag);
					String str = "您再消费" + money + "元，可享受" + discount + "%的总金额优惠";
					ShowToast(str);
				}
			}
		}
		if (this.getIntent().getExtras().containsKey("goodsNames")) {
			goodsNames = this.getIntent().getStringExtra("goodsNames");
		}
	}

	/**
	 * Keeps the checkbox states consistent when a method is chosen: position is a checkboxList
	 * index or -1 to mean the last choice, and str is "move" for the third-party panel or "common"
	 * for the common panel; lastPosition records the result.
	 */
	private void setCheckbox(int position, String str) {
		if (str.equals("move")) {// 切换到移动支付时，禁用并清空常用支付的输入框
			for (EditText editText : editTextList) {
				if (editText.isEnabled()) {
					editText.setEnabled(false);
					editText.setText("0.00");
				}
			}
		}
		// 开启具体情况
		if (position >= 0 && position <= 2) {
			// Enabling a common field zeroes thirdPay so the remaining-due maths no longer counts
			// a third-party amount.
			editTextList.get(position).setEnabled(true);
			thirdPay = 0;
		}
		// Moving from a common method to the third-party panel unchecks that method and checks the
		// default third-party box, index 3 or 4 depending on the lakalapay row.
		if (str.equals("move") && lastPosition >= 0 && lastPosition <= 2) {
			checkboxList.get(lastPosition).setChecked(false);
			// 目前就一个第三方支付，多个待修改
			if (lakalapay.getVisibility() == View.VISIBLE) {
				lastPosition = 3;
				checkboxList.get(3).setChecked(true);
			}else {
				lastPosition = 4;
				checkboxList.get(4).setChecked(true);
			}
			SplashScreen.myLog("lastPosition  = 22 = "+ lastPosition);
		} else {
			// Reopening the third-party panel with a third-party box already chosen reuses it, so
			// at least one box stays checked.
			if (str.equals("move") && 3 <= lastPosition && lastPosition <= checkboxList.size() && position == -1) {
				// 让其它的switch到position不等于-1 ，不出现下面都是false的情况
				position = lastPosition;
			}
			// Returning to the common panel from a third-party choice unchecks it and checks the
			// first visible common method; the method returns early, so position is not applied.
			if (str.equals("common") && 3 <= lastPosition && lastPosition <= checkboxList.size()) {
				checkboxList.get(lastPosition).setChecked(false);
				if (cashpay.getVisibility() == View.VISIBLE) {
					checkboxList.get(0).setChecked(true);
					lastPosition = 0;
				} else if (bankpay.getVisibility() == View.VISIBLE) {
					checkboxList.get(1).setChecked(true);
					lastPosition = 1;
				} else if (otherpay.getVisibility() == View.VISIBLE) {
					checkboxList.get(2).setChecked(true);
					lastPosition = 2;
				}
				SplashScreen.myLog("lastPosition  = 33 = " + lastPosition);
				return;
			}
			// Reopening the common panel with a common method last chosen reuses that method.
			if (str.equals("common") && lastPosition >= 0 && lastPosition <= 2 && position == -1) {
				position = lastPosition;
			}
			// A third-party position checks only itself and unchecks all others, while a common
			// position only checks itself, so several common methods can be combined.
			for (int i = 0; i < checkboxList.size(); i++) {
				if (3 <= position && position <= checkboxList.size()) {
					if (i == position) {
						checkboxList.get(i).setChecked(true);
					} else {
						checkboxList.get(i).setChecked(false);
					}
				} else {
					if (i == position) {
						checkboxList.get(i).setChecked(true);
					}
				}

			}
			lastPosition = position;
			SplashScreen.myLog("lastPosition  = 11 = " + lastPosition);
		}
	}

	/**
	 * 
	 * 显示或隐藏动态密码框体
	 */
	private void SetFormLayout(boolean isVisible) {

		// Only a change in visibility has any effect, so repeated calls with the same value do
		// nothing.
		int targetVisibility = isVisible ? View.VISIBLE : View.GONE;

		if (pnPassword.getVisibility() != targetVisibility) {
			pnPassword.setVisibility(targetVisibility);

			// Focus is requested through UpdateView so it is applied after the panel becomes
			// visible.
			if (targetVisibility == View.VISIBLE) {
				UpdateView(new ViewUpdate() {
					@Override
					public void OnUpdate() {
						UtilTool.getFocus(edtPassword);
					}
				});
			}

			if (isVisible) {

				// The send-password button shows only when PwdMode matches, a member is present
				// and the phone number has exactly 11 characters; otherwise the typed password is
				// checked by the member-password call.
				if (param.getRow(0).get("PwdMode").equals("动态密码") && memberGuid != null && memberGuid.length() > 0 && phoneNumber != null
						&& phoneNumber.length() == 11) {
					btnGetPassword.setVisibility(View.VISIBLE);
				} else {
					btnGetPassword.setVisibility(View.GONE);
				}

			} else {
				// Hiding the panel clears edtMeno, the memo field.
				edtMeno.setText("");
			}

		}
	}

	/**
	 * Shows the change row only while cash is checked and recomputes it when the cash text is
	 * numeric; it always refreshes giveMoney from getTotalpay, so every amount listener ends here.
	 */
	public void checkReturnMoneyLayout() {

		if (chxPaidMoney.isChecked()) {
			if (llReturnMoney.getVisibility() == View.GONE) {
				llReturnMoney.setVisibility(View.VISIBLE);
			}
			if (UtilTool.isNumeric(edtCash.getText().toString())) {
				checkReturnMoney();
			}
		} else {
			if (llReturnMoney.getVisibility() == View.VISIBLE) {
				llReturnMoney.setVisibility(View.GONE);
			}
		}
		// 输入任意金额 都更新
		getTotalpay();
		giveMoney.setText(String.format("%.2f", toatlpay));
	}

	/**
	 * 
	 * 检查是否需要找零
	 */
	public void checkReturnMoney() {
		// Change is cash minus the amount shown in giveMoney, floored at 0; the other amounts are
		// parsed here but only cash enters the sum.
		String xj = "0";// 现金
		if (edtCash.getText().toString().length() > 0 && !edtCash.getText().toString().equals(".")) {
			xj = edtCash.getText().toString();
		}
		double cashPay = Double.valueOf(xj);

		String valueStr = "0";// 储值
		if (edtValue.getText().toString().length() > 0 && !edtValue.getText().toString().equals(".")) {
			valueStr = edtValue.getText().toString();
		}
		double value = Double.valueOf(valueStr);
		String pointStr = "0";// 积分抵现
		if (edtPoint.getText().toString().length() > 0 && !edtPoint.getText().toString().equals(".")) {
			pointStr = edtPoint.getText().toString();
		}
		double pointPaid = Double.valueOf(pointStr);
		String bankStr = "0";// 银行卡
		if (edBankPay.getText().toString().length() > 0 && !edBankPay.getText().toString().equals(".")) {
			bankStr = edBankPay.getText().toString();
		}
		double bankPay = Double.valueOf(bankStr);
		String otherStr = "0";// 其它
		if (edOtherPay.getText().toString().length() > 0 && !edOtherPay.getText().toString().equals(".")) {
			otherStr = edOtherPay.getText().toString();
		}
		double otherPay = Double.valueOf(otherStr);
		// 总支付只计现金
		double sumPay = cashPay;
		String totalpaidstr = "0";
		if (giveMoney.getText().toString().length() > 0 && !giveMoney.getText().toString().equals(".")) {
			totalpaidstr = giveMoney.getText().toString();
		}
		// 应付金额
		double shouldepay = Double.valueOf(totalpaidstr);
		if (sumPay > shouldepay) {
			// 总支付减去应付
			double temp = sumPay - shouldepay;
			tvReturnMoney.setText(String.format("%.2f", temp));
		} else {
			tvReturnMoney.setText("0.00");
		}
	}

	/**
	 * 初始化组件
	 */
	private void InitComponents() {
		// The coupon row is clickable only when the intent asks for it with showCoupon and the
		// UseCoupon sub-permission is present.
		boolean showCoupon = false;
		if (this.getIntent().getExtras().containsKey("showCoupon")) {
			showCoupon = this.getIntent().getBooleanExtra("showCoupon", false);
		}

		useCouponBtn = (TextView) findViewById(R.id.checkout_usecoupon_btn_l);
		pay_conupon = (LinearLayout) findViewById(R.id.pay_conupon);
		if (showCoupon) {
			if (!Utility.GetSubPermition(Global.getMenus(), "UseCoupon").contains("UseCoupon")) {
				pay_conupon.setVisibility(View.GONE);
				pay_conupon.setClickable(false);
			} else {
				pay_conupon.setVisibility(View.VISIBLE);
				pay_conupon.setClickable(true);
			}
		} else {
			pay_conupon.setVisibility(View.GONE);
			pay_conupon.setClickable(false);
		}

		// Opens the coupon screen; RequestCode 2 matches the coupon-result branch of
		// onActivityResult.
		pay_conupon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// 把上一次选好的电子券传给下个界面
				intent.putExtra("data", g_selectList);
				intent.putExtra("type", 1);
				intent.putExtra("memberGuid", memberGuid);
				intent.putExtra("RequestCode", 2);
				// 支付时需要获得总金额
				intent.putExtra("totalPaid", totalPaid);
				intent.putExtra("newCheckoutAct",true);
				//决定返回结果
				intent.putExtra("SourceActivity","draderel.AndroidClient.CommonModule.NewCheckOutAct");
				if (goodsItemGuids != null && goodsItemGuids.length() > 0) {
					intent.putExtra("goodsItemGuids", goodsItemGuids);
				} else {
					intent.putExtra("goodsItemGuids", "");
				}
				((MainGroupAct) getParent()).startSubActivity(MainAct.class, intent, true, false);
			}
		});

		((MainGroupAct) getParent()).setLButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainGroupAct) getParent()).backToPreviousAct();
			}
		});
		tvReturnMoney = (TextView) findViewById(R.id.checkout_meno_return_tv_l);
		llReturnMoney = (LinearLayout) findViewById(R.id.return_money_llc_l);
		menuConfirm = (Button) findViewById(R.id.payment_click_l);
		chxPaidMoney = (CheckBox) findViewById(R.id.checkout_paidByCash_chx_l);
		chxPaidValue = (CheckBox) findViewById(R.id.checkout_paidByValue_chx_l);
		chxPaidPoint = (CheckBox) findViewById(R.id.checkout_paidByPoint_chx_l);
		edtTotalPaid = (EditText) findViewById(R.id.checkout_totalPaid_edt_l);
		edtCash = (EditText) findViewById(R.id.checkout_cash_edt_l);
		edtValue = (EditText) findViewById(R.id.checkout_value_edt_l);
		edtPoint = (EditText) findViewById(R.id.checkout_point_edt_l);
		edtMeno = (EditText) findViewById(R.id.checkout_meno_edt_l);
		edtPassword = (EditText) findViewById(R.id.checkout_password_edt_l);
		pnValue = (LinearLayout) findViewById(R.id.checkout_isValuePaid_layout_l);
		pnPoint = (LinearLayout) findViewById(R.id.checkout_isPointPaid_layout_l);
		pnPassword = (LinearLayout) findViewById(R.id.checkout_password_layout_l);
		btnGetPassword = (Button) findViewById(R.id.checkout_sendPassword_btn_l);
		txtPointRate = (TextView) findViewById(R.id.checkout_pointRate_txt_l);

		cashpay = (LinearLayout) findViewById(R.id.paycash);
		bankpay = (LinearLayout) findViewById(R.id.bankpay);
		otherpay = (LinearLayout) findViewById(R.id.otherpay);
		lakalapay = (LinearLayout) findViewById(R.id.bank_paid_ll_l);
		chBankPay = (CheckBox) findViewById(R.id.checkout_paidByBank_chx_l);
		edBankPay = (EditText) findViewById(R.id.checkout_bank_edt_l);
		edBankId = (EditText) findViewById(R.id.checkout_bank_id_edt_l);
		bankCardId = (LinearLayout) findViewById(R.id.checkout_isBank_layout_l);
		memberPersion = (LinearLayout) findViewById(R.id.memberPermison);
		// title is already set because ReceiveParam runs before this method.
		if ("会员充值".equals(title)) {
			pnValue.setVisibility(View.GONE);
			pnPoint.setVisibility(View.GONE);
		}
        
		giveMoney = (TextView) findViewById(R.id.actually_paia_text);
		usedconuponT = (TextView) findViewById(R.id.useNum);
		payment_purse_choose = (CheckBox) findViewById(R.id.payment_purse_choose_ch_l);
		payment_purse_layout = (LinearLayout) findViewById(R.id.payment_read_ll01_l);
		payment_purse_tv = (TextView) findViewById(R.id.payment_purse_tv_l);
		// Without a member the purse row is made invisible, so change cannot be moved into a
		// purse.
		if (memberGuid == null || "".equals(memberGuid)) {
			payment_purse_layout.setVisibility(View.INVISIBLE);
		}

		chotherPay = (CheckBox) findViewById(R.id.checkout_paidByOther_chx_l);
		edOtherPay = (EditText) findViewById(R.id.checkout_other_edt_l);

		edOtherPayMeno = (EditText) findViewById(R.id.checkout_other_meno_l);

		other_pay_title = (TextView) findViewById(R.id.other_title);
		other_pay_title.setText(Global.getOtherNameOnConsume());
		
		bank_paid_choose_ch = (CheckBox) findViewById(R.id.bank_paid_choose_ch_l);
		wechat_paid_choose_ch = (CheckBox) findViewById(R.id.wechat_paid_choose_ch_l);
		alipay_paid_choose_ch = (CheckBox) findViewById(R.id.alipay_paid_choose_ch_l);
		baidu_paid_choose_ch = (CheckBox) findViewById(R.id.baidu_paid_choose_ch_l);

		newcheckoutact_needpay = (LinearLayout) findViewById(R.id.newcheckoutact_needpay);
		// The add order fixes the indexes used by setCheckbox, PaytypeBox and goPay; changing it
		// breaks the saved choices and the type mapping.
		checkboxList.add(chxPaidMoney);
		checkboxList.add(chBankPay);
		checkboxList.add(chotherPay);
		checkboxList.add(bank_paid_choose_ch);
		checkboxList.add(wechat_paid_choose_ch);
		checkboxList.add(alipay_paid_choose_ch);
		checkboxList.add(baidu_paid_choose_ch);
		editTextList.add(edtCash);
		editTextList.add(edBankPay);
		editTextList.add(edOtherPay);
		// setOnClick attaches the third-party listeners now that their boxes are in the list.
		setOnClick();

		pnPassword.setVisibility(View.GONE);
		bankCardId.setVisibility(View.GONE);

		// 应付金额的监听文本变化
		edtTotalPaid.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// After each edit of the due, giveMoney becomes calculateMoney, and the change is
			// recomputed from the full sum of entered amounts. Example: due 80, cash 100 gives
			// change 20.00.
			@Override
			public void afterTextChanged(Editable s) {
				String xj = "0";// 现金
				if (edtCash.getText().toString().length() > 0) {
					xj = edtCash.getText().toString();
				}
				double cashPay = Double.valueOf(xj);

				String valueStr = "0";// 储值
				if (edtValue.getText().toString().length() > 0) {
					valueStr = edtValue.getText().toString();
				}
				double value = Double.valueOf(valueStr);

				String bankStr = "0";// 银行卡
				if (edBankPay.getText().toString().length() > 0) {
					bankStr = edBankPay.getText().toString();
				}
				double bankPay = Double.valueOf(bankStr);

				String otherStr = "0";// 其它
				if (edOtherPay.getText().toString().length() > 0) {
					otherStr = edOtherPay.getText().toString();
				}
				double otherPay = Double.valueOf(otherStr);

				String pointStr = "0";// 积分抵现
				if (edtPoint.getText().toString().length() > 0) {
					pointStr = edtPoint.getText().toString();
				}
				double pointPaid = Double.parseDouble(pointStr);

				// 总支付
				double sumPay = cashPay + value + bankPay + otherPay +pointPaid;
				// 需要的支付
				double total = 0;
				if (edtTotalPaid.getText().toString().length() == 0 || edtTotalPaid.getText().toString().equals(".")) {
					total = 0;
				} else {
					total = Double.valueOf(edtTotalPaid.getText().toString().trim());
				}
				SplashScreen.myLog("支付   应付:" + total + "--->总的：" + sumPay + "Global.getTotalMoney" + Global.getTotalMoney());
				// giveMoney here subtracts every entered amount, unlike getTotalpay, which
				// subtracts only points, stored value and the coupon balance.
				if (UtilTool.isNumeric(String.valueOf(total))) {
					double result = 0;
					result = calculateMoney();
					giveMoney.setText(String.format("%.2f", result));
				}
				// 如果现金的真被勾选，结余会存在
				if (chxPaidMoney.isChecked()) {
					if (sumPay > total) {
						// 总支付减去应付
						double temp = sumPay - total;
						SplashScreen.myLog("结余--->" + temp);
						tvReturnMoney.setText(String.format("%.2f", temp));
					} else {
						tvReturnMoney.setText("0.00");
					}
				}
				SplashScreen.myLog(" --------->>>  afterchange");
			}
		});

		// 应付金额输入框取消菜单
		UtilTool.checkEditTextInput("应付", this, edtTotalPaid, 10);
		// 获取焦点改变
		edtTotalPaid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On losing focus the due is rewritten through String.valueOf, so "12.50" becomes
				// "12.5", and Global's total becomes the coupon balance plus the due.
				if (!hasFocus) {
					double total;
					if (edtTotalPaid.getText().toString().equals("") || edtTotalPaid.getText().toString().equals(".")) {
						total = 0;
					} else {
						total = Double.parseDouble(edtTotalPaid.getText().toString());
					}
					// 精度
					edtTotalPaid.setText(String.valueOf(total));
					double value = Double.parseDouble(!edtValue.getText().toString().equals("") && !edtValue.getText().toString().equals(".") ? edtValue.getText().toString() : "0.00");
					double point = Double.parseDouble(!edtPoint.getText().toString().equals("") && !edtPoint.getText().toString().equals(".") ? edtPoint.getText().toString() : "0.00");
					Global.setTotalMoney(balance + total);
					// This value is not floored at 0 and ignores the coupon balance.
					double shoudlepay = total - point - value ;
					giveMoney.setText(String.format("%.2f", shoudlepay));
				}
			}
		});

		payment_purse_choose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// 找零金额
				double returnPay = Double.parseDouble(tvReturnMoney.getText().toString());
				// Only applies while cash is checked. Example: change 37.65 moves 0.65 to the
				// purse and shows 37.0; unchecking adds the 0.65 back and shows 37.65.
				if (chxPaidMoney.isChecked()) {
					if (isChecked) {
						// 保留两位小数
						change = UtilTool.chanageNumEnd(returnPay - Math.floor(returnPay));
						payment_purse_tv.setVisibility(View.VISIBLE);
						payment_purse_tv.setText("(￥" + change + ")");
						// 零头放入零钱包，找零只取整数部分
						tvReturnMoney.setText(String.valueOf(Math.floor(returnPay)));
					} else {
						// 恢复找零金额
						double returnMoney = Double.parseDouble(tvReturnMoney.getText().toString()) + change;
						tvReturnMoney.setText(String.valueOf(returnMoney));
						payment_purse_tv.setText("(￥0.00)");
						payment_purse_tv.setVisibility(View.INVISIBLE);
						change = 0;
					}
				}
			}
		});

		chxPaidMoney.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking cash enables its field through setCheckbox and fills it with the
				// remaining due; calculateMoney also subtracts the cash already in the field,
				// which is 0.00 after an uncheck.
				if (isChecked) {
					UtilTool.getFocus(edtCash);
					setCheckbox(0, "common");
					double result = 0;
					result = calculateMoney();
					edtCash.setText(String.format("%.2f", result));
					setTextColor(2, true);
				} else {
					// Unchecking clears cash, disables its field and drops any purse amount;
					// unchecking the purse box then runs its listener.
					edtCash.setText("0.00");
					edtCash.setEnabled(false);
					// 去掉零钱包，不影响结余
					change = 0.00;
					payment_purse_tv.setText("0.00");
					payment_purse_choose.setChecked(false);
					setTextColor(2, false);
				}
				checkReturnMoneyLayout();
			}
		});
		// 不可输入字母 汉字等特殊字符
		UtilTool.checkEditTextInput("现金支付", this, edtCash, 10);

		edtCash.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Keeps the caret at the end of the field after each change.
				edtCash.setSelection(edtCash.getText().length());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 更改现金的值，更改找零钱数
				if (llReturnMoney.getVisibility() == View.VISIBLE) {
					// The change row is visible only while cash is checked; non-numeric text such
					// as "" shows 0.00 change.
					if (UtilTool.isNumeric(edtCash.getText().toString())) {
						checkReturnMoney();
					} else {
						tvReturnMoney.setText("0.00");
					}
				}
				checkReturnMoneyLayout();
			}
		});

		// 不可输入字母 汉字等特殊字符
		UtilTool.checkEditTextInput("储值支付", this, edtValue, 10);
		chxPaidValue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// When stored value needs a password, checking it shows the panel; unchecking
				// keeps the panel if checked points also need one or a coupon asked for one.
				if (((String) param.getRow(0).get("ValueConsumeNeedPwd")).toLowerCase().equals("true")) {
					System.out.println("储值支付点击事件");
					if (isChecked) {
						SetFormLayout(true);
					} else {
						if (((String) param.getRow(0).get("PointConsumeNeedPwd")).toLowerCase().equals("true") && chxPaidPoint.isChecked()) {
							// 积分支付仍需密码，保留密码框
						} else {
							if (isNeedPassWprd) {
								SetFormLayout(true);
							} else {
								SetFormLayout(false);
							}
						}
					}
				}
				if (isChecked) {
					UtilTool.getFocus(edtValue);
					edtValue.setEnabled(true);
					double result = 0;
					result = calculateMoney();
					// Fills the lesser of the remaining due and the stored-value balance. Example:
					// remaining 80, balance 50 shows "50.0" through String.valueOf; remaining 30
					// shows "30.00".
					if (result > enableValue) {
						edtValue.setText(String.valueOf(enableValue));
					} else {
						edtValue.setText(String.format("%.2f", result < 0 ? 0 : result));
					}

					setTextColor(1, true);
				} else {
					edtValue.setText("0.00");
					edtValue.setEnabled(false);
					setTextColor(1, false);
				}
				checkReturnMoneyLayout();
			}
		});
		edtValue.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				edtValue.setSelection(edtValue.getText().length());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 只输入了小数点时清空
				if (s.toString().length() == 1 && ".".equals(s.toString())) {
					// Clearing a lone "." fires this watcher again with an empty text, which then
					// takes the checkReturnMoneyLayout branch.
					s.clear();
				} else {
					checkReturnMoneyLayout();
				}

			}
		});
		chxPaidPoint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				System.out.println("积分抵现点击事件");
				SplashScreen.myLog("zhangsan -- >. 会员ID " + memberGuid + " PointConsumeNeedPwd = " + (String) param.getRow(0).get("PointConsumeNeedPwd"));
				// Mirrors the stored-value password rule: points that need a password show the
				// panel, and unchecking keeps it while checked stored value still needs one.
				if (((String) param.getRow(0).get("PointConsumeNeedPwd")).toLowerCase().equals("true")) {
					if (isChecked) {
						SetFormLayout(true);
					} else {
						if (((String) param.getRow(0).get("ValueConsumeNeedPwd")).toLowerCase().equals("true") && chxPaidValue.isChecked()) {
							// 储值支付仍需密码，保留密码框
						} else {
							if (isNeedPassWprd) {
								SetFormLayout(true);
							} else {
								SetFormLayout(false);
							}
						}
					}
				}
				// setpoint_M fills the points amount from the remaining due, limited by the rate
				// and the available points.
				if (isChecked) {
					UtilTool.getFocus(edtPoint);
					edtPoint.setEnabled(true);
					setTextColor(0, true);
					setpoint_M();
				} else {
					SplashScreen.myLog(" --------- >> 取消点击  积分消费");
					edtPoint.setText("0.00");
					edtPoint.setEnabled(false);
					setTextColor(0, false);
				}
				checkReturnMoneyLayout();
			}
		});
		// 不可输入字母 汉字等特殊字符
		UtilTool.checkEditTextInput("积分抵现", this, edtPoint, 10);

		edtPoint.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				edtPoint.setSelection(edtPoint.getText().length());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 如果积分有变化
				checkReturnMoneyLayout();
			}
		});

		chBankPay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					UtilTool.getFocus(edBankPay);
					SplashScreen.myLog("---->>  银行卡支付    ");
					// The card-number row is shown only while bank card is checked, and its text
					// is added to the memo in goPay.
					bankCardId.setVisibility(View.VISIBLE);
					// 点击完银行卡支付之后 默认获取应付金额
					setCheckbox(1, "common");
					double result = 0;
					result = calculateMoney();
					edBankPay.setText(String.format("%.2f", result < 0 ? 0 : result));
					setTextColor(3, true);
				} else {
					// Unchecking zeroes and disables the field; checking re-enables it through
					// setCheckbox(1).
					edBankPay.setText("0.00");
					edBankPay.setEnabled(false);
					edBankPay.setEnabled(false);
					bankCardId.setVisibility(View.GONE);
					setTextColor(3, false);
				}
				checkReturnMoneyLayout();
			}
		});
		// 不可输入字母 汉字等特殊字符
		UtilTool.checkEditTextInput("银行卡支付", this, edBankPay, 10);
		edBankPay.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				edBankPay.setSelection(edBankPay.getText().length());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 更改金额后，更改找零钱数
				if (UtilTool.isNumeric(edBankPay.getText().toString())) {
					// Runs the change calculation even when the cash row is hidden;
					// checkReturnMoneyLayout then applies the visibility rule.
					checkReturnMoney();
				}
				checkReturnMoneyLayout();
			}
		});
		// 不可输入字母 汉字等特殊字符
		UtilTool.checkEditTextInput("其它支付", this, edOtherPay, 10);
		chotherPay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					UtilTool.getFocus(edOtherPay);
					double result = 0;
					// The amount is filled before setCheckbox(2) enables the field; the memo row
					// appears only while this box is checked.
					result = calculateMoney();
					edOtherPay.setText(String.format("%.2f", result < 0 ? 0 : result));
					setCheckbox(2, "common");
					((LinearLayout) findViewById(R.id.checkout_other_layout_01_l)).setVisibility(View.VISIBLE);
					setTextColor(4, true);
				} else {
					edOtherPay.setText("0.00");
					edOtherPayMeno.setText("");
					((LinearLayout) findViewById(R.id.checkout_other_layout_01_l)).setVisibility(View.GONE);
					setTextColor(4, false);
				}
				checkReturnMoneyLayout();
			}
		});
		edOtherPay.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				edOtherPay.setSelection(edOtherPay.getText().length());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 更改金额后，更改找零钱数
				if (UtilTool.isNumeric(edOtherPay.getText().toString())) {
					checkReturnMoney();
				}
				checkReturnMoneyLayout();
			}
		});

		btnGetPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The button is greyed at once and SendPassword runs on a worker thread because it
				// makes a blocking server call.
				btnGetPassword.setBackgroundResource(R.drawable.unable_button_bg_sel);
				// 开始发送
				Thread trdSend = new Thread(new Runnable() {
					@Override
					public void run() {
						SendPassword();
					}
				});

				trdSend.start();

			}
		});

		menuConfirm.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// The dialog and the disabled button stay in place while validation runs; each
				// failure branch re-enables the button, and the dialog is dismissed at the end.
				ShowProDlg("正在付款...");
				menuConfirm.setClickable(false);
				menuConfirm.setBackgroundResource(R.drawable.payment_btn_pressed);
				// 1、支付前验证
				if (CheckPayClick(false)) {
					// 2、密码验证
					if (validatePassword()) {
						for (int i = 0; i < checkboxList.size(); i++) {
							// Index 3 checked with mobile pay mode 0 requires the external app; if
							// it is missing, the method returns with the button still disabled
							// unless the user cancels the download dialog.
							if (checkboxList.get(i).isChecked() && i == 3 && Global.getMovepayMode() == 0) {
								System.out.println("拉卡拉");
								Boolean check = checkLakalaApp();
								if (!check) {
									DismissProDlg();
									return;
								}
							}
						}
						// goPay may still reject the amounts or hand off to a token check instead
						// of completing.
						goPay(paycode);
					} else {
						menuConfirm.setBackgroundResource(R.drawable.payment_btn_unpressed);
						menuConfirm.setClickable(true);
						btnGetPassword.setEnabled(true);
						btnGetPassword.setText("发送动态密码");
						btnGetPassword.setBackgroundResource(R.drawable.select_button_bg);
						edtPassword.setText("");
					}
				} else {
					menuConfirm.setBackgroundResource(R.drawable.payment_btn_unpressed);
					menuConfirm.setClickable(true);
				}

				// Also dismisses a dialog left by validatePassword when its call threw.
				DismissProDlg();
			}
		});
	}

	/**
	 * 该界面计算剩余应付金额
	 */
	private Double calculateMoney() {
		// Remaining due after every entered amount, the third-party amount and the coupon balance;
		// example due 100, value 20, points 10, cash 30, coupon 15 gives 25. It can be negative,
		// so callers that fill fields floor it at 0.
		double totalmoney = Double.parseDouble(!edtTotalPaid.getText().toString().equals("") && !edtTotalPaid.getText().toString().equals(".") ? edtTotalPaid.getText().toString()
				: "0.00");
		// 各种支付应付
		double value = Double.parseDouble(!edtValue.getText().toString().equals("") && !edtValue.getText().toString().equals(".") ? edtValue.getText().toString() : "0.00");
		double point = Double.parseDouble(!edtPoint.getText().toString().equals("") && !edtPoint.getText().toString().equals(".") ? edtPoint.getText().toString() : "0.00");
		double cash = Double.parseDouble(!edtCash.getText().toString().equals("") && !edtCash.getText().toString().equals(".") ? edtCash.getText().toString() : "0.00");
		double bankpay = Double.parseDouble(!edBankPay.getText().toString().equals("") && !edBankPay.getText().toString().equals(".") ? edBankPay.getText().toString() : "0.00");
		double otherpay = Double.parseDouble(!edOtherPay.getText().toString().equals("") && !edOtherPay.getText().toString().equals(".") ? edOtherPay.getText().toString() : "0.00");

		double result = totalmoney - value - point - cash - bankpay - otherpay - thirdPay -balance;
		return result;
	}

	// 密码
	private boolean validatePassword() {
		// Returns true when no password panel is visible; the button's visibility decides which
		// server check runs, and the call blocks the thread that invoked it.
		boolean bRet = true;
		try {
			String action = "";
			// The password is trimmed and lowercased before either check.
			String password = edtPassword.getText().toString().trim().toLowerCase();
			// The dynamic-password check returns a success flag in results[0] and a message in
			// results[1]; an empty reply also counts as failure.
			if (btnGetPassword.getVisibility() == View.VISIBLE && pnPassword.getVisibility() == View.VISIBLE) {
				ShowProDlg("验证动态密码");
				action = "BusinessCenter/PaymentCheckDynamicPassword";
				Object[] results = NetworkService.getRemoteClient().Call(action, new Object[] { memberGuid, password });
				for (int i = 0; i < results.length; i++) {
					SplashScreen.myLog("  i = " + i + "  " + results[i]);
				}
				if (results.length > 0) {
					DismissProDlg();
					if (!Boolean.valueOf(results[0].toString())) {
						bRet = false;
						ShowToast(results[1].toString());
					}
				} else {
					bRet = false;
					DismissProDlg();
					ShowToast("验证动态密码失败");
				}
			} else if (btnGetPassword.getVisibility() == View.GONE && pnPassword.getVisibility() == View.VISIBLE) {
				// The member-password check shows an error dialog on a false flag and a toast on
				// an empty reply.
				ShowProDlg("验证会员密码");
				action = "CountConsume/CheckPassword";
				Object[] result = NetworkService.getRemoteClient().Call(action, new Object[] { memberGuid, password });
				if (result.length > 0) {
					DismissProDlg();
					if (Boolean.valueOf(result[0].toString())) {
						ShowToast("验证成功");
					} else {
						bRet = false;
						ShowMsgBox("会员密码错误，请重新输入!", "提示", "确定", null);
					}
				} else {
					bRet = false;
					DismissProDlg();
					ShowToast("验证失败");
				}
			}
		} catch (Exception e) {
			bRet = false;
			ThrowException(e);
			e.printStackTrace();
		}

		return bRet;
	}

	/**
	 * Maps the type code to a display name, with the bank box taking precedence after cash, and
	 * sends a payment request in which only the total, payable, points and third-party amounts
	 * carry values; the other money fields are fixed at "0.00".
	 */
	public void packDataForPay(String thirdpayType, String payCode) {
		String payTypeName = "";
		if (thirdpayType.equals(CASHPAYWAY)) {
			payTypeName = "现金支付";
		} else if (bank_paid_choose_ch.isChecked()) {
			payTypeName = "银行卡支付";
		} else if (thirdpayType.equals(ALIPAYWAY)) {
			payTypeName = "支付宝支付";
		} else if (thirdpayType.equals(WEIXINPAYWAY)) {
			payTypeName = "微信支付";
		} else if (thirdpayType.equals(BAIDUPAYWAY)) {
			payTypeName = "百度钱包";
		}

		GetPayReq getPayReq = new GetPayReq();
		if (memberGuid == null) {
			memberGuid = "";
		}
		getPayReq.setMemberGuid(memberGuid);
		getPayReq.setTotalMoney(edtTotalPaid.length() > 0 ? edtTotalPaid.getText().toString() : "0.00");
		getPayReq.setTotalPaid(giveMoney.getText().toString());
		getPayReq.setPaidMoney("0.00");
		getPayReq.setPaidPoint(chxPaidPoint.isChecked() ? edtPoint.getText().toString() : "0.00");
		getPayReq.setPaidValue("0.00");
		getPayReq.setPaidThirdpay(String.format("%.2f", thirdPay));
		getPayReq.setThirdpayType(thirdpayType);
		getPayReq.setSmallMoney("0.00");
		getPayReq.setMeno("");
		getPayReq.setPayCode(payCode);
		getPayReq.setPayTypeName(payTypeName);
		SplashScreen.myLog(memberGuid + " =会员号= " + edtTotalPaid.getText().toString() + " = 应付金额  = " + giveMoney.getText().toString() + " = 实付金额 = " + edtCash.getText().toString()
				+ " = 现金支付 = " + (chxPaidPoint.isChecked() ? edtPoint.getText().toString() : "0.00") + " =积分支付 = " + "0.00" + "  零钱包   = " + thirdPay + " =   第三方支付 = " + thirdpayType
				+ " =  第三方支付类型  = " + "0.00" + " =   找零   = " + " " + " = = " + payCode + " 付款吗");
		// payAction runs the request on its own thread, so this method returns at once.
		payAction(getPayReq);

	}

	/**
	 * Sends the request to Cashier/Pay on a worker thread; the column order in the record must
	 * match the values added below.
	 */
	public void payAction(final GetPayReq getPayReq) {
		ShowProDlg("正在发起【" + getPayReq.getPayTypeName() + "】...");

		(new Thread() {
			@Override
			public void run() {
				try {
					DataRecord dr = new DataRecord();
					dr.AddColumns("MemberGuid", "TotalMoney", "TotalPaid", "PaidMoney", "PaidPoint", "PaidValue", "PaidThirdpay", "ThirdpayType", "SmallMoney", "Meno", "PayCode");
					dr.AddRow(getPayReq.getMemberGuid(), getPayReq.getTotalMoney(), getPayReq.getTotalPaid(), getPayReq.getPaidMoney(), getPayReq.getPaidPoint(), getPayReq.getPaidValue(),
							getPayReq.getPaidThirdpay(), getPayReq.getThirdpayType(), getPayReq.getSmallMoney(), getPayReq.getMeno(), getPayReq.getPayCode());
					Object[] results = NetworkService.getRemoteClient().Call("Cashier/Pay", new Object[] { dr });

					for (int i = 0; i < results.length; i++) {
						SplashScreen.myLog("支付结果---> " + results[i]);
					}
					endAction(results, getPayReq);
				} catch (Exception e) {
					e.printStackTrace();
					ThrowException(e);
				} finally {
					// The progress dialog is dismissed whether the call succeeds or throws.
					DismissProDlg();
				}
			}
		}).start();
	}

	/**
	 * results[0] is the success flag. Cash or a non-empty payCode leads to the notice screen for
	 * non-cash types only; otherwise a failure offers the apply screen and a success opens the
	 * code screen with results[1] as the order number and results[2] as the code URL.
	 */
	public void endAction(final Object[] results, final GetPayReq getPayReq) {
		final boolean isSuc = Boolean.parseBoolean(results[0].toString());
		// For cash this method does nothing after parsing the flag.
		if (getPayReq.getThirdpayType().equals(CASHPAYWAY) || !getPayReq.getPayCode().equals("")) {
			if (!getPayReq.getThirdpayType().equals(CASHPAYWAY)) {
				UpdateView(new ViewUpdate() {
					@Override
					public void OnUpdate() {
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(), PayNoticeAct.class);
						intent.putExtra("status", isSuc);
						intent.putExtra("msg", isSuc ? "" : results[1].toString());
						intent.putExtra("totalPay", String.valueOf(thirdPay));
						intent.putExtra("orderNo", isSuc ? results[1].toString() : "");
						intent.putExtra("orderTime", results[3].toString());
						intent.putExtra("payType", getPayReq.getPayTypeName());
						startActivity(intent);
					}
				});
			}
		} else {
			// The UI work runs through UpdateView because this method is called from payAction's
			// worker thread.
			UpdateView(new ViewUpdate() {
				@Override
				public void OnUpdate() {
					if (!isSuc) {
						SplashScreen.myLog("zhangsan --- >>  支付111 ");
						ShowMsgBox(results[1].toString() + "，无法完成支付\n点击【确认】申请开通！", "提示", "确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent();
								intent.putExtra("thirdpayType", getPayReq.getThirdpayType());
								((NewBaseActivityGroup) getParent()).startSubActivity(NewApplyAct.class, intent, true);
							}
						}, "取消", null);
					} else {
						Intent intent = new Intent();
						intent.putExtra("thirdPay", getPayReq.getPaidThirdpay());
						intent.putExtra("title", getPayReq.getPayTypeName());
						SplashScreen.myLog("zhangsan --- >>  支付2222 ");
						// Each of the three codes picks its own scan hints; other codes open the
						// code screen without them.
						if (getPayReq.getThirdpayType().equals("0")) {
							intent.putExtra("meno", "请使用【支付宝钱包】-【扫一扫】扫描该二维码");
							intent.putExtra("descriptionMeno", "请扫描【支付宝钱包】-【付款码】的二维码");
						} else if (getPayReq.getThirdpayType().equals("2")) {
							intent.putExtra("meno", "请使用【微信】-【扫一扫】扫描该二维码");
							intent.putExtra("descriptionMeno", "请扫描【微信】-【我-钱包-刷卡】的二维码");
						} else if (getPayReq.getThirdpayType().equals("3")) {
							intent.putExtra("meno", "请使用【手机百度】-【我-我的钱包-扫一扫】扫描该二维码");
							intent.putExtra("descriptionMeno", "请扫描【百度钱包-码上买】的二维码");
						}
						intent.putExtra("orderNo", results[1].toString());
						intent.putExtra("codeUrl", isSuc ? results[2].toString() : "");
						intent.putExtra("type", getPayReq.getThirdpayType());
						((NewBaseActivityGroup) getParent()).startSubActivity(NewCodeAct.class, intent, true);
					}
				}
			});

		}
	}

	/**
	 * Builds the CashierEventArgs from the fields, checks the amounts with BigDecimal, and either
	 * completes at once or starts CheckTokenActivity; every amount field must hold parseable text,
	 * or BigDecimal throws.
	 */
	public void goPay(String paycode) {
		resultIntent = new Intent();
		Bundle bResult = new Bundle();
		CashierEventArgs e = new CashierEventArgs();
		e.setOldTotalMoney(oldTotalMoney);
		// The edited due replaces the totalPaid received from the intent.
		totalPaid = Double.valueOf(edtTotalPaid.getText().toString());
		e.setTotalMoney(totalMoney);
		e.setTotalPaid(totalPaid);
		BigDecimal a = new BigDecimal(edtCash.getText().toString());
		BigDecimal b = new BigDecimal(edtValue.getText().toString());
		BigDecimal c = new BigDecimal(edBankPay.getText().toString());
		BigDecimal d = new BigDecimal(edOtherPay.getText().toString());
		BigDecimal f = new BigDecimal(String.valueOf(thirdPay));
		new BigDecimal(edtPoint.getText().toString());
		BigDecimal need = new BigDecimal(edtTotalPaid.getText().toString());
		// 储值、银行卡、其它和第三方支付之和不能超过应付
		BigDecimal sum1 = b.add(c).add(d).add(f);
		// Stored value, bank, other and third-party together may not exceed the due; example due
		// 100, value 60 and bank 50 give 110, so the payment is refused and the button re-enabled.
		if (need.compareTo(sum1) < 0) {
			ShowMsgBox("支付金额有误!", "提示", "确定", null);
			menuConfirm.setClickable(true);
			menuConfirm.setBackgroundResource(R.drawable.payment_btn_unpressed);
			return;
		}
		BigDecimal sum2 = a.add(b).add(c).add(d).add(f);
		// 总和比应付金额还多时，现金只记录有效的部分
		if (sum2.compareTo(need) > 0) {
			// Cash counts only as the part not covered; example due 100, cash 100, value 30 gives
			// a sum of 130, so 70 is recorded as cash.
			e.setPaidMoney(need.subtract(b).subtract(c).subtract(d).doubleValue());
		} else {
			e.setPaidMoney(a.doubleValue());
		}
		e.setPaidValue(Double.parseDouble(edtValue.getText().toString()));
		e.setPaidPoint(Double.parseDouble(edtPoint.getText().toString()));
		e.setBankCardMoney(Double.parseDouble(edBankPay.getText().toString()));
		String bankCard = edBankId.getText().toString();
		String othermeo = edOtherPayMeno.getText().toString();
		e.setMeno(edtMeno.getText().toString() + (chBankPay.isChecked() ? "  " + bankCard : " ") + (chotherPay.isChecked() ? "  " + othermeo : " "));
		e.setPaidOther(Double.parseDouble(edOtherPay.getText().toString()));
		// 使用的电子券记录
		e.setUsedCoupon(couponDr);
		e.setThirdPayNumber("");
		e.setPaidThirdpay(Double.valueOf(String.format("%.2f", thirdPay)));
		// Later indexes overwrite earlier ones, so a checked third-party box wins over a checked
		// common method; index 3 sends type "1", and 0 to 2 send "".
		for (int i = 0; i < checkboxList.size(); i++) {
			if (checkboxList.get(i).isChecked()) {
				if (i == 3) {
					e.setThirdPayType("1");
					e.setThirdPayName("拉卡拉");
				} else if (i == 4) {
					e.setThirdPayType(WEIXINPAYWAY);
					e.setThirdPayName("微信支付");
				} else if (i == 5) {
					e.setThirdPayType(ALIPAYWAY);
					e.setThirdPayName("支付宝支付");
				} else if (i == 6) {
					e.setThirdPayType(BAIDUPAYWAY);
					e.setThirdPayName("百度钱包");
				} else {
					e.setThirdPayType("");
					e.setThirdPayName("");
				}
			}
		}
		// The fallbacks make sure the type and name are never null when no box is checked.
		if (TextUtils.isEmpty(e.getThirdPayType())) {
			e.setThirdPayType("");
		}
		if (TextUtils.isEmpty(e.getThirdPayName())) {
			e.setThirdPayName("");
		}
		e.setChangeOdd(change);		
		//组合支付标记
		e.setPaycode(paycode);
		SplashScreen.myLog("e.getOldTotalMoney()" + e.getOldTotalMoney() + "\n" + "e.getTotalMoney()" + e.getTotalMoney() + "\n" + "e.getTotalPaid()" + e.getTotalPaid() + "\n"
				+ " e.getPaidMoney()" + e.getPaidMoney() + "\n" + "e.getPaidValue()" + e.getPaidValue() + "\n" + "e.getPaidPoint()" + e.getPaidPoint() + "\n" + "e.getBankCardMoney()"
				+ e.getBankCardMoney() + "\n" + "e.getMeno()" + e.getMeno() + "\n" + "e.getPaidOther()" + e.getPaidOther() + "\n" + " e.getUsedCoupon().getRow(0)"
				+ (e.getUsedCoupon().getRows().size() == 0 ? "0" : (String) e.getUsedCoupon().getRow(0).get("CouponMoney")) + "\n" + "e.getThirdPayNumber()" + e.getThirdPayNumber() + "\n"
				+ "e.getPaidThirdpay()" + e.getPaidThirdpay() + "\n" + "e.getThirdPayType()" + e.getThirdPayType() + "\n" + "e.getChangeOdd()" + e.getChangeOdd());
		// The payable shown in giveMoney is parsed as it stands, so it must be numeric text at
		// this point.
		e.setfactPayMoney(Double.valueOf(giveMoney.getText().toString()));
		e.setPassword(edtPassword.getText().toString().trim());
		// 电子券抵扣不超过应付金额
		Double db = Double.valueOf(edtTotalPaid.getText().toString());
		// Example: due 30 with a coupon of 40 sends a coupon payment of 30 and lowers balance to
		// 30 as well.
		if (db < balance) {
			balance = db;
		}
		e.setCouponPaid(balance);
		bResult.putSerializable("args", e);
		resultIntent.putExtras(bResult);

		SplashScreen.myLog(" operateType = " + operateType + " isUserToken =" + isUserToken + " userTokenValue =" + userTokenValue + " totalMoney = " + totalMoney);
		// Operate type 3 needs no verification: it completes as when none is needed.
		if (!isCheckToken && isUserToken && operateType != 3) {
			resultIntent.putExtra("RequestCode", 0);
			resultIntent.putExtra("SourceActivity","draderel.AndroidClient.CommonModule.NewCheckOutAct");
			// Type 1 asks for a token only above userTokenValue; type 2 and any type outside 1 to
			// 5 always ask.
			switch (operateType) {
			case 1:
				if (totalPaid > userTokenValue) {
					((NewBaseActivityGroup) getParent()).startSubActivity(CheckTokenActivity.class, resultIntent, true);
				} else {
					isCheckToken = false;
					resultIntent.putExtra("RequestCode", getIntent().getIntExtra("RequestCode", -1));
					resultIntent.putExtra("ResultCode", RESULT_OK);
					goInitialActivity(e);
				}
				break;
			case 2:
				((NewBaseActivityGroup) getParent()).startSubActivity(CheckTokenActivity.class, resultIntent, true);
				break;
			case 3:
			case 4:
			case 5:
				break;
			default:
				((NewBaseActivityGroup) getParent()).startSubActivity(CheckTokenActivity.class, resultIntent, true);

			}
			return;
		}
		// Clearing the static flag stops the next payment from inheriting a passed token check.
		isCheckToken = false;
		resultIntent.putExtra("RequestCode", getIntent().getIntExtra("RequestCode", -1));
		resultIntent.putExtra("ResultCode", RESULT_OK);
		goInitialActivity(e);
	}

	/**
	 * 初始化页面
	 */
	public void goInitialActivity(CashierEventArgs e) {
		// Calls the completion method of the module screen matching the title through its static
		// context; an unmatched title leaves the result undelivered.
		Intent resultIntent1 = new Intent();
		resultIntent1.putExtra("CashierEventArgs", e);
		if ("消费收银".equals(title)) {
			draderel.AndroidClient.MemberConsume.MainAct.context.CheckOut_ConsumeCompleted(e);
		} else if ("快速消费".equals(title)) {
			draderel.AndroidClient.ManualPoint.MainAct.context.CheckOut_ConsumeCompleted(e);
		} else if ("会员充值".equals(title)) {
			draderel.AndroidClient.AddValue.MainAct.context.CheckOut_ConsumeCompleted(e);
		} else if ("增加计次".equals(title)) {
			draderel.AndroidClient.AddCount.MainAct.context.CheckOut_ConsumeCompleted(e);
		} else if ("规则充次".equals(title)) {
			draderel.AndroidClient.AddRuleCount.MainAct.context.CheckOut_ConsumeCompleted(e);
		}
	}



	/**
	 * true charges the rest to the third-party option, giveMoney showing due minus points, stored
	 * value and coupon; false zeroes thirdPay and restores that figure in giveMoney through the
	 * unchecked boxes.
	 */
	private void setFactmoney(boolean isChecked) {
		double totalmoney = Double.parseDouble(edtTotalPaid.getText().toString().equals("") ? "0.00" : edtTotalPaid.getText().toString());
		// 各种支付应付
		double value = Double.parseDouble(edtValue.getText().toString().equals("") ? "0.00" : edtValue.getText().toString());
		double point = Double.parseDouble(edtPoint.getText().toString().equals("") ? "0.00" : edtPoint.getText().toString());
		if (isChecked) {
			// Example: due 100, points 10, value 20, coupon 5 gives thirdPay 65 and shows 65.00.
			thirdPay = totalmoney - point - value - balance;
			if (!UtilTool.isNumeric(edtTotalPaid.getText().toString())) {
				ShowMsgBox("支付金额输入有误!", "提示", "确定", null);
			} else {
				giveMoney.setText(String.format("%.2f", thirdPay));
			}
		} else {
			double cash = Double.valueOf(edtCash.getText().toString());
			double bankpay = Double.valueOf(edBankPay.getText().toString());
			double otherpay = Double.valueOf(edOtherPay.getText().toString());
			// Any unchecked box zeroes thirdPay and resets giveMoney; a checked common box also
			// zeroes it.
			for (int i = 0; i < checkboxList.size(); i++) {
				if (checkboxList.get(i).isChecked()) {
					if (i >= 0 && i <= 2) {
						thirdPay = 0;
					}
				} else {
					thirdPay = 0;
						Double money = totalmoney - point - value - balance;
						giveMoney.setText(UtilTool.setEditLength(money));
						SplashScreen.myLog("zhangsan --->> point + value = " + (point + value));
				}
			}
		}
	}

	/**
	 * Fills points with the least of the remaining due, the PaidMoneyMaxRate share of the due, and
	 * the available points converted at PointPerYuan. Example: due 200, rate 0.5, 3000 points at
	 * 100 per unit gives 30.00.
	 */
	private void setpoint_M() {
		edtPoint.setEnabled(true);
		double totalmoney = Double.parseDouble(edtTotalPaid.getText().toString().equals("") || edtTotalPaid.getText().toString().equals(".") ? "0.00" : edtTotalPaid.getText().toString());
		double result = 0;
		result = calculateMoney();
		// 积分有效金额
		double paidMoneyMaxRate = Double.parseDouble((String) param.getRow(0).get("PaidMoneyMaxRate"));
		double canpoint = 0;
		SplashScreen.myLog("zhangsan ----- 积分扣费里面>> enablePoint" + enablePoint + " paidMoneyMaxRate  " + paidMoneyMaxRate + "Doubl --->>  "
				+ Double.parseDouble((String) param.getRow(0).get("PointPerYuan")));
		// The cap is rounded to two places through String.format before it is compared.
		if (paidMoneyMaxRate * totalmoney < (enablePoint / Double.parseDouble((String) param.getRow(0).get("PointPerYuan")))) {
			// 最大抵现比例对应的金额比可用积分抵现还少，就取最大抵现金额
			canpoint = paidMoneyMaxRate * totalmoney;
			String paidStr = String.format("%.2f", canpoint);
			canpoint = Double.valueOf(paidStr);
		} else {
			// 否则取可用积分能抵现的金额
			canpoint = enablePoint / Double.parseDouble((String) param.getRow(0).get("PointPerYuan"));
		    String paidStr = String.format("%.2f", canpoint);
			canpoint = Double.valueOf(paidStr);
		}
		// A remaining due above the cap is limited to the cap; a negative remainder gives 0.00.
		if (result > canpoint) {
			edtPoint.setText(String.valueOf(String.format("%.2f", canpoint)));
		} else {
			String canpointStr = String.format("%.2f", result < 0 ? 0 : result);
			edtPoint.setText(String.format("%.2f", Double.valueOf(canpointStr)));
		}
		SplashScreen.myLog(" 积分值 -----》》 " + edtPoint.getText().toString());

	}

	/**
	 * Mirrors checkboxList order; getType and getInt map between index and constant, and the
	 * constant names are the Name values stored in the pay-type tables.
	 */
	public enum PaytypeBox {
		Cashpay, Bankpay, OtherPay, Cardpay, WeaChatpay, Alipay, BaiduPay;
		/**
		 * An index outside 0 to 6 gives null, which the %s format in CheckPayClick writes as
		 * "null".
		 */
		static public PaytypeBox getType(int index) {
			PaytypeBox paytypeBox = null;
			switch (index) {
			case 0:
				paytypeBox = PaytypeBox.Cashpay;
				break;
			case 1:
				paytypeBox = PaytypeBox.Bankpay;
				break;
			case 2:
				paytypeBox = PaytypeBox.OtherPay;
				break;
			case 3:
				paytypeBox = PaytypeBox.Cardpay;
				break;
			case 4:
				paytypeBox = PaytypeBox.WeaChatpay;
				break;
			case 5:
				paytypeBox = PaytypeBox.Alipay;
				break;
			case 6:
				paytypeBox = PaytypeBox.BaiduPay;
				break;
			default:
				break;
			}
			return paytypeBox;
		}

		/**
		 * Inverse of getType; the default branch keeps -1, which cannot be reached for a non-null
		 * constant.
		 */
		static public int getInt(PaytypeBox paytypeBox) {
			int index = -1;
			switch (paytypeBox) {
			case Cashpay:
				index = 0;
				break;
			case Bankpay:
				index = 1;
				break;
			case OtherPay:
				index = 2;
				break;
			case Cardpay:
				index = 3;
				break;
			case WeaChatpay:
				index = 4;
				break;
			case Alipay:
				index = 5;
				break;
			case BaiduPay:
				index = 6;
				break;
			default:
				break;
			}
			return index;
		}
	}

	/**
	 * Each third-party box, when checked, selects itself on the third-party panel and moves the
	 * rest of the due into thirdPay; unchecking resets the third-party amount.
	 */
	public void setOnClick() {
		bank_paid_choose_ch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					setCheckbox(3, "move");
					setFactmoney(true);
				} else {
					// Setting false again inside its own unchecked callback is a no-op, since the
					// state already matches.
					bank_paid_choose_ch.setChecked(false);
					setFactmoney(false);
				}
			}
		});
		// 微信支付
		wechat_paid_choose_ch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					setCheckbox(4, "move");
					setFactmoney(true);
				} else {
					wechat_paid_choose_ch.setChecked(false);
					setFactmoney(false);
				}
			}

		});
		// 支付宝
		alipay_paid_choose_ch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					setCheckbox(5, "move");
					SplashScreen.myLog(" alipay ------------->> click");
					setFactmoney(true);
				} else {
					alipay_paid_choose_ch.setChecked(false);
					setFactmoney(false);
				}
			}
		});
		// 百度
		baidu_paid_choose_ch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					setCheckbox(6, "move");
					setFactmoney(true);
				} else {
					baidu_paid_choose_ch.setChecked(false);
					setFactmoney(false);
				}
			}
		});
	}

	/**
	 * 支付前校验输入，并保存本次选择的支付方式
	 */
	public boolean CheckPayClick(boolean isScanBtn) {
		// Validates the choices and saves them for the member; it returns false with a message on
		// the first failure, and the amount check compares the sum of the checked methods with
		// giveMoney.
		if (pnPassword.getVisibility() == View.VISIBLE)//查看是否显示了密码输入框
		{
			if (edtPassword.getText().toString().trim().length() <= 0)
			{
				ShowMsgBox("请输入密码!", "提示", "确定", null);
				return false;
			}
		}
		int length = checkboxList.size();
		for (int i = 0; i < length; i++) {
			// A checked third-party box takes its amount from giveMoney; a zero amount is refused.
			if (checkboxList.get(i).isChecked() && 3 <= i && i <= length) {
				thirdPay = Double.valueOf(giveMoney.getText().toString());
				if (thirdPay == 0) {
					ShowMsgBox("第三方支付不能为0!", "提示", "确定", null);
					return false;
				}
			}
		}
		// Stopping the countdown here leaves the send button disabled until a failed confirm
		// re-enables it.
		isRunning = false;
		if (memberGuid != null && memberGuid.length() > 0) {
			// The saved choices are replaced for the business account, even if a later check
			// fails; InitForm reads them next time.
			String sql = String.format("Delete From NewPayType Where BusinessAccount='%s'", Mglobal.getBusinessAccount());
			DatabaseHelper db = getDB();
			// The cast through Object tests whether the helper is an SQLiteDatabase, so
			// instrumented databases go through the instrumentation wrapper.
			if (!((Object) db instanceof SQLiteDatabase)) {
				db.execSQL(sql);
			} else {
				SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) db, sql);
			}
			String formatStr = "Insert into NewPayType (Name,Value,BusinessAccount) Values ('%s','%s','%s')";
			db = getDB();
			sql = String.format(formatStr, "chxPaidValue", String.valueOf(chxPaidValue.isChecked()), Mglobal.getBusinessAccount());
			if (!((Object) db instanceof SQLiteDatabase)) {
				db.execSQL(sql);
			} else {
				SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) db, sql);
			}
			db = getDB();
			sql = String.format(formatStr, "chxPaidPoint", String.valueOf(chxPaidPoint.isChecked()), Mglobal.getBusinessAccount());
			if (!((Object) db instanceof SQLiteDatabase)) {
				db.execSQL(sql);
			} else {
				SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) db, sql);
			}

			for (int i = 0; i < checkboxList.size(); i++) {
				db = getDB();
				// Each row stores the enum name and "true" or "false", one row per checkbox.
				sql = String.format(formatStr, PaytypeBox.getType(i), String.valueOf(checkboxList.get(i).isChecked()), Mglobal.getBusinessAccount());
				if (!((Object) db instanceof SQLiteDatabase)) {
					db.execSQL(sql);
				} else {
					SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) db, sql);
				}
			}

		}
		// An empty or lone "." due is rejected before any amount is parsed.
		String totalPaidStr = edtTotalPaid.getText().toString();
		if (totalPaidStr.length() == 0 || ".".equals(totalPaidStr)) {
			ShowMsgBox("支付金额输入有误!", "提示", "确定", null);
			return false;
		}
		// 金额不足
		double total = 0;

		if (chxPaidMoney.isChecked()) {
			if (!UtilTool.isNumeric(edtCash.getText().toString())) {
				ShowMsgBox("现金支付输入有误!", "提示", "确定", null);
				return false;
			}
			total = total + Double.parseDouble(edtCash.getText().toString());
		}
		if (chxPaidValue.isChecked()) {
			if (UtilTool.isNumeric(edtValue.getText().toString())) {
				double value = Double.valueOf(edtValue.getText().toString());
				if (value > enableValue) {
					ShowMsgBox("储值余额不足!", "提示", "确定", null);
					return false;
				}
			} else {
				ShowMsgBox("储值支付输入有误!", "提示", "确定", null);
				return false;
			}
			total = total + Double.parseDouble(edtValue.getText().toString());
		}
		if (chxPaidPoint.isChecked()) {
			if (UtilTool.isNumeric(edtPoint.getText().toString())) {
				double totalpay = Double.valueOf(edtTotalPaid.getText().toString());
				double point = Double.valueOf(edtPoint.getText().toString());
				double p = Double.parseDouble((String) param.getRow(0).get("PaidMoneyMaxRate"));
				double k = Double.parseDouble((String) param.getRow(0).get("PointPerYuan"));
				double kdk = enablePoint / k;
				if (point > kdk) {
					ShowMsgBox("可用积分不足!", "提示", "确定", null);
					return false;
				}

				// Allows 0.1 over the rate cap; example due 99.99 at rate 0.5 allows up to 50.095,
				// so 50.00 passes.
				if (point > totalpay * p + 0.1) {
					ShowMsgBox("积分抵现不能超过最大比例!", "提示", "确定", null);
					return false;
				}
			} else {
				ShowMsgBox("积分抵现输入有误!", "提示", "确定", null);
				return false;
			}
			total = total + Double.parseDouble(edtPoint.getText().toString());
		}
		if (chBankPay.isChecked()) {
			if (!UtilTool.isNumeric(edBankPay.getText().toString())) {
				ShowMsgBox("银行卡支付输入有误!", "提示", "确定", null);
				return false;
			}
			total = total + Double.parseDouble(edBankPay.getText().toString());
		}if (chotherPay.isChecked()) {
			if (!UtilTool.isNumeric(edOtherPay.getText().toString())) {
				ShowMsgBox("其他支付输入有误!", "提示", "确定", null);
				return false;
			}
			total = total + Double.parseDouble(edOtherPay.getText().toString());
		}
		isRunning = false;
		if (memberGuid != null && memberGuid.length() > 0) {
			// Writes the same choices to the PayType table, here with chxPaidMoney instead of
			// chxPaidPoint.
			String sql = String.format("Delete From PayType Where BusinessAccount='%s'", Mglobal.getBusinessAccount());
			DatabaseHelper db = getDB();
			if (!((Object) db instanceof SQLiteDatabase)) {
				db.execSQL(sql);
			} else {
				SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) db, sql);
			}
			String formatStr = "Insert into PayType (Name,Value,BusinessAccount) Values ('%s','%s','%s')";
			db = getDB();
			sql = String.format(formatStr, "chxPaidMoney", String.valueOf(chxPaidMoney.isChecked()), Mglobal.getBusinessAccount());
			if (!((Object) db instanceof SQLiteDatabase)) {
				db.execSQL(sql);
			} else {
				SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) db, sql);
			}
			db = getDB();
			sql = String.format(formatStr, "chxPaidValue", String.valueOf(chxPaidValue.isChecked()), Mglobal.getBusinessAccount());
			if (!((Object) db instanceof SQLiteDatabase)) {
				db.execSQL(sql);
			} else {
				SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) db, sql);
			}

			for (int i = 0; i < checkboxList.size(); i++) {
				db = getDB();
				sql = String.format(formatStr, PaytypeBox.getType(i), String.valueOf(checkboxList.get(i).isChecked()), Mglobal.getBusinessAccount());
				if (!((Object) db instanceof SQLiteDatabase)) {
					db.execSQL(sql);
				} else {
					SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) db, sql);
				}
			}
		}
		// 第三方支付金额计入总支付
		for (int i = 0; i < checkboxList.size(); i++) {
			// A checked third-party box adds due minus stored value, points and coupon to the
			// total; when stored value and points already cover the due, thirdPay becomes 0 and
			// nothing is added.
			if (checkboxList.get(i).isChecked() && 3 <= i && i <= 6) {
				double totalmoney = Double.parseDouble(edtTotalPaid.getText().toString().equals("") ? "0.00" : edtTotalPaid.getText().toString());
				// 各种支付应付
				double value = Double.parseDouble(edtValue.getText().toString().equals("") ? "0.00" : edtValue.getText().toString());
				double point = Double.parseDouble(edtPoint.getText().toString().equals("") ? "0.00" : edtPoint.getText().toString());

				// Example: due 100, value 20, points 10, coupon 5 gives thirdPay 65.
				if (totalmoney <= (value + point)) {
					thirdPay = 0;
				} else {
					thirdPay = UtilTool.chanageNumEnd(totalmoney - value - point -balance);
					total +=thirdPay; 
				}
			}

		}
		// The checked amounts must reach giveMoney; example giveMoney 80 with cash 50 and bank 20
		// gives 70 and is refused.
		if (total < Double.parseDouble(giveMoney.getText().toString())) {
			ShowMsgBox("支付金额不足!", "提示", "确定", null);
			return false;
		}
		Double pay = Double.valueOf(giveMoney.getText().toString());
		Double appearpay = Double.parseDouble(edtTotalPaid.getText().toString());
		// 现金和储值同时存在
		if (chxPaidMoney.isChecked() && chxPaidValue.isChecked()) {
			// Cash with stored value is refused when cash is below the due but cash plus stored
			// value exceeds it; example due 100, cash 80, value 30.
			if (Double.parseDouble(edtCash.getText().toString()) < Double.parseDouble(edtTotalPaid.getText().toString())) {
				// 现金不足应付，但现金加储值超过应付
				if (Double.parseDouble(edtCash.getText().toString()) + Double.parseDouble(edtValue.getText().toString()) > Double.parseDouble(edtTotalPaid.getText().toString())) {
					Toast.makeText(NewCheckOutAct.this, "无需支付多余的金额！", Toast.LENGTH_LONG).show();
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 
	 * 发送密码
	 */
	private void SendPassword() {
		// Runs on a worker thread started by the button; it disables the button, starts a
		// countdown, then asks the server to send the password.
		try {

			this.UpdateView(new ViewUpdate() {
				@Override
				public void OnUpdate() {
					btnGetPassword.setEnabled(false);
				}
			});

			// 启动倒计时
			Thread trdTimer = new Thread(new Runnable() {

				@Override
				public void run() {
					// The loop relies on isRunning being set to true before the timer thread
					// starts, which happens below.
					int second = 60;
					SplashScreen.myLog("zhangsan -->. 动态密码  ");
					while (second > 0 && isRunning) {
						final String btnText = "(" + String.valueOf(second) + "秒)正在发送验证码";

						NewCheckOutAct.this.UpdateView(new ViewUpdate() {
							@Override
							public void OnUpdate() {
								btnGetPassword.setText(btnText);
							}
						});

						second--;
						try {
							Thread.sleep(1 * 1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
							ThrowException(e);
						}
					}
					if (isRunning) {
						NewCheckOutAct.this.UpdateView(new ViewUpdate() {
							@Override
							public void OnUpdate() {
								btnGetPassword.setEnabled(true);
								btnGetPassword.setBackgroundResource(R.drawable.select_button_bg);
								btnGetPassword.setText("重新发送验证码");
							}
						});
					}
				}
			});

			// Set before start so the timer loop begins at once; CheckPayClick or a failed send
			// can clear it to stop the countdown.
			isRunning = true;
			trdTimer.start();

			String action = "BusinessCenter/GetDynamicPassword";
			Object[] results = NetworkService.getRemoteClient().Call(action, new Object[] { memberGuid });
			// A reply of at least two items with a false flag stops the timer and shows
			// results[1]; any shorter reply is treated as a failed send.
			if (results != null && results.length > 1) {
				if (!Boolean.valueOf(results[0].toString())) {
					ShowToast(results[1].toString());
					movepassword = results[1].toString();
					isRunning = false;
					this.UpdateView(new ViewUpdate() {
						@Override
						public void OnUpdate() {
							btnGetPassword.setEnabled(true);
							btnGetPassword.setBackgroundResource(R.drawable.select_button_bg);
							btnGetPassword.setText("重新发送验证码");
						}
					});
				}
			} else {
				ShowToast("发送失败，请重试!");
				this.UpdateView(new ViewUpdate() {
					@Override
					public void OnUpdate() {
						btnGetPassword.setEnabled(true);
						btnGetPassword.setText("重新发送验证码");
					}
				});
			}

		} catch (Exception e) {
			e.printStackTrace();
			ThrowException(e);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		SplashScreen.myLog(resultCode + " --回调---------> " + requestCode);
		// 0: 令牌验证返回，2: 选择电子券返回，3: 取消使用电子券返回
		if (requestCode == 0) {
			// requestCode 0 is the token screen; RESULT_OK marks the token as checked and reruns
			// validation and goPay, which then skips the token branch.
			switch (resultCode) {
			case RESULT_OK:
				isCheckToken = true;
				if (CheckPayClick(false)) {
					goPay(paycode);
				}
				break;
			default:
				break;
			}
		} else if (requestCode == 2) {
			switch (resultCode) {
			case RESULT_OK:
				 // Coupon screen result: sumDiscount feeds the voucher path, and the first
				 // selected coupon's CouponType picks the rule.
				 couponV = data.getDoubleExtra("sumDiscount", 0.00);
				SplashScreen.myLog("总金额为---> " + couponV);
				@SuppressWarnings("unchecked")
				ArrayList<Map<String, Object>> selectList = (ArrayList<Map<String, Object>>) data.getSerializableExtra("data");
				g_selectList = selectList;
				Map<String, Object> map = selectList.get(0);
				// Type "1" clears the deduction and breaks out before the password logic.
				if (map.get("CouponType").toString().equals("1")) {
					balance = 0.00;
					usedconuponT.setText("普通券");
					break;
				}else if(map.get("CouponType").toString().equals("2")){
					// 代金券，按系统参数的最大抵现比例计算
					getCouponSetPer(selectList);
				}else if (map.get("CouponType").toString().equals("3")) {
					// 折扣券兑现
					double couponV = Double.parseDouble(map.get("CouponValue").toString());
					// Inside this branch couponV is the local CouponValue, which shadows the field
					// holding sumDiscount.
					double needV = Global.getTotalMoney();
					// Example: total 200 with couponV 0.8 gives a deduction of 40.
					balance = Double.valueOf(UtilTool.chanageNumEndTwo(needV * (1 - couponV)));
					System.out.println("balance------------->" +balance);
					// 展示电子券折数
					usedconuponT.setText(String.format("电子券%.2f折", couponV));
					// Toggling cash off and on zeroes the field and refills it with the remaining
					// due after the new deduction.
					if (chxPaidMoney.isChecked()) {
						chxPaidMoney.setChecked(false);
						chxPaidMoney.setChecked(true);
					}
					checkReturnMoneyLayout();
					try {
						// 记录电子券使用
						couponDr = new DataRecord();
						couponDr.AddColumns("CouponSendId", "Count", "CouponMoney");
						List<String> item = new ArrayList<String>();
						item.add(map.get("Id").toString());
						item.add(map.get("CutCount").toString());
						// The recorded amount is 0 when couponV is 1 or more.
						if(couponV < 1){
							item.add(UtilTool.chanageNumEndTwo(needV * (1 - couponV)));
						}else{
							item.add("0");
						}
						couponDr.AddRow(item);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// 是否需要密码
				if (memberGuid == null || "".equals(memberGuid))
					break;
				// Without a member the password logic is skipped; otherwise the coupon screen's
				// flag can force the password panel open.
				isNeedPassWprd = data.getBooleanExtra("isNeedPassWprd", false);
				if (isNeedPassWprd) {
					if (pnPassword.getVisibility() == View.GONE) {
						pnPassword.setVisibility(View.VISIBLE);
						UpdateView(new ViewUpdate() {
							@Override
							public void OnUpdate() {
								UtilTool.getFocus(edtPassword);
							}
						});
						// The send button here also requires an 11-character phone number.
						if (param.getRow(0).get("PwdMode").equals("动态密码") && phoneNumber != null && phoneNumber.length() == 11) {
							btnGetPassword.setVisibility(View.VISIBLE);
						} else {
							btnGetPassword.setVisibility(View.GONE);
						}
					}
				// 储值，或者积分是否需要密码
				} else {
					if (((String) param.getRow(0).get("ValueConsumeNeedPwd")).toLowerCase().equals("true")) {
						if (chxPaidValue.isChecked()) {
							SetFormLayout(true);
							// 如果储值不需要 积分支付
						} else if (((String) param.getRow(0).get("PointConsumeNeedPwd")).toLowerCase().equals("true") && chxPaidPoint.isChecked()) {
							SetFormLayout(true);
						} else {
							SetFormLayout(false);
						}
					}
				}

				break;
			default:
				break;
			}
		}else if(requestCode == 3){
			// Cancelling the coupon clears the deduction and records, then recomputes the due and
			// reapplies the same password rules.
			balance = 0.00;
			usedconuponT.setText("未使用");
			g_selectList.clear();
			couponDr.clear();
			checkReturnMoneyLayout();
			// 是否需要密码
			if (memberGuid == null || "".equals(memberGuid))
				return;
			isNeedPassWprd = data.getBooleanExtra("isNeedPassWprd", false);
			if (isNeedPassWprd) {
				if (pnPassword.getVisibility() == View.GONE) {
					pnPassword.setVisibility(View.VISIBLE);
					UpdateView(new ViewUpdate() {
						@Override
						public void OnUpdate() {
							UtilTool.getFocus(edtPassword);
						}
					});
					// Here the send button follows PwdMode alone.
					if (param.getRow(0).get("PwdMode").equals("动态密码")) {
						btnGetPassword.setVisibility(View.VISIBLE);
					} else {
						btnGetPassword.setVisibility(View.GONE);
					}
				}
			// 储值，或者积分是否需要密码
			} else {
				if (((String) param.getRow(0).get("ValueConsumeNeedPwd")).toLowerCase().equals("true")) {
					if (chxPaidValue.isChecked()) {
						SetFormLayout(true);
						// 如果储值不需要 积分支付
					} else if (((String) param.getRow(0).get("PointConsumeNeedPwd")).toLowerCase().equals("true") && chxPaidPoint.isChecked()) {
						SetFormLayout(true);
					} else {
						SetFormLayout(false);
					}
				}
			}
		}
	}
	/**
	 * Fetches CouponConsumeMaxRate on a worker thread and sets the voucher deduction: the full sum
	 * when its share of the total is below the rate, otherwise total times the rate.
	 */
	public void getCouponSetPer(final ArrayList<Map<String, Object>> selectList){
		new Thread() {
			@Override
			public void run() {
				try {
					diffV = 0.00;	
					String action = "SetLogic/GetParameterValueByName";
						Object[] results = NetworkService.getRemoteClient().Call(action, new Object[]{"CouponConsumeMaxRate"});
						for (int i = 0; i < results.length; i++) {
							SplashScreen.myLog(i+" 消费收银现金卷最大抵现比例---> "+results[i]);
						}
						if (results.length > 0){
							double parameter = Double.valueOf(results[0].toString());
							double needV = Global.getTotalMoney();
							// 电子券金额占总金额的比例
							double baseParameter = couponV / needV;
							// Example: total 100, coupons 30, rate 0.2 gives share 0.3, so the
							// deduction is 20; coupons 10 would give 10.
							if (parameter > baseParameter) {
								diffV = needV - couponV;
								balance = couponV;
							} else {
								diffV = needV - needV * parameter;
								balance = needV * parameter;
							}
							// 记录电子券使用
							couponDr = new DataRecord();
							couponDr.AddColumns("CouponSendId", "Count", "CouponMoney");
							SplashScreen.myLog(" -------- >>> coupon " + balance);
							for (int i = 0; i < selectList.size(); i++) {
								List<String> item = new ArrayList<String>();
								item.add(selectList.get(i).get("Id").toString());
								item.add(selectList.get(i).get("CutCount").toString());
								
								// each voucher records its own amount, CutCount × CouponValue
								double rowV = Integer.parseInt(selectList.get(i).get("CutCount").toString())
										* Double.parseDouble(selectList.get(i).get("CouponValue").toString());
								// Each row records CutCount times CouponValue, capped at the due
								// in edtTotalPaid; example 2 × 15 with a due of 25 records 25.
								Double payforstr = Double.valueOf(edtTotalPaid.getText().toString());
								if(payforstr < rowV){
									rowV = payforstr;
								}
								item.add(UtilTool.chanageNumEndTwo(rowV));
								couponDr.AddRow(item);
							}
							// The label and amounts are updated through UpdateView because this
							// runs on the worker thread.
							UpdateView(new ViewUpdate() {
								@Override
								public void OnUpdate() {
									usedconuponT.setText(String.format("电子券%.2f元", balance));
									if (chxPaidMoney.isChecked()) {
										chxPaidMoney.setChecked(false);
										chxPaidMoney.setChecked(true);
									}
									checkReturnMoneyLayout();
								}
							});
						}
				} catch (Exception e) {
					e.printStackTrace();
					ThrowException(e);
				}
				
			}
		}.start();
	}
	
	/**
	 * Needs at least two results with results[0] equal to the String "True"; that case stores
	 * results[1] as the order number and starts the hbimpos request, while any other first value
	 * shows results[1].
	 */
	public void payByHbimpos(final Object[] results) {
		if (null != results && results.length > 1) {
			if (results[0].equals("True")) {
				thirdPayNumber = results[1].toString();
				getHbimposData(thirdPayNumber);
			} else {
				UpdateView(new ViewUpdate() {
					@Override
					public void OnUpdate() {
						ShowMsgBox(results[1].toString(), "提示", "确定", null);
					}
				});
			}
		}
	}

	/**
	 * Fills the request bean and passes it with the static context; an empty JSON stops without
	 * any message.
	 */
	public void getHbimposData(String orderno) {
		orderNo = orderno;
		SplashScreen.myLog("request intent before ---->>> " + orderNo);
		HbimposBean hbimposBean = new HbimposBean();
		hbimposBean.setVersionCode("1.0.0");
		hbimposBean.setCharset("utf-8");
		hbimposBean.setChannelCode("011card1");
		hbimposBean.setUserId(Global.getUserAccount() + "@" + Mglobal.getBusinessAccount());
		hbimposBean.setPhoneNumber((String) Global.getUserInfo().getRow(0).get("Mobile"));
		hbimposBean.setTimestamp(String.valueOf(System.currentTimeMillis()));
		hbimposBean.setOrderId(orderno);
		hbimposBean.setProductName("impos");
		hbimposBean.setProductDesc("impos直接收款[微pos]");
		hbimposBean.setRemark("拉卡拉[微pos]");
		hbimposBean.setAmount(String.valueOf(thirdPay));
		hbimposBean.setExpriredtime(HbimposFuncation.getInstance().getTimestamp());
		hbimposBean.setRandnum(UtilTool.getRandom(6));
		hbimposBean.setMerId("3I000000");
		hbimposBean.setCallbackProperties("NewCheckOutAct");
		hbimposBean.setCallbackUrl("1CARD1://draderel.AndroidClient.lakala.HbImposReturn");
		hbimposBean.setVer(UtilTool.getAppVersionName(this));
		String json = HbimposFuncation.getInstance().getParamsJson(hbimposBean);
		// getParamsJson may return null, which ends the request silently.
		if (null == json || json.length() <= 0) {
			return;
		}
		HbimposFuncation.getInstance().gotoHbimpos(json, context);
	}

	// 检测是否安装拉卡拉

	public Boolean checkLakalaApp() {
		// Returns true only when the operator has a mobile number and the external app is present;
		// otherwise it shows a dialog and returns false.
		Boolean b;
		// 检测操作员手机号是否为空

		if (((String) Global.getUserInfo().getRow(0).get("Mobile")).equals("")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.lakala);
			builder.setTitle("提示");
			builder.setMessage("操作员手机号为空！");
			builder.setPositiveButton("完善手机号", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					final Intent intent = new Intent();
					intent.putExtra("SourceActivity", "draderel.AndroidClient.AndroidClient.MainAct");
					intent.putExtra("RequestCode", 10);
					((MainGroupAct) getParent()).UpdateView(new ViewUpdate() {
						@Override
						public void OnUpdate() {
							// 从MainAct启动设置页面
							((MainGroupAct) getParent()).startSubActivity(SettingAct.class, intent, true);
						}
					});
				}

			});
			builder.setNegativeButton("取消", null);
			builder.show();
			b = false;
		} else {
			// When the app is absent, a recorded download key means a download is running;
			// otherwise the user is offered a download.
			if (!UtilTool.checkApkExist(this, "com.lakala.shoudanenterprise.paymentforcall.ValidateActivity")) {
				// isInstall checks for the download record, not for the app itself.
				if (isInstall()) {
					ShowMsgBox("正在下载lakala.... 请稍后", "支付提示");
					b = false;
				} else {
					AlertDialog.Builder bd = new AlertDialog.Builder(this);
					bd.setIcon(R.drawable.lakala);
					bd.setTitle("温馨提示");
					bd.setMessage("没有安装【拉卡拉企业版】\n是否下载?");
					bd.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							downloadApp();
						}
					});
					bd.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							menuConfirm.setClickable(true);
							menuConfirm.setBackgroundResource(R.drawable.payment_btn_unpressed);
						}
					});
					bd.setCancelable(false);
					bd.show();
					b = false;
				}
			} else {
				b = true;
			}
		}
		return b;
	}

	/**
	 * Uses the same "lakala_id" key that isInstall looks for in the Download preferences.
	 */
	public void downloadApp() {
		DownloadUtil downloadUtil = new DownloadUtil(NewCheckOutAct.context, "lakala_id", "lakala.apk", "https://files.vendor.example/management/download/lakala.apk");
		downloadUtil.init();
		downloadUtil.download();
	}

	/**
	 * Returns true when the Download preferences hold a "lakala_id" key.
	 */
	public boolean isInstall() {
		SharedPreferences prefs = getSharedPreferences("Download", MODE_PRIVATE);
		if (prefs != null) {
			Map<String, ?> map = prefs.getAll();
			for (Map.Entry<String, ?> entry : map.entrySet()) {
				if (entry.getKey().equals("lakala_id")) {
					return true;
				}
			}
		} else {
			return false;
		}
		return false;
	}

	/**
	 * Downloads the app package on a worker thread and, on success, opens the installer on the
	 * file saved at the external storage root.
	 */
	public void goDownLakalaApp() {
		Thread trdDown = new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "https://files.vendor.example/management/download/lakala.apk";
				if (Utility.DownFile("【拉卡拉】下载中", "lakala.apk", NewCheckOutAct.this, url, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
					}
				})) {
					// 下载完成启动安装
					NewCheckOutAct.this.ShowToast("下载完成");
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// The file name must match the one passed to DownFile above.
					intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "lakala.apk")), "application/vnd.android.package-archive");
					NewCheckOutAct.this.startActivity(intent);
				} else {
					NewCheckOutAct.this.ShowMsgBox("下载失败", "提示", "确定", null);
				}
			}
		});
		trdDown.start();

	}

	/**
	 * Same contract as payByHbimpos: results[0] must equal the String "True", and then results[1]
	 * becomes the order number for getLakalaData.
	 */
	public void payByLakala(final Object[] results) {

		if (null != results && results.length > 1) {
			if (results[0].equals("True")) {
				System.out.println("检测成功");
				thirdPayNumber = results[1].toString();
				getLakalaData(thirdPayNumber);
			} else {
				UpdateView(new ViewUpdate() {
					@Override
					public void OnUpdate() {
						ShowMsgBox(results[1].toString(), "提示", "确定", null);
					}
				});
			}
		}

	}

	/**
	 * Finds the tab views and sizes the indicator to half the screen width so the tab animations
	 * can slide it exactly one tab.
	 */
	private void initView() {
		commonPay = (TextView) findViewById(R.id.commonPay);
		movePay = (TextView) findViewById(R.id.movePay);
		commonPay.setOnClickListener(this);
		movePay.setOnClickListener(this);
		paycommonmodel = (LinearLayout) findViewById(R.id.commonpaymode);
		paymovemodel = (LinearLayout) findViewById(R.id.movepaymode);
		WindowManager wm = getWindowManager();
		screenWidth = wm.getDefaultDisplay().getWidth();
		mImageView = (ImageView) findViewById(R.id.img1);
		ViewGroup.LayoutParams params = mImageView.getLayoutParams();
		// The indicator is half a screen wide and 6 pixels tall.
		params.width = screenWidth / 2;
		params.height = 6;
		mImageView.setLayoutParams(params);
	}

	private int screenWidth;

	/**
	 * Each tab slides the indicator over 100 ms, shows its panel, and calls setCheckbox with -1 so
	 * the last choice on that panel is restored.
	 */
	@Override
	public void onClick(View view) {
		AnimationSet animationSet = new AnimationSet(true);
		if (view.getId() == R.id.commonPay) {
			TranslateAnimation translateAnimation = new TranslateAnimation(screenWidth / 2, 0, 0, 0);
			animationSet.addAnimation(translateAnimation);
			animationSet.setFillBefore(false);
			animationSet.setFillAfter(true);
			animationSet.setDuration(100);
			// setAnimation gets the bare translation while startAnimation below runs the set
			// holding it.
			mImageView.setAnimation(translateAnimation);
			setDisplay(commonPay, movePay);
			paycommonmodel.setVisibility(View.VISIBLE);
			paymovemodel.setVisibility(View.GONE);
			// 切换到常用支付时选中最后被选中的常用支付方式
			setCheckbox(-1, "common");
		} else if (view.getId() == R.id.movePay) {
			TranslateAnimation translateAnimation = new TranslateAnimation(0, screenWidth / 2, 0, 0);
			animationSet.addAnimation(translateAnimation);
			animationSet.setFillBefore(false);
			animationSet.setFillAfter(true);
			animationSet.setDuration(100);
			mImageView.setAnimation(translateAnimation);
			setDisplay(movePay, commonPay);
			paycommonmodel.setVisibility(View.GONE);
			paymovemodel.setVisibility(View.VISIBLE);
			SplashScreen.myLog("------------------<<<>>  clik me");
			setCheckbox(-1, "move");
		}
		mImageView.startAnimation(animationSet);
	}

	/**
	 * Highlights the first label with the bar color and resets the second to black.
	 */
	private void setDisplay(TextView textView1, TextView textView2) {
		textView1.setTextColor(getResources().getColor(R.color.iamge_bar));
		textView2.setTextColor(getResources().getColor(R.color.text_black));
	}

	/**
	 * Clears the lists on finish as well as in onDestroy.
	 */
	@Override
	public void finish() {
		super.finish();
		checkboxList.clear();
		editTextList.clear();
	}

}
