/*
 * Drives the member screen's 操作 menu against the backend state that AppTest provides. Each test
 * seeds member rows, logs in as admin, opens a member by card number and picks a menu item. It
 * first takes a refusal path and checks that the stored row is unchanged, then takes the accepted
 * path and checks both the backend row and the member screen. openMember and operation are static
 * so the other member-centre tests reuse them. member copies a row so that assertions read a
 * snapshot.
 */
package draderel.AndroidClient.BusinessCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/**
 * The member centre's operations on the 操作 menu: the password reset by SMS, the card changed and
 * stored value transferred to another member.
 */
public class OperationsTest extends AppTest {

	@Test
	public void aPasswordResetBySmsIsSentToTheMemberAndAMemberWithoutMobileIsRefused() {
		// Every read and write of the backend state in these tests holds its monitor. The mobile
		// is emptied before login so that the first SMS attempt meets the no-mobile refusal.
		synchronized (backend.state()) {
			backend.state().row("Member", "CardId", "100003").put("Password", "111111");
			backend.state().row("Member", "CardId", "100003").put("Mobile", "");
		}
		final MainGroupAct group = loginAsAdmin();
		final Activity info = openMember(group, "100003");
		operation(info, 12);
		// Dismissing the refusal and finding the password still 111111 shows that the refusal
		// comes before any reset.
		Host.waitForMessage("会员没有手机号码，无法发送短信！", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("111111", member("100003").get("Password"));

		// The mobile is added while the member screen stays open, so the second attempt reuses the
		// same info activity without reading the card again.
		synchronized (backend.state()) {
			backend.state().row("Member", "CardId", "100003").put("Mobile", "13600000003");
		}
		operation(info, 12);
		Host.waitForMessage("操作成功！", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The new password can't be known in advance, so it is read back from the row and then
		// looked for in the SMS text. This ties what was sent to what was stored.
		String password = member("100003").get("Password");
		assertNotEquals("111111", password);
		synchronized (backend.state()) {
			List<Map<String, String>> sent = backend.state().rows("SmsLog", "Mobile", "13600000003");
			// The refused attempt had no mobile, so exactly one log row for this number means the
			// accepted attempt sent one message. The content is the assertion message so that a
			// failure shows what was sent.
			assertEquals(1, sent.size());
			assertTrue(sent.get(0).get("Content"), sent.get(0).get("Content").contains(password));
		}
	}

	@Test
	public void aChangedCardIsKeptAndAMissingPasswordOrATakenCardIsRefused() {
		synchronized (backend.state()) {
			backend.state().row("Member", "CardId", "100002").put("Password", "123123");
		}
		final MainGroupAct group = loginAsAdmin();
		final Activity info = openMember(group, "100002");
		// The old-card field comes prefilled from the open member; only the new card is typed.
		Dialog change = (Dialog) operation(info, 1);
		assertEquals("100002", ((EditText) change.findViewById(R.id.old_card)).getText().toString());
		((EditText) change.findViewById(R.id.new_card)).setText("100001");
		// The first confirm has no password, so the empty-password message is expected before the
		// card is checked.
		change.findViewById(R.id.change_card_menuConfirm_ok).performClick();
		Host.waitForMessage("密码不能为空!", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		((EditText) change.findViewById(R.id.old_password_edit_tv)).setText("123123");
		change.findViewById(R.id.change_card_menuConfirm_ok).performClick();
		// 100001 is another seeded member's card, so it is refused as taken. The unchanged Guid
		// shows that the row under 100002 is still the same member.
		Host.waitForMessage("卡号已存在！", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("9c2d4e00-0000-4000-8000-000000000002", member("100002").get("Guid"));

		// A fresh dialog is fetched after the refusal, so both the new card and the password are
		// typed again.
		change = (Dialog) operation(info, 1);
		((EditText) change.findViewById(R.id.new_card)).setText("200002");
		((EditText) change.findViewById(R.id.old_password_edit_tv)).setText("123123");
		change.findViewById(R.id.change_card_menuConfirm_ok).performClick();
		Host.waitForMessage("换卡成功！", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The name found under 200002 is the one the member 100002 had, so the card number moved
		// on the existing row.
		assertEquals("钱二", member("200002").get("TrueName"));
		final TextView cardId = (TextView) info.findViewById(R.id.businessCenter_info_cardId_txt);
		// The screen's card field updates after the reply, so it is polled rather than read once.
		Host.waitFor("the new card", () -> "200002".equals(cardId.getText().toString()), 20);
	}

	@Test
	public void storedValueIsTransferredToAnotherMemberAndAWrongPasswordOrTooMuchIsRefused() {
		synchronized (backend.state()) {
			backend.state().row("Member", "CardId", "100001").put("Password", "654321");
		}
		final MainGroupAct group = loginAsAdmin();
		final Activity info = openMember(group, "100001");
		// The amount field comes prefilled with the member's available value, 500.00.
		Dialog transfer = (Dialog) operation(info, 14);
		final EditText amount = (EditText) transfer.findViewById(R.id.other_money);
		assertEquals("500.00", amount.getText().toString());
		((EditText) transfer.findViewById(R.id.other_id)).setText("100003");
		final EditText name = (EditText) transfer.findViewById(R.id.other_name);
		// Typing the other card makes the dialog look up that member, and the test waits for the
		// name before going on.
		Host.waitFor("the other member's name", () -> "孙三".equals(name.getText().toString()), 20);
		// 600 is over the 500.00 balance, but with no password yet the password prompt comes
		// first.
		amount.setText("600");
		transfer.findViewById(R.id.business_center_transforaccount_menuConfirm_ok).performClick();
		Host.waitForMessage("请输入密码", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		((EditText) transfer.findViewById(R.id.passwordEdit)).setText("000000");
		transfer.findViewById(R.id.business_center_transforaccount_menuConfirm_ok).performClick();
		// A wrong password is refused before the amount is weighed.
		Host.waitForMessage("会员密码错误！", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		((EditText) transfer.findViewById(R.id.passwordEdit)).setText("654321");
		transfer.findViewById(R.id.business_center_transforaccount_menuConfirm_ok).performClick();
		// With the right password, 600 against 500.00 is refused, and the balance is left as it
		// was.
		Host.waitForMessage("可用储值不足！", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("500.00", member("100001").get("EnableValue"));

		// 120 is accepted: the payer goes from 500.00 − 120 to 380.00 and the payee's row reads
		// 120.00.
		amount.setText("120");
		transfer.findViewById(R.id.business_center_transforaccount_menuConfirm_ok).performClick();
		Host.waitForMessage("转账成功！", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("380.00", member("100001").get("EnableValue"));
		assertEquals("120.00", member("100003").get("EnableValue"));
		final TextView value = (TextView) info.findViewById(R.id.businessCenter_info_value_txt);
		// The open member screen shows the new balance once it refreshes.
		Host.waitFor("the new balance", () -> "380.00".equals(value.getText().toString()), 20);
	}

	/** Opens 会员信息, reads the card and waits for the member's details. */
	static Activity openMember(final MainGroupAct group, final String card) {
		// openTile returns the card-reading activity for the 会员信息 tile.
		final Activity read = openTile(group, "会员信息");
		((EditText) read.findViewById(R.id.common_ReadCard_Card_edt)).setText(card);
		read.findViewById(R.id.common_ReadCard_Confirm_btn).performClick();
		// It waits first for MainAct to become current and then for the card text, since the view
		// exists before the details arrive.
		Host.waitFor("the member's screen", () -> group.getLocalActivityManager().getCurrentActivity() instanceof MainAct, 20);
		final Activity info = group.getLocalActivityManager().getCurrentActivity();
		final TextView cardId = (TextView) info.findViewById(R.id.businessCenter_info_cardId_txt);
		Host.waitFor("the member's details", () -> card.equals(cardId.getText().toString()), 20);
		return info;
	}

	/** Opens the 操作 menu and picks the item with that id, as a user does; answers the dialog shown last. */
	static Object operation(Activity info, int item) {
		// Callers whose item opens a screen rather than a dialog ignore the result. The return
		// type is Object, so callers cast it themselves.
		Host.tapMenu(info, R.id.menuOperate);
		Host.pickFromMenu(item);
		return ShadowDialog.getLatestDialog();
	}

	private Map<String, String> member(String card) {
		synchronized (backend.state()) {
			// The copy is made under the lock, so the caller asserts on a snapshot that later
			// backend writes can't change.
			return new java.util.HashMap<String, String>(backend.state().row("Member", "CardId", card));
		}
	}
}
