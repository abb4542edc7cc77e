/*
 * Tests the 套餐 screen reached from 消费项目. openPackages resets the backend to one package holding
 * two goods, because the backend lives for the whole class. From there the tests edit and delete
 * that package, build a new one from picked goods, and check the refusals for a missing name or
 * missing goods. The package form is an AlertDialog. Its goods list, picker dialog and per-item
 * dialogs keep a running total in the price field. That total and the GoodsPackage and
 * GoodsPackageItem rows are checked after each step.
 */
package draderel.AndroidClient.GoodsItemList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Swipemenu.SwipeMenuView;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/** 套餐, from the 消费项目 screen's 套餐 button: a package is shown with its goods, edited and deleted. */
public class GoodsPackagesTest extends AppTest {

	/**
	 * Guid of the one package that openPackages puts in place.
	 */
	private static final String PACKAGE = "8a6d4c00-0000-4000-8000-000000000001";

	@Test
	public void aPackageIsEditedWithItsGoodsAndDeleted() {
		MainGroupAct group = loginAsAdmin();
		Activity screen = openPackages(group);
		ListView list = (ListView) screen.findViewById(R.id.allgoodsPackage_lv);
		// This row view shows the package's Price of 90.
		assertEquals(Arrays.asList("90"), Host.texts(list, R.id.goodsTypeMeno_txt));

		list.performItemClick(list.getChildAt(0), 0, 0);
		AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
		EditText name = (EditText) form.findViewById(R.id.add_good_package_name_ed);
		assertEquals("洗护套餐", name.getText().toString());
		// The stored price 90 is shown as "90.00", and the discount flag stored as "True" ticks
		// the checkbox.
		assertEquals("90.00", ((EditText) form.findViewById(R.id.add_goods_item_package_price_ed)).getText().toString());
		assertTrue(((CheckBox) form.findViewById(R.id.add_good_package_isDiscount_ch)).isChecked());
		ListView goods = (ListView) form.findViewById(R.id.add_good_package_info_ls);
		Host.waitFor("the package's goods", () -> Host.texts(goods, R.id.goodsPackageitem_name_tv).equals(
				Arrays.asList("洗剪吹", "洗发水")), 20);

		name.setText("洗护双享");
		((EditText) form.findViewById(R.id.add_goods_item_package_price_ed)).setText("88");
		// Saving updates the same package: the price becomes 88, the discount flag stays, and both
		// items are kept with their totals.
		form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitForMessage("修改成功", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor("the renamed package", () -> names(list).equals(Arrays.asList("洗护双享")), 20);
		synchronized (backend.state()) {
			Map<String, String> pack = backend.state().row("GoodsPackage", "Guid", PACKAGE);
			assertEquals("88", pack.get("Price"));
			assertEquals("True", pack.get("EnablePackageDiscount"));
			List<Map<String, String>> items = backend.state().rows("GoodsPackageItem", "GoodsPackageGuid", PACKAGE);
			assertEquals(2, items.size());
			assertEquals("38.00", items.get(0).get("TotalPrice"));
		}

		// The swipe menu's first item deletes at once. Only the success message is awaited, not a
		// confirmation.
		Host.swipeLeft(list, 0);
		ViewGroup row = (ViewGroup) list.getChildAt(0);
		for (int i = 0; i < row.getChildCount(); i++) {
			if (row.getChildAt(i) instanceof SwipeMenuView) {
				((ViewGroup) row.getChildAt(i)).getChildAt(0).performClick();
			}
		}
		Host.waitForMessage("删除成功", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor("the list without it", () -> names(list).isEmpty(), 20);
		synchronized (backend.state()) {
			assertNull(backend.state().row("GoodsPackage", "Guid", PACKAGE));
			// The package's items are deleted along with it.
			assertTrue(backend.state().rows("GoodsPackageItem", "GoodsPackageGuid", PACKAGE).isEmpty());
		}
	}

	@Test
	public void aNewPackageIsMadeFromPickedGoods() {
		MainGroupAct group = loginAsAdmin();
		Activity screen = openPackages(group);
		ListView list = (ListView) screen.findViewById(R.id.allgoodsPackage_lv);

		Host.tapMenu(screen, R.id.allgoodsItem_add_btn);
		AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) form.findViewById(R.id.add_good_package_name_ed)).setText("染烫套餐");
		form.findViewById(R.id.all_goods_package_btn).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		ListView choices = (ListView) picker.findViewById(R.id.goods_item_dialog_item_ls);
		// The picker lists all three goods items.
		Host.waitFor("the goods to pick", () -> Host.texts(choices, R.id.goodsName_txt).size() == 3, 10);
		((android.view.View) Host.find(choices, R.id.goodsName_txt, "洗剪吹").getParent()).performClick();
		((android.view.View) Host.find(choices, R.id.goodsName_txt, "染发").getParent()).performClick();
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ListView goods = (ListView) form.findViewById(R.id.add_good_package_info_ls);
		Host.waitFor("the picked goods", () -> Host.texts(goods, R.id.goodsPackageitem_name_tv).equals(
				Arrays.asList("洗剪吹", "染发")), 10);
		// The total is 38.00 for 洗剪吹 plus 198.00 for 染发, which gives 236.00.
		assertEquals("236.00", ((EditText) form.findViewById(R.id.add_goods_item_package_price_ed)).getText().toString());

		// 洗剪吹 picked again: two of it, each at its own price
		form.findViewById(R.id.all_goods_package_btn).performClick();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		ListView more = (ListView) again.findViewById(R.id.goods_item_dialog_item_ls);
		Host.waitFor("the goods to pick", () -> Host.texts(more, R.id.goodsName_txt).size() == 3, 10);
		((android.view.View) Host.find(more, R.id.goodsName_txt, "洗剪吹").getParent()).performClick();
		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Picking 洗剪吹 again raises its count to 2 instead of adding a row.
		Host.waitFor("two of 洗剪吹", () -> Host.texts(goods, R.id.goodsPackageitem_num_tv).equals(Arrays.asList("2", "1")), 10);
		assertEquals(Arrays.asList("38.00", "198.00"), Host.texts(goods, R.id.goodsPackageitem_price_tv));
		final EditText total = (EditText) form.findViewById(R.id.add_goods_item_package_price_ed);
		// Two of 洗剪吹 at 38.00 plus 198.00 gives 274.00.
		assertEquals("274.00", total.getText().toString());

		// the two of 洗剪吹 for 70.00 together: 35.00 each, and the total follows
		goods.performItemClick(null, 0, 0);
		// Tapping an item opens a choice dialog. Its negative button opens the item's edit dialog,
		// and its neutral button removes the item, as below.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.waitFor("the item's dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.goods_packages_item_price_tv) != null, 5);
		android.app.Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.goods_packages_item_price_tv)).setText("70");
		edit.findViewById(R.id.goodspackage_item_dialog_view_ok_btn).performClick();
		// 70.00 for the pair of 洗剪吹 plus 198.00 for 染发 gives 268.00.
		Host.waitFor("the edited total", () -> "268.00".equals(total.getText().toString()), 10);
		// 染发 taken out: the total still counts the two of 洗剪吹
		goods.performItemClick(null, 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// With 染发 removed, only the 70.00 for 洗剪吹 remains.
		Host.waitFor("the total without 染发", () -> "70.00".equals(total.getText().toString()), 10);

		form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitForMessage("添加成功", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The new package is listed after 洗护套餐.
		Host.waitFor("the new package", () -> names(list).equals(Arrays.asList("洗护套餐", "染烫套餐")), 20);
		synchronized (backend.state()) {
			Map<String, String> pack = backend.state().row("GoodsPackage", "PackageName", "染烫套餐");
			assertEquals("70.00", pack.get("Price"));
			// One item row is stored for the package, with Number 2 and the edited total.
			assertEquals(1, backend.state().rows("GoodsPackageItem", "GoodsPackageGuid", pack.get("Guid")).size());
			Map<String, String> twice = backend.state().row("GoodsPackageItem", "GoodsPackageGuid", pack.get("Guid"),
					"GoodsItemGuid", "7f5c3b00-0000-4000-8000-000000000001");
			assertEquals("2", twice.get("Number"));
			assertEquals("70.00", twice.get("TotalPrice"));
		}
	}

	@Test
	public void aPackageWithoutNameOrGoodsIsRefused() {
		MainGroupAct group = loginAsAdmin();
		Activity screen = openPackages(group);

		Host.tapMenu(screen, R.id.allgoodsItem_add_btn);
		AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
		// The name is checked first, while the form is still empty.
		form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitForMessage("套餐名称不能为空", 5).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Host.tapMenu(screen, R.id.allgoodsItem_add_btn);
		form = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) form.findViewById(R.id.add_good_package_name_ed)).setText("空套餐");
		form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A named package with no goods is refused as well, and no row is stored.
		Host.waitForMessage("请添加套餐数据", 5).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		synchronized (backend.state()) {
			assertNull(backend.state().row("GoodsPackage", "PackageName", "空套餐"));
		}
	}

	private static Activity openPackages(MainGroupAct group) {
		synchronized (backend.state()) {
			// the backend lives for the class: each test starts from this one package
			backend.state().table("GoodsPackage").clear();
			backend.state().table("GoodsPackageItem").clear();
			backend.state().table("GoodsPackage").add(row("Guid", PACKAGE, "BusinessAccount", "demo", "PackageName", "洗护套餐",
					"Price", "90", "EnablePackageDiscount", "True", "EnablePackagePoint", "False", "Meno", "周末"));
			backend.state().table("GoodsPackageItem").add(row("GoodsPackageGuid", PACKAGE, "GoodsItemGuid",
					"7f5c3b00-0000-4000-8000-000000000001", "Number", "1", "Meno", "", "TotalPrice", "38.00"));
			backend.state().table("GoodsPackageItem").add(row("GoodsPackageGuid", PACKAGE, "GoodsItemGuid",
					"7f5c3b00-0000-4000-8000-000000000003", "Number", "1", "Meno", "", "TotalPrice", "58.00"));
		}
		Activity goods = openTile(group, "消费项目");
		// The three goods items must have synced before the 套餐 button opens the packages screen.
		Host.waitFor("the synced goods", () -> Host.texts(goods.findViewById(R.id.goodsItem_lv), R.id.goodsName_txt).size() == 3, 20);
		Host.tapMenu(goods, R.id.menuConfirm_set_goodsPackage);
		Host.waitFor("the packages screen", () -> group.getLocalActivityManager().getCurrentActivity() instanceof AllGoodsShowAct, 10);
		Activity screen = group.getLocalActivityManager().getCurrentActivity();
		ListView list = (ListView) screen.findViewById(R.id.allgoodsPackage_lv);
		// The screen is ready once the list shows only the one package.
		Host.waitFor("the packages", () -> names(list).equals(Arrays.asList("洗护套餐")), 20);
		return screen;
	}

	private static List<String> names(ListView list) {
		return Host.texts(list, R.id.goodsTypeName_txt);
	}

	private static Map<String, String> row(String... pairs) {
		// Same pairing as the key and value helper in the gift tests. An unpaired trailing key is
		// dropped.
		Map<String, String> row = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			row.put(pairs[i], pairs[i + 1]);
		}
		return row;
	}
}
