/*
 * Seeds three orders and one bill, opens the search through the management popup, and checks the
 * listed order numbers, statuses and amounts. It then revokes the paid order from its detail
 * screen and checks the order and bill rows. Back in the search, it filters to waiting orders and
 * deletes the one listed through its row's swipe menu. It then checks that the order is gone from
 * both the list and the table.
 */
package draderel.AndroidClient.lakala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Swipemenu.SwipeMenuView;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/**
 * The payment search (交易查询) the manager opens from the calculator's 管理 button, over the wallet
 * and bank-card orders the stand-in recorded: a paid order's detail revokes it (its sale is undone
 * in the bill journal), and a waiting order is deleted from the list of waiting ones.
 */
public class PaymentSearchTest extends AppTest {

	@Before
	public void orders() {
		synchronized (backend.state()) {
			// Clearing first stops rows from another test from changing the counts asserted below.
			backend.state().table("PayOrder").clear();
			// A paid type-2 order linked by bill number to the bill added below; revoking it is
			// expected to mark that bill undone.
			order("P202612150011", "2", "30.00", "1", "20261215100000901");
			// A waiting order with no bill; it is the one deleted later.
			order("P202612150012", "0", "12.00", "0", "");
			// Status 2 is expected to show as a failed payment.
			order("P202612150013", "1", "45.00", "2", "");
			Map<String, String> bill = new LinkedHashMap<String, String>();
			bill.put("BillNumber", "20261215100000901");
			bill.put("BusinessAccount", "demo");
			bill.put("BillType", "1");
			bill.put("MemberGuid", "");
			bill.put("TotalMoney", "30.00");
			bill.put("TotalPaid", "30.00");
			bill.put("Point", "0");
			bill.put("UserAccount", "admin");
			bill.put("OperateTime", "2026-12-15 10:00:00");
			// UndoTime starts empty, and the revoke is checked by it becoming non-empty.
			bill.put("UndoTime", "");
			backend.state().table("Bill").add(bill);
		}
	}

	@Test
	public void aPaidOrderIsRevokedFromItsDetailAndAWaitingOneDeleted() {
		final MainGroupAct group = loginAsAdmin();
		openTile(group, "移动支付");
		group.findViewById(R.id.rimageview).performClick();
		PopupWindow management = ReflectionHelpers.getField(group, "popupWindow");
		management.getContentView().findViewById(R.id.payment_managment_search_tr).performClick();
		Host.waitFor("the search", () -> CalculatorTest.current(group) instanceof PaymentSerachAct, 10);
		final Activity search = CalculatorTest.current(group);
		final ListView all = (ListView) search.findViewById(R.id.payment_serach_lv);
		// Host.texts reads the list's child views, so the wait ends only once all three rows are
		// laid out.
		Host.waitFor("the orders", () -> Host.texts(all, R.id.payment_serach_detail_orderNumber_tv).size() == 3, 20);
		// The list is expected in the reverse of the seeded order, so position 2 holds the paid
		// order.
		assertEquals(Arrays.asList("P202612150013", "P202612150012", "P202612150011"), Host.texts(all, R.id.payment_serach_detail_orderNumber_tv));
		// Status codes map to labels: 2 is failed, 0 is waiting, 1 is success.
		assertEquals(Arrays.asList("支付失败", "等待支付", "支付成功"), Host.texts(all, R.id.payment_serach_detail_status_tv));
		assertEquals(Arrays.asList("45.00", "12.00", "30.00"), Host.texts(all, R.id.payment_serach_detail_totalPaid_tv));

		// the paid WeChat order's detail, and its revoke
		all.performItemClick(all.getChildAt(2), 2, 2);
		Host.waitFor("the detail", () -> CalculatorTest.current(group) instanceof PaymentContentDetailAct, 10);
		Activity detail = CalculatorTest.current(group);
		// Type 2 is expected to show as its wallet's channel, with the store name for the seeded
		// store id.
		assertEquals("微信支付", Host.text(detail, R.id.payment_content_detail_payChannel));
		assertEquals("30.00", Host.text(detail, R.id.payment_content_detail_totalPaid));
		assertEquals("总店", Host.text(detail, R.id.payment_content_detail_storeName));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.payment_detail_ll).getVisibility());
		detail.findViewById(R.id.payment_content_revoke).performClick();
		Host.waitForMessage("订单P202612150011已撤销", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		synchronized (backend.state()) {
			// A revoked order is expected to get status -2.
			assertEquals("-2", backend.state().row("PayOrder", "OrderNo", "P202612150011").get("Status"));
			// The bill is kept, but its undo time is set.
			assertTrue(backend.state().row("Bill", "BillNumber", "20261215100000901").get("UndoTime").length() > 0);
		}

		// back to the search: the waiting orders, and the delete of one by its row's swipe menu
		group.backToPreviousAct();
		// Going back must restore the same search instance, so its fields and lists can be used
		// again.
		Host.waitFor("the search again", () -> CalculatorTest.current(group) == search, 10);
		search.findViewById(R.id.payment_serach_right_condition_ll).performClick();
		// The status popup is read from the search's field by reflection.
		PopupWindow status = ReflectionHelpers.getField(search, "rightPopupWindow");
		ListView choices = (ListView) status.getContentView().findViewById(R.id.payment_serach_popupwindow_lv);
		// Choice 2 is the waiting filter; its label and a separate list show the result.
		choices.performItemClick(null, 2, 2);
		assertEquals("等待支付", Host.text(search, R.id.payment_serach_tv2));
		// Waiting orders are shown in their own list view, which carries the swipe menu.
		final ListView waiting = (ListView) search.findViewById(R.id.payment_serach_delete_lv);
		Host.waitFor("the waiting orders", () -> Host.texts(waiting, R.id.payment_serach_detail_orderNumber_tv)
				.equals(Arrays.asList("P202612150012")), 20);
		// The swipe needs the row laid out, which the wait above ensures, since Host.texts reads
		// its child views.
		Host.swipeLeft(waiting, 0);
		ViewGroup row = (ViewGroup) waiting.getChildAt(0);
		// The swiped row holds the content and a SwipeMenuView, whose first child is the button
		// tapped here.
		for (int i = 0; i < row.getChildCount(); i++) {
			if (row.getChildAt(i) instanceof SwipeMenuView) {
				((ViewGroup) row.getChildAt(i)).getChildAt(0).performClick();
			}
		}
		// The delete is confirmed by message, and its OK must be tapped to close it.
		Host.waitForMessage("订单P202612150012已删除", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor("the list without it", () -> Host.texts(waiting, R.id.payment_serach_detail_orderNumber_tv).isEmpty(), 20);
		synchronized (backend.state()) {
			assertNull(backend.state().row("PayOrder", "OrderNo", "P202612150012"));
			// Only the waiting order is removed, so the table drops from three rows to two.
			assertEquals(2, backend.state().table("PayOrder").size());
		}
	}

	/** An order of Cashier/Pay as the stand-in records it (type 0 Alipay, 1 bank card, 2 WeChat). */
	private static void order(String orderNo, String type, String money, String status, String billNumber) {
		// The rows have the same shape as in the order-list test, plus PaidValue and PaidPoint set
		// to zero. billNumber links the order to a bill and is empty for none. The method takes no
		// lock itself, so it is called only inside the lock held by orders().
		Map<String, String> order = new LinkedHashMap<String, String>();
		order.put("OrderNo", orderNo);
		order.put("BusinessAccount", "demo");
		order.put("ChainStoreGuid", "5d0c7a2e-1f3b-4c8e-9a61-000000000001");
		order.put("UserAccount", "admin");
		order.put("MemberGuid", "");
		order.put("TotalMoney", money);
		order.put("TotalPaid", money);
		order.put("PaidThirdpay", money);
		order.put("PaidValue", "0.00");
		order.put("PaidPoint", "0.00");
		order.put("ThirdpayType", type);
		order.put("OrderTime", "2026-12-15 10:00:00");
		order.put("Status", status);
		order.put("BillNumber", billNumber);
		backend.state().table("PayOrder").add(order);
	}
}
