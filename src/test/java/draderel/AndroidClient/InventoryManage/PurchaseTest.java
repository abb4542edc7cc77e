/*
 * Drives the purchase flow through the screens hosted in the activity group. The static helpers
 * open the stock tile, step to the order list and then the purchase screen, add the shampoo by
 * barcode, and edit its one line through a separate screen and a code dialog. Other tests in the
 * package reuse them. The test submits the order, checks the backend's tables under the state's
 * lock, opens the new order's detail and finally searches the list by a bill-number prefix. Each
 * step waits for the screen or list it needs before touching it.
 */
package draderel.AndroidClient.InventoryManage;

import static draderel.AndroidClient.InventoryManage.StockTest.cell;
import static draderel.AndroidClient.InventoryManage.StockTest.listed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/** 进销存 采购: a purchase order with a batch and unique codes raises the stock; orders are listed, searched and shown. */
public class PurchaseTest extends AppTest {

	/**
	 * Keys of the store and the goods item whose backend rows the assertions look up.
	 */
	private static final String STORE = "5d0c7a2e-1f3b-4c8e-9a61-000000000001";
	private static final String SHAMPOO = "7f5c3b00-0000-4000-8000-000000000003";

	/**
	 * The screen the group shows right now. Screens are swapped inside the group, so the waits
	 * compare against this rather than against references the test holds.
	 */
	static Activity current(MainGroupAct group) {
		return group.getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * Waits until the group's current screen is an instance of the given class, labelling the wait
	 * with the class's simple name, and then returns that screen.
	 */
	static Activity waitForScreen(MainGroupAct group, Class<?> screen) {
		Host.waitFor(screen.getSimpleName(), () -> screen.isInstance(current(group)), 10);
		return current(group);
	}

	/** Touches a field as a finger does. */
	static void touch(android.view.View view) {
		// Sends only a down event at 0,0, straight to the view, as the start of a finger's touch
		// rather than a click.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	/** Types the unique codes into the dialog that touching the field opens, and confirms it. */
	static void addCodes(Activity edit, String... codes) {
		// Remembered so that the wait below can tell the dialog this touch opens from whatever
		// dialog an earlier step left as the latest.
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		touch(edit.findViewById(R.id.uniqueNumbers_et));
		Host.waitFor("the code dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != before, 10);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Each code goes through the dialog's field and add button in turn, so codes are added in
		// the order given.
		for (String code : codes) {
			((EditText) dialog.findViewById(R.id.uniqueNumber_et)).setText(code);
			dialog.findViewById(R.id.add_btn).performClick();
		}
		// Confirming writes the collected codes back into the field, joined by commas in order:
		// SN1001 and SN1002 become "SN1001,SN1002".
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String all = String.join(",", codes);
		Host.waitFor("the codes", () -> all.equals(Host.text(edit, R.id.uniqueNumbers_et)), 10);
	}

	/** Opens the purchase screen from the stock screen and lists the shampoo by its barcode. */
	static Activity purchaseOfShampoo(MainGroupAct group) {
		Activity main = openTile(group, "进销存");
		Host.tapMenu(main, R.id.menu_inventoryOrder);
		Activity orders = waitForScreen(group, ProOrdersAct.class);
		// The list must first show its one seeded order, so that the later count of two proves
		// exactly one order was added.
		listed(orders, R.id.proOrders_lv, 1);
		Host.tapMenu(orders, R.id.menuStock);
		Activity purchase = waitForScreen(group, ProOperateAct.class);
		((EditText) purchase.findViewById(R.id.proOperate_code_et)).setText("6900000000011");
		purchase.findViewById(R.id.proOperate_add_btn).performClick();
		// Adding by barcode makes one line with a count of 1; editLine then sets the real number.
		ListView lines = listed(purchase, R.id.prooperate_lv, 1);
		assertEquals("洗发水", cell(lines, 0, "GoodsItemName"));
		assertEquals("1", cell(lines, 0, "Number"));
		return purchase;
	}

	/** Opens the first line's edit screen and sets its number, batch and unique codes. */
	static void editLine(MainGroupAct group, Activity purchase, String number, String batch, String... codes) {
		((ListView) purchase.findViewById(R.id.prooperate_lv)).performItemClick(null, 0, 0);
		Activity edit = waitForScreen(group, ProOperateAlterGoodsItemAct.class);
		// The confirm menu is enabled only once the screen's stores are loaded, so the fields are
		// filled after that.
		Host.waitFor("the stores", () -> edit.findViewById(R.id.menuConfirm).isEnabled(), 10);
		((EditText) edit.findViewById(R.id.number_et)).setText(number);
		((EditText) edit.findViewById(R.id.batchNumber_et)).setText(batch);
		addCodes(edit, codes);
		Host.tapMenu(edit, R.id.menuConfirm);
		// Confirming returns to the purchase screen, which must be current again before the caller
		// reads its list.
		waitForScreen(group, ProOperateAct.class);
	}

	@Test
	public void aPurchaseRaisesTheStockAndIsListedSearchedAndShown() {
		MainGroupAct group = loginAsAdmin();
		Activity purchase = purchaseOfShampoo(group);
		// Five units of a new batch, carrying two unique codes.
		editLine(group, purchase, "5", "B20241201", "SN1001", "SN1002");
		ListView lines = (ListView) purchase.findViewById(R.id.prooperate_lv);
		Host.waitFor("the edited line", () -> "5".equals(cell(lines, 0, "Number")), 10);
		assertEquals("SN1001,SN1002", cell(lines, 0, "UniqueNumbers"));

		// Submitting returns to the order list and shows the success toast.
		Host.tapMenu(purchase, R.id.menuSubmit);
		Activity orders = waitForScreen(group, ProOrdersAct.class);
		Host.waitFor("the message", () -> "采购进货成功！".equals(ShadowToast.getTextOfLatestToast()), 10);
		// Two orders now, the seeded one and this one, with the new one first.
		ListView list = listed(orders, R.id.proOrders_lv, 2);
		String number = cell(list, 0, "BillNumber");
		// Reads the backend tables while holding the state's monitor, the same lock the other
		// tests take around backend access.
		synchronized (backend.state()) {
			// The stock rises from the seeded 18 by the 5 bought: 18 + 5 = 23.
			assertEquals("23", backend.state().row("Inventory", "ChainStoreGuid", STORE, "GoodsItemGuid", SHAMPOO).get("Number"));
			Map<String, String> batch = backend.state().row("InventoryBatch", "GoodsItemGuid", SHAMPOO, "BatchNumber", "B20241201");
			assertEquals("5", batch.get("Number"));
			// The second code is stored under the new batch with the status 在库.
			assertNotNull(backend.state().row("InventoryUnique", "UniqueNumber", "SN1002", "BatchNumber", "B20241201", "Status", "在库"));
		}

		list.performItemClick(null, 0, 0);
		Activity detail = waitForScreen(group, ProOrdersDetail.class);
		ListView items = listed(detail, R.id.proOrdersDetail_lv, 1);
		assertEquals("B20241201", cell(items, 0, "BatchNumber"));
		assertEquals("5", cell(items, 0, "Number"));

		// Back from the detail, the list screen must be current again before its search menu is
		// tapped.
		group.backToPreviousAct();
		waitForScreen(group, ProOrdersAct.class);
		Host.tapMenu(orders, R.id.menuSearch);
		Activity search = waitForScreen(group, ProOrdersSearchAct.class);
		((EditText) search.findViewById(R.id.billNumber_et)).setText("CG202401");
		Host.tapMenu(search, R.id.menuSearch);
		waitForScreen(group, ProOrdersAct.class);
		Host.waitFor("the order found", () -> StockTest.rows(list).getCount() == 1
				&& "CG20240101100000001".equals(cell(list, 0, "BillNumber")), 10);
		// The new order's number, read before the search, also begins with CG.
		assertEquals(number.substring(0, 2), "CG");
	}
}
