/*
 * Runs a bound Android service whose binder hands clients one shared ServiceSocketClient for
 * remote calls. A client binds, gets a ClientBinder and calls ConnectToServer. That registers a
 * status listener which logs in with the user name once the socket reports connected, and then
 * opens the connection. InitNotification adds a push listener that reacts to a "Logout" push: it
 * stops the NetworkService heartbeat and broadcasts "ForceOffLine". Call and CallAsync pass
 * requests straight through to the shared socket client.
 */
package draderel.AndroidClient.Services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import draderel.AndroidClient.Components.Communication.PushReceiveEvent;
import draderel.AndroidClient.Components.Communication.PushReceiveListener;
import draderel.AndroidClient.Components.Communication.RPCCallBack;
import draderel.AndroidClient.Components.Communication.RPCExceptionCallBack;
import draderel.AndroidClient.Components.Communication.ServiceSocketClient;
import draderel.AndroidClient.Components.Communication.StatusChangeEvent;
import draderel.AndroidClient.Components.Communication.StatusChangeListener;

public class LocalService extends Service {
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// START_REDELIVER_INTENT makes the system restart the service after its process is killed
		// and hand it the last intent again.
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind creates a new ClientBinder, but every binder reads the same
		// ServiceSocketClient.INSTANCE, so all of them share one connection.
		return new ClientBinder();
	}

	public class ClientBinder extends Binder {
		public final ServiceSocketClient socketClient = ServiceSocketClient.INSTANCE;

		public LocalService getService() {
			return LocalService.this;
		}

		public void ConnectToServer(final String userName, final String host, final int port) throws Exception {
			// Only the first call, made while no status listener is registered, adds the listener
			// and connects. Later calls change nothing, so the user name, host and port they pass
			// are not used.
			if (socketClient.getStatusChangeListenerCount() == 0) {
				socketClient.addStatusChangeListener(new StatusChangeListener() {

					@Override
					public void onStatusChanged(StatusChangeEvent event) {
						String action;
						// Each status event that reports connected sends "UserLogin/Login" with
						// the user name captured when the listener was made.
						if (event.IsConnected()) {
							try {
								action = "UserLogin/Login";
								// The login uses the binder's synchronous Call, and a failure here
								// is only printed, so the connect path is not interrupted.
								Call(action, new Object[] { userName });
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
				socketClient.Connect(host, port);
			}
		}

		public void InitNotification() {
			// The listener only acts on pushes whose action is "Logout"; any other action passes
			// through with no effect.
			socketClient.addPushReceiveListener(new PushReceiveListener() {

				@Override
				public void onPushReceived(PushReceiveEvent event) {
					if (event.getAction().equals("Logout")) {
						NetworkService.StopHeart();
						Intent intent = new Intent();
						intent.setAction("ForceOffLine");
						LocalService.this.sendBroadcast(intent);
					}
				}
			});
		}

		public Object[] Call(String action, Object[] body) throws Exception {
			return socketClient.Call(action, body);
		}

		public void CallAsync(String action, Object[] body, RPCCallBack callBack, Object sender,
				RPCExceptionCallBack rpcExceptionCallBack) throws Exception {
			socketClient.CallAsync(action, body, callBack, sender, rpcExceptionCallBack);
		}

		public void CallAsync(String action, Object[] body, RPCCallBack callBack, Object sender) throws Exception {
			// This overload passes a null exception callback to the five-argument version.
			CallAsync(action, body, callBack, sender, null);
		}
	}

}
