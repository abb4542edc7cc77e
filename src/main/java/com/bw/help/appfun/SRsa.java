package com.bw.help.appfun;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The public-key and hash arithmetic of the EMV core: raw RSA recovery of certificates and
 * signatures, SHA-1 and single DES.
 */
public class SRsa {

	/**
	 * out = in ^ exponent mod modulus over modulLen bytes, big-endian, written to out as modulLen
	 * bytes (leading zeros kept); this recovers the data an RSA private key signed.
	 */
	public int RSARecover(byte[] modul, int modulLen, byte[] exponent, int exponentLen, byte[] in, byte[] out) {
		BigInteger n = new BigInteger(1, copy(modul, modulLen));
		BigInteger e = new BigInteger(1, copy(exponent, exponentLen));
		if (n.signum() == 0) {
			return -1;
		}
		byte[] r = new BigInteger(1, copy(in, modulLen)).modPow(e, n).toByteArray();
		int skip = r.length > modulLen ? r.length - modulLen : 0;
		int pad = modulLen - (r.length - skip);
		for (int i = 0; i < pad; i++) {
			out[i] = 0;
		}
		System.arraycopy(r, skip, out, pad, r.length - skip);
		return 0;
	}

	/** SHA-1 of the first len bytes of data, written to the first 20 bytes of out. */
	public void Hash(byte[] data, int len, byte[] out) {
		try {
			MessageDigest sha = MessageDigest.getInstance("SHA-1");
			sha.update(data, 0, len);
			System.arraycopy(sha.digest(), 0, out, 0, 20);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Single DES of the 8-byte block in under the 8-byte key: mode 1 encrypts, else decrypts. */
	public void Des(byte[] in, byte[] out, byte[] key, int mode) {
		try {
			Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
			des.init(mode == 1 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, 0, 8, "DES"));
			System.arraycopy(des.doFinal(in, 0, 8), 0, out, 0, 8);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] copy(byte[] b, int len) {
		byte[] c = new byte[len];
		System.arraycopy(b, 0, c, 0, len);
		return c;
	}
}
