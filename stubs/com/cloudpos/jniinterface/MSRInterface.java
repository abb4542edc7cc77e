/* Stand-in for com.cloudpos.jniinterface.MSRInterface (JNI magnetic stripe reader of the WizarPOS Q1 SDK): a card is swiped with swipe(track2), set by a test or run. While the reader is open and a swiped card is waiting, the reader reports it the way the SDK's native callback does: eventID becomes CONTACTLESS_CARD_EVENT_FOUND_CARD and object is notified (every 50 ms, until the track is read or the reader closed). Tracks are numbered 0 to 2; the card's text is on track 1 (the second track). Only the members this app calls. */
package com.cloudpos.jniinterface;

import java.io.UnsupportedEncodingException;

public class MSRInterface {

	public static final int CONTACTLESS_CARD_EVENT_FOUND_CARD = 0;
	public static final int CONTACTLESS_CARD_EVENT_USER_CANCEL = 3;

	/** Notified when the reader reports an event; eventID tells which. */
	public static Object object = new Object();
	public static int eventID = -1;

	private static boolean opened;
	/** Counts the opens, so that a reporter of an earlier open stops. */
	private static int openCount;
	private static byte[] track;

	/** Swipes a card whose second track holds this text (ISO-8859-1); it waits until it is read. */
	public static synchronized void swipe(String track2) {
		try {
			track = track2.getBytes("ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			track = track2.getBytes();
		}
	}

	public static synchronized int open() {
		if (!opened) {
			opened = true;
			final int current = ++openCount;
			Thread reporter = new Thread() {
				@Override
				public void run() {
					while (isOpen(current)) {
						if (hasCard()) {
							synchronized (object) {
								eventID = CONTACTLESS_CARD_EVENT_FOUND_CARD;
								object.notifyAll();
							}
						}
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			};
			reporter.setDaemon(true);
			reporter.start();
		}
		return 0;
	}

	/** Closes the reader; a card that was not read is dropped. */
	public static synchronized int close() {
		opened = false;
		track = null;
		return 0;
	}

	/** 0 when the track holds data, -1 otherwise. */
	public static synchronized int getTrackError(int trackNo) {
		return opened && trackNo == 1 && track != null ? 0 : -1;
	}

	/** Length of the track's data, or -1. */
	public static synchronized int getTrackDataLength(int trackNo) {
		return getTrackError(trackNo) == 0 ? track.length : -1;
	}

	/**
	 * Copies the track's data (as far as length allows) into data and returns the number of bytes;
	 * the swipe is then used up. -1 when the track holds nothing.
	 */
	public static synchronized int getTrackData(int trackNo, byte[] data, int length) {
		if (getTrackError(trackNo) != 0) {
			return -1;
		}
		int count = Math.min(track.length, Math.min(length, data.length));
		System.arraycopy(track, 0, data, 0, count);
		track = null;
		return count;
	}

	private static synchronized boolean isOpen(int count) {
		return opened && openCount == count;
	}

	private static synchronized boolean hasCard() {
		return track != null;
	}
}
