package draderel.AndroidClient.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;
import draderel.AndroidClient.AndroidClient.LoginAct;
import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.Host;

/**
 * The program's start command (see README): opens the launcher under Robolectric, follows it to
 * the login screen, starts the backend stand-in, logs in as a new user would and saves a PNG of
 * each screen under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramStart {

	@Test
	public void start() throws Exception {
		BackendServer backend = BackendServer.start(18080, 9096);
		try {
			run();
		} finally {
			backend.stop();
		}
	}

	private void run() throws Exception {
		Host.bindLocalService();
		Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		save(splash, "1-splash");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity login = Robolectric.buildActivity(LoginAct.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		save(login, "2-guide");
		// A tap on the first-run guide turns its page; after the last page the login form shows.
		View guide = login.findViewById(R.id.guide_ViewPager);
		for (int page = 0; page < 3 && guide.getVisibility() == View.VISIBLE; page++) {
			guide.performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Logs in as a new user would, against the backend stand-in.
		((EditText) login.findViewById(R.id.androidclient_login_bsAccount_edt)).setText("demo");
		((EditText) login.findViewById(R.id.androidclient_login_userAccount_edt)).setText("admin");
		((EditText) login.findViewById(R.id.androidclient_login_pwd_edt)).setText("123456");
		save(login, "3-login");
		login.findViewById(R.id.androidclient_login_login_btn).performClick();
		Intent[] main = new Intent[1];
		Host.waitFor("the main screen", () -> (main[0] = shadowOf(login).getNextStartedActivity()) != null, 30);
		Activity group = Robolectric.buildActivity(MainGroupAct.class, main[0]).setup().get();
		TextView title = (TextView) group.findViewById(R.id.titlebar_text);
		Host.waitFor("the main menu", () -> title.getText().length() > 0, 30);
		save(group, "4-main-menu");
	}

	static void save(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1),
				Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen saved: target/screens/" + name + ".png");
	}
}
