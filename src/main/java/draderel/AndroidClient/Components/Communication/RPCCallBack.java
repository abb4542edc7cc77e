package draderel.AndroidClient.Components.Communication;

/**
 * Callback for the result of an asynchronous call.
 */
public interface RPCCallBack
{
    /** Invoked when the result of a call is received.
     * @param userState state object passed along with the call.
     * @param result result of the call
     */
    void CallBack(Object userState, Object[] result);
}
