package draderel.AndroidClient.Components.Communication;

/**
 * One asynchronous HTTP call, run on the thread pool: the result goes to the callback, a failure
 * to the exception callback (or is printed when there is none).
 */
public class AsyncThread implements Runnable
{
	private final String action;

	private final Object[] body;

	private final RPCCallBack callBack;

	private final Object userState;

	private final RPCExceptionCallBack exceptionCallBack;

	public AsyncThread(String action, Object[] body, RPCCallBack cb, Object userState, RPCExceptionCallBack exceptionCallBack)
	{
		this.action = action;
		this.body = body;
		this.callBack = cb;
		this.userState = userState;
		this.exceptionCallBack = exceptionCallBack;
	}

	@Override
	public void run()
	{
		Object[] result;
		try
		{
			result = HttpClientUtil.Call(action, body);
		}
		catch (Exception e)
		{
			if (exceptionCallBack != null)
			{
				exceptionCallBack.ExceptionCallBack(userState, e);
			}
			else
			{
				e.printStackTrace();
			}
			return;
		}
		if (callBack != null)
		{
			callBack.CallBack(userState, result);
		}
	}
}
