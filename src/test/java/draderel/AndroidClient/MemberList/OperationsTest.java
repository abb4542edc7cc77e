/*
 * Runs each bulk action of the member list through its dialogs, then checks the backend tables.
 * Every test opens the list through MemberListScreen and picks its targets, either by ticking a
 * row or by searching. It starts the action from a button or the 操作 menu and answers each message
 * box in turn. It then reads the Member row and that member's SmsLog, MemberCount and MemberCoupon
 * rows to prove what changed and what did not. The last test feeds every dialog bad input and ends
 * by checking that member 100001 and its rows are unchanged.
 */
package draderel.AndroidClient.MemberList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import draderel.AndroidClient.R;
import draderel.AndroidClient.host.Host;

/**
 * 会员列表: what the screen does to the checked members (or to those the search selects): lock,
 * delete, give points, value, counts or a coupon, send an SMS, extend the expiry.
 */
public class OperationsTest extends MemberListScreen {

	@Test
	public void locksACheckedMemberWithAReasonAndUnlocksIt() {
		openList();
		check("100002");
		// Lock asks a question first. Answering it opens a second box whose view is a text field
		// for the reason, and that box is taken as the latest alert dialog.
		Host.tapMenu(main, R.id.memberlist_main_lock_btn);
		answer("是否锁定当前选中的会员？");
		AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(reason).getView()).setText("挂失");
		reason.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		answer("锁定成功");
		// Only the ticked member changes; 100001 stays unlocked.
		assertEquals("True", member("100002").get("IsLocked"));
		assertEquals("挂失", member("100002").get("LockReason"));
		assertEquals("False", member("100001").get("IsLocked"));
		// A locked member's card number is drawn in red, and the wait covers the list redrawing.
		Host.waitFor("the red row", () -> ((TextView) row("100002").findViewById(R.id.memberlist_lv_ad_tv_01))
				.getCurrentTextColor() == Color.RED, 10);

		// No row is ticked again: the tick on 100002 from the lock step is what unlock acts on, as
		// the final assert shows.
		Host.tapMenu(main, R.id.memberlist_main_unlock_btn);
		answer("是否解锁当前选中的会员？");
		answer("解锁成功");
		assertEquals("False", member("100002").get("IsLocked"));
	}

	@Test
	public void aLongPressPutsTheMemberIntoTheRecycleBin() {
		openList();
		// A long press on a row asks to recycle that one member; no tick is needed.
		pressLong(row("100003"));
		answer("确定要将会员[100003]放入回收站吗?");
		answer("会员[100003]已放入回收站");
		// The wait also requires 100001 to be present, so an empty list during a reload cannot
		// pass the check.
		Host.waitFor("the row to go", () -> !cards().contains("100003") && cards().contains("100001"), 10);
		// The member leaves the Member table, and a row with the same card and name appears in
		// MemberRecycle.
		assertNull(member("100003"));
		synchronized (backend.state()) {
			assertEquals("孙三", backend.state().row("MemberRecycle", "CardId", "100003").get("TrueName"));
		}
	}

	@Test
	public void givesPointsToTheCheckedMember() {
		openList();
		// Points are read before the action, so the expected value is before plus 50, whatever the
		// backend held beforehand.
		int before = Integer.parseInt(member("100001").get("EnablePoint"));
		check("100001");
		operate("赠送积分");
		Dialog dialog = dialogWith(R.id.businesscenter_add_integral_integral);
		// The dialog counts the ticked members, 1 here.
		assertEquals("您将对当前选中的会员( 1 个)赠送积分", text(dialog, R.id.businesscenter_add_point_member_num_tv));
		((EditText) dialog.findViewById(R.id.businesscenter_add_integral_integral)).setText("50");
		((EditText) dialog.findViewById(R.id.businesscenter_add_integral_remark)).setText("周年庆");
		dialog.findViewById(R.id.memberlist_sendintergral_menuConfirm_ok).performClick();
		answer("已为1位会员赠送积分50");
		assertEquals(String.valueOf(before + 50), member("100001").get("EnablePoint"));

		search("100001");
		waitForCards(Arrays.asList("100001"));
		// The list's fourth column shows the points with two decimals, so the row reads before+50
		// followed by .00.
		assertEquals((before + 50) + ".00", Host.text(main, R.id.memberlist_lv_ad_tv_04));
	}

	@Test
	public void givesStoredValueWithAnSms() {
		openList();
		check("100002");
		operate("赠送储值");
		Dialog dialog = dialogWith(R.id.memberlist_sendvalue_value_ed);
		((EditText) dialog.findViewById(R.id.memberlist_sendvalue_value_ed)).setText("100");
		((EditText) dialog.findViewById(R.id.memberlist_sendvalue_get_value_ed)).setText("0");
		((CheckBox) dialog.findViewById(R.id.memberlist_sendvalue_issendsms_ch)).setChecked(true);
		dialog.findViewById(R.id.memberlist_sendvalue_menuConfirm_ok).performClick();
		answer("已为1位会员赠送储值100元");
		// Ending at 180.00 after a gift of 100 means 100002 held 80.00 before. 100001 is unticked
		// and keeps 500.00.
		assertEquals("180.00", member("100002").get("EnableValue"));
		assertEquals("500.00", member("100001").get("EnableValue"));
		// With the SMS box ticked, the message logged for 100002 carries its new balance.
		assertTrue(rowsOf("SmsLog", "100002").get(0).get("Content").contains("180.00"));
	}

	@Test
	public void givesCountsOfAGoodsItem() {
		openList();
		check("100001");
		operate("赠送次数");
		Dialog dialog = dialogWith(R.id.memberlist_sendcount_dialog_no_sp);
		Spinner goods = (Spinner) dialog.findViewById(R.id.memberlist_sendcount_dialog_no_sp);
		// The selection waits until the spinner holds three goods items, so that position 1
		// exists.
		Host.waitFor("the goods items", () -> goods.getAdapter().getCount() == 3, 10);
		goods.setSelection(1);
		((EditText) dialog.findViewById(R.id.memberlist_sendcount_dialog_time_editText)).setText("3");
		// Add puts the chosen item and its count into the dialog's own list. Idling the looper
		// lets that list refresh before it is read.
		dialog.findViewById(R.id.memberlist_sendcount_dialog_add_btn).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("染发"), Host.texts(dialog.findViewById(R.id.memberlist_sendcount_dialog_lv), R.id.groupCountName_txt));
		dialog.findViewById(R.id.memberlist_sendcount_menuConfirm_ok).performClick();
		answer("已为1位会员赠送次数");
		List<Map<String, String>> counts = rowsOf("MemberCount", "100001");
		assertEquals(1, counts.size());
		assertEquals("染发", counts.get(0).get("GoodsItemName"));
		assertEquals("3", counts.get(0).get("Count"));
		// This dialog sets no expiry, so DurationTime is stored empty.
		assertEquals("", counts.get(0).get("DurationTime"));
	}

	@Test
	public void sendsTwoCouponsPickedFromTheList() {
		openList();
		check("100002");
		Host.tapMenu(main, R.id.memberlist_main_coupon);
		// The coupon button first shows the first coupon, 满100减10. Tapping it opens a second
		// dialog listing the coupons, where row 1 is 8折券.
		final Dialog dialog = dialogWith(R.id.memberlist_sendcoupon_template_btn);
		Host.waitFor("the first coupon", () -> "满100减10".equals(text(dialog, R.id.memberlist_sendcoupon_template_btn)), 10);
		dialog.findViewById(R.id.memberlist_sendcoupon_template_btn).performClick();
		Dialog coupons = dialogWith(R.id.member_group_view_03_dialog_listview);
		ListView couponList = (ListView) coupons.findViewById(R.id.member_group_view_03_dialog_listview);
		couponList.performItemClick(null, 1, 1);
		Host.waitFor("the coupon picked", () -> "8折券".equals(text(dialog, R.id.memberlist_sendcoupon_template_btn)), 10);
		((EditText) dialog.findViewById(R.id.memberlist_sendcoupon_sendNum_tv).findViewById(R.id.count_edt)).setText("2");
		// The count field is found inside the count widget's view. A count of 2 gives two
		// MemberCoupon rows and a SendCount of 2 on the coupon.
		dialog.findViewById(R.id.memberlist_sendcoupon_menuConfirm_ok).performClick();
		answer("已向1位会员发送电子劵[8折券]2张");
		List<Map<String, String>> sent = rowsOf("MemberCoupon", "100002");
		assertEquals(2, sent.size());
		assertEquals("8折券", sent.get(0).get("Title"));
		synchronized (backend.state()) {
			assertEquals("2", backend.state().row("Coupon", "Title", "8折券").get("SendCount"));
		}
	}

	@Test
	public void sendsATemplatedSmsToTheMembersTheSearchFinds() {
		openList();
		// Nothing is ticked, so the SMS goes to whoever the search for 赵 finds, and the dialog
		// names the search instead of a count.
		search("赵");
		waitForCards(Arrays.asList("100001"));
		Host.tapMenu(main, R.id.memberlist_main_sms_btn);
		Dialog dialog = dialogWith(R.id.memberlist_sendsms_sms_template_sp);
		assertEquals("您将对[卡号，姓名或者手机号为[赵]]的会员发送短信", text(dialog, R.id.memberlist_sendsms_sendNum_tv));
		Spinner templates = (Spinner) dialog.findViewById(R.id.memberlist_sendsms_sms_template_sp);
		Host.waitFor("the templates", () -> templates.getAdapter().getCount() == 3, 10);
		// Position 1 of the three templates fills the content field with its text. Sending stores
		// that text unchanged in SmsLog.
		templates.setSelection(1);
		Host.waitFor("the template's text", () -> text(dialog, R.id.memberlist_sendsms_smsContent_tv).startsWith("亲爱的会员"), 10);
		dialog.findViewById(R.id.memberlist_sendsms_menuConfirm_ok).performClick();
		answer("已向1位会员发送短信");
		String template = "亲爱的会员，祝您生日快乐！生日当天到店消费享8折。";
		assertEquals(template, rowsOf("SmsLog", "100001").get(0).get("Content"));
		// 100002 is outside the search and gets no row with that text.
		for (Map<String, String> other : rowsOf("SmsLog", "100002")) {
			assertTrue(!template.equals(other.get("Content")));
		}
	}

	@Test
	public void extendsTheCheckedMemberByAYear() {
		openList();
		check("100002");
		operate("批量延期");
		Dialog dialog = dialogWith(R.id.memberlist_adddurationdate_dialog_data_sp);
		((Spinner) dialog.findViewById(R.id.memberlist_adddurationdate_dialog_data_sp)).setSelection(1); // 年
		// The expected date is today plus one calendar year, in yyyy-MM-dd, which the dialog's
		// date view must show before OK is tapped.
		Calendar nextYear = Calendar.getInstance();
		nextYear.add(Calendar.YEAR, 1);
		final String date = new SimpleDateFormat("yyyy-MM-dd").format(nextYear.getTime());
		Host.waitFor("the new date", () -> date.equals(text(dialog, R.id.memberlist_adddurationdate_dialog_timeview_time_tv)), 10);
		dialog.findViewById(R.id.memberlist_adddurationdate_dialog_menuConfirm_ok).performClick();
		answer("已为1位会员延期至" + date);
		assertEquals(date, member("100002").get("DurationTime"));
		// 100001 is not ticked and keeps 2099-12-31.
		assertEquals("2099-12-31", member("100001").get("DurationTime"));
	}

	@Test
	public void withNothingCheckedTheExtensionGoesToTheMembersTheSearchFinds() {
		openList();
		search("钱");
		waitForCards(Arrays.asList("100002"));
		operate("批量延期");
		Dialog dialog = dialogWith(R.id.memberlist_adddurationdate_dialog_data_sp);
		// With no row ticked, the dialog names the search as its target.
		assertEquals("您将对[卡号，姓名或者手机号为[钱]]的会员批量延期", text(dialog, R.id.memberlist_adddurationdate_dialog_select_meno_tv));
		((Spinner) dialog.findViewById(R.id.memberlist_adddurationdate_dialog_data_sp)).setSelection(3); // 月
		Calendar nextMonth = Calendar.getInstance();
		// Calendar.add rolls the month forward and clamps the day, so day 31 becomes the last day
		// of a shorter next month.
		nextMonth.add(Calendar.MONTH, 1);
		final String date = new SimpleDateFormat("yyyy-MM-dd").format(nextMonth.getTime());
		Host.waitFor("the new date", () -> date.equals(text(dialog, R.id.memberlist_adddurationdate_dialog_timeview_time_tv)), 10);
		dialog.findViewById(R.id.memberlist_adddurationdate_dialog_menuConfirm_ok).performClick();
		answer("已为1位会员延期至" + date);
		assertEquals(date, member("100002").get("DurationTime"));
		assertEquals("2099-12-31", member("100001").get("DurationTime"));
	}

	@Test
	public void whatTheDialogsCheckIsRefused() {
		// The member's row and its row counts are taken before the list opens. Any change made by
		// a refused dialog then shows in the final comparison.
		String before = member("100001").toString();
		int sms = rowsOf("SmsLog", "100001").size();
		int counts = rowsOf("MemberCount", "100001").size();
		int coupons = rowsOf("MemberCoupon", "100001").size();
		openList();
		// An empty search is refused with its own box.
		search("");
		answer("输入不能为空!");

		check("100001");
		operate("赠送积分");
		Dialog points = dialogWith(R.id.businesscenter_add_integral_integral);
		// OK with an empty points field is refused. Cancel then closes the dialog, so the next
		// action can open its own.
		points.findViewById(R.id.memberlist_sendintergral_menuConfirm_ok).performClick();
		answer("积分输入有误!");
		points.findViewById(R.id.memberlist_sendintergral_menuConfirm_cancel).performClick();

		operate("赠送储值");
		Dialog value = dialogWith(R.id.memberlist_sendvalue_value_ed);
		// Value checks go one field at a time: first the gift amount, then, once 10 is typed, the
		// amount received.
		value.findViewById(R.id.memberlist_sendvalue_menuConfirm_ok).performClick();
		answer("赠送储值输入有误!");
		((EditText) value.findViewById(R.id.memberlist_sendvalue_value_ed)).setText("10");
		value.findViewById(R.id.memberlist_sendvalue_menuConfirm_ok).performClick();
		answer("实收金额输入有误!");
		value.findViewById(R.id.memberlist_sendvalue_menuConfirm_cancel).performClick();

		operate("赠送次数");
		Dialog items = dialogWith(R.id.memberlist_sendcount_menuConfirm_ok);
		// OK with no goods item added to the list is refused.
		items.findViewById(R.id.memberlist_sendcount_menuConfirm_ok).performClick();
		answer("赠送消费项目不能为空!");

		// The SMS dialog checks the content first. With timed sending ticked, it then checks the
		// send time.
		Host.tapMenu(main, R.id.memberlist_main_sms_btn);
		Dialog text = dialogWith(R.id.memberlist_sendsms_smsContent_tv);
		text.findViewById(R.id.memberlist_sendsms_menuConfirm_ok).performClick();
		answer("短信内容不能为空!");
		((EditText) text.findViewById(R.id.memberlist_sendsms_smsContent_tv)).setText("周末会员日");
		((CheckBox) text.findViewById(R.id.memberlist_sendsms_timingSend_ch)).setChecked(true);
		text.findViewById(R.id.memberlist_sendsms_menuConfirm_ok).performClick();
		answer("定时发送时间不能为空!");
		text.findViewById(R.id.memberlist_sendsms_menuConfirm_cancel).performClick();

		// A search with no match empties the list and shows the no-data view. With no member to
		// act on, lock is refused at once.
		search("无此会员");
		Host.waitFor("the empty list", () -> cards().isEmpty()
				&& main.findViewById(R.id.memberlist_main_no_data).getVisibility() == android.view.View.VISIBLE, 10);
		Host.tapMenu(main, R.id.memberlist_main_lock_btn);
		answer("没有可选会员，无法操作!");

		// Comparing the whole row's toString catches a change to any field.
		assertEquals(before, member("100001").toString());
		assertEquals(Arrays.asList(sms, counts, coupons), Arrays.asList(rowsOf("SmsLog", "100001").size(),
				rowsOf("MemberCount", "100001").size(), rowsOf("MemberCoupon", "100001").size()));
	}

	/**
	 * Reads the text of a dialog view. The TextView cast also covers EditText and Button, which
	 * extend it.
	 */
	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
