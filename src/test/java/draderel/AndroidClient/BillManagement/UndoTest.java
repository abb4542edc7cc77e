/*
 * Undoes bills through 单据管理's repeal menu against the backend's tables and compares those tables
 * before and after. repealWithCode drives the confirmation and authorisation-code dialogs in their
 * fixed order. The first test adds two later top-ups so that the target bill is listed third. It
 * tries a wrong code, then the right one, and expects the list to reload with only the two later
 * bills and an undo receipt to print. The second test creates an add-count bill and a gift
 * exchange by calling the remote client as their screens do, then undoes each and checks that
 * counts, stored value and stock are given back.
 */
package draderel.AndroidClient.BillManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.CommonModule.PrintViewAct;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/**
 * 单据管理: a top-up bill undone with the store's authorisation code (a wrong code is refused), and
 * the list of its kind loaded again from its start; an add-count bill undone takes its counts back
 * and gives back the stored value that paid for them,
 * a gift exchange undone puts its gifts back into stock.
 */
public class UndoTest extends AppTest {

	/**
	 * Guids of a member, a goods item and a gift. They are matched against the Guid, MemberGuid
	 * and GoodsItemGuid columns of the backend tables.
	 */
	private static final String ZHAO = "9c2d4e00-0000-4000-8000-000000000001";
	private static final String WASH = "7f5c3b00-0000-4000-8000-000000000001";
	private static final String TOWEL = "2b1a0900-0000-4000-8000-000000000001";

	/**
	 * Taps 撤销, confirms the question that names the bill, types the code into the code dialog and
	 * confirms it. It does not wait for the outcome; the caller waits for the toast or the success
	 * message.
	 */
	private static void repealWithCode(Activity main, String bill, String code) {
		// Captured before the tap so that, on a second call, the code dialog left over from the
		// first attempt is not taken for this attempt's dialog.
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		Host.tapMenu(main, R.id.menuRepeal);
		final AlertDialog question = Host.waitForMessage("确定撤销？\n单据号:" + bill, 10);
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The code dialog of this attempt: a new one, showing.
		Host.waitFor("the code dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog() != before
				&& ShadowAlertDialog.getLatestAlertDialog() != question
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.billmanagement_userToken_edt) != null, 10);
		AlertDialog token = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) token.findViewById(R.id.billmanagement_userToken_edt)).setText(code);
		// Confirming submits the code. A wrong code only shows a toast and leaves the bill and the
		// balance unchanged, as the first test checks.
		token.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void aBillIsUndoneWithTheAuthorisationCode() throws Exception {
		// two later top-ups of another member, listed before the seed's
		for (String[] later : new String[][] { { "20240106100000011", "2024-01-06 10:00:00" }, { "20240107100000012", "2024-01-07 10:00:00" } }) {
			// Each later bill copies the seed top-up row, so every column is present, and changes
			// only the number, the member and the operate time. The LinkedHashMap copy leaves the
			// seed row itself untouched.
			Map<String, String> bill = new LinkedHashMap<String, String>(backend.state().row("Bill", "BillNumber", "20240105102000001"));
			bill.put("BillNumber", later[0]);
			bill.put("MemberGuid", "9c2d4e00-0000-4000-8000-000000000002");
			bill.put("OperateTime", later[1]);
			backend.state().table("Bill").add(bill);
		}
		final MainGroupAct group = loginAsAdmin();
		final Activity main = openTile(group, "单据管理");
		// isUserToken is read by reflection. Waiting for it to become true means the screen has
		// learned that undoing asks for a code before the repeal menu is used.
		Host.waitFor("whether undoing asks for a code", () -> (Boolean) ReflectionHelpers.getField(main, "isUserToken"), 10);
		// Three top-ups are listed now. The two added bills come first, so the seed bill sits at
		// position 2.
		ListView list = ReprintTest.openKind(main, R.id.bill_btn5, "lExt05", 3);
		list.performItemClick(null, 2, 0);

		repealWithCode(main, "20240105102000001", "123123");
		Host.waitFor("the refusal", () -> "授权码错误".equals(ShadowToast.getTextOfLatestToast()), 10);
		// After the refusal the bill still has an empty UndoTime and the stored value is still
		// 500.00.
		assertEquals("", backend.state().row("Bill", "BillNumber", "20240105102000001").get("UndoTime"));
		assertEquals("500.00", backend.state().row("Member", "CardId", "100001").get("EnableValue"));

		repealWithCode(main, "20240105102000001", "886688");
		AlertDialog done = Host.waitForMessage("撤销成功", 10);
		// Undoing the 500.00 top-up takes that value back out, leaving 0.00. Points stay at 1200.
		assertEquals("0.00", backend.state().row("Member", "CardId", "100001").get("EnableValue"));
		assertEquals("1200", backend.state().row("Member", "CardId", "100001").get("EnablePoint"));
		assertTrue(backend.state().row("Bill", "BillNumber", "20240105102000001").get("UndoTime").length() > 0);
		assertEquals("admin", backend.state().row("Bill", "BillNumber", "20240105102000001").get("UndoAccount"));
		// The list is loaded again from its start, so only the two later bills remain, in the
		// order asserted next.
		Host.waitFor("the bill gone from the list", () -> !BillListTest.numbers(list).contains("20240105102000001"), 10);
		assertEquals(Arrays.asList("20240107100000012", "20240106100000011"), BillListTest.numbers(list));

		// Confirming the success dialog opens the print view, which shows the undo receipt.
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor("the print view", () -> group.getLocalActivityManager().getCurrentActivity() instanceof PrintViewAct, 10);
		final WebView view = (WebView) group.getLocalActivityManager().getCurrentActivity().findViewById(R.id.print_webview);
		Host.waitFor("the receipt", () -> shadowOf(view).getLastLoadDataWithBaseURL() != null, 20);
		String html = shadowOf(view).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("会员充值撤销小票"));
		assertTrue(html, html.contains("单号：20240105102000001"));
	}

	@Test
	public void undoingAddedCountsOrAGiftExchangeTakesTheCountsBackOrTheGiftsIntoStock() throws Exception {
		final MainGroupAct group = loginAsAdmin();
		backend.state().row("Member", "Guid", ZHAO).put("EnableValue", "500.00"); // as seeded, whether or not the top-up was undone first
		// 5 counts of 洗剪吹 added to 赵一, paid 40.00 from stored value and the rest in cash, sent as the add-count screen sends them
		DataRecord items = new DataRecord();
		items.AddColumns("GoodsItemGuid", "GoodsItemName", "Count", "TotalMoney", "TotalPoint", "durationTime", "DeductStaffIds");
		items.AddRow(WASH, "洗剪吹", "5", "190.00", "0", "", "");
		DataRecord paid = new DataRecord();
		paid.AddColumns("TotalPaid", "paidMoney", "paidValue", "paidPoint", "meno");
		// paidMoney 150.00 plus paidValue 40.00 makes TotalPaid 190.00, the same as the item's
		// TotalMoney.
		paid.AddRow("190.00", "150.00", "40.00", "0", "");
		// The arguments are the member guid, the items and the payment as strings, the total, and
		// an empty last value. Element 2 of the reply is taken as the new bill's number.
		String bill = NetworkService.getRemoteClient().Call("AddCount/AddCountNoteForCoupon",
				new Object[] { ZHAO, items.toString(), paid.toString(), "190.00", "" })[2].toString();
		// This same map is read again after the undo, with the test expecting it to show the count
		// taken back without another lookup.
		Map<String, String> counts = backend.state().row("MemberCount", "MemberGuid", ZHAO, "GoodsItemGuid", WASH);
		assertEquals("5", counts.get("Count"));

		final Activity main = openTile(group, "单据管理");
		Host.waitFor("whether undoing asks for a code", () -> (Boolean) ReflectionHelpers.getField(main, "isUserToken"), 10);
		// Two bills of this kind are expected here, the seed's and the new one. The new bill's
		// position is found from its number rather than assumed.
		ListView list = ReprintTest.openKind(main, R.id.bill_btn6, "lExt06", 2);
		list.performItemClick(null, BillListTest.numbers(list).indexOf(bill), 0);
		repealWithCode(main, bill, "886688");
		Host.waitForMessage("撤销成功", 10).dismiss();
		assertEquals("0", counts.get("Count"));
		// The 40.00 paid from stored value is given back, so the balance reads 500.00 again.
		assertEquals("500.00", backend.state().row("Member", "Guid", ZHAO).get("EnableValue"));

		// 2 of the 20 毛巾 exchanged for 赵一's points, as the gift exchange screen sends them
		DataRecord gifts = new DataRecord();
		gifts.AddColumns("GiftId", "GiftNumber", "Meno");
		gifts.AddRow(TOWEL, "2", "");
		// The arguments are the member guid, an empty value and the gift rows. Element 2 of the
		// reply is the exchange's bill number.
		String exchange = NetworkService.getRemoteClient().Call("GiftExchange/DoExchange",
				new Object[] { ZHAO, "", gifts.toString() })[2].toString();
		// Exchanging 2 takes the stock from 20 to 18. The undo below should put the 2 back, making
		// 20.
		assertEquals("18", backend.state().row("Gift", "Guid", TOWEL).get("Number"));
		// The same main activity is reused. The bill_btn7 tab's list holds only this exchange.
		list = ReprintTest.openKind(main, R.id.bill_btn7, "lExt07", 1);
		list.performItemClick(null, 0, 0);
		repealWithCode(main, exchange, "886688");
		Host.waitForMessage("撤销成功", 10);
		assertEquals("20", backend.state().row("Gift", "Guid", TOWEL).get("Number"));
	}
}
