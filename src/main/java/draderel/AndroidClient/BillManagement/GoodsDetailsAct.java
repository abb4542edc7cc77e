/*
 * Shows the line items of one bill: a consumption bill (markIndex 1), a gift exchange (2) or a
 * count bill (3), chosen by the "Index" intent extra. onCreate reads the extras, binds the adapter
 * and the payment panel, then loads rows on a worker thread. loadConsume calls the server, formats
 * the numbers, fills tempDetails, and SetPanel copies them into listDetails, the list behind the
 * adapter. The menu offers printing and undoing the bill. Undoing can first require a
 * server-checked authorization code, then opens a print view whose result rewires the parent's
 * back button.
 */
package draderel.AndroidClient.BillManagement;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.CommonModule.PrintViewAct;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.UI.ListViewExt;
import draderel.AndroidClient.Components.UI.MenuItem;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;
import draderel.AndroidClient.tools.SerializableMap;
import draderel.AndroidClient.tools.UtilTool;

/**
 * 消费明细，礼品兑换明细,计次明细
 *
 */
public class GoodsDetailsAct extends BaseActivityChild {

	/**
	 * Copied from the "IsUserToken" extra; when true, confirming an undo first opens the
	 * authorization code dialog instead of undoing directly.
	 */
	private boolean isUserToken;
	private Intent data;
	/**明细列表*/
	private ListViewExt lv;
	/**
	 * Row count of the last load, handed to the list view as its total in SetPanel.
	 */
	private int totalCount;
	/**保存用于显示的数据*/
	private List<Map<String,String>> listDetails;
	/**从服务器获取的数据*/
	private List<Map<String,String>> tempDetails;
	/**
	 * Page size given to ListViewExt; the loaders still fetch and add all rows in one call.
	 */
	private static final int pageSize=10;
	/**明细列表适配器*/
	private SimpleAdapter adpDetails;
	/**暂无数据*/
	private TextView noDataTv;
	/**1=消费，2=礼品兑换，3=计次*/
	private int markIndex;
	/**撤销dialog中密码*/
	private EditText userToken_et;
	/**
	 * Bill row passed in the "item" extra as a SerializableMap; only read when markIndex is 1, so
	 * for other types it stays null and the BillMark check in the undo listener is skipped.
	 */
	private Map<String,String> item;
	private TextView totalMoneyTv,totalPayTv,cashPayTv,valuePayTv,pointPayTv,bankPaytv,OtherPayTv,couponPayTv,thirthPayTv,getPointTv;
	private String billNumber;
	private String action;
	private String title;
	/**菜单栏撤销*/
	private MenuItem menuRepeal;
	/**菜单栏打印*/
	private MenuItem menuPrint;
	/**用于判断是否已经撤销过*/
	private boolean isUndo=false;
	/**
	 * billType, billNumber and id together form the parameters of the undo and print calls.
	 */
	private String billType;
	private String name;
	private String id;
	private TextView thirthPayNameTv;
	private View payView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// InitComponents must run before initPayInfo because it sets markIndex, and initPayInfo
		// must run before getThirdPayParam because that method writes to thirthPayNameTv. The
		// progress dialog opened here is dismissed by SetPanel.
		setContentView(R.layout.billmanagement_goodsdetails_main);
		ShowProDlg("加载中...");
		InitComponents();
		initPayInfo();
		getThirdPayParam();
		// The server call blocks, so it runs off the thread that runs onCreate.
		new Thread(new Runnable() {

			@Override
			public void run() {
				loadConsume();
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// title is only set when the "title" extra exists, otherwise null is passed here.
		setTitle(title);
	}

	public void initPayInfo(){
		payView=findViewById(R.id.bill_goods_payInfo_ll);
		thirthPayNameTv=(TextView)findViewById(R.id.bill_goods_payInfo_thirthName_tv);
		totalMoneyTv=(TextView)findViewById(R.id.bill_goods_payInfo_TotalMoney_tv);
		totalPayTv=(TextView)findViewById(R.id.bill_goods_payInfo_TotalPaid_tv);
		cashPayTv=(TextView)findViewById(R.id.bill_goods_payInfo_cash_tv);
		valuePayTv=(TextView)findViewById(R.id.bill_goods_payInfo_value_tv);
		pointPayTv=(TextView)findViewById(R.id.bill_goods_payInfo_pointExchange_tv);
		bankPaytv=(TextView)findViewById(R.id.bill_goods_payInfo_bank_tv);
		OtherPayTv=(TextView)findViewById(R.id.bill_goods_payInfo_other_tv);
		couponPayTv=(TextView)findViewById(R.id.bill_goods_payInfo_coupon_tv);
		thirthPayTv=(TextView)findViewById(R.id.bill_goods_payInfo_thirth_tv);
		getPointTv=(TextView)findViewById(R.id.bill_goods_payInfo_getPoint_tv);
		// Only consumption bills show the payment breakdown; the other types hide the whole panel.
		if(markIndex==1){
			payView.setVisibility(View.VISIBLE);
			SerializableMap tempMap=(SerializableMap)getIntent().getExtras().get("item");
			item=tempMap.getMap();

			// Each amount treats an empty string as "0" before parsing, e.g. TotalMoney "" gives
			// 0.0 and "12.5" gives 12.5, and the result is formatted by UtilTool.chanageNumEndTwo.
			totalMoneyTv.setText(UtilTool.chanageNumEndTwo(Double.parseDouble(String.valueOf(item.get("TotalMoney").equals("")?"0":item.get("TotalMoney"))))+"");
			totalPayTv.setText(UtilTool.chanageNumEndTwo(Double.parseDouble(String.valueOf(item.get("TotalPaid").equals("")?"0":item.get("TotalPaid"))))+"");
			cashPayTv.setText(UtilTool.chanageNumEndTwo(Double.parseDouble(String.valueOf(item.get("PaidMoney").equals("")?"0":item.get("PaidMoney"))))+"");
			valuePayTv.setText(UtilTool.chanageNumEndTwo(Double.parseDouble(String.valueOf(item.get("PaidValue").equals("")?"0":item.get("PaidValue"))))+"");
			pointPayTv.setText(UtilTool.chanageNumEndTwo(Double.parseDouble(String.valueOf(item.get("PaidPoint").equals("")?"0":item.get("PaidPoint"))))+"");
			bankPaytv.setText(UtilTool.chanageNumEndTwo(Double.parseDouble(String.valueOf(item.get("PaidCard").equals("")?"0":item.get("PaidCard"))))+"");
			OtherPayTv.setText(UtilTool.chanageNumEndTwo(Double.parseDouble(String.valueOf(item.get("PaidOther").equals("")?"0":item.get("PaidOther"))))+"");
			couponPayTv.setText(UtilTool.chanageNumEndTwo(Double.parseDouble(String.valueOf(item.get("PaidCoupon").equals("")?"0":item.get("PaidCoupon"))))+"");
			thirthPayTv.setText(UtilTool.chanageNumEndTwo(Double.parseDouble(String.valueOf(item.get("PaidThirdpay").equals("")?"0":item.get("PaidThirdpay"))))+"");
			getPointTv.setText(UtilTool.chanageNumEndTwo(Double.parseDouble(String.valueOf(item.get("Point").equals("")?"0":item.get("Point"))))+"");
			// The third-party label and amount turn red only when that amount is above zero, e.g.
			// "8" is red while "" or "0" stay black.
			if(Double.parseDouble(String.valueOf(item.get("PaidThirdpay").equals("")?"0":item.get("PaidThirdpay")))>0){
				thirthPayNameTv.setTextColor(getResources().getColor(R.color.red));
				thirthPayTv.setTextColor(getResources().getColor(R.color.red));
			}else{
				thirthPayNameTv.setTextColor(getResources().getColor(R.color.black));
				thirthPayTv.setTextColor(getResources().getColor(R.color.black));
			}
		}else{
			payView.setVisibility(View.GONE);
		}
	}

	private void InitComponents() {
		noDataTv=(TextView)findViewById(R.id.bill_no_data_tv);
		noDataTv.setVisibility(View.GONE);
		data=getIntent();
		if(data.getExtras().containsKey("title"))
		title=data.getStringExtra("title");
		billNumber=data.getStringExtra("BillNumber");
		// The index arrives as a string such as "1" and is parsed with Integer.valueOf.
		markIndex=Integer.valueOf(data.getStringExtra("Index"));
		isUserToken=data.getBooleanExtra("IsUserToken", false);
		billType=data.getStringExtra("BillTypeId");
		id=data.getStringExtra("Id");
		name=data.getStringExtra("Name");
		lv=(ListViewExt)findViewById(R.id.billmanagement_detail_listview);
		lv.setPageSize(pageSize);
		lv.setBackgroundColor(getResources().getColor(android.R.color.white));
		listDetails=new ArrayList<Map<String,String>>();
		tempDetails=new ArrayList<Map<String,String>>();
		// Each type picks its server action and row layout; the key array and the view id array
		// are matched by position, so both must keep the same order and length.
		if(markIndex==1){
			action="BusinessCenter/GetConsumeDetail";
			adpDetails=new SimpleAdapter(this, listDetails, R.layout.billmanagement_main_consume_detail_item, 
					new String[]{"GoodItem","Number","OldPrice","PaidMoney","Point"}, 
					new int[]{R.id.goodsItemName_tv,R.id.number_tv,R.id.price_tv,R.id.realMoney_tv,R.id.getPoint_tv});
		}else if(markIndex==2){
			action="GiftExchange/GetPointExchangeItemList";
			adpDetails=new SimpleAdapter(this, listDetails, R.layout.billmanagement_main_gift_exchange_item, 
					new String[]{"Name","Number","Point"}, 
					new int[]{R.id.billNumber_name_tv,R.id.billNumber_count_tv,R.id.billNumber_point_tv});
		}else if(markIndex==3){
			action="BillManagement/GetCountItemList";
			adpDetails=new SimpleAdapter(this, listDetails, R.layout.billmanagement_main_addcount_detail_item, 
					new String[]{"GoodsName","Count","GoodsPrice","PaidPrice","Point","DurationTime"}, 
					new int[]{R.id.goodsItemName_tv,R.id.number_tv,R.id.totalMoney_tv,R.id.realMoney_tv,R.id.point_tv,R.id.time_tv});
		}
		lv.setAdapter(adpDetails);
		menuRepeal=(MenuItem)findViewById(R.id.menuRepeal);
		menuRepeal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A BillMark of "1" blocks the undo and only shows a message; any other value, or
				// no item, reaches the confirmation box.
				if(item!=null&&item.containsKey("BillMark")&&item.get("BillMark").equals("1")){
					ShowMsgBox("已交班，只能退货", "提示", "确定", null);
				}else{
					ShowMsgBox("确定撤销？\n单据号："+billNumber, "撤销选项", "确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Without the token requirement both menus are disabled before the
							// undo thread starts, so it cannot be triggered twice while the call
							// runs.
							if(isUserToken){
								ShowUserTokenDialog();
							}else{
								menuRepeal.setEnabled(false);
								menuPrint.setEnabled(false);
								new Thread(new Runnable() {

									@Override
									public void run() {
										Undo();
									}
								}).start();
							}
						}
					}, "取消", null);
				}
			}
		});
		menuPrint=(MenuItem)findViewById(R.id.menuPrint);	
		menuPrint.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The print view gets the same three values as the undo call (billType,
				// billNumber, id) in the "Params" extra.
				Intent intent = new Intent();
				intent.putExtra("Index", "0");
				intent.putExtra("Action", "BillManagement/GetPrintAndroidPos");
				intent.putExtra("Title", "单据管理-"+name);
				intent.putExtra("Id", id);
				intent.putExtra("Params", new String[]{billType,billNumber,id});
				intent.putExtra("PrintUtilClassName","NETWORK");
				intent.putExtra(
						"SourceActivity",
						"draderel.AndroidClient.BillManagement.MainAct");
				((NewBaseActivityGroup) getParent()).startSubActivity(
						PrintViewAct.class, intent, true);
			}
		});
	}

	/** 加载数据 */
	private void loadConsume(){
		// Consumption details are fetched by billNumber, the other two types by id; only the first
		// returned value is parsed into rows.
		try {
			String action;
			if(markIndex==1){
				action="BusinessCenter/GetConsumeDetail";
				Object[] res = NetworkService.getRemoteClient().Call(action,
						new Object[] { billNumber });
				// SetPanel is reached only when the server returns at least one value.
				if (res.length > 0) {
					DataRecord data = DataRecord.Parse(res[0].toString());
					totalCount=data.getRows().size();
					for (int i = 0; i <data.getRows().size();  i++) {
						// Numbers are rewritten as two-decimal strings, e.g. "3" becomes "3.00"; a
						// value that is not numeric throws and ends the loop in the catch below.
						data.getRows().get(i).put("Number", String.format("%.2f",Double.valueOf(data.getRows().get(i).get("Number"))));
						data.getRows().get(i).put("OldPrice", String.format("%.2f",Double.valueOf(data.getRows().get(i).get("OldPrice"))));
						data.getRows().get(i).put("PaidMoney", String.format("%.2f",Double.valueOf(data.getRows().get(i).get("PaidMoney"))));
						tempDetails.add(data.getRows().get(i));
					}
					SetPanel();
				}
			}else if(markIndex==2){
				action="GiftExchange/GetPointExchangeItemList";
				Object[] res = NetworkService.getRemoteClient().Call(action, new Object[]{id});
				if(res.length>0){
					DataRecord data=DataRecord.Parse(res[0].toString());
					totalCount=data.getRows().size();
					for(int i=0;i<data.getRows().size();i++){
						// Name and Number are put back unchanged; only Point is reformatted for
						// gift rows.
						data.getRows().get(i).put("Name", data.getRows().get(i).get("Name"));
						data.getRows().get(i).put("Number", data.getRows().get(i).get("Number"));
						data.getRows().get(i).put("Point", String.format("%.2f",Double.valueOf(data.getRows().get(i).get("Point"))));
						tempDetails.add(data.getRows().get(i));
					}
					SetPanel();
				}
			}else if(markIndex==3){
				action="BillManagement/GetCountItemList";
				Object[] res=NetworkService.getRemoteClient().Call(action, new Object[]{id});
				if(res.length>0){
					DataRecord data=DataRecord.Parse(res[0].toString());
					totalCount=data.getRows().size();
					for(int i=0;i<data.getRows().size();i++){
						data.getRows().get(i).put("GoodsPrice", String.format("%.2f",Double.valueOf(data.getRows().get(i).get("GoodsPrice"))));
						data.getRows().get(i).put("PaidPrice", String.format("%.2f",Double.valueOf(data.getRows().get(i).get("PaidPrice"))));
						data.getRows().get(i).put("Point",  String.format("%.2f",Double.valueOf(data.getRows().get(i).get("Point"))));
						tempDetails.add(data.getRows().get(i));
					}
					SetPanel();
				}
			}
		} catch (Exception e) {
			// Any failure during the call, parse or formatting is passed to ThrowException.
			ThrowException(e);
			e.printStackTrace();
		}
	}

	/**设置数据至listView*/
	private void SetPanel() {
		// The rows are copied inside UpdateView, so listDetails, which the adapter reads, changes
		// only there, right before notifyDataSetChanged.
		Thread thread=new Thread(new Runnable() {

			@Override
			public void run() {
				boolean isFinish=Thread.currentThread().isInterrupted();//判断此次操作是否已被销毁.
				if (!isFinish) {
					UpdateView(new ViewUpdate() {

						@Override
						public void OnUpdate() {
							// Clearing first means a second call replaces the shown rows instead
							// of appending to them.
							listDetails.clear();
							lv.setTotalCount(totalCount);
							for (Map<String, String> map : tempDetails) {
								listDetails.add(map);
							}
							adpDetails.notifyDataSetChanged();
							lv.setScroll(true);
							// With zero rows the list stays empty and the no-data text is shown.
							if(tempDetails.size()==0){
								UpdateView(new ViewUpdate() {
									@Override
									public void OnUpdate() {
										noDataTv.setVisibility(View.VISIBLE);
									}
								});
							}
							DismissProDlg();
						}
					});
				}
			}
		});
		thread.start();
	}

	/**
	 *输入授权码
	 */
	private void ShowUserTokenDialog() {

		// Builds the authorization code dialog from a custom layout; userToken_et is looked up
		// only after show(), once the dialog holds the inflated view.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		android.content.DialogInterface.OnClickListener listener = new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				String userTokenStr=userToken_et.getText().toString().trim();
				// A code that is blank after trimming only shows a toast and makes no server call.
				if(userTokenStr.length()>0){
					Thread thread = new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								SetProDlgCancelable(false);
								ShowProDlg("验证中...");
								String action = "BusinessCenter/CheckUserToken";
								Object[] results = NetworkService.getRemoteClient()
										.Call(action,
												new Object[] {userToken_et.getText().toString().trim(),billType});
								DismissProDlg();
								// A usable reply has at least two values: the first is parsed as a
								// boolean flag and the second is the message shown on failure.
								// Boolean.valueOf is true only for "true" in any letter case.
								if (results != null && results.length > 1) {
									if(Boolean.valueOf(results[0].toString())){
										Undo();
									}else{
										ShowToast(results[1].toString());
									}

								} else {
									ShowToast("服务器连接超时，请重试!");
								}
							} catch (Exception e) {
								ThrowException(e);
							}
						}
					});
					thread.start();
				}else{
					ShowToast("请输入授权码!");
				}
			}
		};
		AlertDialog.Builder positiveBuilder = builder.setPositiveButton(R.string.string_ok,
				listener);
		positiveBuilder.setNegativeButton(R.string.string_cancel, null);
		View formatView = LayoutInflater.from(this).inflate(
				R.layout.billmanagement_repeal_usertoken_dialog, null);
		AlertDialog dlg = positiveBuilder.create();
		dlg.setView(formatView,10,10,10,10);
		dlg.show();
		userToken_et=(EditText)dlg.findViewById(R.id.billmanagement_userToken_edt);
	}

	/**
	 * 撤销
	 */
	private void Undo(){
		// Asks the server to undo the bill; success is the first returned value parsing as true,
		// and the second value holds the failure message.
		String action="BillManagement/UnDo";
		try {
			Object[] res=NetworkService.getRemoteClient().Call(action, new Object[]{billType,billNumber,id});
			if(res.length>0){
				if(Boolean.valueOf(res[0].toString())){
					// A static flag on MainAct records that a bill was undone; isUndo marks the
					// same for this screen.
					MainAct.isCheXiao=true;
					isUndo=true;
					ShowMsgBox("撤销成功", "提示", R.string.button_ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							Intent intent = new Intent();
							// RequestCode 2 and RESULT_OK are passed to the print view so its
							// return matches the check in onActivityResult.
							intent.putExtra("Index", "11");
							intent.putExtra("Action", "BillManagement/UnDoPrintAndroidPos");
							intent.putExtra("Params", new String[]{billNumber,billType});
							intent.putExtra("PrintUtilClassName","NETWORK");
							intent.putExtra("Title", name + "撤销");
							intent.putExtra("RequestCode", 2);
							intent.putExtra("ResultCode", RESULT_OK);
							((NewBaseActivityGroup) getParent()).startSubActivity(
									PrintViewAct.class, intent, true);
						}
					});
				}else{
					ShowMsgBox(res[1].toString(), "提示");
				}
			}
		} catch (Exception e) {
			// The menus are re-enabled only when the call throws; after a server reply they stay
			// as they are.
			menuPrint.setEnabled(true);
			menuRepeal.setEnabled(true);
			e.printStackTrace();
			ThrowException(e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After the undo print returns with code 2 and RESULT_OK, the parent's left button is
		// rewired to go back with the same two codes.
		if(requestCode==2&&resultCode==RESULT_OK){
			((MainGroupAct)getParent()).setLButtonOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final Intent intent = new Intent();
					intent.putExtra("RequestCode", 2);
					intent.putExtra("ResultCode", RESULT_OK);
					UpdateView(new ViewUpdate() {
						@Override
						public void OnUpdate() {
							((NewBaseActivityGroup) getParent()).backToPreviousAct(intent);
						}
					});
				}
			});
		}
	}

	//设置第三方显示名称
	public void getThirdPayParam(){
		// The label defaults to "第三方" and is replaced by the first payment name found in the
		// "Meno" extra, e.g. a Meno containing "支付宝" gives "[支付宝]支付：". 支付宝 is checked first, so it
		// wins when both names appear.
		String thirdName="第三方";
		if(getIntent().getExtras().containsKey("Meno")&&!getIntent().getStringExtra("Meno").equals("")){
			String meno=getIntent().getStringExtra("Meno");
			if(meno.contains("支付宝")){
				thirdName="支付宝";
			}else if(meno.contains("拉卡拉")){
				thirdName="拉卡拉";
			}
		}
		thirthPayNameTv.setText("["+thirdName+"]支付：");
	}
}
