/*
 * Drives 退卡 on member 100002, whose stored value is 80.00. Each attempt reopens the return dialog:
 * too much money is refused, then a wrong password is refused, then 80 is accepted. Success locks
 * the row and zeroes its value, the app leaves the member screen, and reading the card again shows
 * the locked message. Rows are read as snapshot copies under the state's lock.
 */
package draderel.AndroidClient.BusinessCenter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/** The member centre's 退卡: the card is handed back, its value refunded, and it can't be read again. */
public class ReturnCardTest extends AppTest {

	@Before
	public void sounds() {
		// Runs before each test of this class.
		Host.playSounds();
	}

	@Test
	public void aReturnedCardIsLockedAndAWrongPasswordOrTooMuchMoneyIsRefused() {
		synchronized (backend.state()) {
			backend.state().row("Member", "CardId", "100002").put("Password", "123123");
		}
		final MainGroupAct group = loginAsAdmin();
		// readCard waits only for a change of activity, so the card text is awaited separately
		// before the screen is used.
		Activity info = readCard(group, openTile(group, "会员信息"), "100002");
		final TextView cardId = (TextView) info.findViewById(R.id.businessCenter_info_cardId_txt);
		Host.waitFor("the member's details", () -> "100002".equals(cardId.getText().toString()), 20);

		Dialog back = returnCard(info);
		// The residue field comes prefilled with the member's available value.
		assertEquals("80.00", ((EditText) back.findViewById(R.id.businesscenter_residue_stored_value)).getText().toString());
		((EditText) back.findViewById(R.id.businesscenter_return_card_money)).setText("90");
		((EditText) back.findViewById(R.id.businesscenter_member_password)).setText("123123");
		back.findViewById(R.id.businesscenter_return_card_menuConfirm_ok).performClick();
		// 90 is over 80.00 and is refused even with the right password.
		Host.waitForMessage("退卡金额不能大于剩余储值！", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// The dialog is reopened after each refusal, and every field is typed again.
		back = returnCard(info);
		((EditText) back.findViewById(R.id.businesscenter_return_card_money)).setText("80");
		((EditText) back.findViewById(R.id.businesscenter_member_password)).setText("000000");
		back.findViewById(R.id.businesscenter_return_card_menuConfirm_ok).performClick();
		// The amount is valid here, so the refusal is for the password alone, and the row stays
		// unlocked.
		Host.waitForMessage("会员密码错误！", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("False", member("100002").get("IsLocked"));

		back = returnCard(info);
		((EditText) back.findViewById(R.id.businesscenter_return_card_money)).setText("80");
		((EditText) back.findViewById(R.id.businesscenter_member_password)).setText("123123");
		back.findViewById(R.id.businesscenter_return_card_menuConfirm_ok).performClick();
		Host.waitForMessage("退卡成功!", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// On success IsLocked is stored as the text True and the value drops by the full 80 to
		// 0.00.
		assertEquals("True", member("100002").get("IsLocked"));
		assertEquals("0.00", member("100002").get("EnableValue"));

		final Activity shown = info;
		// After success the app moves away from the member screen, and the test waits for that
		// before opening the tile again.
		Host.waitFor("the screen before", () -> group.getLocalActivityManager().getCurrentActivity() != shown, 20);
		Activity read = openTile(group, "会员信息");
		((EditText) read.findViewById(R.id.common_ReadCard_Card_edt)).setText("100002");
		read.findViewById(R.id.common_ReadCard_Confirm_btn).performClick();
		// The message is awaited but not dismissed, since the test ends here.
		Host.waitForMessage("该卡已锁定！", 20);
	}

	private static Activity readCard(final MainGroupAct group, final Activity read, String card) {
		((EditText) read.findViewById(R.id.common_ReadCard_Card_edt)).setText(card);
		read.findViewById(R.id.common_ReadCard_Confirm_btn).performClick();
		// It returns whatever activity replaced the reader, without checking its type.
		Host.waitFor("the member's screen", () -> group.getLocalActivityManager().getCurrentActivity() != read, 20);
		return group.getLocalActivityManager().getCurrentActivity();
	}

	/** Taps 操作 and picks 退卡 (item 6 of the button's context menu); answers the dialog. */
	private static Dialog returnCard(Activity info) {
		return (Dialog) OperationsTest.operation(info, 6);
	}

	private Map<String, String> member(String card) {
		synchronized (backend.state()) {
			// The copy is taken under the lock, so assertions see a fixed snapshot.
			return new java.util.HashMap<String, String>(backend.state().row("Member", "CardId", card));
		}
	}
}
