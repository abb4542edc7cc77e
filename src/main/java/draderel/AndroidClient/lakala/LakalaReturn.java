package draderel.AndroidClient.lakala;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The callback the Lakala payment app opens when a payment ends (its class name is sent as
 * callbackUrl). It has no screen: it passes every extra it was started with (the result is in
 * "lakalaParam") on as a lakalaAction broadcast, which the checkout screens receive, and closes.
 */
public class LakalaReturn extends Activity {
	public static final String lakalaAction = "draderel.AndroidClient.lakala.LakalaReturn";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent broadcast = new Intent(lakalaAction);
		broadcast.setPackage(getPackageName());
		if (getIntent() != null && getIntent().getExtras() != null) {
			broadcast.putExtras(getIntent().getExtras());
		}
		sendBroadcast(broadcast);
		finish();
	}
}
