/*
 * Lets the user look up coupons by phone number, coupon number, scanned code or member card, show
 * them in a list, and then either redeem the checked ones here or pass them back to the checkout
 * screen. InitComponent reads the launching intent's extras (type, memberGuid, totalPaid,
 * goodsItemGuids, data), and these decide the mode: type 1 hides the member-card controls and
 * loads that member's coupons at once. Each lookup runs GetCoupon on a worker thread, which calls
 * the remote ECoupon/GetCoupon_ForConsume service and posts list changes through UpdateView. The
 * shared list of maps is the state that the adapter, the item-click handler, the count dialog and
 * the confirm button all read and write. In type 1, confirm checks the selection, and
 * getCouponUsedNeedPwd then fetches the password setting before opening checkout; otherwise cut
 * submits the checked coupons to ECoupon/UseCoupon.
 */
package draderel.AndroidClient.UsedCoupon;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.CommonModule.NewCheckOutAct;
import draderel.AndroidClient.CommonModule.ReadCardAct;
import draderel.AndroidClient.Components.Adapter.UsedCouponAdapter;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.CallbackMethods;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.Decode.BarcodeScannerActivity;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.UI.MenuItem;
import draderel.AndroidClient.Components.UI.NumericBox;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;
import draderel.AndroidClient.tools.UtilTool;

/**
 * Runs as a child of a NewBaseActivityGroup: every navigation casts getParent() to that group, so
 * this activity must be started as one of its sub-activities.
 */
public class MainAct extends BaseActivityChild {
	// 列表
	private TextView countTv;
    private ListView lvCoupon;
    /**
     * Row models for the adapter, one Hashtable per coupon with keys such as Id, IsChecked,
     * CutCount, FLAG and IsValid; the contents are swapped in place with clear and addAll so the
     * adapter keeps the same list reference.
     */
    private List<Map<String, Object>> list;
    /**
     * Raw rows from the latest GetCoupon response; the posted count update reads this field, not a
     * local copy.
     */
    private DataRecord couponList;
    // 列表适配器
    private UsedCouponAdapter adapter;
    private TableLayout tableLa;
    // 菜单-读卡片
    private MenuItem readCard;
    // 会员Guid
    private String memberGuid = "";
    /**
     * Mode from the intent: 1 picks coupons for the checkout screen for a known member; any other
     * value, 0 by default, redeems the checked coupons here through cut.
     */
    private int type = 0;
    // 菜单-确认
    private MenuItem menuConfirm;    
    // 支付的金额
    public static double totalPaid ;
    // 数字框
    private NumericBox numericBox;
    // 当前点击的那项
    private int currentPos;
    // 商品项的guid
    private String goodsItemGuids;
    // 优惠券号或手机号输入框
    private EditText couponCodeOrMobile;
    private Handler couponHandler;
    // 消费声音         
	private MediaPlayer mediaPlayer;
	/**
	 * Set on a worker thread from the CouponUsedNeedPwd parameter and sent to checkout as an
	 * extra; it keeps its last value, false at start, if the server returns nothing.
	 */
	private boolean isNeedPassWprd = false;//使用优惠券是否需要验证密码的标识
    /**
     * 会员信息数据
     */
    private DataRecord memberInfo;
    // ---------------------------------------------------------------------------------------//

    // Called when the activity is first created.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);       
        setContentView(R.layout.usedcoupon_main);
        // Must run after setContentView, because every findViewById inside it resolves against the
        // usedcoupon_main layout.
        InitComponent();
    }

	@Override
	protected void onResume() {
        super.onResume();
        setTitle("使用优惠券");
        setButtonContent("返回");       
        // Registered again on each resume because onDestroy clears it; the group's menu action
        // opens the barcode scanner with request code 1, so its result is handled the same way as
        // the scan button's.
        setMenuListener(new CallbackMethods(){		
			@Override
			public void Callback() {
        		Intent intent = new Intent();
        		intent.setClass(MainAct.this, BarcodeScannerActivity.class);
        		startActivityForResult(intent, 1);
			}
		});
        // 取焦点
        UpdateView(new ViewUpdate(){
        	@Override
        	public void OnUpdate(){
        		UtilTool.getFocus(couponCodeOrMobile);
        	}
        });

	}
	@Override
	protected void onDestroy(){
		// The consume sound is only created when no wired headset was on at start-up, so the
		// player can be null here.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
		// Clears the menu callback so the group does not keep a listener that refers to this
		// destroyed activity.
		setMenuListener(null);    		
	}
    // 初始化菜单列表
    private void InitComponent() {
    	tableLa = (TableLayout)findViewById(R.id.tableLa_member);
    	countTv = (TextView) findViewById(R.id.usecoupon_count_tv);
    	// 读会员卡读卡器按钮
    	readCard = (MenuItem) findViewById(R.id.CmenuRead);
    	// When the memberGuid extra is absent, memberGuid stays an empty string, and
    	// initMemberInfo then skips its remote call.
    	type = getIntent().getIntExtra("type", 0);
    	if(null != getIntent().getStringExtra("memberGuid")){
    		memberGuid = getIntent().getStringExtra("memberGuid");
    	}
    	// 查询
    	couponCodeOrMobile = (EditText) findViewById(R.id.couponNumber);
    	// 未插耳机时创建消费提示音
		if(!mAudioManager.isWiredHeadsetOn())
			mediaPlayer = MediaPlayer.create(this, R.raw.consume);

        Button search = (Button) findViewById(R.id.Csearch);
        search.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The lookup runs on a new thread because GetCoupon blocks on the remote call;
				// empty or whitespace-only input shows a message instead.
				if (couponCodeOrMobile.getText().toString().trim().length() > 0) {
					new Thread( new Runnable(){
						public void run() {
							GetCoupon(couponCodeOrMobile.getText().toString().trim(), "", "手机号或优惠券号不存在!");
						}
					}).start();
				} else
					ShowMsgBox("输入的号码不能为空", "提示");
			}
		});
        
        // -1 marks that no amount was passed; GetCoupon then sends an empty amount string instead
        // of a number.
        totalPaid =  getIntent().getDoubleExtra("totalPaid", -1);
        goodsItemGuids = getIntent().getStringExtra("goodsItemGuids");
        // 优惠券列表
        lvCoupon = (ListView) findViewById(R.id.CouponList);
        list = new ArrayList<Map<String, Object>>();
        adapter = new UsedCouponAdapter(this, list,totalPaid);
        // 购物车的数据
        @SuppressWarnings("unchecked")
        ArrayList<Map<String, Object>> selected = (ArrayList<Map<String, Object>>)getIntent().getSerializableExtra("data");   
        // 已选择中的优惠券Guid
        ArrayList<String> couponGuids = new ArrayList<String>();
    	// Ids of coupons already chosen earlier (the "data" extra) are collected for
    	// setSelectedGuids; a missing or empty extra gives an empty list.
    	if(null != selected && selected.size() > 0){
    		for(Map<String, Object> map : selected){
    			couponGuids.add(String.valueOf(map.get("Id")));
    		}
    	}
    	adapter.setSelectedGuids(couponGuids);
        // In mode 1 the member is already known, so the search header and the card reader are
        // hidden and that member's coupons load on a background thread.
        if(type == 1){
        	tableLa.setVisibility(View.GONE);
        	readCard.setVisibility(View.GONE);
        	setMemberCouponInfo();
        }
        lvCoupon.setAdapter(adapter);
        lvCoupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 判断 卡券是否可用
				if(Boolean.valueOf(list.get(position).get("IsValid").toString())){
					if(list.get(position).get("FLAG").toString().equals("1")){
						currentPos = position;
						ShowFormatDialog();
					}
					else{
						ShowToast(list.get(position).get("Reason").toString());
					}
				}
				else{
					// For a row marked invalid, FLAG "0" shows the server Reason. Any other FLAG
					// compares the row's CouponType with that of the first checked coupon to
					// choose the message.
					if(!list.get(position).get("FLAG").toString().equals("0")){
						
						// 收集已选择的券
						ArrayList<Map<String, Object>> couponItems = new ArrayList<Map<String, Object>>();
						for(Map<String, Object> item : list){
							if(Boolean.valueOf(item.get("IsChecked").toString()))
								couponItems.add(item);
						}
						// 已选择的第一张券的类型
						String firstCouponType = couponItems.get(0).get("CouponType").toString();
						if(couponItems.size() > 0){
							// 类型不一样
							if (!firstCouponType.equals(list.get(position).get("CouponType").toString()))
								ShowToast("只能使用一种优惠券");
							else
								ShowToast("当前订单金额不足该券使用");
						}
					}
					else 
						ShowToast(list.get(position).get("Reason").toString());
				}
			}
		});
        // 扫描按钮
        ImageButton btnScan = (ImageButton)findViewById(R.id.Camera_btn);
        // Same scan flow as the menu callback: request code 1, with the result delivered as the
        // cardId extra.
        btnScan.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
        		intent.setClass(MainAct.this, BarcodeScannerActivity.class);
        		startActivityForResult(intent, 1);
			}
		});
        readCard.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ReadCard();
			}
		});
        menuConfirm = (MenuItem) findViewById(R.id.CmenuOk);
        menuConfirm.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// 传值  返回结账页面
				if(type == 1){
	        		// Only rows whose IsChecked reads as true are passed on, in list order.
	        		ArrayList<Map<String, Object>> selected = new ArrayList<Map<String, Object>>();
	        		for(Map<String, Object> item : list){
	        			if(Boolean.valueOf(item.get("IsChecked").toString()))
	        				selected.add(item);
	        		}
					// With nothing selected, the user goes back to checkout with ResultCode RESULT_OK and
					// RequestCode 3, and no coupon data.
					if(selected.size() == 0){
						Intent intent = new Intent();
		        		intent.putExtra("RequestCode", 3);
		        		intent.putExtra("ResultCode", Activity.RESULT_OK);
		        		((NewBaseActivityGroup)getParent()).startSubActivity(NewCheckOutAct.class, intent, false, true);						
		        		return;
					}
					
					// 如果总余额小于0，提示需要满足总金额
	        		if(adapter.surplusMoney < 0){
	        			// surplusMoney is held by the adapter and changes as checks and counts
	        			// change; a negative value stops the handoff to checkout here.
	        			ShowMsgBox("订单金额需满足优惠券最低使用金额，请重新选择张数！", "提示", "确定", null);
	        			return;
	        		}
					// This local String shadows the int field type inside this block only. The
					// first selected coupon's type sets the rule: type "3", the discount kind,
					// allows just one coupon.
					String type = selected.get(0).get("CouponType").toString();
	        		// 判断类型是否为折扣
	        		if("3".equals(type) && selected.size() >1){
	        			ShowMsgBox("折扣券只能使用一张，请选择重新选择！", "提示", "确定", null);
	        			return;
	        		}
	        		// 查询是否需要验证密码
	        		getCouponUsedNeedPwd(selected);
				}
				else{
					// Disabled to block repeated submits. cut enables it again when no rows
					// qualify, when its confirm box is cancelled or dismissed, and after the
					// remote call ends.
					v.setEnabled(false);
					// 消费
					cut();
				}
			}
		});
    }
    
    // 修改优惠券使用张数的对话框
    private void ShowFormatDialog(){
    	View view = LayoutInflater.from(this).inflate(R.layout.usedcoupon_modify_dialog, null);
		TextView useTv = (TextView) view.findViewById(R.id.usecoupon_dialog_useCondition);
		TextView valueTv = (TextView) view.findViewById(R.id.usecoupon_dialog_couponvalue_tv);
		TextView txtTitle = (TextView) view.findViewById(R.id.usecoupon_dialog_title);
		TextView txtCount = (TextView) view.findViewById(R.id.usecoupon_dialog_enabledCount);
		Button okBtn = (Button) view.findViewById(R.id.usedcoupon_modify_dialog_view_ok_btn);
		Button cancleBtn = (Button) view.findViewById(R.id.usedcoupon_modify_dialog_view_calcel_btn);		
		numericBox =  (NumericBox) view.findViewById(R.id.usecoupon_dialog_numbericBox);
		numericBox.setMinNumber(1);
		// The count is limited to 1 through the row's EnabledCount; for example, EnabledCount 3
		// allows 1, 2 or 3.
		numericBox.setMaxNumber(Integer.valueOf(list.get(currentPos).get("EnabledCount").toString()));
		// 记录使用次数
		final int count = Integer.parseInt(list.get(currentPos).get("CutCount").toString());
		numericBox.setText(list.get(currentPos).get("CutCount").toString());
		// A formatted minimum of "0" means the coupon has no minimum spend; otherwise the label is
		// 满 followed by the formatted minimum.
		if(UtilTool.deductZeroAndPoint(list.get(currentPos).get("MinConsumeValue").toString()).equals("0"))
			useTv.setText("无门槛");
		else
			useTv.setText("满" + UtilTool.deductZeroAndPoint(list.get(currentPos).get("MinConsumeValue").toString()));
		txtTitle.setText(list.get(currentPos).get("Title").toString());
		valueTv.setText(UtilTool.deductZeroAndPoint(list.get(currentPos).get("CouponValue").toString()));
		txtCount.setText(list.get(currentPos).get("EnabledCount").toString());
		final Dialog builder = new Dialog(this, R.style.dialog_background);
		builder.setTitle("优惠券详情");
		builder.setContentView(view);
		builder.show();
		// Sizing is applied after show(): the width is Global.getWidth() minus 30, and the height
		// is the window's current attribute height minus 50.
		builder.getWindow().setLayout(Global.getWidth() + -30, builder.getWindow().getAttributes().height-50);
		okBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// 按原使用张数调整剩余金额
				adapter.addSurplusMoney(currentPos, count);
				// The new count is stored as an Integer, whereas GetCoupon stores strings; every
				// reader calls toString(), so both forms parse the same way.
				int cutCount = Integer.valueOf(numericBox.getText().toString());
				list.get(currentPos).put("CutCount", cutCount);
				// 单机确定的时候需要将复选框取消
				list.get(currentPos).put("IsChecked", "false");
				adapter.notifyDataSetChanged();
				builder.cancel();
			}			
		});
		cancleBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				builder.cancel();				
			}			
		});
    }
    /**
     * 根据手机号、优惠券编号或会员Guid查询优惠券信息
     * @param codeOrMobile
     * @param memberguid
     * @param promotion 没有优惠券时的提示
     */
    private void GetCoupon(String codeOrMobile, String memberguid, String promotion) { 	
    	
    	try {            
    		// 查看是否为空 
            if (!"".equals(codeOrMobile) || !"".equals(memberguid)) {
                
            	// Reached when either the code or the member guid is non-empty; if both are empty
            	// the method returns with no message at all. It runs on the caller's worker
            	// thread, and only list and view changes go through UpdateView.
            	ShowProDlg("正在查询...");
                // 调用远程接口
                String functionName = "ECoupon/GetCoupon_ForConsume";
                Object[] results;
                // A non-negative totalPaid is sent as text, so 58.5 becomes "58.5"; the default -1
                // sends "" instead.
                if(totalPaid >= 0)
                	results = NetworkService.getRemoteClient().Call(functionName, new Object[] {goodsItemGuids, codeOrMobile, memberguid,String.valueOf(totalPaid) });
                else
                	results = NetworkService.getRemoteClient().Call(functionName, new Object[] {goodsItemGuids, codeOrMobile, memberguid,"" });                
                // An empty result array skips to the failure toast near the end.
                if (results.length > 0) {
                    // 顾客电子券记录
                	couponList = DataRecord.Parse(results[0].toString());
                	// 输出日志
                	for (int i = 0; i < couponList.getRows().size(); i++) {
						for(String names : couponList.getRow(i).keySet()){
							SplashScreen.myLog(i + " 获取电子卷---> " + names + " == " + couponList.getRow(i).get(names));
						}
					}
                	// The count label is updated for every response; when zero rows arrive the
                	// list is emptied too, so earlier coupons do not stay on screen.
                	UpdateView(new ViewUpdate(){

						@Override
						public void OnUpdate() {
							countTv.setText("总数量：" + couponList.getRows().size());
							if(couponList.getRows().size() <= 0){
								list.clear();
								adapter.notifyDataSetChanged();
							}
						}
                		
                	});
                	// 判断优惠券的个数
                	if (couponList.getRows().size() <=0) {
                		DismissProDlg();
                        ShowToast(promotion);
                        return;
                    }
                	else{                		
                		// The list is replaced here once rows are found. A search with no results
                		// returns earlier, after the list above has been cleared and the
                		// count label set to zero.
                		final List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
                		for (Map<String, String> row : couponList.getRows()) {
                			SplashScreen.myLog("有效期------>" + row.get("EndDate"));
                			// EndDate must match yyyy/MM/dd HH:mm:ss; any other format makes parse
                			// throw, and the catch below then ends the whole lookup.
                			SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");   
                			Date date = format.parse(row.get("EndDate"));
                			String durationTime ;
            				// getYear counts from 1900 and getMonth from 0, so both are shifted
            				// back. Years after 2100 show 永久有效; otherwise no zero padding is
            				// added, so month 3 day 7 prints as year-3-7.
            				if(date.getYear() + 1900 > 2100){
            					durationTime = "永久有效";
            				}
            				else{
            					durationTime = String.format("%s-%s-%s",date.getYear() + 1900, date.getMonth() + 1,date.getDate());
            				}
            				// Hashtable rejects null values, so a row missing Id, Title,
            				// EnabledCount, CouponValue, CouponType or Reason throws
            				// NullPointerException here; only MinConsumeValue gets a "0" default.
            				Map<String, Object> item = new Hashtable<String, Object>();
            				item.put("Id", row.get("Id"));
            				item.put("DurationTime",durationTime);
            				item.put("Title", row.get("Title"));
            				item.put("EnabledCount", row.get("EnabledCount"));
            				item.put("IsChecked", false);
            				item.put("CouponValue", row.get("CouponValue"));
            				item.put("CouponType", row.get("CouponType"));
            				item.put("Reason", row.get("Reason"));
            				if(row.get("MinConsumeValue") != null)
            					item.put("MinConsumeValue", row.get("MinConsumeValue"));
            				else
            					item.put("MinConsumeValue", "0");
            				// FLAG "1" gives a usable row with a default count of 1; any other
            				// value is stored as FLAG "0" with count 0, which cut skips because it
            				// needs a count above 0.
            				if(row.get("FLAG").equals("1")){
            					// true表示可用
            					item.put("IsValid", true);
            					item.put("CutCount", "1");
            					item.put("FLAG", "1");
            				}
            				else{
            					item.put("IsValid", false);
            					item.put("CutCount", "0");
            					item.put("FLAG", "0");
            				}
            				found.add(item);
						}
                		DismissProDlg();
                		if(found.size() <= 0 && type == 0)
            				ShowMsgBox("您还没有获得电子券，请先去进行消费来获取电子券...", null, R.string.string_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}, R.string.string_cancel, null);
                		// found is a final local list, so the UI thread replaces the list contents
                		// in one step and then refreshes the adapter.
                		UpdateView(new ViewUpdate(){ 
							@Override
							public void OnUpdate() {
								list.clear();
								list.addAll(found);
								adapter.notifyDataSetChanged();
							}
                		});
                	} 
                	return;
                }
                // Reached only when the server returned an empty result array.
                DismissProDlg();
                ShowToast("加载优惠券失败!");
            }

        } catch (Exception ex) {
           
            ThrowException(ex);
            ex.printStackTrace();
        }
    }
    
    /**
     * 消费使用优惠券
     */
    private void cut() {
    	 // Builds a two-column table (CouponSendId, CutCount) from checked rows with a count above
    	 // 0; for example, a checked row with Id A and CutCount 2 adds the row (A, 2).
    	 final DataRecord usedCouponCounts = new DataRecord();
    	 usedCouponCounts.AddColumns("CouponSendId", "CutCount");          
         for (int i = 0; i < list.size(); i++) {
             if (Boolean.valueOf(list.get(i).get("IsChecked").toString())
                     && Integer.valueOf(list.get(i).get("CutCount").toString()) > 0) {
                 List<String> row = new ArrayList<String>();
                 row.add(String.valueOf(list.get(i).get("Id")));
                 row.add(String.valueOf(list.get(i).get("CutCount")));
                 try {
                     usedCouponCounts.AddRow(row);
                 } catch (Exception e) {

                     ThrowException(e);
                     e.printStackTrace();
                 }

             }
         }

         // Nothing qualifies, so the button that the confirm handler disabled is enabled again.
         if (usedCouponCounts.getRows().size() <= 0) {
             ShowToast("请选择要使用的优惠券,并设置大于0的使用数量!");
             menuConfirm.setEnabled(true);
         } else{
             ShowMsgBox("确定消费?", "提示",
                     R.string.string_ok, new DialogInterface.OnClickListener() {
                         @Override
                         public void onClick(DialogInterface dialog, int which) {
                            // UseCoupon runs off the UI thread, and the progress dialog is made
                            // non-cancelable before the call.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        SetProDlgCancelable(false);
                                        ShowProDlg("正在提交信息...");
                                        String functionName = "ECoupon/UseCoupon";
                                        Object[] results = NetworkService.getRemoteClient().Call(
                                                functionName, new Object[]{usedCouponCounts.toString()});

                                        DismissProDlg();
                                        // results[0] holds the success flag as text; on failure,
                                        // results[1] holds the message that is shown.
                                        if (results.length > 0) {
                                            if (Boolean.parseBoolean(results[0].toString())) {
                                                
                                				// Pressing OK or cancelling the success box both
                                				// return to the previous activity in the group.
                                				ShowMsgBox("优惠劵消费成功！",
                                						"提示", R.string.string_ok, new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog, int which) {
																((NewBaseActivityGroup) getParent()).backToPreviousAct();
															}
														},
                                						new DialogInterface.OnCancelListener() {
															@Override
															public void onCancel(DialogInterface dialog) {
																((NewBaseActivityGroup) getParent()).backToPreviousAct();
															}
														});                                                
                                            } else {
                                            	ShowToast(results[1].toString());
                                            }
                                        }

                                    } catch (Exception ex) {

                                        ThrowException(ex);
                                        ex.printStackTrace();
                                    } finally {
                                    	// Runs after success, failure or an exception, and enables
                                    	// the button again on the UI thread.
                                    	UpdateView(new ViewUpdate(){
											@Override
											public void OnUpdate() {
												menuConfirm.setEnabled(true);
											}
                                    		
                                    	});
                                    }
                                }
                            }).start();
                        }
                     }, R.string.string_cancel, new DialogInterface.OnClickListener() {
                         @Override
                         public void onClick(DialogInterface dialog, int which) {
                             menuConfirm.setEnabled(true);
                         }
                     }, new DialogInterface.OnCancelListener() {
                         @Override
                         public void onCancel(DialogInterface dialog) {
                             menuConfirm.setEnabled(true);
                         }
                     });
        	}
		}

    // 读取会员卡
    protected void ReadCard() {
        // Opens the card reader with RequestCode 0, with this class as both source and target;
        // onActivityResult treats request code 0 as a card read that carries memberGuid.
        final Intent intent = new Intent();
		intent.putExtra("targetActivity", "draderel.AndroidClient.UsedCoupon.MainAct");
       	intent.putExtra("SourceActivity", "draderel.AndroidClient.UsedCoupon.MainAct");
       	intent.putExtra("RequestCode", 0);
   		intent.putExtra("IsDestroy", false);
        intent.putExtra("startNewActivity", false);
        UpdateView(new ViewUpdate(){

			@Override
			public void OnUpdate() {
				((NewBaseActivityGroup)getParent()).startSubActivity(ReadCardAct.class, intent,true);
			}});
		
    }
    /**
     * 设置会员信息
     */
    public void setMemberCouponInfo(){
		// Member details load first, then the coupons for that member guid, in that order on one
		// background thread.
		new Thread(new Runnable() {
			public void run() {
				initMemberInfo();
				GetCoupon("", memberGuid, "该会员没有优惠券!");
			}
		}).start();
    }

	@Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
    	// Request 0 is the card reader: a new memberGuid reloads the member info and that member's
    	// coupons.
    	if(requestCode == 0){
    		switch(resultCode){
	    		case Activity.RESULT_OK:
	    			memberGuid = data.getStringExtra("memberGuid");
	    			setMemberCouponInfo();
					break;			
	    		default:
	    			break;
    		}
    	}
    	else if (requestCode == 1){
    		switch(resultCode){
    		case Activity.RESULT_OK:
    			// Request 1 is the barcode scanner: the scanned cardId is placed in the input box
    			// and looked up as a code or phone number.
    			couponCodeOrMobile.setText(data.getStringExtra("cardId"));
    			new Thread( new Runnable(){
    				public void run() {
    					GetCoupon(data.getStringExtra("cardId"), "", "手机号或优惠券号不存在!");
    				}
    			}).start();
    			break;
    		default:
    			break;
    		}
    	}
    }

    private void initMemberInfo() {
    	// Skipped when no member guid is known. A blank result leaves memberInfo unchanged, and
    	// the posted update returns early while it is still null.
    	if(memberGuid.trim().length() > 0){
    		String functionName = "BusinessCenter/GetMemberInfo";
    		try{
    			Object[] results = NetworkService.getRemoteClient().Call(functionName, new Object[] { memberGuid });
    			if(results.length > 0 && results[0].toString().length() > 0){    				
    				memberInfo = DataRecord.Parse(results[0].toString());				
    			}
    			UpdateView(new ViewUpdate(){
					@Override
					public void OnUpdate() {
						if(memberInfo == null) return;
						// Only the first row of the member record fills the card id, name, group
						// and duration labels.
						Map<String, String> map = memberInfo.getRow(0);
		                ((TextView) findViewById(R.id.CCardId)).setText(map.get("CardId"));
		                ((TextView) findViewById(R.id.CName)).setText(map.get("TrueName"));    
		                ((TextView) findViewById(R.id.CLevel)).setText(map.get("MemberGroupName"));
		                ((TextView) findViewById(R.id.CTime)).setText(map.get("DurationTime"));
	
					}});		            
    		}
    		catch(Exception ex){    			
    			ThrowException(ex);
    			ex.printStackTrace();
    		}
    	}    	
    }
    /**
	 * 查询使用优惠券是否需要密码，然后跳转到结账页
	 * @param selected
	 */
	public void getCouponUsedNeedPwd(final ArrayList<Map<String, Object>> selected){
		new Thread(){			
			@Override
			public void run() {
				try{					
					String functionName = "SetLogic/GetParameterValueByName";
					// Reads the CouponUsedNeedPwd setting; if the array is empty, isNeedPassWprd
					// keeps its previous value.
					Object[] result = NetworkService.getRemoteClient().Call(functionName,new Object[]{"CouponUsedNeedPwd"});
					for(int i = 0; i < result.length; i++){
						SplashScreen.myLog("使用电子券是否需要密码---> " + result[i]);
					}
					if(result.length > 0){
						isNeedPassWprd = Boolean.parseBoolean(result[0].toString());
					}
					UpdateView(new ViewUpdate(){
						@Override
						public void OnUpdate() {
							Intent intent = new Intent();
							// Sends back the RequestCode that launched this screen, or -1 if it
							// had none.
							intent.putExtra("RequestCode", getIntent().getIntExtra("RequestCode", -1));
							intent.putExtra("ResultCode", Activity.RESULT_OK);
							double sumDiscount = 0;
							for(Map<String,Object> item : selected){
								String count = item.get("CutCount").toString();
								String price = item.get("CouponValue").toString();
								// Sums CutCount times CouponValue over the selection; for example,
								// counts 2 and 1 with values 10 and 5.5 give 25.5. toString()
								// reads CutCount whether it was stored as a String or an Integer.
								sumDiscount += Integer.parseInt(count) *  Double.parseDouble(price);
								
							}
							intent.putExtra("sumDiscount",sumDiscount);
							intent.putExtra("data", selected);
							intent.putExtra("isNeedPassWprd", isNeedPassWprd);
							intent.putExtra("title", "使用优惠券");
			        		((NewBaseActivityGroup)getParent()).startSubActivity(NewCheckOutAct.class, intent, false, true);
						}});				
				}
				catch(Exception e){
					// A network or parse failure goes to ThrowException, and checkout is not
					// opened.
					ThrowException(e);
					e.printStackTrace();
				}				
			}}.start();
	}   
	protected void AsyncLoadCouponInfo(Object ref, Object[] results) {
	}

}
