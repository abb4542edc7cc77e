/*
 * These tests open the 积分兑换 tile, read a member's card and wait for the exchange MainAct, which
 * shows the member's available points and a spinner of two gifts. Gifts are added to the list, the
 * total is awaited, and the MIExchange menu asks for confirmation; the backend then either refuses
 * or lowers the member's EnablePoint and the gift stock and stores a type-7 bill. The row helper
 * reads backend rows as copies taken under the state's monitor, and readCard holds the typed-card
 * steps. After each test Host.phoneAgain undoes the WizarPOS start used by the receipt test.
 */
package draderel.AndroidClient.GiftExchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.List;
import java.util.Map;

import com.cloudpos.jniinterface.PrinterInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.CommonModule.CheckTokenActivity;
import draderel.AndroidClient.Components.Mglobal;
import draderel.AndroidClient.Components.UI.NumericBox;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/** 积分兑换 from the main menu: a member's card is read and gifts are exchanged for points. */
public class GiftExchangeTest extends AppTest {

	/**
	 * Guids of the members read by card 100001 and card 100002.
	 */
	private static final String ZHAO = "9c2d4e00-0000-4000-8000-000000000001";
	private static final String QIAN = "9c2d4e00-0000-4000-8000-000000000002";
	/**
	 * Guids of the two gift rows whose Number stock is checked after an exchange.
	 */
	private static final String TOWEL = "2b1a0900-0000-4000-8000-000000000001";
	private static final String CUP = "2b1a0900-0000-4000-8000-000000000002";

	@Before
	public void sounds() {
		Host.playSounds();
	}

	/** The receipt test starts the app on a WizarPOS machine. */
	@After
	public void phoneAgain() {
		Host.phoneAgain();
	}

	@Test
	public void giftsAreExchangedForPointsAndTooFewPointsAreRefused() {
		MainGroupAct group = loginAsAdmin();
		final Activity read = openTile(group, "积分兑换");
		((EditText) read.findViewById(R.id.common_ReadCard_Card_edt)).setText("100001");
		read.findViewById(R.id.common_ReadCard_Confirm_btn).performClick();
		Host.waitFor("the exchange screen", () -> group.getLocalActivityManager().getCurrentActivity() != read, 20);
		final Activity exchange = group.getLocalActivityManager().getCurrentActivity();
		assertEquals(MainAct.class, exchange.getClass());
		// The screen shows 1200 available points for 赵一 once loaded.
		Host.waitFor("the member's points", () -> "1200".equals(Host.text(exchange, R.id.tvTotalScores)), 20);
		final Spinner gifts = (Spinner) exchange.findViewById(R.id.spGift);
		// The spinner must list both gifts before one is selected; item 1 is the cup at 800
		// points.
		Host.waitFor("the gifts", () -> gifts.getAdapter().getCount() == 2, 20);
		assertEquals("保温杯(800分)", gifts.getAdapter().getItem(1));

		// Towel stock is read first and checked relative to this value, since other tests also use
		// towels.
		int towels = Integer.parseInt(row("Gift", TOWEL).get("Number"));
		// two cups (1600) are more than the member's 1200 points
		gifts.setSelection(1);
		exchange.findViewById(R.id.addGift).performClick();
		exchange.findViewById(R.id.addGift).performClick();
		// Two cups come to 2 × 800 = 1600, more than 1200, shown in the text asserted here.
		Host.waitFor("the total", () -> "1600.0".equals(Host.text(exchange, R.id.totalPoint_txt)), 10);
		Host.tapMenu(exchange, R.id.MIExchange);
		Host.waitForMessage("确认要进行兑换吗？", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitForMessage("会员可用积分不足！", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The refusal leaves the member's points at 1200.
		assertEquals("1200", row("Member", ZHAO).get("EnablePoint"));

		// one cup with a memo, and a towel: 1000 points
		ListView lines = (ListView) exchange.findViewById(R.id.myList);
		// Row 0 is the cup line; its edit dialog sets the quantity back to 1 and adds the memo 生日.
		lines.performItemClick(null, 0, 0);
		Dialog edit = ShadowDialog.getLatestDialog();
		((NumericBox) edit.findViewById(R.id.numbericBox)).setText("1");
		((EditText) edit.findViewById(R.id.gift_dialog_meno_ed)).setText("生日");
		edit.findViewById(R.id.giftexchange_modify_dialog_ok).performClick();
		gifts.setSelection(0);
		exchange.findViewById(R.id.addGift).performClick();
		// One cup at 800 plus one towel at 200 gives 1000, which the member can cover.
		Host.waitFor("the total", () -> "1000".equals(Host.text(exchange, R.id.totalPoint_txt)), 10);
		Host.tapMenu(exchange, R.id.MIExchange);
		Host.waitForMessage("确认要进行兑换吗？", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitForMessage("兑换成功！", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the success message the exchange screen closes, which is awaited before the
		// backend is checked.
		Host.waitFor("the screen to close", () -> group.getLocalActivityManager().getCurrentActivity() != exchange, 20);

		// 1200 − 1000 leaves 200 available points, and each gift's stock drops by one.
		assertEquals("200", row("Member", ZHAO).get("EnablePoint"));
		assertEquals("4", row("Gift", CUP).get("Number"));
		assertEquals(towels - 1, Integer.parseInt(row("Gift", TOWEL).get("Number")));
		synchronized (backend.state()) {
			// Exactly one type-7 bill exists for 赵一, carrying the 1000 points and the memo from
			// the edit dialog.
			List<Map<String, String>> bills = backend.state().rows("Bill", "BillType", "7", "MemberGuid", ZHAO);
			assertEquals(1, bills.size());
			assertEquals("1000", bills.get(0).get("Point"));
			assertEquals("生日", bills.get(0).get("Meno"));
		}
	}

	@Test
	public void aStoreThatAsksForTheOperatorsTokenExchangesOnlyAfterIt() {
		synchronized (backend.state()) {
			// With this UserTokenOperateTypes value, confirming an exchange leads to the token
			// screen before anything is sent.
			backend.state().row("Parameter", "BusinessAccount", "demo").put("UserTokenOperateTypes", "3");
		}
		MainGroupAct group = loginAsAdmin();
		final Activity exchange = readCard(group, openTile(group, "积分兑换"), "100002");
		final Spinner gifts = (Spinner) exchange.findViewById(R.id.spGift);
		Host.waitFor("the gifts", () -> gifts.getAdapter().getCount() == 2, 20);
		Host.waitFor("the member's points", () -> "300".equals(Host.text(exchange, R.id.tvTotalScores)), 20);
		int towels = Integer.parseInt(row("Gift", TOWEL).get("Number"));
		gifts.setSelection(0);
		exchange.findViewById(R.id.addGift).performClick();
		Host.waitFor("the total", () -> "200".equals(Host.text(exchange, R.id.totalPoint_txt)), 10);
		Host.tapMenu(exchange, R.id.MIExchange);
		Host.waitForMessage("确认要进行兑换吗？", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor("the token screen", () -> group.getLocalActivityManager().getCurrentActivity() instanceof CheckTokenActivity, 20);
		// Until the token is given, 钱二's points stay at 300.
		assertEquals("300", row("Member", QIAN).get("EnablePoint"));

		Activity token = group.getLocalActivityManager().getCurrentActivity();
		((EditText) token.findViewById(R.id.userToken_edt)).setText("886688");
		token.findViewById(R.id.confirm_btn).performClick();
		Host.waitForMessage("兑换成功！", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("100", row("Member", QIAN).get("EnablePoint"));
		assertEquals(towels - 1, Integer.parseInt(row("Gift", TOWEL).get("Number")));
	}

	@Test
	public void theExchangesReceiptFromTheBackendIsPrintedOnTheWizarPosPrinter() {
		Host.startOnWizarPosWithBackendReceipts();
		MainGroupAct group = loginAsAdmin();
		// The WizarPOS start leaves Mglobal.whichMachine at 3, as the test asserts.
		assertEquals(3, Mglobal.whichMachine);
		int before = PrinterInterface.getPrintedData().length;
		final Activity exchange = readCard(group, openTile(group, "积分兑换"), "100001");
		final Spinner gifts = (Spinner) exchange.findViewById(R.id.spGift);
		Host.waitFor("the gifts", () -> gifts.getAdapter().getCount() == 2, 20);
		gifts.setSelection(0);
		exchange.findViewById(R.id.addGift).performClick();
		Host.waitFor("the total", () -> "200".equals(Host.text(exchange, R.id.totalPoint_txt)), 10);
		Host.tapMenu(exchange, R.id.MIExchange);
		Host.waitForMessage("确认要进行兑换吗？", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// 谢谢惠顾 is awaited as the end of the receipt before the bill number is looked up.
		Host.waitFor("the receipt on the printer", () -> Host.printedSince(before).contains("谢谢惠顾"), 20);
		String printed = Host.printedSince(before);
		String bill;
		synchronized (backend.state()) {
			List<Map<String, String>> bills = backend.state().rows("Bill", "BillType", "7", "MemberGuid", ZHAO);
			// 赵一 can have several type-7 bills from other tests, so the last one in the list is
			// taken as this exchange's bill.
			bill = bills.get(bills.size() - 1).get("BillNumber");
		}
		assertTrue(printed, printed.contains("礼品兑换小票"));
		assertTrue(printed, printed.contains("单号：" + bill));
		// The receipt names the member together with the card number read.
		assertTrue(printed, printed.contains("会员：赵一(100001)"));
	}

	/**
	 * Types the card, confirms and returns whatever activity replaces the reading screen; callers
	 * then wait on that screen's views.
	 */
	private static Activity readCard(final MainGroupAct group, final Activity read, String card) {
		((EditText) read.findViewById(R.id.common_ReadCard_Card_edt)).setText(card);
		read.findViewById(R.id.common_ReadCard_Confirm_btn).performClick();
		Host.waitFor("the member's screen", () -> group.getLocalActivityManager().getCurrentActivity() != read, 20);
		return group.getLocalActivityManager().getCurrentActivity();
	}

	private Map<String, String> row(String table, String guid) {
		synchronized (backend.state()) {
			// The row is copied while the monitor is held, so callers can read it afterwards
			// without the lock and without seeing later changes.
			return new java.util.HashMap<String, String>(backend.state().row(table, "Guid", guid));
		}
	}
}
