/*
 * Chooses the remote service client and runs one background heartbeat thread. StartHeart sets a
 * running flag and creates the thread lazily. The thread sleeps for the interval and then sends a
 * "Heart" call through getRemoteClient on each loop. StopHeart clears the flag, interrupts the
 * thread and drops it, so the next StartHeart builds a new one. The client mode is checked again
 * on every heartbeat.
 */
package draderel.AndroidClient.Services;

import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.Components.Communication.HttpServiceClient;
import draderel.AndroidClient.Components.Communication.ServiceClient;
import draderel.AndroidClient.Components.Communication.TcpServiceClient;
import draderel.AndroidClient.Components.Mglobal;

public class NetworkService {

	/**
	 * 获得远程服务客户端
	 */
	public static ServiceClient getRemoteClient() {
		// 根据模式选择http或tcp客户端
		SplashScreen.myLog(" ------------>>>HttpModule  " + Mglobal.getHttpModule());
		// The mode is read on each call, so the HTTP or TCP choice follows the current setting;
		// remoteClient only keeps the last client returned.
		if (Mglobal.getHttpModule()) {
			remoteClient = HttpServiceClient.getServiceClient();
		} else {
			remoteClient = TcpServiceClient.getServiceClient();
		}
		return remoteClient;
	}

	private static ServiceClient remoteClient = null;
	private static final Object lockObj = new Object();
	private static boolean isHearting = false;
	private static Thread heartThread;

	/**
	 * 开始心跳
	 */
	public static void StartHeart(final int intervalMillis) {
		// The flag is set before the thread check. A second StartHeart while a thread exists keeps
		// that thread running, and the new interval is not used.
		isHearting = true;
		 if (heartThread == null) {
		   // The second null check inside the lock ensures that callers racing past the first
		   // check create only one thread.
		   synchronized (lockObj) {
		    if (heartThread == null) {
		    	 heartThread = new Thread(new Runnable() {
       public void run() {
        try {     
         // 心跳已开始
         while (isHearting) {
          // Sleeping comes first, so with 30000 the first heartbeat is sent 30 seconds after
          // start, not at once.
          Thread.sleep(intervalMillis);
          // 调用心跳
          try {
           getRemoteClient().Call("Heart", new Object[0]);
           SplashScreen.myLog("------------->>> heart jump");
          } catch (Exception e) {
           // A failed heartbeat call is printed, and the loop goes on to the next interval.
           e.printStackTrace();
          }
         }
        } catch (InterruptedException e) {
         // An interrupt from StopHeart wakes the sleep and lands here, which ends the thread.
         e.printStackTrace();
        } catch (Exception e) {
         e.printStackTrace();
        }
       }
      });
		     heartThread.start();
		    }
		   }
		  }
	}

	/**
	 * 停止心跳
	 */
	public static void StopHeart() {
		// Clearing the flag also ends a thread that is between sleeps at its next loop check.
		isHearting = false;
		if (heartThread != null && heartThread.getState() != Thread.State.TERMINATED) {
			heartThread.interrupt();
		}
		// Setting the field to null lets a later StartHeart pass the null check and start a new
		// thread.
		heartThread = null;
	}
}
