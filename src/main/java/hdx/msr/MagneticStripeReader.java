package hdx.msr;

import android.os.Handler;
import android.util.Log;

import android_serialport_api.RFID_Util;
import android_serialport_api.SerialPort;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Magnetic stripe reader of the Haodexin POS, on the serial port. The reader sends the tracks of a
 * swiped card as text ending with a line break; track 2 (between ';' and '?') is handed to the
 * handler as message 1 with the text as obj, "" when the card gave no data. One card is read per
 * initMagnetic.
 */
public class MagneticStripeReader {
	private static final String TAG = MagneticStripeReader.class.getName();
	private static final int MSR_CARD_FLAG = 1;

	private Handler handler;
	private RFID_Util serial;
	private InputStream mInputStream;
	private ReadThread thread;

	public MagneticStripeReader(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Opens the port and waits for a card on a thread of its own; false when the machine has no
	 * serial port.
	 */
	public boolean initMagnetic() {
		Log.i(TAG, "---> initMagnetic");
		serial = new RFID_Util();
		SerialPort port = serial.getSerialPort();
		if (port == null) {
			serial = null;
			return false;
		}
		mInputStream = port.getInputStream();
		thread = new ReadThread(mInputStream);
		thread.start();
		return true;
	}

	/**
	 * Stops waiting for a card and closes the port; closing ends a read that is blocked.
	 */
	public void destroyMagnetic() {
		Log.i(TAG, "---> destroyMagnetic");
		if (thread != null) {
			thread.interrupt();
			thread = null;
		}
		if (serial != null) {
			serial.closeSerialPort();
			serial = null;
		}
		mInputStream = null;
	}

	class ReadThread extends Thread {
		private InputStream in;

		ReadThread(InputStream in) {
			this.in = in;
		}

		@Override
		public void run() {
			ByteArrayOutputStream swipe = new ByteArrayOutputStream();
			try {
				int b;
				while (!isInterrupted() && (b = in.read()) != -1) {
					if (b == '\r' || b == '\n') {
						if (swipe.size() > 0) {
							if (!isInterrupted()) {
								handler.sendMessage(handler.obtainMessage(MSR_CARD_FLAG,
										getTrack2(swipe.toString("ISO-8859-1"))));
							}
							return;
						}
					} else {
						swipe.write(b);
					}
				}
			} catch (IOException e) {
				// the port was closed by destroyMagnetic
				Log.i(TAG, "---> read ended: " + e.getMessage());
			}
		}
	}

	/**
	 * Track 2 of the swiped text, without its sentinels; the whole text when it has no ';'. For
	 * example "%B622...^NAME^...?;6222021234567890=2512?" gives "6222021234567890=2512".
	 */
	private static String getTrack2(String text) {
		int start = text.indexOf(';');
		if (start < 0) {
			return text.trim();
		}
		int end = text.indexOf('?', start + 1);
		return end < 0 ? text.substring(start + 1).trim() : text.substring(start + 1, end);
	}
}
