/* Stand-in for com.newland.nemag.INEMagReader (Newland audio-jack magnetic stripe reader SDK): the reader as the app drives it. Only the members this app calls. */
package com.newland.nemag;

public interface INEMagReader {

	void startSwipeCard();

	void stopSwipeCard();

	boolean isWaitingSwipe();

	/** Detaches the reader; it reports nothing more. */
	void removeReader();
}
