package draderel.AndroidClient.Components.Communication;

import java.util.EventObject;

/**
 * Carries the action and parameters of a pushed message to PushReceiveListener implementations.
 */
public class PushReceiveEvent extends EventObject
{
    private static final long serialVersionUID = 1;

    private String action;

    private Object[] body;

    public PushReceiveEvent(String action, Object[] body)
    {
        // EventObject rejects a null source, so a fresh placeholder object is passed; getSource
        // therefore identifies no sender.
        super(new Object());
        this.action = action;
        this.body = body;

    }

    public String getAction()
    {
        return this.action;
    }

    public Object[] getBody()
    {
        return this.body;
    }
}
