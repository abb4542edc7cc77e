/*
 * Creates a transfer of one unique code from the main store to a branch, reopens it, re-edits its
 * line and submits it again with a note. It then ships the order, checking that the batch stock
 * leaves the main store and the code is marked in transit. Next it moves the logged-in user to the
 * branch in the backend, finds the order by search and receives it, checking that the branch now
 * holds the stock and the code. A setup step copies the main store into a second store row. The
 * helpers submit an order, press a row's operate button and read a store's batch stock.
 */
package draderel.AndroidClient.InventoryManage;

import static draderel.AndroidClient.InventoryManage.PurchaseTest.waitForScreen;
import static draderel.AndroidClient.InventoryManage.StockTest.cell;
import static draderel.AndroidClient.InventoryManage.StockTest.listed;
import static draderel.AndroidClient.InventoryManage.StockTest.rows;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/**
 * 进销存 调拨: a transfer from 总店 to a second store is made, edited, found, shipped (the stock
 * leaves 总店) and received there (the stock arrives).
 */
public class TransferTest extends AppTest {

	/**
	 * Keys of the seeded main store, the added branch and the goods item.
	 */
	private static final String MAIN_STORE = "5d0c7a2e-1f3b-4c8e-9a61-000000000001";
	private static final String BRANCH = "5d0c7a2e-1f3b-4c8e-9a61-000000000002";
	private static final String SHAMPOO = "7f5c3b00-0000-4000-8000-000000000003";

	@Before
	public void secondStore() {
		synchronized (backend.state()) {
			// The branch is added only when its row is absent, so running setup again still leaves
			// a single branch row.
			if (backend.state().row("ChainStore", "Guid", BRANCH) == null) {
				// A copy of the main store's row, so the changes below leave the main store as it
				// was; only the key and the name differ.
				Map<String, String> store = new LinkedHashMap<String, String>(backend.state().row("ChainStore", "Guid", MAIN_STORE));
				store.put("Guid", BRANCH);
				store.put("StoreName", "分店");
				backend.state().table("ChainStore").add(store);
			}
		}
	}

	/** Submits the order and confirms the success message, back to the order list. */
	private static void submit(MainGroupAct group, Activity detail) {
		Host.tapMenu(detail, R.id.menuSubmit);
		// New and edited orders both end in the 操作成功 dialog, and confirming it returns to the
		// list.
		Host.waitForMessage("操作成功", 10).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForScreen(group, TransferOrdersAct.class);
	}

	/** Taps the ship or receive button of the list's first order. */
	private static void operate(ListView list, String label) {
		// Builds the first row's view through the adapter to reach its button, whose label tells
		// whether the order waits to be shipped or received.
		Button button = (Button) rows(list).getView(0, null, list).findViewById(R.id.operate_btn);
		assertEquals(label, button.getText().toString());
		button.performClick();
	}

	private static String stock(String store) {
		synchronized (backend.state()) {
			// row gives null when nothing matches, so a store without batch B20240101 makes this
			// throw.
			return backend.state().row("InventoryBatch", "ChainStoreGuid", store, "GoodsItemGuid", SHAMPOO, "BatchNumber", "B20240101").get("Number");
		}
	}

	@Test
	public void aTransferIsMadeEditedFoundAndTheStockMovesWhenShippedAndReceived() {
		MainGroupAct group = loginAsAdmin();
		Activity main = openTile(group, "进销存");
		Host.tapMenu(main, R.id.menu_transferOrder);
		Activity orders = waitForScreen(group, TransferOrdersAct.class);
		// The order list's third menu starts a new transfer.
		Host.tapMenu(orders, R.id.common_menu_three);
		Activity out = waitForScreen(group, TransferOrdersDetailAct.class);
		Spinner in = (Spinner) out.findViewById(R.id.inChainStoreName_sp);
		// Three entries once the stores load, with 暂不确定 selected first; index 1 is the store the
		// list later shows as 分店.
		Host.waitFor("the stores", () -> in.getCount() == 3 && "暂不确定".equals(in.getSelectedItem()), 10);
		in.setSelection(1);
		((EditText) out.findViewById(R.id.uniqueNumber_et)).setText("SN0001");
		// Adding by code finds the code's batch, B20240101.
		out.findViewById(R.id.add_btn).performClick();
		ListView items = listed(out, R.id.transferOders_lv, 1);
		assertEquals("B20240101", cell(items, 0, "BatchNumber"));
		submit(group, out);

		ListView list = listed(orders, R.id.common_lvext, 1);
		// A new order waits to be shipped.
		assertEquals("等待发货", cell(list, 0, "Status"));
		assertEquals("分店", cell(list, 0, "InChainStoreName"));
		list.performItemClick(null, 0, 0);
		Activity edit = waitForScreen(group, TransferOrdersDetailAct.class);
		listed(edit, R.id.transferOders_lv, 1);
		Host.waitFor("the order's stores", () -> "分店".equals(((Spinner) edit.findViewById(R.id.inChainStoreName_sp)).getSelectedItem()), 10);
		// Opening the order keeps its lines' batches and codes (selecting its out store in code
		// blanks none); the line is given its batch and code again.
		ListView lines = (ListView) edit.findViewById(R.id.transferOders_lv);
		Host.waitFor("the kept line", () -> "B20240101".equals(cell(lines, 0, "BatchNumber"))
				&& "SN0001".equals(cell(lines, 0, "UniqueNumbers")), 10);
		lines.performItemClick(null, 0, 0);
		Activity line = waitForScreen(group, TransferAlterGoodsItemAct.class);
		Spinner batches = (Spinner) line.findViewById(R.id.batchNumber_sp);
		Host.waitFor("the batches", () -> "B20240101".equals(batches.getSelectedItem()), 10);
		// Kept so the wait below can tell the codes dialog that the touch opens from any earlier
		// dialog.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		PurchaseTest.touch(line.findViewById(R.id.uniqueNumbers_et));
		Host.waitFor("the codes", () -> ShadowAlertDialog.getLatestAlertDialog() != before, 10);
		AlertDialog codes = ShadowAlertDialog.getLatestAlertDialog();
		// Picks the dialog's first listed code and confirms, which writes SN0001 back into the
		// field.
		codes.getListView().performItemClick(null, 0, 0);
		codes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor("the code chosen", () -> "SN0001".equals(Host.text(line, R.id.uniqueNumbers_et)), 10);
		Host.tapMenu(line, R.id.menuConfirm);
		waitForScreen(group, TransferOrdersDetailAct.class);
		Host.waitFor("the line again", () -> "B20240101".equals(cell(lines, 0, "BatchNumber"))
				&& "SN0001".equals(cell(lines, 0, "UniqueNumbers")), 10);
		((EditText) edit.findViewById(R.id.meno_et)).setText("补货");
		submit(group, edit);
		Host.waitFor("the list again", () -> rows(list).getCount() == 1, 10);
		synchronized (backend.state()) {
			// The first Transfer row carries the note while the list still shows one order, so the
			// edit updated that order.
			assertEquals("补货", backend.state().table("Transfer").get(0).get("Meno"));
		}

		operate(list, "发货");
		Host.waitFor("the shipped order", () -> rows(list).getCount() == 1 && "已发货".equals(cell(list, 0, "Status")), 10);
		// Shipping takes the code's one unit out of the main store's batch: 18 - 1 = 17.
		assertEquals("17", stock(MAIN_STORE));
		synchronized (backend.state()) {
			assertEquals("调拨中", backend.state().row("InventoryUnique", "UniqueNumber", "SN0001").get("Status"));
			// The branch's manager receives it: the user now works in 分店.
			backend.state().row("User", "Account", "admin").put("ChainStoreGuid", BRANCH);
		}

		Host.tapMenu(orders, R.id.common_menu_one);
		Activity search = waitForScreen(group, TransferSearchAct.class);
		((EditText) search.findViewById(R.id.billNumber_et)).setText("DB");
		// Searches only once the store spinner has a selection.
		Host.waitFor("the stores", () -> ((Spinner) search.findViewById(R.id.inChainStoreName_sp)).getSelectedItem() != null, 10);
		Host.tapMenu(search, R.id.menuSearch);
		waitForScreen(group, TransferOrdersAct.class);
		// Found after the user's move, the order is marked IsIn 1, and its button offers receipt.
		Host.waitFor("the order found", () -> rows(list).getCount() == 1 && "1".equals(cell(list, 0, "IsIn")), 10);
		operate(list, "收货");
		Host.waitFor("the received order", () -> rows(list).getCount() == 1 && "完成".equals(cell(list, 0, "Status")), 10);
		// The branch's batch row now holds the one received unit.
		assertEquals("1", stock(BRANCH));
		synchronized (backend.state()) {
			assertEquals(BRANCH, backend.state().row("InventoryUnique", "UniqueNumber", "SN0001").get("ChainStoreGuid"));
			assertEquals("在库", backend.state().row("InventoryUnique", "UniqueNumber", "SN0001").get("Status"));
		}
		// The latest toast is the receipt's success message.
		assertEquals("操作成功！", ShadowToast.getTextOfLatestToast());
	}
}
