/*
 * Drives the merchant sign-up from end to end. It opens the registration screen over a login
 * screen and checks which links stay inside the web view. It then talks to the same page over
 * plain HTTP to fetch the form and post it. Next it plays the page's script by calling the bridge
 * with the two arguments the server's reply carries. Once the welcome dialog is confirmed and the
 * register screen finishes, the activity that the login screen starts next is built, and it must
 * show the new merchant's title.
 */
package draderel.AndroidClient.AndroidClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

public class RegisterTest extends AppTest {

	@Test
	public void aMerchantRegisteredOnThePageIsLoggedInThroughTheLoginScreen() throws Exception {
		// The login screen is built first because the test later reads the activity it starts. The
		// register screen is launched with an explicit component intent.
		LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
		Intent start = new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(), RegisterAct.class));
		RegisterAct register = Robolectric.buildActivity(RegisterAct.class, start).setup().get();
		WebView web = (WebView) register.findViewById(R.id.statisc_webview);
		// The screen loads the registration page into its web view during setup, and the shadow
		// records the last URL passed to the view.
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals("http://127.0.0.1:18080/Management/Business/BusinessRegisterWeiPos.aspx", url);

		// a link to another site opens in the browser, not in the view that has the bridge; one on
		// the server stays in the view
		Host.opensInBrowser(web, register, "https://www.example.com/");
		// Asking the client about a link on the server's own host must end with that URL loaded in
		// this view, which the shadow records as the last loaded URL.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:18080/");
		assertEquals("http://127.0.0.1:18080/", shadowOf(web).getLastLoadedUrl());

		// the page as the web view gets it, and the merchant's form as it posts it
		String form = http(url, null);
		assertTrue(form, form.contains("name=\"Mobile\"") && form.contains("name=\"Password\""));
		// An empty password is posted first, and the reply must carry the refusal text.
		String refused = http(url, "action=Register&Mobile=13800001111&Password=");
		assertTrue(refused, refused.contains("密码不能为空"));
		// The password is URL-encoded as a browser form would send it. The success reply is kept
		// because the bridge call is read from its script.
		String done = http(url, "action=Register&Mobile=13800001111&Password=" + URLEncoder.encode("888888", "UTF-8"));
		// Locks the backend's state object while reading the new row. The row must exist for the
		// posted mobile number with Account 10000.
		synchronized (backend.state()) {
			assertNotNull(backend.state().row("User", "BusinessAccount", "13800001111", "Account", "10000"));
		}

		// the answer's script calls the app's bridge
		Matcher call = Pattern.compile("window\\.login\\.loginFunction\\('([^']*)','([^']*)'\\)").matcher(done);
		assertTrue(done, call.find());
		// The object registered under the name login is the register screen itself, so the cast
		// holds.
		RegisterAct bridge = (RegisterAct) shadowOf(web).getJavascriptInterface("login");
		// scripts reach only the bridge's methods marked for them
		assertNotNull(bridge.getClass().getMethod("loginFunction", String.class, String.class)
				.getAnnotation(JavascriptInterface.class));
		// the web view calls the bridge on a thread of its own
		final Throwable[] failed = new Throwable[1];
		Thread script = new Thread(() -> {
			try {
				bridge.loginFunction(call.group(1), call.group(2));
			} catch (Throwable e) {
				failed[0] = e;
			}
		});
		// Starting and then joining runs the call off the main thread but lets it finish before
		// the checks go on.
		script.start();
		script.join();
		assertNull(String.valueOf(failed[0]), failed[0]);
		// The welcome appears asynchronously, so the latest alert dialog is polled, with a limit
		// of 5, until it carries the expected text.
		Host.waitFor("the welcome", () -> "恭喜您，注册成功。\n首次登录请修改商家信息。"
				.equals(Host.message(ShadowAlertDialog.getLatestAlertDialog())), 5);
		// Accepting the welcome must make the register screen finish.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor("the register screen to close", register::isFinishing, 5);

		// The activity that the login screen starts is built inside a MainGroupAct. Its title must
		// show the new mobile number with the store name.
		Intent next = nextStarted(login, 20);
		MainGroupAct group = Robolectric.buildActivity(MainGroupAct.class, next).setup().get();
		final TextView title = (TextView) group.findViewById(R.id.titlebar_text);
		Host.waitFor("the new merchant's main menu", () -> "13800001111[总店]".equals(title.getText().toString()), 20);
	}

	/** The page at url, fetched or (with a body) posted as a form. */
	private static String http(String url, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// A body turns the request into a form POST. setDoOutput switches HttpURLConnection away
		// from GET, and the body is written as UTF-8 to match the declared charset.
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes(StandardCharsets.UTF_8));
			out.close();
		}
		// Any status other than 200 fails the test before the body is read.
		assertEquals(200, connection.getResponseCode());
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		// Copies each chunk until read returns -1, or 0.
		while ((n = in.read(buffer)) > 0) {
			page.write(buffer, 0, n);
		}
		in.close();
		// Decoding as UTF-8 keeps the Chinese messages intact for the contains checks.
		return new String(page.toByteArray(), StandardCharsets.UTF_8);
	}
}
