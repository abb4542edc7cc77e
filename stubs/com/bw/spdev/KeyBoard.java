/* Stand-in for com.bw.spdev.KeyBoard (the on-screen PIN keyboard of the Fuyou P8000 POS device SDK): the cardholder's entry is the one a test or run hands over with Ped.typePin; the PIN block is enciphered under the PIN pad's key 0. Only the members the EMV core calls. */
package com.bw.spdev;

import android.app.Activity;

public class KeyBoard {

	private static final KeyBoard instance = new KeyBoard();

	/** How long EnterPwd waits for the entry, in ms. */
	private static final int TIMEOUT = 30000;

	public static KeyBoard getInstance() {
		return instance;
	}

	/**
	 * Waits for the cardholder's online PIN: 60000 with pinblock = the block's length 8 and the
	 * ISO 9564 format 0 block (formed with pan, which may be null) enciphered under PIN key 0;
	 * 60002 when bypassed, 60001 when cancelled, -1 on timeout or without that key.
	 */
	public int EnterPwd(Activity activity, byte[] pinblock, String pan) {
		Ped ped = Ped.getInstance();
		long deadline = System.currentTimeMillis() + TIMEOUT;
		while (!ped.hasTyped()) {
			if (System.currentTimeMillis() > deadline) {
				return -1;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return -1;
			}
		}
		String pin = ped.takeTyped();
		if (pin == null) {
			return 60001;
		}
		if (pin.length() == 0) {
			return 60002;
		}
		byte[] block = ped.onlinePinBlock(0, pin, pan);
		if (block == null) {
			return -1;
		}
		pinblock[0] = 8;
		System.arraycopy(block, 0, pinblock, 1, 8);
		return 60000;
	}
}
