/*
 * Shows a QR code for a third-party payment and watches for the result, or lets the cashier scan
 * the customer's pay code instead. When the codeUrl extra is non-empty, initView draws the code
 * and starts GetOrderStatusService to poll the order. A pay code scanned through the title bar's
 * right button stops that service and goes to CashierAct as a payment request. Public static
 * fields hold member and transaction details, and contex exposes the live instance.
 * endMobilePaymentPayAction prints a receipt from those statics when isSuccess and local printing
 * are both on, and uiHandler turns printer status messages into dialogs, toasts and navigation.
 */
package draderel.AndroidClient.Cashier;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.Cashier.bean.GetPayReq;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Decode.BarcodeScannerActivity;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.HardwareFactory.HardwareManager;
import draderel.AndroidClient.R;
import draderel.AndroidClient.tools.UtilTool;

public class CodeAct extends BaseActivityChild{
	/**
	 * initView fills carId, trueName, availablePoint and availableValue; type, totalPay,
	 * operateTime and message are only read here, in endMobilePaymentPayAction.
	 */
	public static String carId;
	public static String telephone ;
	public static String trueName;
	public static String type;
	public static String availablePoint;
	public static String billNumber;
	public static String totalPay;
	public static String operateTime;
	public static String message;
	public static String availableValue;
	
	/**
	 * Chooses, in endMobilePaymentPayAction, between printing the receipt and showing message as a
	 * toast.
	 */
	public static boolean isSuccess;
	private TextView pay_notice_money_tv;
	/**
	 * Refers to the most recently created instance, assigned after initView has read the extras
	 * and views.
	 */
	public static CodeAct contex;
	private Button codeImg;
	private TextView menoTv;
	private String title;
	private String codeUrl;
	private String payCode;
	private String thirdPay;
	public static String orderNo;
	private String thirdpayType;
	/**
	 * initView resets this to false; if it is true when onResume runs, the activity backs out two
	 * screens.
	 */
	public static boolean paySuc=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.code_act);
		// initView runs before contex is assigned, so code reaching this instance through contex
		// finds the fields already filled.
		initView();
		contex=this;
	}

	@Override
	protected void onDestroy() {
		
		// Releases the printer that endMobilePaymentPayAction may have set up through the same
		// HardwareManager singleton.
		HardwareManager.getInstance().destroyPrint();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The right button's listener is registered on the parent MainGroupAct, so it is set again
		// each time this child resumes.
		setTitle(title);
		
		setButtonContent("返回");
		isShowRImage(true);
		setRText("扫一扫");
		((MainGroupAct)getParent()).setRButtonOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Request code 1 is the one onActivityResult matches; the descriptionMeno extra is
				// forwarded to the scanner.
				Intent intent = new Intent();
				intent.putExtra("descriptionMeno", getIntent().getStringExtra("descriptionMeno"));
				intent.setClass(CodeAct.this,BarcodeScannerActivity.class);
		        startActivityForResult(intent, 1);
		        
			}
		});
		
		// The two backToPreviousAct calls are posted through UpdateView from a worker thread,
		// leaving both this screen and the one before it.
		if(paySuc){
			new Thread(){
				public void run() {
					UpdateView(new ViewUpdate() {
						public void OnUpdate() {
							((NewBaseActivityGroup)getParent()).backToPreviousAct();
							((NewBaseActivityGroup)getParent()).backToPreviousAct();
						}
					});
				}
			}.start();
		}
	}
	public void initView(){
		// Clearing the flag first keeps a fresh screen from leaving on its first onResume.
		paySuc=false;
		carId = getIntent().getStringExtra("CarID");
		trueName= getIntent().getStringExtra("TrueName");
		availablePoint= getIntent().getStringExtra("availablePoint");
		availableValue=getIntent().getStringExtra("availableValue");
		title=getIntent().getStringExtra("title");
		thirdpayType=getIntent().getStringExtra("type");
		codeUrl=getIntent().getStringExtra("codeUrl");
		orderNo=getIntent().getStringExtra("orderNo");
		thirdPay=getIntent().getStringExtra("thirdPay");
		codeImg=(Button)findViewById(R.id.code_img);
		menoTv=(TextView)findViewById(R.id.code_tv);
		pay_notice_money_tv = (TextView) findViewById(R.id.pay_notice_money_tv);//第三方支付金额
		menoTv.setText(getIntent().getStringExtra("meno"));
		pay_notice_money_tv.setText(thirdPay);
		// With a non-empty codeUrl, a 250 by 250 image becomes the button background and polling
		// starts with thirdPay as totalPay and title as payType; otherwise the button shows a
		// failure text and no polling starts.
		if(!codeUrl.equals("")){
			Drawable drawable=new BitmapDrawable(UtilTool.createImage(codeUrl,250,250));
			codeImg.setBackgroundDrawable(drawable);
			// The service is addressed by action name, limited to this app's package by
			// setPackage; onActivityResult stops it with the same intent.
			Intent intent = new Intent("Cashier.GetOrderStatusService").setPackage(getPackageName());
			intent.putExtra("totalPay", thirdPay);
			intent.putExtra("orderNo", orderNo);
			intent.putExtra("payType", title);
			startService(intent);
		}else{
			codeImg.setText("二维码生成失败");
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	 	switch(requestCode){
		case 1:
				switch (resultCode) {
				case Activity.RESULT_OK:
						// Stopping the polling service before submitting keeps the QR polling from
						// running alongside the scanned-code payment.
						payCode = data.getStringExtra("cardId");
						stopService(new Intent("Cashier.GetOrderStatusService").setPackage(getPackageName()));
						SplashScreen.myLog(" ----------------GetOrderStatusService    paycode = "+payCode);
						
						// Trial titles get a fixed request: 0.01 total and paid, all of it by
						// third-party pay, with an empty member guid and zero cash, points, value
						// and change.
						if(title.contains("一分钱体验")){
							GetPayReq getPayReq = new GetPayReq();
							getPayReq.setMemberGuid("");
							getPayReq.setTotalMoney("0.01");
							getPayReq.setTotalPaid("0.01");
							getPayReq.setPaidMoney("0");
							getPayReq.setPaidPoint("0");
							getPayReq.setPaidValue("0");
							getPayReq.setPaidThirdpay("0.01");
							getPayReq.setThirdpayType(thirdpayType);
							getPayReq.setSmallMoney("0");
							getPayReq.setMeno("[一分钱体验]");
							getPayReq.setPayCode(payCode);
							
							//0 支付宝；2 微信；3 百度钱包
							if(thirdpayType.equals(CashierAct.ALIPAYWAY)){
								getPayReq.setPayTypeName("支付宝[一分钱体验]扫码");
							}else if(thirdpayType.equals(CashierAct.WEIXINPAYWAY)){
								getPayReq.setPayTypeName("微信[一分钱体验]扫码");
							}else if(thirdpayType.equals(CashierAct.BAIDUPAYWAY)){
								getPayReq.setPayTypeName("百度钱包[一分钱体验]扫码");
							}
							CashierAct.cashierAct.payAction(getPayReq);
						}else{
							
							// Any other title reuses the GetPayReq passed in by the caller, adding
							// the scanned code before handing it to CashierAct with thirdpayType.
							GetPayReq payReq = (GetPayReq) getIntent().getSerializableExtra("getPayReq");
							payReq.setPayCode(payCode);
							CashierAct.cashierAct.cashierActCheckOutCallBack(thirdpayType,payReq);
							
						}
					break;

				default:
					break;
				}
			 
		 	
 
			break;

		 
		default:
			break;
		}
	}
	
	/**
	 * Unlike the other exits in this class, this uses the variant of backToPreviousAct that takes
	 * true.
	 */
	public void backHome(){
		((NewBaseActivityGroup)getParent()).backToPreviousAct(true);
	}
	
	/**
	 * CallBack 交易结束处理
	 * 成功时本地打印并返回上一页，失败时提示消息
	 */
	public void endMobilePaymentPayAction(final String getPoint,final String orderNo) {
		// Nothing happens when isSuccess is true but local printing is off.
		if(isSuccess)
		{
			
			new Thread(){
				public void run() {
					
					if(Global.getLocalPrint())
					{
						// arr is cleared before the statics are set; getPrintData builds it again
						// from them.
						MobilePaymentPrintUtil.arr=null;
						MobilePaymentPrintUtil.businessName=Global.getBusinessName();
						MobilePaymentPrintUtil.storeName=Global.getStoreName();
						MobilePaymentPrintUtil.telephone=Global.getBusinessTel();
						MobilePaymentPrintUtil.opertion=Global.getUserAccount();
						
						MobilePaymentPrintUtil.billNumber=orderNo;
						MobilePaymentPrintUtil.transactionType=type;
						MobilePaymentPrintUtil.memberCardNumber=carId;
						MobilePaymentPrintUtil.memberName=trueName;
						MobilePaymentPrintUtil.consumeMoney=totalPay;
						MobilePaymentPrintUtil.consumeTime=operateTime;
						MobilePaymentPrintUtil.billFooter=Global.getBillFooter();
						MobilePaymentPrintUtil.availablePoint=availablePoint;
						MobilePaymentPrintUtil.availableValue=availableValue;
						MobilePaymentPrintUtil.getPoint=getPoint;
						MobilePaymentPrintUtil.thirdPaidMoney=thirdPay;
						// A null cash amount leaves the cash line off the receipt, while
						// thirdPaidMoney is set so the mobile-pay line prints.
						MobilePaymentPrintUtil.cashPaidMoney = null;//现金支付
						// Passing uiHandler sends printer progress back as messages to the handler
						// below; the print job is submitted straight after.
						HardwareManager.getInstance().initPrint(uiHandler, getApplicationContext());
						HardwareManager.getInstance().TransferPrint(MobilePaymentPrintUtil.getPrintData());
						((MainGroupAct)CodeAct.this.getParent()).UpdateView(new ViewUpdate() {
							
							@Override
							public void OnUpdate() {
								((NewBaseActivityGroup)CodeAct.this.getParent()).backToPreviousAct();
							}
						});
					}
				};
			}.start();

		}else{
			ShowToast(message);
		}
	}
	
	 
	 /**
	  * What codes: -1 toasts msg.obj as a String, 10 shows a connecting dialog, 11 swaps it for a
	  * printing dialog, 12 dismisses it, 14 goes back a screen, 15 toasts a connection failure;
	  * other codes are ignored.
	  */
	 private Handler uiHandler = new Handler(){

			@Override
			public void dispatchMessage(Message msg) {
				// super.dispatchMessage runs first, so any callback or handleMessage still runs
				// before the switch.
				super.dispatchMessage(msg);
				 
				switch (msg.what) {
				case -1:
					ShowToast((String)msg.obj);
					break;
				case 10:
					ShowProDlg("连接中...");
					break;
				case 11:
					DismissProDlg();
					ShowProDlg("打印中...");
					break;
				case 12:
					DismissProDlg();
					break;
				case 14:
					((NewBaseActivityGroup)getParent()).backToPreviousAct();
					break;
				case 15:
					Toast.makeText(CodeAct.this, "连接失败,请检查设备是否开启！", Toast.LENGTH_LONG).show();
					break;
				}
			}
		
	 };

}
