package com.brilavia.tools;

import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 签名工具: holds the terminal's private key from the certificate file that activation (M020)
 * downloaded, and signs each request's msgContent element with it.
 */
public class KeyTool {
	private static final String TAG = KeyTool.class.getSimpleName();
	private static final String KEY_BEGIN = "-----BEGIN PRIVATE KEY-----";
	private static final String KEY_END = "-----END PRIVATE KEY-----";
	private static final String ALGORITHM = "SHA256withRSA";

	private static PrivateKey privateKey = null;

	/**
	 * Reads the PEM certificate file at path and keeps its PKCS#8 private key. A file that cannot be
	 * read leaves no key, so sign() then gives "".
	 */
	public static synchronized void init(String path) {
		privateKey = null;
		try {
			File file = new File(path);
			FileInputStream in = new FileInputStream(file);
			String pem = new String(BrilaViaTools.InputStreamToByte(in), "UTF-8");
			in.close();
			int begin = pem.indexOf(KEY_BEGIN);
			int end = pem.indexOf(KEY_END);
			String body = pem.substring(begin + KEY_BEGIN.length(), end);
			byte[] der = Base64.decode(body, Base64.DEFAULT);
			privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
		} catch (Exception e) {
			Log.e(TAG, "init:" + e.getMessage());
		}
	}

	/**
	 * The Base64 SHA256withRSA signature of the UTF-8 text, or "" without a key.
	 */
	public static synchronized String sign(String text) {
		if (privateKey == null) {
			return "";
		}
		try {
			Signature signature = Signature.getInstance(ALGORITHM);
			signature.initSign(privateKey);
			signature.update(text.getBytes("UTF-8"));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			Log.e(TAG, "sign:" + e.getMessage());
			return "";
		}
	}

	/**
	 * Converts the XML special characters of a text: to their entities when toOriginal is false
	 * ("A&B" becomes "A&amp;B"), back from the entities when it is true. null stays null.
	 */
	public static String exchangeSpecialString(String text, boolean toOriginal) {
		if (text == null) {
			return null;
		}
		if (toOriginal) {
			return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
					.replace("&apos;", "'").replace("&amp;", "&");
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
}
