/*
 * Drives the 礼品管理 screens as the admin user and checks what they show and what reaches the
 * backend's tables. Each test opens the list through openGiftList. It then works the list, the
 * search dialog or the gift form that MainGroupAct hosts in its LocalActivityManager, and waits on
 * Host for rows, labels and message dialogs. Afterwards it reads the stored gift through gift().
 * Some tests put rows into the backend before opening the list so that the screen loads them.
 * Every read or write of backend.state() here holds that object's lock.
 */
package draderel.AndroidClient.GiftList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.Components.DatabaseHelper;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Swipemenu.SwipeMenuView;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/** 礼品管理: listing and searching the gifts, adding, editing and deleting one. */
public class GiftListTest extends AppTest {

	/**
	 * Guid stored as GiftTypeGuid when the form keeps its preselected type 日用品, as the add test
	 * asserts.
	 */
	private static final String TYPE = "4d3c2b00-0000-4000-8000-000000000001";
	/**
	 * Guid given to the extra GiftType row that the second-type test adds for the business "demo".
	 */
	private static final String DIGITAL = "4d3c2b00-0000-4000-8000-000000000002";
	/**
	 * MemberGroupGuids value stored for the level 金卡会员, both when it is chosen in the dialog and
	 * in the gift the edit test adds.
	 */
	private static final String GOLD = "3a1f0c00-0000-4000-8000-000000000002";
	/** A 4x4 PNG. */
	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEUlEQVR4nGN4ME0cjhiI4wAAkgIY0VOErCwAAAAASUVORK5CYII=";

	@Test
	public void theTileListsTheGiftsAndTheSearchFindsThemByNameOrPoints() {
		Activity screen = openGiftList();
		ListView list = (ListView) screen.findViewById(R.id.giftlist_listview);
		// The points column is shown with two decimals, so a gift stored with 800 points appears
		// as "800.00".
		assertTrue(Host.texts(list, R.id.giftlist_tv_04).contains("800.00"));

		// A name fragment with an empty points field filters by name alone, which leaves only 保温杯
		// of the two listed gifts.
		search(screen, "杯", "");
		Host.waitFor("the gifts named 杯", () -> names(list).equals(Arrays.asList("保温杯")), 20);
		// The filtered result fits on one page, so the page total reads "1". The view id is shared
		// with the member list layout.
		assertEquals("1", Host.text(screen, R.id.memberlist_main_list_pages_total_textview));

		// A points value with an empty name matches only 毛巾.
		search(screen, "", "200");
		Host.waitFor("the gifts for 200 points", () -> names(list).equals(Arrays.asList("毛巾")), 20);
	}

	@Test
	public void aNewGiftIsSavedWithItsPhotoPointsStockAndMemberLevel() {
		// External storage is reported as mounted before the photo steps below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity screen = openGiftList();
		Host.tapMenu(screen, R.id.giftlist_add_btn);
		GiftListItemAct form = openedForm(screen);
		// A new form preselects the business's own type, which is the spinner's first entry.
		assertEquals("日用品", ((android.widget.Spinner) form.findViewById(R.id.giftlist_item_act_type_sp)).getSelectedItem());

		((EditText) form.findViewById(R.id.giftlist_item_act_barcode_ed)).setText("300001");
		((EditText) form.findViewById(R.id.giftlist_item_act_name_ed)).setText("雨伞");
		((EditText) form.findViewById(R.id.giftlist_item_act_point_ed)).setText("500");
		((EditText) form.findViewById(R.id.giftlist_item_act_num).findViewById(R.id.count_edt)).setText("12");
		((EditText) form.findViewById(1000)).setText("杭州"); // 产地, the store's extension field

		// 限定级别: tick it, tap the label, choose 金卡会员 in the dialog
		((CheckBox) form.findViewById(R.id.giftlist_item_act_membergroup_checkbox)).performClick();
		// After the dialog closes, this label shows the names of the chosen levels.
		TextView levels = (TextView) form.findViewById(R.id.giftlist_item_act_membergroup_textview);
		levels.performClick();
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		ListView available = (ListView) choose.findViewById(R.id.gift_membergroup_dialog_lv01);
		// position() finds the dialog row whose GroupName is 金卡会员, because the dialog's adapter
		// holds maps.
		available.performItemClick(null, position(available, "GroupName", "金卡会员"), 0);
		choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor("the chosen level", () -> "金卡会员".equals(levels.getText().toString()), 5);

		// the photo: from the album, then cropped
		form.findViewById(R.id.giftlist_item_act_img).performClick();
		// Item 0 of the photo dialog is the album, which the ACTION_GET_CONTENT intent asserted
		// next confirms.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// Returning an image Uri from the album makes the form start the crop activity that the
		// next lines expect.
		shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		ShadowActivity.IntentForResult crop = shadowOf(form).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop result carries the bitmap in the "data" extra, here a blank 130x90 image.
		shadowOf(form).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(130, 90, Bitmap.Config.ARGB_8888)));

		Host.tapMenu(form, R.id.giftlist_item_act_ok_btn);
		// Confirming the success message takes the group back to the list activity.
		Host.waitForMessage("添加礼品成功", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ListView list = backOnTheList(screen);
		Host.waitFor("the new gift", () -> names(list).contains("雨伞"), 20);

		// A copy of the stored row, read under the backend lock.
		Map<String, String> gift = gift("300001");
		assertEquals("500", gift.get("Point"));
		assertEquals("12", gift.get("Number"));
		assertEquals(TYPE, gift.get("GiftTypeGuid"));
		assertEquals(GOLD, gift.get("MemberGroupGuids"));
		assertEquals("杭州", gift.get("Field.Origin"));
		// The uploaded photo is a Photo row whose Path equals the gift's ImagePath.
		synchronized (backend.state()) {
			assertNotNull(backend.state().row("Photo", "Path", gift.get("ImagePath")));
		}
	}

	@Test
	public void aGiftSavedUnderTheBusinessesSecondTypeKeepsNoCountValueOrCoupon() {
		// The extra type is added before the list opens, so the form's spinner loads it together
		// with the built-in kinds.
		synchronized (backend.state()) {
			backend.state().table("GiftType").add(row("Guid", DIGITAL, "BusinessAccount", "demo", "Name", "数码产品"));
		}
		Activity screen = openGiftList();
		Host.tapMenu(screen, R.id.giftlist_add_btn);
		GiftListItemAct form = openedForm(screen);
		Spinner types = (Spinner) form.findViewById(R.id.giftlist_item_act_type_sp);
		List<Object> shown = new java.util.ArrayList<Object>();
		for (int i = 0; i < types.getCount(); i++) {
			shown.add(types.getItemAtPosition(i));
		}
		// the kinds that turn points into counts, stored value and coupons stand where the form takes them
		assertEquals(Arrays.asList("日用品", "积分转计次", "积分转储值金", "积分兑换券", "数码产品"), shown);
		// Index 4 is the added type 数码产品, which sits after the own type and the three
		// point-conversion kinds.
		types.setSelection(4);
		((EditText) form.findViewById(R.id.giftlist_item_act_barcode_ed)).setText("300002");
		((EditText) form.findViewById(R.id.giftlist_item_act_name_ed)).setText("耳机");
		((EditText) form.findViewById(R.id.giftlist_item_act_point_ed)).setText("900");

		Host.tapMenu(form, R.id.giftlist_item_act_ok_btn);
		Host.waitForMessage("添加礼品成功", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Map<String, String> gift = gift("300002");
		assertEquals(DIGITAL, gift.get("GiftTypeGuid"));
		// A gift of a type outside the three kinds is saved with an empty GoodsItemGuid.
		assertEquals("", gift.get("GoodsItemGuid"));
	}

	@Test
	public void aCouponGiftWhileNoCouponCanBeGivenIsSavedWithoutOne() throws Exception {
		// The coupons are copied before the table is cleared, so they can be restored at the end
		// of the test.
		List<Map<String, String>> coupons;
		synchronized (backend.state()) {
			coupons = new java.util.ArrayList<Map<String, String>>(backend.state().table("Coupon"));
			backend.state().table("Coupon").clear();
		}
		Activity screen = openGiftList();
		Host.tapMenu(screen, R.id.giftlist_add_btn);
		GiftListItemAct form = openedForm(screen);
		((Spinner) form.findViewById(R.id.giftlist_item_act_type_sp)).setSelection(3);
		// Idling the main looper on both sides of Host.loaded lets the work posted after choosing
		// 积分兑换券 (index 3) run before the fields are filled.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Host.loaded(GiftListItemAct.class);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		((EditText) form.findViewById(R.id.giftlist_item_act_barcode_ed)).setText("300003");
		((EditText) form.findViewById(R.id.giftlist_item_act_name_ed)).setText("兑换券");
		((EditText) form.findViewById(R.id.giftlist_item_act_point_ed)).setText("100");

		Host.tapMenu(form, R.id.giftlist_item_act_ok_btn);
		// Only the success message is awaited here; its button is not pressed.
		Host.waitForMessage("添加礼品成功", 20);
		assertEquals("", gift("300003").get("GoodsItemGuid"));
		// Restores the coupons and removes the added gift, so the shared backend is as before for
		// later tests.
		synchronized (backend.state()) {
			backend.state().table("Coupon").addAll(coupons);
			backend.state().table("Gift").remove(backend.state().row("Gift", "Barcode", "300003"));
		}
	}

	@Test
	public void editingAGiftShowsItAndKeepsItsPhotoAndLevel() {
		// A Photo row holding the PNG, and a gift that points to it with level GOLD and origin 宁波.
		synchronized (backend.state()) {
			backend.state().table("Photo").add(row("Path", "/Upload/demo/lamp.jpg", "BusinessAccount", "demo", "Stream", PNG));
			backend.state().table("Gift").add(row("Guid", "2b1a0900-0000-4000-8000-0000000000a1", "BusinessAccount", "demo",
					"GiftTypeGuid", TYPE, "Name", "台灯", "Barcode", "200010", "Point", "300", "Number", "3", "Meno", "",
					"ImagePath", "/Upload/demo/lamp.jpg", "MemberGroupGuids", GOLD, "IsHide", "False", "Field.Origin", "宁波"));
		}
		Activity screen = openGiftList();
		// the local copy the app keeps of a gift it added
		ContentValues local = new ContentValues();
		// Local columns use other names than the backend: GiftId holds the barcode and GiftNumber
		// holds the stock.
		local.put("GiftId", "200010");
		local.put("GiftName", "台灯");
		local.put("Point", "300");
		local.put("GiftNumber", "3");
		local.put("BusinessAccount", "demo");
		DatabaseHelper.getInstanece(screen).insert("Gift", local);
		ListView list = (ListView) screen.findViewById(R.id.giftlist_listview);
		int at = position(list, "Name", "台灯");
		// getChildAt counts only the visible rows, so the adapter position is offset by the first
		// visible one. For example, row 5 with row 3 first visible is child 2.
		list.performItemClick(list.getChildAt(at - list.getFirstVisiblePosition()), at, at);
		GiftListItemAct form = openedForm(screen);

		View photo = form.findViewById(R.id.giftlist_item_act_img);
		// The photo counts as loaded once the view's background is a BitmapDrawable decoded from
		// the Photo row.
		Host.waitFor("the gift's photo", () -> photo.getBackground() instanceof BitmapDrawable, 20);
		TextView levels = (TextView) form.findViewById(R.id.giftlist_item_act_membergroup_textview);
		Host.waitFor("the gift's level", () -> "金卡会员".equals(levels.getText().toString()), 20);
		// The checkbox is ticked because the gift has a member group.
		assertTrue(((CheckBox) form.findViewById(R.id.giftlist_item_act_membergroup_checkbox)).isChecked());
		assertEquals("200010", Host.text(form, R.id.giftlist_item_act_barcode_ed));
		EditText points = (EditText) form.findViewById(R.id.giftlist_item_act_point_ed);
		// Stored "300" is shown as "300.00".
		assertEquals("300.00", points.getText().toString());
		View stock = form.findViewById(R.id.giftlist_item_act_num);
		assertEquals("3", ((EditText) stock.findViewById(R.id.count_edt)).getText().toString());
		assertEquals("宁波", ((EditText) form.findViewById(1000)).getText().toString());

		points.setText("350");
		// The add button raises the stock from 3 to 4, which is checked in both the backend and
		// the local table.
		stock.findViewById(R.id.add_imgbtn).performClick();
		Host.tapMenu(form, R.id.giftlist_item_act_ok_btn);
		Host.waitForMessage("修改礼品成功", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		backOnTheList(screen);
		// The list reloads after returning from the form, so the new points appear as "350.00".
		Host.waitFor("the new points", () -> Host.texts(list, R.id.giftlist_tv_04).contains("350.00"), 20);

		Map<String, String> gift = gift("200010");
		assertEquals("350", gift.get("Point"));
		assertEquals("4", gift.get("Number"));
		// No new photo was chosen, so the edit keeps the old ImagePath.
		assertEquals("/Upload/demo/lamp.jpg", gift.get("ImagePath"));
		assertEquals(GOLD, gift.get("MemberGroupGuids"));
		assertEquals("宁波", gift.get("Field.Origin"));
		// The edit also updates the local SQLite copy inserted above, so Point and GiftNumber
		// change there too.
		Cursor row = DatabaseHelper.getInstanece(screen).query("select Point, GiftNumber from Gift where GiftId = ?",
				new String[] { "200010" });
		assertEquals("350", row.getString(0));
		assertEquals("4", row.getString(1));
		row.close();
	}

	@Test
	public void aGiftSwipedAwayAndConfirmedIsDeleted() {
		synchronized (backend.state()) {
			backend.state().table("Gift").add(row("Guid", "2b1a0900-0000-4000-8000-0000000000b1", "BusinessAccount", "demo",
					"GiftTypeGuid", TYPE, "Name", "雨衣", "Barcode", "200020", "Point", "150", "Number", "9"));
		}
		Activity screen = openGiftList();
		ListView list = (ListView) screen.findViewById(R.id.giftlist_listview);
		int at = position(list, "Name", "雨衣");
		// The swipe reveals a SwipeMenuView inside the row, and its first child is the delete item
		// that the loop clicks.
		Host.swipeLeft(list, at);
		ViewGroup row = (ViewGroup) list.getChildAt(at - list.getFirstVisiblePosition());
		for (int i = 0; i < row.getChildCount(); i++) {
			if (row.getChildAt(i) instanceof SwipeMenuView) {
				((ViewGroup) row.getChildAt(i)).getChildAt(0).performClick();
			}
		}
		// The confirmation names the gift in brackets.
		Host.waitForMessage("是否删除礼品【雨衣】?", 5).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitForMessage("删除成功", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// It also waits for 毛巾, so an empty or half-loaded list cannot pass for a deletion.
		Host.waitFor("the list without it", () -> !names(list).contains("雨衣") && names(list).contains("毛巾"), 20);
		// gift() returns null when no row has the barcode.
		assertNull(gift("200020"));
	}

	/** Logs in, taps the tile and waits for the seed's gifts. */
	private static Activity openGiftList() {
		MainGroupAct group = loginAsAdmin();
		Activity screen = openTile(group, "礼品管理");
		// The tile must open this package's MainAct, whose list the other helpers read.
		assertEquals(MainAct.class, screen.getClass());
		ListView list = (ListView) screen.findViewById(R.id.giftlist_listview);
		// containsAll lets tests add their own gifts before opening without breaking this wait.
		Host.waitFor("the gifts", () -> names(list).containsAll(Arrays.asList("毛巾", "保温杯")), 20);
		return screen;
	}

	/** The gift form the list opened, once it has loaded (its save button is enabled). */
	private static GiftListItemAct openedForm(Activity list) {
		MainGroupAct group = (MainGroupAct) list.getParent();
		// The form runs as a child activity of MainGroupAct, so the current activity of its
		// LocalActivityManager shows when the form is up.
		Host.waitFor("the gift form", () -> group.getLocalActivityManager().getCurrentActivity() instanceof GiftListItemAct, 10);
		GiftListItemAct form = (GiftListItemAct) group.getLocalActivityManager().getCurrentActivity();
		// The form counts as loaded once its save button is enabled and the extension field's view
		// with id 1000 exists.
		Host.waitFor("the form to load", () -> form.findViewById(R.id.giftlist_item_act_ok_btn).isEnabled()
				&& form.findViewById(1000) != null, 20);
		return form;
	}

	private static ListView backOnTheList(Activity list) {
		MainGroupAct group = (MainGroupAct) list.getParent();
		// The list is back when the group's current activity is that same list instance again.
		Host.waitFor("the list", () -> group.getLocalActivityManager().getCurrentActivity() == list, 10);
		return (ListView) list.findViewById(R.id.giftlist_listview);
	}

	private static List<String> names(ListView list) {
		// Gift names are the giftlist_tv_02 texts of the rows.
		return Host.texts(list, R.id.giftlist_tv_02);
	}

	/** The position of the list's row whose column has that value. */
	@SuppressWarnings("unchecked")
	private static int position(ListView list, String column, String value) {
		// A linear scan of the adapter items that compares only Map items and returns the first
		// match.
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof Map && value.equals(((Map<String, String>) item).get(column))) {
				return i;
			}
		}
		// With no match the test fails, and the message names the missing value.
		throw new AssertionError("no row " + value);
	}

	/** Taps 查询, types the name and the points into the dialog and taps 搜索. */
	private static void search(Activity screen, String name, String points) {
		screen.findViewById(R.id.giftlist_search_btn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.giftlist_search_name_tv)).setText(name);
		((EditText) dialog.findViewById(R.id.giftlist_search_point_tv)).setText(points);
		// The positive button runs the search with both fields. An empty field leaves that
		// criterion out.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static Map<String, String> gift(String barcode) {
		synchronized (backend.state()) {
			Map<String, String> gift = backend.state().row("Gift", "Barcode", barcode);
			// The row is copied so the caller can read it after the lock is released. A missing
			// row gives null.
			return gift == null ? null : new LinkedHashMap<String, String>(gift);
		}
	}

	private static Map<String, String> row(String... pairs) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		// Arguments are taken as key and value pairs in order. A trailing unpaired key is dropped,
		// so ("a","1","b") gives {a=1}.
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			row.put(pairs[i], pairs[i + 1]);
		}
		return row;
	}
}
