/*
 * ServiceClient variant that forwards each call to clientBinder, and throws an exception instead
 * while clientBinder or mApplicationContext is null.
 */
package draderel.AndroidClient.Components.Communication;

public class TcpServiceClient extends ServiceClient {
 
	private TcpServiceClient() {
		 
	}

	public static ServiceClient getServiceClient() {
		// Checks the type without locking, then again under lockObj, so concurrent callers create
		// at most one replacement; a ServiceClient of another kind held there gets replaced.
		if (!(serviceClient instanceof TcpServiceClient)) {
			synchronized (lockObj) {
				if (!(serviceClient instanceof TcpServiceClient))
					serviceClient = new TcpServiceClient();
			}

		}
		return serviceClient;
	}

	@Override
	public Object[] Call(String action, Object[] body) throws Exception {
		if (clientBinder != null && mApplicationContext != null)
			return clientBinder.Call(action, body);
		else
			throw new Exception("网络异常，请重新加载！");
	}

	@Override
	public void CallAsync(String action, Object[] body, RPCCallBack callback,
			Object obj, RPCExceptionCallBack exceptionCallback) throws Exception {
		if (clientBinder != null && mApplicationContext != null)
			clientBinder.CallAsync(action, body, callback, obj,
					exceptionCallback);
		else
			throw new Exception("网络异常，请重新加载！");
	}

	@Override
	public void CallAsync(String action, Object[] body, RPCCallBack callback,
			Object obj) throws Exception {
		// Passes a null exception callback to the five-argument form.
		this.CallAsync(action, body, callback, obj, null);
	}

}
