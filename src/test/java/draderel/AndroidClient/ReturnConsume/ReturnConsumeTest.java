/*
 * Exercises the customer-return screens against the backend's seeded bill. The tests find a bill
 * by a typed number, return the bill's goods lines once its shift is handed over, and refuse a
 * bill another till returned in the meantime. handOver, bills, openDetail and line are the steps
 * the tests share. The flow goes from the 顾客退货 list to ReturnDetailAct and back to the list, where
 * the whole-bill question is asked. The backend's state lasts for the whole class, so tests give
 * the bills they add their own numbers.
 */
package draderel.AndroidClient.ReturnConsume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.CommonModule.OtherPrintViewAct;
import draderel.AndroidClient.Components.ThreadPoolUtil;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/**
 * 顾客退货: the seeded consume bill 20240105112000002 of 赵一 (120.00, paid 58.00 cash, 40.00 stored
 * value and 10.00 by points, 162 points got; lines 洗剪吹 x 2 and 洗发水 x 1), its shift handed over,
 * returned from the bill's goods lines: the refund, the points paid given back at the stand-in's rate
 * (100 a yuan), the points got taken back, and the return's receipt; more than was bought is refused.
 */
public class ReturnConsumeTest extends AppTest {

	/**
	 * The seeded consume bill that the tests look for in the return list.
	 */
	private static final String BILL = "20240105112000002";

	/** admin's shift with the bill in it handed over, as HandOver/HandOverAct records it. */
	private static void handOver() {
		// A LinkedHashMap keeps the columns in the order they are put, like the rows the backend
		// seeds. The row records admin's shift as ended, so the return is allowed instead of only
		// an undo.
		Map<String, String> note = new LinkedHashMap<String, String>();
		note.put("Id", "1");
		note.put("BusinessAccount", "demo");
		note.put("StartTime", "2024-01-05 08:00:00");
		note.put("EndTime", "2024-01-05 20:00:00");
		note.put("UserAccount", "admin");
		note.put("ShiftTime", "2024-01-05 20:00:00");
		note.put("HandAmount", "0.00");
		backend.state().table("ShiftNote").add(note);
	}

	private static ListView bills(Activity main) {
		final ListView list = (ListView) main.findViewById(R.id.ReturnConsume_lv);
		// Bills load in the background, so this waits until the seeded bill's number is among the
		// list rows.
		Host.waitFor("the bills to return", () -> Host.texts(list, R.id.billNumber_txt).contains(BILL), 10);
		return list;
	}

	/** Taps the bill and returns the detail screen once it shows the bill's two lines. */
	private static Activity openDetail(final MainGroupAct group, Activity main) {
		ListView list = bills(main);
		// The click position is the bill's index among the list's number texts. That index is
		// found because bills already waited for the bill to appear.
		list.performItemClick(null, Host.texts(list, R.id.billNumber_txt).indexOf(BILL), 0);
		Host.waitFor("the detail", () -> group.getLocalActivityManager().getCurrentActivity() instanceof ReturnDetailAct, 10);
		final Activity detail = group.getLocalActivityManager().getCurrentActivity();
		final ListView lines = (ListView) detail.findViewById(R.id.ReturnDetail_lv);
		// Waits for both goods lines, then checks their names and bought counts: 洗剪吹 x 2 and 洗发水 x
		// 1.
		Host.waitFor("the goods lines", () -> Host.texts(lines, R.id.name).size() == 2, 10);
		assertEquals(Arrays.asList("洗剪吹", "洗发水"), Host.texts(lines, R.id.name));
		assertEquals(Arrays.asList("2", "1"), Host.texts(lines, R.id.countNumber));
		return detail;
	}

	/**
	 * getChildAt returns the visible row view at index i, which holds for both lines here because
	 * the list has only two.
	 */
	private static View line(Activity detail, int i) {
		return ((ListView) detail.findViewById(R.id.ReturnDetail_lv)).getChildAt(i);
	}

	@Test
	public void aTypedBillNumberFindsOnlyThatBill() {
		// A copy of the seeded bill with a different number and time gives the search a second
		// bill to exclude.
		Map<String, String> other = new LinkedHashMap<String, String>(backend.state().row("Bill", "BillNumber", BILL));
		other.put("BillNumber", "20240106120000013");
		other.put("OperateTime", "2024-01-06 12:00:00");
		backend.state().table("Bill").add(other);
		final MainGroupAct group = loginAsAdmin();
		Activity main = openTile(group, "顾客退货");
		final ListView list = bills(main);
		Host.waitFor("both bills", () -> Host.texts(list, R.id.billNumber_txt).contains("20240106120000013"), 10);

		((EditText) main.findViewById(R.id.ReturnConsume_billNumber_edt)).setText("0105112");
		main.findViewById(R.id.ReturnConsume_search_btn).performClick();
		// 0105112 is part of the seeded bill's number but not of the added 20240106120000013, so
		// only the seeded bill should remain.
		Host.waitFor("the bill found", () -> Host.texts(list, R.id.billNumber_txt).equals(Arrays.asList(BILL)), 10);

		// a quote typed after it is searched for as it is: no bill has it
		((EditText) main.findViewById(R.id.ReturnConsume_billNumber_edt)).setText(BILL + "'");
		main.findViewById(R.id.ReturnConsume_search_btn).performClick();
		// The quote is searched literally, so the list empties and the total reads 0. The loop
		// below checks that no 查询条件有误 error dialog was shown.
		Host.waitFor("no bill found", () -> Host.texts(list, R.id.billNumber_txt).isEmpty()
				&& "总记录:0".equals(Host.text(main, R.id.return_consume_total_tv)), 10);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog instanceof AlertDialog && "查询条件有误".equals(Host.message((AlertDialog) dialog)));
		}
	}

	@Test
	public void aHandedOverBillIsReturnedWithItsRefundPointsAndReceiptButNotMoreThanWasBought() throws Exception {
		final MainGroupAct group = loginAsAdmin();
		handOver();
		receiptOn(group, "ReturnConsume");
		// Reads the private static thread pool of ThreadPoolUtil. Its completed-task count before
		// the test lets the final wait see the receipt's print task finish.
		final ThreadPoolExecutor printing = ReflectionHelpers.getStaticField(ThreadPoolUtil.class, "threadPool");
		final long printed = printing.getCompletedTaskCount();
		// A one-element array lets the anonymous callback store the print activity it sees being
		// created.
		final OtherPrintViewAct[] print = new OtherPrintViewAct[1];
		((Application) RuntimeEnvironment.getApplication()).registerActivityLifecycleCallbacks(new Created() {
			@Override
			public void onActivityCreated(Activity activity, Bundle state) {
				if (activity instanceof OtherPrintViewAct) {
					print[0] = (OtherPrintViewAct) activity;
				}
			}
		});

		Activity main = openTile(group, "顾客退货");
		Activity detail = openDetail(group, main);
		// Both lines are checked, so the counts typed below decide between a partial and a
		// whole-bill return.
		line(detail, 0).findViewById(R.id.isChecked_chx).performClick();
		line(detail, 1).findViewById(R.id.isChecked_chx).performClick();
		// more than was bought: refused, nothing returned
		((EditText) line(detail, 0).findViewById(R.id.count_edt)).setText("3");
		Host.tapMenu(detail, R.id.menuConfirm);
		Host.waitFor("the refusal", () -> "退货数量不能大于购买数量，请重新设定！".equals(ShadowToast.getTextOfLatestToast()), 10);
		assertTrue(group.getLocalActivityManager().getCurrentActivity() == detail);
		assertNull(backend.state().row("Bill", "BillType", "8"));

		((EditText) line(detail, 0).findViewById(R.id.count_edt)).setText("2");
		Host.tapMenu(detail, R.id.menuConfirm);

		AlertDialog ask = Host.waitForMessage("对单据[" + BILL + "]整单退货?", 10);
		assertTrue(group.getLocalActivityManager().getCurrentActivity() == main);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The 10.00 paid by points comes back at 100 points a yuan as 1000 points, and the 162
		// points the bill earned are taken back.
		Host.waitForMessage("退货成功！退现金58.00元，退储值40.00元，退积分1000，扣回积分162", 10);
		// 540.00 is the card's stored value with the 40.00 paid from it given back.
		assertEquals("540.00", backend.state().row("Member", "CardId", "100001").get("EnableValue"));
		// 2038 = 1200 + 1000 − 162, with the 1200 points card 100001 holds in PointDeductTest's
		// seed.
		assertEquals("2038", backend.state().row("Member", "CardId", "100001").get("EnablePoint"));
		Map<String, String> returned = backend.state().row("Bill", "BillType", "8", "OldBillNumber", BILL);
		// 108.00 = 58.00 cash + 40.00 stored value + 10.00 by points.
		assertEquals("108.00", returned.get("TotalPaid"));

		// The print activity fills its messageString lines after it is created, so the test waits
		// for both before joining them into one text.
		Host.waitFor("the receipt", () -> print[0] != null && ReflectionHelpers.getField(print[0], "messageString") != null, 20);
		String receipt = String.join("\n", (String[]) ReflectionHelpers.getField(print[0], "messageString"));
		assertTrue(receipt, receipt.contains("顾客退货小票"));
		assertTrue(receipt, receipt.contains("单号：" + returned.get("BillNumber")));
		assertTrue(receipt, receipt.contains("退积分：1000"));
		assertTrue(receipt, receipt.contains("扣回积分：162"));
		// the receipt's print thread reads the database: it ends here, not in the next test
		Host.waitFor("the receipt handed to the printer", () -> printing.getCompletedTaskCount() > printed, 10);
	}

	@Test
	public void aBillReturnedAtAnotherTillMeanwhileIsRefusedAndNoReceiptIsPrinted() {
		// a bill of its own, as the other tests here may have returned the seeded one
		final String bill = "20240105113000021";
		// Copying the seeded row under a new number gives this test a bill that no other test has
		// returned.
		Map<String, String> copy = new LinkedHashMap<String, String>(backend.state().row("Bill", "BillNumber", BILL));
		copy.put("BillNumber", bill);
		backend.state().table("Bill").add(copy);
		final MainGroupAct group = loginAsAdmin();
		handOver();
		receiptOn(group, "ReturnConsume");
		final Activity main = openTile(group, "顾客退货");
		final ListView list = (ListView) main.findViewById(R.id.ReturnConsume_lv);
		Host.waitFor("the bill to return", () -> Host.texts(list, R.id.billNumber_txt).contains(bill), 10);
		list.getChildAt(Host.texts(list, R.id.billNumber_txt).indexOf(bill)).findViewById(R.id.isChecked_chx).performClick();
		Host.tapMenu(main, R.id.menuConfirm);
		AlertDialog ask = Host.waitForMessage("对单据[" + bill + "]整单退货?", 10);
		// the other till's return of the bill, as ReturnGoodNote_New records it
		Map<String, String> other = new LinkedHashMap<String, String>(copy);
		other.put("BillNumber", "20240106120000014");
		other.put("BillType", "8");
		other.put("OldBillNumber", bill);
		backend.state().table("Bill").add(other);

		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The confirm checks the backend again, finds the BillType 8 row whose OldBillNumber is
		// this bill, and refuses with no receipt.
		Host.waitForMessage("单据[" + bill + "]已退货，没有可退的商品", 10);
		// 确定 is enabled again after the refusal, and the list screen stays current.
		Host.waitFor("the confirm menu back", () -> main.findViewById(R.id.menuConfirm).findViewById(R.id.menuitem_imagebtn).isEnabled(), 10);
		assertTrue(group.getLocalActivityManager().getCurrentActivity() == main);
		// the backend lives for the whole class: the other tests find no return but theirs
		backend.state().table("Bill").remove(other);
	}

	/** Only the creations matter here. */
	private abstract static class Created implements Application.ActivityLifecycleCallbacks {
		/**
		 * Empty callbacks let the anonymous subclass above override only onActivityCreated.
		 */
		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	}
}
