/*
 * Checks both QR flows of a third-party payment from the cashier against the test backend. In the
 * first, the cashier shows its own QR code, and the status-polling service is taken from the
 * services the app started. That service is run twice by hand through Robolectric's
 * ServiceController. The first run is while the backend order is unpaid and must stop without
 * starting anything or writing a bill; the second is after the test sets the order's Status to 1
 * and must start PayNoticeAct. In the second flow the cashier scans the customer's pay code, a
 * waiting screen opens, and the same poll after payment ends it. Every backend access in the file
 * is under a lock on the state object.
 */
package draderel.AndroidClient.Cashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/**
 * A sale paid by WeChat at the cashier: Cashier/Pay opens an order whose QR code CodeAct shows,
 * GetOrderStatusService polls Cashier/GetOrderStatus, which answers unpaid until the wallet's
 * side (the test) marks the order paid; then PayNoticeAct shows the result and the sale is in the
 * bill journal.
 */
public class WalletPayTest extends AppTest {

	@Test
	public void aQrCodeOrderIsUnpaidUntilTheWalletPaysItThenTheNoticeShowsIt() {
		final MainGroupAct group = loginAsAdmin();
		Intent intent = new Intent();
		intent.putExtra("TotalMoney", "30.00");
		intent.putExtra("meno", "");
		group.startSubActivity(CashierAct.class, intent, true);
		// Sub-screens run inside the group and are reached through its local activity manager, not
		// through the shadow's queue of started activities.
		final Activity cashier = current(group);
		assertTrue(cashier instanceof CashierAct);
		final CheckBox cash = (CheckBox) cashier.findViewById(R.id.cash_paid_choose_ch);
		// Cash is the default choice; ticking WeChat must untick it, which the wait checks before
		// paying.
		assertTrue(cash.isChecked());
		((CheckBox) cashier.findViewById(R.id.wechat_paid_choose_ch)).setChecked(true);
		Host.waitFor("cash unticked", () -> !cash.isChecked(), 10);
		cashier.findViewById(R.id.payment_click).performClick();
		Host.waitFor("the QR code", () -> current(group) instanceof CodeAct, 20);
		Activity code = current(group);
		// 30.0 is the 30.00 total as the QR screen prints it, with one decimal.
		assertEquals("30.0", Host.text(code, R.id.pay_notice_money_tv));
		assertEquals("请使用【微信】-【扫一扫】扫描该二维码", Host.text(code, R.id.code_tv));

		Intent poll = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The app may start other services first; the loop discards them until one has the
		// GetOrderStatusService action, leaving poll null if none has.
		while (poll != null && !"Cashier.GetOrderStatusService".equals(poll.getAction())) {
			poll = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		assertNotNull(poll);
		// The orderNo in the service's intent is the key to the PayOrder row the backend opened
		// for this sale.
		final String orderNo = poll.getStringExtra("orderNo");
		Map<String, String> order;
		synchronized (backend.state()) {
			order = backend.state().row("PayOrder", "OrderNo", orderNo);
			// A new order starts unpaid with Status 0, and ThirdpayType is 2 for this WeChat
			// order.
			assertEquals("0", order.get("Status"));
			assertEquals("2", order.get("ThirdpayType"));
		}

		// Unpaid: the service polls its round and gives up without a notice.
		final ServiceController<GetOrderStatusService> first = Robolectric.buildService(GetOrderStatusService.class, poll);
		// Cleared so that the null check below proves this run started no activity.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// startCommand(0, 1) means no flags and start id 1; the second run uses id 2.
		first.create().startCommand(0, 1);
		Host.waitFor("the poll to give up", () -> shadowOf(first.get()).isStoppedBySelf(), 30);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		synchronized (backend.state()) {
			// No bill may exist yet matching this sale's empty memo, its 30.00 paid and BillType
			// 1.
			assertNull(backend.state().row("Bill", "Meno", "", "TotalPaid", "30.00", "BillType", "1"));
		}

		// The customer pays in the wallet.
		synchronized (backend.state()) {
			// order is the row map held by the backend state, so this put is what the next
			// GetOrderStatus call reads.
			order.put("Status", "1");
		}
		// A new controller builds a fresh service instance from the same intent, because the first
		// instance stopped itself.
		ServiceController<GetOrderStatusService> second = Robolectric.buildService(GetOrderStatusService.class, poll);
		second.create().startCommand(0, 2);
		final Intent[] notice = new Intent[1];
		// The shadow only records the start; the notice intent is kept so its extras can be
		// checked and the activity built from it below.
		Host.waitFor("the notice", () -> (notice[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 20);
		// the service stops itself once the order is settled, so a later start creates it again
		Host.waitFor("the service to stop", () -> shadowOf(second.get()).isStoppedBySelf(), 5);
		assertEquals(PayNoticeAct.class.getName(), notice[0].getComponent().getClassName());
		assertTrue(notice[0].getBooleanExtra("status", false));
		String billNumber;
		synchronized (backend.state()) {
			// The order row carries the BillNumber of the bill written for it, which links the
			// payment to the journal.
			billNumber = order.get("BillNumber");
			Map<String, String> bill = backend.state().row("Bill", "BillNumber", billNumber);
			assertEquals("30.00", bill.get("TotalPaid"));
			assertEquals("1", bill.get("BillType"));
		}
		// PayNoticeAct is built directly from the captured intent, because the shadow records
		// started activities without launching them.
		Activity shown = Robolectric.buildActivity(PayNoticeAct.class, notice[0]).setup().get();
		assertEquals("支付成功", Host.text(shown, R.id.pay_notice_msg_tv));
		assertEquals("订单号：" + billNumber, Host.text(shown, R.id.pay_notice_orderno_tv));
		assertEquals("支付方式：微信支付", Host.text(shown, R.id.pay_notice_paytype_tv));
		// After a success, the notice's pay_notice_fails_btn still finishes the screen.
		shown.findViewById(R.id.pay_notice_fails_btn).performClick();
		assertTrue(shown.isFinishing());
	}

	@Test
	public void aScannedPayCodeWaitsForTheCustomerUntilTheWalletPays() throws Exception {
		final MainGroupAct group = loginAsAdmin();
		Intent intent = new Intent();
		intent.putExtra("TotalMoney", "12.50");
		intent.putExtra("meno", "");
		group.startSubActivity(CashierAct.class, intent, true);
		final Activity cashier = current(group);
		final CheckBox cash = (CheckBox) cashier.findViewById(R.id.cash_paid_choose_ch);
		((CheckBox) cashier.findViewById(R.id.alipay_paid_choose_ch)).setChecked(true);
		// Alipay is chosen this time; the waiting screen below names it in its message.
		Host.waitFor("cash unticked", () -> !cash.isChecked(), 10);
		cashier.findViewById(R.id.payment_click).performClick();
		Host.waitFor("the QR code", () -> current(group) instanceof CodeAct, 20);

		// The customer shows the pay code of the wallet instead; the cashier scans it.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// Tapping rimageview on the group opens scanning, and Host.scan feeds it the customer's
		// pay code, which the backend keeps as the order's PayCode.
		group.findViewById(R.id.rimageview).performClick();
		Host.scan(group, "280012345678901234");
		final Intent[] waiting = new Intent[1];
		Host.waitFor("the wait for the customer", () -> (waiting[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 20);
		// The scanned code leads to sweepNoticeAct, which is started as its own activity rather
		// than as a sub-screen of the group.
		assertEquals(draderel.AndroidClient.CommonModule.sweepNoticeAct.class.getName(), waiting[0].getComponent().getClassName());
		final String orderNo = waiting[0].getStringExtra("orderNo");
		Map<String, String> order;
		synchronized (backend.state()) {
			order = backend.state().row("PayOrder", "OrderNo", orderNo);
			assertEquals("280012345678901234", order.get("PayCode"));
			assertEquals("0", order.get("Status"));
		}
		Activity sweep = Robolectric.buildActivity(draderel.AndroidClient.CommonModule.sweepNoticeAct.class, waiting[0]).setup().get();
		assertEquals("支付宝支付 等待付款", Host.text(sweep, R.id.pay_notice_msg_tv));
		// 12.5 is the 12.50 total as the waiting screen prints it.
		assertEquals("12.5", Host.text(sweep, R.id.pay_notice_money_tv_l));

		Intent poll = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// This time the poll is matched by its component's class name; an intent with no component
		// is compared as null and skipped.
		while (poll != null && !GetOrderStatusService.class.getName().equals(poll.getComponent() == null ? null : poll.getComponent().getClassName())) {
			poll = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		assertEquals(orderNo, poll.getStringExtra("orderNo"));
		synchronized (backend.state()) {
			order.put("Status", "1");
		}
		// Cleared so the wait below sees only the activities this poll starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		Robolectric.buildService(GetOrderStatusService.class, poll).create().startCommand(0, 1);
		final Intent[] notice = new Intent[1];
		Host.waitFor("the notice", () -> (notice[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& PayNoticeAct.class.getName().equals(notice[0].getComponent().getClassName()), 20);
		assertTrue(notice[0].getBooleanExtra("status", false));
		Robolectric.buildActivity(PayNoticeAct.class, notice[0]).setup();
		// The waiting screen is expected to be finishing once the notice has been set up.
		assertTrue(sweep.isFinishing());
		synchronized (backend.state()) {
			assertEquals("12.50", backend.state().row("Bill", "BillNumber", order.get("BillNumber")).get("TotalPaid"));
		}
	}

	/**
	 * Returns the sub-screen the group currently shows inside its LocalActivityManager.
	 */
	private static Activity current(MainGroupAct group) {
		return group.getLocalActivityManager().getCurrentActivity();
	}
}
