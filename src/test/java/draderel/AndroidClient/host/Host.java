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

	/**
	 * Runs the main looper until the condition holds, while the app's own threads work; fails after
	 * the given seconds.
	 */
	public static void waitFor(String what, java.util.function.BooleanSupplier condition, int seconds) {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			shadowOf(android.os.Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * The texts of the views with the given id in the tree under root.
	 */
	public static java.util.List<String> texts(android.view.View root, int id) {
		java.util.List<String> out = new java.util.ArrayList<String>();
		if (root.getId() == id && root instanceof android.widget.TextView) {
			out.add(((android.widget.TextView) root).getText().toString());
		}
		if (root instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				out.addAll(texts(group.getChildAt(i), id));
			}
		}
		return out;
	}

	/** The first view under root with that id whose text is the given one, or null. */
	public static android.view.View find(android.view.View root, int id, String text) {
		if (root.getId() == id && root instanceof android.widget.TextView
				&& text.equals(((android.widget.TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				android.view.View found = find(group.getChildAt(i), id, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The text of the view with that id in the activity. */
	public static String text(android.app.Activity activity, int id) {
		return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
	}

	/** The message of an alert dialog, or null for none. */
	public static String message(android.app.AlertDialog dialog) {
		if (dialog == null) {
			return null;
		}
		CharSequence message = shadowOf(dialog).getMessage();
		return message == null ? null : message.toString();
	}

	/** Taps a menu item (Components.UI.MenuItem), whose click listener sits on its inner button. */
	public static void tapMenu(android.app.Activity activity, int id) {
		activity.findViewById(id).findViewById(draderel.AndroidClient.R.id.menuitem_imagebtn).performClick();
	}

	public static void bindLocalService() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, LocalService.class);
		LocalService service = Robolectric.buildService(LocalService.class, intent).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, LocalService.class), service.onBind(intent));
	}
}
