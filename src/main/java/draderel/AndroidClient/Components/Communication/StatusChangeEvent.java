/*
 * Event handed to status listeners, carrying the source client and whether it is connected after
 * Connect or Disconnect.
 */
package draderel.AndroidClient.Components.Communication;

import java.util.EventObject;

public class StatusChangeEvent extends EventObject   {
	private static final long serialVersionUID = 2L;
	private boolean isConnected = false;
	
	public StatusChangeEvent(Object source,boolean isConnected) {
		super(source);
		this.isConnected = isConnected;
	}
	public boolean IsConnected()
	{
		return isConnected;
	}
}
