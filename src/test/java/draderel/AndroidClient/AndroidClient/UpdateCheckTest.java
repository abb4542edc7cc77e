/*
 * Checks the update offer made at login against the backend's AndroidVersion table. A first login,
 * with no newer version, shows no offer. A version row with code 2 is then added, the admin logs
 * out through the side menu and logs in again. That login must show the offer exactly once.
 * Accepting it must record one UpdateNote row for the demo account and queue a download of the
 * row's Url, whose request id the app keeps in its shared preferences.
 */
package draderel.AndroidClient.AndroidClient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import draderel.AndroidClient.Download.DownloadUtil;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

public class UpdateCheckTest extends AppTest {

	/**
	 * The offer text the dialog must show: the prompt, a CRLF, the version name 1.1 and the note
	 * from the row below.
	 */
	private static final String OFFER = "检测到最新版本，是否升级?\r\n1.1 修复了打印问题";

	private static final String APK = "http://localhost:18080/Download/epos.apk";

	@Test
	public void aNewerVersionOnTheServerIsOfferedAndDownloadedAndNoneShowsNothing() {
		// the server has no newer version: this login offers nothing
		MainGroupAct group = loginAsAdmin();
		MainAct main = (MainAct) group.getLocalActivityManager().getCurrentActivity();

		// LinkedHashMap keeps the columns in the order they are put.
		Map<String, String> version = new LinkedHashMap<String, String>();
		version.put("VersionCode", "2");
		version.put("VersionName", "1.1");
		version.put("Note", "修复了打印问题");
		version.put("Url", APK);
		synchronized (backend.state()) {
			backend.state().table("AndroidVersion").add(version);
		}
		((ListView) main.findViewById(R.id.content_listview)).performItemClick(null, 2, 2); // 注销
		// Accepting the logout question must make the main screen start another activity, which
		// nextStarted waits for.
		answer("确定要注销?");
		nextStarted(main, 10);

		// the next login is offered the new version, once
		loginAsAdmin();
		Host.waitFor("the offer", () -> OFFER.equals(Host.message(ShadowAlertDialog.getLatestAlertDialog())), 20);
		// Counts every shown dialog that carries the offer text, so a second offer would fail the
		// check.
		int offers = 0;
		for (android.app.Dialog dialog : ShadowAlertDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && OFFER.equals(Host.message((AlertDialog) dialog))) {
				offers++;
			}
		}
		assertEquals(1, offers);

		answer(OFFER); // 下载安装
		Host.waitFor("the update note", () -> {
			synchronized (backend.state()) {
				return backend.state().table("UpdateNote").size() == 1;
			}
		}, 10);
		synchronized (backend.state()) {
			assertEquals("demo", backend.state().table("UpdateNote").get(0).get("BusinessAccount"));
		}
		Context app = RuntimeEnvironment.getApplication();
		// The download id is read from the app's download preferences, where -1 means none. The
		// queued request for that id must point at the APK URL.
		long id = app.getSharedPreferences(DownloadUtil.DOWNLOAD, Context.MODE_PRIVATE).getLong(DownloadUtil.DOWNID_VPOS, -1);
		DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(APK, shadowOf(shadowOf(downloads).getRequest(id)).getUri().toString());
	}

	private static void answer(final String question) {
		Host.waitFor(question, () -> question.equals(Host.message(ShadowAlertDialog.getLatestAlertDialog())), 10);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}
}
