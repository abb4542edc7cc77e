/*
 * Makes an outside activity resolvable for the action the cashier starts, then opens CashierAct
 * with a 50.00 total and switches from cash to bank card. The started intent's param extra is
 * Base64 JSON whose params field is Base64 JSON again, carrying orderId, amount and callbackURL.
 * The PayOrder row must exist unpaid. LakalaReturn is then launched twice with the same success
 * code: while the order's Status is 0 the notice reports a failure, and after Status is set to 1
 * the notice reports success and a Bill with the paid total exists.
 */
package draderel.AndroidClient.Cashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.CheckBox;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.Components.Base64Utility;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;
import draderel.AndroidClient.lakala.LakalaReturn;

/**
 * A sale paid by bank card through the outside Lakala app: the cashier opens a card order, hands
 * the app the signed request and, when the app's result comes back, asks Lakala/PayCompleted,
 * which counts the payment only once the card side has confirmed it.
 */
public class BankCardPayTest extends AppTest {

	private static final String LAKALA = "com.lakala.shoudanenterprise.paymentforcall.ValidateActivity";

	@Test
	public void theLakalaAppsResultCountsOnceTheCardSideConfirmedIt() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		ResolveInfo lakala = new ResolveInfo();
		lakala.activityInfo = new ActivityInfo();
		lakala.activityInfo.packageName = "com.lakala.shoudanenterprise";
		lakala.activityInfo.name = LAKALA;
		// This makes an intent with this action resolve under Robolectric's package manager.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(LAKALA), lakala);

		final MainGroupAct group = loginAsAdmin();
		Intent intent = new Intent();
		intent.putExtra("TotalMoney", "50.00");
		intent.putExtra("meno", "");
		group.startSubActivity(CashierAct.class, intent, true);
		final Activity cashier = group.getLocalActivityManager().getCurrentActivity();
		final CheckBox cash = (CheckBox) cashier.findViewById(R.id.cash_paid_choose_ch);
		((CheckBox) cashier.findViewById(R.id.bank_paid_choose_ch)).setChecked(true);
		// Ticking bank card unticks cash, and the test waits for that before paying.
		Host.waitFor("cash unticked", () -> !cash.isChecked(), 10);
		// The queue is cleared so that the activities checked next come from the payment click.
		shadowOf(app).clearNextStartedActivities();
		cashier.findViewById(R.id.payment_click).performClick();
		final Intent[] request = new Intent[1];
		// Each poll takes the next started activity, so non-matching ones are consumed until one
		// carries the action.
		Host.waitFor("the Lakala app", () -> (request[0] = shadowOf(app).getNextStartedActivity()) != null
				&& LAKALA.equals(request[0].getAction()), 20);
		// Decoded in two layers: the param extra, then the params field inside it.
		JSONObject sent = new JSONObject(new String(Base64Utility.decode(request[0].getStringExtra("param")), "UTF-8"));
		JSONObject params = new JSONObject(new String(Base64Utility.decode(sent.getString("params")), "UTF-8"));
		final String orderNo = params.getString("orderId");
		// The total goes in as 50.00 but the amount is sent as 50.0.
		assertEquals("50.0", params.getString("amount"));
		assertEquals("draderel.AndroidClient.lakala.LakalaReturn", params.getString("callbackURL"));
		Map<String, String> order;
		synchronized (backend.state()) {
			// order is the backend's own row, not a copy, so the put below changes the stored
			// status.
			order = backend.state().row("PayOrder", "OrderNo", orderNo);
			assertEquals("1", order.get("ThirdpayType"));
			assertEquals("0", order.get("Status"));
		}

		// The app reports success, but the card side has not confirmed it.
		Intent notice = playLakalaResult(app);
		// The default is true, so a missing status extra also fails.
		assertFalse(notice.getBooleanExtra("status", true));
		assertEquals("银行卡支付未确认到账", notice.getStringExtra("message"));

		synchronized (backend.state()) {
			// Only the order's status changes between the two returns; the app's reported result
			// is the same.
			order.put("Status", "1");
		}
		notice = playLakalaResult(app);
		assertTrue(notice.getBooleanExtra("status", false));
		assertTrue(notice.getBooleanExtra("lakala", false));
		assertEquals("银行卡支付", notice.getStringExtra("payType"));
		synchronized (backend.state()) {
			// The notice's orderNo extra is used as a bill number and matches the order's
			// BillNumber column.
			Map<String, String> bill = backend.state().row("Bill", "BillNumber", notice.getStringExtra("orderNo"));
			assertEquals("50.00", bill.get("TotalPaid"));
			assertEquals(order.get("BillNumber"), bill.get("BillNumber"));
		}
	}

	/** Plays the Lakala app's end: it opens LakalaReturn with its result; returns the notice shown then. */
	private static Intent playLakalaResult(Application app) throws Exception {
		// Builds lakalaParam as Base64 of a JSON object whose params hold the success code and
		// message.
		JSONObject result = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("retCode", "0000");
		params.put("retMsg", "交易成功");
		result.put("params", params);
		byte[] bytes = result.toString().getBytes("UTF-8");
		Intent back = new Intent().putExtra("lakalaParam", Base64Utility.encode(bytes, 0, bytes.length));
		shadowOf(app).clearNextStartedActivities();
		// LakalaReturn is started directly with the intent, the way the outside app would call
		// back.
		Robolectric.buildActivity(LakalaReturn.class, back).setup();
		final Intent[] notice = new Intent[1];
		Host.waitFor("the notice", () -> (notice[0] = shadowOf(app).getNextStartedActivity()) != null
				&& PayNoticeAct.class.getName().equals(notice[0].getComponent() == null ? null : notice[0].getComponent().getClassName()), 20);
		return notice[0];
	}
}
