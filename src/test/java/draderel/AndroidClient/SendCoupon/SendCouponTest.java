package draderel.AndroidClient.SendCoupon;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/** 发送优惠券: a coupon the store may send goes to a member's and a stranger's phone numbers. */
public class SendCouponTest extends AppTest {

	private static final String ZHAO = "9c2d4e00-0000-4000-8000-000000000001";
	/**
	 * Guid of the 8折券 coupon row. Its MemberCoupon rows carry the title the spinner shows.
	 */
	private static final String EIGHTY = "1a0f0e00-0000-4000-8000-000000000002";
	/**
	 * Guid of the 满100减10 coupon row.
	 */
	private static final String TEN_OFF = "1a0f0e00-0000-4000-8000-000000000001";

	@Test
	public void aCouponGoesToEachNumberTypedAndTheStandInRecordsIt() {
		MainGroupAct group = loginAsAdmin();
		Activity send = openTile(group, "发送优惠券");
		// MainAct resolves to this package's screen, not the main menu's MainAct.
		assertEquals(MainAct.class, send.getClass());
		Spinner coupons = choose(send, "8折券");

		((EditText) send.findViewById(R.id.sendCoupon_mobile_edt)).setText("13600000001,13900000009");
		((EditText) send.findViewById(R.id.sendCoupon_sendCount_edt)).setText("2");
		Host.tapMenu(send, R.id.menuConfirm);
		// Two numbers at a count of 2 each give the four rows checked below. The message names the
		// number count and the count per number.
		Host.waitForMessage("已向2个手机号发送优惠券[8折券]2张", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Accepting the result must leave the send screen before the rows are read.
		Host.waitFor("the previous screen", () -> group.getLocalActivityManager().getCurrentActivity() != send, 10);

		synchronized (backend.state()) {
			List<Map<String, String>> given = backend.state().rows("MemberCoupon", "CouponGuid", EIGHTY);
			// 2 numbers × 2 coupons = 4 rows. Two carry the member's Guid; the other two carry
			// 13900000009 and an empty MemberGuid.
			assertEquals(4, given.size());
			assertEquals(2, backend.state().rows("MemberCoupon", "CouponGuid", EIGHTY, "MemberGuid", ZHAO).size());
			assertEquals(2, backend.state().rows("MemberCoupon", "CouponGuid", EIGHTY, "Mobile", "13900000009", "MemberGuid", "").size());
			// SendCount is kept as text, and it rises by every coupon given.
			assertEquals("4", backend.state().row("Coupon", "Guid", EIGHTY).get("SendCount"));
			// Every row carries the title the spinner showed.
			assertEquals(coupons.getSelectedItem(), given.get(0).get("Title"));
		}
	}

	@Test
	public void aBadNumberIsRefusedAndACouponGivesNoMoreThanItsLimitAndAnExhaustedOneIsNotOffered() {
		Map<String, String> limited;
		Map<String, String> exhausted;
		// The rows are set before login, so the list the screen loads sees them. TEN_OFF may give
		// 3, and EIGHTY has already given its 1.
		synchronized (backend.state()) {
			limited = backend.state().row("Coupon", "Guid", TEN_OFF);
			limited.put("LimitedCount", "3");
			exhausted = backend.state().row("Coupon", "Guid", EIGHTY);
			exhausted.put("LimitedCount", "1");
			exhausted.put("SendCount", "1");
		}
		try {
			MainGroupAct group = loginAsAdmin();
			Activity send = openTile(group, "发送优惠券");
			Spinner coupons = choose(send, "满100减10");
			// EIGHTY has reached its limit, so only one coupon is offered.
			assertEquals(1, coupons.getAdapter().getCount());
			EditText mobile = (EditText) send.findViewById(R.id.sendCoupon_mobile_edt);
			((EditText) send.findViewById(R.id.sendCoupon_sendCount_edt)).setText("2");

			// The second number has only seven digits. The screen refuses it in a toast that names
			// it.
			mobile.setText("13600000001,1360000");
			Host.tapMenu(send, R.id.menuConfirm);
			Host.waitFor("the refusal", () -> "手机号[1360000]格式不正确!".equals(ShadowToast.getTextOfLatestToast()), 5);

			mobile.setText("13600000001,13600000002");
			Host.tapMenu(send, R.id.menuConfirm);
			Host.waitForMessage("优惠券[满100减10]还可发放3张", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// A refusal keeps the send screen open.
			assertEquals(send, group.getLocalActivityManager().getCurrentActivity());
			synchronized (backend.state()) {
				assertEquals(0, backend.state().rows("MemberCoupon", "CouponGuid", TEN_OFF).size());
				// Nothing was given, so SendCount stays absent rather than "0".
				assertEquals(null, limited.get("SendCount"));
			}
		} finally {
			// Runs even if an assertion failed, so the altered limits never outlive this test.
			synchronized (backend.state()) {
				limited.remove("LimitedCount");
				exhausted.remove("LimitedCount");
				exhausted.remove("SendCount");
			}
		}
	}

	/** Waits for the coupons to load and picks the one with that title. */
	private static Spinner choose(Activity send, String title) {
		final Spinner coupons = (Spinner) send.findViewById(R.id.sendCoupon_selectCoupon_spn);
		// The adapter stays null until the coupon list has arrived.
		Host.waitFor("the coupons", () -> coupons.getAdapter() != null, 20);
		// Selects each matching title in turn, so the last match wins. With no match, the
		// assertion below fails.
		for (int i = 0; i < coupons.getAdapter().getCount(); i++) {
			if (title.equals(coupons.getAdapter().getItem(i))) {
				coupons.setSelection(i);
			}
		}
		assertEquals(title, coupons.getSelectedItem());
		return coupons;
	}
}
