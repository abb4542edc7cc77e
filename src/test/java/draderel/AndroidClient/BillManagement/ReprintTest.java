/*
 * Opens 单据管理, switches to the top-up tab, checks the values of its single bill, selects it and
 * asks for a print, then reads the HTML that the print view's WebView received through
 * Robolectric's shadow. HistoryTest and UndoTest reuse the two static helpers. openKind clicks a
 * tab and waits for an exact row count. bills unwraps a HeaderViewListAdapter so that counts and
 * items leave out header and footer views.
 */
package draderel.AndroidClient.BillManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.CommonModule.PrintViewAct;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/** 单据管理: a recorded top-up bill listed under its kind and its receipt shown again for printing. */
public class ReprintTest extends AppTest {

	/** Taps the tab of that kind and waits until its list shows the given number of bills. */
	static ListView openKind(Activity main, int button, String list, int bills) {
		main.findViewById(button).performClick();
		final ListView view = ReflectionHelpers.getField(main, list);
		// The count must match exactly and is taken on the unwrapped adapter, so a footer row
		// never adds to it.
		Host.waitFor("the bills listed", () -> bills(view).getCount() == bills, 20);
		return view;
	}

	/** The bills a list shows (without its loading footer). */
	static ListAdapter bills(ListView view) {
		ListAdapter adapter = view.getAdapter();
		// ListView wraps its adapter in a HeaderViewListAdapter once header or footer views are
		// added. Unwrapping makes positions match the data, so getItem(0) is the first bill and
		// not a header.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	@Test
	public void aBillIsPrintedAgain() throws Exception {
		final MainGroupAct group = loginAsAdmin();
		final Activity main = openTile(group, "单据管理");
		assertTrue(main instanceof MainAct);
		ListView list = openKind(main, R.id.bill_btn5, "lExt05", 1);
		// Items of this list are maps keyed by column name, so the bill number and total are read
		// directly from the first row's data.
		assertEquals("20240105102000001", ((java.util.Map<?, ?>) bills(list).getItem(0)).get("BillNumber"));
		assertEquals("500.00", ((java.util.Map<?, ?>) bills(list).getItem(0)).get("TotalMoney"));
		assertEquals("1", Host.text(main, R.id.business_center_main_list_pages_total_textview));

		// Clicking position 0 with a null view selects the bill the way a tap would, and the print
		// menu then acts on that selection.
		list.performItemClick(null, 0, 0);
		Host.tapMenu(main, R.id.menuPrint);
		Host.waitFor("the print view", () -> group.getLocalActivityManager().getCurrentActivity() instanceof PrintViewAct, 10);
		final WebView view = (WebView) group.getLocalActivityManager().getCurrentActivity().findViewById(R.id.print_webview);
		// The receipt reaches the WebView through loadDataWithBaseURL. Waiting until the shadow
		// has recorded that call keeps the test from reading the page before it exists.
		Host.waitFor("the receipt", () -> shadowOf(view).getLastLoadDataWithBaseURL() != null, 20);
		String html = shadowOf(view).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("会员充值小票"));
		assertTrue(html, html.contains("单号：20240105102000001"));
		assertTrue(html, html.contains("会员：赵一(100001)"));
		assertTrue(html, html.contains("实付金额：500.00"));
	}
}
