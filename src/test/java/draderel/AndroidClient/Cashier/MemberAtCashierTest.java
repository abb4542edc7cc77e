/*
 * Drives the cashier against the test backend for a 100.00 sale by a member whose stored value
 * needs a password. The backend state is edited first, under a lock on the state object: the
 * password requirement is switched on and the member gets a password. The admin then logs in,
 * opens the cashier, reads the member by mobile and pays twice. The wrong password must bring the
 * error dialog and clear the field. The right one must start the pay notice with a true status and
 * move the money in the backend.
 */
package draderel.AndroidClient.Cashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/**
 * The cashier reads member 100001 (赵一, 金卡会员 at 0.9, 500.00 stored value) by mobile
 * (Cashier/ValidateMobile); the sale is paid from the stored value once the member's password is
 * right, a wrong one is refused.
 */
public class MemberAtCashierTest extends AppTest {

	/**
	 * Guid of the member's row in the backend state; the password is set on it before the sale and
	 * its stored value is checked after.
	 */
	private static final String ZHAO = "9c2d4e00-0000-4000-8000-000000000001";

	@Test
	public void theStoredValuePaysOnceTheMembersPasswordIsRight() {
		synchronized (backend.state()) {
			Map<String, String> parameter = backend.state().row("Parameter", "BusinessAccount", "demo");
			// Switches ValueConsumeNeedPwd on in the demo account's parameter row, the flag whose
			// effect the visible password row and the refusal below check.
			parameter.put("ValueConsumeNeedPwd", "True");
			// The right password is 8888; the first attempt below uses 1234 so that it is refused.
			backend.state().row("Member", "Guid", ZHAO).put("Password", "8888");
		}
		final MainGroupAct group = loginAsAdmin();
		Intent intent = new Intent();
		// The sale total goes in as a string extra; with the member's 0.9 discount it becomes the
		// 90.0 asserted as actually paid (100.00 × 0.9).
		intent.putExtra("TotalMoney", "100.00");
		intent.putExtra("meno", "");
		group.startSubActivity(CashierAct.class, intent, true);
		final Activity cashier = group.getLocalActivityManager().getCurrentActivity();

		group.findViewById(R.id.rimageview).performClick();
		// The mobile dialog is taken as the latest AlertDialog, so no other dialog may open
		// between the click and this read.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ask.findViewById(R.id.cashier_checkmoblie_ed)).setText("13600000001");
		ask.findViewById(R.id.cashier_checkmoblie_menuConfirm_ok).performClick();
		// The payment panel turning visible marks the end of the ValidateMobile round trip; the
		// amounts are read only after it.
		Host.waitFor("the member", () -> cashier.findViewById(R.id.payment_read_ll).getVisibility() == View.VISIBLE, 20);
		assertEquals("90.0", Host.text(cashier, R.id.actually_paia_text));
		// 500.0 is the stored value before paying, and it stays so until the right password pays.
		assertEquals("500.0", Host.text(cashier, R.id.over_purse_text));
		assertEquals(View.VISIBLE, cashier.findViewById(R.id.check_password_ll).getVisibility());
		// The cash field settles at 0.00 because the 500.00 of stored value covers the whole 90.0.
		Host.waitFor("no cash needed", () -> "0.00".equals(Host.text(cashier, R.id.cash_paid_edittext)), 10);

		final EditText password = (EditText) cashier.findViewById(R.id.payment_main_passwordEdt);
		password.setText("1234");
		pay(cashier);
		// The error dialog is confirmed with its positive button before the field is checked to be
		// empty.
		Host.waitForMessage("密码错误，请重新输入正确密码！", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor("the field cleared", () -> password.getText().length() == 0, 5);

		// Started activities are cleared so the wait below finds the notice from this payment, not
		// an activity started earlier.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		password.setText("8888");
		pay(cashier);
		// A one-element array lets the polling lambda keep the intent it found, since a lambda
		// cannot assign a local variable.
		final Intent[] notice = new Intent[1];
		Host.waitFor("the notice", () -> (notice[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& PayNoticeAct.class.getName().equals(notice[0].getComponent().getClassName()), 20);
		assertTrue(notice[0].getBooleanExtra("status", false));
		synchronized (backend.state()) {
			// 410.00 = 500.00 − 90.00; the bill found by the notice's orderNo carries the 90.00
			// paid.
			assertEquals("410.00", backend.state().row("Member", "Guid", ZHAO).get("EnableValue"));
			assertEquals("90.00", backend.state().row("Bill", "BillNumber", notice[0].getStringExtra("orderNo")).get("TotalPaid"));
		}
	}

	/** Taps the pay button, which drops a tap within a second of the last one it took. */
	private static void pay(Activity cashier) {
		// The 1100 ms wait leaves a margin over the one-second window, so this tap is not dropped
		// as a repeat of the one before.
		final long after = System.currentTimeMillis() + 1100;
		Host.waitFor("a second since the last tap", () -> System.currentTimeMillis() > after, 5);
		cashier.findViewById(R.id.payment_click).performClick();
	}
}
