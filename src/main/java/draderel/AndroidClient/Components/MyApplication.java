package draderel.AndroidClient.Components;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the list of open activity instances. It is a plain singleton, not an Application: the
 * Application class of the app is Mglobal.
 */
public class MyApplication {

	public final static MyApplication Instance = new MyApplication();

	private final List<Activity> instances = new ArrayList<Activity>();

	private MyApplication() {
	}

	/** Drops an activity from the list, e.g. when it is destroyed. Unknown or null is ignored. */
	public synchronized void removeInstance(Activity activity) {
		instances.remove(activity);
	}
}
