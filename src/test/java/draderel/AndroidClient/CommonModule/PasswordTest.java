/*
 * Opens the password screens (PasswordAct and DynamicPasswordAct) directly in the activity group
 * with the extras a module passes: the member guid, a request code and the asking activity's class
 * as SourceActivity. The answers are checked against backend state. A wrong entry keeps the screen
 * current, and a right one brings back the activity that was current before it opened.
 */
package draderel.AndroidClient.CommonModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/**
 * The member's password and the texted dynamic password, asked as point deduct and gift exchange ask
 * for them before paying: checked by the stand-in against the member it holds; a wrong one is
 * refused, the right one returns to the screen that asked.
 */
public class PasswordTest extends AppTest {

	@Test
	public void theMembersPasswordReturnsToTheScreenThatAskedAWrongOneIsRefused() {
		// Card 100001's row, the member whose guid is passed below, gets the password 8888.
		backend.state().row("Member", "CardId", "100001").put("Password", "8888");
		MainGroupAct group = loginAsAdmin();
		// The activity current after login acts as the asker, and success must return to it.
		Activity asking = group.getLocalActivityManager().getCurrentActivity();
		Intent ask = new Intent();
		ask.putExtra("memberGuid", "9c2d4e00-0000-4000-8000-000000000001");
		ask.putExtra("RequestCode", 0);
		// The screen returns to the activity named by this class name.
		ask.putExtra("SourceActivity", asking.getClass().getName());
		group.startSubActivity(PasswordAct.class, ask, true);
		Activity password = group.getLocalActivityManager().getCurrentActivity();
		assertEquals(PasswordAct.class, password.getClass());
		EditText pwd = (EditText) password.findViewById(R.id.Password_Pwd_edt);
		// the screen clears its field in a posted step; a user types after it has run
		shadowOf(Looper.getMainLooper()).idle();

		// A wrong password first.
		pwd.setText("1234");
		password.findViewById(R.id.Password_Confirm_btn).performClick();
		// The refusal message is dismissed and the password screen stays current.
		Host.waitForMessage("密码不正确！请重新输入", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertSame(password, group.getLocalActivityManager().getCurrentActivity());
		// The field empties after the refusal, so it is polled.
		Host.waitFor("the field reset", () -> pwd.getText().length() == 0, 5);

		pwd.setText("8888");
		password.findViewById(R.id.Password_Confirm_btn).performClick();
		Host.waitFor("the screen that asked", () -> group.getLocalActivityManager().getCurrentActivity() == asking, 20);
	}

	@Test
	public void theCodeTheStandInTextedReturnsToTheScreenThatAskedAWrongOneShowsTheServersMessage() {
		MainGroupAct group = loginAsAdmin();
		Activity asking = group.getLocalActivityManager().getCurrentActivity();
		Intent ask = new Intent();
		// A second member with a mobile number, used for the texted code.
		ask.putExtra("memberGuid", "9c2d4e00-0000-4000-8000-000000000002");
		ask.putExtra("mobile", "13600000002");
		ask.putExtra("RequestCode", 1);
		ask.putExtra("SourceActivity", asking.getClass().getName());
		group.startSubActivity(DynamicPasswordAct.class, ask, true);
		Activity dynamic = group.getLocalActivityManager().getCurrentActivity();
		assertEquals(DynamicPasswordAct.class, dynamic.getClass());
		// The number is shown with its middle four digits masked.
		assertEquals("136****0002", Host.text(dynamic, R.id.DynamicPassword_Mobile_edt));

		dynamic.findViewById(R.id.DynamicPassword_SendPwd_btn).performClick();
		// Sending creates a DynamicPassword row for this member and number.
		Host.waitFor("the texted code", () -> backend.state().row("DynamicPassword",
				"MemberGuid", "9c2d4e00-0000-4000-8000-000000000002", "Mobile", "13600000002") != null, 20);
		String code = backend.state().row("DynamicPassword", "MemberGuid", "9c2d4e00-0000-4000-8000-000000000002").get("Password");
		EditText pwd = (EditText) dynamic.findViewById(R.id.DynamicPassword_Pwd_edt);

		// Picks a code that always differs from the real one.
		pwd.setText(code.equals("000000") ? "111111" : "000000");
		dynamic.findViewById(R.id.menuConfirm).performClick();
		Host.waitFor("the server's message", () -> "动态密码错误".equals(ShadowToast.getTextOfLatestToast()), 20);
		// The screen stays current after the rejection.
		assertSame(dynamic, group.getLocalActivityManager().getCurrentActivity());

		pwd.setText(code);
		dynamic.findViewById(R.id.menuConfirm).performClick();
		// The right code returns to the asking activity.
		Host.waitFor("the screen that asked", () -> group.getLocalActivityManager().getCurrentActivity() == asking, 20);
	}
}
