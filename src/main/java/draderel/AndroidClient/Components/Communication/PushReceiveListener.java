/*
 * Callback interface through which pushed messages are delivered as PushReceiveEvent objects.
 */
package draderel.AndroidClient.Components.Communication;

import java.util.EventListener;

public interface PushReceiveListener extends EventListener
{
    void onPushReceived(PushReceiveEvent event);
}
