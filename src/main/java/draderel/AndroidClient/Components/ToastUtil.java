/*
 * Shows toasts from any thread by posting the work to a Handler bound to the main looper, which is
 * created once in the static initializer. Each call starts a short-lived thread that only posts to
 * that handler. The posted code then sets the text and duration on the shared Toast, or creates
 * it, and shows it while holding synObj. The two-argument overloads pass Toast.LENGTH_SHORT.
 */
package draderel.AndroidClient.Components;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {
	static Handler handler;
	/**
	 * One Toast is reused, so a new message replaces the showing text instead of queueing. It
	 * keeps the application Context of the first call.
	 */
	static Toast toast = null;
	static Object synObj = new Object();

	static {
		// The main looper runs on the UI thread, so runnables posted here may create and show the
		// Toast.
		handler = new Handler(Looper.getMainLooper());
	}

	public static void showMessage(Context act, String msg) {
		showMessage(act, msg, Toast.LENGTH_SHORT);
	}

	public static void showMessage(Context act, int msgResId) {
		showMessage(act, msgResId, Toast.LENGTH_SHORT);
	}

	public static void showMessage(final Context act, final String msg,
			final int len) {
		new Thread(new Runnable() {

			public void run() {
				handler.post(new Runnable() {

					public void run() {
						synchronized (synObj) {
							if (toast != null) {
								toast.setText(msg);
								toast.setDuration(len);
							} else {
								toast = Toast.makeText(act.getApplicationContext(), msg, len);
							}
							toast.show();
						}
					}
				});
			}
		}).start();

	}

	public static void showMessage(final Context act, final int msgResId,
			final int len) {
		new Thread(new Runnable() {

			public void run() {
				handler.post(new Runnable() {

					public void run() {
						synchronized (synObj) {
							if (toast != null) {
								toast.setText(msgResId);
								toast.setDuration(len);
							} else {
								toast = Toast.makeText(act.getApplicationContext(), msgResId, len);
							}
							toast.show();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Runs on the calling thread without taking synObj, and does nothing if no toast has been
	 * created yet.
	 */
	public static void cancelCurrentToast() {
		if (toast != null)
			toast.cancel();
	}

}
