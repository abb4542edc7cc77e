/*
 * Checks the cold start without the shared AppTest fixture. After the local service is bound, the
 * splash screen is built and the main looper is advanced two seconds. By then it must have started
 * the login activity, and that screen must show the business account, user account and password
 * fields.
 */
package draderel.AndroidClient.AndroidClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import draderel.AndroidClient.R;
import draderel.AndroidClient.host.Host;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherLeadsToTheLoginForm() {
		Host.bindLocalService();
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		Intent next = shadowOf(splash).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(LoginAct.class.getName(), next.getComponent().getClassName());

		LoginAct login = Robolectric.buildActivity(LoginAct.class, next).setup().get();
		for (int id : new int[] { R.id.androidclient_login_bsAccount_edt,
				R.id.androidclient_login_userAccount_edt, R.id.androidclient_login_pwd_edt }) {
			assertEquals(View.VISIBLE, login.findViewById(id).getVisibility());
		}
	}
}
