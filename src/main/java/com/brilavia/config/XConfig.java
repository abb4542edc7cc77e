/*
 * Gives the app one static place for a Context, the settings preferences, a key store loaded from
 * assets, the current payment details, and certificate-file handling. init must run first. Without
 * a Context, getSharedPreferences and getKeyStore return null, and isActivation and initPem fail
 * when they read preferences through it. initPem first checks isActivation. It then uses copyFile
 * to move the certificate named under GlobalConfig.PEMNAME from the cache directory into
 * GlobalConfig.FilePath, and passes the full path to KeyTool.init. The singleton instance is only
 * needed for isLetter, isEmailFormat and getKeyStore; everything else is static.
 */
package com.brilavia.config;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.brilavia.model.PayInfoDataObject;
import com.brilavia.service.MainService;
import com.brilavia.tools.KeyTool;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XConfig {
	private static String TAG = XConfig.class.getSimpleName();

	private static XConfig ourInstance = null;
	private static Object synO = new Object();
	private static Context mcontext = null;
	private static SharedPreferences sharedPreferences = null;

	private static PayInfoDataObject payinfoData = null;

	/**
	 * Creates the single instance lazily; the second null check inside the lock on synO keeps two
	 * racing threads from both constructing one.
	 */
	public static XConfig Instance() {
		if (ourInstance == null) {
			synchronized (synO) {
				if (ourInstance == null) {
					ourInstance = new XConfig();
				}
			}
		}
		return ourInstance;
	}

	protected XConfig() {

	}

	/**
	 * Only stores the Context. Preferences and the key store cached from an earlier Context are
	 * kept, not rebuilt.
	 */
	public static void init(Context context) {
		mcontext = context;
	}

	/**
	 * Tests only the first character against letters and digits. "a!" gives true and "!a" gives
	 * false. An empty string fails the one-character pattern, and a null string throws.
	 */
	public boolean isLetter(String str) {
		String regex = "[a-zA-Z0-9]";
		if (str.length() > 1) {
			String sub = str.substring(0, 1);
			return Pattern.matches(regex, sub);
		} else {
			return Pattern.matches(regex, str);
		}
	}

	public boolean isEmailFormat(String str) {
		boolean flag = false;
		if (str.indexOf("@") != -1 && str.indexOf(".") != -1) {
			flag = true;
		}else{
			return flag;
		}
		Pattern pattern = Pattern
				.compile("^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
		Matcher mat = pattern.matcher(str);
		if (!mat.find()) {
			flag = false;
		}
		return flag;
	}

	/******************************** ssl *************************************************/
	public final static String CLIENT_KET_PASSWORD = "KEYSTORE_PASSWORD";
	private static KeyStore keyStore = null;

	/**
	 * Loads "cacerts.bks" from assets, using the platform default key store type and
	 * CLIENT_KET_PASSWORD, and caches the result. With no Context it returns null and tries again
	 * on the next call. The stream is closed in finally even when load throws.
	 */
	public KeyStore getKeyStore() throws Exception {
		if (keyStore == null) {
			if (mcontext != null) {
				keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
				InputStream in = mcontext.getAssets().open("cacerts.bks");
				try {
					keyStore.load(in, CLIENT_KET_PASSWORD.toCharArray());
				} finally {
					in.close();
				}
			}
		}
		return keyStore;
	}

	/**
	 * Synchronized lazy creation from the brilaviaSetting file; it returns null while init has not
	 * supplied a Context.
	 */
	public static synchronized SharedPreferences getSharedPreferences() {
		if (sharedPreferences == null) {
			initSharedPreferences();
		}
		return sharedPreferences;
	}

	/**
	 * Returns the shared object that setPayInfoDataObject fills, or null before the first call.
	 */
	public static synchronized PayInfoDataObject getPayInfoDataObject() {
		return payinfoData;
	}

	/**
	 * Copies the fields into one long-lived object instead of keeping the argument, and overwrites
	 * the previous values on each call. The price has every '.' removed, so "12.50" becomes "1250"
	 * but "12.5" becomes "125". A null price throws before any field is copied.
	 */
	public static synchronized void setPayInfoDataObject(PayInfoDataObject payinfo) {
		if (payinfoData == null) {
			payinfoData = new PayInfoDataObject();
		}
		payinfoData.setPrice(payinfo.getPrice().replace(".", ""));
		payinfoData.setGoodsOrderDescription(payinfo.getGoodsOrderDescription());
		payinfoData.setGoodsOrderID(payinfo.getGoodsOrderID());
		payinfoData.setCustomName(payinfo.getCustomName());
		payinfoData.setCustomPaperType(payinfo.getCustomPaperType());
		payinfoData.setCustomPaperID(payinfo.getCustomPaperID());
		payinfoData.setCustomPhone(payinfo.getCustomPhone());
		payinfoData.setCustomEmail(payinfo.getCustomEmail());
		payinfoData.setOperator(payinfo.getOperator());
		payinfoData.setBalanceAccountName(payinfo.getBalanceAccountName());
		payinfoData.setBalanceAccountID(payinfo.getBalanceAccountID());
		payinfoData.setAppendData(payinfo.getAppendData());
	}

	private static void initSharedPreferences() {
		if (mcontext != null) {
			sharedPreferences = mcontext.getSharedPreferences(GlobalConfig.SETTING_NAME, Context.MODE_PRIVATE);
		}
	}

	/**
	 * Starts MainService through an explicit intent on the given Context.
	 */
	public static void startService(Context context) {
		Intent service_intent = new Intent(context, MainService.class);
		context.startService(service_intent);
	}


	/**
	 * KeyTool.init runs whenever copyFile returns true. That includes the case where the
	 * certificate already sits in FilePath, and it is skipped only when a copy attempt fails.
	 */
	public static void initPem() {
		if (isActivation()) {
			String pem = XConfig.getSharedPreferences().getString(GlobalConfig.PEMNAME, "");
			if (copyFile(pem)) {
				KeyTool.init(GlobalConfig.FilePath + pem);
			}
		}

	}

	/**
	 * True when a certificate name is stored and the file exists in either FilePath or the cache
	 * directory. For "x.pem" present only in the cache, this returns true, and initPem then moves
	 * the file.
	 */
	public static boolean isActivation() {
		boolean active = false;
		String pem = XConfig.getSharedPreferences().getString(GlobalConfig.PEMNAME, "");
		if (!pem.equals("")) {
			File pemFile = new File(GlobalConfig.FilePath + pem);
			File cacheFile = new File(mcontext.getCacheDir() + "/" + pem);
			if (pemFile.exists() || cacheFile.exists()) {
				active = true;
			}
		}
		return active;
	}

	// 将缓存目录中的证书文件移动到证书目录
	private static boolean copyFile(String filename) {
		// Creates the pem directory first. It does nothing if the target already exists, and it
		// copies in 1024-byte chunks. It returns true in every case except a failed copy,
		// including when neither file exists.
		File file = new File(GlobalConfig.FilePath + filename);
		file.getParentFile().mkdirs();
		if (!file.exists()) {
			File cacheFile = new File(mcontext.getCacheDir() + "/" + filename);
			if (cacheFile.exists()) {
				FileInputStream inputStream = null;
				OutputStream outputStream = null;
				try {
					inputStream = new FileInputStream(cacheFile);
					outputStream = new FileOutputStream(file);
					int len = -1;
					byte[] buf = new byte[1024];
					while ((len = inputStream.read(buf)) > 0) {
						outputStream.write(buf, 0, len);
					}
					inputStream.close();
					outputStream.close();
					// The source is deleted only after both streams have closed cleanly, so a
					// failed copy leaves the cached certificate in place.
					cacheFile.delete();
				} catch (Exception e) {
					e.printStackTrace();
					closeQuietly(outputStream);
					// Removing the partial target lets a later isActivation or copyFile find no
					// file in FilePath and retry from the cache.
					file.delete();
					return false;
				} finally {
					closeQuietly(inputStream);
					closeQuietly(outputStream);
				}
			}
		}
		return true;
	}

	/**
	 * The finally block calls this again on streams already closed in the success path, which file
	 * streams accept without error.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
