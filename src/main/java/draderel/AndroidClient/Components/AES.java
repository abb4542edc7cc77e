package draderel.AndroidClient.Components;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/CBC/PKCS5 with a key made from a seed text (the first 16 bytes of its SHA-256). The
 * encrypted text is Base64 of a random 16-byte IV followed by the cipher text.
 */
public class AES
{
	public static String encrypt(String seed, String cleartext) throws Exception
	{
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key(seed), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(cleartext.getBytes("UTF-8"));
		byte[] result = new byte[iv.length + encrypted.length];
		System.arraycopy(iv, 0, result, 0, iv.length);
		System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
		return Base64Utility.encode(result, 0, result.length);
	}

	/**
	 * Reverses encrypt; "" gives "", and text that encrypt did not make with this seed throws.
	 */
	public static String decrypt(String seed, String encrypted) throws Exception
	{
		if (encrypted.length() == 0)
		{
			return "";
		}
		byte[] data = Base64Utility.decode(encrypted);
		if (data == null || data.length < 32)
		{
			throw new Exception("AES: not an encrypted text");
		}
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key(seed), new IvParameterSpec(data, 0, 16));
		return new String(cipher.doFinal(data, 16, data.length - 16), "UTF-8");
	}

	private static SecretKeySpec key(String seed) throws Exception
	{
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
		return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
	}
}
