package draderel.AndroidClient.host;

import android.app.Activity;
import android.app.ActivityGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;

/**
 * Host shim: an activity group answers getCurrentActivity() with the screen its
 * LocalActivityManager shows, as on a device (Robolectric's own shadow answers from a field of its
 * own that only a test sets, so the app's groups would always see null).
 */
@Implements(ActivityGroup.class)
public class ActivityGroupShadow extends ShadowActivityGroup {

	@RealObject
	private ActivityGroup realGroup;

	@Implementation
	@Override
	protected Activity getCurrentActivity() {
		Activity current = super.getCurrentActivity();
		return current != null ? current : realGroup.getLocalActivityManager().getCurrentActivity();
	}
}
