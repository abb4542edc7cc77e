/* Stand-in for com.newland.nemag.NEMagReaderDelegate (Newland audio-jack magnetic stripe reader SDK): the callbacks through which the reader reports to the app. Only the members this app implements. */
package com.newland.nemag;

public interface NEMagReaderDelegate {

	/** A card was swiped; cardData is the track text as the reader hands it over. */
	void onCardData(String cardData);

	void onDevicePlugged();

	void onDeviceUnplugged();

	void onInterrupted();

	void onNoDeviceDetected();

	void onSwipeError();

	void onWaitingForDevice();

	void onWaitingForSwipe();
}
