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
	 * Waits for the threads that the screen's own classes started to end, without running the main
	 * looper, so what they handed to it is not shown yet.
	 */
	public static void loaded(Class<?> screen) throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getEnclosingClass() == screen) {
				thread.join(20000);
			}
		}
	}

	/**
	 * Follows a link on the web view's page to the given site, and checks that the view stays on its
	 * page and the browser is started for the link from the given screen.
	 */
	public static void opensInBrowser(android.webkit.WebView web, android.app.Activity from, String link) {
		String page = shadowOf(web).getLastLoadedUrl();
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
		org.junit.Assert.assertEquals(page, shadowOf(web).getLastLoadedUrl());
		Intent browser = shadowOf(from).getNextStartedActivity();
		org.junit.Assert.assertEquals(Intent.ACTION_VIEW, browser.getAction());
		org.junit.Assert.assertEquals(android.net.Uri.parse(link), browser.getData());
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

	/**
	 * Waits until an alert dialog with that message is showing and returns it; unlike
	 * getLatestAlertDialog, a progress dialog shown after it does not hide it.
	 */
	public static android.app.AlertDialog waitForMessage(final String message, int seconds) {
		final android.app.AlertDialog[] found = new android.app.AlertDialog[1];
		waitFor("the message " + message, () -> {
			for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
				if (dialog instanceof android.app.AlertDialog && dialog.isShowing()
						&& message.equals(message((android.app.AlertDialog) dialog))) {
					found[0] = (android.app.AlertDialog) dialog;
					return true;
				}
			}
			return false;
		}, seconds);
		return found[0];
	}

	/**
	 * Host shim: Robolectric's MediaPlayer knows no media unless told, so MediaPlayer.create gives
	 * null; this lets it play every sound the app has (e.g. the card reader's R.raw.readok), as a
	 * device does. Call it in the test before the screen that plays one.
	 */
	public static void playSounds() {
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
				dataSource -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo());
	}

	/**
	 * Host shim for the camera and for results inside an activity group. The screen showing in
	 * the group has just asked for the scanner (Components.Decode.BarcodeScannerActivity, with
	 * startActivityForResult): the scanner starts, its preview surface is created, the camera
	 * delivers a frame showing a QR code of the text, and the scanner's result goes back to that
	 * screen's onActivityResult, as the platform's ActivityGroup hands it to the child that asked
	 * (Robolectric would give it to the group itself). Returns the scanner, finished.
	 */
	public static android.app.Activity scan(android.app.ActivityGroup group, String text) throws Exception {
		org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(group).getNextStartedActivityForResult();
		android.app.Activity scanner = Robolectric.buildActivity(
				draderel.AndroidClient.Components.Decode.BarcodeScannerActivity.class, asked.intent).setup().get();
		android.view.SurfaceView preview = (android.view.SurfaceView) scanner.findViewById(draderel.AndroidClient.R.id.preview_view);
		for (android.view.SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		android.hardware.Camera camera = org.robolectric.util.ReflectionHelpers.getField(scanner, "camera");
		android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21: the luminance plane (the code, black on white, in the middle), then the colour plane
		com.google.zxing.common.BitMatrix code = new com.google.zxing.qrcode.QRCodeWriter().encode(text,
				com.google.zxing.BarcodeFormat.QR_CODE, size.height, size.height);
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 0xFF);
		int left = (size.width - code.getWidth()) / 2;
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				if (code.get(x, y)) {
					frame[y * size.width + left + x] = 0;
				}
			}
		}
		java.util.Arrays.fill(frame, size.width * size.height, frame.length, (byte) 0x80);
		shadowOf(camera).invokePreviewCallback(frame);
		waitFor("the scanner's result", scanner::isFinishing, 20);
		shadowOf(group.getLocalActivityManager().getCurrentActivity()).callOnActivityResult(asked.requestCode,
				shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		return scanner;
	}

	/**
	 * Waits until the main menu has closed the progress dialog of the tile last tapped, which it
	 * does from a thread of its own a second after the module starts. A test that ends sooner
	 * leaves that thread to touch the next test's main menu, or the dialog while Robolectric
	 * resets (seen to hang the run in its looper reset).
	 */
	public static void waitForTileDialog() {
		waitFor("the tile's progress dialog to close", () -> draderel.AndroidClient.AndroidClient.MainAct.context == null
				|| org.robolectric.util.ReflectionHelpers.getField(draderel.AndroidClient.AndroidClient.MainAct.context,
						"progressDialog") == null, 10);
	}

	/** Taps a menu item (Components.UI.MenuItem), whose click listener sits on its inner button. */
	public static void tapMenu(android.app.Activity activity, int id) {
		activity.findViewById(id).findViewById(draderel.AndroidClient.R.id.menuitem_imagebtn).performClick();
	}

	/**
	 * Picks the item with that id from the context menu showing, as a user taps it; an item inside a
	 * submenu is picked from the submenu that tapping its entry opens.
	 */
	public static void pickFromMenu(int id) {
		android.widget.ListView list = ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.view.MenuItem entry = (android.view.MenuItem) list.getAdapter().getItem(i);
			boolean inside = entry.hasSubMenu() && entry.getSubMenu().findItem(id) != null;
			if (entry.getItemId() == id || inside) {
				shadowOf(list).performItemClick(i);
				if (inside) {
					pickFromMenu(id);
				}
				return;
			}
		}
		throw new AssertionError("no menu item " + id);
	}

	/**
	 * Swipes the list's row at that position from right to left with the finger, as a user opens
	 * a swipe-menu row; the list must have laid the row out.
	 */
	public static void swipeLeft(android.widget.ListView list, int position) {
		android.view.View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float y = row.getTop() + row.getHeight() / 2f;
		float from = list.getWidth() * 0.9f;
		long down = android.os.SystemClock.uptimeMillis();
		int[] actions = { android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE,
				android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			android.view.MotionEvent event = android.view.MotionEvent.obtain(down, down + i * 100, actions[i],
					from - list.getWidth() * 0.2f * i, y, 0);
			list.dispatchTouchEvent(event);
			event.recycle();
		}
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * Starts the app from its launcher on a WizarPOS Q1 whose settings have local printing switched
	 * off (receipts laid out by the backend); its printer (the stand-in PrinterInterface) keeps what
	 * it prints. The app keeps the machine in static fields: call phoneAgain() after the test.
	 */
	public static void startOnWizarPosWithBackendReceipts() {
		org.robolectric.shadows.ShadowBuild.setModel("WIZARHAND_Q1");
		RuntimeEnvironment.getApplication().getSharedPreferences("LocalPrint", 0).edit().putString("IsLocalPrint", "false").commit();
		Robolectric.buildActivity(draderel.AndroidClient.AndroidClient.SplashScreen.class).setup();
	}

	/** Undoes startOnWizarPosWithBackendReceipts' machine for the next test. */
	public static void phoneAgain() {
		draderel.AndroidClient.Components.Mglobal.whichMachine = 0;
		org.robolectric.util.ReflectionHelpers.setStaticField(draderel.AndroidClient.HardwareFactory.HardwareFactory.class,
				"hardwareFactory", null);
		draderel.AndroidClient.HardwareFactory.HardwareManager.hardwareFactory = null;
		org.robolectric.util.ReflectionHelpers.setStaticField(draderel.AndroidClient.Components.DatabaseHelper.class,
				"databaseHelper", null);
	}

	/** What the WizarPOS printer printed after its first bytes (from), as text. */
	public static String printedSince(int from) {
		byte[] data = com.cloudpos.jniinterface.PrinterInterface.getPrintedData();
		return new String(data, from, data.length - from, java.nio.charset.Charset.forName("GB2312"));
	}

	public static void bindLocalService() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, LocalService.class);
		LocalService service = Robolectric.buildService(LocalService.class, intent).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, LocalService.class), service.onBind(intent));
	}
}
