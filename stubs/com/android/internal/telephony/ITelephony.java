/*
 * Stand-in for the framework's hidden telephony interface, for compiling only: MainGroupAct keeps
 * the ITelephony that TelephonyManager's hidden getITelephony hands out (it ends calls through
 * the platform's TelecomManager, since the framework of Android 10 and later, android-all 15
 * here, has no ITelephony.endCall). At run time the host's own class is loaded.
 */
package com.android.internal.telephony;

public interface ITelephony {
}
