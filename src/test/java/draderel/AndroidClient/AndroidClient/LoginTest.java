/*
 * Tests logging in and out with the admin account. Login over HTTP shows the business name and the
 * module tiles. An empty password is refused and a wrong one shows the server's message. A
 * remembered password with auto-login logs in with no typing. The side menu's logout and exit
 * entries work after their confirmation, and login also works over TCP once that mode is chosen.
 */
package draderel.AndroidClient.AndroidClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

public class LoginTest extends AppTest {

	@Test
	public void loginOverHttpShowsTheBusinessAndTheModuleTiles() {
		MainGroupAct group = loginAsAdmin();
		// After login the group hosts MainAct as its current activity.
		Activity main = group.getLocalActivityManager().getCurrentActivity();
		assertEquals(MainAct.class, main.getClass());
		assertEquals("演示商家[总店]", Host.text(group, R.id.titlebar_text));
		// The tiles are read from the whole window, so any view showing gridviewitem_text is
		// counted.
		List<String> tiles = Host.texts(main.getWindow().getDecorView(), R.id.gridviewitem_text);
		assertTrue(tiles.toString(), tiles.contains("消费收银") && tiles.contains("会员登记"));
	}

	@Test
	public void aWrongPasswordShowsTheServersMessageAndAnEmptyFieldIsRefused() {
		LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
		// An empty password is refused with its own message before the wrong-password case is
		// tried.
		typeLogin(login, "demo", "admin", "");
		Host.waitFor("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null, 5);
		assertEquals("密码不能为空!", Host.message(ShadowAlertDialog.getLatestAlertDialog()));

		typeLogin(login, "demo", "admin", "wrong");
		// The server's own text for a wrong password is shown as the message, and no next screen
		// is started.
		Host.waitFor("the server's answer",
				() -> "工号或密码错误".equals(Host.message(ShadowAlertDialog.getLatestAlertDialog())), 20);
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void aRememberedPasswordIsFilledInAndAutoLoginLogsIn() {
		LoginAct first = Robolectric.buildActivity(LoginAct.class).setup().get();
		((CheckBox) first.findViewById(R.id.androidclient_login_autologin_chx)).setChecked(true);
		// Auto-login is checked before this login, so both the password and the choice are
		// remembered.
		typeLogin(first, "demo", "admin", "123456");
		// Waiting for the next screen makes sure the first login has gone through before the
		// second screen is built.
		nextStarted(first, 20);

		LoginAct again = Robolectric.buildActivity(LoginAct.class).setup().get();
		// The remembered password is filled in, and the screen starts the main group with no
		// typing.
		assertEquals("123456", ((EditText) again.findViewById(R.id.androidclient_login_pwd_edt)).getText().toString());
		Intent next = nextStarted(again, 20);
		assertEquals(MainGroupAct.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void theSideMenuLogsOutToTheLoginScreenAndExits() {
		MainGroupAct group = loginAsAdmin();
		MainAct main = (MainAct) group.getLocalActivityManager().getCurrentActivity();
		ListView menu = (ListView) main.findViewById(R.id.content_listview);

		menu.performItemClick(null, 2, 2); // 注销
		// Logout only goes ahead once its question is answered yes.
		confirm("确定要注销?");
		Intent next = nextStarted(main, 10);
		assertEquals(LoginAct.class.getName(), next.getComponent().getClassName());

		group = loginAsAdmin();
		main = (MainAct) group.getLocalActivityManager().getCurrentActivity();
		menu = (ListView) main.findViewById(R.id.content_listview);
		// Exit also needs a yes, after which the group finishes.
		menu.performItemClick(null, 3, 3); // 退出
		confirm("确定要退出?");
		final MainGroupAct exiting = group;
		Host.waitFor("the exit", exiting::isFinishing, 10);
	}

	@Test
	public void loginOverTcpAfterChoosingThatMode() {
		// TCP is chosen here so the login after it goes over a socket.
		SelectConnect_moudle mode = Robolectric.buildActivity(SelectConnect_moudle.class).setup()
				.windowFocusChanged(true).get();
		((CheckBox) mode.findViewById(R.id.tcp_selct)).setChecked(true);
		Host.tapMenu(mode, R.id.menuOk);
		Intent back = shadowOf(mode).getNextStartedActivity();
		assertEquals(LoginAct.class.getName(), back.getComponent().getClassName());

		MainGroupAct group = loginAsAdmin();
		// The socket connection stays open after login.
		assertTrue(draderel.AndroidClient.Components.Communication.ServiceSocketClient.INSTANCE.IsConnected());
		assertEquals("演示商家[总店]", Host.text(group, R.id.titlebar_text));
	}

	/**
	 * Waits for the dialog with exactly this question, then answers yes with its positive button.
	 */
	private static void confirm(final String question) {
		Host.waitFor(question, () -> question.equals(Host.message(ShadowAlertDialog.getLatestAlertDialog())), 5);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}
}
