/*
 * Sends a chosen coupon in a chosen quantity to one or more comma-separated mobile numbers. Once
 * the entry animation ends, the sendable coupons are fetched asynchronously into a spinner and a
 * text-to-id map. Numbers are typed in or appended from the barcode scanner, which both the camera
 * button and the menu open with request code 1. Confirm disables itself, validates the input and
 * sends on a background thread. On success the parent activity group goes back a screen, and the
 * button is re-enabled whatever the outcome.
 */
package draderel.AndroidClient.SendCoupon;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.CallbackMethods;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.Communication.RPCCallBack;
import draderel.AndroidClient.Components.Decode.BarcodeScannerActivity;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.UI.MenuItem;
import draderel.AndroidClient.Components.Utility;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;
import draderel.AndroidClient.tools.UtilTool;

public class MainAct extends BaseActivityChild {
	private Button sendCameraBtn;
	private EditText edtMobile;
	private EditText edtCount;
	private Spinner spnCoupon;
	private MenuItem menuConfirm;
	private ArrayAdapter<String> couponAdapter;

	/**
	 * Keyed by display text: two coupons with the same text show twice in the spinner but map to
	 * the last id. Stays null until the first load completes.
	 */
	private Map<String, String> couponList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendcoupon_main);
		InitComponents();
	}

	@Override
	public void OnAnimationCompleted() {
		// The progress dialog shown here is dismissed inside the update posted by
		// AsyncLoadCouponList.
		ShowProDlg("加载优惠券...");
		LoadCouponList();
		super.OnAnimationCompleted();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setTitle("发送优惠券");
		setButtonContent("返回");
		// The shared menu opens the scanner just like the camera button. onDestroy clears it so
		// the menu stops calling into this activity.
		setMenuListener(new CallbackMethods() {

			@Override
			public void Callback() {
				Intent intent = new Intent();
				intent.setClass(MainAct.this, BarcodeScannerActivity.class);
				startActivityForResult(intent, 1);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		setMenuListener(null);
	}

	private void InitComponents() {
		sendCameraBtn = (Button) findViewById(R.id.send_camera_btn);
		edtMobile = (EditText) findViewById(R.id.sendCoupon_mobile_edt);
		edtCount = (EditText) findViewById(R.id.sendCoupon_sendCount_edt);
		spnCoupon = (Spinner) findViewById(R.id.sendCoupon_selectCoupon_spn);
		spnCoupon.setPrompt("请选择发送的优惠券");

		sendCameraBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainAct.this, BarcodeScannerActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		menuConfirm = (MenuItem) findViewById(R.id.menuConfirm);
		menuConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling first blocks double taps. The button comes back here on a validation
				// failure, or from SendCoupon's finally block.
				v.setEnabled(false);
				if (CheckInput()) {
					SendCoupon();
				} else {
					v.setEnabled(true);
				}
			}
		});

	}

	private void LoadCouponList() {
		String action = "ECoupon/GetStoreCanSendCoupon";
		try {
			NetworkService.getRemoteClient().CallAsync(action, new Object[] {},
					new RPCCallBack() {
						@Override
						public void CallBack(Object obj, Object[] results) {
							AsyncLoadCouponList(obj, results);
						}
					}, null);

		} catch (Exception e) {
			ThrowException(e);
			e.printStackTrace();
		}
	}

	private void AsyncLoadCouponList(Object obj, Object[] results) {
		final List<String> items = new ArrayList<String>();
		// Hashtable refuses null keys and values, so every row must carry both "text" and "id".
		couponList = new Hashtable<String, String>();
		if (results.length > 0 && results[0].toString().length() > 0) {
			DataRecord cpList = DataRecord.Parse(results[0].toString());
			for (Map<String, String> row : cpList.getRows()) {
				couponList.put(row.get("text"), row.get("id"));
				items.add(row.get("text"));
			}
		} else {
			// The placeholder gets id "0", which CheckInput refuses as "no coupon to send".
			couponList.put("暂无优惠券", "0");
			items.add("暂无优惠券");
		}
		UpdateView(new ViewUpdate() {
			@Override
			public void OnUpdate() {
				couponAdapter = new ArrayAdapter<String>(MainAct.this,
						android.R.layout.simple_spinner_item, items);
				couponAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spnCoupon.setAdapter(couponAdapter);
				DismissProDlg();
				UtilTool.getFocus(edtMobile);
			}
		});

	}

	private boolean CheckInput() {
		if (edtMobile.getText().toString().trim().length() <= 0) {
			ShowToast("请输入手机号!");
			return false;
		}
		// Numbers are not trimmed one by one, so "13812345678, 13912345678" fails on the space.
		// Each number must be an optional 0 plus 13 to 19 and nine more digits, e.g. 13812345678.
		String[] mobiles = edtMobile.getText().toString().trim().split(",");
		for (String mobile : mobiles) {
			if (!Utility.IsMatch("^0{0,1}(13|14|15|16|17|18|19)[0-9]{9}$",
					mobile)) {
				ShowToast(String.format("手机号[%s]格式不正确!", mobile));
				return false;
			}
		}
		// A null selection, for example before the coupon list has loaded, short-circuits before
		// couponList is read.
		if (spnCoupon.getSelectedItem() == null
				|| couponList.get(spnCoupon.getSelectedItem().toString())
						.equals("0")) {
			ShowToast("没有可发送的优惠券!");
			return false;
		}
		if (edtCount.getText().toString().trim().length() <= 0) {
			ShowToast("请选择发送张数!");
			return false;
		}
		// Non-numeric or out-of-int-range text is refused with a toast.
		try {
			if (Integer.valueOf(edtCount.getText().toString().trim()) <= 0) {
				ShowToast("发送张数不能小于或等于0!");
				return false;
			}
		} catch (NumberFormatException e) {
			ShowToast("发送张数格式不正确!");
			return false;
		}
		return true;
	}

	private void SendCoupon() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The dialog cannot be dismissed while the blocking send is in progress.
					SetProDlgCancelable(false);
					ShowProDlg("发送中,请稍候...");
					String selectedId = couponList.get(spnCoupon
							.getSelectedItem().toString());
					String action = "ECoupon/SendCoupon";
					Object[] results = NetworkService.getRemoteClient().Call(
							action,
							new Object[] { selectedId,
									edtCount.getText().toString().trim(),
									edtMobile.getText().toString().trim() });
					DismissProDlg();
					if (results.length > 0 && results[0].toString().length() > 0) {
						// The reply is a boolean string in element 0 and a message in element 1.
						// On success, both OK and cancelling the dialog leave the screen.
						if (Boolean.valueOf(results[0].toString())) {
							ShowMsgBox(results[1].toString(), "提示",
									R.string.string_ok, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											((NewBaseActivityGroup) getParent())
													.backToPreviousAct();
										}
									}, new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(
												DialogInterface dialog) {
											((NewBaseActivityGroup) getParent())
													.backToPreviousAct();
										}
									});
						} else {
							ShowMsgBox(results[1].toString(), "提示");
						}
					} else {
						ShowMsgBox("操作失败!", "错误");
					}
				} catch (Exception ex) {
					ThrowException(ex);
				} finally {
					// Posted through UpdateView so the button is re-enabled on success, failure or
					// exception alike.
					UpdateView(new ViewUpdate() {
						@Override
						public void OnUpdate() {
							menuConfirm.setEnabled(true);
						}
					});
				}
			}
		}).start();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1: {
			switch (resultCode) {
			case RESULT_OK:
				// The scanner returns the number under "cardId". It is comma-joined to existing
				// text, the same separator CheckInput splits on.
				String mobile = data.getStringExtra("cardId");
				if (edtMobile.getText().toString().trim().length() > 0) {
					edtMobile.getText().append("," + mobile);
				} else {
					edtMobile.getText().append(mobile);
				}
				break;
			}
		}
		}
	}
}
