/*
 * Callback for connection state changes, run on the thread that called Connect or Disconnect.
 */
package draderel.AndroidClient.Components.Communication;

import java.util.EventListener;

public interface StatusChangeListener extends EventListener{
	public void onStatusChanged(StatusChangeEvent e);
}
