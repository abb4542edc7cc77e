/*
 * Opens the 消费项目 tile, waits until the list shows the three synced goods items, then taps one to
 * see its details and long-presses another to delete it. After the deletion the test checks that
 * the item is gone both from the backend's GoodsItem table and from the app's local SQLite
 * GoodsItem table.
 */
package draderel.AndroidClient.GoodsItemList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.CommonModule.GoodsItemAct;
import draderel.AndroidClient.Components.DatabaseHelper;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/** 消费项目: the tile syncs the goods items into the local table, shows one, and deletes one. */
public class GoodsItemsTest extends AppTest {

	@Test
	public void theTileListsTheGoodsShowsOneAndDeletesOne() {
		MainGroupAct group = loginAsAdmin();
		Activity screen = openTile(group, "消费项目");
		assertTrue(screen instanceof GoodsItemAct);
		ListView list = (ListView) screen.findViewById(R.id.goodsItem_lv);
		// The names are compared after sorting, so the order in which the rows appear does not
		// matter.
		Host.waitFor("the synced goods", () -> sorted(Host.texts(list, R.id.goodsName_txt)).equals(
				sorted(Arrays.asList("洗剪吹", "染发", "洗发水"))), 20);
		assertEquals("共3项", Host.text(screen, R.id.commom_goodsitem_layout_tv01));

		((android.view.View) Host.find(list, R.id.goodsName_txt, "洗发水").getParent()).performClick();
		// A tap shows the item's fields as one message, one field per line.
		Host.waitForMessage("名称：洗发水\n编号：6900000000011\n价格：58\n类别：商品\n描述：\n备注：500ml", 10)
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		((android.view.View) Host.find(list, R.id.goodsName_txt, "染发").getParent()).performLongClick();
		Host.waitForMessage("确定删除消费项目【染发】?", 5).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitForMessage("删除成功", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor("the list without it", () -> sorted(Host.texts(list, R.id.goodsName_txt)).equals(
				sorted(Arrays.asList("洗剪吹", "洗发水"))), 20);
		synchronized (backend.state()) {
			assertNull(backend.state().row("GoodsItem", "Name", "染发"));
		}
		// The local table must hold no row for 染发 after the deletion.
		Cursor cursor = DatabaseHelper.getInstanece(screen).query("select count(*) from GoodsItem where GoodsName = ?",
				new String[] { "染发" });
		assertEquals(0, cursor.getInt(0));
		cursor.close();
	}

	private static List<String> sorted(List<String> names) {
		// Sorts a copy and leaves the list from Host.texts untouched.
		List<String> copy = new java.util.ArrayList<String>(names);
		Collections.sort(copy);
		return copy;
	}
}
