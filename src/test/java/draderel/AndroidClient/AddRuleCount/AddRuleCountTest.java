/*
 * Runs a rule top-up (规则充次) through the screens: log in, open the tile, read card 100001, pick the
 * level's only rule, confirm, pay at the check-out, then check the backend rows and the printed
 * receipt. The print view is caught by a lifecycle listener as soon as it is created, and its
 * receipt lines are read by reflection once they are set. The backend's state is locked while its
 * rows are read. The bill number found there is then looked for on the receipt.
 */
package draderel.AndroidClient.AddRuleCount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.CommonModule.NewCheckOutAct;
import draderel.AndroidClient.CommonModule.OtherPrintViewAct;
import draderel.AndroidClient.CommonModule.ReadCardAct;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/**
 * 规则充次 from the main menu's tile for the seed member 赵一 (card 100001, 金卡会员): the rules of
 * the member's level (the seed's rule for every level: 10 counts of 洗剪吹 for 300).
 */
public class AddRuleCountTest extends AppTest {

	/**
	 * Guid of the seed member; member, count and bill rows are all looked up by it.
	 */
	private static final String ZHAO = "9c2d4e00-0000-4000-8000-000000000001";

	@Test
	public void aRulesCountsArePaidAndTheMemberHoldsThem() {
		MainGroupAct group = loginAsAdmin();
		Activity read = openTile(group, "规则充次");
		assertEquals(ReadCardAct.class, read.getClass());
		((EditText) read.findViewById(R.id.common_ReadCard_Card_edt)).setText("100001");
		read.findViewById(R.id.common_ReadCard_Confirm_btn).performClick();
		// The read-card screen hands over to this package's MainAct inside the group, so the wait
		// is on the group's current activity rather than on a newly started one.
		Host.waitFor("the screen", () -> current(group) instanceof MainAct, 20);
		final Activity add = current(group);
		// The total count line shows that the level's rules have loaded; waiting on it keeps the
		// name and list checks from reading a screen that is still filling.
		Host.waitFor("the rules", () -> "总记录：1".equals(Host.text(add, R.id.addrulecount_total_tv)), 20);
		assertEquals("赵一", Host.text(add, R.id.addrulecount_Name_txt));
		final ListView rules = (ListView) add.findViewById(R.id.addrulecount_listview);
		// Rows are laid out after the adapter fills, so getChildAt(0) is only safe once the list
		// has one child.
		Host.waitFor("the list", () -> rules.getChildCount() == 1, 10);
		assertEquals("充值【洗剪吹】10次,永久有效", Host.texts(rules, R.id.addrulecount_item_tv01).get(0));

		// Picking the rule adds its price to the total, which this screen shows with one decimal
		// (300.0) while the check-out shows two (300.00).
		rules.performItemClick(rules.getChildAt(0), 0, 0);
		Host.waitFor("the total", () -> "300.0".equals(Host.text(add, R.id.addrulecount_totalpaid_textview)), 10);
		// Called before confirming, so the AddRuleCount setting is already in place when the
		// payment ends and the print view opens.
		receiptOn(group, "AddRuleCount");
		// A one-element array lets the anonymous callback hand the activity back, since a local it
		// captures must be effectively final.
		final Activity[] print = new Activity[1];
		((Application) RuntimeEnvironment.getApplication()).registerActivityLifecycleCallbacks(new Created() {
			@Override
			public void onActivityCreated(Activity activity, Bundle state) {
				// Every activity created after this point passes through here; only the print view
				// is kept.
				if (activity instanceof OtherPrintViewAct) {
					print[0] = activity;
				}
			}
		});
		Host.tapMenu(add, R.id.menuConfirm);
		Host.waitFor("the check-out", () -> current(group) instanceof NewCheckOutAct, 20);
		Activity checkout = current(group);
		assertEquals("300.00", Host.text(checkout, R.id.checkout_totalPaid_edt_l));
		// 12.00 of points (1200 at 100 a yuan), the rest from the stored value
		assertEquals("12.00", Host.text(checkout, R.id.checkout_point_edt_l));
		// 300.00 total less the 12.00 paid in points leaves 288.00 to take from the stored value.
		assertEquals("288.00", Host.text(checkout, R.id.checkout_value_edt_l));
		checkout.findViewById(R.id.payment_click_l).performClick();

		// The success message has to be dismissed before the test goes on to check the backend.
		Host.waitForMessage("规则充次成功", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Map<String, String> bill;
		// The backend can change its state from another thread, so the lock is held across all the
		// reads to see one consistent snapshot.
		synchronized (backend.state()) {
			Map<String, String> member = backend.state().row("Member", "Guid", ZHAO);
			assertEquals("212.00", member.get("EnableValue"));
			// All 1200 points were spent on the 12.00, so none remain.
			assertEquals("0", member.get("EnablePoint"));
			List<Map<String, String>> counts = backend.state().rows("MemberCount", "MemberGuid", ZHAO);
			assertEquals(1, counts.size());
			assertEquals("7f5c3b00-0000-4000-8000-000000000001", counts.get(0).get("GoodsItemGuid"));
			assertEquals("10", counts.get(0).get("Count"));
			// An empty DurationTime goes with the rule's "永久有效" text: the counts have no end date.
			assertEquals("", counts.get(0).get("DurationTime"));
			// Finds the member's bill of type 4, matching on both column pairs.
			bill = backend.state().row("Bill", "BillType", "4", "MemberGuid", ZHAO);
			assertEquals("300.00", bill.get("TotalMoney"));
			assertEquals("300.00", bill.get("TotalPaid"));
		}
		// The print view may exist before its lines are filled in, so both the activity and its
		// messageString field are waited for.
		Host.waitFor("the receipt", () -> print[0] != null && ReflectionHelpers.getField(print[0], "messageString") != null, 20);
		// Joining the lines lets each check below match part of a line, and the whole receipt is
		// shown as the message when a check fails.
		String receipt = String.join("\n", (String[]) ReflectionHelpers.getField(print[0], "messageString"));
		assertTrue(receipt, receipt.contains("单据号：" + bill.get("BillNumber")));
		assertTrue(receipt, receipt.contains("洗剪吹  10.00  300.00"));
		assertTrue(receipt, receipt.contains("会员姓名：赵一"));
	}

	/** Only the creations matter here. */
	private abstract static class Created implements Application.ActivityLifecycleCallbacks {
		/**
		 * Empty overrides so the one subclass above only needs to handle onActivityCreated.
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

	/**
	 * Screens run inside the group's LocalActivityManager, so the one on show is its current
	 * activity rather than a newly started one.
	 */
	private static Activity current(MainGroupAct group) {
		return group.getLocalActivityManager().getCurrentActivity();
	}
}
