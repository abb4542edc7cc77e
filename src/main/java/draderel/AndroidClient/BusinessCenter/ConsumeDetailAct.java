/*
 * Shows the details of one consumption bill: its line items are fetched from the server by bill
 * number, and when the activity is opened with the "index" extra set to 1 the payment breakdown is
 * read from the "item" extra. onCreate builds the list and print button, shows a progress dialog,
 * fills the payment section, derives the bill type from the "Way" extra and then labels the
 * third-party payment row. The line items are loaded on a worker thread and added to the list on
 * the UI thread through UpdateView, which also dismisses the dialog. billNumber and billType are
 * shared with the print button, which sends them as print parameters.
 */
package draderel.AndroidClient.BusinessCenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.CommonModule.PrintViewAct;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.UI.MenuItem;
import draderel.AndroidClient.Components.Utility;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;
import draderel.AndroidClient.tools.SerializableMap;
import draderel.AndroidClient.tools.UtilTool;

/**
 * 消费记录明细界面
 *
 */

public class ConsumeDetailAct extends BaseActivityChild {
	/**The ListView*/
	private ListView lv;
	/**ListView Adapter*/
	private SimpleAdapter adapter;
	/**The ListViewList*/
	private List<Map<String, Object>> list;
	/**单号*/
	private String billNumber;
	/**小票打印 */
	private MenuItem printBtn;
	/**账单类型 */
	private int billType;
	
	/**
	 * Holds the payment-info layout; it is made visible only when the "index" extra is 1 and
	 * hidden otherwise.
	 */
	private View payView; 
	/**
	 * Assigned only in initPayInfo's index == 1 branch and stays null otherwise; reNameThirdPay
	 * relies on that null to skip relabelling.
	 */
	private TextView thirthPayNameTv;
	
	//支付信息
	// 实消总金额(应收)
	private TextView totalPayTv;
	// 消费金额
	private TextView totalMoneyTv;
	// 现金支付金额
	private TextView cashPayTv;
	// 储值扣费金额
	private TextView valuePayTv;
	// 积分支付金额
	private TextView pointPayTv;
	// 银行卡支付金额
	private TextView bankPaytv;
	// 其他支付金额
	private TextView OtherPayTv;
	// 抵用卷支付金额
	private TextView couponPayTv;
	// 第三方支付金额
	private TextView thirthPayTv;
	// 获得积分
	private TextView getPointTv;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.businesscenter_consumedetail);
		InitComponents();   //初始化控件
		
		// Both branches of loadBill's UI callback dismiss this dialog once the request returns.
		ShowProDlg("加载中...");
		
		// Must run before reNameThirdPay, because it is what assigns thirthPayNameTv.
		initPayInfo(); //初始化支付信息
		setBillType(); //设置账单类型
		reNameThirdPay(); //第三方付款信息

		//开启线程，获取消费信息
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Runs the blocking network call off the UI thread; any exception it throws
					// goes to ThrowException.
					loadBill();
				} catch (Exception e) {
					ThrowException(e);
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	protected void onResume() {
		setTitle("消费记录明细");
		super.onResume();
	}

	/**
	 * 初始化交易信息
	 */
	public void initPayInfo() {
		payView = findViewById(R.id.bill_goods_payInfo_ll); //支付信息布局
		// The extra defaults to 0 when absent, so the payment section is shown only for an
		// explicit 1.
		if (this.getIntent().getIntExtra("index", 0) == 1) { //交易详情
			payView.setVisibility(View.VISIBLE);
			// 第三方支付名称
			thirthPayNameTv = (TextView) findViewById(R.id.bill_goods_payInfo_thirthName_tv);
			
			totalMoneyTv = (TextView) findViewById(R.id.bill_goods_payInfo_TotalMoney_tv);
			totalPayTv = (TextView) findViewById(R.id.bill_goods_payInfo_TotalPaid_tv);
			cashPayTv = (TextView) findViewById(R.id.bill_goods_payInfo_cash_tv);
			valuePayTv = (TextView) findViewById(R.id.bill_goods_payInfo_value_tv);
			pointPayTv = (TextView) findViewById(R.id.bill_goods_payInfo_pointExchange_tv);
			bankPaytv = (TextView) findViewById(R.id.bill_goods_payInfo_bank_tv);
			OtherPayTv = (TextView) findViewById(R.id.bill_goods_payInfo_other_tv);
			couponPayTv = (TextView) findViewById(R.id.bill_goods_payInfo_coupon_tv);
			thirthPayTv = (TextView) findViewById(R.id.bill_goods_payInfo_thirth_tv);

			getPointTv = (TextView) findViewById(R.id.bill_goods_payInfo_getPoint_tv); //获得积分

			// Every key read below (Money, TotalPaid, PaidMoney, PaidValue, PaidPoint, PaidCard,
			// PaidOther, PaidCoupon, PaidThirdpay, Point) must hold a numeric string;
			// Double.parseDouble throws on a missing or non-numeric value.
			SerializableMap serializableMap = (SerializableMap) this
					.getIntent().getExtras().get("item");
			Map<String, String> item = serializableMap.getMap(); //获得账单项目
			for (String key : item.keySet()) { //输出账单属性日志
				SplashScreen.myLog(key + " =消费明细-==> " + item.get(key));
			}
			
			// Concatenating with "" turns the formatted number into the string that setText
			// displays.
			totalMoneyTv.setText(UtilTool.chanageNumEndTwo( //消费金额
					Double.parseDouble(item.get("Money"))) + "");
			totalPayTv.setText(UtilTool.chanageNumEndTwo( //总付款
					Double.parseDouble(item.get("TotalPaid"))) + "");
			cashPayTv.setText(UtilTool.chanageNumEndTwo( //现金支付
					Double.parseDouble(item.get("PaidMoney"))) + "");
			valuePayTv.setText(UtilTool.chanageNumEndTwo( //储值支付
					Double.parseDouble(item.get("PaidValue"))) + "");
			pointPayTv.setText(UtilTool.chanageNumEndTwo( //积分支付
					Double.parseDouble(item.get("PaidPoint"))) + "");
			bankPaytv.setText(UtilTool.chanageNumEndTwo( //银行卡支付
					Double.parseDouble(item.get("PaidCard"))) + "");
			OtherPayTv.setText(UtilTool.chanageNumEndTwo( //其他方式支付
					Double.parseDouble(item.get("PaidOther"))) + "");
			couponPayTv.setText(UtilTool.chanageNumEndTwo( //券支付
					Double.parseDouble(item.get("PaidCoupon"))) + "");
			thirthPayTv.setText(UtilTool.chanageNumEndTwo( //第三方付款
					Double.parseDouble(item.get("PaidThirdpay"))) + "");
			getPointTv.setText(UtilTool.chanageNumEndTwo( //添加积分信息
					Double.parseDouble(item.get("Point"))) + "");
			
			// Highlights the third-party row only when money was actually paid that way: for
			// example, 12.5 turns the label and amount red, while 0 leaves them black.
			if(Double.parseDouble(item.get("PaidThirdpay")) > 0){ //第三方付款
				//第三方交易颜色设置
				thirthPayNameTv.setTextColor(this.getResources().getColor(R.color.red));
				thirthPayTv.setTextColor(this.getResources().getColor(R.color.red));
			}else{
				thirthPayNameTv.setTextColor(this.getResources().getColor(R.color.black));
				thirthPayTv.setTextColor(this.getResources().getColor(R.color.black));
			}
		} else {
			payView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 初始化控件
	 */
	private void InitComponents() {
		printBtn = (MenuItem) findViewById(R.id.center_consume_Print); //打印按钮
		
		// The same bill number drives both the detail request in loadBill and the print
		// parameters.
		billNumber = getIntent().getStringExtra("billNumber"); //获取账单编号
		
		lv = (ListView) findViewById(R.id.businessCenter_consumeDetail_lv); //得到列表对象
		
		list = new ArrayList<Map<String, Object>>(); //初始化列表集合
		//ListView对应的适配器
		
		adapter = new SimpleAdapter(this, 
				list, 
				R.layout.businesscenter_consumedetail_item, 
				new String[] { 
						"GoodItem",//消费商品名称
						"Number",// 数量
						"OldPrice",//原价
						"PaidMoney", //实收金额
						"Point" }, //积分
				new int[] { 
						R.id.goosdItemName_tv,
						R.id.number_tv,
						R.id.price_tv,
						R.id.disCountMoney_tv,
						R.id.getPoint_tv
						});
		
		lv.setAdapter(adapter);
		// 打印小票
		printBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The print screen is started inside the parent activity group, so this activity
				// must be hosted by a NewBaseActivityGroup for the cast below to succeed. Params
				// are sent in the order bill type, bill number, then an empty string.
				intent.putExtra("Index", "0");
				intent.putExtra("Action",
						"BillManagement/GetPrintAndroidPos");
				intent.putExtra("Name", "会员信息-消费记录");
				intent.putExtra("Id", "");
				intent.putExtra("Params",
						new String[]{String.valueOf(billType), billNumber, ""});
				intent.putExtra("PrintUtilClassName",
						"NETWORK");
				intent.putExtra("SourceActivity", "draderel.AndroidClient.BusinessCenter.ConsumeDetailAct");
				((NewBaseActivityGroup) getParent()).startSubActivity(
						PrintViewAct.class, intent, true);
			}
		});
	}
	
	/**
	 * Maps the "Way" text to one of MainAct.typeId's entries; a missing or unrecognised value
	 * leaves billType at its int default of 0.
	 */
	public void setBillType(){
		String type = this.getIntent().getStringExtra("Way");
		if("储值扣费".equals(type)){
			billType = draderel.AndroidClient.BillManagement.MainAct.typeId[2];
		}else if("快速积分".equals(type) || "快速消费".equals(type)){
			billType = draderel.AndroidClient.BillManagement.MainAct.typeId[1];
		}else if("计次消费".equals(type)){
			billType = draderel.AndroidClient.BillManagement.MainAct.typeId[3];
		}else if("消费收银".equals(type)){
			billType = draderel.AndroidClient.BillManagement.MainAct.typeId[0];
		}
	}
	
	/**
	 * 加载消费记录信息列表
	 */
	private void loadBill() throws Exception {
		String action = "BusinessCenter/GetConsumeDetail"; //消费明细请求接口
		
		final Object[] objResults = NetworkService.getRemoteClient().Call(
				action, new Object[] { billNumber }); //发送请求,并获取结果
		//存在结果值
		if (objResults.length > 0 && objResults[0].toString().length() > 0) {
			UpdateView(new ViewUpdate() {
				@Override
				public void OnUpdate() { //更新视图
					// Parsing runs inside the UI callback, and each row is copied into a new map
					// keyed exactly as the adapter's from-array. Hashtable rejects null values, so
					// a row that lacks GoodItem, PaidMoney or Point makes put throw.
					DataRecord dataRecord = DataRecord.Parse(objResults[0].toString());
					for (Map<String, String> row : dataRecord.getRows()) {
						Map<String, Object> item = new Hashtable<String, Object>(); //产品映射值
						item.put("GoodItem", row.get("GoodItem"));
						// Number and OldPrice are passed through GetActualDecimal, while PaidMoney
						// and Point are shown as the server sent them.
						item.put("Number",Utility.GetActualDecimal(row.get("Number")));
						item.put("OldPrice",Utility.GetActualDecimal(row.get("OldPrice")));
						item.put("PaidMoney", row.get("PaidMoney"));
						item.put("Point", row.get("Point"));
						list.add(item);
					}
					// The adapter is notified once, after every row has been added.
					adapter.notifyDataSetChanged();
					DismissProDlg();
				}
			});
		} else {
			UpdateView(new ViewUpdate() {
				@Override
				public void OnUpdate() {
					DismissProDlg();
				}
			});
		}
	}
	

	/**
	 * 重命名第三方支付
	 */
	public void reNameThirdPay(){
		// 未显示支付信息时没有第三方支付名称控件
		if (thirthPayNameTv == null) {
			return;
		}
		// Used as the label whenever Meno is absent, empty or names no recognised payment
		// provider.
		String thirdName = "第三方";
		// The containsKey check runs first, so equals is called only when the extra exists; this
		// still assumes the intent carries an extras bundle.
		if(this.getIntent().getExtras().containsKey("Meno")&&!this.getIntent().getStringExtra("Meno").equals("")){
			String meno = this.getIntent().getStringExtra("Meno");
			if(meno.contains("支付宝")){
				thirdName = "支付宝";
			} else if(meno.contains("拉卡拉")){
				thirdName = "拉卡拉";
			} 
			
		}
		
		// For example, a Meno that contains neither recognised name gives the label "[第三方]支付：".
		thirthPayNameTv.setText("["+ thirdName+"]支付：");
	}
}
