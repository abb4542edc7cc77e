/*
 * Drives the goods-type screen the way an admin reaches it (login, the 消费项目 tile, then its type
 * menu) and checks each change twice: in the names the ListView shows and in the backend's
 * GoodsItemType rows. The first test takes one type through add, edit and delete; each step waits
 * for the success message, dismisses it and then waits for the list to show the expected names.
 * The second test checks two refusals: an empty name, and deleting a type that still has goods.
 * Every test starts from the two seeded types, which openTypes waits for.
 */
package draderel.AndroidClient.GoodsItemList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Swipemenu.SwipeMenuLayout;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/** 消费类别, from the 消费项目 screen's 类别 button: adding, renaming and deleting a goods type. */
public class GoodsTypesTest extends AppTest {

	@Test
	public void aTypeIsAddedRenamedAndDeleted() {
		MainGroupAct group = loginAsAdmin();
		Activity screen = openTypes(group);
		ListView list = (ListView) screen.findViewById(R.id.allgoodsItem_lv);

		Host.tapMenu(screen, R.id.allgoodsItem_add_btn);
		fill("美甲", "指甲护理");
		Host.waitForMessage("添加成功", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor("the new type", () -> names(list).equals(Arrays.asList("服务", "商品", "美甲")), 20);
		assertEquals("指甲护理", type("美甲").get("Meno"));

		// getChildAt indexes only the visible children, so the adapter position 2 (美甲, the third
		// row) is shifted by the first visible position; 2 is passed as both position and id.
		list.performItemClick(list.getChildAt(2 - list.getFirstVisiblePosition()), 2, 2);
		// The edit dialog opens filled with the row's current name, so fill overwrites it in
		// place.
		assertEquals("美甲", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.add_goodtype_name_ed)).getText().toString());
		fill("美容", "面部");
		Host.waitForMessage("修改成功", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor("the renamed type", () -> names(list).equals(Arrays.asList("服务", "商品", "美容")), 20);
		// The old name no longer has a row, so the edit changed the existing type and did not add
		// a second one.
		assertNull(type("美甲"));
		assertEquals("面部", type("美容").get("Meno"));

		longPress(list, 2);
		// The delete question must be the latest alert dialog, since longPress opens no other
		// dialog.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否删除[美容]？", Host.message(ask));
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitForMessage("删除成功", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor("the list without it", () -> names(list).equals(Arrays.asList("服务", "商品")), 20);
		assertNull(type("美容"));

		// a row left open by a swipe comes back closed when the list reuses it for another type
		Host.swipeLeft(list, 0);
		SwipeMenuLayout open = (SwipeMenuLayout) list.getChildAt(0 - list.getFirstVisiblePosition());
		assertTrue(open.isOpen());
		// Position 1 is drawn with the open row passed as the view to reuse, and the view handed
		// back must not stay open.
		assertFalse(((SwipeMenuLayout) list.getAdapter().getView(1, open, list)).isOpen());
	}

	@Test
	public void anEmptyNameAndATypeWithGoodsAreRefused() {
		MainGroupAct group = loginAsAdmin();
		Activity screen = openTypes(group);
		ListView list = (ListView) screen.findViewById(R.id.allgoodsItem_lv);

		Host.tapMenu(screen, R.id.allgoodsItem_add_btn);
		Dialog form = ShadowDialog.getLatestDialog();
		fill("", "无名");
		Host.waitForMessage("类别名不能为空!", 5).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the message is dismissed the form is still showing, so the user can correct the
		// name without reopening it.
		assertEquals(true, form.isShowing());
		// Cancelling closes the form so the next latest-alert lookup finds the delete question.
		form.findViewById(R.id.allgood_show_type_menuConfirm_cancel).performClick();

		// Position 0 is 服务, a seeded type that still has goods.
		longPress(list, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitForMessage("子栏目不为空，无法删除", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertNotNull(type("服务"));
		// The backend's state is read while holding its lock, as type does.
		synchronized (backend.state()) {
			// Both seeded types are still there, so the refused delete removed nothing.
			assertEquals(2, backend.state().rows("GoodsItemType", "BusinessAccount", "demo").size());
		}
	}

	private static Activity openTypes(MainGroupAct group) {
		Activity goods = openTile(group, "消费项目");
		// The goods list must first show its three items, which means the goods screen has loaded,
		// before its type menu is tapped.
		Host.waitFor("the synced goods", () -> Host.texts(goods.findViewById(R.id.goodsItem_lv), R.id.goodsName_txt).size() == 3, 20);
		Host.tapMenu(goods, R.id.menuConfirm_set_goodsType);
		// The types screen opens inside the group's LocalActivityManager, so it is found there and
		// not as a separately started activity.
		Host.waitFor("the types screen", () -> group.getLocalActivityManager().getCurrentActivity() instanceof AllGoodsShowAct, 10);
		Activity screen = group.getLocalActivityManager().getCurrentActivity();
		ListView list = (ListView) screen.findViewById(R.id.allgoodsItem_lv);
		Host.waitFor("the types", () -> names(list).equals(Arrays.asList("服务", "商品")), 20);
		return screen;
	}

	private static void longPress(ListView list, int position) {
		// The row must be on screen, because getChildAt only holds the visible rows.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		// The long-click listener is called directly with the row, and the position is also passed
		// as the id.
		list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
	}

	private static List<String> names(ListView list) {
		return Host.texts(list, R.id.goodsTypeName_txt);
	}

	/** Types the name and the note into the type dialog and taps 确定. */
	private static void fill(String name, String note) {
		// fill only works right after the type dialog has opened, because it acts on the latest
		// dialog shown.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.add_goodtype_name_ed)).setText(name);
		((EditText) dialog.findViewById(R.id.add_goodtype_meno_ed)).setText(note);
		dialog.findViewById(R.id.allgood_show_type_menuConfirm_ok).performClick();
	}

	/**
	 * The tests read a null result as "no type with this name".
	 */
	private static Map<String, String> type(String name) {
		synchronized (backend.state()) {
			return backend.state().row("GoodsItemType", "Name", name);
		}
	}
}
