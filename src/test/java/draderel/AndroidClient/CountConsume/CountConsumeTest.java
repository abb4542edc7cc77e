/*
 * These tests open the 计次消费 tile, read card 100001 and wait for this package's MainAct to list
 * 赵一's remaining counts, then choose counts, confirm and check what the backend stored. Before
 * each test 赵一's MemberCount table is rebuilt to one 洗剪吹 row with Count 3, and 赵一's type-5 bills
 * are removed, so counts and bill lookups do not depend on test order. memberScreen and confirm
 * hold the shared steps, count() returns the live MemberCount row, and every read or write of
 * backend.state() is meant to happen under its monitor. After each test Host.phoneAgain undoes the
 * WizarPOS start used by the receipt test.
 */
package draderel.AndroidClient.CountConsume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.cloudpos.jniinterface.PrinterInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.CommonModule.ReadCardAct;
import draderel.AndroidClient.Components.UI.NumericBox;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/**
 * Count consumption (计次消费) from the main menu's tile for the seed member 赵一 (card 100001), who
 * holds 3 counts of 洗剪吹.
 */
public class CountConsumeTest extends AppTest {

	/**
	 * Member guid that links 赵一 to the MemberCount and Bill rows checked here.
	 */
	private static final String ZHAO = "9c2d4e00-0000-4000-8000-000000000001";

	@Before
	public void counts() {
		Host.playSounds();
		synchronized (backend.state()) {
			List<Map<String, String>> table = backend.state().table("MemberCount");
			// Any MemberCount rows left by an earlier test are dropped first, so exactly one row
			// for ZHAO exists, with Count 3.
			table.removeIf(row -> ZHAO.equals(row.get("MemberGuid")));
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("Guid", "c0c0c0c0-0000-4000-8000-000000000001");
			row.put("MemberGuid", ZHAO);
			row.put("GoodsItemGuid", "7f5c3b00-0000-4000-8000-000000000001");
			row.put("GoodsItemName", "洗剪吹");
			row.put("Count", "3");
			row.put("DurationTime", "");
			table.add(row);
			// each test's counts, apart from another test's
			backend.state().table("Bill").removeIf(bill -> "5".equals(bill.get("BillType")) && ZHAO.equals(bill.get("MemberGuid")));
		}
	}

	/** The receipt test starts the app on a WizarPOS machine. */
	@After
	public void phoneAgain() {
		// Runs after every test, not only after the receipt test that switched machines.
		Host.phoneAgain();
	}

	@Test
	public void usingCountsLowersThemAndMoreThanHeldIsRefused() {
		MainGroupAct group = loginAsAdmin();
		Activity read = openTile(group, "计次消费");
		assertEquals(ReadCardAct.class, read.getClass());
		((EditText) read.findViewById(R.id.common_ReadCard_Card_edt)).setText("100001");
		read.findViewById(R.id.common_ReadCard_Confirm_btn).performClick();
		// The wait checks for CountConsume's MainAct, not the main menu's MainAct of the same
		// name.
		Host.waitFor("the member's screen", () -> group.getLocalActivityManager().getCurrentActivity() instanceof MainAct, 20);
		Activity screen = group.getLocalActivityManager().getCurrentActivity();
		// The total label reads 总记录：1 once the one count row has loaded.
		Host.waitFor("the counts", () -> "总记录：1".equals(Host.text(screen, R.id.countconsume_total_tv)), 20);
		assertEquals("赵一", Host.text(screen, R.id.CountConsume_Name_txt));

		// 2 of 洗剪吹 chosen in the edit dialog
		ListView list = (ListView) screen.findViewById(R.id.CountConsume_lv);
		// Clicking the row opens the edit dialog, which is fetched as the latest dialog to set the
		// quantity.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Dialog edit = ShadowDialog.getLatestDialog();
		((NumericBox) edit.findViewById(R.id.numbericBox)).setText("2");
		edit.findViewById(R.id.countconsume_modify_dialog_view_ok_btn).performClick();

		// meanwhile used at another till down to 1: the stand-in refuses
		synchronized (backend.state()) {
			// Count drops to 1 after 2 were chosen, so the confirm below must be refused.
			count().put("Count", "1");
		}
		Host.tapMenu(screen, R.id.menuConfirm);
		Host.waitForMessage("将要进行计次消费,是否确认？", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitForMessage("洗剪吹剩余次数不足！", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the refusal the screen stays current and the row still holds 1; it is then set
		// back to 3, so the second confirm of the same 2 leaves 3 − 2 = 1.
		assertSame(screen, group.getLocalActivityManager().getCurrentActivity());
		synchronized (backend.state()) {
			assertEquals("1", count().get("Count"));
			count().put("Count", "3");
		}

		confirm(group, screen);
		synchronized (backend.state()) {
			assertEquals("1", count().get("Count"));
		}
	}

	@Test
	public void theSameCountsAgainAreHeldBackUntilConfirmed() {
		MainGroupAct group = loginAsAdmin();
		Activity screen = memberScreen(group, 1);
		// one 洗剪吹, ticked in the list
		ListView list = (ListView) screen.findViewById(R.id.CountConsume_lv);
		// Ticking the checkbox chooses a single count, so confirming lowers 3 to 2.
		list.getChildAt(0).findViewById(R.id.isChecked_chx).performClick();
		confirm(group, screen);
		assertEquals("2", count().get("Count"));

		// The same member and the same single count are submitted again straight after the first
		// bill.
		Activity again = memberScreen(group, 1);
		ListView list2 = (ListView) again.findViewById(R.id.CountConsume_lv);
		list2.getChildAt(0).findViewById(R.id.isChecked_chx).performClick();
		Host.tapMenu(again, R.id.menuConfirm);
		// The duplicate warning is declined with the negative button, so no bill is sent, the
		// screen stays and the count stays at 2.
		Host.waitForMessage("警告：5分钟内您已提交过相同的快速积分单据。是否继续提交本单据? ", 20)
				.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertSame(again, group.getLocalActivityManager().getCurrentActivity());
		assertEquals("2", count().get("Count"));
	}

	@Test
	public void staffChosenForCommissionAreRecordedWithTheCounts() {
		synchronized (backend.state()) {
			// 洗剪吹 earns commission for the 美发师 (小陈)
			Map<String, String> setting = new LinkedHashMap<String, String>();
			setting.put("GoodsItemGuid", "7f5c3b00-0000-4000-8000-000000000001");
			setting.put("PositionId", "1");
			backend.state().table("DeductSettings").add(setting);
		}
		MainGroupAct group = loginAsAdmin();
		Activity screen = memberScreen(group, 1);
		ListView list = (ListView) screen.findViewById(R.id.CountConsume_lv);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Dialog edit = ShadowDialog.getLatestDialog();
		((NumericBox) edit.findViewById(R.id.numbericBox)).setText("3");
		edit.findViewById(R.id.countconsume_modify_dialog_view_ok_btn).performClick();

		// long press: 员工提成, 小陈 chosen for the position and marked 指定
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AlertDialog commission = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("洗剪吹", ((android.widget.TextView) commission.findViewById(R.id.department_goods_name)).getText().toString());
		// The view with id 30000 opens the staff list, whose first entry is chosen and accepted.
		commission.findViewById(30000).performClick();
		AlertDialog staff = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(staff).clickOnItem(0);
		staff.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		((CheckBox) commission.findViewById(20000)).setChecked(true);
		commission.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the posted dialog work before the menu is tapped.
		shadowOf(android.os.Looper.getMainLooper()).idle();

		Host.tapMenu(screen, R.id.menuConfirm);
		Host.waitForMessage("将要进行计次消费,是否确认？", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitForMessage("操作成功", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		synchronized (backend.state()) {
			// All 3 counts were chosen, so 3 − 3 = 0, and the single StaffDeduct row is tied to a
			// bill whose Count is 3.
			assertEquals("0", count().get("Count"));
			List<Map<String, String>> paid = backend.state().table("StaffDeduct");
			assertEquals(1, paid.size());
			assertEquals("8b7e5a10-0000-4000-8000-000000000001", paid.get(0).get("StaffGuid"));
			assertEquals("true", paid.get(0).get("IsAssign"));
			assertEquals("3", backend.state().row("Bill", "BillNumber", paid.get(0).get("BillNumber")).get("Count"));
			// DeductSettings is cleared here, at the end of the test body only.
			backend.state().table("DeductSettings").clear();
		}
	}

	@Test
	public void theReceiptFromTheBackendIsPrintedOnTheWizarPosPrinter() {
		Host.startOnWizarPosWithBackendReceipts();
		MainGroupAct group = loginAsAdmin();
		// The printer's length before the bill lets printedSince return only this receipt's
		// output.
		int before = PrinterInterface.getPrintedData().length;
		Activity screen = memberScreen(group, 1);
		((ListView) screen.findViewById(R.id.CountConsume_lv)).getChildAt(0).findViewById(R.id.isChecked_chx).performClick();
		Host.tapMenu(screen, R.id.menuConfirm);
		Host.waitForMessage("将要进行计次消费,是否确认？", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// 谢谢惠顾 is awaited as the receipt's last text before the whole printout is checked.
		Host.waitFor("the receipt on the printer", () -> Host.printedSince(before).contains("谢谢惠顾"), 20);
		String printed = Host.printedSince(before);
		assertTrue(printed, printed.contains("计次消费小票"));
		synchronized (backend.state()) {
			// @Before removed 赵一's earlier type-5 bills, so this lookup finds the bill just
			// printed.
			assertTrue(printed, printed.contains("单号：" + backend.state().row("Bill", "BillType", "5", "MemberGuid", ZHAO).get("BillNumber")));
			assertEquals("2", count().get("Count"));
		}
	}

	@Test
	public void theLastCountUsedIsNoLongerOfferedAsUnlimited() {
		synchronized (backend.state()) {
			// With one count held, confirming one leaves 0, and reopening the screen must then
			// list no rows.
			count().put("Count", "1");
		}
		MainGroupAct group = loginAsAdmin();
		Activity screen = memberScreen(group, 1);
		((ListView) screen.findViewById(R.id.CountConsume_lv)).getChildAt(0).findViewById(R.id.isChecked_chx).performClick();
		confirm(group, screen);
		assertEquals("0", count().get("Count"));
		memberScreen(group, 0);
	}

	@Test
	public void aCardReadOnTheScreenListsThatMembersCounts() {
		MainGroupAct group = loginAsAdmin();
		Activity screen = memberScreen(group, 1);
		// menuReadCard opens a new reading screen over the count screen; after card 100002 is
		// read, the group returns to the same screen rather than opening a new one.
		Host.tapMenu(screen, R.id.menuReadCard);
		Host.waitFor("the card reader", () -> group.getLocalActivityManager().getCurrentActivity() instanceof ReadCardAct, 20);
		Activity read = group.getLocalActivityManager().getCurrentActivity();
		((EditText) read.findViewById(R.id.common_ReadCard_Card_edt)).setText("100002");
		read.findViewById(R.id.common_ReadCard_Confirm_btn).performClick();
		Host.waitFor("钱二's counts, none", () -> group.getLocalActivityManager().getCurrentActivity() == screen
				&& "总记录：0".equals(Host.text(screen, R.id.countconsume_total_tv))
				&& ((ListView) screen.findViewById(R.id.CountConsume_lv)).getChildCount() == 0, 20);
	}

	/** Opens the tile, reads 赵一's card and waits for the member's rows of counts. */
	private static Activity memberScreen(MainGroupAct group, int rows) {
		// Every call starts from the tile and reads card 100001, so it works from the main menu
		// after confirm has returned there.
		Activity read = openTile(group, "计次消费");
		((EditText) read.findViewById(R.id.common_ReadCard_Card_edt)).setText("100001");
		read.findViewById(R.id.common_ReadCard_Confirm_btn).performClick();
		Host.waitFor("the member's screen", () -> group.getLocalActivityManager().getCurrentActivity() instanceof MainAct, 20);
		Activity screen = group.getLocalActivityManager().getCurrentActivity();
		// Both the total label and the rendered list rows are awaited, because the label can
		// update before the ListView has laid out its children.
		Host.waitFor("the counts", () -> ("总记录：" + rows).equals(Host.text(screen, R.id.countconsume_total_tv)), 20);
		Host.waitFor("the list", () -> ((ListView) screen.findViewById(R.id.CountConsume_lv)).getChildCount() == rows, 20);
		return screen;
	}

	/** Confirms the screen's counts, accepts the success message and waits for the main menu. */
	private static void confirm(MainGroupAct group, Activity screen) {
		// Confirm, the success message and the return to the main menu are waited for in order,
		// each with a limit of 20.
		Host.tapMenu(screen, R.id.menuConfirm);
		Host.waitForMessage("将要进行计次消费,是否确认？", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitForMessage("操作成功", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor("the main menu", () -> group.getLocalActivityManager()
				.getCurrentActivity() instanceof draderel.AndroidClient.AndroidClient.MainAct, 20);
	}

	private static Map<String, String> count() {
		// Returns the backend's own map, so puts change the stored row; callers are expected to
		// hold backend.state() around writes.
		return backend.state().row("MemberCount", "MemberGuid", ZHAO);
	}
}
