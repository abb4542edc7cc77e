/*
 * Walks the count-adding screen end to end against the backend's shared state. A member card is
 * read, an item is picked, commission staff are chosen, and the count and end date are edited. The
 * check-out splits the total between points and stored value. The backend then holds the member's
 * counts, the bill and the staff commission, and the receipt lists them. A second test seeds a
 * matching bill from moments earlier and checks that declining the duplicate warning keeps the
 * screen open and writes nothing.
 */
package draderel.AndroidClient.AddCount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.Cashier.PayNoticeAct;
import draderel.AndroidClient.CommonModule.NewCheckOutAct;
import draderel.AndroidClient.CommonModule.NewPrintViewAct;
import draderel.AndroidClient.CommonModule.ReadCardAct;
import draderel.AndroidClient.Components.UI.NumericBox;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/**
 * 增加计次 from the main menu's tile for the seed member 赵一 (card 100001, 金卡会员): items picked
 * with their counts, end date and commission staff are paid at the check-out, the member holds the
 * counts (the MemberCount rows 计次消费 lowers) and the receipt prints; the same counts again within
 * minutes are held back.
 */
public class AddCountTest extends AppTest {

	/**
	 * Guid of the member whose card is 100001; every backend row reset or checked here is filtered
	 * by it.
	 */
	private static final String ZHAO = "9c2d4e00-0000-4000-8000-000000000001";

	/**
	 * The class shares one stand-in: each test starts from the seed's 赵一 (no counts, no bills
	 * adding counts, 500.00 stored value, 1200 points); 洗剪吹 earns the 美发师 position (小陈) a
	 * commission.
	 */
	@Before
	public void seed() {
		Host.playSounds();
		// Held for the whole reset, so no request sees the member only partly restored.
		synchronized (backend.state()) {
			backend.state().table("MemberCount").removeIf(row -> ZHAO.equals(row.get("MemberGuid")));
			// Only this member's bills of type 4, the type the count bills carry, are removed;
			// other bills stay.
			backend.state().table("Bill").removeIf(row -> ZHAO.equals(row.get("MemberGuid")) && "4".equals(row.get("BillType")));
			backend.state().row("Member", "Guid", ZHAO).put("EnableValue", "500.00");
			backend.state().row("Member", "Guid", ZHAO).put("EnablePoint", "1200");
			// The single commission setting ties the picked goods item to position 1, which is
			// what brings up the staff dialog.
			backend.state().table("DeductSettings").clear();
			Map<String, String> setting = new LinkedHashMap<String, String>();
			setting.put("GoodsItemGuid", "7f5c3b00-0000-4000-8000-000000000001");
			setting.put("PositionId", "1");
			backend.state().table("DeductSettings").add(setting);
		}
	}

	@Test
	public void countsOfAPickedItemArePaidAndTheMemberHoldsThem() {
		MainGroupAct group = loginAsAdmin();
		final Activity add = memberScreen(group);

		Host.tapMenu(add, R.id.menuItems);
		final Activity picker = current(group);
		final ListView goods = (ListView) picker.findViewById(R.id.goodsItem_lv);
		// Polls until the goods list has loaded the item by name.
		Host.waitFor("the goods", () -> Host.texts(goods, R.id.goodsName_txt).contains("洗剪吹"), 20);
		((android.view.View) Host.find(goods, R.id.goodsName_txt, "洗剪吹").getParent()).performClick();
		Host.tapMenu(picker, R.id.menuConfirm);
		// 洗剪吹 earns 美发师 a commission: the staff dialog, 小陈 chosen
		final AlertDialog[] shown = new AlertDialog[1];
		// The dialog is caught inside the lambda through a one-element array, because a lambda
		// cannot assign a local variable.
		Host.waitFor("the staff dialog", () -> (shown[0] = staffDialog()) != null, 20);
		AlertDialog staff = shown[0];
		assertEquals("洗剪吹", ((TextView) staff.findViewById(R.id.department_goods_name)).getText().toString());
		// View id 30000 is the spinner of the first commissioned position; clicking it opens the
		// list of names.
		staff.findViewById(30000).performClick();
		AlertDialog names = (AlertDialog) ShadowDialog.getLatestDialog();
		names.getListView().performItemClick(names.getListView().getChildAt(0), 0, 0);
		names.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		staff.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits until the group is back on the count screen showing the item's 38.00 as total; at
		// 1.5 points a yuan that gives the 57.00 expected next.
		Host.waitFor("the item", () -> current(group) == add && "38.00".equals(Host.text(add, R.id.AddCount_TotalMoney_txt)), 20);
		// 金卡会员: 1.5 points a yuan
		assertEquals("57.00", Host.text(add, R.id.AddCount_TotalPoint_txt));

		ListView lines = (ListView) add.findViewById(R.id.AddCount_lv);
		lines.performItemClick(lines.getChildAt(0), 0, 0);
		Host.waitFor("the edit dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.numbericBox) != null, 10);
		Dialog edit = ShadowDialog.getLatestDialog();
		((NumericBox) edit.findViewById(R.id.numbericBox)).setText("3");
		// The money follows the count: 3 times 38.00.
		assertEquals("114.00", ((EditText) edit.findViewById(R.id.money_edt)).getText().toString());
		edit.findViewById(R.id.addcount_time_btn).performClick();
		// The date picker takes a zero-based month, so the 11 set next is December, as the awaited
		// label shows.
		AlertDialog date = (AlertDialog) ShadowDialog.getLatestDialog();
		((DatePicker) date.findViewById(R.id.datetime_datePicker)).updateDate(2030, 11, 31);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor("the end date", () -> "2030-12-31".equals(((TextView) edit.findViewById(R.id.addcount_time_tv)).getText().toString()), 10);
		edit.findViewById(R.id.addcount_modify_dialog_ok).performClick();
		Host.waitFor("the new total", () -> "114.00".equals(Host.text(add, R.id.AddCount_TotalMoney_txt)), 10);

		receiptOn(group, "CountAdd");
		Host.tapMenu(add, R.id.menuConfirm);
		Host.waitFor("the check-out", () -> current(group) instanceof NewCheckOutAct, 20);
		Activity checkout = current(group);
		assertEquals("114.00", Host.text(checkout, R.id.checkout_totalPaid_edt_l));
		// 12.00 of points (1200 at 100 a yuan), the rest from the stored value
		assertEquals("12.00", Host.text(checkout, R.id.checkout_point_edt_l));
		// The stored value pays the rest: 114.00 - 12.00.
		assertEquals("102.00", Host.text(checkout, R.id.checkout_value_edt_l));
		checkout.findViewById(R.id.payment_click_l).performClick();

		// Paying starts PayNoticeAct with the outcome and the bill number as extras.
		Intent paid = nextStarted(add, 20);
		assertEquals(PayNoticeAct.class.getName(), paid.getComponent().getClassName());
		assertTrue(paid.getBooleanExtra("status", false));
		String bill = paid.getStringExtra("billNumber");
		synchronized (backend.state()) {
			Map<String, String> member = backend.state().row("Member", "Guid", ZHAO);
			// 500.00 - 102.00 leaves 398.00.
			assertEquals("398.00", member.get("EnableValue"));
			// the 1200 points paid, and the 171 the counts earn (1.5 a yuan of 114.00)
			assertEquals("171", member.get("EnablePoint"));
			List<Map<String, String>> counts = backend.state().rows("MemberCount", "MemberGuid", ZHAO);
			assertEquals(1, counts.size());
			assertEquals("7f5c3b00-0000-4000-8000-000000000001", counts.get(0).get("GoodsItemGuid"));
			assertEquals("3", counts.get(0).get("Count"));
			assertEquals("2030-12-31", counts.get(0).get("DurationTime"));
			Map<String, String> recorded = backend.state().row("Bill", "BillNumber", bill);
			assertEquals("4", recorded.get("BillType"));
			assertEquals(ZHAO, recorded.get("MemberGuid"));
			assertEquals("114.00", recorded.get("TotalPaid"));
			assertEquals("171", recorded.get("Point"));
			// The bill's commission row names the staff member picked first in the names list.
			assertEquals("8b7e5a10-0000-4000-8000-000000000001", backend.state().row("StaffDeduct", "BillNumber", bill).get("StaffGuid"));
		}

		// Robolectric records started activities without running them, so the notice is built from
		// the recorded intent.
		Activity notice = Robolectric.buildActivity(PayNoticeAct.class, paid).setup().get();
		notice.findViewById(R.id.pay_notice_fails_btn).performClick();
		// The print screen fills messageString with the receipt lines, which are read by
		// reflection once set.
		Host.waitFor("the receipt", () -> current(group) instanceof NewPrintViewAct
				&& ReflectionHelpers.getField(current(group), "messageString") != null, 20);
		List<String> receipt = Arrays.asList((String[]) ReflectionHelpers.getField(current(group), "messageString"));
		assertTrue(receipt.toString(), receipt.contains("单据号：" + bill));
		assertTrue(receipt.toString(), receipt.contains("洗剪吹 3 114"));
		assertTrue(receipt.toString(), receipt.contains("会员姓名：赵一"));
	}

	@Test
	public void theSameCountsMinutesAfterTheLastAreHeldBackUntilConfirmed() {
		synchronized (backend.state()) {
			Map<String, String> bill = new LinkedHashMap<String, String>();
			bill.put("BillNumber", "20240106090000009");
			bill.put("BusinessAccount", "demo");
			bill.put("BillType", "4");
			bill.put("MemberGuid", ZHAO);
			bill.put("TotalMoney", "38.00");
			bill.put("TotalPaid", "38.00");
			// An operate time of now puts this bill inside the five-minute window that the warning
			// names.
			bill.put("OperateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			bill.put("UndoTime", "");
			bill.put("ItemCount", "1");
			backend.state().table("Bill").add(bill);
		}
		MainGroupAct group = loginAsAdmin();
		final Activity add = memberScreen(group);
		((EditText) add.findViewById(R.id.AddCount_Barcode_edt)).setText("100001");
		// Adds the item through the barcode field instead of the picker, giving the same 38.00
		// total.
		add.findViewById(R.id.AddCount_AddBarcode_btn).performClick();
		Host.waitFor("the item", () -> "38.00".equals(Host.text(add, R.id.AddCount_TotalMoney_txt)), 20);

		Host.tapMenu(add, R.id.menuConfirm);
		Host.waitForMessage("警告：5分钟内您已提交过一笔相同的增加计次单据。是否继续提交本单据? ", 20)
				.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Declining returns to the screen with the confirm menu enabled again.
		Host.waitFor("the confirm menu again", () -> add.findViewById(R.id.menuConfirm).isEnabled(), 10);
		assertSame(add, current(group));
		synchronized (backend.state()) {
			// Still only the seeded bill, and no counts for the member.
			assertEquals(1, backend.state().rows("Bill", "BillType", "4", "MemberGuid", ZHAO).size());
			assertTrue(backend.state().rows("MemberCount", "MemberGuid", ZHAO).isEmpty());
		}
	}

	/** Opens the tile and reads 赵一's card. */
	private static Activity memberScreen(MainGroupAct group) {
		Activity read = openTile(group, "增加计次");
		assertEquals(ReadCardAct.class, read.getClass());
		((EditText) read.findViewById(R.id.common_ReadCard_Card_edt)).setText("100001");
		read.findViewById(R.id.common_ReadCard_Confirm_btn).performClick();
		// MainAct, of this package, is the count screen reached once the card is read.
		Host.waitFor("the screen", () -> current(group) instanceof MainAct, 20);
		final Activity add = current(group);
		Host.waitFor("the member", () -> "赵一".equals(Host.text(add, R.id.ManualPoint_Name_txt)), 20);
		return add;
	}

	/** The showing dialog with a staff spinner (the first position's, id 30000), or null. */
	private static AlertDialog staffDialog() {
		// Returns null until such a dialog is showing, so the caller can poll it.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog instanceof AlertDialog && dialog.findViewById(30000) != null) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	private static Activity current(MainGroupAct group) {
		// The count screens run as child activities of the group, so the visible one comes from
		// its local activity manager.
		return group.getLocalActivityManager().getCurrentActivity();
	}
}
