/*
 * Static helpers for an Android client: they post form requests to a server and decode answers,
 * download and install an update package, read menu permissions from an XML Document, and convert
 * values and storage paths. Every server call (connection check, login, update check, update note,
 * machine registration) builds a form list with an "action" field and hands it to PostData, which
 * returns either the response body or a string starting with "false|". DownFile writes the package
 * under the external storage root and Update opens that same path, so both must get the same
 * appName. Network helpers block the calling thread.
 */
package draderel.AndroidClient.Components;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.blueware.agent.android.instrumentation.HttpInstrumentation;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.Components.Communication.ServiceClient;
import draderel.AndroidClient.Services.NetworkService;

/**
 * Declared abstract with only static members, so it is used as a namespace and never instantiated
 * itself.
 */
public abstract class Utility {

	/**
	 * Storage-relative routes that GetDir appends to a storage root; the leading slash is needed
	 * because the join is plain string concatenation.
	 */
	private final static String PUBLICPATH = "/AbdriudClient/Data/";
	private final static String PHOTOPATH = "/AndroidClient/Data/Photo/";
	public static final String UPDATE_SAVENAME = "epos.apk";
	/**
	 * Path appended to the server host by PostData; every action here posts to it except
	 * AddUpdateNote, which uses urlUpdate.
	 */
	public static final String urlLogin = "/Interface/MobileClient/Login.ashx";
	public static final String urlUpdate = "/Interface/MobileClient/Update.ashx";
	/**
	 * Key seed shared by AESencrypt and AESdecrypt; changing it stops these helpers decrypting
	 * strings made with the old value.
	 */
	public static final String AES_SEED = "AES_SEED_PLACEHOLDER";

	// 将4字节大端序字节数组转换为int，失败时返回0
	public static int ByteArrayToInt(byte[] b) {
		int i=0;
		try {
			ByteArrayInputStream buf = new ByteArrayInputStream(b);
			DataInputStream dis = new DataInputStream(buf);
			// readInt needs at least four bytes: a shorter array throws, which is swallowed so 0
			// is returned, and extra bytes are ignored; {0,0,1,0} gives 256.
			i = dis.readInt();
		} catch(Exception e)
		{
			
		}
		return i;
	}

	/**
	 * Big-endian inverse of ByteArrayToInt: fills from the last index, shifting 8 bits each step,
	 * so 258 becomes {0,0,1,2}.
	 */
	public static byte[] intToBytes(int x) {
		byte[] b = new byte[4];
		int len = b.length;
		for (int i = len; i > 0; i--) {
			b[i - 1] = (byte) x;
			x >>= 8;
		}
		return b;
	}

	// 通过网络POST数据
	public static String PostData(String host, String url, List<NameValuePair> params) {
		// Host and path are joined as-is, so host needs its scheme and no trailing slash because
		// url starts with "/".
		HttpPost httpRequest = new HttpPost(host + url);
		String result;
		// Form fields are encoded as GB2312; any failure below, including encoding, ends in the
		// catch and becomes a "false|" string.
		try {
			// 发出HTTP request
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "GB2312"));
			// 取得HTTP response
			HttpClient client = CustomHttpClient.getHttpClient();
			HttpResponse httpResponse;
			if(!(client instanceof org.apache.http.client.HttpClient)){
				httpResponse = client.execute(httpRequest);
			}else {
				// The request goes through HttpInstrumentation's execute wrapper rather than
				// directly through client.execute.
				httpResponse = HttpInstrumentation.execute(client, httpRequest);
			}
			if (httpResponse.getStatusLine().getStatusCode() == 200) { // 200代表请求成功
				// EntityUtils decodes with the entity's declared charset, or ISO-8859-1 when none
				// is given.
				result = EntityUtils.toString(httpResponse.getEntity());
			} else {
				result = "false|" + "错误:" + httpResponse.getStatusLine().getStatusCode(); // 请求失败
			}
		} catch (Exception e) {
			e.printStackTrace();

			// The result is never null; failures carry the exception class and message after
			// "false|", e.g. "false|java.net.SocketTimeoutException;", so callers test the prefix.
			result = "false|"
					+ (e.getClass().getName() + ";" + (e.getMessage() != null ? e.getMessage() : ""));
		}

		return result;
	}

	// 通过网络GET数据
	public static byte[] GetData(String url) {
		// Stays null for a non-200 status or any exception, so callers cannot tell those cases
		// apart.
		byte[] result = null;
		try {
			HttpGet httpGet = new HttpGet(url);
			try {
				DefaultHttpClient httpClient = CustomHttpClient.getHttpClient();
				HttpResponse response;
				if(!(httpClient instanceof org.apache.http.client.HttpClient)){
					response = httpClient.execute(httpGet);
				}else {
					response = HttpInstrumentation.execute((org.apache.http.client.HttpClient)httpClient, httpGet);
				}

				if (response.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toByteArray(response.getEntity());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Adding 0.5 before truncating rounds positive values to nearest: 11 dp at density 1.5 gives
	 * 16.5 + 0.5 = 17 px.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Same rounding in reverse: 101 px at density 2.0 gives 50.5 + 0.5 = 51 dp.
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * Collects package name attributes under each subPermition named permitionName inside each
	 * menu named menuName; getElementsByTagName searches all descendants, and duplicate matching
	 * menus add their packages again. Returns an empty list when nothing matches.
	 */
	public static List<String> GetPackages(Document menus, String menuName,
			String permitionName) {
		List<String> list = new ArrayList<String>();

		NodeList nodeList = menus.getElementsByTagName("menu");
		for (int i = 0; i < nodeList.getLength(); i++) {
			Element tmp = (Element) nodeList.item(i);
			if (tmp.getAttribute("name").equals(menuName)) {
				// read subPermition list
				NodeList tmpList = tmp.getElementsByTagName("subPermition");
				for (int j = 0; j < tmpList.getLength(); j++) {
					Element subEle = (Element) tmpList.item(j);
					if (subEle.getAttribute("name").equals(permitionName)) {
						// read package list
						NodeList finalList = subEle.getElementsByTagName("package");
						for (int z = 0; z < finalList.getLength(); z++) {
							Element final_ = (Element) finalList.item(z);
							String ret = final_.getAttribute("name");
							list.add(ret);
						}
					}
				}
			}
		}

		return list;
	}

	/**
	 * Stops at the first menu whose name matches; getAttribute returns "" for a missing attribute,
	 * so such menus match only an empty menuName.
	 */
	public static boolean isContainMenu(Document menus, String menuName) {
		NodeList nodeList = menus.getElementsByTagName("menu");
		for (int i = 0; i < nodeList.getLength(); i++) {
			Element tmp = (Element) nodeList.item(i);
			if (tmp.getAttribute("name").equals(menuName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Lists subPermition names in document order across all menus with the given name, empty when
	 * none match.
	 */
	public static List<String> GetSubPermition(Document menus, String menuName) {
		List<String> list = new ArrayList<String>();

		NodeList nodeList = menus.getElementsByTagName("menu");
		for (int i = 0; i < nodeList.getLength(); i++) {
			Element tmp = (Element) nodeList.item(i);
			if (tmp.getAttribute("name").equals(menuName)) {
				// read subPermition list
				NodeList tmpList = tmp.getElementsByTagName("subPermition");
				for (int j = 0; j < tmpList.getLength(); j++) {
					Element subEle = (Element) tmpList.item(j);
					list.add(subEle.getAttribute("name"));
				}
			}
		}

		return list;
	}

	/**
	 * Reads in 1024-byte chunks, keeps exact-length copies, then joins them into one array of the
	 * summed size. An empty stream gives a zero-length array; null input or an IOException gives
	 * null. The stream is left open.
	 */
	public static byte[] getByte(InputStream in) {
		if (in == null) {
			return null;
		}
		int sumSize = 0;
		List<byte[]> totalBytes = new ArrayList<byte[]>();
		byte[] total;
		byte[] buffer = new byte[1024];
		int length = 0;
		try {
			while ((length = in.read(buffer)) != -1) {
				sumSize += length;
				byte[] tmp = new byte[length];
				System.arraycopy(buffer, 0, tmp, 0, length);
				totalBytes.add(tmp);
			}

			total = new byte[sumSize];
			int start = 0;
			for (byte[] tmp : totalBytes) {
				System.arraycopy(tmp, 0, total, start, tmp.length);
				start += tmp.length;
			}
		} catch (IOException e) {
			e.printStackTrace();
			total = null;
		}

		return total;
	}

	/**
	 * Sends only action=CheckConnection; the answer is the server body or a "false|" string from
	 * PostData.
	 */
	public static String connectNetwork(String server) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// 传递参数
		params.add(new BasicNameValuePair("action", "CheckConnection"));

		return PostData(server, Utility.urlLogin, params);
	}

	/**
	 * The password is posted exactly as passed in, alongside both account names.
	 */
	public static String CheckAccount(String server, String businessAccount, String userAccount, String password) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// 传递参数
		params.add(new BasicNameValuePair("action", "UserLogin"));
		params.add(new BasicNameValuePair("businessAccount", businessAccount));
		params.add(new BasicNameValuePair("userAccount", userAccount));
		params.add(new BasicNameValuePair("password", password));

		return PostData(server, Utility.urlLogin, params);
	}

	/**
	 * Reports the installed versionCode and versionName, which are -1 and "" when lookup fails,
	 * plus the device key from Mglobal.
	 */
	public static String CheckUpdate(Context context, String server, String businessAccount, String userAccount) {
		int versionCode = getVerCode(context);
		String versionName = getVerName(context);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// 传递参数
		params.add(new BasicNameValuePair("action", "CheckAndroidVersion"));
		params.add(new BasicNameValuePair("versionCode", String.valueOf(versionCode)));
		params.add(new BasicNameValuePair("versionName", versionName));
		params.add(new BasicNameValuePair("businessAccount", businessAccount));
		params.add(new BasicNameValuePair("userAccount", userAccount));
		params.add(new BasicNameValuePair("deviceKey", Mglobal.getMachineMode()));

		return PostData(server, Utility.urlLogin, params);
	}

	/**
	 * Posts to urlUpdate instead of urlLogin, with a fixed folderName and the version name as
	 * versionNo.
	 */
	public static String AddUpdateNote(Context context, String server, String businessAccount, String userAccount) {
		String versionName = getVerName(context);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// 传递参数
		params.add(new BasicNameValuePair("action", "AddUpdateNote"));
		params.add(new BasicNameValuePair("folderName", "AndroidPOS"));
		params.add(new BasicNameValuePair("versionNo", versionName));
		params.add(new BasicNameValuePair("businessAccount", businessAccount));
		params.add(new BasicNameValuePair("userAccount", userAccount));

		return PostData(server, Utility.urlUpdate, params);
	}

	/**
	 * Posts the imei and type with action GetAndroidPosInfo to the login endpoint.
	 */
	public static String CheckMachineIsReg(Context context, String server, String imei, String type) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// 传递参数
		params.add(new BasicNameValuePair("action", "GetAndroidPosInfo"));
		params.add(new BasicNameValuePair("imei", imei));
		params.add(new BasicNameValuePair("type", type));

		return PostData(server, Utility.urlLogin, params);
	}

	/**
	 * Connects with Mglobal's user and host and the "serverPort" preference, default 9096; a
	 * heartbeat every 60000 ms starts only when the HTTP module is off. Errors are printed and
	 * swallowed, so the caller is not told of a failed connect.
	 */
	public static void ConnectToServer(final BaseActivity currentActivity) {
		SharedPreferences spServer = currentActivity.getSharedPreferences("ServerInfo",
				Context.MODE_PRIVATE);
		try {
			SplashScreen.myLog(" ------->>  Global.getUserName() = " + Mglobal.getUserName()
					+ "Global.getHost() == " + Mglobal.getHost());
			ServiceClient remoteClient = NetworkService.getRemoteClient();
			remoteClient.connect(Mglobal.getUserName(), Mglobal.getHost(),
					spServer.getInt("serverPort", 9096));
			if (!Mglobal.getHttpModule()) {
				NetworkService.StartHeart(60000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 判断输入是否满足正则表达式
	public static boolean IsMatch(String reg, String input) {
		// matches() requires the whole input to fit: "\\d+" against "12a" is false. The pattern is
		// compiled anew on each call.
		Pattern p = Pattern.compile(reg);
		Matcher m = p.matcher(input);
		return m.matches();
	}

	// 数字小数位处理
	public static String GetActualDecimal(String numberStr) {
		try {
			// "3.0" becomes "3" and "3.456" becomes "3.46"; unparsable input is printed and
			// returned unchanged.
			double number = Double.parseDouble(numberStr);

			if (number - Math.floor(number) == 0) {
				numberStr = String.valueOf((int) number);
			} else {
				numberStr = String.format("%.2f", number);
			}
		} catch (Exception ex) {
			System.out.print(ex);
		}

		return numberStr;
	}

	/** 获取应用程序版本号（versionCode） */
	public static int getVerCode(Context context) {
		int verCode = -1;
		try {
			// Looks up a fixed package name rather than the context's own; -1 remains when it is
			// not found.
			verCode = context.getPackageManager().getPackageInfo("draderel.AndroidClient", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return verCode;
	}

	/** 获取应用程序版本名称信息 */
	public static String getVerName(Context context) {
		String verName = "";
		try {
			// "" remains when the package is not found.
			verName = context.getPackageManager().getPackageInfo("draderel.AndroidClient", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return verName;
	}

	// //////////////////////////////下载时的同步方法///////////////////////////////
	public static boolean DownFile(final String title, final String appName, final BaseActivity context,
			String url, final DialogInterface.OnCancelListener onCancelListener) {
		// Captured so the dialog's cancel listener can interrupt this thread, which runs the whole
		// download and blocks until it ends.
		final Thread downThread = Thread.currentThread();
		final ProgressDialog bar = context.updateBar;
		// Not cancelable by the back key, so the cancel listener runs only when the dialog is
		// cancelled from code.
		bar.setCancelable(false);
		InputStream is = null;

		// Dialog setup is handed to UpdateView as a ViewUpdate callback rather than done directly
		// here.
		context.UpdateView(new ViewUpdate() {
			@Override
			public void OnUpdate() {
				bar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				bar.setTitle(title);
				bar.setProgress(0);
				bar.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						if (downThread != null)
							downThread.interrupt();
					}
				});
				bar.show();
			}
		}, "");

		org.apache.http.client.HttpClient client = CustomHttpClient.getHttpClient();
		org.apache.http.client.methods.HttpGet get = new org.apache.http.client.methods.HttpGet(url);
		HttpResponse httpResponse;
		HttpEntity httpEntity;
		FileOutputStream outfs = null;
		int i = 0;
		int count = 0;
		try {
			if(!(client instanceof org.apache.http.client.HttpClient)){
				httpResponse = client.execute(get);
			}else {
				httpResponse = HttpInstrumentation.execute(client, get);
			}

			// A non-200 answer consumes the entity to release the connection and returns false;
			// finally still dismisses the dialog.
			if (httpResponse.getStatusLine().getStatusCode() != 200) {
				if (httpResponse.getEntity() != null) {
					httpResponse.getEntity().consumeContent();
				}
				return false;
			}
			httpEntity = httpResponse.getEntity();
			long length = httpEntity.getContentLength(); // 获取文件大小
			is = httpEntity.getContent();
			if (is != null) {
				// One progress unit per 1024 bytes: 5,242,880 bytes gives 5120. An unknown length
				// (-1) gives 0, so only the final 100 is shown.
				int maxI = (int) (length / 1024); // 为了公平，约定每1024字节在进度条里体现1个计数，这样，此即为进度条最大值。
				// 创建输出流
				File file = new File(Environment.getExternalStorageDirectory(), appName);
				outfs = new FileOutputStream(file);

				byte[] buf = new byte[1024];

				while (true) {
					int ch = is.read(buf);
					if (ch == -1)
						break;

					// Checked after each read and clears the flag, so a cancel takes effect at the
					// next chunk and returns false.
					if (Thread.interrupted()) {
						bar.setProgress(0);
						outfs.close();
						return false;
					}
					outfs.write(buf, 0, ch);
					count += ch;

					i++;
					// i counts read calls, matching kilobytes only when each read fills the
					// buffer; with maxI 5120, i = 2560 shows 50.
					if (i % 50 == 0 && maxI > 0) { // 即，每下载50*1024字节才显示一次百分比信息。
						int percent = (int) (Math.round(i * 100.0 / maxI));
						bar.setProgress(percent);
					}
				}
			}

			bar.setProgress(100); // 因为上面是每50次才显示一次，因此可能终点没有显示出来。
			// After a full download the caller's listener replaces the interrupting one.
			bar.setOnCancelListener(onCancelListener);
			outfs.flush();
			if (outfs != null) {
				outfs.close();
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// Runs on every exit, including early returns, dismissing the dialog and closing both
			// streams while ignoring close errors.
			bar.dismiss();
			try {
				if (outfs != null)
					outfs.close();
			} catch (IOException e) {
			}
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
			}
		}
		return true;
	}

	public static void Update(Activity context, String appName) {
		// Opens the file DownFile wrote with the APK MIME type, which hands it to the package
		// installer.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		File file = new File(Environment.getExternalStorageDirectory(), appName);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");

		context.startActivity(intent);
	}

	public static String AESencrypt(String str) throws Exception {
		// Delegates to AES with the shared seed; exceptions from AES pass to the caller.
		return AES.encrypt(AES_SEED, str);
	}

	public static String AESdecrypt(String str) throws Exception {
		return AES.decrypt(AES_SEED, str);
	}

	/**
	 * Returns a path string only and creates no directory; the external root is used when mounted,
	 * otherwise the data directory, e.g. the photo route appended to the external root.
	 */
	public static String GetDir(String route) {
		String dir;

		if (!Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			// 无SD卡
			dir = Environment.getDataDirectory() + route;
		} else {
			// 如果有SD卡
			dir = Environment.getExternalStorageDirectory() + route;
		}

		return dir;
	}

	public static String GetPublicDir() {
		return GetDir(PUBLICPATH);
	}

	public static String GetPhotoDir() {
		return GetDir(PHOTOPATH);
	}
}
