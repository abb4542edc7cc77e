/*
 * Stand-in for the framework's hidden telephony interface, for compiling only: MainGroupAct's call
 * intercept calls endCall(), which the framework of Android 10 and later (android-all 15) no longer
 * declares. At run time the host's own ITelephony is loaded.
 */
package com.android.internal.telephony;

import android.os.RemoteException;

public interface ITelephony {

	boolean endCall() throws RemoteException;
}
