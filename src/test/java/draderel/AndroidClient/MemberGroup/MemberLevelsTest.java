/*
 * Exercises the 会员级别 screens end to end against a backend that starts with two levels, 普通会员 and
 * 金卡会员. It adds and swipe-deletes a level, edits 金卡会员 across its rule tabs, and adds a recharge
 * rule that is refused because the level vanished on the backend. The static helpers are shared
 * with LevelFormChecksTest. Each one polls with Host.waitFor first, because the form's tab pages
 * and the server replies arrive later, and then types, taps or confirms. level and rows read the
 * backend state under its lock, so the checks see what the screen saved and not what it shows.
 */
package draderel.AndroidClient.MemberGroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

public class MemberLevelsTest extends AppTest {

	/**
	 * The MemberGroupGuid that rows filters on, for the 金卡会员 level.
	 */
	static final String GOLD = "3a1f0c00-0000-4000-8000-000000000002";

	@Test
	public void aNewLevelIsListedWithItsDiscountAndIsDeletedBySwipingItsRow() {
		MainGroupAct group = loginAsAdmin();
		final Main main = (Main) openTile(group, "会员级别");
		final ListView list = (ListView) main.findViewById(R.id.menbergroup_listview);
		Host.waitFor("the levels", () -> Host.texts(list, R.id.goodsTypeName_txt).size() == 2, 10);
		assertEquals("[普通会员, 金卡会员]", Host.texts(list, R.id.goodsTypeName_txt).toString());
		// Discounts are listed as percents, so a stored rate of 0.9 shows as 90%.
		assertEquals("[100%, 90%]", Host.texts(list, R.id.goodsTypeMeno_txt).toString());

		Host.tapMenu(main, R.id.menuConfirm_add_menbergroup_btn);
		MemberGroupInfo info = (MemberGroupInfo) shown(group, MemberGroupInfo.class);
		type(info, R.id.membergroupinfo_01_name_tv, "银卡会员");
		typeBox(info, R.id.membergroupinfo_01_discount_box, "95");
		typeBox(info, R.id.membergroupinfo_01_point_box, "120");
		type(info, R.id.membergroupinfo_01_card_point_ed, "20");
		Host.tapMenu(info, R.id.membergroupinfo_menuSave);
		confirm("新建会员级别成功");
		Host.waitFor("the new level in the list", () -> Host.texts(list, R.id.goodsTypeName_txt).contains("银卡会员"), 10);
		assertEquals("95%", Host.texts(list, R.id.goodsTypeMeno_txt).get(2));
		Map<String, String> silver = level("银卡会员");
		// The percent boxes are stored as rates: 95 becomes 0.95 and the point box's 120 becomes
		// 1.2, while the card price stays 20.
		assertEquals("0.95", silver.get("DiscountRate"));
		assertEquals("1.2", silver.get("PointRate"));
		assertEquals("20", silver.get("CardPrice"));

		// The new level was appended at position 2, after the two existing ones.
		Host.swipeLeft(list, 2);
		tapDelete(list, 2);
		confirm("是否删除【银卡会员】?");
		confirm("删除成功");
		Host.waitFor("the list without it", () -> Host.texts(list, R.id.goodsTypeName_txt).size() == 2, 10);
		assertNull(level("银卡会员"));
	}

	@Test
	public void aLevelIsEditedWithItsRechargeCountAndCouponRules() {
		MainGroupAct group = loginAsAdmin();
		final ListView list = (ListView) openTile(group, "会员级别").findViewById(R.id.menbergroup_listview);
		final MemberGroupInfo info = openGold(group, list);
		// The form shows the stored rates as percents: 0.9 as 90 and 1.5 as 150.
		assertEquals("90", boxText(info, R.id.membergroupinfo_01_discount_box));
		assertEquals("150", boxText(info, R.id.membergroupinfo_01_point_box));
		typeBox(info, R.id.membergroupinfo_01_discount_box, "85");
		type(info, R.id.membergroupinfo_01_member_rigth_ed, "生日双倍积分");

		// 充值规则 and 快速充值 are saved as soon as they are added
		addRechargeRule(info);
		final ListView rules = (ListView) find(info, R.id.membergroupinfo_04_lv);
		// The total gift adds the first bonus to the returns, 20 + 3 × 10 = 50, and the first
		// credit is 100 + 20 = 120.
		final String rule = "充值 100 元，首次到账 120 元和 5 积分，后续每隔 30 天，每次赠送 10 元，共返赠 3 次，合计赠送 50 元。";
		Host.waitFor("the rule as the server words it", () -> rules.getAdapter().getCount() == 1
				&& rule.equals(((Map<?, ?>) rules.getAdapter().getItem(0)).get("RuleName")), 10);
		// The MemberGroupValueRule row for 金卡会员 already exists before the level itself is saved.
		assertEquals(1, rows("MemberGroupValueRule").size());

		find(info, R.id.membergroupinfo_btn3).performClick();
		type(info, R.id.membergroupinfo_05_tv_01, "100");
		type(info, R.id.membergroupinfo_05_tv_02, "500");
		typeBox(info, R.id.membergroupinfo_05_nb, "10");
		find(info, R.id.membergroupinfo_05_add_btn).performClick();
		Host.waitFor("the saved quick recharge", () -> rows("MemberGroupShortValueRule").size() == 1, 10);
		Map<String, String> quick = rows("MemberGroupShortValueRule").get(0);
		// The three quick-recharge fields map, in the order typed, to ValueBegin, ValueEnd and
		// PresentationRate.
		assertEquals("100|500|10", quick.get("ValueBegin") + "|" + quick.get("ValueEnd") + "|" + quick.get("PresentationRate"));

		// 初始计次 and 初始电子劵 are kept on the screen until the level is saved
		find(info, R.id.membergroupinfo_btn4).performClick();
		final Spinner goods = (Spinner) find(info, R.id.membergroupinfo_02_no_sp);
		Host.waitFor("the goods items", () -> goods.getAdapter().getCount() == 3, 10);
		goods.setSelection(1); // 染发
		final ListView counts = (ListView) find(info, R.id.membergroupinfo_02_no_lv);
		// no count, or none at all, adds no row
		find(info, R.id.membergroupinfo_02_add_btn).performClick();
		// After the empty attempt, a count of 0 is tried; only this second attempt draws a toast,
		// and neither one adds a row.
		type(info, R.id.membergroupinfo_02_time_ed, "0");
		find(info, R.id.membergroupinfo_02_add_btn).performClick();
		Host.waitFor("the refusal", () -> "次数必须大于0!".equals(ShadowToast.getTextOfLatestToast()), 5);
		assertEquals(0, counts.getAdapter().getCount());
		type(info, R.id.membergroupinfo_02_time_ed, "5");
		((Spinner) find(info, R.id.membergroupinfo_02_term_sp)).setSelection(3); // 月
		// Choosing a term unit fills the length field with 1, which is then replaced by 6.
		Host.waitFor("the term", () -> "1".equals(Host.text(info, R.id.membergroupinfo_02_term_editText)), 5);
		type(info, R.id.membergroupinfo_02_term_editText, "6");
		find(info, R.id.membergroupinfo_02_add_btn).performClick();
		Host.waitFor("the count row", () -> Host.texts(counts, R.id.groupCountName_txt).equals(Arrays.asList("染发")), 5);
		assertEquals("[5]", Host.texts(counts, R.id.groupCountTimes_txt).toString());
		assertEquals("[6 月]", Host.texts(counts, R.id.groupCountTerm_txt).toString());

		find(info, R.id.membergroupinfo_btn5).performClick();
		Host.waitFor("the coupons", () -> "满100减10".equals(Host.text(info, R.id.membergroupinfo_03_tv)), 10);
		// The field starts on 满100减10; tapping it opens a picker whose item 1 sets 8折券.
		find(info, R.id.membergroupinfo_03_tv).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((ListView) picker.findViewById(R.id.member_group_view_03_dialog_listview)).performItemClick(null, 1, 1);
		Host.waitFor("the picked coupon", () -> "8折券".equals(Host.text(info, R.id.membergroupinfo_03_tv)), 5);
		typeBox(info, R.id.membergroupinfo_03_num_box, "2");
		find(info, R.id.membergroupinfo_03_add_btn).performClick();
		final ListView coupons = (ListView) find(info, R.id.membergroupinfo_03_lv);
		Host.waitFor("the coupon row", () -> Host.texts(coupons, R.id.groupName_txt).equals(Arrays.asList("8折券  2 张")), 5);

		Host.tapMenu(info, R.id.membergroupinfo_menuSave);
		confirm("保存会员级别成功");
		Map<String, String> gold = level("金卡会员");
		assertEquals("0.85", gold.get("DiscountRate"));
		// PointRate keeps its 1.5, since only the discount box changed.
		assertEquals("1.5", gold.get("PointRate"));
		assertEquals("生日双倍积分", gold.get("MemberRight"));
		// HasInitCount is True because a count row was held on screen when the level was saved.
		assertEquals("True", gold.get("HasInitCount"));
		Map<String, String> count = rows("MemberGroupCount").get(0);
		// Spinner position 3 is stored as DurationDateType 3, together with the typed count 5 and
		// duration 6.
		assertEquals("7f5c3b00-0000-4000-8000-000000000002|5|6|3", count.get("GoodsItemGuid") + "|" + count.get("Count") + "|"
				+ count.get("Duration") + "|" + count.get("DurationDateType"));
		Map<String, String> coupon = rows("MemberGroupCoupon").get(0);
		assertEquals("1a0f0e00-0000-4000-8000-000000000002|2", coupon.get("CouponGuid") + "|" + coupon.get("Count"));
		// Back returns to the list, which must show the new 85% once it reloads.
		group.findViewById(R.id.btnBack).performClick();
		Host.waitFor("the list with the new discount", () -> Host.texts(list, R.id.goodsTypeMeno_txt).contains("85%"), 10);
	}

	@Test
	public void aRechargeRuleRefusedForALevelDeletedMeanwhileStaysListedWithItsRefundsAddedUp() {
		MainGroupAct group = loginAsAdmin();
		MemberGroupInfo info = openGold(group, (ListView) openTile(group, "会员级别").findViewById(R.id.menbergroup_listview));
		// another till deletes the level meanwhile
		Map<String, String> gold = level("金卡会员");
		synchronized (backend.state()) {
			// Removing the row makes the server answer the next rule with 会员级别不存在.
			backend.state().table("MemberGroup").remove(gold);
		}

		addRechargeRule(info);
		Host.waitFor("the refusal", () -> "会员级别不存在".equals(ShadowToast.getTextOfLatestToast()), 10);
		synchronized (backend.state()) {
			// Puts the same row back into the table.
			backend.state().table("MemberGroup").add(gold);
		}
		ListView rules = (ListView) find(info, R.id.membergroupinfo_04_lv);
		assertEquals(1, rules.getAdapter().getCount());
		// The row stays listed even though the server refused it; its wording has 120.0 and 50.0
		// where the saved rule in the edit test reads 120 and 50.
		assertEquals("充值 100 元，首次到账 120.0 元和 5 积分，后续每隔 30 天，每次赠送 10 元，共返赠 3 次，合计赠送 50.0 元。",
				((Map<?, ?>) rules.getAdapter().getItem(0)).get("RuleName"));
	}

	/** Adds on the 充值规则 tab: top up 100, 20 and 5 points at once, then 10 every 30 days, 3 times. */
	private static void addRechargeRule(MemberGroupInfo info) {
		// Opens the 充值规则 tab, whose fields exist only once its page is up; find waits for each of
		// them.
		find(info, R.id.membergroupinfo_btn2).performClick();
		type(info, R.id.membergroupinfo_04_tv_01, "100");
		type(info, R.id.membergroupinfo_04_tv_02, "20");
		type(info, R.id.membergroupinfo_04_tv_03, "5");
		type(info, R.id.membergroupinfo_04_tv_04, "30");
		type(info, R.id.membergroupinfo_04_tv_05, "10");
		type(info, R.id.membergroupinfo_04_tv_06, "3");
		find(info, R.id.membergroupinfo_04_add_btn).performClick();
	}

	/** Opens 金卡会员 from the levels list and waits for its form. */
	private static MemberGroupInfo openGold(MainGroupAct group, final ListView list) {
		Host.waitFor("the levels", () -> list.getAdapter().getCount() == 2, 10);
		// Position 1 is 金卡会员, the second of the two listed levels.
		list.performItemClick(null, 1, 1);
		final MemberGroupInfo info = (MemberGroupInfo) shown(group, MemberGroupInfo.class);
		// The name field may not exist until the pager builds its page, hence the null check
		// before its text is read.
		Host.waitFor("the level's base info", () -> info.findViewById(R.id.membergroupinfo_01_name_tv) != null
				&& "金卡会员".equals(Host.text(info, R.id.membergroupinfo_01_name_tv)), 10);
		return info;
	}

	static Activity shown(final MainGroupAct group, final Class<?> screen) {
		// Waits until the group's current child activity is an instance of that class, then
		// returns it.
		Host.waitFor(screen.getSimpleName(), () -> screen.isInstance(group.getLocalActivityManager().getCurrentActivity()), 10);
		return group.getLocalActivityManager().getCurrentActivity();
	}

	/** The view of the screen with that id, once the screen's pager has put its page up. */
	static View find(final Activity screen, final int id) {
		// Polls with a limit of 5 passed to Host.waitFor, then looks the view up again to return
		// it.
		Host.waitFor("view " + id, () -> screen.findViewById(id) != null, 5);
		return screen.findViewById(id);
	}

	/**
	 * Sets the text of the EditText with that id, after find has waited for it to appear.
	 */
	static void type(Activity screen, int id, String text) {
		((EditText) find(screen, id)).setText(text);
	}

	/** Types into the field of a NumericBox or PercentBox. */
	static void typeBox(Activity screen, int id, String text) {
		((EditText) find(screen, id).findViewById(R.id.count_edt)).setText(text);
	}

	static String boxText(Activity screen, int id) {
		// Reads the inner count_edt, the same field that typeBox writes.
		return ((EditText) find(screen, id).findViewById(R.id.count_edt)).getText().toString();
	}

	/** Taps the delete button of the open swipe menu of the row. */
	static void tapDelete(ListView list, int position) {
		// ListView children are only the visible rows, so the adapter position is shifted by the
		// first visible one.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		row.findViewById(0).performClick();
	}

	/** Waits for an alert with that message and taps its first button (the dialog answers it on the main looper). */
	static void confirm(final String message) {
		Host.waitFor(message, () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& message.equals(Host.message(ShadowAlertDialog.getLatestAlertDialog())), 10);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the queued main looper work so the button's handler, and any alert it opens, take
		// effect before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Map<String, String> level(String name) {
		synchronized (backend.state()) {
			// Null when the demo account has no level with that name, which the delete checks
			// assert.
			return backend.state().row("MemberGroup", "BusinessAccount", "demo", "GroupName", name);
		}
	}

	static List<Map<String, String>> rows(String table) {
		synchronized (backend.state()) {
			// Rows of the table that belong to 金卡会员.
			return backend.state().rows(table, "MemberGroupGuid", GOLD);
		}
	}
}
