/* Stand-in for com.newland.nemag.NEMagReader (Newland audio-jack magnetic stripe reader SDK): the device is plugged in and cards are swiped with the static setDevicePlugged and swipe, set by a test or run; the latest reader not removed reports them to its delegate, as the SDK does, later on the main thread. Only the members this app calls. */
package com.newland.nemag;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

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
		final NEMagReader reader;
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
				reader.report(new Runnable() {
					@Override
					public void run() {
						reader.delegate.onDevicePlugged();
					}
				});
			} else {
				reader.report(new Runnable() {
					@Override
					public void run() {
						reader.delegate.onDeviceUnplugged();
					}
				});
			}
		}
	}

	/**
	 * Swipes a card; the reader that waits for a swipe gets cardData (the track text, start and end
	 * sentinel included, e.g. ";6222021234567890?") and waits no more. False when no reader waits.
	 */
	public static boolean swipe(final String cardData) {
		final NEMagReader reader;
		synchronized (NEMagReader.class) {
			reader = current;
			if (reader == null || !reader.waitingSwipe) {
				return false;
			}
			reader.waitingSwipe = false;
		}
		reader.report(new Runnable() {
			@Override
			public void run() {
				reader.delegate.onCardData(cardData);
			}
		});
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
			report(new Runnable() {
				@Override
				public void run() {
					delegate.onWaitingForSwipe();
				}
			});
		} else {
			report(new Runnable() {
				@Override
				public void run() {
					delegate.onWaitingForDevice();
				}
			});
		}
	}

	/** Hands the report to the delegate on the main thread, unless the reader was removed meanwhile. */
	private void report(final Runnable callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				synchronized (NEMagReader.class) {
					if (current != NEMagReader.this) {
						return;
					}
				}
				callback.run();
			}
		});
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
