/*
 * Event listener that is called with the sender and a PageChangedEventArg.
 */
package draderel.AndroidClient.Components.EventArg;

import java.util.EventListener;

public interface PageChangedListener extends EventListener {
	void onPageChanged(Object sender, PageChangedEventArg e);
}
