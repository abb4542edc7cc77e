package draderel.AndroidClient.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts through one shared Toast, so a new message replaces the one showing instead of
 * queueing behind it. Safe to call from any thread.
 */
public class ToastUtil3 {

	private static Toast toast;
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static void showToast(final Context context, final String msg) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show(context, msg);
		} else {
			handler.post(new Runnable() {
				public void run() {
					show(context, msg);
				}
			});
		}
	}

	private static void show(Context context, String msg) {
		if (toast == null) {
			toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();
	}
}
