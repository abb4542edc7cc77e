/*
 * Singleton ServiceClient that passes every call straight to HttpClientUtil.
 */
package draderel.AndroidClient.Components.Communication;

public class HttpServiceClient extends ServiceClient
{
    
    private HttpServiceClient()
    {
        
    }
    public static ServiceClient getServiceClient() 
    {
        //双重检查
        if (!(serviceClient instanceof HttpServiceClient))
        {
            synchronized (lockObj)
            {
                if (!(serviceClient instanceof HttpServiceClient))
                {
                    serviceClient = new HttpServiceClient();
                }
            }
        }
        
        return serviceClient;
    }
    
    @Override
    public Object[] Call(String action, Object[] body) throws Exception
    {
        return HttpClientUtil.Call(action, body);
    }
    @Override
    public void CallAsync(String action, Object[] body, RPCCallBack cb, Object userState, RPCExceptionCallBack exceptionCallBack) throws Exception
    {
        HttpClientUtil.CallAsync(action, body, cb, userState, exceptionCallBack);
    }
    
    @Override
    public void CallAsync(String action, Object[] body, RPCCallBack cb, Object userState) throws Exception
    {
        // This overload passes null to HttpClientUtil as the exception callback.
        CallAsync(action, body, cb, userState, null);
    }
}
