/*
 * Tests how the connection mode and server address are chosen and kept between screens and logins,
 * using the app's shared preferences. Choosing HTTP and an address on the network setting screen
 * governs the next login. Leaving that screen with no mode chosen is refused. A server saved in
 * the preferences that cannot be reached makes login fail until the configuration screen saves the
 * default address again.
 */
package draderel.AndroidClient.AndroidClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import draderel.AndroidClient.Components.Communication.ServiceSocketClient;
import draderel.AndroidClient.Components.Mglobal;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

public class ConnectionModeTest extends AppTest {

	@Test
	public void theModeAndAddressChosenOnTheNetworkSettingAreTheNextLoginsOnes() {
		// an earlier visit to the network setting chose TCP
		RuntimeEnvironment.getApplication().getSharedPreferences("test_pre", Context.MODE_PRIVATE).edit()
				.putBoolean("module", false).commit();
		// Built after the preferences are written, so the screen reads the TCP choice.
		LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
		login.findViewById(R.id.net_setting).performClick();
		Intent open = nextStarted(login, 5);
		// Focus is delivered to the window so anything the screen does on gaining focus has run
		// before its fields are checked.
		SelectConnect_moudle mode = Robolectric.buildActivity(SelectConnect_moudle.class, open).setup()
				.windowFocusChanged(true).get();
		// module set to false in the preferences shows as TCP checked.
		assertTrue(((CheckBox) mode.findViewById(R.id.tcp_selct)).isChecked());
		assertEquals("127.0.0.1:18080", Host.text(mode, R.id.tcp_edittext));
		assertEquals("9096", Host.text(mode, R.id.tcp_port));

		((CheckBox) mode.findViewById(R.id.http_selct)).setChecked(true);
		// The two mode boxes exclude each other: checking HTTP unchecks TCP.
		assertFalse(((CheckBox) mode.findViewById(R.id.tcp_selct)).isChecked());
		((EditText) mode.findViewById(R.id.http_edittext)).setText("");
		// The field is emptied first, so the address found in it later can only have come from the
		// drop-down.
		mode.findViewById(R.id.http_imageview).performClick();
		View address = addressInList(mode, "127.0.0.1:18080");
		address.performClick();
		// Picking the row fills the address field.
		Host.waitFor("the chosen address", () -> "127.0.0.1:18080".equals(Host.text(mode, R.id.http_edittext)), 5);
		Host.tapMenu(mode, R.id.menuOk);
		// OK goes back to the login screen.
		Intent back = shadowOf(mode).getNextStartedActivity();
		assertEquals(LoginAct.class.getName(), back.getComponent().getClassName());

		MainGroupAct group = loginAsAdmin();
		assertEquals("演示商家[总店]", Host.text(group, R.id.titlebar_text));
		// HTTP was chosen, so no socket connection is opened.
		assertFalse(ServiceSocketClient.INSTANCE.IsConnected());
		// The URL is built from the chosen address with a scheme and a trailing slash.
		assertEquals("http://127.0.0.1:18080/", Mglobal.getHttpUrl());
	}

	@Test
	public void leavingWithoutAModeIsRefused() {
		// Built without an intent, so it starts from whatever the defaults are.
		SelectConnect_moudle mode = Robolectric.buildActivity(SelectConnect_moudle.class).setup()
				.windowFocusChanged(true).get();
		((CheckBox) mode.findViewById(R.id.http_selct)).setChecked(false);

		// With no mode chosen, OK shows the message and starts nothing.
		Host.tapMenu(mode, R.id.menuOk);
		assertEquals("请选择连接方式", Host.message(ShadowAlertDialog.getLatestAlertDialog()));
		assertNull(shadowOf(mode).getNextStartedActivity());
		// Reset so the check after the back button sees its own dialog, not the one left from OK.
		ShadowAlertDialog.reset();
		mode.findViewById(R.id.btnBack).performClick();
		assertEquals("请选择连接方式", Host.message(ShadowAlertDialog.getLatestAlertDialog()));
		// Back is refused as well; the screen stays open.
		assertFalse(mode.isFinishing());
	}

	@Test
	public void theServerSavedInTheConfigurationIsTheOneTheNextLoginAsks() {
		Context app = RuntimeEnvironment.getApplication();
		// an earlier configuration named a server that is gone
		app.getSharedPreferences("ServerInfo", Context.MODE_PRIVATE).edit()
				.putString("serverAddress", "http://localhost:1").commit();
		// The login reads the saved unreachable address.
		LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
		typeLogin(login, "demo", "admin", "123456");
		// The failure shown contains "Connection refused", since nothing listens at port 1.
		Host.waitFor("the failure", () -> {
			String message = Host.message(ShadowAlertDialog.getLatestAlertDialog());
			return message != null && message.contains("Connection refused");
		}, 20);
		assertNull(shadowOf(login).getNextStartedActivity());

		// An explicit component intent opens the configuration screen on its own.
		Intent start = new Intent().setComponent(new ComponentName(app, ConfigAct.class));
		ConfigAct config = Robolectric.buildActivity(ConfigAct.class, start).setup().get();
		// The spinner shows the default address, not the saved one.
		assertEquals("127.0.0.1:18080", ((Spinner) config.findViewById(R.id.config_serverAddress_spn)).getSelectedItem());
		assertEquals("9096", Host.text(config, R.id.config_port_edt));
		config.findViewById(R.id.config_save_btn).performClick();
		assertTrue(config.isFinishing());
		assertEquals("http://127.0.0.1:18080",
				app.getSharedPreferences("ServerInfo", Context.MODE_PRIVATE).getString("serverAddress", null));

		// The same login screen is tried again and now gets through to the main group.
		typeLogin(login, "demo", "admin", "123456");
		Intent next = nextStarted(login, 20);
		assertEquals(MainGroupAct.class.getName(), next.getComponent().getClassName());
	}

	/** The row of the address drop-down that shows the address. */
	private static View addressInList(final SelectConnect_moudle mode, final String address) {
		// The address drop-down is shown in its own window, outside the activity's view tree, so
		// every view the window manager holds is searched.
		final ShadowWindowManagerImpl windows = Shadow.extract(mode.getSystemService(Context.WINDOW_SERVICE));
		final View[] row = new View[1];
		Host.waitFor("the address list", () -> {
			for (View window : windows.getViews()) {
				// Host.find gives null when the window has no item with that text, so the search
				// goes on to the next window.
				row[0] = Host.find(window, R.id.item_text, address);
				if (row[0] != null) {
					return true;
				}
			}
			return false;
		}, 5);
		return row[0];
	}
}
