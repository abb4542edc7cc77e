/*
 * Tests top-ups paid in cash at the check-out, each checked against the backend's member and bill
 * rows. Before each test the member is reset to 500.00 and 1200 points, today's bills are removed
 * and the gold level's rules are replaced, because the backend keeps its state from test to test.
 * One test types 200, pays 200.00 and checks the 720.00 balance, the bill, the receipt and a
 * second lookup of the card. The other picks the 500 rule and checks both the value and the points
 * it adds. payInCash, receipt and readCard carry the shared steps in that order.
 */
package draderel.AndroidClient.AddValue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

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
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/**
 * 会员充值 paid in cash at the check-out: member 100001 (赵一, 金卡会员, 500.00 stored value, 1200
 * points) is topped up by a typed amount with its level's 10% bonus, or by one of the level's
 * rules; the stand-in's member holds the new balance, and the receipt shows it.
 */
public class TopUpTest extends AppTest {

	private static final String ZHAO = "9c2d4e00-0000-4000-8000-000000000001";
	private static final String GOLD = "3a1f0c00-0000-4000-8000-000000000002";

	/** The backend lives as long as the class: each test starts from the seed's member, with no bill of today. */
	@Before
	public void levelRules() {
		Host.playSounds();
		synchronized (backend.state()) {
			// The other test's top-up would otherwise still be in the balance.
			Map<String, String> member = backend.state().row("Member", "Guid", ZHAO);
			member.put("EnableValue", "500.00");
			member.put("EnablePoint", "1200");
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			// Bills whose OperateTime begins with today's date are dropped, so a top-up from an
			// earlier test cannot raise the five-minute repeat warning.
			backend.state().table("Bill").removeIf(bill -> bill.get("OperateTime").startsWith(today));
			backend.state().table("MemberGroupShortValueRule").clear();
			backend.state().table("MemberGroupValueRule").clear();
			backend.state().table("MemberGroupShortValueRule").add(row("MemberGroupGuid", GOLD, "ValueBegin", "100",
					"ValueEnd", "1000", "PresentationRate", "10"));
			// The only top-up rule for the level, so the rules list has exactly one item.
			backend.state().table("MemberGroupValueRule").add(row("MemberGroupGuid", GOLD, "ValueAdd", "500", "ValuePlus",
					"50", "PointPlus", "100", "IntervalDays", "0", "IntervalPlus", "0", "IntervalCount", "0"));
		}
	}

	@Test
	public void aTypedAmountWithItsBonusRaisesTheBalanceAndIsPrinted() {
		final MainGroupAct group = loginAsAdmin();
		// Set before the top-up so the print view opens after payment; receipt(group) below waits
		// for it.
		receiptOn(group, "AddValue");
		final MainAct add = readCard(group);
		EditText amount = (EditText) add.findViewById(R.id.addValue_manual_addValue_edt);
		final EditText bonus = (EditText) add.findViewById(R.id.addValue_manual_giftValue_edt);
		amount.requestFocus();
		amount.setText("200");
		amount.clearFocus();
		// 200 × 10% = 20.
		Host.waitFor("the bonus", () -> "20.0".equals(bonus.getText().toString()), 10);
		final View confirm = add.findViewById(R.id.menuConfirm);
		Host.waitFor("the confirm menu", () -> confirm.isEnabled(), 10);
		Host.tapMenu(add, R.id.menuConfirm);
		// Only the typed 200.00 is paid; the bonus is given, not charged.
		String bill = payInCash(group, add, "200.00");

		synchronized (backend.state()) {
			// 500.00 + 200.00 paid + 20.00 bonus = 720.00.
			assertEquals("720.00", backend.state().row("Member", "Guid", ZHAO).get("EnableValue"));
			Map<String, String> recorded = backend.state().row("Bill", "BillNumber", bill);
			// Type 2 is the top-up bill; only the paid amount is recorded as TotalPaid.
			assertEquals("2", recorded.get("BillType"));
			assertEquals("200.00", recorded.get("TotalPaid"));
		}
		List<String> receipt = receipt(group);
		assertTrue(receipt.toString(), receipt.contains("单据号：" + bill));
		// The receipt's top-up amount includes the bonus: 200 + 20.
		assertTrue(receipt.toString(), receipt.contains("充值金额：220.00"));
		assertTrue(receipt.toString(), receipt.contains("可用储值：720.00"));

		// a later lookup of the member
		group.backToPreviousAct(true);
		// A new read of the card has to show the raised balance, so the value loaded from the
		// backend reflects the top-up.
		MainAct again = readCard(group, "720.00");
		assertEquals("赵一", Host.text(again, R.id.AddValue_Name_txt));
	}

	@Test
	public void aRuleGivesItsBonusValueAndPoints() {
		final MainGroupAct group = loginAsAdmin();
		final MainAct add = readCard(group);
		add.findViewById(R.id.addValue_rule_tab).performClick();
		final ListView rules = (ListView) add.findViewById(R.id.addValue_rule_lv);
		// The list can hold a single "暂无充值规则！" placeholder before the rules arrive, so a count of
		// 1 alone is not enough.
		Host.waitFor("the rules", () -> rules.getAdapter().getCount() == 1 && !"暂无充值规则！".equals(rules.getAdapter().getItem(0)), 10);
		rules.performItemClick(null, 0, 0);
		Dialog detail = ShadowDialog.getLatestDialog();
		// OK takes the chosen rule to the check-out, which payInCash waits for.
		detail.findViewById(R.id.addvalue_ruledetail_dialog_view_ok_btn).performClick();
		payInCash(group, add, "500.00");

		synchronized (backend.state()) {
			Map<String, String> member = backend.state().row("Member", "Guid", ZHAO);
			// 500.00 + 500.00 + 50.00 bonus = 1050.00, and 1200 + 100 = 1300 points.
			assertEquals("1050.00", member.get("EnableValue"));
			assertEquals("1300", member.get("EnablePoint"));
		}
	}

	/** Pays the total shown at the check-out in cash and closes the payment's notice; returns the bill number. */
	private static String payInCash(final MainGroupAct group, Activity add, String total) {
		// The check-out also runs inside the group, so it is found as the group's current
		// activity.
		Host.waitFor("the check-out", () -> group.getLocalActivityManager().getCurrentActivity() instanceof NewCheckOutAct, 20);
		Activity checkout = group.getLocalActivityManager().getCurrentActivity();
		assertEquals(total, Host.text(checkout, R.id.checkout_totalPaid_edt_l));
		((EditText) checkout.findViewById(R.id.checkout_cash_edt_l)).setText(total);
		checkout.findViewById(R.id.payment_click_l).performClick();
		// The payment notice is started from the top-up activity, not from the check-out.
		Intent intent = nextStarted(add, 20);
		assertEquals(PayNoticeAct.class.getName(), intent.getComponent().getClassName());
		// The status extra has to be true; it defaults to false when absent.
		assertTrue(intent.getBooleanExtra("status", false));
		// A started activity does not run by itself under Robolectric, so the notice is built from
		// the intent and set up here.
		Activity notice = Robolectric.buildActivity(PayNoticeAct.class, intent).setup().get();
		notice.findViewById(R.id.pay_notice_fails_btn).performClick();
		// The notice's orderNo extra is the bill number, used to find the bill row and to check it
		// on the receipt.
		return intent.getStringExtra("orderNo");
	}

	/** The lines of the receipt the print view shows next. */
	private static List<String> receipt(final MainGroupAct group) {
		Host.waitFor("the receipt", () -> group.getLocalActivityManager().getCurrentActivity() instanceof NewPrintViewAct
				&& ReflectionHelpers.getField(group.getLocalActivityManager().getCurrentActivity(), "messageString") != null, 20);
		// Kept as separate lines, so contains() below has to match a whole line exactly.
		return Arrays.asList((String[]) ReflectionHelpers.getField(group.getLocalActivityManager().getCurrentActivity(), "messageString"));
	}

	private static MainAct readCard(final MainGroupAct group) {
		// 500.00 is the balance set before each test.
		return readCard(group, "500.00");
	}

	/**
	 * value is the balance to wait for, so the same steps serve both before and after a top-up.
	 */
	private static MainAct readCard(final MainGroupAct group, final String value) {
		final Activity read = openTile(group, "会员充值");
		((EditText) read.findViewById(R.id.common_ReadCard_Card_edt)).setText("100001");
		read.findViewById(R.id.common_ReadCard_Confirm_btn).performClick();
		Host.waitFor("the top-up screen", () -> group.getLocalActivityManager().getCurrentActivity() != read, 20);
		final MainAct add = (MainAct) group.getLocalActivityManager().getCurrentActivity();
		Host.waitFor("the member", () -> value.equals(Host.text(add, R.id.AddValue_AvailableValue_txt)), 20);
		Host.waitFor("the typed-amount tab", () -> add.findViewById(R.id.addValue_manual_addValue_edt) != null, 10);
		return add;
	}

	private static Map<String, String> row(String... pairs) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2) {
			row.put(pairs[i], pairs[i + 1]);
		}
		return row;
	}
}
