/*
 * Opens single bills from the bill management lists and checks their detail screens. First come a
 * consume bill's goods lines and payment block, then an added-count bill whose payment block is
 * hidden, then a gift exchange's gift line. The extra bills come from BillListTest.addBills, and
 * the list helpers from ReprintTest. Each detail is reached by tapping a list row and left through
 * the group's back button, returning to the same bill list activity.
 */
package draderel.AndroidClient.BillManagement;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/** 单据管理: a consume bill's goods and payment, an added-count bill's counts and a gift exchange's gifts. */
public class BillDetailTest extends AppTest {

	/** Taps the bill at that place and returns its detail screen once it shows that many lines. */
	private static Activity open(MainGroupAct group, ListView list, int position, int id, int lines) {
		list.performItemClick(null, position, position);
		Host.waitFor("the detail", () -> group.getLocalActivityManager().getCurrentActivity() instanceof GoodsDetailsAct, 10);
		final Activity detail = group.getLocalActivityManager().getCurrentActivity();
		final ListView shown = (ListView) detail.findViewById(R.id.billmanagement_detail_listview);
		// Both waits are needed: the adapter count alone does not ensure that the row views, which
		// the text checks read, have been laid out.
		Host.waitFor("the lines", () -> ReprintTest.bills(shown).getCount() == lines, 20);
		Host.waitFor("the lines", () -> Host.texts(detail.getWindow().getDecorView(), id).size() == lines, 20);
		return detail;
	}

	private static void back(MainGroupAct group, Activity main) {
		// The back button must return the group to the very list activity, not a new one.
		group.findViewById(R.id.btnBack).performClick();
		Host.waitFor("the bill list", () -> group.getLocalActivityManager().getCurrentActivity() == main, 10);
	}

	/**
	 * Returns the texts of all views with the id. The return type is Object so assertEquals
	 * compares the list with Arrays.asList by equals.
	 */
	private static Object texts(Activity detail, int id) {
		return Host.texts(detail.getWindow().getDecorView(), id);
	}

	@Test
	public void aBillShowsItsGoodsCountsAndGifts() {
		BillListTest.addBills();
		final MainGroupAct group = loginAsAdmin();
		final Activity main = openTile(group, "单据管理");
		// The consume list is the private field lExt01, read by reflection. It holds the seeded
		// bill and the one added by addBills, two in all.
		final ListView consume = ReflectionHelpers.getField(main, "lExt01");
		Host.waitFor("the consume bills", () -> ReprintTest.bills(consume).getCount() == 2, 20);

		// The first consume bill has the newest date. Its payment parts add up to the paid total:
		// 58.00 cash, 40.00 value, 10.00 point exchange and 0.00 bank make 108.00, against a total
		// of 120.00.
		Activity goods = open(group, consume, 0, R.id.goodsItemName_tv, 2);
		assertEquals(Arrays.asList("洗剪吹", "洗发水"), texts(goods, R.id.goodsItemName_tv));
		assertEquals(Arrays.asList("2.00", "1.00"), texts(goods, R.id.number_tv));
		assertEquals(Arrays.asList("55.80", "52.20"), texts(goods, R.id.realMoney_tv));
		assertEquals(View.VISIBLE, goods.findViewById(R.id.bill_goods_payInfo_ll).getVisibility());
		assertEquals("120.00", Host.text(goods, R.id.bill_goods_payInfo_TotalMoney_tv));
		assertEquals("108.00", Host.text(goods, R.id.bill_goods_payInfo_TotalPaid_tv));
		assertEquals("58.00", Host.text(goods, R.id.bill_goods_payInfo_cash_tv));
		assertEquals("40.00", Host.text(goods, R.id.bill_goods_payInfo_value_tv));
		assertEquals("10.00", Host.text(goods, R.id.bill_goods_payInfo_pointExchange_tv));
		assertEquals("0.00", Host.text(goods, R.id.bill_goods_payInfo_bank_tv));
		back(group, main);

		// The added-count tab's list holds two bills, and the one from addBills is second.
		ListView counts = ReprintTest.openKind(main, R.id.bill_btn6, "lExt06", 2);
		assertEquals("20240103173000009", BillListTest.numbers(counts).get(1));
		Activity added = open(group, counts, 1, R.id.goodsItemName_tv, 1);
		assertEquals(Arrays.asList("洗剪吹"), texts(added, R.id.goodsItemName_tv));
		// The line shows the BillGoods row from addBills: Number 10, OldPrice 38.00 under the
		// total column and PaidMoney 300.00 under the real money column.
		assertEquals(Arrays.asList("10"), texts(added, R.id.number_tv));
		assertEquals(Arrays.asList("38.00"), texts(added, R.id.totalMoney_tv));
		assertEquals(Arrays.asList("300.00"), texts(added, R.id.realMoney_tv));
		// Added-count bills hide the payment block that consume bills show.
		assertEquals(View.GONE, added.findViewById(R.id.bill_goods_payInfo_ll).getVisibility());
		back(group, main);

		ListView gifts = ReprintTest.openKind(main, R.id.bill_btn7, "lExt07", 1);
		// Gift lines use the billNumber views. The gift row's Name, its Number 2 and its Point 400
		// appear, the points with two decimals.
		Activity exchanged = open(group, gifts, 0, R.id.billNumber_name_tv, 1);
		assertEquals(Arrays.asList("毛巾"), texts(exchanged, R.id.billNumber_name_tv));
		assertEquals(Arrays.asList("2"), texts(exchanged, R.id.billNumber_count_tv));
		assertEquals(Arrays.asList("400.00"), texts(exchanged, R.id.billNumber_point_tv));
	}
}
