package com.bw.utils.helper;

import java.security.SecureRandom;

/**
 * Byte-buffer helpers in the manner of the C library calls the EMV core was written against:
 * memcpy/memset/memcmp over byte arrays, big-endian and BCD number fields, hex digit text.
 */
public class MyHelper {

	/** When true, the EMV core replaces some card answers with fixed sample data. */
	public static boolean _Debug = false;

	private static final SecureRandom random = new SecureRandom();

	public static void memcpy(byte[] dst, byte[] src, int len) {
		System.arraycopy(src, 0, dst, 0, len);
	}

	public static void memcpy(byte[] dst, int dstOff, byte[] src, int srcOff, int len) {
		System.arraycopy(src, srcOff, dst, dstOff, len);
	}

	public static void memset(byte[] buf, byte value, int len) {
		for (int i = 0; i < len; i++) {
			buf[i] = value;
		}
	}

	public static void memset(byte[] buf, int off, byte value, int len) {
		for (int i = 0; i < len; i++) {
			buf[off + i] = value;
		}
	}

	/** Compares len bytes as unsigned values: below 0, 0 or above 0 as in C. */
	public static int memcmp(byte[] a, byte[] b, int len) {
		return memcmp(a, 0, b, 0, len);
	}

	public static int memcmp(byte[] a, int aOff, byte[] b, int bOff, int len) {
		for (int i = 0; i < len; i++) {
			int d = (a[aOff + i] & 0xFF) - (b[bOff + i] & 0xFF);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	/** Number of bytes before the first zero byte, at most max. */
	public static int getStringLen(byte[] buf, int max) {
		int i = 0;
		while (i < max && i < buf.length && buf[i] != 0) {
			i++;
		}
		return i;
	}

	/** Number of bytes before the first zero byte (or the whole array). */
	public static int StrLen(byte[] buf) {
		return getStringLen(buf, buf.length);
	}

	/** The 4-byte big-endian number at the start of data. */
	public static long StrToLong(byte[] data) {
		return StrToLong(data, 0);
	}

	/** The 4-byte big-endian number at off. */
	public static long StrToLong(byte[] data, int off) {
		long v = 0;
		for (int i = 0; i < 4; i++) {
			v = (v << 8) | (data[off + i] & 0xFF);
		}
		return v;
	}

	/** Writes value as a 4-byte big-endian number. */
	public static void LongToStr(long value, byte[] out) {
		for (int i = 0; i < 4; i++) {
			out[i] = (byte) (value >> (24 - 8 * i));
		}
	}

	/** The amount held in the first len bytes as BCD digits (n12 amounts: 6 bytes). */
	public static long StrToLongByLen(byte[] data, int len) {
		long v = 0;
		for (int i = 0; i < len; i++) {
			v = v * 100 + ((data[i] >> 4) & 0x0F) * 10 + (data[i] & 0x0F);
		}
		return v;
	}

	/** Writes value as len bytes of BCD digits, right-aligned with leading zeros. */
	public static void LongToStrByLen(long value, byte[] out, int len) {
		for (int i = len - 1; i >= 0; i--) {
			int low = (int) (value % 10);
			value /= 10;
			int high = (int) (value % 10);
			value /= 10;
			out[i] = (byte) ((high << 4) | low);
		}
	}

	/** Each of the len bytes of in as two hex digit characters (upper case) in out. */
	public static void vOneTwo(byte[] in, int len, byte[] out) {
		final byte[] hex = "0123456789ABCDEF".getBytes();
		for (int i = 0; i < len; i++) {
			out[2 * i] = hex[(in[i] >> 4) & 0x0F];
			out[2 * i + 1] = hex[in[i] & 0x0F];
		}
	}

	/** Packs len hex digit characters of in into len/2 bytes of out. */
	public static void vTwoOne(byte[] in, short len, byte[] out) {
		for (int i = 0; i + 1 < len; i += 2) {
			out[i / 2] = (byte) ((Character.digit(in[i], 16) << 4) | Character.digit(in[i + 1], 16));
		}
	}

	/**
	 * Writes the 6-byte BCD amount (n12, in cents) as text with two decimals and no leading
	 * zeros, e.g. 00 00 00 01 23 45 gives "123.45"; returns the number of characters.
	 */
	public static int ConvBcdAmount(byte[] bcd, byte[] out) {
		long cents = StrToLongByLen(bcd, 6);
		String text = (cents / 100) + "." + (cents % 100 < 10 ? "0" : "") + (cents % 100);
		byte[] b = text.getBytes();
		System.arraycopy(b, 0, out, 0, b.length);
		return b.length;
	}

	/** A random int (any sign). */
	public static int PrivateGetIntRand() {
		return random.nextInt();
	}

	public static void sleep_ms(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
