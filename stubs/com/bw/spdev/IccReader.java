/* Stand-in for the contact IC card reader of the Fuyou P8000 POS device SDK (com.bw.spdev; the class name is this stand-in's own): holds an emvcard.EmvCard that insert put in; Reset powers it up and ApduTransmit passes command APDUs to it. Only the members PosIcc and the PIN pad call. */
package com.bw.spdev;

import emvcard.EmvCard;

public class IccReader {

	private static final IccReader instance = new IccReader();

	private EmvCard card;
	private boolean powered;

	public static IccReader getInstance() {
		return instance;
	}

	/** Puts this card into the reader; null takes the card out. Set by a test or run. */
	public synchronized void insert(EmvCard card) {
		this.card = card;
		powered = false;
	}

	/** Whether a card is in the reader. */
	public synchronized boolean hasCard() {
		return card != null;
	}

	/** Powers the card up and copies its ATR into atr; the ATR's length, or -1 without a card. */
	public synchronized int Reset(byte[] atr) {
		if (card == null) {
			return -1;
		}
		byte[] a = card.reset();
		System.arraycopy(a, 0, atr, 0, Math.min(a.length, atr.length));
		powered = true;
		return a.length;
	}

	/**
	 * Sends the first len bytes of cmd to the powered card: its response data goes to rsp, its
	 * status word to sw, and the data's length is returned; -1 without a powered card.
	 */
	public synchronized int ApduTransmit(byte[] cmd, int len, byte[] rsp, byte[] sw) {
		if (card == null || !powered) {
			return -1;
		}
		byte[] r = card.transmit(cmd, len, false);
		System.arraycopy(r, 0, rsp, 0, r.length - 2);
		sw[0] = r[r.length - 2];
		sw[1] = r[r.length - 1];
		return r.length - 2;
	}

	/** Powers the card down (it stays in the reader); 0. */
	public synchronized int Eject() {
		powered = false;
		return 0;
	}
}
