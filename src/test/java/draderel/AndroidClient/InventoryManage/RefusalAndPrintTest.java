/*
 * Submits a purchase whose line carries a unique code the backend already holds, answers the
 * refusal dialog, and checks through the backend's tables that nothing was recorded. It then
 * returns to the order list, opens the seeded order and prints it, reading the HTML the print
 * screen loads into its web view. The purchase screen and its edited line come from PurchaseTest's
 * helpers.
 */
package draderel.AndroidClient.InventoryManage;

import static draderel.AndroidClient.InventoryManage.PurchaseTest.waitForScreen;
import static draderel.AndroidClient.InventoryManage.StockTest.listed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.CommonModule.PrintViewAct;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/** 进销存: a purchase with a unique code already known is refused; a purchase order is printed. */
public class RefusalAndPrintTest extends AppTest {

	@Test
	public void aKnownUniqueCodeIsRefusedAndAnOrderIsPrinted() {
		MainGroupAct group = loginAsAdmin();
		Activity purchase = PurchaseTest.purchaseOfShampoo(group);
		// SN0001 is a code of the seeded stock, so this line must be refused.
		PurchaseTest.editLine(group, purchase, "2", "B20241201", "SN0001");
		Host.tapMenu(purchase, R.id.menuSubmit);
		Host.waitForMessage("序列码[SN0001]已存在！", 10).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		synchronized (backend.state()) {
			// Still one procurement row and the seeded stock of 18: the refused order changed
			// neither.
			assertEquals(1, backend.state().table("Procurement").size());
			assertEquals("18", backend.state().row("Inventory", "GoodsItemGuid", "7f5c3b00-0000-4000-8000-000000000003").get("Number"));
		}

		// Leaving the purchase screen returns to the order list, which still shows only the seeded
		// order.
		group.backToPreviousAct();
		Activity orders = waitForScreen(group, ProOrdersAct.class);
		ListView list = listed(orders, R.id.proOrders_lv, 1);
		list.performItemClick(null, 0, 0);
		Activity detail = waitForScreen(group, ProOrdersDetail.class);
		listed(detail, R.id.proOrdersDetail_lv, 1);
		Host.tapMenu(detail, R.id.menu_print_btn);
		Activity print = waitForScreen(group, PrintViewAct.class);
		final WebView view = (WebView) print.findViewById(R.id.print_webview);
		// The print screen loads its page with a base URL; the wait holds until the web view's
		// shadow has recorded such a load.
		Host.waitFor("the order's print", () -> shadowOf(view).getLastLoadDataWithBaseURL() != null, 20);
		String html = shadowOf(view).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("采购进货单"));
		assertTrue(html, html.contains("单号：CG20240101100000001"));
		// The line gives name, barcode, store and the seeded quantity 20.
		assertTrue(html, html.contains("洗发水(6900000000011) 总店 数量：20"));
	}
}
