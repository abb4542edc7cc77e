/*
 * Gives every screen shared helpers: the application object as Mglobal, the audio service, a
 * reused spinner progress dialog, message boxes, toasts and error reports. Callers on any thread
 * pack the dialog settings into a Hashtable and send them as a message whose what is a
 * DialogMsgType ordinal. The main-looper handler rebuilds the dialog from those keys and drops the
 * message if the screen is finishing. View updates are posted to the same handler as runnables.
 * onCreate must run before the dialogs are used, since it creates pDialog and updateBar.
 */
package draderel.AndroidClient.Components;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import java.util.Hashtable;
import java.util.Map;

import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.R;

/**
 * Base of the app's screens: the application object, the progress dialog, message boxes, toasts
 * and error reports. Every method may be called from any thread; the dialogs are shown on the main
 * thread through a handler.
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * What a message to the handler asks for.
	 */
	public enum DialogMsgType {
		/**
		 * send stores a constant's ordinal in Message.what, and the handler maps it back through
		 * values(), so both sides rely on this order.
		 */
		AlertDlg, ProgressDlg_Show, ProgressDlg_Dismiss, Toast, UpdateUi
	}

	protected Mglobal Global;
	protected AudioManager mAudioManager;
	/**
	 * The progress bar of a download.
	 */
	public ProgressDialog updateBar;
	private ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast holds only if the manifest names Mglobal as the application class. Otherwise it
		// throws ClassCastException here.
		Global = (Mglobal) getApplication();
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		pDialog = new ProgressDialog(this);
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// This listener stays in place until a ShowProDlg call passes another one, because the
		// handler replaces it only when the message carries "cancelListener".
		pDialog.setOnCancelListener(new ActivityCancelProDlgListenerA(this));
		updateBar = new ProgressDialog(this);
	}

	/**
	 * The local database.
	 */
	protected DatabaseHelper getDB() {
		// Uses the application context rather than this activity, so the helper does not depend on
		// the screen's lifetime.
		return DatabaseHelper.getInstanece(getApplicationContext());
	}

	public void ShowProDlg(String message) {
		// The one-argument form always installs an ActivityCancelProDlgListenerB, so it replaces
		// whatever cancel listener the dialog had before.
		ShowProDlg(message, null, new ActivityCancelProDlgListenerB(this));
	}

	public void ShowProDlg(String message, String title,
			DialogInterface.OnCancelListener cancelListener) {
		// A Hashtable rejects null keys and values, which is why the optional title and listener
		// are put in only when present. The message is put in unchecked.
		Map<String, Object> dic = new Hashtable<String, Object>();
		dic.put("message", message);
		if (title != null) {
			dic.put("title", title);
		}
		if (cancelListener != null) {
			dic.put("cancelListener", cancelListener);
		}
		send(DialogMsgType.ProgressDlg_Show, dic, 0);
	}

	public void DismissProDlg() {
		send(DialogMsgType.ProgressDlg_Dismiss, null, 0);
	}

	/**
	 * Acts on the dialog directly rather than through the handler. The setting lasts only until
	 * the next DismissProDlg, which turns cancelling back on.
	 */
	public void SetProDlgCancelable(boolean flag) {
		if (pDialog != null) {
			pDialog.setCancelable(flag);
		}
	}

	/**
	 * Called when the user cancels the progress dialog.
	 */
	protected void OnCancelProDlg() {
	}

	/**
	 * Runs the update on the main thread.
	 */
	public void UpdateView(ViewUpdate update) {
		// The runnable runs on the main looper, whatever thread calls this, and unlike the dialog
		// messages it is not skipped when the screen is finishing.
		handler.post(new UpdateRunnable(update));
	}

	/**
	 * Runs the update on the main thread; what names it is written to the log.
	 */
	public void UpdateView(ViewUpdate update, String name) {
		SplashScreen.myLog("UpdateView " + name);
		UpdateView(update);
	}

	public void ThrowException(Exception ex) {
		ex.printStackTrace();
		// Closes any spinner first, so the error box is not left behind a progress dialog that
		// cannot be closed.
		DismissProDlg();
		// An exception without a message is shown with a fixed network-error text, since a null
		// message cannot go into the Hashtable.
		String message = ex.getMessage() != null ? ex.getMessage() : "网络出现异常";
		ShowMsgBox(message, "错误", getResources().getString(R.string.string_ok), null,
				null, null, null);
	}

	protected void ShowToast(String message) {
		ShowToast(message, Toast.LENGTH_SHORT);
	}

	protected void ShowToast(String message, int duration) {
		send(DialogMsgType.Toast, message, duration);
	}

	protected void ShowMsgBox(String message, String title) {
		ShowMsgBox(message, title, getResources().getString(R.string.string_ok), null,
				null, null, null);
	}

	public void ShowMsgBox(String message, String title, String button1Text,
			DialogInterface.OnClickListener button1Listener) {
		ShowMsgBox(message, title, button1Text, button1Listener, null, null, null);
	}

	protected void ShowMsgBox(String message, String title, int button1ResId,
			DialogInterface.OnClickListener button1Listener) {
		ShowMsgBox(message, title, getResources().getString(button1ResId),
				button1Listener, null, null, null);
	}

	protected void ShowMsgBox(String message, String title, int button1ResId,
			DialogInterface.OnClickListener button1Listener,
			DialogInterface.OnCancelListener cancelListener) {
		ShowMsgBox(message, title, getResources().getString(button1ResId),
				button1Listener, null, null, cancelListener);
	}

	protected void ShowMsgBox(String message, String title, String button1Text,
			DialogInterface.OnClickListener button1Listener, String button2Text,
			DialogInterface.OnClickListener button2Listener) {
		ShowMsgBox(message, title, button1Text, button1Listener, button2Text,
				button2Listener, null);
	}

	protected void ShowMsgBox(String message, String title, int button1ResId,
			DialogInterface.OnClickListener button1Listener, int button2ResId,
			DialogInterface.OnClickListener button2Listener) {
		ShowMsgBox(message, title, button1ResId, button1Listener, button2ResId,
				button2Listener, null);
	}

	protected void ShowMsgBox(String message, String title, int button1ResId,
			DialogInterface.OnClickListener button1Listener, int button2ResId,
			DialogInterface.OnClickListener button2Listener,
			DialogInterface.OnCancelListener cancelListener) {
		ShowMsgBox(message, title, getResources().getString(button1ResId),
				button1Listener, getResources().getString(button2ResId),
				button2Listener, cancelListener);
	}

	protected void ShowMsgBox(String message, String title, String button1Text,
			DialogInterface.OnClickListener button1Listener, String button2Text,
			DialogInterface.OnClickListener button2Listener,
			DialogInterface.OnCancelListener cancelListener) {
		// Every ShowMsgBox overload ends here. Int resource ids are turned into strings on the
		// caller's thread, and only the settings that are present go into the map.
		Map<String, Object> dic = new Hashtable<String, Object>();
		if (message != null) {
			dic.put("message", message);
		}
		// An empty title or button text counts as absent, so that part is left off the dialog
		// rather than shown blank.
		if (title != null && title.length() > 0) {
			dic.put("title", title);
		}
		if (button1Text != null && button1Text.length() > 0) {
			dic.put("button1Text", button1Text);
		}
		// A listener without its button text is carried in the map but never used, because the
		// handler adds a button only when the text key is present.
		if (button1Listener != null) {
			dic.put("button1Listener", button1Listener);
		}
		if (button2Text != null && button2Text.length() > 0) {
			dic.put("button2Text", button2Text);
		}
		if (button2Listener != null) {
			dic.put("button2Listener", button2Listener);
		}
		if (cancelListener != null) {
			dic.put("cancelListener", cancelListener);
		}
		send(DialogMsgType.AlertDlg, dic, 0);
	}

	/**
	 * Closes this screen and the group that holds it, then ends the process.
	 */
	protected void ExitApplication() {
		// When this screen is hosted inside another activity, the host is finished as well, so no
		// empty container stays behind.
		if (getParent() != null) {
			getParent().finish();
		}
		finish();
		// Killing the process ends every thread and any dialog messages still waiting in the
		// handler, so nothing runs after this call.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	private void send(DialogMsgType type, Object obj, int arg1) {
		// obtainMessage reuses pooled Message objects. arg1 carries only the toast duration and is
		// 0 for the other types.
		Message msg = handler.obtainMessage(type.ordinal(), obj);
		msg.arg1 = arg1;
		handler.sendMessage(msg);
	}

	private static class UpdateRunnable implements Runnable {
		private final ViewUpdate update;

		UpdateRunnable(ViewUpdate update) {
			this.update = update;
		}

		@Override
		public void run() {
			update.OnUpdate();
		}
	}

	/**
	 * Built on the main looper as a field, so every message is handled on the UI thread no matter
	 * which thread sends it.
	 */
	@SuppressWarnings("unchecked")
	private final Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			// Once the screen is finishing, showing or changing its dialogs is skipped rather than
			// done on a window that is going away.
			if (isFinishing()) {
				return;
			}
			switch (DialogMsgType.values()[msg.what]) {
			case AlertDlg:
				Map<String, Object> dic = (Map<String, Object>) msg.obj;
				AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
				if (dic.containsKey("title")) {
					builder.setTitle(dic.get("title").toString());
				}
				if (dic.containsKey("message")) {
					builder.setMessage(dic.get("message").toString());
				}
				if (dic.containsKey("button1Text")) {
					builder.setPositiveButton(dic.get("button1Text").toString(),
							(DialogInterface.OnClickListener) dic.get("button1Listener"));
				}
				if (dic.containsKey("button2Text")) {
					builder.setNegativeButton(dic.get("button2Text").toString(),
							(DialogInterface.OnClickListener) dic.get("button2Listener"));
				}
				if (dic.containsKey("cancelListener")) {
					builder.setOnCancelListener((DialogInterface.OnCancelListener) dic
							.get("cancelListener"));
				}
				builder.show();
				break;
			case ProgressDlg_Show:
				Map<String, Object> data = (Map<String, Object>) msg.obj;
				// pDialog is reused, so the title is reset to null when none is given. Otherwise
				// the title of an earlier call would stay.
				pDialog.setTitle(data.containsKey("title") ? data.get("title").toString() : null);
				pDialog.setMessage(data.get("message").toString());
				// With no listener in the message, the previous cancel listener stays attached to
				// the reused dialog.
				if (data.containsKey("cancelListener")) {
					pDialog.setOnCancelListener((DialogInterface.OnCancelListener) data
							.get("cancelListener"));
				}
				// Touching outside the spinner never closes it. Only the back key cancels it, and
				// only while it is cancelable.
				pDialog.setCanceledOnTouchOutside(false);
				pDialog.show();
				break;
			case ProgressDlg_Dismiss:
				pDialog.dismiss();
				// Restores cancelling after the dismiss, so a SetProDlgCancelable(false) applies
				// only up to the next DismissProDlg.
				pDialog.setCancelable(true);
				break;
			case Toast:
				// The application context lets the toast outlive this screen, and arg1 holds the
				// duration given to ShowToast.
				ToastUtil.showMessage(getApplicationContext(), msg.obj.toString(), msg.arg1);
				break;
			default:
				break;
			}
		}
	};
}
