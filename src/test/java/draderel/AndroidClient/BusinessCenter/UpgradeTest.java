/*
 * Seeds three upgrade rules from the PLAIN group to the GOLD group with different needed and
 * deducted points. It opens member 100002, who is in PLAIN, and picks item 2, which opens
 * MemberLevelUpdate listing the rules. Each rule is tapped and confirmed in turn: the first two
 * are refused for different point checks, and the third moves the member to GOLD and deducts its
 * points. The app then returns to MainAct, which shows the new level.
 */
package draderel.AndroidClient.BusinessCenter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/** The member centre's 升级: the member moves up a level by an upgrade rule its points allow. */
public class UpgradeTest extends AppTest {

	/**
	 * These are group Guids; every seeded rule moves a member from PLAIN to GOLD.
	 */
	private static final String PLAIN = "3a1f0c00-0000-4000-8000-000000000001";
	private static final String GOLD = "3a1f0c00-0000-4000-8000-000000000002";

	@Test
	public void theMemberIsUpgradedByARuleItsPointsAllowAndOtherRulesAreRefused() {
		synchronized (backend.state()) {
			// With 300 shown, r1 needs 500 and fails the needed-points check. r2 needs 200 but
			// deducts 400 and fails the available check. r3 deducts 100, leaving 200.
			rule("r1", "500", "0");
			rule("r2", "200", "400");
			rule("r3", "200", "100");
		}
		final MainGroupAct group = loginAsAdmin();
		final Activity info = OperationsTest.openMember(group, "100002");
		OperationsTest.operation(info, 2);
		Host.waitFor("the upgrade screen", () -> group.getLocalActivityManager().getCurrentActivity() instanceof MemberLevelUpdate, 20);
		final Activity upgrade = group.getLocalActivityManager().getCurrentActivity();
		final ListView rules = (ListView) upgrade.findViewById(R.id.MessageList);
		Host.waitFor("the rules", () -> Host.texts(rules, R.id.PointNeed).size() == 3, 20);
		assertEquals("普通会员", Host.text(upgrade, R.id.MLevel));
		assertEquals("300", Host.text(upgrade, R.id.Ugrade));
		// All three rules lead to GOLD, shown by its group name.
		assertEquals(Arrays.asList("金卡会员", "金卡会员", "金卡会员"), Host.texts(rules, R.id.AfterGroupName));

		choose(rules, 0);
		Host.waitForMessage("所需积分不足，无法升级", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		choose(rules, 1);
		Host.waitForMessage("可用积分不足，无法升级", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Neither refusal changed the member's group.
		assertEquals(PLAIN, member("100002").get("MemberGroupGuid"));

		choose(rules, 2);
		Host.waitForMessage("升级成功！", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(GOLD, member("100002").get("MemberGroupGuid"));
		// The points match 300 − 100, the deduction of r3.
		assertEquals("200", member("100002").get("EnablePoint"));
		// After success the upgrade screen gives way to MainAct.
		Host.waitFor("the member's screen", () -> group.getLocalActivityManager().getCurrentActivity() instanceof MainAct, 20);
		final TextView level = (TextView) group.getLocalActivityManager().getCurrentActivity().findViewById(R.id.businessCenter_info_memberGroup_txt);
		Host.waitFor("the new level", () -> "金卡会员".equals(level.getText().toString()), 20);
	}

	/** Taps the rule and confirms 是否升级？. */
	private static void choose(ListView rules, int position) {
		// getChildAt counts visible rows, so it matches the list position only while the list
		// starts at its first row, as it does here with three rules.
		rules.performItemClick(rules.getChildAt(position), position, position);
		// The confirmation is the latest AlertDialog, and its positive button answers yes.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private void rule(String guid, String need, String cut) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("Guid", guid);
		row.put("BusinessAccount", "demo");
		row.put("MemberGroupGuidBefore", PLAIN);
		row.put("MemberGroupGuidAfter", GOLD);
		row.put("PointNeed", need);
		row.put("PointCut", cut);
		// No lock is taken here; the caller holds the state's monitor.
		backend.state().table("MemberGroupUpgrateRule").add(row);
	}

	private Map<String, String> member(String card) {
		synchronized (backend.state()) {
			return new java.util.HashMap<String, String>(backend.state().row("Member", "CardId", card));
		}
	}
}
