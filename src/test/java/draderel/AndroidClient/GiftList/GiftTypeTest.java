/*
 * Adds, renames and deletes a gift type on the types screen reached through the gift list's 类别
 * button. The list always starts with the business's own type and the three point-conversion
 * kinds, so a new type appears at position 4. Each step confirms its success message, then waits
 * for the list's names and checks the GiftType row in the backend through type().
 */
package draderel.AndroidClient.GiftList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Swipemenu.SwipeMenuView;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/** 礼品类别, from the gift list's 类别 button: adding, renaming and deleting a type. */
public class GiftTypeTest extends AppTest {

	@Test
	public void aTypeIsAddedRenamedAndDeleted() {
		MainGroupAct group = loginAsAdmin();
		Activity gifts = openTile(group, "礼品管理");
		Host.tapMenu(gifts, R.id.giftlist_type_btn);
		Host.waitFor("the types screen", () -> group.getLocalActivityManager().getCurrentActivity() instanceof GiftTypeListAct, 10);
		Activity screen = group.getLocalActivityManager().getCurrentActivity();
		ListView list = (ListView) screen.findViewById(R.id.gifttypelist_listview);
		// The starting list is exactly the four fixed entries, and the total reads 4.
		Host.waitFor("the types", () -> names(list).equals(Arrays.asList(OWN_AND_KINDS)), 20);
		assertEquals("总数：4", Host.text(screen, R.id.gifttypelist_num_tv));

		Host.tapMenu(screen, R.id.gifttypelist_add_btn);
		fill("文具", "笔和本");
		Host.waitForMessage("新建成功", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The new type is appended after the four fixed entries, and its note is stored as Meno.
		Host.waitFor("the new type", () -> names(list).equals(Arrays.asList(with("文具"))), 20);
		assertEquals("笔和本", type("文具").get("Meno"));

		// Tapping position 4 opens the same dialog filled with the type's current name.
		list.performItemClick(list.getChildAt(4 - list.getFirstVisiblePosition()), 4, 4);
		assertEquals("文具", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.add_goodtype_name_ed)).getText().toString());
		fill("办公用品", "笔和本");
		Host.waitForMessage("编辑成功", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor("the renamed type", () -> names(list).equals(Arrays.asList(with("办公用品"))), 20);
		// Renaming changes the existing row rather than adding one, so no row is left under the
		// old name.
		assertNull(type("文具"));

		Host.swipeLeft(list, 4);
		ViewGroup row = (ViewGroup) list.getChildAt(4 - list.getFirstVisiblePosition());
		for (int i = 0; i < row.getChildCount(); i++) {
			if (row.getChildAt(i) instanceof SwipeMenuView) {
				((ViewGroup) row.getChildAt(i)).getChildAt(0).performClick();
			}
		}
		// A swipe-menu delete asks for confirmation with the type's name in square brackets.
		Host.waitForMessage("确定要删除类别[办公用品]?", 5).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitForMessage("删除成功", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor("the list without it", () -> names(list).equals(Arrays.asList(OWN_AND_KINDS)), 20);
		assertNull(type("办公用品"));
	}

	/** The business's own type, then the kinds of gift that turn points into counts, stored value and coupons. */
	private static final String[] OWN_AND_KINDS = { "日用品", "积分转计次", "积分转储值金", "积分兑换券" };

	/**
	 * Builds the four fixed names plus one; for example, with("文具") gives five names ending in 文具.
	 */
	private static String[] with(String type) {
		String[] names = Arrays.copyOf(OWN_AND_KINDS, OWN_AND_KINDS.length + 1);
		names[OWN_AND_KINDS.length] = type;
		return names;
	}

	private static List<String> names(ListView list) {
		return Host.texts(list, R.id.goodsTypeName_txt);
	}

	/** Types the name and the note into the type dialog and taps 确定. */
	private static void fill(String name, String note) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.add_goodtype_name_ed)).setText(name);
		((EditText) dialog.findViewById(R.id.add_goodtype_meno_ed)).setText(note);
		dialog.findViewById(R.id.allgood_show_type_menuConfirm_ok).performClick();
	}

	/**
	 * The stored GiftType row with that name, or null when none exists.
	 */
	private static Map<String, String> type(String name) {
		synchronized (backend.state()) {
			return backend.state().row("GiftType", "Name", name);
		}
	}
}
