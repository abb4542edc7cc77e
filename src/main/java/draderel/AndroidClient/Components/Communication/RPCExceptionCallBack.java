/*
 * Receives the failure of an asynchronous call together with the caller's userState.
 */
package draderel.AndroidClient.Components.Communication;

public interface RPCExceptionCallBack {
	void ExceptionCallBack(Object userState, Exception e);
}
