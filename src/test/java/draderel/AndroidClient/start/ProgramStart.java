package draderel.AndroidClient.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import draderel.AndroidClient.AndroidClient.LoginAct;
import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.Host;

/**
 * The program's start command (see README): opens the launcher under Robolectric, follows it to
 * the login screen and saves a PNG of each screen under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramStart {

	@Test
	public void start() throws Exception {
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
		save(login, "3-login");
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
