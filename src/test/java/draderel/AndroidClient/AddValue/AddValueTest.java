/*
 * Checks the top-up screen (会员充值) up to the point of paying. Before each test, the gold level's
 * quick-recharge rule and two top-up rules replace whatever the backend held. One test shows that
 * a typed amount gets the level's bonus and that the rules list and their detail dialog show their
 * bonuses. The other seeds a top-up bill stamped with the current time and checks that a second
 * one is warned about and, when declined, leaves the screen and balance as they were. Both reach
 * the screen through readCard.
 */
package draderel.AndroidClient.AddValue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/**
 * 会员充值 from the main menu: member 100001 (赵一, 金卡会员) is read; a typed amount gets its level's
 * quick-recharge bonus, the level's top-up rules are listed with their bonus, and a top-up like one
 * made minutes ago is held back. (Paying at checkout needs NewCheckOutAct's screen, not yet built.)
 */
public class AddValueTest extends AppTest {

	private static final String ZHAO = "9c2d4e00-0000-4000-8000-000000000001";
	/**
	 * Guid of the member's level; the rule rows are tied to it.
	 */
	private static final String GOLD = "3a1f0c00-0000-4000-8000-000000000002";

	@Before
	public void levelRules() {
		Host.playSounds();
		synchronized (backend.state()) {
			// Both tables are cleared so only the rows added below are listed; the test relies on
			// there being exactly two rules.
			backend.state().table("MemberGroupShortValueRule").clear();
			backend.state().table("MemberGroupValueRule").clear();
			// Typed amounts from 100 to 1000 get a 10% bonus.
			backend.state().table("MemberGroupShortValueRule").add(row("MemberGroupGuid", GOLD, "ValueBegin", "100",
					"ValueEnd", "1000", "PresentationRate", "10"));
			backend.state().table("MemberGroupValueRule").add(row("MemberGroupGuid", GOLD, "ValueAdd", "500", "ValuePlus",
					"50", "PointPlus", "100", "IntervalDays", "0", "IntervalPlus", "0", "IntervalCount", "0"));
			// The 1000 rule: 150 bonus and 200 points up front, then 10 every 30 days, 3 times, as
			// the listed text at item 1 reads.
			backend.state().table("MemberGroupValueRule").add(row("MemberGroupGuid", GOLD, "ValueAdd", "1000", "ValuePlus",
					"150", "PointPlus", "200", "IntervalDays", "30", "IntervalPlus", "10", "IntervalCount", "3"));
		}
	}

	@Test
	public void aTypedAmountGetsItsLevelsBonusAndTheRulesShowTheirs() {
		MainGroupAct group = loginAsAdmin();
		final MainAct add = readCard(group);

		EditText amount = (EditText) add.findViewById(R.id.addValue_manual_addValue_edt);
		final EditText bonus = (EditText) add.findViewById(R.id.addValue_manual_giftValue_edt);
		// Focus is given and taken away around the edit, so the field goes through a focus change
		// before the bonus is waited for.
		amount.requestFocus();
		amount.setText("200");
		amount.clearFocus();
		// 200 falls within 100–1000, so the bonus is 200 × 10% = 20, shown as "20.0".
		Host.waitFor("the bonus", () -> "20.0".equals(bonus.getText().toString()), 10);
		// The bonus comes from the level's rule, so the field cannot be edited.
		assertTrue(!bonus.isEnabled());

		add.findViewById(R.id.addValue_rule_tab).performClick();
		final ListView rules = (ListView) add.findViewById(R.id.addValue_rule_lv);
		// One item per rule row; item 1 is the 1000 rule, so the list keeps the order in which the
		// rows were added.
		Host.waitFor("the rules", () -> rules.getAdapter().getCount() == 2, 10);
		assertEquals("充1000元,首次额外赠送150元,额外赠送200分,后续每隔30天返赠10元,共返赠3次", rules.getAdapter().getItem(1));
		// A null view is enough for the click to open the rule's detail dialog, which is then
		// fetched as the latest dialog.
		rules.performItemClick(null, 1, 1);
		Dialog detail = ShadowDialog.getLatestDialog();
		assertEquals("150元", ((TextView) detail.findViewById(R.id.valuePlus_txt)).getText().toString());
		// The cancel button only closes the dialog; nothing is selected.
		detail.findViewById(R.id.addvalue_ruledetail_dialog_view_calcel_btn).performClick();
		assertTrue(!detail.isShowing());
	}

	@Test
	public void theSameTopUpMinutesAfterTheLastIsHeldBack() {
		synchronized (backend.state()) {
			// A type-2 bill for the member stamped with the current time falls within the five
			// minutes the warning speaks of.
			backend.state().table("Bill").add(row("BillNumber", "1", "BusinessAccount", "demo", "BillType", "2", "MemberGuid",
					ZHAO, "TotalMoney", "320.00", "TotalPaid", "300.00", "OperateTime",
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "UndoTime", ""));
		}
		MainGroupAct group = loginAsAdmin();
		final MainAct add = readCard(group);
		((EditText) add.findViewById(R.id.addValue_manual_addValue_edt)).setText("300");
		final android.view.View confirm = add.findViewById(R.id.menuConfirm);
		// Confirm is only enabled once an amount is in, so the tap is held until then.
		Host.waitFor("the confirm menu", () -> confirm.isEnabled(), 10);
		Host.tapMenu(add, R.id.menuConfirm);
		// Declining the warning is the negative button; nothing is sent.
		Host.waitForMessage("警告：5分钟内您已提交过相同的会员充值单据。是否继续提交本单据?", 10)
				.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Declining keeps the top-up screen on show: no check-out is opened.
		assertTrue(group.getLocalActivityManager().getCurrentActivity() == add);
		synchronized (backend.state()) {
			// The stored value is still 500.00, so no top-up was recorded.
			assertEquals("500.00", backend.state().row("Member", "Guid", ZHAO).get("EnableValue"));
		}
	}

	/**
	 * Opens the tile and reads card 100001. It then waits in turn for the group to leave the read
	 * screen, for the member's 500.00 to appear, and for the typed-amount field, which appears
	 * after the screen itself.
	 */
	private static MainAct readCard(final MainGroupAct group) {
		final Activity read = openTile(group, "会员充值");
		((EditText) read.findViewById(R.id.common_ReadCard_Card_edt)).setText("100001");
		read.findViewById(R.id.common_ReadCard_Confirm_btn).performClick();
		Host.waitFor("the top-up screen", () -> group.getLocalActivityManager().getCurrentActivity() != read, 20);
		final MainAct add = (MainAct) group.getLocalActivityManager().getCurrentActivity();
		Host.waitFor("the member", () -> "500.00".equals(Host.text(add, R.id.AddValue_AvailableValue_txt)), 20);
		assertEquals("赵一", Host.text(add, R.id.AddValue_Name_txt));
		Host.waitFor("the typed-amount tab", () -> add.findViewById(R.id.addValue_manual_addValue_edt) != null, 10);
		return add;
	}

	/**
	 * Builds a row from alternating key and value arguments, keeping their order; an odd count
	 * throws on pairs[i + 1].
	 */
	private static Map<String, String> row(String... pairs) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2) {
			row.put(pairs[i], pairs[i + 1]);
		}
		return row;
	}
}
