/*
 * Chooses an HTTP proxy host for a request URL by matching the URL against five domain patterns,
 * one proxy per domain. getDnsProxy returns entries from the address table, and getDefaultProxy
 * returns entries from the host-name table. HttpClientUtil calls one or the other depending on
 * global flags and always pairs the result with port 80.
 */
package draderel.AndroidClient.Components.Communication;

public class ProxyUtils
{
    private static String DNS_TONGKAKA = "203.0.113.10";
    private static String DNS_CARD = "203.0.113.10";
    private static String DNS_WANKADE = "203.0.113.10";
    private static String DNS_YHUIYUAN = "203.0.113.10";
    private static String DNS_NKAKA = "203.0.113.10";
    
    private static String DEFAULT_TONGKAKA = "proxy.example";

    private static String DEFAULT_CARD = "proxy.example";
    
    private static String DEFAULT_WANKADE = "proxy.example";

    private static String DEFAULT_YHUIYUAN = "proxy.example";
    
    private static String DEFAULT_NKAKA = "proxy.example";
    
    public static String getDnsProxy(String url)
    {
        String host = url;

        if (url.matches("^(http://.*\\.alpha\\.example/).*$"))
        {
            host = DNS_TONGKAKA;
        }
        else if (url.matches("^(http://.*\\.beta\\.example/).*$"))
        {
            host = DNS_CARD;
        }
        else if(url.matches("^(http://.*\\.gamma\\.example/).*$"))
        {
            host = DNS_WANKADE;
        }
        else if(url.matches("^(http://.*\\.delta\\.example/).*$"))
        {
            host = DNS_YHUIYUAN;
        }
        else if(url.matches("^(http://.*\\.epsilon\\.example/).*$"))
        {
            host = DNS_NKAKA;
        }
        
        // With no match, the URL itself is returned, and the caller then uses it as the proxy host
        // name.
        return host;
    }
    
    public static String getDefaultProxy(String url)
    {
        String host = url;

        // Uses the same patterns in the same order as getDnsProxy; the first match wins.
        if (url.matches("^(http://.*\\.alpha\\.example/).*$"))
        {
            host = DEFAULT_TONGKAKA;
        }
        else if (url.matches("^(http://.*\\.beta\\.example/).*$"))
        {
            host = DEFAULT_CARD;
        }
        else if(url.matches("^(http://.*\\.gamma\\.example/).*$"))
        {
            host = DEFAULT_WANKADE;
        }
        else if(url.matches("^(http://.*\\.delta\\.example/).*$"))
        {
            host = DEFAULT_YHUIYUAN;
        }
        else if(url.matches("^(http://.*\\.epsilon\\.example/).*$"))
        {
            host = DEFAULT_NKAKA;
        }
        return host;
    }
    
}
