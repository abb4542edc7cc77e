/* Stand-in for com.bw.spdev.SpDev (the device service of the Fuyou P8000 POS device SDK): the one instance the EMV core's worker thread takes hold of; the stand-in devices need no connection to it. */
package com.bw.spdev;

public class SpDev {

	private static final SpDev instance = new SpDev();

	public static SpDev getInstance() {
		return instance;
	}
}
