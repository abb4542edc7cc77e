package draderel.AndroidClient.Components;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The one HttpClient shared by Utility's plain requests (login checks, updates, downloads). Its
 * connection manager is thread-safe, so threads may use it at the same time.
 */
public class CustomHttpClient
{
	/** Connect and read timeout, 30 s each. */
	private static final int TIMEOUT = 30 * 1000;

	private static DefaultHttpClient httpClient;

	private CustomHttpClient()
	{
	}

	public static synchronized DefaultHttpClient getHttpClient()
	{
		if (httpClient == null)
		{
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
}
