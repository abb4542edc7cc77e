/*
 * Drives the member-level screen as an admin through the full life of one upgrade rule. The test
 * adds a rule from the dialog, edits its points by tapping the row, deletes it with a swipe, and
 * then ticks the auto-upgrade box. After each step it waits on the rule list's views, then checks
 * the backend state while holding the lock on that state object. The message-box helpers come from
 * MemberLevelsTest, and rules() is the shared read of the demo account's upgrade rules.
 */
package draderel.AndroidClient.MemberGroup;

import static draderel.AndroidClient.MemberGroup.MemberLevelsTest.confirm;
import static draderel.AndroidClient.MemberGroup.MemberLevelsTest.shown;
import static draderel.AndroidClient.MemberGroup.MemberLevelsTest.tapDelete;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

public class UpgradeRulesTest extends AppTest {

	@Test
	public void aRuleIsAddedEditedAndDeletedAndAutoUpgradeIsSwitchedOn() {
		MainGroupAct group = loginAsAdmin();
		final Main main = (Main) openTile(group, "会员级别");
		final ListView levels = (ListView) main.findViewById(R.id.menbergroup_listview);
		// The add-rule menu is tapped only after both levels have loaded, so the rule screen opens
		// with levels to offer.
		Host.waitFor("the levels", () -> levels.getAdapter().getCount() == 2, 10);
		Host.tapMenu(main, R.id.menuConfirm_add_menbergroup_update_rule_btn);
		final MemberGroupRule screen = (MemberGroupRule) shown(group, MemberGroupRule.class);
		final ListView list = (ListView) screen.findViewById(R.id.membergrouprule_lv);
		final View none = screen.findViewById(R.id.membergrouprule_no_tv);
		// An empty rule list is signalled by the no-rules view turning visible, not by an empty
		// adapter, so that visibility is what the test waits on.
		Host.waitFor("the empty rule list", () -> none.getVisibility() == View.VISIBLE, 10);

		Host.tapMenu(screen, R.id.menuConfirm_add_membergrouprule_btn);
		Dialog dialog = ShadowDialog.getLatestDialog(); // 普通会员 to 金卡会员 at first
		((EditText) dialog.findViewById(R.id.membergrouprule_dialog_view_need_ed)).setText("1000");
		((EditText) dialog.findViewById(R.id.membergrouprule_dialog_view_cut_ed)).setText("100");
		// OK sends the rule, and confirm waits for the success box and dismisses it before the
		// list is read.
		dialog.findViewById(R.id.membergrouprule_dialog_view_ok_btn).performClick();
		confirm("添加成功");
		// The test waits on the points column alone, then reads the other columns once that column
		// shows the new rule.
		Host.waitFor("the rule in the list", () -> Host.texts(list, R.id.membergroupruleadpater_item_02).equals(Arrays.asList("1000")), 10);
		assertEquals("[普通会员]", Host.texts(list, R.id.membergroupruleadpater_item_01).toString());
		assertEquals("[金卡会员]", Host.texts(list, R.id.membergroupruleadpater_item_03).toString());
		assertEquals("[100]", Host.texts(list, R.id.membergroupruleadpater_item_04).toString());
		Map<String, String> rule = rules().get(0);
		// The stored rule holds level ids, not the level names the list shows.
		assertEquals("3a1f0c00-0000-4000-8000-000000000001", rule.get("MemberGroupGuidBefore"));
		assertEquals("3a1f0c00-0000-4000-8000-000000000002", rule.get("MemberGroupGuidAfter"));

		// A tap on row 0 reopens the dialog for editing. The wait on its points field shows that
		// the rule's values were put into it.
		list.performItemClick(null, 0, 0);
		final Dialog edit = ShadowDialog.getLatestDialog();
		final EditText need = (EditText) edit.findViewById(R.id.membergrouprule_dialog_view_need_ed);
		Host.waitFor("the rule in the dialog", () -> "1000".equals(need.getText().toString()), 5);
		need.setText("2000");
		edit.findViewById(R.id.membergrouprule_dialog_view_ok_btn).performClick();
		confirm("修改成功");
		Host.waitFor("the changed rule", () -> Host.texts(list, R.id.membergroupruleadpater_item_02).equals(Arrays.asList("2000")), 10);
		// PointNeed is stored as the plain number typed, with no decimals.
		assertEquals("2000", rules().get(0).get("PointNeed"));

		// A left swipe brings out the row's delete button. tapDelete taps it, and two boxes follow
		// in order: the question, then the result.
		Host.swipeLeft(list, 0);
		tapDelete(list, 0);
		confirm("是否删除?");
		confirm("删除成功");
		Host.waitFor("the empty rule list", () -> none.getVisibility() == View.VISIBLE, 10);
		assertTrue(rules().isEmpty());

		CheckBox auto = (CheckBox) screen.findViewById(R.id.membergrouprule_ch);
		// The box starts unchecked. One click turns auto-upgrade on for account demo, which the
		// backend stores as the string True.
		assertEquals(false, auto.isChecked());
		auto.performClick();
		confirm("已开启会员自动升级");
		synchronized (backend.state()) {
			assertEquals("True", backend.state().row("Business", "Account", "demo").get("IsAutoUpgrate"));
		}
	}

	/**
	 * Returns the upgrade-rule rows whose BusinessAccount is demo. The read holds the same lock on
	 * the state object as the other backend reads in these tests.
	 */
	static List<Map<String, String>> rules() {
		synchronized (backend.state()) {
			return backend.state().rows("MemberGroupUpgrateRule", "BusinessAccount", "demo");
		}
	}
}
