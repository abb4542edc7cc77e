/*
 * Edits the weachart payment parameters in one of two exclusive modes chosen by two check boxes:
 * mode 0 uses the three fields in clearEditTexts, mode 1 uses sonEdit. initData finds the views
 * through the host activity and wires the boxes so that checking one unchecks the other, while
 * onUpdate fills the fields and mode from the map PayParameterSetAct passes in. Saving runs
 * uploadParameter on a new thread, which sends only the checked mode's columns and shows the
 * server's reply.
 */
package draderel.AndroidClient.lakala.payparameters;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;

/**
 * @Description:微信支付参数设置
 */
public class WeachartFrag extends BaseFragment {
	private LinearLayout weachartPar;
	private BaseActivityChild activityChild;
	/**
	 * Index 0 is the merchant box (mode 0), index 1 the sub-merchant box (mode 1); once either
	 * changes, the listeners leave one checked and the other unchecked.
	 */
	private CheckBox[] checkBoxs = new CheckBox[2];
	private TextView quickOpenText, saveText;
	/**
	 * Order is app id, merchant id, pay key; onUpdate and uploadParameter rely on these indexes.
	 */
	private ClearEditText[] clearEditTexts = new ClearEditText[3];
	private ClearEditText sonEdit;
	private Map<String, String> weachartMap = new HashMap<>();

	/**
	 * Must run after initData has bound the views. Both branches fill all four fields alike and
	 * differ only in the checked box and which fields are enabled; a WeixinPayInterfaceType other
	 * than "0" or "1", such as the "" given for a missing value, leaves the boxes and fields
	 * untouched.
	 */
	public void onUpdate(Map<String, String> map) {
		this.weachartMap = map;
		SplashScreen.myLog("--------->>> WeixinPayInterfaceType = " +weachartMap.get("WeixinPayInterfaceType"));
		weachartPar.setVisibility(View.VISIBLE);
		if (weachartMap.get("WeixinPayInterfaceType").equals("0")) {
			checkBoxs[0].setChecked(true);
			checkBoxs[1].setChecked(false);
			for (int i = 0; i < clearEditTexts.length; i++) {
				clearEditTexts[i].setEnabled(true);
			}
			sonEdit.setEnabled(false);
			clearEditTexts[0].setText(weachartMap.get("WeixinAppId"));
			clearEditTexts[1].setText(weachartMap.get("WeixinMchId"));
			clearEditTexts[2].setText(weachartMap.get("WeixinPayKey"));
			sonEdit.setText(weachartMap.get("WeixinSubMchId"));
		} else if (weachartMap.get("WeixinPayInterfaceType").equals("1")) {
			checkBoxs[1].setChecked(true);
			checkBoxs[0].setChecked(false);
			for (int i = 0; i < clearEditTexts.length; i++) {
				clearEditTexts[i].setEnabled(false);
			}
			sonEdit.setEnabled(true);
			clearEditTexts[0].setText(weachartMap.get("WeixinAppId"));
			clearEditTexts[1].setText(weachartMap.get("WeixinMchId"));
			clearEditTexts[2].setText(weachartMap.get("WeixinPayKey"));
			sonEdit.setText(weachartMap.get("WeixinSubMchId"));
		}
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return LayoutInflater.from(mActivity).inflate(R.layout.fragment_weachatpay, container, false);
	}

	@Override
	protected void initData() {
		super.initData();
		activityChild = (BaseActivityChild) mActivity;
		// Views are looked up in the whole activity rather than in this fragment's view, so these
		// ids must not be reused by the other pages.
		weachartPar = (LinearLayout) mActivity.findViewById(R.id.weachart_lineparent);
		checkBoxs[0] = (CheckBox) mActivity.findViewById(R.id.weachatpay_chx_merchant);
		checkBoxs[1] = (CheckBox) mActivity.findViewById(R.id.weachatpay_chx_merchant_son);
		clearEditTexts[0] = (ClearEditText) mActivity.findViewById(R.id.weachart_edit_gzh);
		clearEditTexts[1] = (ClearEditText) mActivity.findViewById(R.id.weachart_edit_sfh);
		clearEditTexts[2] = (ClearEditText) mActivity.findViewById(R.id.weachart_edit_zfmy);
		sonEdit = (ClearEditText) mActivity.findViewById(R.id.weachart_edit_zsfh);
		quickOpenText = (TextView) mActivity.findViewById(R.id.weachart_quickly_open);
		saveText = (TextView) mActivity.findViewById(R.id.weachatpay_save);

		// 商户
		checkBoxs[0].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking enables the three merchant fields and unchecks the other box, whose
				// listener disables sonEdit; unchecking does the reverse.
				if (isChecked) {
					for (int i = 0; i < clearEditTexts.length; i++) {
						clearEditTexts[i].setEnabled(true);
					}
					checkBoxs[1].setChecked(false);
				} else {
					for (int i = 0; i < clearEditTexts.length; i++) {
						clearEditTexts[i].setEnabled(false);
					}
					checkBoxs[1].setChecked(true);
				}
			}
		});

		// 子商户
		checkBoxs[1].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Mirror of the merchant box; setChecked with an unchanged state fires no
				// listener, so the two listeners calling each other stop after one round.
				if (isChecked) {
					checkBoxs[0].setChecked(false);
					sonEdit.setEnabled(true);
				} else {
					sonEdit.setEnabled(false);
					checkBoxs[0].setChecked(true);
				}
			}
		});

		// 保存
		saveText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// uploadParameter makes a blocking network call, so it runs off the UI thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						uploadParameter();
					}
				}).start();
			}
		});

		// 快速开通
		quickOpenText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The host's parent must be a NewBaseActivityGroup, which opens WeachartDirectory
				// as a sub-activity.
				Intent intent = new Intent();
				((NewBaseActivityGroup) activityChild.getParent()).startSubActivity(WeachartDirectory.class, intent, true);

			}
		});
	}

	/** 上传参数 **/
	private void uploadParameter() {
		activityChild.ShowProDlg("正在保存数据，请稍候...");
		String action = "Cashier/SetPaymentParameterData";
		DataRecord dr = new DataRecord();
		try {
			// WeixinPayInterfaceType is sent as 0 or 1 with only that mode's fields; if neither
			// box is checked the record has no columns and is still sent.
			if (checkBoxs[0].isChecked()) {
				dr.AddColumns("WeixinAppId", "WeixinMchId", "WeixinPayKey", "WeixinPayInterfaceType");
				dr.AddRow(clearEditTexts[0].getText().toString().trim(), clearEditTexts[1].getText().toString().trim(), clearEditTexts[2].getText().toString().trim(), 0);
			} else if (checkBoxs[1].isChecked()) {
				dr.AddColumns("WeixinSubMchId", "WeixinPayInterfaceType");
				dr.AddRow(sonEdit.getText().toString().trim(), 1);
			}
			// The record is sent as its string form; results[1] holds the message shown to the
			// user.
			Object[] results = NetworkService.getRemoteClient().Call(action, dr.toString());
			if (results.length > 0) {
				activityChild.ShowMsgBox(results[1].toString(), "提示", "确定", null);
				activityChild.DismissProDlg();
			}
		} catch (Exception e) {
			// Any failure closes the progress dialog and shows a fixed retry message instead of
			// the server's.
			activityChild.DismissProDlg();
			activityChild.ShowMsgBox("保存失败，请稍后重试", "提示", "确定", null);
			e.printStackTrace();
		}
	}

}
