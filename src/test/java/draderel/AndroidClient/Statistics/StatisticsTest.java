package draderel.AndroidClient.Statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

public class StatisticsTest extends AppTest {

	/**
	 * Runs after each test, failed ones too, so the tile's progress dialog is gone before the next
	 * test.
	 */
	@After
	public void tileDialogClosed() {
		Host.waitForTileDialog();
	}

	@Test
	public void theReportPagesShowTheBusinessTheStandInRecorded() throws Exception {
		final MainGroupAct group = loginAsAdmin();
		Activity screen = openTile(group, "统计分析");
		assertEquals(MainAct.class, screen.getClass());
		assertEquals("统计分析", Host.text(group, R.id.titlebar_text));

		WebView web = (WebView) screen.findViewById(R.id.statisc_webview);
		String first = shadowOf(web).getLastLoadedUrl();
		// The page URL carries the account, user and password typed at login.
		assertEquals("http://m.host.example/Business/BusinessHandler.ashx?action=VipChancel"
				+ "&businessAccount=demo&userAccount=admin&password=123456", first);
		String members = open(first);
		// 3 members is the 2 + 1 of the level rows. 580.00 = 80.00 + 500.00 and 1500 = 300 + 1200.
		assertTrue(members, members.contains("会员总数：3　储值余额：580.00　可用积分：1500"));
		assertTrue(members, members.contains("<tr><td>普通会员</td><td>2</td><td>80.00</td><td>300</td></tr>"));
		assertTrue(members, members.contains("<tr><td>金卡会员</td><td>1</td><td>500.00</td><td>1200</td></tr>"));

		// The user follows the page's link: the screen loads it and shows its progress bar until
		// the page has loaded.
		String next = URI.create(first).resolve(href(members, "营业统计")).toString();
		// Runs the client's page-started and page-finished callbacks for the first page before the
		// link is followed.
		shadowOf(web).performSuccessfulPageLoadClientCallbacks();
		// Called as for a tapped link. The screen loads the URL itself, so the last loaded URL
		// becomes next and the bar shows.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next);
		assertEquals(next, shadowOf(web).getLastLoadedUrl());
		View progress = screen.findViewById(R.id.statisc_progressbar);
		assertEquals(View.VISIBLE, progress.getVisibility());
		String bills = open(next);
		// Hiding the bar waits on the main looper's pending tasks. Without idle() the check below
		// would still see it visible.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, progress.getVisibility());
		assertTrue(bills, bills.contains("<tr><td>消费收银</td><td>1</td><td>108.00</td></tr>"));
		assertTrue(bills, bills.contains("<tr><td>快速消费</td><td>1</td><td>35.00</td></tr>"));
		assertTrue(bills, bills.contains("<tr><td>会员充值</td><td>1</td><td>500.00</td></tr>"));
		assertTrue(bills, bills.contains("撤销单据：1 笔"));

		// the page asks for a photo through the bridge, on the web view's own thread
		Object bridge = shadowOf(web).getJavascriptInterface("test");
		Thread script = new Thread(() -> {
			try {
				bridge.getClass().getMethod("takePhotoByAndroid", String.class).invoke(bridge, "1");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		// A failure on the other thread would not fail the test, so the handler keeps it for the
		// check after join.
		final Throwable[] failed = new Throwable[1];
		script.setUncaughtExceptionHandler((thread, e) -> failed[0] = e);
		script.start();
		script.join();
		assertNull(String.valueOf(failed[0]), failed[0]);
		// The photo source dialog is found by its first list item, the pick_photo string.
		Host.waitFor("the photo source", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& ShadowAlertDialog.getLatestAlertDialog().getListView() != null
				&& screen.getString(R.string.pick_photo).equals(ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0)), 5);
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// a link to another site opens in the browser instead
		Host.opensInBrowser(web, group, "https://www.example.com/");
		assertEquals(View.GONE, progress.getVisibility());

		// The group's back button returns to the main menu.
		group.findViewById(R.id.btnBack).performClick();
		Host.waitFor("the main menu", () -> group.getLocalActivityManager().getCurrentActivity()
				instanceof draderel.AndroidClient.AndroidClient.MainAct, 10);
	}

	/**
	 * The page the WebView asks for: the stand-in plays the host the address names (on a device,
	 * the name resolves to the backend), so the request goes to it as to a proxy.
	 */
	private static String open(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url)
				.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 18080)));
		assertEquals(200, connection.getResponseCode());
		assertTrue(connection.getContentType().startsWith("text/html"));
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// read returns -1 at the end of the stream. The loop also stops on 0.
		for (int n; (n = in.read(buffer)) > 0;) {
			body.write(buffer, 0, n);
		}
		in.close();
		// Decoded as UTF-8 whatever charset the content type names.
		return new String(body.toByteArray(), StandardCharsets.UTF_8);
	}

	/** The address of the page's link with that text. */
	private static String href(String page, String text) {
		// The text goes into the pattern as is, so it must hold no regex metacharacters.
		Matcher link = Pattern.compile("<a href=\"([^\"]*)\">" + text + "</a>").matcher(page);
		assertTrue(page, link.find());
		// Undoes the HTML escaping of & in the href's query.
		return link.group(1).replace("&amp;", "&");
	}
}
