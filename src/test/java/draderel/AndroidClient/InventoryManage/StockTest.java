/*
 * Holds the list helpers the package's tests share, plus a test of the stock screen. The helpers
 * read a list's rows through its adapter, unwrapping a HeaderViewListAdapter, and treat each row
 * as a map from column name to value, so a cell is read by column name. The test filters the stock
 * by name and by barcode, opens the goods item's detail and walks its pager pages by their
 * buttons. Finally it looks up a unique code's circulation record from the stock screen.
 */
package draderel.AndroidClient.InventoryManage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/**
 * 进销存: the stock overview, a goods item's batches, unique codes, purchases, transfers and checks,
 * and the circulation record of a unique code.
 */
public class StockTest extends AppTest {

	/** The rows a list shows (without its loading footer). */
	static ListAdapter rows(ListView view) {
		// A list with a header or footer wraps its data adapter; unwrapping gives the data rows,
		// so counts leave the footer out.
		ListAdapter adapter = view.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	static String cell(ListView view, int position, String column) {
		// Each row must be a map. String.valueOf turns a missing column into the text "null"
		// rather than throwing, so an assertion on it fails showing that value.
		return String.valueOf(((Map<?, ?>) rows(view).getItem(position)).get(column));
	}

	/** Waits until the list shows that many rows and returns it. */
	static ListView listed(Activity screen, int id, int count) {
		// The view with that id must be a ListView.
		return listed((ListView) screen.findViewById(id), count);
	}

	static ListView listed(final ListView list, int count) {
		// Waits for exactly count rows: 0 waits for an empty list, and a count that never appears
		// holds until the wait's limit.
		Host.waitFor(count + " rows", () -> rows(list).getCount() == count, 20);
		return list;
	}

	/** A page of the goods item's screen (they live in its pager, not in its window). */
	static ListView page(Activity detail, String field) {
		// Reads the activity's field by reflection under the given name, so a renamed field fails
		// only at run time.
		return ReflectionHelpers.getField(detail, field);
	}

	@Test
	public void theStockOfAGoodsItemAndItsHistoryAreShown() {
		MainGroupAct group = loginAsAdmin();
		Activity main = openTile(group, "进销存");
		// The tile opens MainAct, the stock overview.
		assertTrue(main instanceof MainAct);
		ListView stock = listed(main, R.id.inventory_lv, 1);
		assertEquals("洗发水", cell(stock, 0, "GoodsItemName"));
		assertEquals("总店", cell(stock, 0, "ChainStoreName"));
		assertEquals("18", cell(stock, 0, "Number"));

		((EditText) main.findViewById(R.id.goodsItem_et)).setText("染发");
		main.findViewById(R.id.select_btn).performClick();
		listed(main, R.id.inventory_lv, 0);
		((EditText) main.findViewById(R.id.goodsItem_et)).setText("6900");
		main.findViewById(R.id.select_btn).performClick();
		stock = listed(main, R.id.inventory_lv, 1);

		stock.performItemClick(null, 0, 0);
		Host.waitFor("the goods item's screen", () -> group.getLocalActivityManager().getCurrentActivity() instanceof MainActDetail, 10);
		Activity detail = group.getLocalActivityManager().getCurrentActivity();
		ListView batches = listed(page(detail, "inventoryBatchLv"), 1);
		assertEquals("B20240101", cell(batches, 0, "BatchNumber"));
		// The batch total, 20, is set against the 18 in stock.
		assertEquals("20", cell(batches, 0, "TotalNumber"));
		// Each button switches the pager to another page; its list is read only after the switch.
		detail.findViewById(R.id.btn2).performClick();
		// Two unique codes, the second of which, SN0002, is sold.
		ListView uniques = listed(page(detail, "uniqueLv"), 2);
		assertEquals("SN0002", cell(uniques, 1, "UniqueNumber"));
		assertEquals("已售", cell(uniques, 1, "Status"));
		detail.findViewById(R.id.btn3).performClick();
		ListView purchases = listed(page(detail, "procurementsLv"), 1);
		assertEquals("CG20240101100000001", cell(purchases, 0, "BillNumber"));
		assertEquals("进货", cell(purchases, 0, "TypeName"));
		detail.findViewById(R.id.btn4).performClick();
		listed(page(detail, "transfersLv"), 0);
		detail.findViewById(R.id.btn5).performClick();
		ListView checks = listed(page(detail, "inventoryCheckLv"), 1);
		assertEquals("PD20240201100000001", cell(checks, 0, "BillNumber"));

		group.backToPreviousAct();
		// The stock screen must be current again before its code field is used.
		Host.waitFor("the stock screen", () -> group.getLocalActivityManager().getCurrentActivity() == main, 10);
		((EditText) main.findViewById(R.id.unique_et)).setText("SN0001");
		// Searching a code opens its circulation record inside the group.
		main.findViewById(R.id.search_btn).performClick();
		Host.waitFor("the circulation record", () -> group.getLocalActivityManager().getCurrentActivity() instanceof UniqueNoteAct, 10);
		Activity note = group.getLocalActivityManager().getCurrentActivity();
		assertEquals("洗发水", Host.text(note, R.id.goodsName_tv));
		ListView notes = listed(note, R.id.uniqueNote_lv, 1);
		assertEquals("CG20240101100000001", cell(notes, 0, "billNumber"));
		assertEquals("采购进货", cell(notes, 0, "type"));
	}
}
