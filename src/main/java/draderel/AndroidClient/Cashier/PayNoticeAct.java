package draderel.AndroidClient.Cashier;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.CommonModule.NewCodeAct;
import draderel.AndroidClient.CommonModule.sweepNoticeAct;
import draderel.AndroidClient.Components.BaseActivity;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.R;

/**
 * Shows the result of a payment (success with order number, time and pay type, or failure with the
 * reason) over the current screen. It is started with startActivity, not inside the group. When
 * the operator closes it, the screen that made the bill is told the result so it can play the
 * sound, print and send coupons:
 * <ul>
 * <li>"lakala": bank card payment of CashierAct, whose lakalaPrint prints the receipt;</li>
 * <li>"commonPay" true: an ordinary payment; the module named by the AddValue / AddCount /
 * ManualPoint / MemberConsume flag finishes it (AddValue through the "CommonPayAddvalue"
 * broadcast), without a flag CashierAct does;</li>
 * <li>"commonPay" false: the final status of a code payment polled by GetOrderStatusService; the
 * code screen in front of the group (CodeAct of CashierAct, or NewCodeAct of the modules) takes the
 * result;</li>
 * <li>no "commonPay" extra: only a notice, nothing else happens.</li>
 * </ul>
 */
public class PayNoticeAct extends BaseActivity {
	/**
	 * Broadcast that hands an ordinary payment's result to AddValue.MainAct.
	 */
	public static final String ACTION_ADD_VALUE_COMMON_PAY = "CommonPayAddvalue";

	private boolean status;
	private String message;
	private boolean closed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_notice);
		Intent intent = getIntent();
		status = intent.getBooleanExtra("status", false);
		message = extra("message");
		if (message.length() == 0) {
			message = extra("msg");
		}

		// A result polled by the service ends the poll and any scan-pay screen waiting for it.
		if (intent.hasExtra("commonPay") && !intent.getBooleanExtra("commonPay", false)) {
			stopService(new Intent("Cashier.GetOrderStatusService").setClass(this,
					GetOrderStatusService.class));
			sweepNoticeAct.closeWaiting();
		}

		ImageView img = (ImageView) findViewById(R.id.pay_notice_img);
		TextView msgTv = (TextView) findViewById(R.id.pay_notice_msg_tv);
		TextView moneyTv = (TextView) findViewById(R.id.pay_notice_money_tv);
		View sucLl = findViewById(R.id.pay_notice_suc_ll);
		TextView ordernoTv = (TextView) findViewById(R.id.pay_notice_orderno_tv);
		TextView ordertimeTv = (TextView) findViewById(R.id.pay_notice_ordertime_tv);
		TextView paytypeTv = (TextView) findViewById(R.id.pay_notice_paytype_tv);
		TextView failsTv = (TextView) findViewById(R.id.pay_notice_fails_tv);
		Button closeBtn = (Button) findViewById(R.id.pay_notice_fails_btn);

		moneyTv.setText(extra("totalPay"));
		if (status) {
			img.setImageResource(R.drawable.payment_sucessful);
			msgTv.setText("支付成功");
			sucLl.setVisibility(View.VISIBLE);
			failsTv.setVisibility(View.GONE);
			ordernoTv.setText("订单号：" + extra("orderNo"));
			ordertimeTv.setText("交易时间：" + extra("orderTime"));
			paytypeTv.setText("支付方式：" + extra("payType").trim());
		} else {
			img.setImageResource(R.drawable.pay_fails);
			msgTv.setText("支付失败");
			sucLl.setVisibility(View.GONE);
			failsTv.setVisibility(View.VISIBLE);
			failsTv.setText(message);
		}
		closeBtn.setText("确定");
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
	}

	@Override
	public void onBackPressed() {
		close();
	}

	/**
	 * Hands the result on (once) and closes the notice.
	 */
	private void close() {
		if (!closed) {
			closed = true;
			deliverResult();
		}
		finish();
	}

	private void deliverResult() {
		Intent intent = getIntent();
		final String orderNo = extra("orderNo");
		final String orderTime = extra("orderTime");
		final String getPoint = extra("getPoint");
		final String payType = extra("payType");
		final String sendPhoneNum = extra("sendPhoneNum");
		final DataRecord couponDR = (DataRecord) intent.getSerializableExtra("couponDR");

		if (intent.getBooleanExtra("lakala", false)) {
			if (CashierAct.cashierAct != null) {
				CashierAct.cashierAct.lakalaPrint(status, orderNo, getPoint, orderTime);
			}
			return;
		}
		if (!intent.hasExtra("commonPay")) {
			return;
		}

		if (intent.getBooleanExtra("commonPay", false)) {
			if (intent.getBooleanExtra("AddValue", false)) {
				Intent broadcast = new Intent(ACTION_ADD_VALUE_COMMON_PAY);
				broadcast.putExtra("status", status);
				broadcast.putExtra("message", message);
				broadcast.putExtra("orderNo", orderNo);
				broadcast.putExtra("couponDR", couponDR);
				broadcast.putExtra("sendPhoneNum", sendPhoneNum);
				sendBroadcast(broadcast);
			} else if (intent.getBooleanExtra("AddCount", false)) {
				final String billNumber = intent.hasExtra("billNumber") ? extra("billNumber") : orderNo;
				// The module methods below query the server, so they run off the main thread.
				new Thread() {
					@Override
					public void run() {
						if (draderel.AndroidClient.AddCount.MainAct.context != null) {
							draderel.AndroidClient.AddCount.MainAct.context.addCountCommonMethod(status,
									billNumber, message);
						}
					}
				}.start();
			} else if (intent.getBooleanExtra("ManualPoint", false)) {
				new Thread() {
					@Override
					public void run() {
						if (draderel.AndroidClient.ManualPoint.MainAct.context != null) {
							draderel.AndroidClient.ManualPoint.MainAct.context.manualPointCommonMethod(status,
									message, orderNo, couponDR, sendPhoneNum);
						}
					}
				}.start();
			} else if (intent.getBooleanExtra("MemberConsume", false)) {
				new Thread() {
					@Override
					public void run() {
						if (draderel.AndroidClient.MemberConsume.MainAct.context != null) {
							draderel.AndroidClient.MemberConsume.MainAct.context.endpayAction_common(status,
									message, orderNo, couponDR, sendPhoneNum);
						}
					}
				}.start();
			} else if (CashierAct.cashierAct != null) {
				CashierAct.cashierAct.mobilePaymentCommonMethod(status, message, getPoint, payType);
			}
			return;
		}

		// A polled result goes to the code screen the group shows.
		Activity current = MainGroupAct.mainGroupAct != null ? MainGroupAct.mainGroupAct.getCurrentActivity() : null;
		if (current instanceof CodeAct) {
			CodeAct.isSuccess = status;
			CodeAct.message = message;
			CodeAct.type = payType;
			CodeAct.totalPay = extra("totalPay");
			CodeAct.operateTime = orderTime;
			CodeAct.billNumber = orderNo;
			((CodeAct) current).endMobilePaymentPayAction(getPoint, orderNo);
		} else if (current instanceof NewCodeAct) {
			// NewCodeAct.onResume runs the end step of the flagged module once this notice closes;
			// rule count has no flag there and is ended here.
			NewCodeAct.isSuccess = status;
			NewCodeAct.message = message;
			NewCodeAct.billNumber = orderNo;
			NewCodeAct.operateTime = orderTime;
			NewCodeAct.telephone = sendPhoneNum;
			NewCodeAct.couponDr = couponDR;
			NewCodeAct.reutrnOne = intent.getBooleanExtra("reutrnOne", false);
			NewCodeAct.payFailure = true;
			NewCodeAct.fromMemberConsume = intent.getBooleanExtra("MemberConsume", false);
			NewCodeAct.fromManualPoint = intent.getBooleanExtra("ManualPoint", false);
			NewCodeAct.fromAddValue = intent.getBooleanExtra("AddValue", false);
			NewCodeAct.fromAddCount = intent.getBooleanExtra("AddCount", false);
			NewCodeAct.paySuc = true;
			NewCodeAct.Isfirst = true;
			if (intent.getBooleanExtra("AddRuleCount", false)) {
				((NewCodeAct) current).endAddRuleCountPayAction();
			}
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
