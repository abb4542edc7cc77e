/* Stand-in for com.bw.spdev.PiccReader (contactless card reader of the Fuyou P8000 POS device SDK): a Mifare (M1) card is "on the reader" while a card number set with setCardNumber is held. Block 5 gives the number's length in byte 1 and its first 14 characters from byte 3; block 6 gives the rest from byte 1. A contactless EMV (qPBOC) card set with setEmvCard is on the reader too and answers ApduTransmit. Only the members this app and the EMV core call. */
package com.bw.spdev;

import emvcard.EmvCard;

public class PiccReader {

	private static final PiccReader instance = new PiccReader();

	private boolean open;
	private String cardNumber;
	private int authSector = -1;
	private EmvCard emvCard;

	public static PiccReader getInstance() {
		return instance;
	}

	/** Puts a card with this number on the reader; null takes it away. Set by a test or run. */
	public synchronized void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
		authSector = -1;
	}

	/** Puts this contactless EMV card on the reader; null takes it away. Set by a test or run. */
	public synchronized void setEmvCard(EmvCard card) {
		this.emvCard = card;
		if (card != null) {
			card.reset();
		}
	}

	public synchronized int Open() {
		open = true;
		return 0;
	}

	/** Ends the work with the reader until the next Open. */
	public synchronized int Close() {
		open = false;
		authSector = -1;
		return 0;
	}

	/** 0 when the reader is open and a card is on it, -1 otherwise. */
	public synchronized int Detect(byte mode) {
		return open && (cardNumber != null || emvCard != null) ? 0 : -1;
	}

	/**
	 * Sends the first len bytes of cmd to the EMV card on the reader: its response data goes to
	 * rsp, its status word to sw, and the data's length is returned; -1 when the reader is not
	 * open or holds no EMV card.
	 */
	public synchronized int ApduTransmit(byte[] cmd, int len, byte[] rsp, byte[] sw) {
		if (!open || emvCard == null) {
			return -1;
		}
		byte[] r = emvCard.transmit(cmd, len, true);
		System.arraycopy(r, 0, rsp, 0, r.length - 2);
		sw[0] = r[r.length - 2];
		sw[1] = r[r.length - 1];
		return r.length - 2;
	}

	/** The logical channel the detected card is on (always channel 0 here). */
	public synchronized byte GetCardChanleFunction() {
		return 0;
	}

	/** Ends the work with the card on the channel; a new authentication is needed afterwards. */
	public synchronized int Remove(byte mode, byte channel) {
		authSector = -1;
		return 0;
	}

	/** Copies the card's 4-byte serial number (derived from the card number) into sn; returns its length, or -1 without a card. */
	public synchronized int GetCardSNFunction(byte[] sn) {
		if (cardNumber == null) {
			return -1;
		}
		int hash = cardNumber.hashCode();
		for (int i = 0; i < 4 && i < sn.length; i++) {
			sn[i] = (byte) (hash >> (24 - 8 * i));
		}
		return 4;
	}

	/** Authenticates the sector of block; any key is accepted. 0 on success, -1 without a card. */
	public synchronized int KeyAuth_M1(int keyType, int block, int keyLength, byte[] key, int snLength, byte[] sn) {
		if (cardNumber == null) {
			return -1;
		}
		authSector = block / 4;
		return 0;
	}

	/** Reads block 5 or 6 of the card into data (as far as it fits); 0 on success, -1 when not possible. */
	public synchronized int ReadBlk_M1(int block, byte[] data) {
		if (cardNumber == null || block / 4 != authSector) {
			return -1;
		}
		byte[] number = cardNumber.getBytes();
		if (block == 5) {
			if (data.length > 1) {
				data[1] = (byte) number.length;
			}
			for (int i = 0; i < number.length && i < 14 && 3 + i < data.length; i++) {
				data[3 + i] = number[i];
			}
		} else if (block == 6) {
			for (int i = 14; i < number.length && 1 + i - 14 < data.length; i++) {
				data[1 + i - 14] = number[i];
			}
		}
		return 0;
	}
}
