package draderel.AndroidClient.UsedCoupon;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/** 使用优惠券: a coupon found by its code, typed or scanned, is used once; a used or unknown one is refused. */
public class UseCouponTest extends AppTest {

	/**
	 * Guid of the 满100减10 coupon that give's rows point to.
	 */
	private static final String TEN_OFF = "1a0f0e00-0000-4000-8000-000000000001";

	@Before
	public void sounds() {
		Host.playSounds();
	}

	@Test
	public void aTypedCodeFindsTheCouponAndConfirmingUsesIt() {
		// A code no other test in the class uses. Otherwise rows left by earlier tests would match
		// too.
		Map<String, String> coupon = give("700000000001");
		MainGroupAct group = loginAsAdmin();
		Activity use = openTile(group, "使用优惠券");
		assertEquals(MainAct.class, use.getClass());

		((EditText) use.findViewById(R.id.couponNumber)).setText("700000000001");
		use.findViewById(R.id.Csearch).performClick();
		useFirst(group, use);
		synchronized (backend.state()) {
			assertEquals("True", coupon.get("IsUsed"));
			assertEquals("admin", coupon.get("UserAccount"));
		}
	}

	@Test
	public void aScannedCodeFindsTheCouponAndConfirmingUsesIt() throws Exception {
		Map<String, String> coupon = give("700000000002");
		MainGroupAct group = loginAsAdmin();
		Activity use = openTile(group, "使用优惠券");

		use.findViewById(R.id.Camera_btn).performClick();
		// Host.scan hands the code to the group as the scanner's result, and the screen copies it
		// into the code field.
		Host.scan(group, "700000000002");
		assertEquals("700000000002", ((EditText) use.findViewById(R.id.couponNumber)).getText().toString());
		useFirst(group, use);
		synchronized (backend.state()) {
			assertEquals("True", coupon.get("IsUsed"));
		}
	}

	@Test
	public void anUnknownCodeAUsedCouponAndOneUsedMeanwhileAreRefused() {
		Map<String, String> used = give("700000000003");
		Map<String, String> meanwhile = give("700000000004");
		synchronized (backend.state()) {
			// Marked used before the search, so the screen lists it as already used.
			used.put("IsUsed", "True");
		}
		MainGroupAct group = loginAsAdmin();
		Activity use = openTile(group, "使用优惠券");
		EditText code = (EditText) use.findViewById(R.id.couponNumber);
		ListView list = (ListView) use.findViewById(R.id.CouponList);

		code.setText("799999999999");
		use.findViewById(R.id.Csearch).performClick();
		Host.waitFor("the refusal", () -> "手机号或优惠券号不存在!".equals(ShadowToast.getTextOfLatestToast()), 10);

		code.setText("700000000003");
		use.findViewById(R.id.Csearch).performClick();
		View row = row(list);
		// A used coupon's checkbox is disabled. Tapping the row gives the reason in a toast.
		assertEquals(false, ((CheckBox) row.findViewById(R.id.isChecked_chx)).isEnabled());
		list.performItemClick(row, 0, 0);
		Host.waitFor("the reason", () -> "该优惠券已使用".equals(ShadowToast.getTextOfLatestToast()), 5);

		code.setText("700000000004");
		use.findViewById(R.id.Csearch).performClick();
		// Waits on the row's FLAG rather than the count. The list already held one row from the
		// previous search, so row's count check alone would pass too early.
		Host.waitFor("the coupon found", () -> "1".equals(String.valueOf(((Map<?, ?>) list.getAdapter().getItem(0)).get("FLAG"))), 10);
		((CheckBox) row(list).findViewById(R.id.isChecked_chx)).performClick();
		synchronized (backend.state()) {
			meanwhile.put("IsUsed", "True");
			meanwhile.put("UserAccount", "another");
		}
		Host.tapMenu(use, R.id.CmenuOk);
		Host.waitForMessage("确定消费?", 5).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor("the refusal", () -> "优惠券[700000000004]已使用".equals(ShadowToast.getTextOfLatestToast()), 10);
		assertEquals(use, group.getLocalActivityManager().getCurrentActivity());
		synchronized (backend.state()) {
			// The refusal leaves the other account's use of the coupon in place.
			assertEquals("another", meanwhile.get("UserAccount"));
		}
	}

	@Test
	public void aSearchFindingNothingClearsTheCouponsFoundBefore() {
		give("700000000006");
		Activity use = openTile(loginAsAdmin(), "使用优惠券");
		EditText code = (EditText) use.findViewById(R.id.couponNumber);
		final ListView list = (ListView) use.findViewById(R.id.CouponList);
		code.setText("700000000006");
		use.findViewById(R.id.Csearch).performClick();
		// Makes sure the first search filled the list before the failing one.
		row(list);

		code.setText("799999999999");
		use.findViewById(R.id.Csearch).performClick();
		Host.waitFor("the refusal", () -> "手机号或优惠券号不存在!".equals(ShadowToast.getTextOfLatestToast()), 10);
		// The failed search empties the list rather than leaving the earlier coupon.
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void aReadCardShowsTheMemberAndTheMembersCoupons() {
		Map<String, String> coupon = give("700000000005");
		synchronized (backend.state()) {
			// Ties the coupon to the member and the member's number, so reading that member's card
			// lists it.
			coupon.put("MemberGuid", "9c2d4e00-0000-4000-8000-000000000001");
			coupon.put("Mobile", "13600000001");
		}
		MainGroupAct group = loginAsAdmin();
		final Activity use = openTile(group, "使用优惠券");
		// The read menu opens the card reader inside the group, in place of the use screen.
		Host.tapMenu(use, R.id.CmenuRead);
		Host.waitFor("the card reader", () -> group.getLocalActivityManager().getCurrentActivity() != use, 10);
		Activity read = group.getLocalActivityManager().getCurrentActivity();
		((EditText) read.findViewById(R.id.common_ReadCard_Card_edt)).setText("100001");
		read.findViewById(R.id.common_ReadCard_Confirm_btn).performClick();

		// After the card is confirmed, the group returns to the use screen, filled with the
		// member's details.
		Host.waitFor("the member", () -> "赵一".equals(Host.text(use, R.id.CName)), 20);
		assertEquals("100001", Host.text(use, R.id.CCardId));
		assertEquals("金卡会员", Host.text(use, R.id.CLevel));
		assertEquals(use, group.getLocalActivityManager().getCurrentActivity());
		ListView list = (ListView) use.findViewById(R.id.CouponList);
		assertEquals("满100减10", ((TextView) row(list).findViewById(R.id.title_txt)).getText().toString());
	}

	/** A coupon of 满100减10 given to a phone number of no member, with that code. */
	private static Map<String, String> give(String code) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		// The Guid ends with the 12-digit code, so each code gives its own Guid.
		row.put("Guid", "c0de0000-0000-4000-8000-" + code);
		row.put("BusinessAccount", "demo");
		// An empty MemberGuid marks a number that belongs to no member.
		row.put("MemberGuid", "");
		row.put("Mobile", "13900000009");
		row.put("CouponGuid", TEN_OFF);
		row.put("Title", "满100减10");
		row.put("Code", code);
		row.put("IsUsed", "False");
		synchronized (backend.state()) {
			backend.state().table("MemberCoupon").add(row);
		}
		return row;
	}

	/** Waits for the one coupon found, ticks it, confirms, and checks the screen closes. */
	private static void useFirst(final MainGroupAct group, final Activity use) {
		ListView list = (ListView) use.findViewById(R.id.CouponList);
		// The count text is waited for first, so the list is known to be filled by this search.
		Host.waitFor("the count found", () -> "总数量：1".equals(Host.text(use, R.id.usecoupon_count_tv)), 10);
		View row = row(list);
		assertEquals("满100减10", ((TextView) row.findViewById(R.id.title_txt)).getText().toString());
		((CheckBox) row.findViewById(R.id.isChecked_chx)).performClick();
		Host.tapMenu(use, R.id.CmenuOk);
		Host.waitForMessage("确定消费?", 5).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog done = Host.waitForMessage("优惠劵消费成功！", 20);
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the success dialog is accepted, the use screen must close.
		Host.waitFor("the previous screen", () -> group.getLocalActivityManager().getCurrentActivity() != use, 10);
	}

	/** The list's first row once the search has filled it, laid out as the screen shows it. */
	private static View row(final ListView list) {
		// Waits for exactly one row. More matches would time out.
		Host.waitFor("the coupons found", () -> list.getAdapter().getCount() == 1, 10);
		// The list gets a fixed 480×600 size and is laid out, so getChildAt(0) exists outside a
		// real window.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 600);
		return list.getChildAt(0);
	}
}
