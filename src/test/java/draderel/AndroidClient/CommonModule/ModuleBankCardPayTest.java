/*
 * Runs two sales through NewCheckOutAct with the bank card chosen and checks that nothing is
 * counted until the backend marks the card order paid. Each test gives the member stored value and
 * points, makes the Lakala app resolvable and presets the remembered pay types in the local
 * NewPayType table. It then reaches the check-out, and cardOrder taps pay, decodes the request
 * handed to Lakala and returns the unpaid PayOrder row. playLakalaResult then plays a success from
 * Lakala twice. Before Status is set to 1 it must bring the unconfirmed message and leave bills
 * and balances untouched; after that it must bring the success message and the bill.
 */
package draderel.AndroidClient.CommonModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.Components.Base64Utility;
import draderel.AndroidClient.Components.DatabaseHelper;
import draderel.AndroidClient.MemberConsume.CompleteConsumeTest;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;
import draderel.AndroidClient.lakala.LakalaReturn;

/**
 * A 快速消费 and a 消费收银 for member 100001 (赵一, 金卡会员: discount 0.9, 1.5 points a yuan) paid
 * by bank card from the module's check-out: the sale opens an unpaid card order, the check-out hands
 * the outside Lakala app the signed request, and the app's result counts (Lakala/PayCompleted) only
 * once the card side has confirmed the order.
 */
public class ModuleBankCardPayTest extends AppTest {

	private static final String ZHAO = "9c2d4e00-0000-4000-8000-000000000001";
	/**
	 * LAKALA is both the activity name given in the resolve info and the action the check-out's
	 * request carries; cardOrder's wait keys on it.
	 */
	private static final String LAKALA = "com.lakala.shoudanenterprise.paymentforcall.ValidateActivity";

	@Test
	public void aQuickConsumePaidByBankCardCountsOnceTheCardSideConfirmedIt() throws Exception {
		final Application app = cardAppAndMember("500.00");
		synchronized (backend.state()) {
			// Earlier BillType 1 bills are removed so this sale's bill is the only one of that
			// type.
			backend.state().table("Bill").removeIf(bill -> "1".equals(bill.get("BillType")));
		}
		final MainGroupAct group = loginAsAdmin();
		// false leaves stored value unticked, so the whole 90.00 goes to the card.
		payTypes(group, "false");
		final Activity screen = openTile(group, "快速消费");
		Host.tapMenu(screen, R.id.menuReadCard);
		// The wait ends once the current sub-screen is no longer the consume screen, that is, once
		// the card reader has opened.
		Host.waitFor("the card reader", () -> current(group) != screen, 10);
		Activity read = current(group);
		((EditText) read.findViewById(R.id.common_ReadCard_Card_edt)).setText("100001");
		read.findViewById(R.id.common_ReadCard_Confirm_btn).performClick();
		// The reader hands back to the consume screen, which shows the member's name once it is
		// loaded.
		Host.waitFor("the member", () -> current(group) == screen && "赵一".equals(Host.text(screen, R.id.ManualPoint_Name_txt)), 20);
		((EditText) screen.findViewById(R.id.ManualPoint_Amount_edt)).setText("100");
		Host.tapMenu(screen, R.id.menuConfirm);
		Host.waitFor("the check-out", () -> current(group) instanceof NewCheckOutAct, 20);
		Activity checkout = current(group);
		// 90.00 = 100 × the member's 0.9 discount.
		assertEquals("90.00", Host.text(checkout, R.id.checkout_totalPaid_edt_l));
		assertTrue(((CheckBox) checkout.findViewById(R.id.bank_paid_choose_ch_l)).isChecked());

		Map<String, String> order = cardOrder(app, checkout, "90.0");
		synchronized (backend.state()) {
			// ThirdpayType is 1 for the bank-card order, and the order is tied to the member.
			assertEquals("1", order.get("ThirdpayType"));
			assertEquals(ZHAO, order.get("MemberGuid"));
			assertTrue(backend.state().rows("Bill", "BillType", "1", "MemberGuid", ZHAO).isEmpty());
		}

		// The app reports success, but the card side has not confirmed it: nothing is counted.
		playLakalaResult();
		Host.waitForMessage("银行卡支付未确认到账", 20).dismiss();
		synchronized (backend.state()) {
			assertTrue(backend.state().rows("Bill", "BillType", "1", "MemberGuid", ZHAO).isEmpty());
			// Setting Status 1 on the row map plays the card side's confirmation, which the next
			// result is checked against.
			order.put("Status", "1");
		}
		playLakalaResult();
		Host.waitForMessage("拉卡拉支付成功", 20);
		synchronized (backend.state()) {
			List<Map<String, String>> bills = backend.state().rows("Bill", "BillType", "1", "MemberGuid", ZHAO);
			assertEquals(1, bills.size());
			assertEquals(order.get("BillNumber"), bills.get(0).get("BillNumber"));
			// TotalMoney keeps the undiscounted 100.00 while TotalPaid holds the 90.00 taken by
			// card.
			assertEquals("100.00", bills.get(0).get("TotalMoney"));
			assertEquals("90.00", bills.get(0).get("TotalPaid"));
			// Stored value stays at 500.00 because the card paid everything, and points go from
			// the seeded 1200 to 1350.
			Map<String, String> member = backend.state().row("Member", "Guid", ZHAO);
			assertEquals("500.00", member.get("EnableValue"));
			// the 150 points the sale's note gives (1.5 a yuan of the 100.00)
			assertEquals("1350", member.get("EnablePoint"));
		}
	}

	@Test
	public void aConsumePaidPartlyByBankCardIsRecordedOnceTheCardSideConfirmedIt() throws Exception {
		// the member's 20.00 of stored value, the rest by bank card
		final Application app = cardAppAndMember("20.00");
		final MainGroupAct group = loginAsAdmin();
		// true preselects stored value, so the member's 20.00 is used first and the card pays the
		// rest.
		payTypes(group, "true");
		CompleteConsumeTest.toCheckOut(group);
		Activity checkout = current(group);
		// All 20.0 of stored value is put to the sale.
		assertEquals("20.0", Host.text(checkout, R.id.checkout_value_edt_l));
		int bills;
		synchronized (backend.state()) {
			// The bill count before paying must stay the same while the card order is unconfirmed.
			bills = backend.state().table("Bill").size();
		}

		// The card is handed the 14.2 the stored value leaves, which makes the amount to pay 34.20
		// (20.00 + 14.20).
		Map<String, String> order = cardOrder(app, checkout, "14.2");
		playLakalaResult();
		Host.waitForMessage("银行卡支付未确认到账", 20).dismiss();
		synchronized (backend.state()) {
			// Before confirmation, the order row already records the stored-value share while the
			// member's balance is untouched.
			assertEquals("20.00", order.get("PaidValue"));
			assertEquals(bills, backend.state().table("Bill").size());
			assertEquals("20.00", backend.state().row("Member", "Guid", ZHAO).get("EnableValue"));
			order.put("Status", "1");
		}
		playLakalaResult();
		Host.waitForMessage("拉卡拉支付成功", 20);
		synchronized (backend.state()) {
			Map<String, String> bill = backend.state().row("Bill", "BillNumber", order.get("BillNumber"));
			// This mixed payment is written as BillType 6, with the value and third-party shares
			// kept apart.
			assertEquals("6", bill.get("BillType"));
			assertEquals("20.00", bill.get("PaidValue"));
			assertEquals("14.20", bill.get("PaidThirdpay"));
			assertEquals("洗剪吹", backend.state().row("BillGoods", "BillNumber", bill.get("BillNumber")).get("Name"));
			Map<String, String> member = backend.state().row("Member", "Guid", ZHAO);
			assertEquals("0.00", member.get("EnableValue"));
			// 1251.3 = the 1200 seeded points + 34.20 × 1.5.
			assertEquals("1251.3", member.get("EnablePoint"));
		}
	}

	/** The Lakala app installed; member 100001 with that stored value and 1200 points. */
	static Application cardAppAndMember(String value) {
		Application app = RuntimeEnvironment.getApplication();
		ResolveInfo lakala = new ResolveInfo();
		lakala.activityInfo = new ActivityInfo();
		lakala.activityInfo.packageName = "com.lakala.shoudanenterprise";
		lakala.activityInfo.name = LAKALA;
		// A resolve info is registered for an intent with the LAKALA action, so the check-out
		// finds the Lakala app installed.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(LAKALA), lakala);
		synchronized (backend.state()) {
			Map<String, String> member = backend.state().row("Member", "Guid", ZHAO);
			// The member row is the map held by the backend state, so these puts set the balances
			// the sale starts from.
			member.put("EnableValue", value);
			member.put("EnablePoint", "1200");
		}
		return app;
	}

	/** The check-out remembers the last pay types: stored value as given, no points, the bank card (Cardpay). */
	static void payTypes(MainGroupAct group, String value) {
		DatabaseHelper db = DatabaseHelper.getInstanece(group);
		// The table is emptied first so only these three remembered choices remain.
		db.delete("NewPayType", null, null);
		for (String[] row : new String[][] { { "chxPaidValue", value }, { "chxPaidPoint", "false" }, { "Cardpay", "true" } }) {
			ContentValues values = new ContentValues();
			values.put("Name", row[0]);
			values.put("Value", row[1]);
			// Each row is stored under business account demo.
			values.put("BusinessAccount", "demo");
			db.insert("NewPayType", values);
		}
	}

	/** Pays at the check-out: answers the unpaid order whose amount the Lakala app is handed. */
	private static Map<String, String> cardOrder(Application app, Activity checkout, String amount) throws Exception {
		// Cleared so the wait finds the request from this tap and not an older start.
		shadowOf(app).clearNextStartedActivities();
		checkout.findViewById(R.id.payment_click_l).performClick();
		final Intent[] request = new Intent[1];
		// Other activities may be started first; the wait skips them until one carries the LAKALA
		// action.
		Host.waitFor("the Lakala app", () -> (request[0] = shadowOf(app).getNextStartedActivity()) != null
				&& LAKALA.equals(request[0].getAction()), 20);
		// The request has two layers: a Base64 JSON under param, whose params field is itself
		// Base64 JSON holding amount and orderId.
		JSONObject sent = new JSONObject(new String(Base64Utility.decode(request[0].getStringExtra("param")), "UTF-8"));
		JSONObject params = new JSONObject(new String(Base64Utility.decode(sent.getString("params")), "UTF-8"));
		// amount is compared as a string, so the check-out's formatting (one decimal here) is part
		// of the check.
		assertEquals(amount, params.getString("amount"));
		synchronized (backend.state()) {
			Map<String, String> order = backend.state().row("PayOrder", "OrderNo", params.getString("orderId"));
			// The order is returned unpaid; the caller changes its Status to play the card side's
			// confirmation.
			assertEquals("0", order.get("Status"));
			return order;
		}
	}

	/** Plays the Lakala app's end: it opens LakalaReturn with its result. */
	private static void playLakalaResult() throws Exception {
		JSONObject result = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("retCode", "0000");
		params.put("retMsg", "交易成功");
		result.put("params", params);
		byte[] bytes = result.toString().getBytes("UTF-8");
		// setup() runs LakalaReturn through create, start and resume, so it handles the encoded
		// result as it would when the Lakala app returns.
		Robolectric.buildActivity(LakalaReturn.class, new Intent().putExtra("lakalaParam", Base64Utility.encode(bytes, 0, bytes.length))).setup();
	}

	/**
	 * Returns the sub-screen the group currently shows.
	 */
	private static Activity current(MainGroupAct group) {
		return group.getLocalActivityManager().getCurrentActivity();
	}
}
