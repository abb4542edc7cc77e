/*
 * Lets the user view and edit eight payment-channel credential fields and store them on the
 * server. onCreate binds the fields and opens a progress dialog. When the entry animation
 * completes, a background thread calls "Cashier/GetPaymentParameterData" and fills the fields on
 * the UI thread. The parent's right title button, wired in onResume, sends all eight trimmed
 * values as a one-row DataRecord to "Cashier/SetPaymentParameterData", and the reply decides which
 * message is shown. The same field order is shared by the column names, the loaded list and the
 * EditText array.
 */
package draderel.AndroidClient.lakala;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;
import draderel.AndroidClient.tools.UtilTool;

public class PaymentParametersSettingAct extends BaseActivityChild {
	
	private EditText firstEdt; //支付宝合作身份ID
	private EditText secondEdt;//支付宝MD5公私密钥
	private EditText thirdEdt; //微信公众账号身份唯一标识
	private EditText forthEdt;//微信商户号身份标识
	private EditText fifthEdt;//微信子商户号身份标识
	private EditText sixthEdt;//微信商户号支付密钥
	private EditText seventhEdt;//百度钱包商户号
	private EditText eighthEdt;//百度钱包合作密钥
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_parameters_setting);
		// The dialog cannot be cancelled. It is closed in the UI update that follows a load.
		ShowProDlg("正在加载用户信息，请稍候...");
		SetProDlgCancelable(false);
		initView();
	}
	
	@Override
	public void OnAnimationCompleted() {
		initData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setTitle("参数设置");

		setRImage(android.R.color.transparent);
		setRText("保存");
		((MainGroupAct) this.getParent()).setRButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 保存参数设置
				checkAndConfirm();
			}
		});
	}
	
	private void  initView() {
		firstEdt = (EditText) findViewById(R.id.alipay_identity_ID_edt);
		secondEdt = (EditText) findViewById(R.id.alipay_MD5_private_secret_edt);
		thirdEdt = (EditText) findViewById(R.id.wechat_public_identity_unique_mark_edt);
		forthEdt = (EditText) findViewById(R.id.wechat_business_identity_mark_edt);
		fifthEdt = (EditText) findViewById(R.id.wechat_son_business_identity_mark_edt);
		sixthEdt = (EditText) findViewById(R.id.wechat_business_pay_key_edt);
		seventhEdt = (EditText) findViewById(R.id.baidu_purse_business_mark_edt);
		eighthEdt = (EditText) findViewById(R.id.baidu_purse_cooperation_key_edt);
		
		
	}

	/**
	 * 保存参数设置
	 */
	private void checkAndConfirm() {
		ShowProDlg("正在保存数据，请稍候...");
		UtilTool.HideSoftInputFromWindow(this);
		SetProDlgCancelable(false);
		// The remote call runs off the UI thread. The field text is read from this thread too.
		new Thread() {
			@Override
			public void run() {
				try {
					DataRecord dr=new DataRecord();
					// The column order must match the value order in AddRow below, since values
					// are paired with columns by position.
					dr.AddColumns("AlipayPartner","AlipayPrivatekey","WeixinAppId","WeixinMchId","WeixinSubMchId","WeixinPayKey","BaiduSpNo","BaiduPayKey");
					dr.AddRow(
							firstEdt.getText().toString().trim(),
							secondEdt.getText().toString().trim(),
							thirdEdt.getText().toString().trim(),
							forthEdt.getText().toString().trim(),
							fifthEdt.getText().toString().trim(),
							sixthEdt.getText().toString().trim(),
							seventhEdt.getText().toString().trim(),
							eighthEdt.getText().toString().trim()
							);
					String action="Cashier/SetPaymentParameterData";
					Object[] results =NetworkService.getRemoteClient().Call(action, new Object[] {
						dr.toString()
						});
					// updateUi reads results[0] and results[1], so a non-empty reply is expected
					// to carry at least two elements.
					if(results.length > 0){
						updateUi(results);
					}
				} catch (Exception e) {
					ThrowException(e);
					e.printStackTrace();
				}
			}
		}.start();
	}
	/**
	 * 更新界面的方法
	 * @param results 
	 */
	protected void updateUi(final Object[] results) {
		UpdateView(new ViewUpdate() {
			@Override
			public void OnUpdate() {
				// results[0] is read as a boolean flag and results[1] is the message shown to the
				// user.
				String judgeParameter = results[0].toString();
				String message= results[1].toString();
				// Boolean.parseBoolean ignores case: "True" counts as success, while "false", "0"
				// or any other text shows only the message.
				if (!Boolean.parseBoolean(judgeParameter)) {
					ShowMsgBox(message, "提示", "确定", null);
				} else if (Boolean.parseBoolean(judgeParameter)) {
					// On success, pressing OK calls backToPreviousAct twice, leaving two levels of
					// the parent group.
					ShowMsgBox(message, "提示", "确定",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog, int which) {
								((NewBaseActivityGroup) getParent()).backToPreviousAct();
								((NewBaseActivityGroup) getParent()).backToPreviousAct();
							}
						});
				}
				// The dialog is dismissed in both branches, after the message box is shown.
				DismissProDlg();
			}
		});
	}

	/**
	 * 初始化数据的方法
	 */
	private void initData(){
		new Thread() {
			@Override
			public void run() {
				try {
					String action="Cashier/GetPaymentParameterData";
					Object[] results =NetworkService.getRemoteClient().Call(action, new Object[] {
							 });
					if(results.length > 0){
						// Only the first row of the returned record is read.
						DataRecord dataRecord=DataRecord.Parse(results[0].toString());
						final List<String> list = new ArrayList<String>();
						//支付宝
						list.add((String)dataRecord.getRow(0).get("AlipayPartner"));  
						list.add((String)dataRecord.getRow(0).get("AlipayPrivatekey")); 
						
						//微信
						list.add((String)dataRecord.getRow(0).get("WeixinAppId")); 
						list.add((String)dataRecord.getRow(0).get("WeixinMchId")); 
						list.add((String)dataRecord.getRow(0).get("WeixinSubMchId")); 
						list.add((String)dataRecord.getRow(0).get("WeixinPayKey")); 
						
						//百度
						list.add((String)dataRecord.getRow(0).get("BaiduSpNo")); 
						list.add((String)dataRecord.getRow(0).get("BaiduPayKey")); 
						
						UpdateView(new ViewUpdate() {
							@Override
							public void OnUpdate() {
								// This array lists the fields in the same order the values were
								// added to the list, so setData pairs them by index.
								EditText [] edts = new EditText[] {firstEdt,secondEdt,thirdEdt,forthEdt,fifthEdt,sixthEdt,seventhEdt,eighthEdt};
								setData(edts, list);
								DismissProDlg();
							}
						});
					} else {
						DismissProDlg();
					}
				} catch (Exception e) {
					ThrowException(e);
					e.printStackTrace();
				}
			}
		}.start();
		
	}
	/**
	 * 将非空数据填入对应的输入框
	 * @param edts;
	 * @param dataList;
	 */
	private void setData(EditText[] edts, List<String> dataList) {
		// The loop is fixed at eight, so both the array and the list need at least eight entries.
		// A null or empty value leaves that field's current text unchanged.
		for (int i =0; i<8; i++) {
			if (dataList.get(i) != null && !"".equals(dataList.get(i))) {
				edts[i].setText(dataList.get(i));
			}
		}
	}
	
	
}
