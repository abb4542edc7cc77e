/*
 * Pays a member's consume of one service at the check-out, then checks what follows: the balance,
 * the points, the recorded bill and goods, the receipt, the repeat warning, and a coupon sent for
 * the consume. toCheckOut reads card 100001 in the consume screen, picks the service in the picker
 * and opens the check-out. checkOut then fills the split of points, stored value and cash, and
 * closeNotice checks the payment notice and returns the bill number. Setup restores the member and
 * clears today's bills and the coupon rules, since the backend is kept between tests.
 */
package draderel.AndroidClient.MemberConsume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.Cashier.PayNoticeAct;
import draderel.AndroidClient.CommonModule.NewCheckOutAct;
import draderel.AndroidClient.CommonModule.NewPrintViewAct;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/**
 * 消费收银 paid at the check-out: member 100001 (赵一, 金卡会员, 500.00 stored value, 1200 points)
 * buys 洗剪吹 (34.20 at the level's price, 51.3 points) and pays it in points, stored value and
 * cash.
 */
public class CompleteConsumeTest extends AppTest {

	/**
	 * Keys of the member and of the coupon the consume rule sends.
	 */
	private static final String ZHAO = "9c2d4e00-0000-4000-8000-000000000001";
	private static final String COUPON = "1a0f0e00-0000-4000-8000-000000000001";

	/**
	 * The backend lives as long as the class: each test starts from the seed's member, with no bill
	 * of today and no coupon for consuming.
	 */
	@Before
	public void seedMember() {
		Host.playSounds();
		synchronized (backend.state()) {
			Map<String, String> member = backend.state().row("Member", "Guid", ZHAO);
			member.put("EnableValue", "500.00");
			member.put("EnablePoint", "1200");
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			// Removes bills whose OperateTime starts with today's date, so the five-minute repeat
			// check sees only a bill a test plants.
			backend.state().table("Bill").removeIf(bill -> bill.get("OperateTime").startsWith(today));
			// No send-coupon rule applies unless a test adds one.
			backend.state().table("ConsumeSendCoupon").clear();
		}
	}

	@Test
	public void aPaidConsumeChangesTheMembersBalanceRecordsTheBillAndPrintsTheReceipt() {
		MainGroupAct group = loginAsAdmin();
		receiptOn(group, "MemberConsume");
		Activity consume = checkOut(group);
		Activity checkout = current(group);
		// Pays with the split that checkOut entered.
		checkout.findViewById(R.id.payment_click_l).performClick();
		String bill = closeNotice(consume);

		synchronized (backend.state()) {
			Map<String, String> member = backend.state().row("Member", "Guid", ZHAO);
			// 500.00 - 20.00 = 480.00 of stored value left.
			assertEquals("480.00", member.get("EnableValue"));
			// 1000 of the 1200 points paid, the consume earned 51.3
			assertEquals("251.3", member.get("EnablePoint"));
			// The bill is found by the number the notice carried.
			Map<String, String> recorded = backend.state().row("Bill", "BillNumber", bill);
			// Bills from this screen are stored as type 6, while the quick consume's are type 1.
			assertEquals("6", recorded.get("BillType"));
			assertEquals(ZHAO, recorded.get("MemberGuid"));
			assertEquals("34.20", recorded.get("TotalPaid"));
			// Of the 34.20, 20.00 came from stored value and 4.20 in cash; the 10.00 paid in
			// points is in neither field.
			assertEquals("20.00", recorded.get("PaidValue"));
			assertEquals("4.20", recorded.get("PaidMoney"));
			assertEquals("洗剪吹", backend.state().row("BillGoods", "BillNumber", bill).get("Name"));
		}
		Host.waitFor("the receipt", () -> current(group) instanceof NewPrintViewAct
				&& ReflectionHelpers.getField(current(group), "messageString") != null, 20);
		// Receipt lines are compared whole, so spacing such as the space after a colon must match
		// exactly.
		List<String> receipt = Arrays.asList((String[]) ReflectionHelpers.getField(current(group), "messageString"));
		assertTrue(receipt.toString(), receipt.contains("单据号： " + bill));
		assertTrue(receipt.toString(), receipt.contains("储值支付： 20"));
		assertTrue(receipt.toString(), receipt.contains("剩余储值：480"));
	}

	@Test
	public void theSameConsumeMinutesAfterTheLastIsHeldBack() {
		int bills;
		synchronized (backend.state()) {
			// A type-6 bill with the same member and total, stamped now, so the new consume falls
			// within five minutes of it.
			backend.state().table("Bill").add(row("BillNumber", "1", "BusinessAccount", "demo", "BillType", "6", "MemberGuid", ZHAO,
					"TotalMoney", "34.20", "TotalPaid", "34.20", "OperateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()),
					"UndoTime", ""));
			// The count is taken after the planted bill is added, so an equal count later means no
			// bill was added.
			bills = backend.state().table("Bill").size();
		}
		MainGroupAct group = loginAsAdmin();
		checkOut(group);
		current(group).findViewById(R.id.payment_click_l).performClick();
		Host.waitForMessage("警告：5分钟内您已提交过一笔相同的消费单据。是否继续提交本单据?", 20)
				.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Declining leaves the check-out current.
		assertTrue(current(group) instanceof NewCheckOutAct);
		synchronized (backend.state()) {
			// No bill was added and the stored value is untouched.
			assertEquals(bills, backend.state().table("Bill").size());
			assertEquals("500.00", backend.state().row("Member", "Guid", ZHAO).get("EnableValue"));
		}
	}

	@Test
	public void theCouponTheConsumeEarnedIsSentToTheMember() {
		synchronized (backend.state()) {
			// A rule sending 2 coupons for a consume of at least 30; the 34.20 paid passes it.
			backend.state().table("ConsumeSendCoupon").add(row("BusinessAccount", "demo", "CouponGuid", COUPON, "MinConsume", "30", "Count", "2"));
		}
		MainGroupAct group = loginAsAdmin();
		Activity consume = checkOut(group);
		current(group).findViewById(R.id.payment_click_l).performClick();
		closeNotice(consume);

		// After the notice closes, the group shows the coupon screen.
		Host.waitFor("the coupon screen", () -> current(group) instanceof SendCoupon, 20);
		final Activity send = current(group);
		// The count 2 fills in from the rule once it loads, and the phone field is filled in as
		// well.
		Host.waitFor("the coupon chosen", () -> "2".equals(((EditText) send.findViewById(R.id.sendCoupon_num_et)).getText().toString()), 10);
		assertEquals("13600000001", ((EditText) send.findViewById(R.id.sendCoupon_phoneNum_et)).getText().toString());
		Host.tapMenu(send, R.id.menuConfirm);
		Host.waitForMessage("已发送优惠券2张", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the sent message returns to the consume screen.
		Host.waitFor("the consume screen", () -> current(group) == consume, 20);
		synchronized (backend.state()) {
			List<Map<String, String>> given = backend.state().rows("MemberCoupon", "MemberGuid", ZHAO, "CouponGuid", COUPON);
			// Two coupon rows for the member, the first of which carries the phone shown.
			assertEquals(2, given.size());
			assertEquals("13600000001", given.get(0).get("Mobile"));
		}
	}

	/** Reads member 100001, picks 洗剪吹, opens the check-out and fills it in; returns the consume screen. */
	private static Activity checkOut(final MainGroupAct group) {
		Activity consume = toCheckOut(group);
		Activity checkout = current(group);
		// The level's price for the service, as left by toCheckOut.
		assertEquals("34.20", Host.text(checkout, R.id.checkout_totalPaid_edt_l));
		// 10.00 in points (1000 at 100 a yuan), 20.00 of stored value, 4.20 in cash
		((EditText) checkout.findViewById(R.id.checkout_point_edt_l)).setText("10.00");
		((EditText) checkout.findViewById(R.id.checkout_value_edt_l)).setText("20.00");
		((EditText) checkout.findViewById(R.id.checkout_cash_edt_l)).setText("4.20");
		return consume;
	}

	/** Reads member 100001, picks 洗剪吹 and opens the check-out; returns the consume screen. */
	public static Activity toCheckOut(final MainGroupAct group) {
		final Activity consume = openTile(group, "消费收银");
		Host.tapMenu(consume, R.id.menuReadCard);
		// The card reader is taken as current right after the tap, without a wait.
		Activity read = current(group);
		((EditText) read.findViewById(R.id.common_ReadCard_Card_edt)).setText("100001");
		read.findViewById(R.id.common_ReadCard_Confirm_btn).performClick();
		// Reading returns to the consume screen with the card number shown.
		Host.waitFor("the member", () -> current(group) == consume && "100001".equals(Host.text(consume, R.id.MemberConsume_CardID_txt)), 20);
		Host.tapMenu(consume, R.id.menuItems);
		final Activity picker = current(group);
		final ListView goods = (ListView) picker.findViewById(R.id.goodsItem_lv);
		// Waits until one row's name text reads the service.
		Host.waitFor("the goods", () -> Host.texts(goods, R.id.goodsName_txt).contains("洗剪吹"), 20);
		((android.view.View) Host.find(goods, R.id.goodsName_txt, "洗剪吹").getParent()).performClick();
		Host.tapMenu(picker, R.id.menuConfirm);
		// The consume screen shows the total as 34.2, without the trailing zero the check-out
		// shows.
		Host.waitFor("the line", () -> current(group) == consume && "34.2".equals(Host.text(consume, R.id.MemberConsume_TotalMoney_txt)), 20);
		Host.tapMenu(consume, R.id.menuCheckOut);
		Host.waitFor("the check-out", () -> current(group) instanceof NewCheckOutAct, 20);
		return consume;
	}

	/** Waits for the payment's notice, checks it and closes it; returns the bill number. */
	private static String closeNotice(Activity consume) {
		// The payment starts the notice outside the group, so the next intent started from the
		// consume screen is read.
		Intent intent = nextStarted(consume, 20);
		assertEquals(PayNoticeAct.class.getName(), intent.getComponent().getClassName());
		// A status of true marks a successful payment.
		assertTrue(intent.getBooleanExtra("status", false));
		Activity notice = Robolectric.buildActivity(PayNoticeAct.class, intent).setup().get();
		notice.findViewById(R.id.pay_notice_fails_btn).performClick();
		// orderNo carries the bill number that the backend assertions look up.
		return intent.getStringExtra("orderNo");
	}

	/**
	 * Arguments alternate column and value and must come in pairs; the map keeps them in the order
	 * given.
	 */
	private static Map<String, String> row(String... pairs) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2) {
			row.put(pairs[i], pairs[i + 1]);
		}
		return row;
	}

	private static Activity current(MainGroupAct group) {
		return group.getLocalActivityManager().getCurrentActivity();
	}
}
