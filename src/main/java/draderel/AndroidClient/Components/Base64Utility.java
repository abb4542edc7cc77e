package draderel.AndroidClient.Components;

import android.util.Base64;

/**
 * Standard Base64 (RFC 4648 alphabet, with padding, no line breaks).
 */
public class Base64Utility
{
	public static String encode(byte[] data, int offset, int len)
	{
		return Base64.encodeToString(data, offset, len, Base64.NO_WRAP);
	}

	/**
	 * Decodes s; characters outside the Base64 alphabet (line breaks too) are skipped, and null is
	 * returned when the rest cannot be decoded (for example a wrong length).
	 */
	public static byte[] decode(String s)
	{
		return decode(s, 0, s.length());
	}

	/**
	 * Decodes len characters of s from offset, as decode(String) does.
	 */
	public static byte[] decode(String s, int offset, int len)
	{
		try
		{
			return Base64.decode(s.substring(offset, offset + len), Base64.DEFAULT);
		}
		catch (IllegalArgumentException e)
		{
			return null;
		}
	}
}
