/*
 * Shows the result of a refund, using only the extras of the starting intent. It shows success or
 * failure, the amount followed by 元, the order number, a readable channel name and the current
 * device time. Everything is filled once, in onCreate, after initView has bound the views, so the
 * order of those two calls matters. The button returns to PaymentCalculatorActivity through the
 * parent group.
 */
package draderel.AndroidClient.lakala;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.R;

public class RevokeResultAct extends BaseActivityChild {
	private ImageView revikeImg;
	private TextView revikeTv;
	private TextView revokeOrderNo;
	private TextView revokeTotalPaid;
	private TextView revokePayChannel;
	private TextView revokeTime;
	private LinearLayout ll;
	private Button revokeBtn;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_revike_result);
		initView();
		initData();
	}
	
	private void initData() {
		
		Bundle extras = this.getIntent().getExtras();
		String str = (String) extras.get("res");
		// The check is case-sensitive and looks only at the end of the string. For example,
		// "...True" counts as success, while "...true" or "False" show failure.
		if (str.endsWith("True")) {
			revikeImg.setBackgroundResource(R.drawable.revike_success);
			revikeTv.setText("退单成功");
		}else{
			revikeImg.setBackgroundResource(R.drawable.revike_failure);
			revikeTv.setText("退单失败");
		}
		// String.valueOf turns a missing extra into the text "null", so the amount would read
		// "null元".
		revokeTotalPaid.setText(String.valueOf(extras.get("totalPaid")) + "元");
		revokeOrderNo.setText(String.valueOf(extras.get("orderNo")));
		String paidChannel = this.getIntent().getStringExtra("paidChannel");
		// A channel code not in this list leaves the text the layout gives this view.
		if ("AlipayChannel".equals(paidChannel)) {
			revokePayChannel.setText("支付宝");
		}else if ("WeixinChannel".equals(paidChannel)) {
			revokePayChannel.setText("微信支付");
		}else if ("BaiduChannel".equals(paidChannel)) {
			revokePayChannel.setText("百度钱包");
		}else if ("LakalaChannel".equals(paidChannel)) {
			revokePayChannel.setText("拉卡拉支付");
		}
		// The time shown is when this screen was built on the device, not a time sent with the
		// refund.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");     
		Date   curDate   = new   Date(System.currentTimeMillis());//获取当前时间     
		String time   = formatter.format(curDate);   
		revokeTime.setText(time);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setTitle("退单详情");
	}
	
	private void initView() {
		revikeImg = (ImageView) findViewById(R.id.payment_revike_img);
		revikeTv = (TextView) findViewById(R.id.payment_revike_tv);
		revokeOrderNo = (TextView) findViewById(R.id.payment_revoke_orderNo);
		revokeTotalPaid = (TextView) findViewById(R.id.payment_revoke_totalPaid);
		revokePayChannel = (TextView) findViewById(R.id.payment_revoke_payChannel);
		revokeTime = (TextView) findViewById(R.id.payment_revoke_time);
		ll = (LinearLayout) findViewById(R.id.payment_revoke_ll);
		revokeBtn = (Button) findViewById(R.id.payment_revoke_btn);
		
		revokeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//返回支付界面
				((MainGroupAct) RevokeResultAct.this.getParent()).backToPreviousAct(new Intent(getApplicationContext(),PaymentCalculatorActivity.class));
			}
		});
	}
}
