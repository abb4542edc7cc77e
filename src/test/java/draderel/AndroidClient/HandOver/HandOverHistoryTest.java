/*
 * Seeds the backend's ShiftNote table with 22 past hand-overs, opens the history from the
 * hand-over screen, and follows one run through it. It pages from 20 rows to 22, filters by user
 * and day down to the manager's single hand-over, and reprints that hand-over through the print
 * view. note builds each row with only the day, user and handed-up amount varying, and the amount
 * is used for the total, the cash taken in and the money handed up. All rows are added before
 * login, so the history's first load already finds them.
 */
package draderel.AndroidClient.HandOver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import draderel.AndroidClient.AndroidClient.HandOverAct;
import draderel.AndroidClient.AndroidClient.HandOverHistoryAct;
import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.CommonModule.PrintViewAct;
import draderel.AndroidClient.Components.UI.ListViewExtNew;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/**
 * From the hand-over screen the user opens the history: the business's past hand-overs page by
 * page, filtered by user and day; a row's details reprint its receipt.
 */
public class HandOverHistoryTest extends AppTest {

	@Test
	public void theHistoryPagesFiltersAndReprintsAHandOver() throws Exception {
		// 21 hand-overs of the cashier in January, one of the manager on 2024-02-03
		for (int i = 1; i <= 21; i++) {
			// %02d pads the day, so i = 1 gives "2024-01-01 18:00:00" and i = 21 gives "2024-01-21
			// 18:00:00"; each of these hand-overs hands up 100.
			note(String.valueOf(i), "0001", String.format("2024-01-%02d 18:00:00", i), "100");
		}
		note("22", "admin", "2024-02-03 18:00:00", "300");
		MainGroupAct group = loginAsAdmin();
		Activity main = group.getLocalActivityManager().getCurrentActivity();
		// Item 1 of the side menu opens the hand-over screen.
		shadowOf((ListView) main.findViewById(R.id.content_listview)).performItemClick(1);
		Host.waitFor("the hand-over screen", () -> group.getLocalActivityManager().getCurrentActivity() instanceof HandOverAct, 10);
		Host.tapMenu(group.getLocalActivityManager().getCurrentActivity(), R.id.menuConfirm_history);
		Host.waitFor("the history", () -> group.getLocalActivityManager().getCurrentActivity() instanceof HandOverHistoryAct, 10);
		final Activity history = group.getLocalActivityManager().getCurrentActivity();

		// The loaded count is 20 while the total is 22, so the first page holds 20 of the 22 rows.
		Host.waitFor("the first page", () -> "20".equals(Host.text(history, R.id.list_pages_loading_tv)), 20);
		assertEquals("22", Host.text(history, R.id.list_pages_total_textview));
		// the user scrolls to the end of the list: the next page comes
		ListViewExtNew list = (ListViewExtNew) history.findViewById(R.id.handoverhistoryact_lv);
		// The scroll reports first row 0 with every row visible, so the list sees its end. The
		// idle state then asks for the next page; without the onScroll call first, the idle state
		// would not find the end reached.
		int rows = list.getAdapter().getCount();
		list.onScroll(list, 0, rows, rows);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The second page brings the remaining 2 rows, making 20 + 2 = 22.
		Host.waitFor("the second page", () -> "22".equals(Host.text(history, R.id.list_pages_loading_tv)), 20);

		// the manager's hand-overs on 2024-02-03
		final Spinner users = (Spinner) history.findViewById(R.id.handoverhistoryact_search_sp);
		// The users spinner is filled asynchronously, so the test waits for its three entries
		// before searching them.
		Host.waitFor("the users", () -> users.getAdapter().getCount() == 3, 10);
		// This selects the entry equal to "admin"; if there were none, the selection would stay as
		// it was.
		for (int i = 0; i < users.getAdapter().getCount(); i++) {
			if ("admin".equals(users.getAdapter().getItem(i))) {
				users.setSelection(i);
			}
		}
		history.findViewById(R.id.handoverhistoryact_search_time_btn).performClick();
		// The picker's month is zero-based, so updateDate(2024, 1, 3) below picks 2024-02-03, as
		// the text view then shows.
		AlertDialog date = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) date.findViewById(R.id.datetime_datePicker)).updateDate(2024, 1, 3);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor("the day", () -> "2024-02-03".equals(Host.text(history, R.id.handoverhistoryact_search_time_tv)), 5);
		history.findViewById(R.id.handoverhistoryact_search_btn).performClick();
		// the answer reaches the list on the UI thread, not while the loader has it
		int shown = list.getAdapter().getCount();
		// The row count taken before the loader finishes must still hold right after it, because
		// the result is applied on the UI thread later.
		Host.loaded(HandOverHistoryAct.class);
		assertEquals(shown, list.getAdapter().getCount());
		// Only note 22 is admin's and falls on 2024-02-03, so the filter leaves one row.
		Host.waitFor("the manager's hand-over", () -> "1".equals(Host.text(history, R.id.list_pages_total_textview)), 20);
		assertEquals("1", Host.text(history, R.id.list_pages_loading_tv));

		// Row 0 is the single row the filter left.
		shadowOf((ListView) list).performItemClick(0);
		Dialog details = ShadowDialog.getLatestDialog();
		assertEquals("admin", ((TextView) details.findViewById(R.id.handover_list_item_02)).getText().toString());
		// "300" given to note becomes "300.00" through the appended ".00".
		assertEquals("300.00", ((TextView) details.findViewById(R.id.handover_list_item_03)).getText().toString());
		details.findViewById(R.id.handover_history_ok_btn).performClick();
		Host.waitFor("the print view", () -> group.getLocalActivityManager().getCurrentActivity() instanceof PrintViewAct, 10);
		final WebView preview = (WebView) group.getLocalActivityManager().getCurrentActivity().findViewById(R.id.print_webview);
		Host.waitFor("the receipt", () -> shadowOf(preview).getLastLoadDataWithBaseURL() != null, 20);
		String receipt = shadowOf(preview).getLastLoadDataWithBaseURL().data;
		assertTrue(receipt, receipt.contains("交班小票"));
		// The reprinted receipt shows the note's MoneyUp of 300.00.
		assertTrue(receipt, receipt.contains("交给上级：300.00"));
	}

	/** A past hand-over as the backend keeps it. */
	private static void note(String id, String user, String time, String up) {
		// A LinkedHashMap keeps the columns in the order they are put.
		Map<String, String> note = new LinkedHashMap<String, String>();
		note.put("Id", id);
		note.put("BusinessAccount", "demo");
		// The first 10 characters are the yyyy-MM-dd day, so the shift starts at 08:00 on the same
		// day it ends.
		note.put("StartTime", time.substring(0, 10) + " 08:00:00");
		note.put("EndTime", time);
		note.put("UserAccount", user);
		note.put("LastTotalMoney", "0.00");
		// up must be a whole number as text, because ".00" is appended to it: "300" becomes
		// "300.00".
		note.put("TotalIn", up + ".00");
		note.put("TotalCashIn", up + ".00");
		note.put("TotalCardIn", "0.00");
		note.put("TotalValueIn", "0.00");
		note.put("TotalCountIn", "0.00");
		note.put("TotalMember", "0");
		note.put("TotalCount", "0");
		note.put("TotalValueOut", "0.00");
		note.put("TotalGift", "0");
		note.put("TotalPointIn", "0.00");
		note.put("TotalPointOut", "0.00");
		note.put("ShiftTime", time);
		note.put("MoneyUp", up + ".00");
		note.put("MoneyDown", "0.00");
		note.put("MoneyShift", up + ".00");
		note.put("HandAmount", "0.00");
		note.put("Meno", "");
		backend.state().table("ShiftNote").add(note);
	}
}
