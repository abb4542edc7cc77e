/*
 * Freezes or unfreezes part of a member's stored value. The screen shows the card id and the
 * current available, shop-frozen and total-frozen values from intent extras, and a spinner picks
 * the operation. Save checks the entered amount against a limit, then calls the
 * FreezingMemberValue action on a worker thread with the member guid, the amount at two decimals
 * and a "1"/"0" flag. The result is shown on the UI thread, and on success the parent group
 * switches to MainAct, passing back RequestCode and RESULT_OK. Cancel returns to the previous
 * activity in the group.
 */
package draderel.AndroidClient.BusinessCenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Locale;

import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.UI.MenuItem;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;

/**
 * 冻结解冻储值界面
 *
 */

public class FreezingValueAct extends BaseActivityChild {
	/**冻结解冻返回按钮 */
	private MenuItem onBtn, cancelBtn;
	/**下拉选择框 */
	private Spinner checkSp;
	/**操作储值、可用储值、本店冻结储值、总冻结储值 */
	private EditText valueEd, canUseValueEd, theShopValueEd, theTotalValueEd;
	/**会员Guid*/
	private String memberGuid;
	/**会员卡ID*/
	private TextView cardIdTv;
	/**冻结解冻方式为 */
	private String[] checkStr = {"储值冻结","储值解冻"};
	/**冻结解冻操作标识 */
	private String freezedOperate;
	/**接口 */
	private String action = "BusinessCenter/FreezingMemberValue";
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.businesscenter_freezingvalue); //设置内容与布局
		initView(); //初始化视图
		setClick(); //设置单击事件
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The title is always the freeze label, whatever the spinner later selects.
		setTitle(checkStr[0]); //设置标题
	}
	
	/**
	 * 初始化控件
	 */
	public void initView(){
		// Sent unchanged as the first request parameter.
		memberGuid = this.getIntent().getStringExtra("memberGuid"); //获取会员ID
		cardIdTv = (TextView)findViewById(R.id.freezing_cardid_tv); //会员卡号
		cardIdTv.setText(this.getIntent().getStringExtra("cardId"));
		checkSp = (Spinner)findViewById(R.id.freezing_sp); //选框
		valueEd = (EditText)findViewById(R.id.freezing_valueEd); //储值
		canUseValueEd = (EditText)findViewById(R.id.freezing_canUseValueEd); //可用储值
		// These display strings are re-read from the intent as numbers at save time, not from the
		// edit fields.
		canUseValueEd.setText(this.getIntent().getStringExtra("value"));
		theShopValueEd = (EditText)findViewById(R.id.freezing_theShopValueEd); //本店冻结
		theShopValueEd.setText(this.getIntent().getStringExtra("FreezedValue"));
		theTotalValueEd = (EditText)findViewById(R.id.freezing_totalValueEd); //总店冻结
		theTotalValueEd.setText(this.getIntent().getStringExtra("TotalFreezedValue"));
		
		onBtn = (MenuItem)findViewById(R.id.freezing_save_btn); //保存
		cancelBtn = (MenuItem)findViewById(R.id.freezing_cancel_btn); //取消
		//下拉菜单
		ArrayAdapter<String> checkAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, 
				checkStr);
		checkAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		checkSp.setAdapter(checkAdapter);
	}
	
	public void setClick(){
		onBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Empty text is rejected here. Non-numeric text is rejected below before any
				// comparison.
				if(valueEd.getText().toString().equals("")){
					ShowMsgBox("储值不能为空！", "提示", "确定", null);
				}else{
					String operate;
					// Spinner position 0 (freeze) maps to the flag "1"; every other position maps
					// to "0" (unfreeze).
					freezedOperate = checkSp.getSelectedItemPosition()==0 ? "1":"0";
					if(freezedOperate.equals("1"))operate = checkStr[0];
					else operate = checkStr[1];
					
					double enteredValue;
					try {
						enteredValue = Double.parseDouble(valueEd.getText().toString());
					} catch (NumberFormatException e) {
						ShowMsgBox("储值格式不正确！", "提示", "确定", null);
						return;
					}
					// Rounding to two decimals with Locale.US keeps '.' as the decimal separator,
					// so parsing back works in any device locale; for example, 3.456 becomes
					// "3.46" and then 3.46.
					double operationValue = Double.parseDouble(String.format(Locale.US, "%.2f", enteredValue)); 
					// The "value" and "FreezedValue" extras must be numeric strings, because they
					// are parsed here without a try block.
					double availableValue = Double.parseDouble(String.format(Locale.US, "%.2f", Double.parseDouble(FreezingValueAct.this.getIntent().getStringExtra("value")))); //可用储值
					double storeFreezingValue = Double.parseDouble(String.format(Locale.US, "%.2f",Double.parseDouble(FreezingValueAct.this.getIntent().getStringExtra("FreezedValue")))); //本店储值
					
					//冻结储值
					if("1".equals(freezedOperate)){ 
						// The limit uses rounded values: with 100.00 available, an entry of
						// 100.004 rounds to 100.00 and passes, while 100.01 is rejected.
						if(operationValue > availableValue){
							ShowMsgBox("冻结储值不能超过会员的当前可用储值！", "提示", "确定", null); 
							return;
						}
					}else if ("0".equals(freezedOperate)) { //解冻值
						// Unfreezing is limited by this store's frozen value, not the total frozen
						// value.
						if(operationValue > storeFreezingValue){
							ShowMsgBox("解冻储值不能超过本店冻结储值！", "提示", "确定", null);
							return;
						}
					}
					
					ShowProDlg("正在"+operate+"...");
					
					// Final copies let the worker thread and the dialog callback use the values
					// chosen at click time.
					final String operationName = operate;
					final String operationAmount = String.format(Locale.US, "%.2f", operationValue);
					

					new Thread() {
						public void run() {
							try {						
								// Sends the rounded operationValue that was checked against
								// the limit.
								Object[] result = NetworkService.getRemoteClient()
	    								.Call(action, 
	    										new Object[] { memberGuid, operationAmount,
	    										freezedOperate });    
								// Logs each returned element together with the operation name.
								for(int i=0;i<result.length;i++){
									SplashScreen.myLog(i+"---"+operationName+"----> " + result[i]);
								}
								UpdateView(new ViewUpdate() {

									@Override
									public void OnUpdate() {
										// The message reads success only when result[0] has the
										// exact string form "true"; the response must contain at
										// least one element.
										ShowMsgBox(operationName+(result[0].toString().equals("true")?"成功":"失败"), operationName, 
												"确定", new DialogInterface.OnClickListener() { 

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														if(Boolean.parseBoolean(result[0].toString())){
	    													Intent intent = new Intent();
	    											
	    											// Forwards the caller's request code, or -1 if there
	    											// was none, so MainAct can tell which request
	    											// finished.
	    											intent.putExtra("RequestCode", FreezingValueAct.this.getIntent().
	    													getIntExtra("RequestCode", -1));
	    											intent.putExtra("ResultCode", Activity.RESULT_OK);
	    											((NewBaseActivityGroup) getParent()).startSubActivity(MainAct.class,
	    													intent, false,true);
	    											}
													}
												});
										// Dismisses the progress dialog right after the result box
										// is shown, whatever the outcome.
										DismissProDlg();
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
								// Errors from the network call or result handling are passed to
								// ThrowException.
								ThrowException(e);
							}
						}
					}.start();
				}
			}
		});
		// Goes back within the activity group without sending any request.
		cancelBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				((NewBaseActivityGroup) getParent()).backToPreviousAct();
			}
		});
	}
	
}
