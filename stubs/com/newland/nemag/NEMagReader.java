/* Stand-in for com.newland.nemag.NEMagReader (Newland audio-jack magnetic stripe reader SDK): the device is plugged in and cards are swiped with the static setDevicePlugged and swipe, set by a test or run; the latest reader not removed reports them to its delegate on the caller's thread. Only the members this app calls. */
package com.newland.nemag;

import android.content.Context;

public class NEMagReader implements INEMagReader {

	private static boolean devicePlugged;
	private static NEMagReader current;

	private final NEMagReaderDelegate delegate;
	private boolean waitingSwipe;

	public NEMagReader(NEMagReaderDelegate delegate, Context context) {
		this.delegate = delegate;
		synchronized (NEMagReader.class) {
			current = this;
		}
	}

	/** Plugs the device into the audio jack (true) or pulls it out (false). */
	public static void setDevicePlugged(boolean plugged) {
		NEMagReader reader;
		synchronized (NEMagReader.class) {
			if (devicePlugged == plugged) {
				return;
			}
			devicePlugged = plugged;
			reader = current;
			if (reader != null && !plugged) {
				reader.waitingSwipe = false;
			}
		}
		if (reader != null) {
			if (plugged) {
				reader.delegate.onDevicePlugged();
			} else {
				reader.delegate.onDeviceUnplugged();
			}
		}
	}

	/**
	 * Swipes a card; the reader that waits for a swipe gets cardData (the track text, start and end
	 * sentinel included, e.g. ";6222021234567890?") and waits no more. False when no reader waits.
	 */
	public static boolean swipe(String cardData) {
		NEMagReader reader;
		synchronized (NEMagReader.class) {
			reader = current;
			if (reader == null || !reader.waitingSwipe) {
				return false;
			}
			reader.waitingSwipe = false;
		}
		reader.delegate.onCardData(cardData);
		return true;
	}

	/** Waits for a swipe; without a device it reports that it waits for the device instead. */
	@Override
	public void startSwipeCard() {
		boolean plugged;
		synchronized (NEMagReader.class) {
			if (current != this) {
				return;
			}
			plugged = devicePlugged;
			waitingSwipe = plugged;
		}
		if (plugged) {
			delegate.onWaitingForSwipe();
		} else {
			delegate.onWaitingForDevice();
		}
	}

	@Override
	public void stopSwipeCard() {
		synchronized (NEMagReader.class) {
			waitingSwipe = false;
		}
	}

	@Override
	public boolean isWaitingSwipe() {
		synchronized (NEMagReader.class) {
			return waitingSwipe;
		}
	}

	@Override
	public void removeReader() {
		synchronized (NEMagReader.class) {
			waitingSwipe = false;
			if (current == this) {
				current = null;
			}
		}
	}
}
