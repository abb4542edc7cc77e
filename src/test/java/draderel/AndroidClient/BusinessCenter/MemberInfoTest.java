/*
 * Each test reaches the member screen by reading a card. One test checks the shown details and the
 * consumption records tab. The others drive operations from the 操作 menu: giving points, extending
 * the expiry and changing the password. Each of these is first refused on bad input and then
 * accepted, and the backend's Member row is compared after each step. openMember logs in again for
 * every test, and operation passes the work to OperationsTest and casts what it returns to the
 * dialog that opened.
 */
package draderel.AndroidClient.BusinessCenter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/**
 * The member information centre (会员信息): a member read on the card-reading screen is shown with
 * details, level, balance and points; the operations of the 操作 menu change the member.
 */
public class MemberInfoTest extends AppTest {

	private static final String ZHAO = "9c2d4e00-0000-4000-8000-000000000001";

	@Before
	public void sounds() {
		// Runs before every test in this class, so Host.playSounds applies to all of them.
		Host.playSounds();
	}

	@Test
	public void aReadMemberIsShownWithDetailsLevelBalanceAndPoints() {
		final Activity info = openMember("100001");
		// The member's guid reaches the screen as the memberGuid intent extra.
		assertEquals(ZHAO, info.getIntent().getStringExtra("memberGuid"));
		assertEquals("100001", Host.text(info, R.id.businessCenter_info_cardId_txt));
		assertEquals("金卡会员", Host.text(info, R.id.businessCenter_info_memberGroup_txt));
		assertEquals("500.00", Host.text(info, R.id.businessCenter_info_value_txt));
		assertEquals("1200", Host.text(info, R.id.businessCenter_info_point_txt));
		assertEquals("13600000001", Host.text(info, R.id.businessCenter_info_mobile_edt));
		assertEquals("总店", Host.text(info, R.id.businessCenter_info_reg_shop_tv));
		// The level spinner is filled later, so its count of 2 is awaited before its selection is
		// read.
		Host.waitFor("the levels", () -> ((Spinner) info.findViewById(R.id.businessCenter_info_level_spinner)).getCount() == 2, 20);
		assertEquals("金卡会员", ((Spinner) info.findViewById(R.id.businessCenter_info_level_spinner)).getSelectedItem());
		assertEquals("男", ((Spinner) info.findViewById(R.id.businessCenter_info_sex_spinner)).getSelectedItem());

		info.findViewById(R.id.btn2).performClick();
		final View root = info.getWindow().getDecorView();
		// The record rows are searched in the same activity's decor view. Waiting for both rows
		// ensures the list is filled before the order is compared.
		Host.waitFor("the consumption records", () -> Host.texts(root, R.id.billNumber_tv).size() == 2, 20);
		assertEquals(Arrays.asList("20240105150000004", "20240105112000002"), Host.texts(root, R.id.billNumber_tv));
		assertEquals(Arrays.asList("储值扣费", "消费收银"), Host.texts(root, R.id.type_tv));
		assertEquals(Arrays.asList("20.00", "108.00"), Host.texts(root, R.id.totalMoney_tv));
	}

	@Test
	public void givenPointsAreAddedToTheMemberAndEmptyOrWrongPointsAreRefused() {
		final Activity info = openMember("100002");
		Dialog give = operation(info, 4);
		give.findViewById(R.id.memberlist_sendintergral_menuConfirm_ok).performClick();
		// The empty entry is refused with a message, and the same dialog is then used to try -5.
		Host.waitForMessage("请输入赠送积分值", 5).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		((EditText) give.findViewById(R.id.businesscenter_add_integral_integral)).setText("-5");
		give.findViewById(R.id.memberlist_sendintergral_menuConfirm_ok).performClick();
		Host.waitForMessage("赠送积分必须大于0", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Neither refusal changed the 300 points.
		assertEquals("300", member("100002").get("EnablePoint"));

		give = operation(info, 4);
		((EditText) give.findViewById(R.id.businesscenter_add_integral_integral)).setText("50");
		give.findViewById(R.id.memberlist_sendintergral_menuConfirm_ok).performClick();
		Host.waitForMessage("操作成功！", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// 300 plus the 50 given makes 350.
		assertEquals("350", member("100002").get("EnablePoint"));
	}

	@Test
	public void anExtendedExpiryIsKeptAndShownAndAnUnreadableDateIsRefused() {
		final Activity info = openMember("100003");
		Dialog postpone = operation(info, 3);
		assertEquals("2099-12-31", ((EditText) postpone.findViewById(R.id.editText2)).getText().toString());
		EditText newTime = (EditText) postpone.findViewById(R.id.editText_4);
		// A month of 13 and a day of 40 cannot form a date, so the save is refused and
		// DurationTime keeps its value.
		newTime.setText("2100-13-40");
		postpone.findViewById(R.id.business_center_postpone_menuConfirm_ok).performClick();
		Host.waitForMessage("延期日期不正确！", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("2099-12-31", member("100003").get("DurationTime"));

		postpone = operation(info, 3);
		((EditText) postpone.findViewById(R.id.editText_3)).setText("1");
		assertEquals("年", ((Spinner) postpone.findViewById(R.id.spinner_date)).getSelectedItem());
		assertEquals("2100-12-31", ((EditText) postpone.findViewById(R.id.editText_4)).getText().toString());
		postpone.findViewById(R.id.business_center_postpone_menuConfirm_ok).performClick();
		Host.waitForMessage("延期成功！", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("2100-12-31", member("100003").get("DurationTime"));
		final TextView shown = (TextView) info.findViewById(R.id.businessCenter_info_durationTime_txt);
		// The member screen's expiry text changes after the dialog closes, so it is waited on.
		Host.waitFor("the new expiry", () -> "2100-12-31".equals(shown.getText().toString()), 20);
	}

	@Test
	public void aChangedPasswordIsKeptAndAMismatchOrAWrongOldPasswordIsRefused() {
		synchronized (backend.state()) {
			// The password is set directly in the backend so that the old-password check has a
			// known value to test against.
			backend.state().row("Member", "CardId", "100001").put("Password", "111111");
		}
		final Activity info = openMember("100001");
		Dialog change = operation(info, 11);
		((EditText) change.findViewById(R.id.dlg_old)).setText("111111");
		((EditText) change.findViewById(R.id.dlg_new)).setText("222222");
		((EditText) change.findViewById(R.id.dlg_dup)).setText("333333");
		change.findViewById(R.id.business_center_reset_password_menuConfirm_ok).performClick();
		// The new and repeated passwords differ, so the save stops with this message.
		Host.waitForMessage("两次输入的密码不一致", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		change = operation(info, 11);
		((EditText) change.findViewById(R.id.dlg_old)).setText("999999");
		((EditText) change.findViewById(R.id.dlg_new)).setText("222222");
		((EditText) change.findViewById(R.id.dlg_dup)).setText("222222");
		change.findViewById(R.id.business_center_reset_password_menuConfirm_ok).performClick();
		// Only the old password is wrong in this attempt, and the stored password stays as it was.
		Host.waitForMessage("原密码错误！", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("111111", member("100001").get("Password"));

		change = operation(info, 11);
		((EditText) change.findViewById(R.id.dlg_old)).setText("111111");
		((EditText) change.findViewById(R.id.dlg_new)).setText("222222");
		((EditText) change.findViewById(R.id.dlg_dup)).setText("222222");
		change.findViewById(R.id.business_center_reset_password_menuConfirm_ok).performClick();
		Host.waitForMessage("密码修改成功！", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("222222", member("100001").get("Password"));
	}

	/** Logs in, opens 会员信息, reads the card and waits for the member's details. */
	private Activity openMember(String card) {
		final MainGroupAct group = loginAsAdmin();
		final Activity read = openTile(group, "会员信息");
		((EditText) read.findViewById(R.id.common_ReadCard_Card_edt)).setText(card);
		read.findViewById(R.id.common_ReadCard_Confirm_btn).performClick();
		// Waits for any activity other than the card reader, then asserts it is MainAct, so a
		// wrong screen fails with a clear message.
		Host.waitFor("the member's screen", () -> group.getLocalActivityManager().getCurrentActivity() != read, 20);
		final Activity info = group.getLocalActivityManager().getCurrentActivity();
		assertEquals(MainAct.class, info.getClass());
		final TextView cardId = (TextView) info.findViewById(R.id.businessCenter_info_cardId_txt);
		// Once the card id text equals the card that was read, the member's details are in the
		// views.
		Host.waitFor("the member's details", () -> card.equals(cardId.getText().toString()), 20);
		return info;
	}

	/** Opens the 操作 menu and picks the item with that id, as a user does; answers the dialog that opens. */
	private static Dialog operation(Activity info, int item) {
		// OperationsTest.operation's result is cast to Dialog. Operations that open a screen are
		// called through OperationsTest directly, as FreezeValueTest does.
		return (Dialog) OperationsTest.operation(info, item);
	}

	private Map<String, String> member(String card) {
		synchronized (backend.state()) {
			// Returns a HashMap copy made under the lock, so later backend writes do not change
			// the caller's values.
			return new java.util.HashMap<String, String>(backend.state().row("Member", "CardId", card));
		}
	}
}
