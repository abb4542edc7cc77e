/* Stand-in for com.bw.spdev.Ped (the PIN pad of the Fuyou P8000 POS device SDK): the cardholder's entry is the PIN a test or run hands over with typePin. An offline plaintext PIN entry (PedVerifyPlainPinInit) is verified by the pad itself with a VERIFY to the card in the contact reader; an online PIN entry (PedGetPinBlkInit) gives an ISO 9564 format 0 PIN block enciphered under the PIN key loaded with loadPinKey. Only the members the EMV core calls. */
package com.bw.spdev;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Ped {

	/** GetPin's last-error codes: still waiting for the entry, and the entry timed out. */
	public static final int ERR_WAITING = -60003;
	public static final int ERR_TIMEOUT = -60004;

	/** Whether the pad is in its administrator (key loading) mode; the stand-in never is. */
	public static boolean bAdminKey = false;

	private static final Ped instance = new Ped();

	private final SecureRandom random = new SecureRandom();
	private final Map<Integer, byte[]> pinKeys = new HashMap<Integer, byte[]>();

	private String typed;
	private boolean typedSet;
	/** 0: no entry, 1: offline plaintext PIN, 2: online PIN block. */
	private int entry;
	private String allowedLengths;
	private int keyIdx;
	private String pan;
	private long deadline;

	public static Ped getInstance() {
		return instance;
	}

	/**
	 * The cardholder's next entry: the PIN's digits, "" for Enter without digits (bypass), null
	 * for Cancel. Set by a test or run, before or while the pad waits.
	 */
	public synchronized void typePin(String pin) {
		typed = pin;
		typedSet = true;
	}

	/** Loads the PIN key (8 bytes DES, 16 or 24 bytes triple DES) at index idx. */
	public synchronized void loadPinKey(int idx, byte[] key) {
		pinKeys.put(idx, key.clone());
	}

	/** Fills the first len bytes of out with random bytes; 0. */
	public synchronized int GetRandom(int len, byte[] out) {
		byte[] r = new byte[len];
		random.nextBytes(r);
		System.arraycopy(r, 0, out, 0, len);
		return 0;
	}

	/**
	 * Starts an offline plaintext PIN entry for the card in the contact reader: expPinLen lists
	 * the accepted lengths ("0,4,5,...", 0 allows bypass), timeout is in ms. 0, or -1 while
	 * another entry runs.
	 */
	public synchronized int PedVerifyPlainPinInit(byte icSlot, String expPinLen, byte mode, int timeout) {
		return start(1, expPinLen, 0, null, timeout);
	}

	/**
	 * Starts an online PIN entry: the block is formed with pan and enciphered under PIN key
	 * keyIdx. 0, or -1 when that key is not loaded or another entry runs. extra is not used.
	 */
	public synchronized int PedGetPinBlkInit(int keyIdx, String expPinLen, String pan, byte[] extra, byte mode, int timeout) {
		if (!pinKeys.containsKey(keyIdx)) {
			return -1;
		}
		return start(2, expPinLen, keyIdx, pan, timeout);
	}

	private int start(int kind, String expPinLen, int keyIdx, String pan, int timeout) {
		if (entry != 0) {
			return -1;
		}
		entry = kind;
		allowedLengths = "," + expPinLen.replace(" ", "") + ",";
		this.keyIdx = keyIdx;
		this.pan = pan;
		deadline = System.currentTimeMillis() + timeout;
		return 0;
	}

	/**
	 * Polls the running entry. While the cardholder has not finished: -1 with last error
	 * ERR_WAITING (ERR_TIMEOUT once the time is up, which ends the entry). Then: -5 cancelled,
	 * -4 bypassed; for a plaintext PIN 0x86 with out = 2 status bytes (00 00 when the card
	 * accepted the PIN, FF EA (-22) when its tries are used up, else the card's status word)
	 * and the card's 2-byte status word; for an online PIN 0x83 with out = 00 00, the block's
	 * length 8, the block, and 0 (no key serial number).
	 */
	public synchronized int GetPin(byte[] out) {
		if (entry == 0) {
			SysCmd.getInstance().setLastErrNo(-1);
			return -1;
		}
		if (!typedSet || (typed != null && typed.length() > 0 && !allowedLengths.contains("," + typed.length() + ","))) {
			typedSet = false;
			if (System.currentTimeMillis() > deadline) {
				entry = 0;
				SysCmd.getInstance().setLastErrNo(ERR_TIMEOUT);
			} else {
				SysCmd.getInstance().setLastErrNo(ERR_WAITING);
			}
			return -1;
		}
		String pin = typed;
		int kind = entry;
		typedSet = false;
		entry = 0;
		if (pin == null) {
			return -5;
		}
		if (pin.length() == 0) {
			return allowedLengths.contains(",0,") ? -4 : -5;
		}
		if (kind == 1) {
			byte[] sw = verifyWithCard(pin);
			boolean ok = sw[0] == (byte) 0x90 && sw[1] == 0x00;
			boolean blocked = (sw[0] == 0x63 && sw[1] == (byte) 0xC0) || (sw[0] == 0x69 && sw[1] == (byte) 0x83);
			out[0] = ok ? 0 : blocked ? (byte) 0xFF : sw[0];
			out[1] = ok ? 0 : blocked ? (byte) 0xEA : sw[1];
			out[2] = sw[0];
			out[3] = sw[1];
			return 0x86;
		}
		out[0] = 0;
		out[1] = 0;
		out[2] = 8;
		System.arraycopy(encipher(pinKeys.get(keyIdx), pinBlock(pin, pan)), 0, out, 3, 8);
		out[11] = 0;
		return 0x83;
	}

	/** Ends the running entry. */
	public synchronized int PedCancleReadKey() {
		entry = 0;
		return 0;
	}

	/** Whether the cardholder has finished an entry that no one has taken yet. */
	synchronized boolean hasTyped() {
		return typedSet;
	}

	/** Takes the finished entry (digits, "" for bypass, null for Cancel). */
	synchronized String takeTyped() {
		typedSet = false;
		return typed;
	}

	/** The enciphered format 0 block of pin under PIN key keyIdx, or null when no such key. */
	synchronized byte[] onlinePinBlock(int keyIdx, String pin, String pan) {
		byte[] key = pinKeys.get(keyIdx);
		return key == null ? null : encipher(key, pinBlock(pin, pan));
	}

	/** VERIFY (plaintext PIN, format 2 block) to the card in the contact reader; its status word. */
	private static byte[] verifyWithCard(String pin) {
		byte[] cmd = new byte[13];
		cmd[0] = 0x00;
		cmd[1] = 0x20;
		cmd[2] = 0x00;
		cmd[3] = (byte) 0x80;
		cmd[4] = 0x08;
		System.arraycopy(format(0x20 | pin.length(), pin), 0, cmd, 5, 8);
		byte[] rsp = new byte[256];
		byte[] sw = new byte[2];
		if (IccReader.getInstance().ApduTransmit(cmd, cmd.length, rsp, sw) < 0) {
			return new byte[] { 0x6F, 0x00 };
		}
		return sw;
	}

	/** ISO 9564 format 0: the PIN field XOR the 12 rightmost PAN digits without the check digit. */
	private static byte[] pinBlock(String pin, String pan) {
		byte[] block = format(pin.length(), pin);
		String digits = pan == null ? "" : pan.replaceAll("[^0-9]", "");
		String part = "000000000000" + (digits.length() > 1 ? digits.substring(0, digits.length() - 1) : "");
		part = "0000" + part.substring(part.length() - 12);
		for (int i = 0; i < 8; i++) {
			block[i] ^= (byte) Integer.parseInt(part.substring(2 * i, 2 * i + 2), 16);
		}
		return block;
	}

	/** Control and length nibbles, then the PIN's digits, padded with F to 8 bytes. */
	private static byte[] format(int head, String pin) {
		StringBuilder sb = new StringBuilder();
		sb.append(Character.forDigit((head >> 4) & 0x0F, 16)).append(Character.forDigit(head & 0x0F, 16)).append(pin);
		while (sb.length() < 16) {
			sb.append('F');
		}
		byte[] b = new byte[8];
		for (int i = 0; i < 8; i++) {
			b[i] = (byte) Integer.parseInt(sb.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	private static byte[] encipher(byte[] key, byte[] block) {
		try {
			Cipher c;
			if (key.length == 8) {
				c = Cipher.getInstance("DES/ECB/NoPadding");
				c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
			} else {
				byte[] k = new byte[24];
				System.arraycopy(key, 0, k, 0, 16);
				System.arraycopy(key, key.length == 24 ? 16 : 0, k, 16, 8);
				c = Cipher.getInstance("DESede/ECB/NoPadding");
				c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DESede"));
			}
			return c.doFinal(block);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
