/*
 * Checks that the level screens refuse bad input and leave the backend as it was. The cases are a
 * new level with an empty name or a discount over 100%, deleting a level that members still hold,
 * and an upgrade rule whose before and after levels are the same. The test reuses
 * MemberLevelsTest's helpers for typing, confirming alerts and reading MemberGroup rows. After
 * each refusal it asserts that the backend table is unchanged and that the screen is still open.
 */
package draderel.AndroidClient.MemberGroup;

import static draderel.AndroidClient.MemberGroup.MemberLevelsTest.boxText;
import static draderel.AndroidClient.MemberGroup.MemberLevelsTest.confirm;
import static draderel.AndroidClient.MemberGroup.MemberLevelsTest.level;
import static draderel.AndroidClient.MemberGroup.MemberLevelsTest.shown;
import static draderel.AndroidClient.MemberGroup.MemberLevelsTest.tapDelete;
import static draderel.AndroidClient.MemberGroup.MemberLevelsTest.type;
import static draderel.AndroidClient.MemberGroup.MemberLevelsTest.typeBox;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

public class LevelFormChecksTest extends AppTest {

	@Test
	public void theLevelFormRefusesAnEmptyNameAndADiscountOutOfRange() {
		MainGroupAct group = loginAsAdmin();
		final Main main = (Main) openTile(group, "会员级别");
		final ListView list = (ListView) main.findViewById(R.id.menbergroup_listview);
		Host.waitFor("the levels", () -> list.getAdapter().getCount() == 2, 10);
		Host.tapMenu(main, R.id.menuConfirm_add_menbergroup_btn);
		MemberGroupInfo info = (MemberGroupInfo) shown(group, MemberGroupInfo.class);

		Host.tapMenu(info, R.id.membergroupinfo_menuSave);
		// The failure alert is the latest one, so the empty-name message shown alongside it is
		// found by scanning every shown dialog.
		confirm("新建会员级别失败");
		assertTrue(messages().contains("级别名称不能为空!"));

		typeBox(info, R.id.membergroupinfo_01_discount_box, "-10");
		// A negative discount is not kept: the box shows 0 instead of -10.
		assertEquals("0", boxText(info, R.id.membergroupinfo_01_discount_box));

		type(info, R.id.membergroupinfo_01_name_tv, "钻石会员");
		// The box accepts 150; only saving refuses it, through a toast.
		typeBox(info, R.id.membergroupinfo_01_discount_box, "150");
		Host.tapMenu(info, R.id.membergroupinfo_menuSave);
		confirm("新建会员级别失败");
		assertEquals("折扣比例不能大于100%", ShadowToast.getTextOfLatestToast());
		assertNull(level("钻石会员"));
		assertEquals(info, group.getLocalActivityManager().getCurrentActivity());
		synchronized (backend.state()) {
			// Still the two levels the list started with.
			assertEquals(2, backend.state().rows("MemberGroup", "BusinessAccount", "demo").size());
		}
	}

	@Test
	public void aLevelThatMembersHoldIsKeptAndAnUpgradeToTheSameLevelIsRefused() {
		MainGroupAct group = loginAsAdmin();
		final Main main = (Main) openTile(group, "会员级别");
		final ListView list = (ListView) main.findViewById(R.id.menbergroup_listview);
		Host.waitFor("the levels", () -> Host.texts(list, R.id.goodsTypeName_txt).size() == 2, 10);
		Host.swipeLeft(list, 0);
		tapDelete(list, 0);
		confirm("是否删除【普通会员】?");
		// The delete is asked first and then refused, so the level and both list rows remain.
		confirm("该级别下还有会员，不能删除");
		assertNotNull(level("普通会员"));
		assertEquals(2, list.getAdapter().getCount());

		Host.tapMenu(main, R.id.menuConfirm_add_menbergroup_update_rule_btn);
		MemberGroupRule screen = (MemberGroupRule) shown(group, MemberGroupRule.class);
		Host.tapMenu(screen, R.id.menuConfirm_add_membergrouprule_btn);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((Spinner) dialog.findViewById(R.id.membergrouprule_dialog_view_after_sp)).setSelection(0);
		((EditText) dialog.findViewById(R.id.membergrouprule_dialog_view_need_ed)).setText("1000");
		((EditText) dialog.findViewById(R.id.membergrouprule_dialog_view_cut_ed)).setText("0");
		// The after level was set to the first spinner entry, and the refusal shows that this
		// equals the before level.
		dialog.findViewById(R.id.membergrouprule_dialog_view_ok_btn).performClick();
		Host.waitFor("the refusal", () -> "升级前、后的会员级别不能一样！".equals(Host.message(ShadowAlertDialog.getLatestAlertDialog())), 5);
		// The refusal leaves the rule dialog open and saves no upgrade rule.
		assertTrue(dialog.isShowing());
		synchronized (backend.state()) {
			assertTrue(backend.state().rows("MemberGroupUpgrateRule").isEmpty());
		}
	}

	/** The messages of the alert dialogs shown so far. */
	private static List<String> messages() {
		// Messages keep the order in which the dialogs were shown; dialogs that are not alerts are
		// skipped.
		List<String> messages = new ArrayList<String>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog) {
				messages.add(Host.message((AlertDialog) dialog));
			}
		}
		return messages;
	}
}
