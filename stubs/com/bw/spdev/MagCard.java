/* Stand-in for the magnetic stripe reader of the Fuyou P8000 POS device SDK (com.bw.spdev; the class name is this stand-in's own): a card swiped with swipe(track2) is waiting until GetSingleStripInfo reads it. Only the members this app calls. */
package com.bw.spdev;

public class MagCard {

	private static final MagCard instance = new MagCard();

	private String track2;

	public static MagCard getInstance() {
		return instance;
	}

	/** Swipes a card whose track 2 holds this text. Set by a test or run. */
	public synchronized void swipe(String track2) {
		this.track2 = track2;
	}

	public synchronized int InitDev() {
		return 0;
	}

	/** 0 when a swiped card is waiting to be read, -1 otherwise. */
	public synchronized int CheckDev() {
		return track2 != null ? 0 : -1;
	}

	/**
	 * Copies the waiting card's track (ISO-8859-1 bytes, as far as they fit) into data and returns
	 * the number of bytes; the swipe is then used up. Returns -1 when no card is waiting and 0
	 * for tracks other than 2, which the stand-in does not hold.
	 */
	public synchronized int GetSingleStripInfo(int track, byte[] data) {
		if (track2 == null) {
			return -1;
		}
		if (track != 2) {
			return 0;
		}
		byte[] bytes;
		try {
			bytes = track2.getBytes("ISO-8859-1");
		} catch (java.io.UnsupportedEncodingException e) {
			bytes = track2.getBytes();
		}
		int length = Math.min(bytes.length, data.length);
		System.arraycopy(bytes, 0, data, 0, length);
		track2 = null;
		return length;
	}
}
