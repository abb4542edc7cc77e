/*
 * Shows one order's details, all read from Intent extras, and offers a refund for that order. A
 * channel code becomes a user-facing name. The refund area appears only when the status extra is
 * "支付成功". A click sends the order number to the remote "Cashier/RevokeOrderNote" call on a
 * background thread and reports the reply in a message box.
 */
package draderel.AndroidClient.lakala;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;

/**
 * 付款类型详情
 * 
 */
public class PaymentContentDetailAct extends BaseActivityChild implements
		OnClickListener {
	// 定义所有控件
	private Button revokeBtn;
	private TextView totalPaidTv, paidChannelTv, createTimeTv, orderNoTv,
			operationAccountTv, operationStoreNameTv;
	private LinearLayout ll;

	// 初始化数据
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_content_detail);
		initView();
	}

	/*
	 * 设置标题名字
	 * 
	 * @see draderel.AndroidClient.Components.BaseActivityChild#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		setTitle("订单明细");
	}

	// 关联控件,初始化
	private void initView() {
		totalPaidTv = (TextView) findViewById(R.id.payment_content_detail_totalPaid);
		paidChannelTv = (TextView) findViewById(R.id.payment_content_detail_payChannel);
		createTimeTv = (TextView) findViewById(R.id.payment_content_detail_createTime);
		orderNoTv = (TextView) findViewById(R.id.payment_content_detail_orderNo);
		operationAccountTv = (TextView) findViewById(R.id.payment_content_detail_userAccount);
		operationStoreNameTv = (TextView) findViewById(R.id.payment_content_detail_storeName);
		ll = (LinearLayout) findViewById(R.id.payment_detail_ll);
		revokeBtn = (Button) findViewById(R.id.payment_content_revoke);
		initData();
	}

	private void initData() {
		/*
		 * 设置paidChannelTv，因为付款的渠道直接返回是：AlipayChannel，WeixinChannel，
		 * BaiduChannel，LakalaChannel, 所以必须要知道那个渠道，要给用户看
		 */
		String paidChannel = getIntent().getStringExtra("paidChannel");
		totalPaidTv.setText(getIntent().getStringExtra("totalPaid"));
		if ("AlipayChannel".equals(paidChannel)) {
			paidChannelTv.setText("支付宝");
		} else if ("WeixinChannel".equals(paidChannel)) {
			paidChannelTv.setText("微信支付");
		} else if ("BaiduChannel".equals(paidChannel)) {
			paidChannelTv.setText("百度钱包");
		} else if ("LakalaChannel".equals(paidChannel)) {
			paidChannelTv.setText("拉卡拉支付");
		}
		createTimeTv.setText(getIntent().getStringExtra("createTime"));
		orderNoTv.setText(getIntent().getStringExtra("orderNo"));
		operationAccountTv.setText(getIntent().getStringExtra(
				"operationUserAccount"));
		operationStoreNameTv.setText(getIntent()
				.getStringExtra("operationStoreName"));
		String status = getIntent().getStringExtra("status");
		// 只有支付成功，才能设置退款按钮可见
		if ("支付成功".equals(status)) {
			// Any other status, or a missing one, leaves the refund area in its layout visibility.
			ll.setVisibility(View.VISIBLE);
		}
	}

	/*
	 * 執行退款請求
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// The button is disabled before the request so that repeated taps during a refund do not
		// send it twice.
		revokeBtn.setClickable(false);
		ShowProDlg("正在退款，请稍候...");
		new Thread() {
			@Override
			public void run() {
				try {
					// WebService的方法名
					String action = "Cashier/RevokeOrderNote";
					// 获取传递过来的订单号，即退款的那个订单号
					String orderNo = getIntent()
							.getStringExtra("orderNo");
					// 调用WebService接口（传送orderNo参数）
                    Object[] results = NetworkService.getRemoteClient().Call(
                            action, new Object[] { orderNo });
					// The reply is read as a pair: results[0] is the success flag as text, and
					// results[1] is the message shown in the box.
					if (results.length > 0) {
						// 取消退款提示框
						DismissProDlg();
						// Boolean.valueOf is true only for "true", ignoring case. Any other text
						// counts as a failed refund.
						if (Boolean.valueOf(results[0].toString())) {
							// 返回true，退款成功，弹出退款消息框
							ShowMsgBox(String.valueOf(results[1]), "退款成功");
						} else {
							// 否则退款失败，弹出退款消息框
							ShowMsgBox(String.valueOf(results[1]), "退款失败");
						}
					}
				} catch (Exception e) {
					// Failures in the call are passed to the inherited ThrowException handler and
					// not shown as a refund result.
					ThrowException(e);
					e.printStackTrace();
				}
			}
		}.start();
	}
}
