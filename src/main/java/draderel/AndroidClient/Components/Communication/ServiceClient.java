package draderel.AndroidClient.Components.Communication;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import draderel.AndroidClient.Components.Mglobal;
import draderel.AndroidClient.Services.LocalService;

/**
 * Remote service client: HttpServiceClient (HTTP mode) or TcpServiceClient (socket mode), one
 * instance at a time in serviceClient. init binds LocalService, whose ClientBinder carries the
 * socket calls; destroy unbinds it and drops the instance.
 */
public abstract class ServiceClient
{
	protected static ServiceClient serviceClient;

	protected static final Object lockObj = new Object();

	/** Set once LocalService is bound, null before init and after destroy. */
	protected static LocalService.ClientBinder clientBinder;

	/** The application context LocalService is bound with; null before init and after destroy. */
	protected static Context mApplicationContext;

	private static ServiceConnection connection;

	/** The socket client is one per process, so its push listener is added once. */
	private static boolean notificationAdded = false;

	/**
	 * Calls action ("Module/Action") with the arguments and returns the result array.
	 */
	public abstract Object[] Call(String action, Object... body) throws Exception;

	/**
	 * Calls action without waiting; the result goes to cb with userState, a failure to
	 * exceptionCallBack.
	 */
	public abstract void CallAsync(String action, Object[] body, RPCCallBack cb, Object userState, RPCExceptionCallBack exceptionCallBack) throws Exception;

	public abstract void CallAsync(String action, Object[] body, RPCCallBack cb, Object userState) throws Exception;

	/**
	 * Binds LocalService with the application context of context; the binder arrives
	 * asynchronously.
	 */
	public void init(Context context)
	{
		synchronized (lockObj)
		{
			if (mApplicationContext != null)
			{
				return;
			}
			mApplicationContext = context.getApplicationContext();
			connection = new ServiceConnection()
			{
				@Override
				public void onServiceConnected(ComponentName name, IBinder service)
				{
					clientBinder = (LocalService.ClientBinder) service;
					if (!notificationAdded)
					{
						notificationAdded = true;
						clientBinder.InitNotification();
					}
				}

				@Override
				public void onServiceDisconnected(ComponentName name)
				{
					clientBinder = null;
				}
			};
			mApplicationContext.bindService(new Intent(mApplicationContext, LocalService.class), connection, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Opens the socket connection and logs userName in once it is up. Does nothing in HTTP mode,
	 * which has no connection.
	 */
	public void connect(String userName, String host, int port) throws Exception
	{
		if (Mglobal.getHttpModule())
		{
			return;
		}
		if (clientBinder == null)
		{
			throw new Exception("网络异常，请重新加载！");
		}
		clientBinder.ConnectToServer(userName, host, port);
	}

	/**
	 * Unbinds LocalService and drops this client; the next NetworkService.getRemoteClient() makes
	 * a new one, which needs init again.
	 */
	public void destroy()
	{
		synchronized (lockObj)
		{
			if (mApplicationContext != null && connection != null)
			{
				mApplicationContext.unbindService(connection);
			}
			connection = null;
			clientBinder = null;
			mApplicationContext = null;
			serviceClient = null;
		}
	}
}
