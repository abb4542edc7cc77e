package draderel.AndroidClient.host;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import draderel.AndroidClient.AndroidClient.LoginAct;
import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.Components.Communication.ServiceSocketClient;
import draderel.AndroidClient.Components.DatabaseHelper;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;

/**
 * Base of the tests that run the app against the backend stand-in on loopback: a fresh backend
 * for each test class, and the app's login as a user does it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static BackendServer backend;

	@BeforeClass
	public static void startBackend() throws Exception {
		backend = BackendServer.start(18080, 9096);
	}

	@AfterClass
	public static void stopBackend() {
		backend.stop();
	}

	/** Each test starts as a fresh process would: the app's static device and database state is reset. */
	@Before
	public void bindService() {
		draderel.AndroidClient.Components.Mglobal.whichMachine = 0;
		org.robolectric.util.ReflectionHelpers.setStaticField(
				draderel.AndroidClient.HardwareFactory.HardwareFactory.class, "hardwareFactory", null);
		draderel.AndroidClient.HardwareFactory.HardwareManager.hardwareFactory = null;
		org.robolectric.util.ReflectionHelpers.setStaticField(
				draderel.AndroidClient.Components.DatabaseHelper.class, "databaseHelper", null);
		org.robolectric.util.ReflectionHelpers.setStaticField(draderel.AndroidClient.tools.UtilTool.class, "lastClickTime", 0L);
		Host.playSounds();
		Host.bindLocalService();
	}

	/** The app keeps its connection in static fields, which outlive a test under Robolectric. */
	@After
	public void dropConnection() {
		NetworkService.StopHeart();
		ServiceSocketClient.INSTANCE.Disconnect();
		NetworkService.getRemoteClient().destroy();
	}

	/** Types the account, user and password into the login screen and taps the login button. */
	protected static void typeLogin(LoginAct login, String account, String user, String password) {
		((EditText) login.findViewById(R.id.androidclient_login_bsAccount_edt)).setText(account);
		((EditText) login.findViewById(R.id.androidclient_login_userAccount_edt)).setText(user);
		((EditText) login.findViewById(R.id.androidclient_login_pwd_edt)).setText(password);
		login.findViewById(R.id.androidclient_login_login_btn).performClick();
	}

	/** Waits for the activity to start the next screen and returns its intent. */
	protected static Intent nextStarted(final Activity from, int seconds) {
		final Intent[] next = new Intent[1];
		Host.waitFor("the next screen", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, seconds);
		return next[0];
	}

	/**
	 * Taps the main menu's tile of that name (on whichever tab holds it) and returns the screen the
	 * group shows then.
	 */
	protected static Activity openTile(final MainGroupAct group, String name) {
		final Activity main = group.getLocalActivityManager().getCurrentActivity();
		final android.view.View[] tile = new android.view.View[1];
		Host.waitFor("the tile " + name, () -> (tile[0] = Host.find(main.getWindow().getDecorView(),
				R.id.gridviewitem_text, name)) != null, 10);
		((android.view.View) tile[0].getParent()).performClick();
		Host.waitFor("the screen of " + name, () -> group.getLocalActivityManager().getCurrentActivity() != main, 10);
		// The tile's progress dialog closes from a thread of its own a second later.
		Host.waitForTileDialog();
		return group.getLocalActivityManager().getCurrentActivity();
	}

	/** Logs in as demo/admin and returns the main screen's group once the menu has loaded. */
	/** The receipt of the module with this key switched on in the settings (the Parameters table). */
	protected static void receiptOn(MainGroupAct group, String keyName) {
		DatabaseHelper db = DatabaseHelper.getInstanece(group);
		db.delete("Parameters", "KeyName=?", new String[] { keyName });
		ContentValues on = new ContentValues();
		on.put("KeyName", keyName);
		on.put("Value", "1");
		db.insert("Parameters", on);
	}

	protected static MainGroupAct loginAsAdmin() {
		LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
		typeLogin(login, "demo", "admin", "123456");
		Intent next = nextStarted(login, 20);
		assertEquals(MainGroupAct.class.getName(), next.getComponent().getClassName());
		MainGroupAct group = Robolectric.buildActivity(MainGroupAct.class, next).setup().get();
		final TextView title = (TextView) group.findViewById(R.id.titlebar_text);
		Host.waitFor("the main menu", () -> title.getText().length() > 0, 20);
		// The menu's tiles come after the app's own call for them, which would share the connection
		// with the test's first call.
		final Activity main = group.getLocalActivityManager().getCurrentActivity();
		Host.waitFor("the main menu's tiles", () -> !Host.texts(main.getWindow().getDecorView(),
				R.id.gridviewitem_text).isEmpty(), 20);
		return group;
	}
}
