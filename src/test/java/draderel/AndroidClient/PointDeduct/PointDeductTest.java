/*
 * Drives the point-deduction screen through Robolectric against the test backend. Each test logs
 * in as admin, opens the 积分扣除 tile, reads a member card, types points and taps 确定. It then checks
 * the dialogs, toasts and the backend's Member and Bill rows. readCard and deduct are the steps
 * the tests share, and member snapshots a Member row by its Guid. The tests cover the limit check
 * with a successful deduction, the repeat warning within five minutes, and a receipt sent to the
 * POS printer interface, after which phoneAgain puts the host back.
 */
package draderel.AndroidClient.PointDeduct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import com.cloudpos.jniinterface.PrinterInterface;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/** 积分扣除 from the main menu: a member's card is read and points are taken from it. */
public class PointDeductTest extends AppTest {

	/**
	 * Guid of the member on card 100001, used to look up that member's Member and Bill rows.
	 */
	private static final String ZHAO = "9c2d4e00-0000-4000-8000-000000000001";

	/**
	 * Guid of the member on card 100002, used by the repeat-deduction test.
	 */
	private static final String QIAN = "9c2d4e00-0000-4000-8000-000000000002";

	@Test
	public void pointsAreDeductedAndMoreThanTheMemberHoldsIsRefused() {
		MainGroupAct group = loginAsAdmin();
		final Activity deduct = readCard(group, openTile(group, "积分扣除"), "100001");
		assertEquals(MainAct.class, deduct.getClass());
		final TextView available = (TextView) deduct.findViewById(R.id.PointConsume_AvailableValue_txt);
		// The points load after the screen opens, so the test waits for the 1200 the seed gives
		// card 100001 before typing anything.
		Host.waitFor("the member's points", () -> "1200".equals(available.getText().toString()), 20);
		assertEquals("赵一", Host.text(deduct, R.id.PointDeduct_Name_txt));

		EditText amount = (EditText) deduct.findViewById(R.id.PointDeduct_Amount_edt);
		amount.setText("1300");
		// Clearing earlier toasts means the latest toast can only come from the tap below.
		ShadowToast.reset();
		Host.tapMenu(deduct, R.id.menuConfirm);
		// 1300 is more than the 1200 available, so the screen refuses it, and the next assert
		// shows the backend kept all 1200.
		Host.waitFor("the refusal", () -> "扣除积分不能大于可用储值!".equals(ShadowToast.getTextOfLatestToast()), 5);
		assertEquals("1200", member(ZHAO).get("EnablePoint"));

		amount.setText("200");
		((EditText) deduct.findViewById(R.id.PointDeduct_Meno_edt)).setText("兑换");
		Host.tapMenu(deduct, R.id.menuConfirm);
		// The confirm dialog shows the typed 200 as a decimal, 200.0, so the message must match
		// that form exactly.
		Host.waitForMessage("将扣除会员200.0个积分,确认?", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitForMessage("扣除积分成功！", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The screen closes after the success dialog, so waiting for the group's current activity
		// to change shows the flow has finished.
		Host.waitFor("the screen to close", () -> group.getLocalActivityManager().getCurrentActivity() != deduct, 20);

		// 1200 − 200 = 1000.
		assertEquals("1000", member(ZHAO).get("EnablePoint"));
		// Holding the state's monitor while reading the rows keeps them from being read while
		// other code holding the same lock changes them.
		synchronized (backend.state()) {
			// BillType 14 rows for this member are the deduction bills, and exactly one was
			// written for the 200 points with the typed remark.
			List<Map<String, String>> bills = backend.state().rows("Bill", "BillType", "14", "MemberGuid", ZHAO);
			assertEquals(1, bills.size());
			assertEquals("200", bills.get(0).get("Point"));
			assertEquals("兑换", bills.get(0).get("Meno"));
		}
	}

	@Test
	public void theSameDeductionAgainWithinFiveMinutesIsWarnedAndCancelled() {
		final MainGroupAct group = loginAsAdmin();
		final Activity first = readCard(group, openTile(group, "积分扣除"), "100002");
		// The member starts with 300 points, since 300 − 100 = 200 after this first deduction.
		deduct(first, "100");
		Host.waitForMessage("将扣除会员100.0个积分,确认?", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitForMessage("扣除积分成功！", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor("the screen to close", () -> group.getLocalActivityManager().getCurrentActivity() != first, 20);
		assertEquals("200", member(QIAN).get("EnablePoint"));

		// The same card and the same 100 points again right after the first deduction trigger the
		// five-minute duplicate warning.
		Activity again = readCard(group, openTile(group, "积分扣除"), "100002");
		deduct(again, "100");
		// The trailing space is part of the expected message. Choosing the negative button cancels
		// the submission.
		Host.waitForMessage("警告：5分钟内您已提交过相同的积分扣除单据。是否继续提交本单据? ", 20)
				.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// After the cancel, 确定 is enabled again, so the operator can retry.
		assertTrue(again.findViewById(R.id.menuConfirm).isEnabled());
		// Neither the balance nor the bill count changed: still 200 points and one BillType 14
		// row.
		assertEquals("200", member(QIAN).get("EnablePoint"));
		synchronized (backend.state()) {
			assertEquals(1, backend.state().rows("Bill", "BillType", "14", "MemberGuid", QIAN).size());
		}
	}

	@Test
	public void theReceiptFromTheBackendIsPrintedOnTheWizarPosPrinter() {
		synchronized (backend.state()) {
			// Sets card 100003 to 50 points before the app starts, so 50 − 20 = 30 after the
			// deduction.
			backend.state().row("Member", "CardId", "100003").put("EnablePoint", "50");
		}
		// Switches the host to the POS printer setup with receipts from the backend before logging
		// in, so the whole session runs under it.
		Host.startOnWizarPosWithBackendReceipts();
		MainGroupAct group = loginAsAdmin();
		// The printer's output length before the deduction marks where this test's receipt starts
		// in printedSince.
		int before = PrinterInterface.getPrintedData().length;
		deduct(readCard(group, openTile(group, "积分扣除"), "100003"), "20");
		Host.waitForMessage("将扣除会员20.0个积分,确认?", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitForMessage("扣除积分成功！", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits until 谢谢惠顾 appears in the new output, then checks the receipt's title and member
		// line.
		Host.waitFor("the receipt on the printer", () -> Host.printedSince(before).contains("谢谢惠顾"), 20);
		String printed = Host.printedSince(before);
		assertTrue(printed, printed.contains("积分扣减小票"));
		assertTrue(printed, printed.contains("会员：孙三(100003)"));
		assertEquals("30", member("9c2d4e00-0000-4000-8000-000000000003").get("EnablePoint"));
	}

	/** The receipt test starts the app on a WizarPOS machine. */
	@After
	public void phoneAgain() {
		// Returns the host to the phone setup after each test, because the receipt test changed
		// it.
		Host.phoneAgain();
	}

	/** Waits for the member's points on the screen, types the points and taps 确定. */
	private static void deduct(Activity screen, String points) {
		final TextView available = (TextView) screen.findViewById(R.id.PointConsume_AvailableValue_txt);
		// Waiting for any text in the points field makes sure the member has loaded before the
		// amount is typed.
		Host.waitFor("the member's points", () -> available.getText().length() > 0, 20);
		((EditText) screen.findViewById(R.id.PointDeduct_Amount_edt)).setText(points);
		Host.tapMenu(screen, R.id.menuConfirm);
	}

	/**
	 * Types the card number on the read-card screen, taps confirm, and returns the activity that
	 * replaces it in the group.
	 */
	private static Activity readCard(final MainGroupAct group, final Activity read, String card) {
		((EditText) read.findViewById(R.id.common_ReadCard_Card_edt)).setText(card);
		read.findViewById(R.id.common_ReadCard_Confirm_btn).performClick();
		Host.waitFor("the member's screen", () -> group.getLocalActivityManager().getCurrentActivity() != read, 20);
		return group.getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * Copies the row while the lock is held, so the caller's assertions read a fixed snapshot
	 * after the lock is released.
	 */
	private Map<String, String> member(String guid) {
		synchronized (backend.state()) {
			return new java.util.HashMap<String, String>(backend.state().row("Member", "Guid", guid));
		}
	}
}
