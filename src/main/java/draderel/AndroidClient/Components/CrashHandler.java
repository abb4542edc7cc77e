/*
 * Lazily created single crash handler. init installs it as the default handler for every thread
 * and stores an exception it is given. On a crash, uncaughtException logs the throwable and the
 * thread, then passes it to the registered callback. setCallBackInterface must be called before
 * any crash reaches here, because backInterface is used without a null check.
 */
package draderel.AndroidClient.Components;

import android.content.Context;

import draderel.AndroidClient.AndroidClient.SplashScreen;

/**
 * Singleton default handler for uncaught exceptions; forwards them to a callback.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {


    private static CrashHandler instance;

    
    public void setCallBackInterface(callBackInterface cInterface) {
        this.backInterface=cInterface;
    }
    /**
     * Receives each uncaught throwable as an Exception.
     */
    private  callBackInterface backInterface;
    
    
    private CrashHandler()
    {}
    
    private Exception exception;

    /** Registers this handler as the default uncaught exception handler. */
    public void init(Context ctx, Exception ex)
    {
        SplashScreen.myLog(" set the default uncaunghtexceotionhandler");
        Thread.setDefaultUncaughtExceptionHandler(this);
        exception=ex;
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized CrashHandler getCrashHandler()
    {
        if (instance==null)
            instance = new CrashHandler();
        
        return instance;
        
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
    
        ex.printStackTrace();
        SplashScreen.myLog(" ---------------> ++++++++"+ex.getMessage());
        SplashScreen.myLog("  ------   thread = "+ thread.getName() + "  "+thread.getId());
        // An Error or another non-Exception throwable is wrapped as the cause of a new Exception,
        // so the callback always receives an Exception.
        backInterface.unCaughtMesage(ex instanceof Exception ? (Exception)ex : new Exception(ex));
        SplashScreen.myLog(" ---------------> ++++++++___>");
        
    }
    
    public interface callBackInterface{
        public void unCaughtMesage(Exception ex);
    }
}
