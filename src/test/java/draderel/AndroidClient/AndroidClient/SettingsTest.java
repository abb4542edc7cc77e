/*
 * Exercises the settings screen that opens inside the main group from the side menu. It covers
 * staff details, the password change, the other-settings page with printer, phone and print
 * counts, the print-module picker, the shortcut page and the local print flags. Each test logs in
 * as admin, opens the settings through openSettings, edits one page, confirms from the menu and
 * waits for the group to return to the home screen. It then reopens the settings to check what was
 * kept. Server-side effects are read from the backend's User table through user, under the state
 * object's lock.
 */
package draderel.AndroidClient.AndroidClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import draderel.AndroidClient.CommonModule.DeviceListAct;
import draderel.AndroidClient.Components.Mglobal;
import draderel.AndroidClient.Components.UI.NumericBox;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

public class SettingsTest extends AppTest {

	@Test
	public void staffInfoIsSavedAndShownAgainFromTheServer() {
		MainGroupAct group = loginAsAdmin();
		SettingAct settings = openSettings(group);
		final EditText trueName = (EditText) settings.findViewById(R.id.settings_trueName_edt);
		// The fields fill in only after the server answers, so the test waits for the seeded true
		// name before it reads the other labels.
		Host.waitFor("the staff info", () -> "王店长".equals(trueName.getText().toString()), 10);
		assertEquals("admin", Host.text(settings, R.id.settings_userAccount_txt));
		assertEquals("总店", Host.text(settings, R.id.settings_storeName_txt));

		trueName.setText("王经理");
		((EditText) settings.findViewById(R.id.settings_fixPhone_edt)).setText("010-62000009");
		((EditText) settings.findViewById(R.id.settings_mobile_edt)).setText("13811112222");
		// Confirming saves the edits. The success dialog must be accepted before the group goes
		// back to the home screen.
		Host.tapMenu(settings, R.id.menuConfirm);
		confirm("修改成功");
		Host.waitFor("the home screen", () -> group.getLocalActivityManager().getCurrentActivity() instanceof MainAct, 10);

		// The saved values must reach the admin row of the demo business account in the backend.
		Map<String, String> user = user("admin");
		assertEquals("王经理", user.get("TrueName"));
		assertEquals("010-62000009", user.get("Tel"));
		assertEquals("13811112222", user.get("Mobile"));

		// the app reloads the user's info from the server; the settings show it next time
		final Mglobal global = (Mglobal) RuntimeEnvironment.getApplication();
		// The app's cached user info must hold the new name before the settings are reopened,
		// because the settings show it from there.
		Host.waitFor("the reloaded user info", () -> "王经理".equals(global.getUserInfo().getRow(0).get("TrueName")), 10);
		settings = openSettings(group);
		// A final copy is needed because the lambdas below cannot capture the reassigned settings
		// variable.
		final SettingAct again = settings;
		Host.waitFor("the staff info", () -> "王经理".equals(Host.text(again, R.id.settings_trueName_edt)), 10);
		assertEquals("010-62000009", Host.text(again, R.id.settings_fixPhone_edt));
		assertEquals("13811112222", Host.text(again, R.id.settings_mobile_edt));
	}

	@Test
	public void aWrongOldPasswordShowsTheServersMessageAndTheRightOneChangesIt() {
		MainGroupAct group = loginAsAdmin();
		SettingAct settings = openSettings(group);
		settings.findViewById(R.id.btn2).performClick(); // 修改密码
		// A repeat that differs from the new password must bring up the mismatch toast.
		typePasswords(settings, "654321", "654320");
		Host.tapMenu(settings, R.id.menuConfirm);
		Host.waitFor("the refusal", () -> "密码两次输入不一致!".equals(ShadowToast.getTextOfLatestToast()), 5);

		// A wrong old password with matching new ones must show the server's refusal as a toast,
		// and the stored password stays 123456.
		typePasswords(settings, "wrong", "654321");
		Host.tapMenu(settings, R.id.menuConfirm);
		Host.waitFor("the server's answer", () -> "旧密码不正确".equals(ShadowToast.getTextOfLatestToast()), 10);
		assertEquals("123456", user("admin").get("Password"));

		// With the right old password the change goes through. The dialog is accepted before the
		// stored value is checked.
		typePasswords(settings, "123456", "654321");
		Host.tapMenu(settings, R.id.menuConfirm);
		confirm("密码修改成功");
		assertEquals("654321", user("admin").get("Password"));
		user("admin").put("Password", "123456"); // the other tests log in with the seed's password

		// the login screen fills in the remembered password: the new one
		LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
		assertEquals("654321", Host.text(login, R.id.androidclient_login_pwd_edt));
	}

	@Test
	public void theOtherSettingsPickAPrinterAndKeepThePhoneCardAndPrintSettings() {
		// The shadow adapter is enabled with one bonded printer before login, so the device list
		// has exactly one row, at position 0.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(printer).setName("票据打印机");
		shadowOf(adapter).setBondedDevices(Collections.singleton(printer));

		MainGroupAct group = loginAsAdmin();
		SettingAct settings = openSettings(group);
		settings.findViewById(R.id.btn3).performClick(); // 其他设置
		settings.findViewById(R.id.search).performClick();
		// Tapping search starts DeviceListAct for a result. The test builds that activity itself
		// from the recorded intent.
		Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(DeviceListAct.class.getName(), pick.getComponent().getClassName());
		DeviceListAct devices = Robolectric.buildActivity(DeviceListAct.class, pick).setup().get();
		((ListView) devices.findViewById(R.id.paired_devices)).performItemClick(null, 0, 0);
		// Picking the row must finish with RESULT_OK. Its result intent is then handed back to the
		// settings as if the system had delivered it.
		assertEquals(Activity.RESULT_OK, shadowOf(devices).getResultCode());
		shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, shadowOf(devices).getResultIntent());
		// Right after picking, the spinner's selected item is the device name and its address,
		// joined by a newline.
		assertEquals("票据打印机\n00:11:22:33:44:55",
				((Spinner) settings.findViewById(R.id.bluetoothname)).getSelectedItem());

		((EditText) settings.findViewById(R.id.localPhoneNum_edt)).setText("13912345678");
		((CheckBox) settings.findViewById(R.id.checkBox_readIc)).setChecked(true);
		((CheckBox) settings.findViewById(R.id.checkBox_phone)).setChecked(true);
		// The print count is raised with the add button inside its NumericBox, and the spacing is
		// typed into its field. After reopening they must read 2 and 5.
		settings.findViewById(R.id.printChoose_count_sp).findViewById(R.id.add_imgbtn).performClick();
		((EditText) settings.findViewById(R.id.printChoose_space_sp).findViewById(R.id.count_edt)).setText("5"); // typed
		Host.tapMenu(settings, R.id.menuConfirm);
		Host.waitFor("the home screen", () -> group.getLocalActivityManager().getCurrentActivity() instanceof MainAct, 10);

		final SettingAct again = openSettings(group);
		again.findViewById(R.id.btn3).performClick();
		// After reopening, the selected item is the bare address rather than the name and address
		// shown right after picking, so the test waits for that form.
		Host.waitFor("the saved printer", () -> "00:11:22:33:44:55"
				.equals(((Spinner) again.findViewById(R.id.bluetoothname)).getSelectedItem()), 5);
		assertEquals("13912345678", Host.text(again, R.id.localPhoneNum_edt));
		assertTrue(((CheckBox) again.findViewById(R.id.checkBox_readIc)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.checkBox_phone)).isChecked());
		assertEquals("2", ((NumericBox) again.findViewById(R.id.printChoose_count_sp)).getText().toString());
		assertEquals("5", ((NumericBox) again.findViewById(R.id.printChoose_space_sp)).getText().toString());
	}

	@Test
	public void thePrintModulesChosenAreKept() {
		MainGroupAct group = loginAsAdmin();
		SettingAct settings = openSettings(group);
		settings.findViewById(R.id.btn3).performClick(); // 其他设置
		EditText printChoose = (EditText) settings.findViewById(R.id.printChoose_etc);
		// No print modules are chosen at first.
		assertEquals("", printChoose.getText().toString());
		// A bare ACTION_DOWN touch on the field is what opens the module picker here.
		printChoose.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Host.waitFor("the print modules", () -> group.getLocalActivityManager().getCurrentActivity() instanceof OtherPrintModelAct, 10);
		OtherPrintModelAct modules = (OtherPrintModelAct) group.getLocalActivityManager().getCurrentActivity();
		// Two rows are tapped. After confirming, the field lists them comma-separated in that
		// order.
		tapRow(modules, R.id.otherSettingText, "消费收银");
		tapRow(modules, R.id.otherSettingText, "会员充值");
		Host.tapMenu(modules, R.id.menuConfirm);
		// Confirming must return the group to the same settings instance, which the identity check
		// ensures.
		Host.waitFor("the settings", () -> group.getLocalActivityManager().getCurrentActivity() == settings, 10);
		assertEquals("消费收银,会员充值", printChoose.getText().toString());

		Host.tapMenu(settings, R.id.menuConfirm);
		Host.waitFor("the home screen", () -> group.getLocalActivityManager().getCurrentActivity() instanceof MainAct, 10);
		final SettingAct again = openSettings(group);
		again.findViewById(R.id.btn3).performClick();
		Host.waitFor("the saved choice", () -> "消费收银,会员充值".equals(Host.text(again, R.id.printChoose_etc)), 5);
	}

	@Test
	public void theShortcutPageChangesTheMainMenusTiles() {
		MainGroupAct group = loginAsAdmin();
		final MainAct main = (MainAct) group.getLocalActivityManager().getCurrentActivity();
		assertTrue(tiles(main).contains("会员登记"));
		SettingAct settings = openSettings(group);
		settings.findViewById(R.id.btn4).performClick(); // 快捷菜单
		// Tapping the row for that tile and confirming must take it off the main menu's grid while
		// the other tiles stay.
		tapRow(settings, R.id.ShortCutText, "会员登记");
		Host.tapMenu(settings, R.id.menuConfirm);
		// The group must return to the very MainAct opened at login, whose grid is then polled for
		// the change.
		Host.waitFor("the home screen", () -> group.getLocalActivityManager().getCurrentActivity() == main, 10);
		Host.waitFor("the new tiles", () -> !tiles(main).contains("会员登记"), 10);
		assertTrue(tiles(main).contains("消费收银"));
	}

	@Test
	public void theLocalPrintFlagsAreKept() {
		MainGroupAct group = loginAsAdmin();
		SettingAct settings = openSettings(group);
		settings.findViewById(R.id.btn5).performClick(); // 本地打印
		CheckBox local = (CheckBox) settings.findViewById(R.id.localPrint_checkBox);
		CheckBox auto = (CheckBox) settings.findViewById(R.id.autoPrint_checkBox);
		// Both flags start on. Turning auto print off must survive a reopen while local print
		// stays on.
		assertTrue(local.isChecked() && auto.isChecked());
		auto.setChecked(false);
		Host.tapMenu(settings, R.id.menuConfirm);
		Host.waitFor("the home screen", () -> group.getLocalActivityManager().getCurrentActivity() instanceof MainAct, 10);

		SettingAct again = openSettings(group);
		again.findViewById(R.id.btn5).performClick();
		assertTrue(((CheckBox) again.findViewById(R.id.localPrint_checkBox)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.autoPrint_checkBox)).isChecked());
	}

	/**
	 * Fills the three password fields. The new password is always 654321, and only the old
	 * password and the repeat vary between calls.
	 */
	private static void typePasswords(SettingAct settings, String old, String repeat) {
		((EditText) settings.findViewById(R.id.settings_oldPassword_edt)).setText(old);
		((EditText) settings.findViewById(R.id.settings_newPassword_edt)).setText("654321");
		((EditText) settings.findViewById(R.id.settings_repeatNewPwd_edt)).setText(repeat);
	}

	/** Taps the list row that shows the text. */
	private static void tapRow(final Activity screen, final int id, final String text) {
		// Waits for a view with that id and text under the decor view, then clicks the view's
		// parent, which is the row.
		Host.waitFor("the row " + text, () -> Host.find(screen.getWindow().getDecorView(), id, text) != null, 5);
		((View) Host.find(screen.getWindow().getDecorView(), id, text).getParent()).performClick();
	}

	private static List<String> tiles(Activity main) {
		// Collects the text of every grid tile on the main screen, in the order Host.texts returns
		// them.
		return Host.texts(main.getWindow().getDecorView(), R.id.gridviewitem_text);
	}

	/** Opens the settings from the main screen's side menu. */
	private static SettingAct openSettings(final MainGroupAct group) {
		// Must be called while the group's current activity is the main screen. The first row of
		// its side menu opens the settings.
		final Activity main = group.getLocalActivityManager().getCurrentActivity();
		ListView menu = (ListView) main.findViewById(R.id.content_listview);
		menu.performItemClick(null, 0, 0); // 设置
		Host.waitFor("the settings", () -> group.getLocalActivityManager().getCurrentActivity() instanceof SettingAct, 10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the settings fill their pages 100 ms later
		return (SettingAct) group.getLocalActivityManager().getCurrentActivity();
	}

	private static Map<String, String> user(String account) {
		synchronized (backend.state()) {
			// Finds the user row by the demo business account and the given account, reading it
			// under the state object's lock.
			return backend.state().row("User", "BusinessAccount", "demo", "Account", account);
		}
	}

	private static void confirm(final String message) {
		// Waits, with a limit of 10, for the latest alert to carry the message, then presses its
		// positive button.
		Host.waitFor(message, () -> message.equals(Host.message(ShadowAlertDialog.getLatestAlertDialog())), 10);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}
}
