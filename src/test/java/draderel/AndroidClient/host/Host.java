package draderel.AndroidClient.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import draderel.AndroidClient.Services.LocalService;

/**
 * Host shim: Robolectric answers bindService with no binder unless told which one, so the app's
 * LocalService is created and its binder handed out as a device would.
 */
public final class Host {

	private Host() {
	}

	public static void bindLocalService() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, LocalService.class);
		LocalService service = Robolectric.buildService(LocalService.class, intent).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, LocalService.class), service.onBind(intent));
	}
}
