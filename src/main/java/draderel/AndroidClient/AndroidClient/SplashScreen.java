package draderel.AndroidClient.AndroidClient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.TextView;

import draderel.AndroidClient.Components.CrashHandler;
import draderel.AndroidClient.Components.Mglobal;
import draderel.AndroidClient.Components.Utility;
import draderel.AndroidClient.R;

/**
 * 启动画面: shows the version, sets up the device and the crash handler, then opens the login
 * screen.
 */
public class SplashScreen extends Activity {

	private static final String TAG = "AndroidClient";
	private static final long SPLASH_MILLIS = 1000;

	/**
	 * The image host prefix of a gift picture's path.
	 */
	public static String imgUrl = "http://";

	/**
	 * Writes a line to the log; callable from any thread, never throws.
	 */
	public static void myLog(String message) {
		try {
			Log.d(TAG, String.valueOf(message));
		} catch (Throwable e) {
			// Logging must never break the caller.
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.androidclient_splashscreen);
		((TextView) findViewById(R.id.versionNumber)).setText(getString(R.string.versionInfo)
				+ " " + Utility.getVerName(this));
		((TextView) findViewById(R.id.loginProgress_txt)).setText("正在加载...");

		imgUrl = "http://" + getSharedPreferences("test_pre", Context.MODE_PRIVATE).getString(
				"httpurl", getResources().getStringArray(R.array.httpserverAddress)[0]) + "/";

		CrashHandler crashHandler = CrashHandler.getCrashHandler();
		crashHandler.setCallBackInterface(new CrashHandler.callBackInterface() {
			@Override
			public void unCaughtMesage(Exception ex) {
				myLog("uncaught: " + ex);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		crashHandler.init(getApplicationContext(), null);

		((Mglobal) getApplication()).setImei(readImei());

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(SplashScreen.this, LoginAct.class));
				finish();
			}
		}, SPLASH_MILLIS);
	}

	private String readImei() {
		try {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			if (imei != null) {
				return imei;
			}
		} catch (SecurityException e) {
			myLog("no IMEI: " + e.getMessage());
		}
		return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
