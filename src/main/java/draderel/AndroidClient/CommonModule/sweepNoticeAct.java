package draderel.AndroidClient.CommonModule;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import draderel.AndroidClient.Cashier.GetOrderStatusService;
import draderel.AndroidClient.Components.BaseActivity;
import draderel.AndroidClient.R;

/**
 * Notice for a payment by the code the customer shows (the cashier scanned it). It is started with
 * startActivity once the bill was submitted with that pay code. If the server refused it
 * ("status" false) the reason is shown. Otherwise the customer may still have to confirm on the
 * phone, so it shows "waiting for payment" and has GetOrderStatusService poll the order; the
 * service opens PayNoticeAct with the final status, which closes this screen (closeWaiting) and
 * hands the result to the code screen. The module flags (MemberConsume, ManualPoint, AddValue,
 * AddCount, AddRuleCount), couponDR, sendPhoneNum and reutrnOne are passed on to the service.
 */
public class sweepNoticeAct extends BaseActivity {
	private static final String SERVICE_ACTION = "Cashier.GetOrderStatusService";
	private static final String[] MODULE_FLAGS = { "MemberConsume", "ManualPoint", "AddValue", "AddCount",
			"AddRuleCount" };

	/**
	 * The screen that is waiting for a polled result, or null.
	 */
	private static sweepNoticeAct waiting;

	private boolean polling = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sweep_noticeact);
		Intent intent = getIntent();
		boolean status = intent.getBooleanExtra("status", intent.getBooleanExtra("issuccess", false));

		ImageView img = (ImageView) findViewById(R.id.pay_notice_img);
		TextView msgTv = (TextView) findViewById(R.id.pay_notice_msg_tv);
		TextView payMoneyTv = (TextView) findViewById(R.id.pay_money);
		TextView moneyTv = (TextView) findViewById(R.id.pay_notice_money_tv_l);
		TextView waitTv = (TextView) findViewById(R.id.wait_pay);
		TextView failsTv = (TextView) findViewById(R.id.pay_notice_fails_tv);
		Button btn = (Button) findViewById(R.id.pay_notice_fails_btn);

		String payType = extra("payType");
		payMoneyTv.setText("支付金额：");
		moneyTv.setText(extra("totalPay"));

		if (status && extra("orderNo").length() > 0) {
			img.setImageResource(R.drawable.wait_pay);
			msgTv.setText((payType + " 等待付款").trim());
			waitTv.setVisibility(View.VISIBLE);
			waitTv.setText("正在等待顾客确认付款...");
			failsTv.setVisibility(View.GONE);
			btn.setText("取消等待");
			startPolling();
		} else {
			img.setImageResource(R.drawable.pay_fails);
			msgTv.setText("支付失败");
			waitTv.setVisibility(View.GONE);
			failsTv.setVisibility(View.VISIBLE);
			failsTv.setText(extra("msg").length() > 0 ? extra("msg") : "支付未完成");
			btn.setText("确定");
		}
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}

	private void startPolling() {
		Intent intent = getIntent();
		Intent service = new Intent(SERVICE_ACTION).setClass(this, GetOrderStatusService.class);
		service.putExtra("orderNo", extra("orderNo"));
		service.putExtra("totalPay", extra("totalPay"));
		service.putExtra("payType", extra("payType"));
		service.putExtra("sweepNoticeAct", true);
		service.putExtra("reutrnOne", intent.getBooleanExtra("reutrnOne", false));
		boolean fromModule = false;
		for (String flag : MODULE_FLAGS) {
			if (intent.getBooleanExtra(flag, false)) {
				service.putExtra(flag, true);
				fromModule = true;
			}
		}
		if (intent.hasExtra("couponDR")) {
			service.putExtra("couponDR", intent.getSerializableExtra("couponDR"));
		}
		service.putExtra("sendPhoneNum", extra("sendPhoneNum"));
		if (fromModule) {
			// Tells NewCodeAct that its print screen follows a scan payment.
			NewCodeAct.fromSweepNoticeAct = true;
		}
		polling = true;
		waiting = this;
		startService(service);
	}

	@Override
	public void onBackPressed() {
		cancel();
	}

	/**
	 * Closes the screen; while waiting, the poll is stopped too.
	 */
	private void cancel() {
		if (polling) {
			polling = false;
			stopService(new Intent(SERVICE_ACTION).setClass(this, GetOrderStatusService.class));
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		if (waiting == this) {
			waiting = null;
		}
		super.onDestroy();
	}

	/**
	 * Closes the screen waiting for a polled result, if any; the poll is left to its owner.
	 */
	public static void closeWaiting() {
		sweepNoticeAct act = waiting;
		waiting = null;
		if (act != null) {
			act.polling = false;
			act.finish();
		}
	}

	/**
	 * The string extra of that name, or "" when it is missing.
	 */
	private String extra(String name) {
		String value = getIntent().getStringExtra(name);
		return TextUtils.isEmpty(value) ? "" : value;
	}
}
