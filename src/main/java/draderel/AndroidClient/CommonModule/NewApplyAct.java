package draderel.AndroidClient.CommonModule;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import draderel.AndroidClient.Cashier.bean.GetPayReq;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Mglobal;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Statistics.MainAct;

/**
 * 移动支付开通申请页 of the checkout screen (NewCheckOutAct). Opened when a mobile payment could not be
 * started. It shows the terms and the papers needed for the chosen payment, lets Alipay be applied
 * for on the server's page, and offers a one-penny trial paid through NewCheckOutAct.
 * The "thirdpayType" extra is the pay type code ("0" Alipay, "2" WeChat, "3" Baidu wallet) or its
 * name ("支付宝支付", "微信支付", "百度钱包").
 */
public class NewApplyAct extends BaseActivityChild {
	public static final String onePenny = "0.01";
	private Button applyBtn, oneTestBtn;
	private WebView applyWebView;
	private String title = "";
	private String thirdpayType = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applyact_layout);
		initView();
		setOnclick();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setTitle(title);
		setButtonContent("返回");
	}

	/**
	 * The code for a pay type given as code or name; "" when it is neither Alipay, WeChat nor
	 * Baidu wallet.
	 */
	public static String getThirdpayCode(String type) {
		if (type == null) {
			return "";
		}
		if (type.equals("0") || type.contains("支付宝")) {
			return "0";
		} else if (type.equals("2") || type.contains("微信")) {
			return "2";
		} else if (type.equals("3") || type.contains("百度")) {
			return "3";
		}
		return "";
	}

	private void initView() {
		thirdpayType = getThirdpayCode(getIntent().getStringExtra("thirdpayType"));
		applyWebView = (WebView) findViewById(R.id.apply_notic_tv);
		applyBtn = (Button) findViewById(R.id.applyact_menuConfirm_apply);
		oneTestBtn = (Button) findViewById(R.id.applyact_menuConfirm_test);

		int htmlId = 0;
		if (thirdpayType.equals("0")) {
			title = "【支付宝】开通申请";
			htmlId = R.string.apply_alipay;
		} else if (thirdpayType.equals("2")) {
			title = "【微信】开通申请";
			htmlId = R.string.apply_weixin;
		} else if (thirdpayType.equals("3")) {
			title = "【百度钱包】开通申请";
			htmlId = R.string.apply_baidu;
		}
		// Only Alipay has an apply page on the server; the others can only be tried.
		if (!thirdpayType.equals("0")) {
			applyBtn.setVisibility(View.GONE);
		}
		// Without a known type there is nothing to try either.
		if (htmlId == 0) {
			oneTestBtn.setVisibility(View.GONE);
		} else {
			applyWebView.loadDataWithBaseURL("", getString(htmlId), "text/html", "UTF-8", "");
		}
		applyWebView.setVisibility(View.VISIBLE);
	}

	private void setOnclick() {
		applyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.putExtra("title", title);
				it.putExtra("url", "http://" + getResources().getStringArray(R.array.serverAddress)[0]
						+ "/Interface/MobileClient/AlipayApply.aspx?Account=" + Mglobal.getBusinessAccount());
				((NewBaseActivityGroup) getParent()).startSubActivity(MainAct.class, it, true);
			}
		});
		oneTestBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onePennyExperience();
			}
		});
	}

	/**
	 * [一分钱体验]: a 0.01 payment paid wholly by the chosen mobile payment, with no member; the
	 * checkout screen sends it and shows its QR code.
	 */
	private void onePennyExperience() {
		if (NewCheckOutAct.context == null) {
			ShowToast("请从结账界面发起体验");
			return;
		}
		GetPayReq getPayReq = new GetPayReq();
		getPayReq.setMemberGuid("");
		getPayReq.setTotalMoney(onePenny);
		getPayReq.setTotalPaid(onePenny);
		getPayReq.setPaidMoney("0");
		getPayReq.setPaidPoint("0");
		getPayReq.setPaidValue("0");
		getPayReq.setPaidThirdpay(onePenny);
		getPayReq.setThirdpayType(thirdpayType);
		getPayReq.setSmallMoney("0");
		getPayReq.setMeno("[一分钱体验]");
		getPayReq.setPayCode("");
		if (thirdpayType.equals("0")) {
			getPayReq.setPayTypeName("支付宝[一分钱体验]");
		} else if (thirdpayType.equals("2")) {
			getPayReq.setPayTypeName("微信[一分钱体验]");
		} else if (thirdpayType.equals("3")) {
			getPayReq.setPayTypeName("百度钱包[一分钱体验]");
		}
		NewCheckOutAct.context.payAction(getPayReq);
	}
}
