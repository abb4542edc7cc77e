/*
 * Seeds extra bills into the backend and checks the bill management lists. Each kind tab fills its
 * own ListView field, and a page total is shown. The search screen filters by operator and by a
 * date range picked in date dialogs. addBills and numbers are shared with BillDetailTest. After
 * each search the test returns to the same list activity and waits for the reloaded list and page
 * total.
 */
package draderel.AndroidClient.BillManagement;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/** 单据管理: the recorded bills listed by kind, and found by date and operator with the search. */
public class BillListTest extends AppTest {

	/**
	 * ChainStoreGuid that every added bill uses.
	 */
	private static final String STORE = "5d0c7a2e-1f3b-4c8e-9a61-000000000001";
	/**
	 * MemberGuid of the added-count and gift bills.
	 */
	private static final String SUN = "9c2d4e00-0000-4000-8000-000000000003";

	/**
	 * Records three more bills of the cashier 0001 on 2024-01-03: a consume without member, an
	 * added-count bill and a gift exchange of 孙三, with their lines.
	 */
	static void addBills() {
		// All rows go in under the state object's lock. add itself takes no lock, so it is called
		// only inside this block.
		synchronized (backend.state()) {
			// Its 2024-01-03 17:00 OperateTime decides which date searches find this bill and
			// where it sorts among the consume bills.
			add("Bill", "BillNumber", "20240103170000008", "BusinessAccount", "demo", "ChainStoreGuid", STORE, "BillType", "6", "MemberGuid", "",
					"TotalMoney", "45.00", "TotalPaid", "45.00", "Point", "0", "UserAccount", "0001", "OperateTime", "2024-01-03 17:00:00",
					"UndoTime", "", "Meno", "散客", "PaidMoney", "45.00");
			add("Bill", "BillNumber", "20240103173000009", "BusinessAccount", "demo", "ChainStoreGuid", STORE, "BillType", "4", "MemberGuid", SUN,
					"TotalMoney", "380.00", "TotalPaid", "300.00", "Point", "0", "UserAccount", "0001", "OperateTime", "2024-01-03 17:30:00",
					"UndoTime", "");
			add("Bill", "BillNumber", "20240103180000010", "BusinessAccount", "demo", "ChainStoreGuid", STORE, "BillType", "7", "MemberGuid", SUN,
					"TotalMoney", "0", "TotalPaid", "0", "Point", "400", "UserAccount", "0001", "OperateTime", "2024-01-03 18:00:00", "UndoTime", "");
			// Goods and gift lines link to their bills by BillNumber. The gift line carries a
			// GiftGuid where goods lines carry a GoodsItemGuid.
			add("BillGoods", "BillNumber", "20240103173000009", "GoodsItemGuid", "7f5c3b00-0000-4000-8000-000000000001", "Name", "洗剪吹",
					"Number", "10", "OldPrice", "38.00", "PaidMoney", "300.00", "Point", "0");
			add("BillGoods", "BillNumber", "20240103180000010", "GiftGuid", "2b1a0900-0000-4000-8000-000000000001", "Name", "毛巾", "Number", "2",
					"Point", "400");
		}
	}

	/**
	 * Arguments must come as column, value pairs. An odd count throws
	 * ArrayIndexOutOfBoundsException at the last pairs[i + 1].
	 */
	private static void add(String table, String... pairs) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2) {
			row.put(pairs[i], pairs[i + 1]);
		}
		backend.state().table(table).add(row);
	}

	/**
	 * Lists the BillNumber of each adapter item in adapter order, for example [20240105112000002,
	 * 20240103170000008] for the consume list.
	 */
	static List<String> numbers(ListView list) {
		ListAdapter bills = ReprintTest.bills(list);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < bills.getCount(); i++) {
			out.add(String.valueOf(((Map<?, ?>) bills.getItem(i)).get("BillNumber")));
		}
		return out;
	}

	/** Touches the date field and picks the day in the date dialog it opens. */
	private static void pickDate(View field, int year, int month, int day) {
		long now = SystemClock.uptimeMillis();
		// Only a touch-down is sent. The date dialog it opens is then taken as the latest alert.
		field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The picker is found by walking the dialog's views. The month is zero-based, so 0 is
		// January.
		first(dialog.getWindow().getDecorView()).updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the field take the picked date before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Walks depth-first in child order and returns the first DatePicker found under root, or null
	 * if there is none.
	 */
	private static DatePicker first(View root) {
		if (root instanceof DatePicker) {
			return (DatePicker) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				DatePicker found = first(((ViewGroup) root).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void billsAreListedByKindAndFoundByDateAndOperator() {
		addBills();
		final MainGroupAct group = loginAsAdmin();
		final Activity main = openTile(group, "单据管理");
		// The first kind (消费收银) shows its bills that were not undone, newest first.
		final ListView consume = ReflectionHelpers.getField(main, "lExt01");
		Host.waitFor("the consume bills", () -> ReprintTest.bills(consume).getCount() == 2, 20);
		assertEquals("[20240105112000002, 20240103170000008]", numbers(consume).toString());
		// The newest consume bill is the seeded admin one, paid 108.00.
		assertEquals("admin", ((Map<?, ?>) ReprintTest.bills(consume).getItem(0)).get("UserAccount"));
		assertEquals("108.00", ((Map<?, ?>) ReprintTest.bills(consume).getItem(0)).get("TotalPaid"));
		// The page total reads 2, matching the two consume bills.
		assertEquals("2", Host.text(main, R.id.business_center_main_list_pages_total_textview));

		// openKind taps the gift tab and waits until lExt07 holds one bill.
		ListView gifts = ReprintTest.openKind(main, R.id.bill_btn7, "lExt07", 1);
		assertEquals("[20240103180000010]", numbers(gifts).toString());
		assertEquals("400.00", ((Map<?, ?>) ReprintTest.bills(gifts).getItem(0)).get("Point"));

		// Switching back to the consume tab first makes the search apply to it.
		main.findViewById(R.id.bill_btn1).performClick();
		Host.tapMenu(main, R.id.menuSearch);
		Host.waitFor("the search", () -> group.getLocalActivityManager().getCurrentActivity() instanceof SearchAct, 10);
		final Activity search = group.getLocalActivityManager().getCurrentActivity();
		final Spinner operators = (Spinner) search.findViewById(R.id.search_operator_sp);
		// Three operators are listed, and the third is cashier 0001, who recorded the added bills.
		Host.waitFor("the operators", () -> operators.getCount() == 3, 10);
		assertEquals("0001", operators.getItemAtPosition(2));
		operators.setSelection(2);
		// The range 2024-01-01 to 2024-01-04 with operator 0001 keeps only 20240103170000008 among
		// the consume bills. The admin bill from the 5th fails on both counts.
		pickDate(search.findViewById(R.id.search_payTime_1), 2024, 0, 1);
		pickDate(search.findViewById(R.id.search_payTime_2), 2024, 0, 4);
		// The field shows the picked date unpadded, with a one-based month.
		assertEquals("2024-1-4", Host.text(search, R.id.search_payTime_2));
		Host.tapMenu(search, R.id.menuOk);

		Host.waitFor("the bill list again", () -> group.getLocalActivityManager().getCurrentActivity() == main, 10);
		Host.waitFor("the bills found", () -> ReprintTest.bills(consume).getCount() == 1, 10);
		assertEquals("[20240103170000008]", numbers(consume).toString());
		assertEquals("0001", ((Map<?, ?>) ReprintTest.bills(consume).getItem(0)).get("UserAccount"));
		// The page total drops to 1, matching the single bill found.
		assertEquals("1", Host.text(main, R.id.business_center_main_list_pages_total_textview));

		// The gift exchanges' search has dates of its own too.
		ReprintTest.openKind(main, R.id.bill_btn7, "lExt07", 1);
		Host.tapMenu(main, R.id.menuSearch);
		Host.waitFor("the search", () -> group.getLocalActivityManager().getCurrentActivity() instanceof SearchAct, 10);
		final Activity giftSearch = group.getLocalActivityManager().getCurrentActivity();
		Host.waitFor("the operators", () -> ((Spinner) giftSearch.findViewById(R.id.search_operator_sp)).getCount() == 3, 10);
		// The 4th to the 5th excludes the gift exchange recorded on the 3rd, so the total must
		// become 0. The gifts ListView kept from earlier is the one that empties.
		pickDate(giftSearch.findViewById(R.id.search_payTime_1), 2024, 0, 4);
		pickDate(giftSearch.findViewById(R.id.search_payTime_2), 2024, 0, 5);
		Host.tapMenu(giftSearch, R.id.menuOk);
		Host.waitFor("the bill list again", () -> group.getLocalActivityManager().getCurrentActivity() == main, 10);
		Host.waitFor("no gift exchange in those days",
				() -> "0".equals(Host.text(main, R.id.business_center_main_list_pages_total_textview)), 10);
		assertEquals(0, ReprintTest.bills(gifts).getCount());
	}
}
