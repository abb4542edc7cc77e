/*
 * Lets the user split the refund for a returned bill between cash, stored value and points, then
 * sends that split back to the screen that opened it. On creation it fetches the bill's return
 * records from the server and fills the fields from the first row. When Type is "2" and the
 * requested return money differs from the paid total, each payment part is scaled by the same
 * ratio. Non-members get a cash-only layout. Members get three checkboxes that fill their field
 * with the remainder of the total. Confirm packs a one-row record with bill number and memo into
 * the activity result, and cancel just finishes.
 */
package draderel.AndroidClient.ReturnConsume;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import draderel.AndroidClient.Components.BaseActivity;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.UI.MenuItem;
import draderel.AndroidClient.Components.Utility;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;

public class ReturnPayAct extends BaseActivity {
	// 构造
	private Intent dataIntent;
	/**
	 * One-row record returned as "PaidInfo"; its five columns are filled positionally by
	 * getPayInfo.
	 */
	private DataRecord paidInfo;
	/**
	 * Rows fetched for the bill; only row 0 supplies the amounts shown.
	 */
	private List<Map<String, String>> returnPayList;
	// 控件
	private TableRow payByValue_tr, payByPoint_tr;
	/**
	 * Hidden together with their table rows when the customer is not a member.
	 */
	private View payByValue_v, payByPoint_v;
	// 输入框
	private EditText totalPay_et, payByCash_et, payByValue_et, payByPoint_et,
			meno_et;
	// 显示文本
	private TextView pointRate_tv, giftPoints_tv;
	// 复选框
	private CheckBox payByCash_cb, payByValue_cb, payByPoint_cb;
	// 标志位
	private boolean isMember = false;
	// 退货类型
	private String type = "";
	// 变量
	private String returnPoint = "", totalPaid, payMoney, payValue, payPoint;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.retunrnconsume_returnpay);
		InitComponents();
	}

	private void InitComponents() {
		dataIntent = getIntent();
		// Defaults to false, which selects the cash-only layout.
		isMember = dataIntent.getBooleanExtra("IsMember", false);

		returnPayList = new ArrayList<Map<String, String>>();
		paidInfo = new DataRecord();
		// Column order must match the add order in getPayInfo: total, cash, value, points, gift
		// points.
		paidInfo.AddColumns("TotalMoney", "rPaidMoney", "rPaidValue",
				"rPaidPoint", "rTotalCutPoint");

		payByValue_tr = (TableRow) findViewById(R.id.paidByValue_tr);
		payByValue_v = (View) findViewById(R.id.paidByValue_v);
		payByPoint_tr = (TableRow) findViewById(R.id.paidByPoint_tr);
		payByPoint_v = (View) findViewById(R.id.paidByPoint_v);

		totalPay_et = (EditText) findViewById(R.id.returnPay_totalPaid_et);
		payByCash_cb = (CheckBox) findViewById(R.id.return_paidByCash_chx);
		payByCash_et = (EditText) findViewById(R.id.return_cash_edt);
		payByValue_cb = (CheckBox) findViewById(R.id.return_paidByValue_chx);
		payByValue_et = (EditText) findViewById(R.id.return_value_edt);
		payByPoint_cb = (CheckBox) findViewById(R.id.return_paidByPoint_chx);
		payByPoint_et = (EditText) findViewById(R.id.return_point_edt);
		pointRate_tv = (TextView) findViewById(R.id.return_pointRate_txt);
		pointRate_tv.setText("");

		meno_et = (EditText) findViewById(R.id.return_meno_et);

		giftPoints_tv = (TextView) findViewById(R.id.return_giftPoints);
		// 获取退货信息
		getAllReturn(dataIntent.getStringExtra("BillNumber"));
		// Also reached when getAllReturn caught an exception and added nothing; returning here
		// keeps the code below from reading row 0 of an empty list.
		if (returnPayList.isEmpty()) {
			finish();
			return;
		}
		// The caller must supply Type; only "2" can select the proportional path below.
		type = dataIntent.getStringExtra("Type");
		// 判断退货金额是否与原消费金额一致
		if (type.equals("2")
				&& !Utility.GetActualDecimal(returnPayList.get(0).get("TotalPaid"))
						.equals(Utility.GetActualDecimal(dataIntent.getStringExtra(
								"ReturnMoney").toString()))) {
			// 目前使用原消费金额比例来计算
			String temp = dataIntent.getStringExtra("ReturnMoney");
			temp = Utility.GetActualDecimal(temp);
			double totalPaids = Double.valueOf(Utility
					.GetActualDecimal(returnPayList.get(0).get("TotalPaid")));
			double realReturnPay = Double.valueOf(temp);
			// Each part is scaled by the share of the original total being returned: total 200 and
			// return money 50 give rate 0.25, so PaidMoney 120 becomes 30 and PaidValue 80 becomes
			// 20.
			double rate = realReturnPay / totalPaids;
			totalPaid = temp;
			payMoney = Utility.GetActualDecimal(String
					.valueOf(Double
							.valueOf(returnPayList.get(0).get("PaidMoney"))
							* rate));
			payValue = Utility.GetActualDecimal(String
					.valueOf(Double.valueOf(returnPayList.get(0).get(
							"PaidValue"))
							* rate));
			payPoint = Utility.GetActualDecimal(String
					.valueOf(Double.valueOf(returnPayList.get(0).get(
							"PaidPoint"))
							* rate));
			// In this path the returned points come from the caller's TotalCutPoint extra, not
			// from the fetched row.
			returnPoint = dataIntent.getStringExtra("TotalCutPoint");
		} else {
			totalPaid = Utility.GetActualDecimal(returnPayList.get(0).get(
					"TotalPaid"));
			payMoney = Utility.GetActualDecimal(returnPayList.get(0).get(
					"PaidMoney"));
			payValue = Utility.GetActualDecimal(returnPayList.get(0).get(
					"PaidValue"));
			payPoint = Utility.GetActualDecimal(returnPayList.get(0).get(
					"PaidPoint"));
			returnPoint = Utility.GetActualDecimal(returnPayList.get(0)
					.get("Point"));
		}
		// getPayInfo reads this label back, so the text set here is the gift-point value returned.
		giftPoints_tv.setText(returnPoint);
		// 填入动态的消费数据
		payByCash_et.setText(payMoney);
		payByValue_et.setText(payValue);
		payByPoint_et.setText(payPoint);
		totalPay_et.setText(totalPaid);

		// 设置动态效果
		if (!isMember) {
			// Cash is forced on and locked. The value and point fields keep their prefilled text
			// while hidden, and getPayInfo still returns that text.
			payByCash_cb.setChecked(true);
			payByCash_cb.setEnabled(false);
			payByValue_tr.setVisibility(View.GONE);
			payByValue_v.setVisibility(View.GONE);
			payByPoint_tr.setVisibility(View.GONE);
			payByPoint_v.setVisibility(View.GONE);
			pointRate_tv.setVisibility(View.GONE);
		} else {
			// 根据消费信息设置checkbox
			if (!payMoney.equals("0")) {
				// A part's box is checked only when its text is not exactly "0"; String.equals
				// treats "0.00" as different.
				payByCash_cb.setChecked(true);
				payByCash_et.setEnabled(true);
			}
			if (!payValue.equals("0")) {
				payByValue_cb.setChecked(true);
				payByValue_et.setEnabled(true);
			}
			if (!payPoint.equals("0")) {
				payByPoint_cb.setChecked(true);
				payByPoint_et.setEnabled(true);
			}

			getMoneyToPointRate();

			// The listeners are attached after the initial setChecked calls, so prefilling the
			// boxes does not overwrite the server amounts with remainders.
			payByCash_cb
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								payByCash_et.setEnabled(true);

								// Checking a box fills its field with what the other two fields
								// leave of the total. For example, total 100, value 30 and points
								// 20 gives cash 70.00. An empty field counts as zero.
								double totalMoney = parseAmount(totalPay_et);
								double value = parseAmount(payByValue_et);
								double point = parseAmount(payByPoint_et);
								payByCash_et.setText(String.format("%.2f",
										totalMoney - value - point));
							} else {
								// Unchecking writes "0" so later remainder sums and the returned
								// record see zero for this part.
								payByCash_et.setText("0");
								payByCash_et.setEnabled(false);
							}

						}
					});

			payByValue_cb
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								payByValue_et.setEnabled(true);

								double totalMoney = parseAmount(totalPay_et);
								double cash = parseAmount(payByCash_et);
								double point = parseAmount(payByPoint_et);
								// Follows the same remainder rule as cash: total 100, cash 70 and
								// points 0 give 30.00.
								payByValue_et.setText(String.format("%.2f",
										totalMoney - cash - point));
							} else {
								payByValue_et.setText("0");
								payByValue_et.setEnabled(false);
							}

						}
					});

			payByPoint_cb
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								payByPoint_et.setEnabled(true);

								double totalMoney = parseAmount(totalPay_et);
								double cash = parseAmount(payByCash_et);
								double value = parseAmount(payByValue_et);
								// The remainder can go negative when the other two fields together
								// exceed the total.
								payByPoint_et.setText(String.format("%.2f",
										totalMoney - cash - value));
							} else {
								payByPoint_et.setText("0");
								payByPoint_et.setEnabled(false);
							}

						}
					});
		}
		MenuItem menuConfirm = (MenuItem) findViewById(R.id.menuConfirm);
		menuConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result is set before finish. Cancel finishes without setResult, so the
				// caller receives RESULT_CANCELED.
				getPayInfo();
				finish();
			}
		});
		MenuItem menuCancel = (MenuItem) findViewById(R.id.menuCancel);
		menuCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void getAllReturn(String billNumber) {
		try {
			String action = "ReturnConsume/GetAllReturn";
			// Blocking call. Element 0 of the reply is parsed as a serialized DataRecord.
			Object[] res = NetworkService.getRemoteClient().Call(action,
					new Object[] { billNumber });
			if (res.length > 0) {
				DataRecord dr = DataRecord.Parse(res[0].toString());
				for (Map<String, String> rows : dr.getRows()) {
					returnPayList.add(rows);
					// Ends holding the last row's Point. InitComponents then overwrites
					// returnPoint in both branches.
					returnPoint = rows.get("Point").toString();
				}
			}
		} catch (Exception e) {
			// The list is left as it was, empty on a first failure, so InitComponents finishes the
			// screen.
			ThrowException(e);
			e.printStackTrace();
		}
	}

	private void getMoneyToPointRate() {
		String action = "ReturnConsume/GetMoneyToPointRate";
		try {
			Object[] res = NetworkService.getRemoteClient().Call(action,
					new Object[] {});
			if (res.length > 0) {
				// The label shows the server's rate wrapped in fixed Chinese text.
				pointRate_tv.setText("一元退" + res[0].toString() + "分");
			}
		} catch (Exception e) {
			ThrowException(e);
			e.printStackTrace();
		}
	}

	/**
	 * Blank or whitespace-only text counts as 0. Any other non-numeric text throws
	 * NumberFormatException into the calling listener.
	 */
	private double parseAmount(EditText et) {
		String text = et.getText().toString().trim();
		return text.length() == 0 ? 0 : Double.parseDouble(text);
	}

	private void getPayInfo() {
		try {
			List<String> tempList = new ArrayList<String>();
			// The total comes from the computed field, not from totalPay_et, so edits to the total
			// field are not returned.
			tempList.add(totalPaid);
			tempList.add(payByCash_et.getText().toString());
			tempList.add(payByValue_et.getText().toString());
			tempList.add(payByPoint_et.getText().toString());
			tempList.add(giftPoints_tv.getText().toString());
			paidInfo.AddRow(tempList);
			Intent intents = new Intent();
			intents.putExtra("BillNumber",
					dataIntent.getStringExtra("BillNumber"));
			// Runs once per screen because confirm finishes right after, so the record holds a
			// single row.
			intents.putExtra("PaidInfo", paidInfo.toString());
			intents.putExtra("Meno", meno_et.getText().toString());
			setResult(RESULT_OK, intents);
		} catch (Exception e) {
			// If building the result fails, no result is set and the caller sees RESULT_CANCELED.
			e.printStackTrace();
		}
	}
}
