/*
 * Sends synchronous and pooled asynchronous RPC calls as HTTP POSTs and turns the replies into
 * Object arrays. Call serializes the body with JsonParse and posts it as a form field named data
 * to the global base URL plus the action. It maps transport failures and the custom status codes
 * 210, 211 and 220 to the project's exceptions. Session cookies live in Mglobal: they are loaded
 * into each fresh client before the request and saved back from it after a 200 reply, so calls
 * share one session. getHttpParams supplies the timeouts and an optional proxy chosen by
 * ProxyUtils.
 */
package draderel.AndroidClient.Components.Communication;

import com.blueware.agent.android.instrumentation.HttpInstrumentation;
import com.blueware.agent.android.instrumentation.JSONArrayInstrumentation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;

import draderel.AndroidClient.AndroidClient.MainAct;
import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.Components.Exception.DNSErrorException;
import draderel.AndroidClient.Components.Exception.ForcedOffLineException;
import draderel.AndroidClient.Components.Exception.LocalNetworkNotAvailableException;
import draderel.AndroidClient.Components.Exception.ServiceErrorException;
import draderel.AndroidClient.Components.Exception.ServiceNotAvailableException;
import draderel.AndroidClient.Components.Exception.SessionTimeOutException;
import draderel.AndroidClient.Components.Mglobal;
import draderel.AndroidClient.Components.ThreadPoolUtil;
import draderel.AndroidClient.tools.UtilTool;

/**
 * httpclient工具类
 */
public class HttpClientUtil
{
    
    /** 请求超时 **/
    public static final int REQUEST_TIMEOUT = 30 * 1000;
    
    /** 读取数据超时 **/
    public static final int SO_TIMEOUT = 30 * 1000;
    
    /**
     * 创建使用线程安全连接管理器的HttpClient（含代理设置）
     */
    private static DefaultHttpClient getHttpClient(String url)
    {
        // Proxy and timeout settings come from getHttpParams. The first client exists only to
        // expose those params and its default scheme registry, which the returned client reuses
        // under a ThreadSafeClientConnManager.
        HttpParams params = getHttpParams(url);
        DefaultHttpClient httpClient = new DefaultHttpClient(params);
        ClientConnectionManager mgr = httpClient.getConnectionManager();
        HttpParams httpParams = httpClient.getParams();
        return new DefaultHttpClient(new ThreadSafeClientConnManager(httpParams,mgr.getSchemeRegistry()), httpParams);
    }
    
    /**
     * Returns the parsed reply for status 200. It returns null when parsing fails, when the action
     * is null or when the status is any code not handled below, and it throws on network failure
     * and on 210, 211 and 220.
     */
    public static Object[] Call(String action, Object[] body) throws Exception {
    	Object[] result = null;
    	 
    	JSONArray httpArray = JsonParse.ObjectToJson(body);
    	String newUrl = Mglobal.getHttpUrl() + action;
        // A new client is built for each call, and its connection manager is shut down in the
        // finally block, so no connection outlives the call.
        DefaultHttpClient httpClient = getHttpClient(newUrl);
        try {
        if (newUrl != null)
        {
            SplashScreen.myLog("httpurl  "+Mglobal.getHttpUrl()+" -------->>> sync http = "+action+"  "+(httpArray instanceof org.json.JSONArray?JSONArrayInstrumentation.toString(httpArray):httpArray.toString()));
            HttpPost httpPost = new HttpPost(newUrl);
            //保存SessionID
            if (Mglobal.getSessionIdList() != null) {
            	List<Cookie> cookieList = Mglobal.getSessionIdList();
            	// Cookies saved by an earlier successful call are replayed so the server sees the
            	// same session; the log prints only each cookie name, not its value.
            	for(Cookie cookie : cookieList){
            		httpClient.getCookieStore().addCookie(cookie); 
            		SplashScreen.myLog("请求之前---- 》》》  " +cookie.getName()+" "+ "sessionId value");
            	}
            }
            
            List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
            // The whole JSON array travels as a single form field named data, URL-encoded as UTF-8
            // below.
            postParameters.add(new BasicNameValuePair("data", (httpArray instanceof org.json.JSONArray? JSONArrayInstrumentation.toString(httpArray):httpArray.toString())));
            if (action != null)
            {
                HttpEntity entity = new UrlEncodedFormEntity(postParameters, HTTP.UTF_8);
                httpPost.setEntity(entity);
                if (Mglobal.getUserAgent() != null) {
                    // The user agent is set on the client params before execute, so it applies to
                    // this request.
                    httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, Mglobal.getUserAgent());
                }
                
                HttpResponse httpResponse;
                try {
                   
                 	 // DefaultHttpClient always implements HttpClient, so the request always goes
                 	 // through the instrumentation wrapper's execute.
                 	 if(!(httpClient instanceof HttpClient) ) {
                      	 httpResponse = httpClient.execute(httpPost);
                 	 }
                 	 else {
                 		httpResponse = HttpInstrumentation.execute((HttpClient) httpClient, httpPost);
                 	}
				} catch (UnknownHostException e) {
					// UnknownHostException is a subclass of IOException, so Java requires it to be
					// caught first. It becomes a DNS error when the device reports a connection
					// and a local network error when it does not.
					if(UtilTool.isNetworkConnected(MainAct.context))
					{
						throw new DNSErrorException();
					}
					else
					{
						throw new LocalNetworkNotAvailableException();
					}
					
				} catch (IOException e) {
					// Any other I/O failure, including hitting the 30-second connect or read
					// timeout, becomes ServiceNotAvailableException.
					throw new ServiceNotAvailableException();
				}
                
                int code = httpResponse.getStatusLine().getStatusCode();
                SplashScreen.myLog("--------->>>同步  sync httpcode  = "+code);
                
                if (code == 200 && httpResponse != null)
                {
                	 try
                     {
                         // Cookies are saved before the body is parsed. A failure in either step
                         // is logged and leaves result null instead of throwing.
                         getCookie(httpClient);
                         result = analyzeJson(httpResponse);
                     }
                     catch (Exception e)
                     {
                         e.printStackTrace();
                     }
                }
                else
                {
                	if(code == 220){
                		// Status 220 carries an error payload, and the first element of that
                		// payload becomes the exception text.
                		Object[] res = analyzeJson(httpResponse);
                		throw new ServiceErrorException(res[0].toString());
                	}
                	else if(code == 210){
                		// For 210 and 211 the body is still read and parsed, then discarded,
                		// before the exception is thrown.
                		analyzeJson(httpResponse);
                		throw new ForcedOffLineException();
                	}
                	else if(code == 211){
                		analyzeJson(httpResponse);
                		throw new SessionTimeOutException();
                	}
                	
                }
            }
        }
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return result;
    }
    
    /**
     * 异步调用
     */
    public static void CallAsync(final String action, final Object[] body, final RPCCallBack cb, final Object userState, final RPCExceptionCallBack exceptionCallBack)
    {
    	// Returns at once, before any request is made; the action, body, callbacks and user state
    	// are handed unchanged to AsyncThread on the shared pool.
    	ThreadPoolUtil.execute(new AsyncThread(action, body, cb, userState, exceptionCallBack));
    }
    
    /**
     * Json 解析
     */
    private static Object[] analyzeJson(HttpResponse httpResponse)
    {
        HttpEntity entity = httpResponse.getEntity();
        InputStream inputStream = null;
        BufferedReader reader = null;

        try
        {
            inputStream = entity.getContent();
            // Lines are concatenated without their line breaks, and the reader decodes with the
            // platform default charset.
            reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder jsonResult = new StringBuilder();
            String stLine;

            while ((stLine = reader.readLine()) != null)
            {
                jsonResult.append(stLine);
            }

            return JsonParse.jsonToObjects(jsonResult.toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any read or parse error is logged and yields null, so callers of this method can
            // receive null.
            return null;
        }
        finally
        {
            try
            {
                if (reader != null)
                {
                    // Closing the reader also closes the stream it wraps.
                    reader.close();
                }
                if (inputStream != null)
                {
                    inputStream.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * sessionId 保存操作
     */
    public synchronized static void getCookie(DefaultHttpClient httpClient)
    {
        // Hands the client's current cookie list to Mglobal.setSessionIdList. The method is
        // synchronized on the class, so concurrent callers save one after another.
        CookieStore cookieStore = httpClient.getCookieStore();
        List<Cookie> cookieList = cookieStore.getCookies();
        
        for (Cookie cookie : cookieList)
        {
        	SplashScreen.myLog(cookie.getName()+" 保存 sessionId");
        }
        
        //保存SessionID
        if (cookieList != null) {
        	Mglobal.setSessionIdList(cookieList);
        }
    }
    
    /**
     * 取得HttpParams
     */
    private static final HttpParams getHttpParams(String url)
    {
        //设置连接超时和 Socket 超时,以及 Socket 缓存大小
        HttpParams httpParams = new BasicHttpParams();
        // SET_DNS takes priority over FIX_SERVER, and with neither flag set no proxy is
        // configured. The proxy always uses port 80, and when the URL matches none of ProxyUtils'
        // patterns, the whole URL is used as the proxy host name.
        if (Mglobal.SET_DNS)
        {
        	HttpHost proxy = new HttpHost(ProxyUtils.getDnsProxy(url), 80);
            httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        }
        else if (Mglobal.FIX_SERVER)
        {
            HttpHost proxy = new HttpHost(ProxyUtils.getDefaultProxy(url), 80);
            httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        }
        
        // Stale checking tests a pooled connection before reuse. Both timeouts are 30000 ms, and
        // the socket buffer is 10240 bytes.
        HttpConnectionParams.setStaleCheckingEnabled(httpParams, true);
        HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
        HttpConnectionParams.setSocketBufferSize(httpParams, 10240);
        
        return httpParams;
    }
}
