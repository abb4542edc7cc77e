/*
 * Opens the authorisation-code screen as a sub-screen over the main menu, with RequestCode 0 and
 * MainAct as its source. It then confirms three times in order. Empty input must bring a prompt. A
 * wrong code must bring the server's error while the screen stays. The right code must return to
 * the screen that asked.
 */
package draderel.AndroidClient.CommonModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;

import draderel.AndroidClient.AndroidClient.MainAct;
import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/**
 * The operator's authorisation code, asked for as the check-out and the gift exchange ask for it:
 * the token screen opens over the screen that asks, with its RequestCode and SourceActivity.
 */
public class CheckTokenTest extends AppTest {

	@Test
	public void aRightTokenReturnsToTheScreenThatAskedAWrongOneGetsTheServersMessage() {
		MainGroupAct group = loginAsAdmin();
		// Kept so the return can be judged by identity once the right code is entered.
		Activity asking = group.getLocalActivityManager().getCurrentActivity();
		Intent ask = new Intent();
		ask.putExtra("RequestCode", 0);
		ask.putExtra("SourceActivity", MainAct.class.getName());
		group.startSubActivity(CheckTokenActivity.class, ask, true);
		Activity token = group.getLocalActivityManager().getCurrentActivity();
		assertEquals(CheckTokenActivity.class, token.getClass());
		assertEquals("验证授权码", Host.text(group, R.id.titlebar_text));
		EditText code = (EditText) token.findViewById(R.id.userToken_edt);

		// With nothing typed, the empty check answers with a short wait, before any server call.
		token.findViewById(R.id.confirm_btn).performClick();
		Host.waitForMessage("请输入授权码!", 5).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		code.setText("123456");
		token.findViewById(R.id.confirm_btn).performClick();
		Host.waitForMessage("授权码错误", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A refused code leaves the token screen in place.
		assertSame(token, group.getLocalActivityManager().getCurrentActivity());

		// 886688 is the code the test backend accepts.
		code.setText("886688");
		token.findViewById(R.id.confirm_btn).performClick();
		Host.waitFor("the screen that asked", () -> group.getLocalActivityManager().getCurrentActivity() == asking, 20);
	}
}
