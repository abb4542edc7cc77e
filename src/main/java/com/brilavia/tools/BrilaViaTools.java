package com.brilavia.tools;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.brilavia.model.GPSDataObject;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 工具类: the HTTP client the services post with, stream and zip helpers for the certificate
 * download, and the device and location readers of the request builders.
 */
public class BrilaViaTools {
	private static final String TAG = BrilaViaTools.class.getSimpleName();

	/** Connect and read timeout, 60 s each. */
	private static final int TIMEOUT = 60 * 1000;

	private static HttpClient httpClient = null;

	/**
	 * The one client all services share; its connection manager is thread-safe.
	 */
	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, TIMEOUT);
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemeRegistry), params);
		}
		return httpClient;
	}

	/**
	 * Reads the stream to its end. The stream is left open.
	 */
	public static byte[] InputStreamToByte(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int len;
		while ((len = is.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
		return out.toByteArray();
	}

	/**
	 * Writes the bytes to the file at path, creating its folders and replacing an older file.
	 */
	public static void WriteFileToSDCARD(byte[] data, String path) throws IOException {
		File file = new File(path);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	/**
	 * Extracts every file of the zip at zipPath into the folder dir, under its bare file name.
	 */
	public static void Ectract(String zipPath, String dir) throws IOException {
		File folder = new File(dir);
		folder.mkdirs();
		ZipInputStream zin = new ZipInputStream(new FileInputStream(zipPath));
		try {
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null) {
				if (entry.isDirectory()) {
					continue;
				}
				FileOutputStream out = new FileOutputStream(new File(folder, new File(entry.getName()).getName()));
				try {
					byte[] buf = new byte[1024];
					int len;
					while ((len = zin.read(buf)) != -1) {
						out.write(buf, 0, len);
					}
				} finally {
					out.close();
				}
			}
		} finally {
			zin.close();
		}
	}

	/**
	 * The device's wifi mac, imei and imsi; each is "" where the device does not give it.
	 */
	public static DeviceInfo getDevice(Context context) {
		String mac = "";
		String imei = "";
		String imsi = "";
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			if (info != null && info.getMacAddress() != null) {
				mac = info.getMacAddress();
			}
		} catch (Exception e) {
			Log.e(TAG, "mac:" + e.getMessage());
		}
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm.getDeviceId() != null) {
				imei = tm.getDeviceId();
			}
			if (tm.getSubscriberId() != null) {
				imsi = tm.getSubscriberId();
			}
		} catch (Exception e) {
			Log.e(TAG, "imei:" + e.getMessage());
		}
		return new DeviceInfo(mac, imei, imsi);
	}

	/**
	 * The last known fix of the GPS or else the network provider; 0/0 when there is none.
	 */
	public static GPSDataObject getLocation(Context context) {
		GPSDataObject gps = new GPSDataObject();
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (location != null) {
				gps.setGeoLatitude(location.getLatitude());
				gps.setGeoLongitude(location.getLongitude());
			}
		} catch (Exception e) {
			Log.e(TAG, "location:" + e.getMessage());
		}
		return gps;
	}
}
