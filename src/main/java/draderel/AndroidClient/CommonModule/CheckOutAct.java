/*
 * Runs the checkout screen of a cashier flow. It reads the amount due, member and settings data
 * from the launching Intent and lets the operator split payment across cash, stored value, points,
 * bank card, an "other" method and one third-party channel. That channel is either a scan-code one
 * or an external app reached through the lakala classes. Each checkbox listener pre-fills its own
 * field with what the other fields leave unpaid, and text watchers keep the change-due label
 * current. On confirm, CheckPayClick validates and goPay packs the split into a CashierEventArgs,
 * then routes it through an operator check, the external app, or straight back to the module
 * picked by the title. Answers return through onActivityResult and a broadcast receiver.
 */
package draderel.AndroidClient.CommonModule;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.AndroidClient.SettingAct;
import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.Components.Base64Utility;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.CashierEventArgs;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.Communication.RPCCallBack;
import draderel.AndroidClient.Components.Decode.BarcodeScannerActivity;
import draderel.AndroidClient.Components.Mglobal;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.UI.MenuItem;
import draderel.AndroidClient.Components.Utility;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;
import draderel.AndroidClient.UsedCoupon.MainAct;
import draderel.AndroidClient.lakala.LakalaFuntion;
import draderel.AndroidClient.lakala.LakalaReturn;
import draderel.AndroidClient.lakala.bean.LakalaEntity;
import draderel.AndroidClient.lakala.bean.LakalaParamsEntity;
import draderel.AndroidClient.tools.UtilTool;

/**
 * 结账
 */
public class CheckOutAct extends BaseActivityChild {	
	/**
	 * Public static handle to the live screen, set in InitForm and cleared in onDestroy, so code
	 * elsewhere can reach the open checkout.
	 */
	public static CheckOutAct context = null;
	/**
	 * Static, so it outlives one instance: onActivityResult sets it after a passed operator check
	 * so the next goPay skips the check, and goPay's plain completion branch resets it to false.
	 */
	public static boolean isCheckToken = false;//是否已经管理员验证过
	
	private Button useCouponBtn;//使用电子券按钮	
	private LinearLayout llReturnMoney;
	private EditText edtTotalPaid;//实付金额
	private MenuItem menuConfirm;//确定
	
	private CheckBox chxPaidMoney;	//现金
	private CheckBox chxPaidValue;	//储值
	private CheckBox chxPaidPoint;	//积分
	private CheckBox chxPaidUnion;	//刷卡
	private CheckBox chBankPay;		//银行卡
	private CheckBox chotherPay;    //其他支付
	private EditText edtCash;		//现金文本框
	private EditText edtValue;		//储值文本框
	private EditText edtPoint;		//积分文本框
	private EditText edtUnion;		//刷卡文本框
	private EditText edBankPay;     //银行卡文本框
	private EditText edOtherPay;    //其他支付文本框
	private EditText edBankId;      //银行卡账号
	private EditText edOtherPayMeno;//其他付款备注	
	
	private ImageButton scanBtn;//扫码
	
	private EditText edtMeno;		//备注
	private EditText edtPassword;	//动态密码
	private LinearLayout pnValue;	//储值支付行
	private LinearLayout pnPoint;	//积分支付行
	private LinearLayout pnUnion;	//刷卡支付行	
	private LinearLayout pnPassword;//密码输入行	
	private Button btnGetPassword;	//获取动态密码
	
	private TextView txtPointRate;	//分抵1元
	private TextView tvReturnMoney;

	/**
	 * Launch extra IsValueConsume; stored-value payment is offered only when this and the
	 * ValueConsume menu permission are both true.
	 */
	private boolean isValueConsume = true;	//储值支付
	private boolean isEnabledMeno = true;
	/**
	 * When true, checking any one of cash, value, points or card clears the other three; the bank,
	 * other and third-party boxes are not touched.
	 */
	private boolean isSingleSelection = false;
	
	private String title; //title标题
	/**
	 * Volatile because the countdown thread started in SendPassword polls it while other threads
	 * (the send itself, CheckPayClick) clear it.
	 */
	private volatile boolean isRunning = false;
	
	private Intent resultIntent;
	private DataRecord param;		//APP基础参数
	/**
	 * Upper bound for the stored-value amount that the value checkbox pre-fills.
	 */
	private double enableValue;		//可抵值金额	
	/**
	 * Points the member holds; divided by PointPerYuan to get the most currency that points can
	 * cover.
	 */
	private double enablePoint;		//可抵积分
	/**
	 * Amount before whole-bill discount; compared with bill-rule thresholds in ReceiveParam and
	 * passed through to CashierEventArgs.
	 */
	private double oldTotalMoney;
	/**
	 * Compared against userTokenValue for operator check type 1, and written back as the amount
	 * due when a plain coupon is applied.
	 */
	private double totalMoney;		//总金额
	/**
	 * Amount due as launched; checkReturnMoney and the cash-plus-value overpay check in
	 * CheckPayClick compare against this field, not the edited text box.
	 */
	private double totalPaid;		//应付总额
	private boolean isView;			//是否显示帐户支付
	private String memberGuid = "";	//会员ID
	
	/**
	 * Launch extra OperateType; 0 skips the remote permission query in CheckUserToken, other
	 * values select the operator check branch in goPay.
	 */
	private int operateType = 0; //0为不需要验证
	/**
	 * Filled asynchronously by AysncCheckUserToken; it keeps its false default until the remote
	 * reply arrives.
	 */
	private boolean isUserToken = false;  //该操作员是否有该功能的权限
	/**
	 * Threshold from the same reply; with operateType 1 the check is required only when totalMoney
	 * exceeds it.
	 */
	private double userTokenValue = 0;
	
	private View checkoutView = null;
	private View userTokenView = null;	
	
	/**
	 * Barcode returned by the scanner (request code 1), sent on as the third-party transaction
	 * number.
	 */
	private String thirdPayNumber = "";
	/**
	 * Set only by getThirdPayParam and only for the scan-code channel name, when its other two
	 * configured values are non-blank.
	 */
	private boolean isOpenThirdPayWay = false;//是否开启第三方支付方式
	/**
	 * Default label, replaced by the first comma field of the channel setting once
	 * getThirdPayParam succeeds; goPay, goInitialActivity and the dialogs branch on this string.
	 */
	private String thirdPayName = "第三方支付";
	
	/**
	 * Coupon rows sent with the result, columns CouponSendId, Count and CouponMoney; stays empty
	 * unless a voucher or discount coupon was applied.
	 */
	private DataRecord couponDr = new DataRecord();//整张电子券
	/**
	 * sumDiscount returned by the coupon screen; getCouponSetPer reads it as the voucher face
	 * value.
	 */
	double couponV;//使用电子券后的实付款
	/**
	 * Amount still due after voucher deduction; written by the coupon thread and read inside its
	 * UpdateView.
	 */
	private double diffV = 0;
	/**
	 * Voucher amount actually deducted; goPay adds it back to TotalPaid and reports it as
	 * CouponPaid.
	 */
	private double balance = 0;//使用的代金券值
	private String goodsNames;//商品名称(默认为商家名)
	/**
	 * Kept by getLakalaData so endWhitLakalaPay can confirm the same order after the broadcast
	 * comes back.
	 */
	private String orderNo;//拉卡拉订单号
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkoutView  = LayoutInflater.from(this).inflate(R.layout.commonmodule_checkout, null);
		setContentView(checkoutView);
		// Registered at the start of onCreate and unregistered in onDestroy; the external payment
		// app reports its result through this broadcast action.
		IntentFilter filter_lakala = new IntentFilter();
		filter_lakala.addAction(LakalaReturn.lakalaAction);
		this.registerReceiver(lakalaReceiver, filter_lakala);
		
		try {
			this.DismissProDlg();
			// InitComponents binds widgets and listeners, ReceiveParam loads the Intent data,
			// CheckUserToken starts the async permission query, and InitForm needs both the
			// widgets and param before it fills them.
			this.InitComponents();
			this.ReceiveParam();
			this.CheckUserToken();
			this.InitForm();
			// Without the showThirdPay extra the third-party row and its divider are hidden and no
			// channel settings are fetched.
			if(getIntent().getBooleanExtra("showThirdPay", false)){//是否显示第三方支付
				getThirdPayParam();
			}else{
				thirdPayLine.setVisibility(View.GONE);
				thirdPayView.setVisibility(View.GONE);	
			}
			// Shows or hides the change row according to the boxes InitForm checked.
			checkReturnMoneyLayout();
			
		} catch (Exception ex) {
            ex.printStackTrace();
			this.ThrowException(ex);
		}	
	}
	
//	=======================================================================
	
	@Override
	protected void onResume() {
        // Assumes the launching Intent carries extras; the title read here is also what
        // goInitialActivity and endWhitLakalaPay use to pick which module to call back.
        if(getIntent().getExtras().containsKey("title")){            
        	title = getIntent().getStringExtra("title");
        	this.setTitle("["+title+"]"+"结账");
        }
        else{
            this.setTitle("结账");
        }
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {		
		super.onDestroy();
		// Clears the shared param record and the static handle so the finished screen is no longer
		// reachable through CheckOutAct.context.
		param.clear();
		checkoutView.clearAnimation();
		context = null;
		this.unregisterReceiver(lakalaReceiver);
	}
	

	//=================================================================================
	
	public void getThirdPayParam() {
		// The blocking remote call runs on a new thread; widget changes are handed to UpdateView
		// rather than made from this thread.
		new Thread(new Runnable() {			
			@Override
			public void run() 
			{
				try{
					String action = "SetLogic/GetParameterValueByNames";
					// One comma-joined argument names three settings; objects[0] is read as
					// comma-separated text whose first field is the channel name and whose next
					// two fields are checked for content.
					Object[] objects = NetworkService.getRemoteClient().Call(action, 
					new Object[] {"ThirdpayChannel,AlipayPartner,AlipayPrivatekey"});
					
					for (int i = 0; i < objects.length; i++) {
						SplashScreen.myLog(i+" -"+"是否开启第三方支付--> "+objects[i]);
					}
					// Example: "X,a,b" gives name X; for the scan-code channel name, non-blank a
					// and b enable it, while fewer than three fields or a blank one leave it
					// disabled.
					String any[] = objects[0].toString().split(",");
					thirdPayName = any[0];//取出通道名称
					
					// 查询通道  查询第三方支付方式是否开启
					if(thirdPayName.equals("支付宝")){						
						if(any.length>=3 && !any[1].trim().equals("") && !any[2].trim().equals("")){//支付宝有数据
							isOpenThirdPayWay = true;
						}else{
							isOpenThirdPayWay = false;
						}
					}
					
					UpdateView(new ViewUpdate() {
						
						@Override
						public void OnUpdate() {
							ckThirdPay.setText(thirdPayName);
							// The external-app channel never shows the payment-code row; the
							// scan-code channel keeps its row enabled only when configured,
							// otherwise the checkbox and row are greyed out and disabled.
							if(thirdPayName.equals("拉卡拉")){
								thirdPayMenoView.setVisibility(View.GONE);
							}
							else if(thirdPayName.equals("支付宝")){//开启了第三方支付才显示支付宝
								if(isOpenThirdPayWay){
									thirdPayView.setEnabled(true);
								}
								else{								
									ckThirdPay.setTextColor(getResources().getColor(R.color.dark_gray));
									ckThirdPay.setEnabled(false);
									thirdPayView.setEnabled(false);
									thirdPayView.setBackgroundColor(getResources().getColor(R.color.light_gray));
								}
							}
						}
					});
					
		    	}catch(Exception e){
		    		ThrowException(e);
		    		e.printStackTrace();
		    	}				
			}
		}).start();
	}
	//装入参数
	private void ReceiveParam() {		
		// param holds the settings row 0 that later code reads by key: IsModifyTotalMoney,
		// PointPerYuan, IsPointConsume, the two NeedPwd flags, PaidMoneyMaxRate and PwdMode.
		Bundle recPara = getIntent().getExtras();
		memberGuid = recPara.getString("memberGuid");
		isValueConsume = recPara.getBoolean("IsValueConsume", true);
		param = DataRecord.Parse(recPara.getString("Param"));
		enableValue = recPara.getDouble("EnableValue");
		enablePoint = recPara.getDouble("EnablePoint");
		
		// All three amounts default to 0 when their extra is missing.
		oldTotalMoney = recPara.getDouble("OldTotalMoney",0);
		totalMoney = recPara.getDouble("TotalMoney",0);
		totalPaid = recPara.getDouble("TotalPaid",0);
		isView = recPara.getBoolean("IsView");
				
		//自定义参数		
		if (recPara.containsKey("IsEnabledMeno")) 
		{
			// Optional extras: when absent, the field defaults stay (memo enabled,
			// multi-selection).
			isEnabledMeno = recPara.getBoolean("IsEnabledMeno");
		}
		if (recPara.containsKey("IsSingleSelection")) 
		{
			isSingleSelection = recPara.getBoolean("IsSingleSelection");
		}
		
		operateType = recPara.getInt("OperateType");
		
		//判断是否启用整单优惠
		boolean isEnableBillRules = recPara
				.getBoolean("isEnableBillRules");
		// Finds the lowest StartMoney still above oldTotalMoney and its DiscountRate. Example:
		// rules 100 (rate 0.9) and 200 (rate 0.8) with oldTotalMoney 80 give flag 100 and discount
		// 90, and the toast says 20.00 more earns 90.0%.
		if (isEnableBillRules) {
			DataRecord BillRules = Global
					.getCompleteRegula();
			double flag = 0.00, discount = 0.00;
			boolean isfirst = true;
			int size = BillRules.getRows().size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					double StartMoney = Double.valueOf((String) BillRules
							.getRow(i).get("StartMoney"));
					SplashScreen.myLog(" 整单规则 "
							+ StartMoney + " " + i);

					// Thresholds already reached are skipped; only rules still above the current
					// amount compete for the lowest.
					if (StartMoney > oldTotalMoney) {//整单还差多少钱

						if (isfirst)// 第一次为最低起始值
						{
							isfirst = false;
							flag = StartMoney;// 标识为最低起始值
                            discount = Double.valueOf((String) BillRules
    								.getRow(i).get("DiscountRate"))*100;
						}
						if (flag > StartMoney) {
							flag = StartMoney;
							discount = Double.valueOf((String) BillRules
									.getRow(i).get("DiscountRate"))*100;
							SplashScreen.myLog(" luobin --->>   整单规则  "
									+ discount + " " + i);
						}
					}
				}
				// flag stays 0 when no rule lies above the amount, so no toast is shown.
				if (flag!= 0.00) {					
					// 可享受的还差多少值	
					flag = flag-oldTotalMoney;
					String money = String.format("%.2f",flag);
					String str = "您再消費" + money+ "元，可享受" + discount + "%的总金额优惠";
					ShowToast(str);					
				}
			}
		}
		// Used as both product name and description in the external-app payment request.
		if(getIntent().getExtras().containsKey("goodsNames")){            
			goodsNames = getIntent().getStringExtra("goodsNames");
        }	
	}
//=================================================================================
	
    private void InitForm() {
		try {	
			// Publishes the static handle before the widgets are filled.
			this.context = this;
			
			// Cached in Global as well; the coupon screen and the coupon arithmetic read the
			// amount from there, and the focus-loss listener on edtTotalPaid keeps it updated.
			edtTotalPaid.setText(String.valueOf(totalPaid));
			Global.setCheckoutTotalPaid(totalPaid); // 保存总金额
				
			// The amount box is editable only when the settings value IsModifyTotalMoney parses as
			// true.
			edtTotalPaid.setEnabled(Boolean.parseBoolean(param.getRow(0).get("IsModifyTotalMoney")));	
			edtMeno.setEnabled(isEnabledMeno);
			txtPointRate.setText(String.format("[%s分抵1元]", param.getRow(0).get("PointPerYuan")));	
			
			// Without a member only cash applies: member rows are hidden and cash is pre-filled
			// with the full amount, so 88.0 becomes "88.00".
			if (memberGuid == null || memberGuid.length() <= 0) {
				pnValue.setVisibility(View.GONE);
				valueView.setVisibility(View.GONE);
				pnPoint.setVisibility(View.GONE);
				pnPassword.setVisibility(View.GONE);
				txtPointRate.setVisibility(View.GONE);
				chxPaidMoney.setChecked(true);
				edtCash.setEnabled(true);
				edtCash.setText(String.format("%.2f", totalPaid));
			} else {
				boolean isContainValueConsume = Utility.isContainMenu(Global.getMenus(), "ValueConsume");
				// Stored value needs both the menu permission and the launch flag.
				if(isContainValueConsume && isValueConsume){//有权限，且设置启用
					((LinearLayout)findViewById(R.id.checkout_isValuePaid_layout)).setVisibility(View.VISIBLE);
					valueView.setVisibility(View.VISIBLE);
				}else{
					((LinearLayout)findViewById(R.id.checkout_isValuePaid_layout)).setVisibility(View.GONE);
					valueView.setVisibility(View.GONE);
				}
				
				if (param.getRow(0).get("IsPointConsume").toLowerCase().equals("true")) {
					((LinearLayout)findViewById(R.id.checkout_isPointPaid_layout)).setVisibility(View.VISIBLE);
					pointView.setVisibility(View.VISIBLE);
					txtPointRate.setVisibility(View.VISIBLE);
				} else {
					((LinearLayout)findViewById(R.id.checkout_isPointPaid_layout)).setVisibility(View.GONE);
					pointView.setVisibility(View.GONE);
					txtPointRate.setVisibility(View.GONE);					
				}
				
				// Restores the payment boxes that CheckPayClick saved for this business account;
				// column 1 holds the box name and column 2 its boolean text.
				String sql = String.format("Select * from PayType Where BusinessAccount='%s'", Mglobal.getBusinessAccount());
				Cursor cResult = getDB().query(sql);
				if (cResult.getCount() != 0) {
					Map<String, String> dict = new Hashtable<String, String>();
					for (int i = 0; i < cResult.getCount(); i++) {
						dict.put(cResult.getString(1), cResult.getString(2));
						cResult.moveToNext();
					}
					if(param.getRow(0).get("IsPointConsume").toLowerCase().equals("true")){
						chxPaidPoint.setChecked(Boolean.parseBoolean(dict.get("chxPaidPoint")));
					}
					
					if(isContainValueConsume && isValueConsume){
						chxPaidValue.setChecked(Boolean.parseBoolean(dict.get("chxPaidValue")));
					}
					// Cash is forced on when neither value nor points came back checked, so a
					// member checkout never starts with all three of cash, value and points
					// unticked.
					if(!chxPaidPoint.isChecked() && !chxPaidValue.isChecked()){
						chxPaidMoney.setChecked(true);
					}else{
						chxPaidMoney.setChecked(Boolean.parseBoolean(dict.get("chxPaidMoney")));
					}					
				}else{
					// No saved choices for this account, so cash is the default.
					chxPaidMoney.setChecked(true);
				}
				cResult.close();
			}
		    } catch (Exception ex) {
			ex.printStackTrace();
			this.ThrowException(ex);
		}
	}
  //==================================================================================
	public void checkReturnMoneyLayout() {
	// 检测是否显示找零布局
			if (chxPaidMoney.isChecked() || chBankPay.isChecked()
					|| chotherPay.isChecked()) { // 现金、银行卡或其它支付
				
				// The change row applies only to cash, bank card or other payment; when it is
				// shown the change is recomputed at once.
				if (llReturnMoney.getVisibility() == View.GONE) {
					llReturnMoney.setVisibility(View.VISIBLE);					
				}
				checkReturnMoney();

			} else {
				if (llReturnMoney.getVisibility() == View.VISIBLE) {
					llReturnMoney.setVisibility(View.GONE);
				}
			}
	}
	
    /**
     * Sums the cash, value, points, bank, other and third-party fields (an empty field counts as
     * 0, card is left out) and shows any excess over totalPaid. Example: cash 100 with totalPaid
     * 88 shows 12.00; a sum at or under totalPaid shows 0.00.
     */
    public void checkReturnMoney(){
		String xj = "";
		if(edtCash.getText().toString().length()>0){
			xj = edtCash.getText().toString();
		}else {
			xj = "0";
		}
		double cashPay = Double.valueOf(xj);
		String valueStr = "";
		if(edtValue.getText().toString().length()>0){
			valueStr = edtValue.getText().toString();
		}else {
			valueStr = "0";
		}
		double value = Double.valueOf(valueStr);
		double point = edtPoint.getText().toString().trim().length()>0?Double.parseDouble(edtPoint.getText().toString().trim()):0;
		String bankStr = "";
		if(edBankPay.getText().toString().length()>0){
			bankStr = edBankPay.getText().toString();
		}else {
			bankStr = "0";
		}
		double bankPay = Double.valueOf(bankStr);
		String otherStr = "";
		if(edOtherPay.getText().toString().length()>0){
			otherStr = edOtherPay.getText().toString();
		}else {
			otherStr = "0";
		}
		double otherPay = Double.valueOf(otherStr);
		String thirdStr = "";
		if(edThirdPay.getText().toString().length()>0){
			thirdStr = edThirdPay.getText().toString();
		}else {
			thirdStr = "0";
		}
		double thirdPay = Double.valueOf(thirdStr);
		double sumPay = cashPay + value+point+ bankPay + otherPay + thirdPay;
		if (sumPay > totalPaid) {
			double temp = sumPay - totalPaid;
			tvReturnMoney.setText(String.format("%.2f",temp));
		} else {
			tvReturnMoney.setText("0.00");
		}
    }
    
	/**
	 * Bound in InitComponents; thirdPayView, thirdPayMenoView and thirdPayLine together make up
	 * the third-party row.
	 */
	private View pointView,unionView,valueView,thirdPayView,thirdPayMenoView,thirdPayLine;
    private EditText edThirdPay;//第三方支付
    private EditText edThirdPayMeno;//第三方支付
    private CheckBox ckThirdPay;//第三方支付
private void InitComponents() {
		
		// The coupon button shows only with the showCoupon extra and the UseCoupon sub-permission.
		boolean showCoupon = false;
		if(getIntent().getExtras().containsKey("showCoupon")){
			showCoupon = getIntent().getBooleanExtra("showCoupon", false);
		}
		useCouponBtn = (Button) findViewById(R.id.checkout_usecoupon_btn);
		if(showCoupon){
			//加上功能模块判断
			boolean isCouponFunc = Utility.GetSubPermition(Global.getMenus(), "UseCoupon").contains("UseCoupon");
			if (!isCouponFunc) {
				useCouponBtn.setVisibility(View.GONE);			
			}else{
				useCouponBtn.setVisibility(View.VISIBLE);
			}			
		}else{
			useCouponBtn.setVisibility(View.GONE);
		}
        
		useCouponBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// RequestCode 2 routes the coupon screen's result to the coupon branch of
				// onActivityResult; the amount sent is the one last saved to Global.
				Intent intent = new Intent();	
				intent.putExtra("type", 1);
				intent.putExtra("memberGuid", memberGuid);
				intent.putExtra("RequestCode", 2);
				intent.putExtra("totalPaid", Global.getCheckoutTotalPaid());
				SplashScreen.myLog("使用电子券时的金额------>"+Global.getCheckoutTotalPaid());//本页面的实付金额，可修改
				intent.putExtra("SourceActivity", CheckOutAct.class
						.getName());
				((MainGroupAct) getParent()).startSubActivity(MainAct.class, intent,
						true , false);
			}
		});
		((MainGroupAct) this.getParent()).setLButtonOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				((MainGroupAct) getParent()).backToPreviousAct();
			}
		});	

		tvReturnMoney = (TextView)findViewById(R.id.checkout_meno_return_tv);
		llReturnMoney = (LinearLayout)findViewById(R.id.return_money_ll);
		menuConfirm = (MenuItem) findViewById(R.id.menuConfirm);
		
		chxPaidMoney = (CheckBox) findViewById(R.id.checkout_paidByCash_chx);
		chxPaidValue = (CheckBox) findViewById(R.id.checkout_paidByValue_chx);
		chxPaidPoint = (CheckBox) findViewById(R.id.checkout_paidByPoint_chx);
		chxPaidUnion = (CheckBox) findViewById(R.id.checkout_paidByUnion_chx);
		
		edtTotalPaid = (EditText) findViewById(R.id.checkout_totalPaid_edt);
		edtCash = (EditText) findViewById(R.id.checkout_cash_edt);
		edtValue = (EditText) findViewById(R.id.checkout_value_edt);
		edtPoint = (EditText) findViewById(R.id.checkout_point_edt);
		edtUnion = (EditText) findViewById(R.id.checkout_union_edt);
		edtMeno = (EditText) findViewById(R.id.checkout_meno_edt);
		edtPassword = (EditText) findViewById(R.id.checkout_password_edt);
		
		pnValue = (LinearLayout) findViewById(R.id.checkout_isValuePaid_layout);
		pnPoint = (LinearLayout) findViewById(R.id.checkout_isPointPaid_layout);
		pnPassword = (LinearLayout) findViewById(R.id.checkout_password_layout);
		pnUnion = (LinearLayout) findViewById(R.id.checkout_isUnionPaid_layout);		
		
		btnGetPassword = (Button) findViewById(R.id.checkout_sendPassword_btn);	
		
		txtPointRate = (TextView) findViewById(R.id.checkout_pointRate_txt);
		valueView = (View)findViewById(R.id.valueView);
		unionView = (View)findViewById(R.id.unionView);
		valueView.setVisibility(View.GONE);
	
		chBankPay = (CheckBox) findViewById(R.id.checkout_paidByBank_chx);
		edBankPay = (EditText) findViewById(R.id.checkout_bank_edt);
		edBankId = (EditText) findViewById(R.id.checkout_bank_id_edt);
		
		chotherPay  = (CheckBox) findViewById(R.id.checkout_paidByOther_chx);
		chotherPay.setText(Global.getOtherNameOnConsume()); 
		edOtherPay = (EditText) findViewById(R.id.checkout_other_edt);
		edOtherPayMeno = (EditText) findViewById(R.id.checkout_other_meno);
		
		ckThirdPay = (CheckBox) findViewById(R.id.checkout_thirdpay_chx);
		edThirdPay = (EditText) findViewById(R.id.checkout_thirdpay_edt);
		edThirdPayMeno = (EditText) findViewById(R.id.checkout_third_meno);
		
		scanBtn = (ImageButton) findViewById(R.id.checkout_scan_btn);
		
		thirdPayView = (View)findViewById(R.id.checkout_third_layout);
		thirdPayMenoView = (View)findViewById(R.id.checkout_third_meno_layout);
		thirdPayLine = (View)findViewById(R.id.third_View);

		// Every branch hides the card row and its divider, whatever isView and the gateway setting
		// are.
		if (isView == true){
			if(Global.getPayGatewayType() != null){//使用线上支付，默认关闭双子星刷卡
			    pnUnion.setVisibility(View.GONE);
			    unionView.setVisibility(View.GONE);
			}
			else{
				pnUnion.setVisibility(View.GONE);
				unionView.setVisibility(View.GONE);
			}			
		}else{
			pnUnion.setVisibility(View.GONE);
			unionView.setVisibility(View.GONE);
		}
		
		
		
		pointView = (View)findViewById(R.id.pointView);
		pointView.setVisibility(View.GONE);
		pnPassword.setVisibility(View.GONE);
		
		// Recomputes change against the edited amount box rather than totalPaid; points count,
		// card does not, and an empty field or box counts as 0.
		edtTotalPaid.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {	
				String xj = "";
				if(edtCash.getText().toString().length()>0){
					xj = edtCash.getText().toString();
				}else {
					xj = "0";
				}
				double cashPay = Double.valueOf(xj);
				String valueStr = "";
				if(edtValue.getText().toString().length()>0){
					valueStr = edtValue.getText().toString();
				}else {
					valueStr = "0";
				}
				double value = Double.valueOf(valueStr);
				
				String bankStr = "";
				if(edBankPay.getText().toString().length()>0){
					bankStr = edBankPay.getText().toString();
				}else {
					bankStr = "0";
				}
				double bankPay = Double.valueOf(bankStr);
				
				String otherStr = "";
				if(edOtherPay.getText().toString().length()>0){
					otherStr = edOtherPay.getText().toString();
				}else {
					otherStr = "0";
				}
				double otherPay = Double.valueOf(otherStr);
				
				String pointStr = "";
				if(edtPoint.getText().toString().length()>0){
					pointStr = edtPoint.getText().toString();
				}else {
					pointStr = "0";
				}
				double pointPaid = Double.parseDouble(pointStr);
				
				String thirdStr = "";
				if(edThirdPay.getText().toString().length()>0){
					thirdStr = edThirdPay.getText().toString();
				}else {
					thirdStr = "0";
				}
				double thirdPay = Double.valueOf(thirdStr);
				
				double sumPay = cashPay + value +bankPay+otherPay+thirdPay+pointPaid;
				  
				double total = 
						"".equals(edtTotalPaid.getText().toString().trim())?0:
							Double.valueOf(edtTotalPaid.getText().toString().trim());
				SplashScreen.myLog("支付   应付:"+total+"--->总的："+sumPay);
				if (sumPay > total) {
					double temp = sumPay - total ;
					SplashScreen.myLog("结余--->" + temp);
					tvReturnMoney.setText(String.format("%.2f", temp));
				}else{
					tvReturnMoney.setText("0.00");
				}
			}
		});

		edtTotalPaid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// Saved on focus loss so coupon requests and coupon arithmetic use the edited
					// amount.
					Global.setCheckoutTotalPaid("".equals(edtTotalPaid.getText().toString().trim())?0:Double.parseDouble(edtTotalPaid.getText().toString().trim())); // 保存总金额
				}
			}	
		});
		
		chxPaidMoney.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				try {
					// In single-selection mode, checking cash clears value, points and card.
					if (isSingleSelection && isChecked) {
						chxPaidValue.setChecked(false); // 单选时取消其它支付方式	
						chxPaidPoint.setChecked(false);
						chxPaidUnion.setChecked(false);
					}
					
					// Cash takes what the other six fields leave: total 100 with value 30 and the
					// rest 0 gives "70.00", and a negative remainder is shown as 0. These fields
					// are parsed with no empty check, so a blank one throws NumberFormatException,
					// which the catch passes to ThrowException.
					if (isChecked) {	
						UtilTool.getFocus(edtCash);
						edtCash.setEnabled(true);
						double totalMoney = Double.parseDouble(edtTotalPaid.getText().toString());//总金额	
						double value = Double.parseDouble(edtValue.getText().toString().trim());//储值支付
					    double point = Double.parseDouble(edtPoint.getText().toString().trim());//积分支付
					    double union = Double.parseDouble(edtUnion.getText().toString().trim());
						double bank= Double.parseDouble(edBankPay.getText().toString().trim());	
						double other = Double.parseDouble(edOtherPay.getText().toString().trim());
						double third = Double.parseDouble(edThirdPay.getText().toString().trim());
						double result= totalMoney - value- point-union-bank - other - third;
						edtCash.setText(String.format("%.2f",result<0?0:result));
					} else {
						// Unchecking zeroes and locks the field so its amount drops out of every
						// sum.
						edtCash.setText("0");
						edtCash.setEnabled(false);
					}
					
					checkReturnMoneyLayout(); //检测是否显示找零布局
				} catch (Exception ex) {
					ex.printStackTrace();
					ThrowException(ex);
				}
			}
		});
		
		UtilTool.checkEditTextInput("现金支付", CheckOutAct.this, edtCash, 10);
		
		edtCash.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {

				// Recomputes change only while the change row is visible; non-numeric cash text
				// shows 0.00.
				if (llReturnMoney.getVisibility() == View.VISIBLE) {
					if(UtilTool.isNumeric(edtCash.getText().toString())){
						checkReturnMoney();
					}else{
						tvReturnMoney.setText("0.00");
					}
				}
			}
		});

		UtilTool.checkEditTextInput("储值支付", this, edtValue, 10);

		chxPaidValue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				try {
					if (isSingleSelection && isChecked) {
						chxPaidMoney.setChecked(false); // 单选时取消其它支付方式	
						chxPaidPoint.setChecked(false);
						edtValue.setEnabled(false);
						chxPaidUnion.setChecked(false);
					}
					
					// When stored value needs a password, checking it shows the password row;
					// unchecking hides the row unless points also need a password and are still
					// checked.
					if (param.getRow(0).get("ValueConsumeNeedPwd").toLowerCase().equals("true")) {
						if (isChecked)
							SetFormLayout(true);
						else if (!param.getRow(0).get("PointConsumeNeedPwd").toLowerCase().equals("true") || !chxPaidPoint.isChecked())
							SetFormLayout(false);							
					}
					
					if (isChecked) {
						UtilTool.getFocus(edtValue);
						edtValue.setEnabled(true);
						double totalMoney = Double.parseDouble(edtTotalPaid.getText().toString());
						double bank= Double.parseDouble(edBankPay.getText().toString().trim());
						double  point = Double.parseDouble(edtPoint.getText().toString().trim());
						double  union = Double.parseDouble(edtUnion.getText().toString().trim());
						double cash = Double.parseDouble((edtCash.getText().toString().equals("") ? "0.00" : edtCash
								.getText().toString()));
						double other = Double.parseDouble(edOtherPay.getText().toString().trim());
						double third = Double.parseDouble(edThirdPay.getText().toString().trim());
						
						// The pre-fill is the remainder capped at enableValue. Example: total 100,
						// others 0, enableValue 60 gives "60.0"; with enableValue 200 it gives
						// "100.00", and a negative remainder becomes 0.
						edtValue.setText(String.format("%.2f",totalMoney-bank - point-union-cash-other-third));
						if (totalMoney - bank-point - union-cash-other-third > enableValue)
							edtValue.setText(String.valueOf(enableValue));
						else {
							double result=totalMoney-bank-point-union-cash-other-third;
							edtValue.setText(String.format("%.2f",result<0?0:result));
						}

					} else {
						edtValue.setText("0");						
						edtValue.setEnabled(false);
					}	
					
					checkReturnMoneyLayout(); //检测是否显示找零布局
				} catch (Exception ex) {
					ex.printStackTrace();
					ThrowException(ex);
				}
			}
		});
		
		chBankPay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Bank card shows the card number field and pre-fills the remainder; unchecking
				// clears both and hides the number field.
				if (isChecked) {
					UtilTool.getFocus(edBankPay);
					edBankId.setVisibility(View.VISIBLE);
					edBankPay.setEnabled(true);
					double totalMoney = Double.parseDouble(edtTotalPaid.getText().toString());
					double value = Double.parseDouble(edtValue.getText().toString().trim());
					double point = Double.parseDouble(edtPoint.getText().toString().trim());
					double union = Double.parseDouble(edtUnion.getText().toString().trim());
					double cash = Double.parseDouble((edtCash.getText().toString().equals("") ? "0.00" : edtCash
							.getText().toString()));
					double other = Double.parseDouble(edOtherPay.getText().toString().trim());
					double third = Double.parseDouble(edThirdPay.getText().toString().trim());
					
					double resut= totalMoney - value-point-union-cash-other-third;					
					edBankPay.setText(String.format("%.2f",resut<0?0:resut));
				}  else {
					edBankPay.setEnabled(false);
					edBankPay.setText("0");
					edBankId.setText("");
					edBankId.setVisibility(View.GONE);
				}
				checkReturnMoneyLayout(); //检测是否显示找零布局
			}
		});
		
		UtilTool.checkEditTextInput("银行卡支付",  this, edBankPay, 10);
		
		edBankPay.addTextChangedListener(new TextWatcher() {
					
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {						
			}
					
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
					// The bank, other and third-party watchers recompute change whenever their
					// text is numeric, whether or not the change row is visible.
					if(UtilTool.isNumeric(edBankPay.getText().toString())){
						checkReturnMoney();
					}
				}
		});
			
        UtilTool.checkEditTextInput("其它支付",  this, edOtherPay, 10);
		
		chotherPay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Same remainder rule as bank card; the other-payment note shows only while
				// checked and is cleared on uncheck.
				if (isChecked) {
					UtilTool.getFocus(edOtherPay);
					edOtherPay.setEnabled(true);
					double totalMoney = Double.parseDouble(edtTotalPaid.getText().toString());
					double value = Double.parseDouble(edtValue.getText().toString().trim());
					double point = Double.parseDouble(edtPoint.getText().toString().trim());
					double union = Double.parseDouble(edtUnion.getText().toString().trim());
					double cash = Double.parseDouble((edtCash.getText().toString().equals("") ? "0.00" : edtCash
							.getText().toString()));
					double bank = Double.parseDouble(edBankPay.getText().toString().trim());
					double third = Double.parseDouble(edThirdPay.getText().toString().trim());
					double ret  =totalMoney - value - point-union-cash-bank-third;
					edOtherPay.setText(String.format("%.2f",ret<0?0:ret));
					edOtherPayMeno.setVisibility(View.VISIBLE);
				}  else {
					edOtherPay.setEnabled(false);
					edOtherPay.setText("0");
					edOtherPayMeno.setText("");
					edOtherPayMeno.setVisibility(View.GONE);
				}
				checkReturnMoneyLayout(); //检测是否显示找零布局
			}	
		});
	
		//其它支付金额
		edOtherPay.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
						
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				if(UtilTool.isNumeric(edOtherPay.getText().toString())){
					checkReturnMoney();
				}
				
			}
		});
		
		// 第三方支付
		ckThirdPay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The payment-code row appears only for the scan-code channel; unchecking resets
				// the amount to "0.0" and hides that row.
				if(isChecked){
					if(thirdPayName.equals("支付宝")){
						thirdPayMenoView.setVisibility(View.VISIBLE);					
					}
						
					edThirdPay.setEnabled(true);
					UtilTool.getFocus(edThirdPay);
					double totalMoney = Double.parseDouble(edtTotalPaid.getText().toString());
					double value = Double.parseDouble(edtValue.getText().toString().trim());
					double point = Double.parseDouble(edtPoint.getText().toString().trim());
					double union = Double.parseDouble(edtUnion.getText().toString().trim());
					double cash = Double.parseDouble((edtCash.getText().toString().equals("") ? "0.00" : edtCash
							.getText().toString()));
					double bank = Double.parseDouble(edBankPay.getText().toString().trim());
					double other = Double.parseDouble(edOtherPay.getText().toString().trim());
					double resut = totalMoney - value-point-union-cash-bank-other;
					
					edThirdPay.setText(String.format("%.2f", resut<0?0:resut));
					
				}else{
					thirdPayMenoView.setVisibility(View.GONE);
					edThirdPay.setEnabled(false);
					edThirdPay.setText("0.0");
				}
				checkReturnMoneyLayout(); //检测是否显示找零布局
			}
		});
		
		edThirdPay.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {		
			}			

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {				
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(UtilTool.isNumeric(edThirdPay.getText().toString())){
					checkReturnMoney();
				}
			}
		});			
		
		chxPaidUnion.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				try {
					if (isSingleSelection && isChecked) {
						chxPaidValue.setChecked(false); // 单选时取消其它支付方式	
						chxPaidPoint.setChecked(false);
						chxPaidMoney.setChecked(false);
					}
					
					if (isChecked) {	
						UtilTool.getFocus(edtUnion);
						edtUnion.setEnabled(true);
						
						double totalMoney = Double.parseDouble(edtTotalPaid.getText().toString()); 
						double value = Double.parseDouble(edtValue.getText().toString());
						double point = Double.parseDouble(edtPoint.getText().toString());
						double menoy = Double.parseDouble(edtCash.getText().toString());
						double third = Double.parseDouble(edThirdPay.getText().toString().trim());
						edtUnion.setText(String.format("%.2f", totalMoney - value - point-menoy - third));
					} else {
						edtUnion.setText("0");
						edtUnion.setEnabled(false);
					}
				} 
				 catch (Exception ex) {
					ex.printStackTrace();
					ThrowException(ex);
				}
			}
		});
		
		
		chxPaidPoint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				try {					
					if (isSingleSelection && isChecked) {
						 chxPaidMoney.setChecked(false); // 单选时取消其它支付方式	
						 chxPaidValue.setChecked(false);
						 chxPaidUnion.setChecked(false);
					}
					
					// Mirrors the stored-value rule: the password row hides on uncheck only if
					// value does not also need a password or is unchecked.
					if (param.getRow(0).get("PointConsumeNeedPwd").toLowerCase().equals("true")) {
						if (isChecked)
							SetFormLayout(true);
						else if (!param.getRow(0).get("ValueConsumeNeedPwd").toLowerCase().equals("true") || !chxPaidValue.isChecked())
							SetFormLayout(false);							
					}
					
					if (isChecked) {	
						UtilTool.getFocus(edtPoint);
						edtPoint.setEnabled(true);	
						
						//计算最大可抵多少金额
						double totalMoney = Double.parseDouble(edtTotalPaid.getText().toString());
						double money = Double.parseDouble(edtCash.getText().toString());
						double value = Double.parseDouble(edtValue.getText().toString()); 
						double union = Double.parseDouble(edtUnion.getText().toString());
						double bank = Double.parseDouble(edBankPay.getText().toString().trim());
						double other = Double.parseDouble(edOtherPay.getText().toString().trim());
						double third = Double.parseDouble(edThirdPay.getText().toString().trim());
						
						// minPoint is the currency cap from points, the smaller of
						// PaidMoneyMaxRate times total and enablePoint divided by PointPerYuan,
						// floored. Example: rate 0.5, total 100 and 3000 points at 100 per yuan
						// give min(50, 30) = 30.
						int minPoint = 0;
						double maxRatio = Double.parseDouble(param.getRow(0).get("PaidMoneyMaxRate"));
						if (maxRatio * totalMoney < enablePoint / Double.parseDouble(param.getRow(0).get("PointPerYuan")) ) {
							minPoint = (int) (Math.floor(maxRatio * totalMoney));
						}
						else {
							minPoint = (int)(Math.floor(enablePoint / Double.parseDouble(param.getRow(0).get("PointPerYuan"))));
						}
						
						// If more than the cap remains, the cap is shown ("30"); otherwise the
						// floored remainder, so 12.6 left gives "12.0".
						if (totalMoney - money - value- union - third - bank - other > minPoint){
							edtPoint.setText(String.valueOf(minPoint));
						}
						else{
							edtPoint.setText(String.valueOf(Math.floor(totalMoney - money - value-union - third - bank - other)));
						}
					} else {
						edtPoint.setText("0");
						edtPoint.setEnabled(false);

					}
				} 
				 catch (Exception ex) {
					ex.printStackTrace();
					ThrowException(ex);
				}
			}
		});
		
		btnGetPassword.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
					// SendPassword makes a blocking remote call, so it runs on a new thread rather
					// than in the click handler.
					new Thread(new Runnable() {					
						@Override
						public void run() {
							 SendPassword();
						}
					}).start();
			}
		});
		
		menuConfirm.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				
				// Confirm validates first and only builds and dispatches the result when
				// validation passes.
				if(CheckPayClick(false)){
					goPay();
				}
			}
		});
		
		//扫码支付
		scanBtn.setOnClickListener(new View.OnClickListener() {			
			@Override					
			public void onClick(View v) {
				// Scan validates with isScanBtn true, which skips the payment-code requirement;
				// after the operator confirms the amount the scanner starts with request code 1,
				// and its result triggers goPay.
				if(CheckPayClick(true)){
					 //输入框中的值
					 String money = edThirdPay.getText().toString().equals("")?"0.0" : edThirdPay.getText().toString();
					 AlertDialog.Builder builder = new AlertDialog.Builder(CheckOutAct.this);
					 TextView tv = new TextView(CheckOutAct.this);
					 tv.setPadding(25, 5, 0, 5);			
					 tv.setTextColor(getResources().getColor(R.color.white));
					 tv.setTextSize(18);
					 
					 tv.setText("交易金额：￥"+money+"\n确定使用【"+thirdPayName+"】收款吗？");
				     builder.setView(tv);
				     builder.setIcon(R.drawable.zhi);
				     builder.setTitle(thirdPayName);  
	                 builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {									
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							intent.setClass(CheckOutAct.this, BarcodeScannerActivity.class);						
							startActivityForResult(intent, 1);
						}
					});
					
					builder.setNegativeButton("取消", null);		
					builder.show();	
				}				
			}
		});	
	}
	
	
	public boolean CheckPayClick(boolean isScanBtn)
	{
		// Fails only when card is checked, its amount is at most 0, and the operator string exists
		// but is empty.
		if (chxPaidUnion.isChecked() && Double.parseDouble(edtUnion.getText().toString()) <= 0
			&& Global.getOperator() != null && Global.getOperator().length() < 1) 
		{
			ShowMsgBox("该操作员的银联编号未设置，请与客服联系", "提示");
			return false;
		}
		else if (pnPassword.getVisibility() == View.VISIBLE && edtPassword.getText().toString().trim().length() <= 0) 
		{
			ShowMsgBox("请输入密码!", "提示", "确定", null);
			return false;
		} 
		else 
		{	
			// The SendPassword countdown stops once the first two checks pass, even if later
			// validation refuses.
			isRunning = false; //停止动态密码倒计时
			// 删除掉所有数据，执行插入操作.
			if(memberGuid != null && memberGuid.length() > 0){
				// For members, the saved box choices for this business account are replaced before
				// the amounts are validated, so InitForm restores them next time even if this
				// attempt is refused.
				String sql = String.format("Delete From PayType Where BusinessAccount='%s'", Mglobal.getBusinessAccount());
				getDB().execSQL(sql);
				
				sql = "Insert into PayType (Name,Value,BusinessAccount) Values ('%s','%s','%s')";
				getDB().execSQL(
						String.format(sql, "chxPaidMoney", String.valueOf(chxPaidMoney.isChecked()), Mglobal.getBusinessAccount()));
				getDB().execSQL(
						String.format(sql, "chxPaidValue", String.valueOf(chxPaidValue.isChecked()), Mglobal.getBusinessAccount()));
				getDB().execSQL(
						String.format (sql, "chxPaidPoint", String.valueOf(chxPaidPoint.isChecked()), Mglobal.getBusinessAccount()));
			}
			// Rejects an empty or lone "." amount before anything parses it.
			String totalPaidStr = edtTotalPaid.getText().toString();
			if (totalPaidStr.length() == 0 || ".".equals(totalPaidStr)) {
				ShowMsgBox("支付金额输入有误!", "提示", "确定", null);
				return false;
			}
            // total sums only the checked methods, each after passing UtilTool.isNumeric; points
            // count one for one as currency.
            double total = 0;

			if (chxPaidMoney.isChecked()) {
				if (!UtilTool.isNumeric(edtCash.getText().toString())) {
					ShowMsgBox("现金支付输入有误!", "提示", "确定", null);
					return false;
				}
				total += Double.parseDouble(edtCash.getText().toString());
			}
			
			if (chxPaidValue.isChecked()) {
				if (!UtilTool.isNumeric(edtValue.getText().toString())) {
					ShowMsgBox("储值支付输入有误!", "提示", "确定", null);
					return false;
				}
				total += Double.parseDouble(edtValue.getText().toString());
			}
			
			if (chxPaidPoint.isChecked()) {
				if (!UtilTool.isNumeric(edtPoint.getText().toString())) {
					ShowMsgBox("积分抵现输入有误!", "提示", "确定", null);
					return false;
				}
				total += Double.parseDouble(edtPoint.getText().toString());
			}
			
			if (chxPaidUnion.isChecked()) {
				if (!UtilTool.isNumeric(edtUnion.getText().toString())) {
					ShowMsgBox("刷卡支付输入有误!", "提示", "确定", null);
					return false;
				}
				total += Double.parseDouble(edtUnion.getText().toString());
			}
			
			if (chBankPay.isChecked()) {
				if (!UtilTool.isNumeric(edBankPay.getText().toString())) {
					ShowMsgBox("银行卡支付输入有误!", "提示", "确定", null);
					return false;
				}
				total += Double.parseDouble(edBankPay.getText().toString());
			}
			
			if (chotherPay.isChecked()) {
				if (!UtilTool.isNumeric(edOtherPay.getText().toString())) {
					ShowMsgBox("其他支付输入有误!", "提示", "确定", null);
					return false;
				}
				total += Double.parseDouble(edOtherPay.getText().toString());
			}
			if (ckThirdPay.isChecked()) {
				if (!UtilTool.isNumeric(edThirdPay.getText().toString())) {
					ShowMsgBox("["+thirdPayName+"]"+"输入有误!", "提示", "确定", null);
					return false;
				}
				String money = edThirdPay.getText().toString().equals("") ? "0.0" : edThirdPay.getText().toString();
				// A zero or negative third-party amount is refused with a channel dialog instead
				// of starting a payment.
				if(Double.parseDouble(money)<=0){
					AlertDialog.Builder builder = new AlertDialog.Builder(CheckOutAct.this);
					TextView tv = new TextView(CheckOutAct.this);
					tv.setPadding(25, 5, 0, 5);			
					tv.setTextColor(getResources().getColor(R.color.white));
					tv.setTextSize(18);
					tv.setText("【"+thirdPayName+"】支付金额为￥0.00，无需支付");
					builder.setView(tv);
					if(thirdPayName.equals("支付宝")){
						builder.setIcon(R.drawable.zhi);
					}else if(thirdPayName.equals("拉卡拉")){
						builder.setIcon(R.drawable.lakala);
					}
					builder.setTitle(thirdPayName);  
					builder.setPositiveButton("确定", null);		
					builder.show();	
					return false;
				}
				// Confirm with the scan-code channel needs a payment code typed in; the scan path
				// skips this because the scanner supplies it.
				if(thirdPayName.equals("支付宝") && !isScanBtn){
					if("".equals(edThirdPayMeno.getText().toString())){
						ShowMsgBox("["+thirdPayName+"]"+"付款码不能为空!", "提示", "确定", null);
						return false;
					}					
				}
					
				total += Double.parseDouble(edThirdPay.getText().toString());
			}
			// 电子券抵扣的金额已从实付金额(edtTotalPaid)中减去，不再计入支付合计
			if (total < Double.parseDouble(edtTotalPaid.getText().toString())) {
				ShowMsgBox("支付金额不足!", "提示", "确定", null);
				return false;
			}		
			
			//实际支付
	     	if (chxPaidMoney.isChecked() && chxPaidValue.isChecked() && Double.parseDouble(edtCash.getText().toString()) < totalPaid 
	     			&& Double.parseDouble(edtCash.getText().toString())+Double.parseDouble(edtValue.getText().toString()) > totalPaid){
				// Reached when cash alone is short but cash plus value exceeds totalPaid: with
				// totalPaid 100, cash 80 and value 30 are refused, while cash 100 and value 30
				// pass because cash is not below 100.
				Toast.makeText(CheckOutAct.this,"无需支付多余的金额！", Toast.LENGTH_LONG).show();
			    return false;	
			}
			
		}
		return true;		
	}
	
	public void goPay()
	{	
		// resultIntent is kept in a field because the operator check branch sends it away and
		// onActivityResult later re-enters goPay.
		resultIntent = new Intent();
		Bundle bResult = new Bundle();
		
		CashierEventArgs e = new CashierEventArgs();
		
		e.setOldTotalMoney(oldTotalMoney);
		e.setTotalMoney(totalMoney);
		// With coupon rows, the reported TotalPaid is the box plus the voucher deduction, so 70
		// after a 30 voucher reports 100.
		if(couponDr!=null&&couponDr.getRows().size()>0)
		{
			e.setTotalPaid(Double.parseDouble(edtTotalPaid.getText().toString())+balance);//加上电子券抵扣金额
		}
		else
		{
			e.setTotalPaid(Double.parseDouble(edtTotalPaid.getText().toString()));
		}		
		
		double a=Double.parseDouble(edtCash.getText().toString());
		double b=Double.parseDouble(edtValue.getText().toString());
		double c=Double.parseDouble(edBankPay.getText().toString());
		double d=Double.parseDouble(edOtherPay.getText().toString());
		double f=Double.parseDouble(edThirdPay.getText().toString());
		
		double need=Double.parseDouble(edtTotalPaid.getText().toString());
		SplashScreen.myLog(a+"  === "+b+"  === "+c+"  === "+d+"  === "+need);
		
		// Value, bank, other and third-party together may not exceed the amount due; points are
		// left out of both sums here.
		if(b+c+d+f>need){
			ShowMsgBox("非现金支付不能大于实付金额!","提示","确定", null);
		}else{

			// Cash is reported net of change: need 100, cash 120 and value 30 give PaidMoney 70.
			if(a+b+c+d+f>need){
				double value = need -b - c - d-f;				
				e.setPaidMoney(value);
			}else{
				e.setPaidMoney(a);
			}			
			
			e.setPaidValue(Double.parseDouble(edtValue.getText().toString()));
			e.setPaidPoint(Double.parseDouble(edtPoint.getText().toString()));
			e.setBankCardMoney(Double.parseDouble(edBankPay.getText().toString()));
			e.setPaidOther(Double.parseDouble(edOtherPay.getText().toString()));
			e.setPaidThirdpay(Double.parseDouble(edThirdPay.getText().toString()));
			
			e.setPassword(edtPassword.getText().toString());
			
			
			String bankCard = edBankId.getText().toString();
			String otherMeno = edOtherPayMeno.getText().toString();
			
			// The memo joins the typed memo, the card number and the other-payment note when those
			// boxes are checked, and the channel name when third-party is checked.
			e.setMeno(edtMeno.getText().toString()
					+ (chBankPay.isChecked()?"  "+bankCard:" ") 
					+ (chotherPay.isChecked()?"  "+otherMeno:" ")
					+ (ckThirdPay.isChecked()?thirdPayName:""));//添加银行账号
			e.setUsedCoupon(couponDr);
			e.setCouponPaid(balance);				
			e.setThirdPayNumber(thirdPayNumber);//单号	
			e.setThirdPayName(thirdPayName);//通道名称
			
			bResult.putSerializable("args", e);
			resultIntent.putExtras(bResult);
					
			SplashScreen.myLog("授权验证码---> "+operateType+" --- "+isUserToken+" --- "+userTokenValue+" --->totalMoney: "+totalMoney);
			SplashScreen.myLog("isCheckToken的值------>"+isCheckToken);
			//操作前验证管理员；类型3不需要验证，与无需验证时一样支付完成
			if(!isCheckToken && isUserToken && operateType != 3){	
				resultIntent.putExtra("RequestCode", 0);//回调当前功能,二次调用后无验证码
				resultIntent.putExtra("SourceActivity", CheckOutAct.class.getName());
				switch (operateType) {
				// Type 1 checks only when totalMoney exceeds userTokenValue, e.g. 500 against 300;
				// otherwise the result goes straight back to SourceActivity with the caller's
				// RequestCode and RESULT_OK.
				case 1://大于一定金额需要操作员验证
					if (totalMoney > userTokenValue) {
						((NewBaseActivityGroup) this.getParent()).startSubActivity(CheckTokenActivity.class, resultIntent, true);
						break;
					}
					else{
						isCheckToken=false;//设为false，以备二次调用
						resultIntent.putExtra("RequestCode",getIntent().getIntExtra("RequestCode", -1));
						resultIntent.putExtra("ResultCode", Activity.RESULT_OK);							
						((NewBaseActivityGroup) this.getParent()).startSubActivity(getClass(getIntent().getStringExtra("SourceActivity")), resultIntent, false, true);	
						break;
					}					
				case 2://每次判断操作员验证
					((NewBaseActivityGroup) this.getParent()).startSubActivity(CheckTokenActivity.class, resultIntent, true);
					break;
				case 3://不需要操作员验证
					break;
				case 4://每次显示
					break;
				case 5://从操作员状态判断
					break;
				default:
					((NewBaseActivityGroup) this.getParent()).startSubActivity(CheckTokenActivity.class, resultIntent, true);
					break;
				}	
			//===================
			} else if(thirdPayName.equals("拉卡拉") && ckThirdPay.isChecked()){//拉卡拉支付
				checkLakalaApp(e);
				
			}else{
				// Plain completion clears the check flag so the next checkout asks again, then
				// notifies the caller.
				isCheckToken=false;//设为false，以备二次调用
				resultIntent.putExtra("RequestCode",getIntent().getIntExtra("RequestCode", -1));
				resultIntent.putExtra("ResultCode", Activity.RESULT_OK);							
				goInitialActivity(e);
			}						
		}
	}
	
	public void goInitialActivity(CashierEventArgs e)
	{	
		// Leaves the screen at once when there is no third-party amount or the channel is
		// scan-code; otherwise it stays, and the external-app flow leaves later from
		// endWhitLakalaPay.
		if(e.getPaidThirdpay()==0||e.getThirdPayName().equals("支付宝")){	//无第三方支付金额或为支付宝时返回上一页
			((NewBaseActivityGroup) this.getParent()).backToPreviousAct();
		}
		// The title picks which module's static screen receives the result; a title matching none
		// of these notifies nobody.
		if ("消费收银".equals(title)) {
			draderel.AndroidClient.MemberConsume.MainAct.context.CheckOut_ConsumeCompleted(e);			
		}else if ("快速消费".equals(title)) {
			draderel.AndroidClient.ManualPoint.MainAct.context.CheckOut_ConsumeCompleted(e);
		}else if ("会员充值".equals(title)) {
			draderel.AndroidClient.AddValue.MainAct.context.CheckOut_ConsumeCompleted(e);
		}else if ("增加计次".equals(title)) {
			draderel.AndroidClient.AddCount.MainAct.context.CheckOut_ConsumeCompleted(e);
		}else if ("规则充次".equals(title)) {
			draderel.AndroidClient.AddRuleCount.MainAct.context.CheckOut_ConsumeCompleted(e);
		}		
	}
	
	private void CheckUserToken() throws Exception	{
		
    	// Async query: until AysncCheckUserToken runs, isUserToken keeps its false default and
    	// goPay skips the operator check.
    	if (this.operateType != 0) {
	    	String action = "BusinessCenter/IsUserToken";
	    	NetworkService.getRemoteClient().CallAsync(action, new Object[] {this.operateType}, new RPCCallBack() {					
				@Override
				public void CallBack(Object obj, Object[] results) {
					AysncCheckUserToken(obj, results);
				}
			}, null);
        }
	}
	
	private void AysncCheckUserToken(Object obj, Object[] results)
	{
		// results[0] is the permission flag and results[1], when present, the amount threshold for
		// type 1; an empty reply changes nothing.
		if (results.length > 0) {
           this. isUserToken = Boolean.valueOf(results[0].toString());
           SplashScreen.myLog("");
           if (results.length > 1) {
        	   this.userTokenValue = Double.valueOf(results[1].toString());
        	   }
		}
	}
		
	private void SendPassword()	{
		try {
			// Runs on a worker thread from the button: it disables the button, starts a 60-second
			// countdown thread, then asks the server for a dynamic password for the member.
			UpdateView(new ViewUpdate() {					
				@Override
				public void OnUpdate() {
					btnGetPassword.setEnabled(false);
				}
			});
			
			isRunning = true;
			new Thread(new Runnable() {						
				@Override
				public void run() {
					int second = 60;
					
					// Ticks once a second until 0 or until isRunning is cleared; the button is
					// re-enabled here only if the countdown ran out while isRunning stayed true.
					while(second > 0 && isRunning) {
						final String text = "(" + String.valueOf(second) + "秒)" + "正在发送验证码";
						UpdateView(new ViewUpdate() {								
							@Override
							public void OnUpdate() {		
								btnGetPassword.setText(text);	
							}
						});
						second--;
						
						try {
							Thread.sleep(1000L);
						} catch (InterruptedException x) {
							x.printStackTrace();
							ThrowException(x);		
						}
					}
					
					if(isRunning) {
						UpdateView(new ViewUpdate() {

							@Override
							public void OnUpdate() {
								btnGetPassword.setEnabled(true);
								btnGetPassword.setText("重新发送验证码");		
							}
						});
					}
				}
			}).start();		
			String action = "BusinessCenter/GetDynamicPassword";
			Object[] results = NetworkService.getRemoteClient().Call(action, new Object[]{memberGuid});
			// A reply of false plus a message shows the message, stops the countdown and
			// re-enables the button; a reply with fewer than two items counts as a failed send.
			if(results!=null && results.length>1){
				if(!Boolean.valueOf(results[0].toString())){
					ShowToast(results[1].toString());	
					isRunning = false;//停止倒计时
					UpdateView(new ViewUpdate() {
						@Override
						public void OnUpdate() {
							btnGetPassword.setEnabled(true);
							btnGetPassword.setText("重新发送验证码");		
						}
					});
				}
			}else{
				ShowToast("发送失败，请重试!");
				UpdateView(new ViewUpdate() {
					@Override
					public void OnUpdate() {
						btnGetPassword.setEnabled(true);
						btnGetPassword.setText("重新发送验证码");		
					}
				});
			}		
			
		} catch (Exception ex)  {
			ex.printStackTrace();
			ThrowException(ex);			
		}
	}
	
//===============================================================================
	private void getBillRuleAlert(String memberGuid,String totalMoney){
		// Blocking remote call; shows the first reply item as a toast when it is not blank.
		String action = "MemberConsume/GetBillRuleAlert";
		try {
			Object[] res = NetworkService.getRemoteClient().Call(action, new Object[]{memberGuid,totalMoney});
			if(res.length>0){
				if(res[0].toString().trim().length()>0){
					ShowToast(res[0].toString());
				}
			}	
		} catch (Exception e) {
			e.printStackTrace();
			ThrowException(e);
		}
	}
	
	private void SetFormLayout(boolean IsVisible) {
		int visible;
		visible = IsVisible ? View.VISIBLE : View.GONE;
		
		// Acts only when the visibility actually changes; when shown, the send button appears only
		// in dynamic-password mode with a member.
		if (pnPassword.getVisibility() != visible) {
			pnPassword.setVisibility(visible);
			
			if (IsVisible) {
				if (param.getRow(0).get("PwdMode").equals("动态密码") && memberGuid != null && memberGuid.length() > 0)
					btnGetPassword.setVisibility(View.VISIBLE);
				else
					btnGetPassword.setVisibility(View.GONE);
			} else {
				edtMeno.setText("");
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		
		SplashScreen.myLog(resultCode+" --回调---------> "+requestCode);
		
		// Request 0 is the operator check: on OK the flag is set and validation plus goPay run
		// again, this time skipping the check.
		if(requestCode == 0){
			switch (resultCode) {
			case Activity.RESULT_OK:
				isCheckToken=true;//再次调用会跳过验证并恢复为false
				if(CheckPayClick(false)){
					goPay();
				}
				break;
				
			case Activity.RESULT_CANCELED:			
				break;
				
			default:
				break;
			}
		} else if(requestCode == 1){
			
			switch (resultCode) {
				case Activity.RESULT_OK:
					// Request 1 is the scanner: cardId becomes the third-party number and is shown
					// in the code field, then goPay runs without revalidating.
					thirdPayNumber = data.getStringExtra("cardId");//获取条码单号 支付宝
					edThirdPayMeno.setText(thirdPayNumber);
					goPay();
					break;
				case Activity.RESULT_CANCELED:			
					break;
				default:
					break;
				}	
		} else if(requestCode == 2){	//电子劵
			switch (resultCode) {
			case Activity.RESULT_OK:
				
				// Request 2 is the coupon screen; only the first selected coupon's CouponType
				// decides the handling.
				couponV = data.getDoubleExtra("sumDiscount", 0);
				SplashScreen.myLog("总金额为---> "+couponV);
				
				ArrayList<Map<String, Object>> selectList = (ArrayList<Map<String, Object>>) data
						.getSerializableExtra("data");	
				
				for (int i = 0; i < selectList.size(); i++) {
					Map<String, Object> map = selectList.get(i);
					for (String str : map.keySet()) {
						SplashScreen.myLog("获取到电子券数据---> "+str+" == "+map.get(str).toString());
					}
				}		
				//只取第一张券判断券类型
				Map<String, Object> map = selectList.get(0);
				// Type 1 puts the full amount back into the total and cash boxes and leaves before
				// the password step below.
				if(map.get("CouponType").toString().equals("1")){//普通券
					edtTotalPaid.setText(String.valueOf(totalMoney));
					edtCash.setText(String.valueOf(totalMoney));
					break;
				}else if(map.get("CouponType").toString().equals("2")){//代金券
					getCouponSetPer(selectList);				
				}else if(map.get("CouponType").toString().equals("3")){//折扣券
					// Type 3 multiplies the saved amount by CouponValue: 0.8 on 100 gives 80.00,
					// with 20.00 recorded as coupon money; a value of 1 or more records 0.
					double couponV = Double.parseDouble(map.get("CouponValue").toString());
					double needV = Global.getCheckoutTotalPaid();//实付金额=现金
					
					SplashScreen.myLog("使用折扣券时金额是------>"+Global.getCheckoutTotalPaid());//本页面的实付金额，可修改
					edtTotalPaid.setText(UtilTool.chanageNumEndTwo(couponV * needV));
					// Unchecking and rechecking cash reruns its listener so cash is refilled from
					// the new total.
					if(chxPaidMoney.isChecked()){
						chxPaidMoney.setChecked(false);
						chxPaidMoney.setChecked(true);
					}

					try {
						couponDr = new DataRecord();
						couponDr.AddColumns("CouponSendId","Count","CouponMoney");
						List<String> item = new ArrayList<String>();
						item.add(map.get("Id").toString());
						item.add(map.get("CutCount").toString());
						if(couponV<1){
							item.add(UtilTool.chanageNumEndTwo((1-couponV) * needV));//只保留两位小数
						}else{
							item.add("0");
						}	
						couponDr.AddRow(item);
						
					} catch (Exception e) {		
						e.printStackTrace();
					}
				}				
				// For members, the coupon screen's isNeedPassWprd flag shows or hides the password
				// row.
				if(memberGuid != null && !"".equals(memberGuid)){
					boolean isNeedPassWprd = data.getBooleanExtra("isNeedPassWprd", false);			
					SetFormLayout(isNeedPassWprd);
				}
				break;
			default:
				break;
			}
		}
	}
	
	//获取代金券的配置设置
	public void getCouponSetPer(final ArrayList<Map<String, Object>> selectList){
		// 子线程获取设置参数
		new Thread(){
        	// On its own thread, the deducted voucher amount is the face value capped at
        	// CouponConsumeMaxRate of the saved amount: needV 100, couponV 30, rate 0.5 give
        	// balance 30 and diffV 70; couponV 80 gives balance 50 and diffV 50.
        	public void run() {
        		try {
        			diffV = 0;//重新选券时重置实付金额值
        			 String action = "SetLogic/GetParameterValueByName";
					 Object[] results =NetworkService.getRemoteClient().Call(action, new Object[]{"CouponConsumeMaxRate"}); //消费收银现金券最大抵现比例
					 for (int i = 0; i < results.length; i++) {
						 SplashScreen.myLog(i+" 消费收银现金券最大抵现比例---> "+results[i]);
					    }
					if(results.length>0){						
						double parameter = Double.valueOf(results[0].toString());
						double needV = Global.getCheckoutTotalPaid();//实付金额=现金
						
						SplashScreen.myLog("使用代金劵时的金额------>"+Global.getCheckoutTotalPaid());//本页面的实付金额，可修改
						double baseParameter = couponV/ needV;
						if(parameter > baseParameter){//金额不足盖住
							diffV = needV - couponV;
							balance = couponV;
						}else{
							diffV = needV - (needV * parameter);
							balance = needV * parameter;
						}						
						
						// Replaces any earlier coupon rows; each row's money is CutCount times
						// CouponValue, e.g. 2 times 10 gives 20.00, independent of the capped
						// balance.
						couponDr = new DataRecord();
						couponDr.AddColumns("CouponSendId","Count","CouponMoney");
						for (int i = 0; i < selectList.size(); i++) {
							List<String> item = new ArrayList<String>();
							item.add(selectList.get(i).get("Id").toString());
							item.add(selectList.get(i).get("CutCount").toString());
							// each voucher records its own amount, CutCount × CouponValue
							item.add(UtilTool.chanageNumEndTwo(Integer.parseInt(selectList.get(i).get("CutCount").toString())
									* Double.parseDouble(selectList.get(i).get("CouponValue").toString())));//只保留两位小数
							couponDr.AddRow(item);	
						}						
						// Writes the new amount due and refreshes cash the same way as the
						// discount coupon path.
						UpdateView(new ViewUpdate() {							
							@Override
							public void OnUpdate() {
								edtTotalPaid.setText(UtilTool.chanageNumEndTwo(diffV));						
								if(chxPaidMoney.isChecked()){
									chxPaidMoney.setChecked(false);
									chxPaidMoney.setChecked(true);
								}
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
	
	//判断拉卡拉应用是否安装
	public void checkLakalaApp(final CashierEventArgs e){
		// Three outcomes: an empty operator mobile offers a jump to settings, a missing external
		// app offers a download, and otherwise the result is reported through goInitialActivity,
		// which keeps this screen open because a third-party amount is set.
		if ( ((String) Global.getUserInfo().getRow(0).get("Mobile")).equals("")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(CheckOutAct.this);
		    builder.setIcon(R.drawable.lakala);
		    builder.setTitle("提示");
		    builder.setMessage("操作员手机号为空！");
		    builder.setPositiveButton("完善手机号", new DialogInterface.OnClickListener() {					
				@Override
				public void onClick(DialogInterface dialog, int which) {
					 //填入系统首页跳转页面
					 final Intent intent = new Intent();
					 intent.putExtra("SourceActivity",  "draderel.AndroidClient.AndroidClient.MainAct");
					 intent.putExtra("RequestCode", 10);
					 ((MainGroupAct)getParent()).UpdateView(new ViewUpdate() {
							
							@Override
							public void OnUpdate() {
								((MainGroupAct)getParent()).startSubActivity(SettingAct.class, intent, true);			
							}
					 });		 
				}
			});
			builder.setNegativeButton("取消",null);
			builder.show();
		}
		else if (!UtilTool.checkApkExist(this, "com.lakala.shoudanenterprise.paymentforcall.ValidateActivity")) {
			AlertDialog.Builder bd = new AlertDialog.Builder(CheckOutAct.this);
			bd.setIcon(R.drawable.lakala);
			bd.setTitle("温馨提示");
			bd.setMessage("没有安装【拉卡拉企业版】\n是否下载?");
			bd.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					goDownLakalaApp();
				}
			});
			bd.setNegativeButton("取消", null);
			bd.show();
		}else{
			goInitialActivity(e);
		}
	}
	
	/**
	 * 获取拉卡拉数据流
	 * */
	public void getLakalaData(String orderNo){
		// The request carries account@business account as user id, the third-party box text as
		// amount, the memo as remark, goodsNames as product, UtilTool.getExpriredtime(60) as
		// expiry and UtilTool.getRandom(6) as random value.
		this.orderNo = orderNo;//保存订单号
		LakalaEntity lakalaEntity = new LakalaEntity();
		lakalaEntity.setCharset("1.0");
		lakalaEntity.setChannelCode("YOUR_CHANNEL_CODE");
		lakalaEntity.setVersionCode(UtilTool.getAppVersionName(this));		
		
		LakalaParamsEntity paramsEntity = new LakalaParamsEntity();
		paramsEntity.setUserId(Global.getUserAccount()+"@"+Mglobal.getBusinessAccount());
		String mobile = (String) Global.getUserInfo().getRow(0).get("Mobile");
		paramsEntity.setPhoneNumber(mobile);
		paramsEntity.setTimestamp(String.valueOf(System.currentTimeMillis()));
		paramsEntity.setCallbackUrl("draderel.AndroidClient.lakala.LakalaReturn");
		paramsEntity.setOrderId(orderNo);
		paramsEntity.setProductName(goodsNames);
		paramsEntity.setProductDesc(goodsNames);
		paramsEntity.setRemark(edtMeno.getText().toString());
		paramsEntity.setAmount(edThirdPay.getText().toString());
		paramsEntity.setExpriredtime(UtilTool.getExpriredtime(60));
		paramsEntity.setRandnum(UtilTool.getRandom(6));
		paramsEntity.setMerId("YOUR_MER_ID");		
		paramsEntity.setVer(UtilTool.getAppVersionName(this));
		
		String params = LakalaFuntion.getParamsJson(paramsEntity);	
		SplashScreen.myLog("拉卡拉参数params---->  "+ params);	
		SplashScreen.myLog("拉卡拉参数json---->  "+ LakalaFuntion.getRequestJson(lakalaEntity, params));
		
		try {	
			// The server returns the signature in results[0] and the parameter payload in
			// results[1]; both go into the request JSON handed to gotoLakalaApp.
			Object[] results = NetworkService.getRemoteClient().Call("Lakala/GetLakalaJson", 
					new Object[] {params});
			
			for (int i = 0; i < results.length; i++) {
				SplashScreen.myLog(i+" --->拉卡拉加密返回数据 ---> "+results[i]);
			}
			if(results!=null){				
				lakalaEntity.setSign(results[0].toString());
				gotoLakalaApp(LakalaFuntion.getRequestJson(lakalaEntity, results[1].toString()));
			}
		} catch (Exception e) {
			e.printStackTrace();
			ThrowException(e);
		}
	}
	
	/**
	 * 跳转到拉卡拉
	 * */
	public void gotoLakalaApp(String json){
		SplashScreen.myLog("拉卡拉请求json----> "+ json);
		
		try {
			// The JSON is UTF-8 encoded and Base64 encoded into the "param" extra; NEW_TASK is set
			// because the target activity belongs to another app.
			byte[] buffer = json.getBytes("UTF-8");
			String sendData = Base64Utility.encode(buffer, 0, buffer.length);
			SplashScreen.myLog("base64后----> "+ sendData);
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
	
	/**
	 * 解析拉卡拉返回的数据
	 * */
	public void parseLakalData(String params, String sign){
		
		try {
			// Sends the returned params and sign to the server and only logs the reply; nothing is
			// stored.
			Object[] results = NetworkService.getRemoteClient().Call("Lakala/parseLakalaJson", 
					new Object[] {params, sign});
			
			for (int i = 0; i < results.length; i++) {
				SplashScreen.myLog(i+" --->拉卡拉加密返回数据 ---> "+results[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ThrowException(e);
		} 
	}
	
	/**下载拉卡拉app*/
	public void goDownLakalaApp(){
		new Thread(new Runnable() {					
			@Override
			public void run() {

				// Runs on a worker thread; on success lakala.apk in external storage is opened
				// with the package-archive type, otherwise a failure box is shown.
				if(Utility.DownFile("【拉卡拉】下载中", "lakala.apk", CheckOutAct.this, 
						 "https://files.download.example/management/download/lakala.apk",
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
							}
						})){
					ShowToast("下载完成");
					Intent intent = new Intent(Intent.ACTION_VIEW);	
					intent.setDataAndType(Uri.fromFile(new File(
							Environment.getExternalStorageDirectory(),"lakala.apk")),
							"application/vnd.android.package-archive");	
					 startActivity(intent);
				}else{
					ShowMsgBox("下载失败", "提示","确定", null);
				}
			}
		}).start();		
	}		
	
	/**
	 * 返回拉卡拉支付
	 * */
	private BroadcastReceiver lakalaReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Decodes the Base64 lakalaParam to UTF-8 text and parses it; only retCode "0000"
			// continues the checkout, while other codes and parse errors just end here after
			// logging.
			String lakalaParam = intent.getStringExtra("lakalaParam");
			SplashScreen.myLog("接收到拉卡拉数据---->  "+lakalaParam);
			if(lakalaParam!=null && !"".equals(lakalaParam)){
				try
				{					
					byte[] b = Base64Utility.decode(lakalaParam, 0, lakalaParam.length());
					String endData = new String(b,"UTF-8");
					SplashScreen.myLog("拉卡拉解析---> "+endData);
					//解析拉卡拉
					Map<String, String> map = LakalaFuntion.parseLakalaEntity(endData);
					if(map!=null){
						if("0000".equals(map.get("retCode"))){//支付成功暂时返回是0000
							ShowProDlg("请稍等...");							
							endWhitLakalaPay();
						}
					}
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * 拉卡拉完成后继续业务
	 * */
	public void endWhitLakalaPay(){
		new Thread(new Runnable() {					
			@Override
			public void run() {
				try {
					// Confirms the saved orderNo with the server; results[0] true means success,
					// otherwise results[1] holds the message shown.
					Object[] results =NetworkService.getRemoteClient().Call("Lakala/PayCompleted", new Object[] {orderNo});
					for (int i = 0; i < results.length; i++) {
						SplashScreen.myLog(i+" --->拉卡拉继续业务 ---> "+results[i]);
					}
					if(Boolean.parseBoolean(results[0].toString())){
						//调用各自的窗口
						if ("消费收银".equals(title)) {
							draderel.AndroidClient.MemberConsume.MainAct.context.endPayAction(results);			
						}else if ("快速消费".equals(title)) {
							draderel.AndroidClient.ManualPoint.MainAct.context.endPayAction(results);
						}else if ("会员充值".equals(title)) {
							// The recharge module gets results without item 0, shifted left; the
							// add-count module keeps item 0 and drops item 1. Arrays keep the
							// original length, so [true, a, b] becomes [a, b, null] and [true, b,
							// null].
							Object[] rs = new Object[results.length];
							for (int i = 1; i < results.length; i++) {
								rs[i-1] = results[i];
							}
							draderel.AndroidClient.AddValue.MainAct.context.endPayAction(rs);
						}else if ("增加计次".equals(title)) {
							Object[] rs = new Object[results.length];
							rs[0] = results[0];
							for (int i = 2; i < results.length; i++) {
								rs[i-1] = results[i];
							}
							draderel.AndroidClient.AddCount.MainAct.context.endPayAction(rs);
						}else if ("规则充次".equals(title)) {
							draderel.AndroidClient.AddRuleCount.MainAct.context.endPayAction(results);
						}
						UpdateView(new ViewUpdate() {
							
							@Override
							public void OnUpdate() {
								((MainGroupAct) getParent()).backToPreviousAct();							
							}
						});						
					}else{
						ShowMsgBox(results[1].toString(), "提示", "确定", null);
					}
					
					// Dismisses the progress dialog the receiver opened, after either outcome.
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
