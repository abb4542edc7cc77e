/* Stand-in for com.bw.spdev.SysCmd (system functions of the Fuyou P8000 POS device SDK): the device clock (the host's clock plus the offset SysSetSpTime sets), the last device error, and which reader holds a card. Only the members the EMV core calls. */
package com.bw.spdev;

import java.util.Calendar;

public class SysCmd {

	private static final SysCmd instance = new SysCmd();

	private long clockOffset;
	private int lastErrNo;

	public static SysCmd getInstance() {
		return instance;
	}

	/** The error code of the last device call that failed (0 when none did). */
	public synchronized int GetLastErrNo() {
		return lastErrNo;
	}

	/** Set by the stand-in devices when a call fails. */
	synchronized void setLastErrNo(int errNo) {
		lastErrNo = errNo;
	}

	/**
	 * The reader that holds a card: 80 when a card is in the contact reader, 81 when a swiped
	 * magnetic card waits to be read, 0 otherwise.
	 */
	public int SysGetCurrentDev() {
		if (IccReader.getInstance().hasCard()) {
			return 80;
		}
		if (MagCard.getInstance().CheckDev() == 0) {
			return 81;
		}
		return 0;
	}

	/** Writes the device time as 6 BCD bytes YY MM DD hh mm ss into time; returns 6, the count. */
	public synchronized int SysGetSpTime(byte[] time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis() + clockOffset);
		int[] v = { c.get(Calendar.YEAR) % 100, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND) };
		for (int i = 0; i < 6; i++) {
			time[i] = (byte) ((v[i] / 10) << 4 | v[i] % 10);
		}
		return 6;
	}

	/** Sets the device time from 6 BCD bytes YY MM DD hh mm ss (year 20YY); 0, or -1 if invalid. */
	public synchronized int SysSetSpTime(byte[] time) {
		int[] v = new int[6];
		for (int i = 0; i < 6; i++) {
			int high = (time[i] >> 4) & 0x0F, low = time[i] & 0x0F;
			if (high > 9 || low > 9) {
				return -1;
			}
			v[i] = high * 10 + low;
		}
		Calendar c = Calendar.getInstance();
		c.clear();
		c.setLenient(false);
		try {
			c.set(2000 + v[0], v[1] - 1, v[2], v[3], v[4], v[5]);
			clockOffset = c.getTimeInMillis() - System.currentTimeMillis();
		} catch (IllegalArgumentException e) {
			return -1;
		}
		return 0;
	}
}
