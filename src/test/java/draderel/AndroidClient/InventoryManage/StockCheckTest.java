/*
 * Counts the shampoo in the check screen, sets a new number on its one batch and submits. It then
 * checks that the backend's stock and batch rows took the count and that the stock screen
 * refreshed. Next it opens the check order list from the check screen, opens the new check's
 * detail, and searches the list by a bill-number prefix. Each step waits for the screen or list it
 * needs, using PurchaseTest's and StockTest's helpers.
 */
package draderel.AndroidClient.InventoryManage;

import static draderel.AndroidClient.InventoryManage.PurchaseTest.current;
import static draderel.AndroidClient.InventoryManage.PurchaseTest.waitForScreen;
import static draderel.AndroidClient.InventoryManage.StockTest.cell;
import static draderel.AndroidClient.InventoryManage.StockTest.listed;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/** 进销存 盘点: a counted batch sets the stock; checks are listed, searched and shown. */
public class StockCheckTest extends AppTest {

	private static final String STORE = "5d0c7a2e-1f3b-4c8e-9a61-000000000001";
	private static final String SHAMPOO = "7f5c3b00-0000-4000-8000-000000000003";

	@Test
	public void aCountSetsTheStockAndTheCheckIsListedSearchedAndShown() {
		MainGroupAct group = loginAsAdmin();
		Activity main = openTile(group, "进销存");
		Host.tapMenu(main, R.id.menuinventoryCheck);
		Activity check = waitForScreen(group, CheckOperateAct.class);
		// Searches by barcode only after the search button has been enabled.
		Host.waitFor("the stores", () -> check.findViewById(R.id.search_btn).isEnabled(), 10);
		((EditText) check.findViewById(R.id.search_et)).setText("6900000000011");
		check.findViewById(R.id.search_btn).performClick();
		ListView lines = listed(check, R.id.common_lv, 1);
		// The one line is the seeded batch B20240101, with 18 in stock.
		assertEquals("B20240101", cell(lines, 0, "BatchNumber"));
		assertEquals("18", cell(lines, 0, "InventoryNumber"));

		lines.performItemClick(null, 0, 0);
		Activity edit = waitForScreen(group, CheckOperateAlterGoodsItemAct.class);
		assertEquals("18", Host.text(edit, R.id.inventoryNumber_tv));
		((EditText) edit.findViewById(R.id.checkNumber_et)).setText("16");
		Host.tapMenu(edit, R.id.menuConfirm);
		waitForScreen(group, CheckOperateAct.class);
		Host.waitFor("the counted line", () -> "16".equals(cell(lines, 0, "CheckNumber")), 10);

		// The check screen's third menu submits the check.
		Host.tapMenu(check, R.id.common_menu_three);
		Host.waitFor("the message", () -> "操作成功!".equals(ShadowToast.getTextOfLatestToast()), 10);
		// After the success, the group returns to the very stock screen the test opened first.
		Host.waitFor("the stock screen", () -> current(group) == main, 10);
		synchronized (backend.state()) {
			// Both the store's stock and the batch row now equal the counted 16.
			assertEquals("16", backend.state().row("Inventory", "ChainStoreGuid", STORE, "GoodsItemGuid", SHAMPOO).get("Number"));
			assertEquals("16", backend.state().row("InventoryBatch", "GoodsItemGuid", SHAMPOO, "BatchNumber", "B20240101").get("Number"));
		}
		ListView stock = (ListView) main.findViewById(R.id.inventory_lv);
		Host.waitFor("the new stock", () -> StockTest.rows(stock).getCount() == 1 && "16".equals(cell(stock, 0, "Number")), 10);

		Host.tapMenu(main, R.id.menuinventoryCheck);
		Activity again = waitForScreen(group, CheckOperateAct.class);
		Host.tapMenu(again, R.id.common_menu_two);
		Activity orders = waitForScreen(group, CheckOrdersAct.class);
		// Two checks are listed: the seeded one and, first, the new one.
		ListView list = listed(orders, R.id.common_lvext, 2);
		list.performItemClick(null, 0, 0);
		Activity detail = waitForScreen(group, CheckOrdersDetailAct.class);
		ListView items = listed(detail, R.id.common_lv, 1);
		// The detail keeps the number on record before the count, 18, beside the counted 16.
		assertEquals("18", cell(items, 0, "InventoryNumber"));
		assertEquals("16", cell(items, 0, "CheckNumber"));

		group.backToPreviousAct();
		waitForScreen(group, CheckOrdersAct.class);
		Host.tapMenu(orders, R.id.common_menu_one);
		Activity search = waitForScreen(group, CheckOrdersSearchAct.class);
		((EditText) search.findViewById(R.id.billNumber_et)).setText("PD202402");
		// The search menu is enabled only once the screen's stores are loaded.
		Host.waitFor("the stores", () -> search.findViewById(R.id.menuSearch).isEnabled(), 10);
		Host.tapMenu(search, R.id.menuSearch);
		waitForScreen(group, CheckOrdersAct.class);
		Host.waitFor("the check found", () -> StockTest.rows(list).getCount() == 1
				&& "PD20240201100000001".equals(cell(list, 0, "BillNumber")), 10);
	}
}
