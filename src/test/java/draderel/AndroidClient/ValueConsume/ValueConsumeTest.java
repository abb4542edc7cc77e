package draderel.AndroidClient.ValueConsume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import java.util.Map;

import com.cloudpos.jniinterface.PrinterInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.CommonModule.ReadCardAct;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/**
 * Stored-value deduction (储值扣费) from the main menu's tile for the seed member 赵一 (card 100001,
 * 500.00 stored value, 金卡会员 with PointRate 1.5).
 */
public class ValueConsumeTest extends AppTest {

	/**
	 * Runs after AppTest's own setup.
	 */
	@Before
	public void sounds() {
		Host.playSounds();
		synchronized (backend.state()) {
			// Restores the seed balance and points that earlier tests in the class lowered or
			// raised.
			member().put("EnableValue", "500.00");
			member().put("EnablePoint", "1200");
		}
	}

	@Test
	public void aDeductionLowersTheBalanceAndMoreThanTheBalanceIsRefused() {
		MainGroupAct group = loginAsAdmin();
		Activity screen = memberScreen(group, "100001", "500.00");
		EditText amount = (EditText) screen.findViewById(R.id.ValueConsume_Amount_edt);

		// 600 exceeds 500.00, so the screen refuses it before any confirmation and the balance is
		// untouched.
		amount.setText("600");
		Host.tapMenu(screen, R.id.menuConfirm);
		Host.waitForMessage("扣除储值不能大于可用储值！", 5).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("500.00", member().get("EnableValue"));

		// the balance spent meanwhile at another till: the stand-in refuses what the screen allowed
		synchronized (backend.state()) {
			// The balance drops to 50.00 while the screen still shows 500.00.
			member().put("EnableValue", "50.00");
		}
		amount.setText("100");
		Host.tapMenu(screen, R.id.menuConfirm);
		// The amount is shown as a decimal with one place: 100 becomes 100.0.
		Host.waitForMessage("将扣除会员储值100.0元,确认?", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor("the refusal", () -> "会员可用储值不足！".equals(ShadowToast.getTextOfLatestToast()), 20);
		// A refusal keeps the deduction screen open.
		assertSame(screen, group.getLocalActivityManager().getCurrentActivity());
		synchronized (backend.state()) {
			assertEquals("50.00", member().get("EnableValue"));
			// Restored so the next deduction starts from 500.00.
			member().put("EnableValue", "500.00");
		}

		amount.setText("120");
		Host.tapMenu(screen, R.id.menuConfirm);
		Host.waitForMessage("将扣除会员储值120.0元,确认?", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitForMessage("扣除储值成功！", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor("the main menu", () -> group.getLocalActivityManager()
				.getCurrentActivity() instanceof draderel.AndroidClient.AndroidClient.MainAct, 20);
		synchronized (backend.state()) {
			// 500.00 − 120 = 380.00. Points go to 1200 + 120 × 1.5 = 1380, with 1.5 being the
			// member level's PointRate.
			assertEquals("380.00", member().get("EnableValue"));
			assertEquals("1380", member().get("EnablePoint"));
		}
	}

	@Test
	public void theSameDeductionAgainIsHeldBackUntilConfirmed() {
		MainGroupAct group = loginAsAdmin();
		Activity screen = memberScreen(group, "100001", "500.00");
		((EditText) screen.findViewById(R.id.ValueConsume_Amount_edt)).setText("7");
		Host.tapMenu(screen, R.id.menuConfirm);
		Host.waitForMessage("将扣除会员储值7.0元,确认?", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitForMessage("扣除储值成功！", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor("the main menu", () -> group.getLocalActivityManager()
				.getCurrentActivity() instanceof draderel.AndroidClient.AndroidClient.MainAct, 20);
		String after = member().get("EnableValue");
		// 500.00 − 7 = 493.00.
		assertEquals("493.00", after);

		// The card is read again, and the screen must now show the lowered balance.
		Activity again = memberScreen(group, "100001", after);
		((EditText) again.findViewById(R.id.ValueConsume_Amount_edt)).setText("7");
		Host.tapMenu(again, R.id.menuConfirm);
		// The same amount for the same member again triggers this warning. The negative button
		// cancels, so the screen stays and the balance holds.
		Host.waitForMessage("警告：5分钟内您已提交过相同的储值扣费单据。是否继续提交本单据?", 20)
				.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertSame(again, group.getLocalActivityManager().getCurrentActivity());
		assertEquals(after, member().get("EnableValue"));
	}

	@Test
	public void theReceiptFromTheBackendIsPrintedOnTheWizarPosPrinter() {
		// Switches the app to the WizarPOS setup, with receipts coming from the backend.
		Host.startOnWizarPosWithBackendReceipts();
		MainGroupAct group = loginAsAdmin();
		// Counts what the printer had already printed, so printedSince reads only this receipt.
		int before = PrinterInterface.getPrintedData().length;
		Activity screen = memberScreen(group, "100001", "500.00");
		((EditText) screen.findViewById(R.id.ValueConsume_Amount_edt)).setText("9");
		Host.tapMenu(screen, R.id.menuConfirm);
		Host.waitForMessage("将扣除会员储值9.0元,确认?", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for the receipt's closing line before checking the rest of it.
		Host.waitFor("the receipt on the printer", () -> Host.printedSince(before).contains("谢谢惠顾"), 20);
		String printed = Host.printedSince(before);
		assertTrue(printed, printed.contains("储值扣费小票"));
		assertTrue(printed, printed.contains("实付金额：9.00"));
		// 500.00 − 9 = 491.00. The deduction went through even though no success dialog was
		// accepted.
		assertEquals("491.00", member().get("EnableValue"));
	}

	/** The receipt test starts the app on a WizarPOS machine. */
	@After
	public void phoneAgain() {
		Host.phoneAgain();
	}

	/** Opens the tile, reads the card and waits for the member's stored value on the screen. */
	private static Activity memberScreen(MainGroupAct group, String card, String value) {
		// The tile opens the card reader first, not the deduction screen.
		Activity read = openTile(group, "储值扣费");
		assertEquals(ReadCardAct.class, read.getClass());
		Activity screen = readCard(group, card);
		// Waits for the balance to appear before comparing it, since it arrives after the card
		// lookup.
		Host.waitFor("the member", () -> Host.text(screen, R.id.ValueConsume_AvailableValue_txt).length() > 0, 20);
		assertEquals(value, Host.text(screen, R.id.ValueConsume_AvailableValue_txt));
		assertEquals("赵一", Host.text(screen, R.id.ValueConsume_Name_txt));
		return screen;
	}

	private static Activity readCard(MainGroupAct group, String card) {
		Activity read = group.getLocalActivityManager().getCurrentActivity();
		((EditText) read.findViewById(R.id.common_ReadCard_Card_edt)).setText(card);
		read.findViewById(R.id.common_ReadCard_Confirm_btn).performClick();
		// MainAct here is this package's deduction screen, not the main menu.
		Host.waitFor("the member's screen", () -> group.getLocalActivityManager().getCurrentActivity() instanceof MainAct, 20);
		return group.getLocalActivityManager().getCurrentActivity();
	}

	private static Map<String, String> member() {
		// Looks up the member's row by card number each time.
		return backend.state().row("Member", "CardId", "100001");
	}
}
