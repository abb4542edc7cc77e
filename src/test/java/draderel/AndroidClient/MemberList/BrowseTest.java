/*
 * Checks paging and searching on the member list. Before the screen opens, the test adds 22
 * members to the backend's Member table, so the first page is full and a drag at the list's end
 * loads the rest. The total reads 25, so three members were already present. The test then narrows
 * the list with a text search, and again with a saved condition picked from the drop-down. dragUp
 * supplies the slow upward gesture that makes the list load its next page.
 */
package draderel.AndroidClient.MemberList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import draderel.AndroidClient.R;
import draderel.AndroidClient.host.Host;

/**
 * 会员列表: the members come a page of 20 at a time; the search field finds them by card, name or
 * mobile, and its drop-down by a saved condition.
 */
public class BrowseTest extends MemberListScreen {

	@Test
	public void pagesThroughTheMembersAndFindsThemByTextOrSavedCondition() {
		// Rows are added under the state's lock. Each member's number goes into two-digit
		// suffixes, so member 7 gets card 200007 and mobile 13500000007. All of them share one
		// level and have zero value and zero points.
		synchronized (backend.state()) {
			for (int i = 1; i <= 22; i++) {
				Map<String, String> member = new LinkedHashMap<String, String>();
				member.put("Guid", String.format("9c2d4e00-0000-4000-8000-1000000000%02d", i));
				member.put("BusinessAccount", "demo");
				member.put("CardId", String.format("2000%02d", i));
				member.put("TrueName", "会员" + i);
				member.put("Mobile", String.format("135000000%02d", i));
				member.put("MemberGroupGuid", "3a1f0c00-0000-4000-8000-000000000001");
				member.put("EnableValue", "0.00");
				member.put("EnablePoint", "0");
				member.put("IsLocked", "False");
				backend.state().table("Member").add(member);
			}
		}
		openList();
		// 25 members in all and 20 loaded, so the first page holds 20 rows.
		assertEquals("25", Host.text(main, R.id.memberlist_main_list_pages_total_textview));
		assertEquals("20", Host.text(main, R.id.memberlist_main_list_pages_loading_tv));
		// The first row is card 100001, which is not among the added cards 200001 to 200022.
		assertEquals(Arrays.asList("100001", "赵一", "金卡会员", "1200.00"), Arrays.asList(
				Host.text(main, R.id.memberlist_lv_ad_tv_01), Host.text(main, R.id.memberlist_lv_ad_tv_02),
				Host.text(main, R.id.memberlist_lv_ad_tv_03), Host.text(main, R.id.memberlist_lv_ad_tv_04)));

		ListView list = list();
		// Selecting the last row and idling the main looper scrolls the list to its end, so the
		// drag starts there.
		list.setSelection(list.getCount() - 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		dragUp(list);
		// The loaded count reaches 25 once the second page brings the remaining 5 rows.
		Host.waitFor("the second page", () -> "25".equals(Host.text(main, R.id.memberlist_main_list_pages_loading_tv)), 20);

		// The search for 钱 finds one member, and the total then counts the search's results, not
		// the whole table.
		search("钱");
		waitForCards(Arrays.asList("100002"));
		assertEquals("1", Host.text(main, R.id.memberlist_main_list_pages_total_textview));

		main.findViewById(R.id.search_edittext_sp_btn).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView conditions = (ListView) popup.getContentView().findViewById(R.id.member_list_popupwindow_lv);
		// Three saved conditions are expected. Their order is not relied on; the loop finds the
		// one titled 金卡会员 by walking the adapter's items.
		Host.waitFor("the saved conditions", () -> conditions.getAdapter().getCount() == 3, 10);
		int gold = 0;
		while (!"金卡会员".equals(((Map<?, ?>) conditions.getAdapter().getItem(gold)).get("Title"))) {
			gold++;
		}
		conditions.performItemClick(null, gold, gold);
		waitForCards(Arrays.asList("100001"));
		// Picking a condition also writes its title into the search field.
		assertEquals("金卡会员", ((android.widget.EditText) main.findViewById(R.id.search_edittext_ed)).getText().toString());
	}

	/** A slow drag upwards at the list's end, which leaves the list at rest there. */
	private static void dragUp(ListView list) {
		// All four events share this down time, as MotionEvent requires within one gesture.
		long down = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f;
		// The finger moves from 80% to 40% of the height by 200 ms, then holds at 40% until it
		// lifts at 1200 ms. The final second without motion leaves no fling speed, so the list
		// comes to rest at its end.
		float[] ys = { list.getHeight() * 0.8f, list.getHeight() * 0.6f, list.getHeight() * 0.4f, list.getHeight() * 0.4f };
		long[] times = { 0, 100, 200, 1200 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			MotionEvent event = MotionEvent.obtain(down, down + times[i], actions[i], x, ys[i], 0);
			list.dispatchTouchEvent(event);
			event.recycle();
		}
		// Idling runs the work that the touch events posted to the main looper.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
