/*
 * Drives the check-out screen (NewCheckOutAct) inside the app's activity group against the shared
 * backend state. It covers a cash top-up, the stored-value and points limits, the member and
 * texted passwords, and wallet QR orders whose status GetOrderStatusService polls.
 * seedMemberAndPasswords runs before each test and resets member 100001's balances and password,
 * the password parameters and that member's type-2 bills, so edits made by one test don't carry
 * into the next. Tests reach the check-out either through the top-up tile
 * (topUpOf200ToTheCheckOut) or with the consumption module's extras (openCheckout). Taps on pay go
 * through pay, which waits past the button's one-second guard.
 */
package draderel.AndroidClient.CommonModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.Cashier.GetOrderStatusService;
import draderel.AndroidClient.Cashier.PayNoticeAct;
import draderel.AndroidClient.Components.Mglobal;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/**
 * The new check-out as the modules open it, for member 100001 (赵一, 500.00 stored value, 1200
 * points): a 会员充值 paid in cash reaches the top-up and its notice; for 消费收银 the stored value
 * is capped by the member's and mixed with cash up to the total; points (and stored value) ask the
 * member's password or the texted code, a wrong one refused with the message shown; a wallet
 * top-up is a QR order (NewCodeAct), done once the wallet's side marked it paid; a refused one
 * offers NewApplyAct's one-penny trial, a QR order unpaid until the wallet's side marks it paid.
 */
public class NewCheckOutTest extends AppTest {

	/**
	 * Guid of member card 100001; Member, Bill and DynamicPassword rows are looked up by it.
	 */
	private static final String ZHAO = "9c2d4e00-0000-4000-8000-000000000001";

	/** The class shares one stand-in: each test starts from the seed's member and password settings. */
	@Before
	public void seedMemberAndPasswords() {
		// Locks the shared state so that these edits don't interleave with the backend's handling
		// of the app's calls.
		synchronized (backend.state()) {
			Map<String, String> parameter = backend.state().row("Parameter", "BusinessAccount", "demo");
			// Both password checks start off, in the card-number mode; the password tests switch
			// them on.
			parameter.put("PointConsumeNeedPwd", "False");
			parameter.put("ValueConsumeNeedPwd", "False");
			parameter.put("PwdMode", "卡号密码");
			Map<String, String> member = backend.state().row("Member", "Guid", ZHAO);
			// An empty password is the baseline; the points test sets 8888 itself.
			member.put("Password", "");
			member.put("EnableValue", "500.00");
			member.put("EnablePoint", "1200");
			// Clears the member's type-2 bills so the wallet test can expect none before the poll
			// and exactly one after it.
			backend.state().table("Bill").removeAll(backend.state().rows("Bill", "MemberGuid", ZHAO, "BillType", "2"));
		}
	}

	@Test
	public void aTopUpPaidInCashReachesTheModule() {
		final MainGroupAct group = loginAsAdmin();
		// Keeps the top-up screen, because the pay notice is started from it and not from the
		// check-out.
		final Activity add = topUpOf200ToTheCheckOut(group);
		final Activity checkout = current(group);

		assertEquals("200.00", Host.text(checkout, R.id.checkout_totalPaid_edt_l));
		// The stored-value option is hidden for a top-up, so cash is the preselected method.
		assertEquals(View.GONE, checkout.findViewById(R.id.checkout_isValuePaid_layout_l).getVisibility());
		CheckBox cash = (CheckBox) checkout.findViewById(R.id.checkout_paidByCash_chx_l);
		assertTrue(cash.isChecked());
		((EditText) checkout.findViewById(R.id.checkout_cash_edt_l)).setText("250");
		// 250 cash against the 200 total gives 50.00 change.
		assertEquals("50.00", Host.text(checkout, R.id.checkout_meno_return_tv_l));
		pay(checkout);

		// Waits up to 20 seconds for the next activity started from the top-up screen; a "status"
		// of true marks a successful payment.
		Intent notice = nextStarted(add, 20);
		assertEquals(PayNoticeAct.class.getName(), notice.getComponent().getClassName());
		assertTrue(notice.getBooleanExtra("status", false));
		synchronized (backend.state()) {
			// 500.00 plus the 200 top-up gives 700.00.
			assertEquals("700.00", backend.state().row("Member", "Guid", ZHAO).get("EnableValue"));
		}
	}

	@Test
	public void storedValueIsCappedByTheMembersAndMixedWithCashUpToTheTotal() {
		final MainGroupAct group = loginAsAdmin();
		// A 600 sale is larger than the member's 500 stored value, so the cap takes effect.
		final Activity checkout = openCheckout(group, 600, "13600000001");
		CheckBox value = (CheckBox) checkout.findViewById(R.id.checkout_paidByValue_chx_l);
		assertTrue(value.isChecked());
		// The stored value field shows 500.0, the member's balance, and not the 600 total.
		assertEquals("500.0", Host.text(checkout, R.id.checkout_value_edt_l));
		// 12.00 of points (1200 at 100 a yuan) and the member's 500.00 stored value leave 88.00 in cash.
		assertEquals("12.00", Host.text(checkout, R.id.checkout_point_edt_l));
		assertEquals("88.00", Host.text(checkout, R.id.checkout_cash_edt_l));
		EditText valueEdt = (EditText) checkout.findViewById(R.id.checkout_value_edt_l);
		EditText cashEdt = (EditText) checkout.findViewById(R.id.checkout_cash_edt_l);
		// 550 is over the 500 balance, while 550 + 38 + 12 points still equals 600 exactly, so
		// only the balance check can fail.
		valueEdt.setText("550");
		cashEdt.setText("38");
		pay(checkout);
		// The positive button dismisses the shown insufficient-balance message.
		Host.waitForMessage("储值余额不足!", 5).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// 400 + 250 + 12 = 662, which is 62 over the total.
		valueEdt.setText("400");
		cashEdt.setText("250");
		// The change field shows the 62.00 overpayment.
		assertEquals("62.00", Host.text(checkout, R.id.checkout_meno_return_tv_l));
		pay(checkout);
		// Even so, paying is refused with a toast, and the check-out stays the current screen.
		assertEquals("无需支付多余的金额！", ShadowToast.getTextOfLatestToast());
		assertTrue(current(group) == checkout);
	}

	@Test
	public void pointsAskTheMembersPasswordAWrongOneIsRefused() {
		synchronized (backend.state()) {
			// Points now need a password, and the member's password becomes 8888.
			backend.state().row("Parameter", "BusinessAccount", "demo").put("PointConsumeNeedPwd", "True");
			backend.state().row("Member", "Guid", ZHAO).put("Password", "8888");
		}
		final MainGroupAct group = loginAsAdmin();
		// A 100 sale: the 12.00 of points and 88.00 of stored value cover it without cash.
		final Activity checkout = openCheckout(group, 100, "13600000001");
		assertTrue(((CheckBox) checkout.findViewById(R.id.checkout_paidByPoint_chx_l)).isChecked());
		assertEquals(View.VISIBLE, checkout.findViewById(R.id.checkout_password_layout_l).getVisibility());
		// The send-code button stays hidden in the card-number password mode.
		assertEquals(View.GONE, checkout.findViewById(R.id.checkout_sendPassword_btn_l).getVisibility());
		EditText points = (EditText) checkout.findViewById(R.id.checkout_point_edt_l);
		EditText password = (EditText) checkout.findViewById(R.id.checkout_password_edt_l);
		assertEquals("12.00", points.getText().toString());
		assertEquals("88.00", Host.text(checkout, R.id.checkout_value_edt_l));

		// 13 exceeds the 12.00 the 1200 points are worth; stored value drops to 87 so the sum
		// stays 100 and the password is right, leaving only the points check to fail.
		points.setText("13");
		((EditText) checkout.findViewById(R.id.checkout_value_edt_l)).setText("87");
		password.setText("8888");
		pay(checkout);
		// The message is dismissed before the next try.
		Host.waitForMessage("可用积分不足!", 5).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		points.setText("12");
		((EditText) checkout.findViewById(R.id.checkout_value_edt_l)).setText("88");
		// Valid amounts again, with a wrong password.
		password.setText("1234");
		pay(checkout);
		Host.waitForMessage("会员密码错误，请重新输入!", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The password field is emptied after the refusal.
		assertEquals("", password.getText().toString());

		password.setText("8888");
		pay(checkout);
		// The correct password brings the success toast.
		Host.waitFor("the password accepted", () -> "验证成功".equals(ShadowToast.getTextOfLatestToast()), 20);
	}

	@Test
	public void theTextedCodeIsCheckedByTheStandInAWrongOneShowsTheServersMessage() {
		synchronized (backend.state()) {
			// Stored value now needs a password, in the texted (dynamic) mode.
			backend.state().row("Parameter", "BusinessAccount", "demo").put("ValueConsumeNeedPwd", "True");
			backend.state().row("Parameter", "BusinessAccount", "demo").put("PwdMode", "动态密码");
		}
		final MainGroupAct group = loginAsAdmin();
		final Activity checkout = openCheckout(group, 100, "13600000001");
		assertEquals(View.VISIBLE, checkout.findViewById(R.id.checkout_password_layout_l).getVisibility());
		// The send button makes the backend create a DynamicPassword row for this member and for
		// the phone passed as phoneNumber.
		checkout.findViewById(R.id.checkout_sendPassword_btn_l).performClick();
		Host.waitFor("the texted code", () -> {
			synchronized (backend.state()) {
				return backend.state().row("DynamicPassword", "MemberGuid", ZHAO, "Mobile", "13600000001") != null;
			}
		}, 20);
		String code;
		synchronized (backend.state()) {
			code = backend.state().row("DynamicPassword", "MemberGuid", ZHAO).get("Password");
		}
		EditText password = (EditText) checkout.findViewById(R.id.checkout_password_edt_l);
		// Picks a code that always differs from the real one.
		password.setText(code.equals("000000") ? "111111" : "000000");
		pay(checkout);
		// The backend's rejection text is shown as a toast.
		Host.waitFor("the server's message", () -> "动态密码错误".equals(ShadowToast.getTextOfLatestToast()), 20);

		password.setText(code);
		pay(checkout);
		// A correct code removes the row, so a code works once.
		Host.waitFor("the code used up", () -> {
			synchronized (backend.state()) {
				return backend.state().row("DynamicPassword", "MemberGuid", ZHAO) == null;
			}
		}, 20);
	}

	@Test
	public void aWalletTopUpWaitsForTheWalletAndIsDoneOnceThePollSeesItPaid() throws Exception {
		final MainGroupAct group = loginAsAdmin();
		topUpOf200ToTheCheckOut(group);
		final Activity checkout = current(group);
		// movePay switches the check-out to wallet payment.
		checkout.findViewById(R.id.movePay).performClick();
		// The application's shadow records the started services and activities that the test reads
		// below.
		final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		pay(checkout);
		// Paying opens the QR screen.
		Host.waitFor("the QR code", () -> current(group) instanceof NewCodeAct, 20);
		// The QR screen shows the top-up amount, 200.0.
		assertEquals("200.0", Host.text(current(group), R.id.pay_notice_money_tv));
		// The poll's orderNo extra locates the PayOrder row.
		Intent poll = poll(app);
		Map<String, String> order;
		synchronized (backend.state()) {
			order = backend.state().row("PayOrder", "OrderNo", poll.getStringExtra("orderNo"));
			// Wallet type 2, status 0 (unpaid): no bill exists yet and the stored value is still
			// 500.00.
			assertEquals("2", order.get("ThirdpayType"));
			assertEquals("0", order.get("Status"));
			assertTrue(backend.state().rows("Bill", "MemberGuid", ZHAO, "BillType", "2").isEmpty());
			assertEquals("500.00", backend.state().row("Member", "Guid", ZHAO).get("EnableValue"));
			// Marks the order paid, as the wallet's side would.
			order.put("Status", "1");
		}
		// Runs the poll twice; the single bill checked afterwards shows that the second success
		// credits nothing more.
		for (int polls = 0; polls < 2; polls++) {
			// Builds the service directly with the recorded intent and delivers one start command.
			Robolectric.buildService(GetOrderStatusService.class, poll).create().startCommand(0, 1);
			Host.waitFor("the notice", () -> {
				// Drains started activities until a successful PayNoticeAct appears.
				Intent notice = app.getNextStartedActivity();
				return notice != null && PayNoticeAct.class.getName().equals(notice.getComponent().getClassName())
						&& notice.getBooleanExtra("status", false);
			}, 20);
		}
		synchronized (backend.state()) {
			List<Map<String, String>> bills = backend.state().rows("Bill", "MemberGuid", ZHAO, "BillType", "2");
			assertEquals(1, bills.size());
			// The bill carries the order's bill number and 200.00 paid through the wallet, and the
			// value rises from 500 to 700.
			assertEquals(order.get("BillNumber"), bills.get(0).get("BillNumber"));
			assertEquals("200.00", bills.get(0).get("PaidThirdpay"));
			assertEquals("700.00", backend.state().row("Member", "Guid", ZHAO).get("EnableValue"));
		}
		// the bill is undone in the bill management, then the order revoked as the payment module's
		// order detail revokes it: the wallet money goes back, the value is taken back once
		assertEquals("true", NetworkService.getRemoteClient().Call("BillManagement/UnDo", new Object[] { "2", order.get("BillNumber"), "" })[0]);
		// Undoing the bill takes the 200 back: 700.00 becomes 500.00.
		assertEquals("500.00", backend.state().row("Member", "Guid", ZHAO).get("EnableValue"));
		// RevokeOrderNote answers "True", capitalised, while UnDo answers "true".
		assertEquals("True", NetworkService.getRemoteClient().Call("Cashier/RevokeOrderNote", new Object[] { order.get("OrderNo") })[0]);
		// The order map read earlier is the live row, so it shows status -2 after the revoke.
		assertEquals("-2", order.get("Status"));
		// Still 500.00: the revoke does not take the 200 back a second time.
		assertEquals("500.00", backend.state().row("Member", "Guid", ZHAO).get("EnableValue"));
	}

	@Test
	public void aRefusedWalletTopUpOffersTheOnePennyTrialWhoseQrOrderWaitsForTheWallet() {
		final MainGroupAct group = loginAsAdmin();
		final Activity add = topUpOf200ToTheCheckOut(group);
		final Activity checkout = current(group);

		checkout.findViewById(R.id.movePay).performClick();
		// WeChat is preselected, with the full 200.00 to pay.
		assertTrue(((CheckBox) checkout.findViewById(R.id.wechat_paid_choose_ch_l)).isChecked());
		assertEquals("200.00", Host.text(checkout, R.id.actually_paia_text));
		// the member is deleted meanwhile: the top-up is refused
		Map<String, String> member;
		synchronized (backend.state()) {
			member = backend.state().row("Member", "Guid", ZHAO);
			// Removes the member row and keeps it so it can be put back.
			backend.state().table("Member").remove(member);
		}
		pay(checkout);
		// The refusal offers an application; the positive button accepts it.
		Host.waitForMessage("会员不存在！，无法完成支付\n点击【确认】申请开通！", 20)
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		synchronized (backend.state()) {
			// Restores the same row so that the trial order and the final balance check find the
			// member.
			backend.state().table("Member").add(member);
		}
		Host.waitFor("the application", () -> current(group) instanceof NewApplyAct, 10);
		Activity apply = current(group);
		// Full activation is hidden; only the trial button is used.
		assertEquals(View.GONE, apply.findViewById(R.id.applyact_menuConfirm_apply).getVisibility());

		final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		apply.findViewById(R.id.applyact_menuConfirm_test).performClick();
		Host.waitFor("the QR code", () -> current(group) instanceof NewCodeAct, 20);
		// The trial's QR order is for 0.01.
		assertEquals("0.01", Host.text(current(group), R.id.pay_notice_money_tv));
		Intent poll = poll(app);
		Map<String, String> order;
		synchronized (backend.state()) {
			order = backend.state().row("PayOrder", "OrderNo", poll.getStringExtra("orderNo"));
			// The order is tagged with the trial marker in Meno.
			assertEquals("[一分钱体验]", order.get("Meno"));
			assertEquals("0", order.get("Status"));
			order.put("Status", "1");
		}
		// Drops earlier starts so the notice found below comes from this poll.
		app.clearNextStartedActivities();
		Robolectric.buildService(GetOrderStatusService.class, poll).create().startCommand(0, 1);
		// An array lets the lambda hand back the notice, because captured locals must be
		// effectively final.
		final Intent[] notice = new Intent[1];
		Host.waitFor("the notice", () -> (notice[0] = app.getNextStartedActivity()) != null
				&& PayNoticeAct.class.getName().equals(notice[0].getComponent().getClassName()), 20);
		assertTrue(notice[0].getBooleanExtra("status", false));
		// The payment type joins the wallet name and the trial tag.
		assertEquals("微信[一分钱体验]", notice[0].getStringExtra("payType"));
		synchronized (backend.state()) {
			// The trial credits no stored value.
			assertEquals("500.00", backend.state().row("Member", "Guid", ZHAO).get("EnableValue"));
		}
	}

	/**
	 * Opens 消费收银, reads member 100001 and opens the check-out with the extras the module hands
	 * it for a sale of that total.
	 */
	private static Activity openCheckout(final MainGroupAct group, double total, String phone) {
		// Opening the consumption tile, then its read-card menu, loads the member into the module
		// first.
		final Activity consume = openTile(group, "消费收银");
		Host.tapMenu(consume, R.id.menuReadCard);
		Activity read = current(group);
		((EditText) read.findViewById(R.id.common_ReadCard_Card_edt)).setText("100001");
		read.findViewById(R.id.common_ReadCard_Confirm_btn).performClick();
		// The read-card screen returns to the consumption screen with the card number shown.
		Host.waitFor("the member", () -> current(group) == consume
				&& "100001".equals(Host.text(consume, R.id.MemberConsume_CardID_txt)), 20);
		Intent intent = new Intent();
		Bundle data = new Bundle();
		data.putString("memberGuid", ZHAO);
		// The balances match the seeded 1200 points and 500.00 stored value.
		data.putDouble("EnablePoint", 1200);
		data.putDouble("EnableValue", 500);
		// Old total, total and amount to pay are all the sale's total, so no discount applies.
		data.putDouble("OldTotalMoney", total);
		data.putDouble("TotalMoney", total);
		data.putDouble("TotalPaid", total);
		// Hands over the logged-in parameters as text, as the module does.
		data.putString("Param", Mglobal.getParaMeter().toString());
		data.putBoolean("IsView", true);
		data.putBoolean("IsEnabledMeno", true);
		intent.putExtras(data);
		intent.putExtra("SourceActivity", "draderel.AndroidClient.MemberConsume.MainAct");
		intent.putExtra("RequestCode", 2);
		intent.putExtra("showCoupon", true);
		intent.putExtra("showThirdPay", true);
		intent.putExtra("title", "消费收银");
		// The texted code is sent to this number, the Mobile of the DynamicPassword row.
		intent.putExtra("phoneNumber", phone);
		// Opens the check-out as the current sub-activity of the group.
		group.startSubActivity(NewCheckOutAct.class, intent, true);
		Activity checkout = current(group);
		assertTrue(checkout instanceof NewCheckOutAct);
		return checkout;
	}

	/** Taps the pay button, which drops a tap within a second of the last one it took. */
	private static void pay(Activity checkout) {
		// 1100 ms gives the one-second guard 100 ms of slack; this wait is at most 5 seconds.
		final long after = System.currentTimeMillis() + 1100;
		Host.waitFor("a second since the last tap", () -> System.currentTimeMillis() > after, 5);
		checkout.findViewById(R.id.payment_click_l).performClick();
	}

	/** The last start of the wallet order's poll (Cashier.GetOrderStatusService). */
	private static Intent poll(ShadowApplication app) {
		Intent poll = null;
		// Drains every started service and keeps the last poll start; it returns null if none was
		// started.
		for (Intent started = app.getNextStartedService(); started != null; started = app.getNextStartedService()) {
			poll = "Cashier.GetOrderStatusService".equals(started.getAction()) ? started : poll;
		}
		return poll;
	}

	private static Activity current(MainGroupAct group) {
		return group.getLocalActivityManager().getCurrentActivity();
	}

	/** Tops up 200 for member 100001 from the 会员充值 tile up to the check-out; answers the top-up screen. */
	private Activity topUpOf200ToTheCheckOut(final MainGroupAct group) {
		// The top-up tile opens on the read-card screen.
		final Activity read = openTile(group, "会员充值");
		((EditText) read.findViewById(R.id.common_ReadCard_Card_edt)).setText("100001");
		read.findViewById(R.id.common_ReadCard_Confirm_btn).performClick();
		// Waits for the read-card screen to give way to the top-up screen.
		Host.waitFor("the top-up screen", () -> current(group) != read, 20);
		final Activity add = current(group);
		// 500.00 shows once the member's data has loaded.
		Host.waitFor("the member", () -> "500.00".equals(Host.text(add, R.id.AddValue_AvailableValue_txt)), 20);
		((EditText) add.findViewById(R.id.addValue_manual_addValue_edt)).setText("200");
		final View confirm = add.findViewById(R.id.menuConfirm);
		// Confirm becomes enabled only after the amount is entered.
		Host.waitFor("the confirm menu", () -> confirm.isEnabled(), 10);
		Host.tapMenu(add, R.id.menuConfirm);
		Host.waitFor("the check-out", () -> current(group) instanceof NewCheckOutAct, 20);
		// Returns the top-up screen; callers read the check-out with current(group).
		return add;
	}
}
