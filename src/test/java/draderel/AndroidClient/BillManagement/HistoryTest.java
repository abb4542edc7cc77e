/*
 * Logs in as the administrator, opens 单据管理, waits until its first list holds one bill, then opens
 * the undo history from the menu and checks every field of its single undone bill. The waits on
 * Host.waitFor come before the assertions, so values are read only after the views have been
 * filled.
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

/** 单据管理: the history of the undone bills of a kind. */
public class HistoryTest extends AppTest {

	@Test
	public void theUndoneBillsOfAKindAreListed() {
		final MainGroupAct group = loginAsAdmin();
		final Activity main = openTile(group, "单据管理");
		// lExt01 is read by reflection. The count is taken from the unwrapped adapter
		// (ReprintTest.bills), so a loading footer is not counted as a bill.
		final ListView consume = ReflectionHelpers.getField(main, "lExt01");
		Host.waitFor("the consume bills", () -> ReprintTest.bills(consume).getCount() == 1, 20);

		Host.tapMenu(main, R.id.menuHistory);
		// The history opens inside the group's LocalActivityManager, so the test waits for the
		// group's current activity to become a HistoryAct rather than looking at main.
		Host.waitFor("the history", () -> group.getLocalActivityManager().getCurrentActivity() instanceof HistoryAct, 10);
		final Activity history = group.getLocalActivityManager().getCurrentActivity();
		final View root = history.getWindow().getDecorView();
		// Rows are searched in the history's decor view. Waiting for exactly one billNumber_tv
		// makes sure the single-element lists below are compared against a filled list.
		Host.waitFor("the undone bills", () -> Host.texts(root, R.id.billNumber_tv).size() == 1, 20);
		assertEquals("[消费收银]撤销记录", Host.text(group, R.id.titlebar_text));
		assertEquals(Arrays.asList("20240104180000007"), Host.texts(root, R.id.billNumber_tv));
		assertEquals(Arrays.asList("2024-01-04 18:00:00"), Host.texts(root, R.id.time_tv));
		assertEquals(Arrays.asList("100002"), Host.texts(root, R.id.member_cardId_tv));
		assertEquals(Arrays.asList("钱二"), Host.texts(root, R.id.member_cardName_tv));
		assertEquals(Arrays.asList("0001"), Host.texts(root, R.id.member_old_userAccount_tv));
		assertEquals(Arrays.asList("admin"), Host.texts(root, R.id.member_cancel_userAccount_tv));
		assertEquals(Arrays.asList("2024-01-05 09:00:00"), Host.texts(root, R.id.cancel_time_tv));
		assertEquals(Arrays.asList("顾客取消"), Host.texts(root, R.id.undoReason_tv));
		// A page total of 1 together with a hidden no_data_tv shows that the list has data and
		// fits on one page.
		assertEquals("1", Host.text(history, R.id.business_center_main_list_pages_total_textview));
		assertEquals(View.GONE, history.findViewById(R.id.no_data_tv).getVisibility());
	}
}
