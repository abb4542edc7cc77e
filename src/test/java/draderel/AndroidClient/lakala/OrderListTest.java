/*
 * Seeds three orders, then opens the module's main screen inside the group and checks its action
 * labels. From there it opens the order list. Only the two type-1 orders are expected there, each
 * on the tab for its status, with the row texts and status colour checked. The @Before method
 * empties the order table first, so every run starts from exactly these rows.
 */
package draderel.AndroidClient.lakala;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/**
 * The module's main screen (银联刷卡) with the actions the backend names, and its order list of the
 * bank-card (Lakala) orders: paid ones on the first tab in blue, the others on the second in red.
 */
public class OrderListTest extends AppTest {

	@Before
	public void orders() {
		// Seeding under the state's lock keeps the clear and the adds together for any other code
		// that locks the same object.
		synchronized (backend.state()) {
			// Clearing first stops rows from another test from changing the counts asserted below.
			backend.state().table("PayOrder").clear();
			// A paid type-1 order, expected on the first tab.
			order("P202612150001", "1", "88.00", "1");
			// An unpaid type-1 order, expected on the second tab.
			order("P202612150002", "1", "15.50", "0");
			// A paid type-2 order, which the list is expected to leave out; this is why the total
			// is two, not three.
			order("P202612150003", "2", "20.00", "1");
		}
	}

	@Test
	public void theMainScreenListsTheBankCardOrdersByStatus() {
		MainGroupAct group = loginAsAdmin();
		Activity calculator = openTile(group, "移动支付");
		// the screen the tile names as its target, started in the group the way the calculator starts the cashier
		group.startSubActivity(MainAct.class, calculator.getIntent(), true);
		// The screen started just above is now the group's current child.
		final Activity main = CalculatorTest.current(group);
		// The action labels are filled after the screen starts, so the test waits for the fifth
		// before reading the first four.
		Host.waitFor("the actions", () -> "客服中心".equals(Host.text(main, R.id.lakala_mian_tv_05)), 10);
		assertEquals(Arrays.asList("收款", "订单查询", "交易统计", "订单撤销"), Arrays.asList(Host.text(main, R.id.lakala_mian_tv_01),
				Host.text(main, R.id.lakala_mian_tv_02), Host.text(main, R.id.lakala_mian_tv_03), Host.text(main, R.id.lakala_mian_tv_04)));

		// The second action opens the order list as the group's next child.
		main.findViewById(R.id.lakala_itemn_02).performClick();
		Host.waitFor("the order list", () -> CalculatorTest.current(group) instanceof LakalaOrderListAct, 10);
		final Activity list = CalculatorTest.current(group);
		// The total text stays empty until the orders arrive, so any text at all marks the load as
		// done.
		Host.waitFor("the orders", () -> Host.text(list, R.id.order_list_rl_total_textview).length() > 0, 10);
		assertEquals("共2笔订单", Host.text(list, R.id.order_list_rl_total_textview));
		// Once the orders are loaded, the loading hint is hidden.
		assertEquals(View.GONE, list.findViewById(R.id.order_list_rl_loading_tv).getVisibility());

		ListView paid = (ListView) list.findViewById(R.id.tab_listview_01);
		assertEquals(1, paid.getAdapter().getCount());
		// The row is built straight from the adapter, so it does not depend on the list having
		// been laid out.
		View row = row(paid, 0);
		assertEquals("P202612150001", text(row, R.id.order_no_tv));
		// This is the operation label expected for a type-1 order.
		assertEquals("直接收款", text(row, R.id.order_op_tv));
		assertEquals("88.00", text(row, R.id.order_totalMoney_tv));
		assertEquals("已支付", text(row, R.id.order_status_tv));
		// The colour is resolved from resources, so the check follows the colour resource rather
		// than a fixed value.
		assertEquals(list.getResources().getColor(R.color.blue), ((TextView) row.findViewById(R.id.order_status_tv)).getCurrentTextColor());
		assertEquals("admin", text(row, R.id.order_account_tv));
		// The row shows a store name, not the seeded store id.
		assertEquals("总店", text(row, R.id.order_chainstore_tv));

		ListView unpaid = (ListView) list.findViewById(R.id.tab_listview_02);
		assertEquals(1, unpaid.getAdapter().getCount());
		row = row(unpaid, 0);
		assertEquals("P202612150002", text(row, R.id.order_no_tv));
		assertEquals("15.50", text(row, R.id.order_totalMoney_tv));
		assertEquals("未支付", text(row, R.id.order_status_tv));
		// Unpaid orders show their status in red.
		assertEquals(list.getResources().getColor(R.color.red), ((TextView) row.findViewById(R.id.order_status_tv)).getCurrentTextColor());
	}

	/** An order of Cashier/Pay as the stand-in records it (type 1: bank card, 2: WeChat). */
	private static void order(String orderNo, String type, String money, String status) {
		// LinkedHashMap keeps the columns in the order they are put.
		Map<String, String> order = new LinkedHashMap<String, String>();
		order.put("OrderNo", orderNo);
		order.put("BusinessAccount", "demo");
		order.put("ChainStoreGuid", "5d0c7a2e-1f3b-4c8e-9a61-000000000001");
		order.put("UserAccount", "admin");
		// An empty member means the order belongs to no member; an empty bill number ties it to no
		// bill.
		order.put("MemberGuid", "");
		order.put("TotalMoney", money);
		order.put("TotalPaid", money);
		order.put("PaidThirdpay", money);
		order.put("ThirdpayType", type);
		order.put("OrderTime", "2026-12-15 10:00:00");
		order.put("Status", status);
		order.put("BillNumber", "");
		// The method takes no lock itself, so it must be called inside the synchronized block of
		// orders().
		backend.state().table("PayOrder").add(order);
	}

	private static View row(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		// Passing no view to reuse makes the adapter build a fresh row for that position.
		return adapter.getView(position, null, list);
	}

	private static String text(View row, int id) {
		// Fails with a ClassCastException if the id names a view that is not a TextView.
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
