package draderel.AndroidClient.Components.Communication;

import java.util.UUID;

/**
 * A call sent by ServiceSocketClient and waiting for its reply, matched by Identity.
 */
public class Request
{
	public final UUID Identity;

	/** true: the reply goes to Callback/ExceptionCallback; false: a caller waits for it. */
	public final boolean IsAsync;

	public final RPCCallBack Callback;

	public final RPCExceptionCallBack ExceptionCallback;

	/** The user state handed back to the callbacks. */
	public final Object Obj;

	public Request(UUID identity, boolean isAsync, RPCCallBack callback, RPCExceptionCallBack exceptionCallback, Object obj)
	{
		this.Identity = identity;
		this.IsAsync = isAsync;
		this.Callback = callback;
		this.ExceptionCallback = exceptionCallback;
		this.Obj = obj;
	}
}
