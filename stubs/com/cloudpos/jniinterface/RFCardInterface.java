/* Stand-in for com.cloudpos.jniinterface.RFCardInterface (JNI contactless card reader of the WizarPOS Q1 SDK): a Mifare (M1) card is on the reader while a card number set with setCardNumber (by a test or run) is held. While a search runs and a card is on the reader, the reader reports it the way the SDK's native callback does: nEventID becomes 0 (card found) and object is notified (every 50 ms, until the search ends); closing the reader during a search reports a cancel. Sector 1 holds the number: block 1 gives its length in byte 0 and its first 14 characters from byte 2, block 2 the rest from byte 0. Only the members this app calls. */
package com.cloudpos.jniinterface;

public class RFCardInterface {

	public static final int CONTACTLESS_CARD_MODE_AUTO = 0;
	private static final int EVENT_FOUND_CARD = 0;
	private static final int EVENT_USER_CANCEL = 3;
	private static final int BLOCK_SIZE = 16;

	/** Notified when the reader reports an event; nEventID tells which. */
	public static Object object = new Object();
	public static int nEventID = -1;

	private static boolean opened;
	private static boolean searching;
	/** Counts the searches, so that a reporter of an earlier search stops. */
	private static int searchCount;
	private static String cardNumber;
	private static int authSector = -1;

	/** Puts a card with this number on the reader; null takes it away. */
	public static synchronized void setCardNumber(String number) {
		cardNumber = number;
		authSector = -1;
	}

	public static synchronized int open() {
		opened = true;
		return 0;
	}

	/** Closes the reader; a running search ends with a cancel event. */
	public static synchronized int close() {
		if (searching) {
			searching = false;
			synchronized (object) {
				nEventID = EVENT_USER_CANCEL;
				object.notifyAll();
			}
		}
		opened = false;
		authSector = -1;
		return 0;
	}

	/** Starts looking for a card (of any kind with CONTACTLESS_CARD_MODE_AUTO; timeout -1 waits without end). */
	public static synchronized int searchBegin(int cardMode, int searchAll, int timeout) {
		if (!opened) {
			return -1;
		}
		searching = true;
		final int current = ++searchCount;
		Thread reporter = new Thread() {
			@Override
			public void run() {
				while (isSearching(current)) {
					if (hasCard()) {
						synchronized (object) {
							nEventID = EVENT_FOUND_CARD;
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
		return 0;
	}

	public static synchronized int searchEnd() {
		searching = false;
		return 0;
	}

	/** Authenticates the sector; any key is accepted. 0 on success, -1 without an open reader or a card. */
	public static synchronized int verify(int sector, int keyType, byte[] key, int keyLength) {
		if (!opened || cardNumber == null) {
			return -1;
		}
		authSector = sector;
		return 0;
	}

	/**
	 * Reads a block of the authenticated sector into data (as far as length allows) and returns the
	 * number of bytes; -1 when not possible.
	 */
	public static synchronized int read(int sector, int block, byte[] data, int length) {
		if (!opened || cardNumber == null || sector != authSector) {
			return -1;
		}
		byte[] content = new byte[BLOCK_SIZE];
		byte[] number = cardNumber.getBytes();
		if (sector == 1 && block == 1) {
			content[0] = (byte) number.length;
			for (int i = 0; i < number.length && i < 14; i++) {
				content[2 + i] = number[i];
			}
		} else if (sector == 1 && block == 2) {
			for (int i = 14; i < number.length && i - 14 < BLOCK_SIZE; i++) {
				content[i - 14] = number[i];
			}
		}
		int count = Math.min(BLOCK_SIZE, Math.min(length, data.length));
		System.arraycopy(content, 0, data, 0, count);
		return count;
	}

	private static synchronized boolean isSearching(int count) {
		return searching && searchCount == count;
	}

	private static synchronized boolean hasCard() {
		return cardNumber != null;
	}
}
