/*
 * Checked exception whose getMessage always returns a fixed Chinese message saying the local
 * network is unavailable.
 */
package draderel.AndroidClient.Components.Exception;

public class LocalNetworkNotAvailableException extends Exception {
	private static final long serialVersionUID = 300L;
	@Override
	public String getMessage() {
		return "本地网络不可用，请检查网络设置!";
	}
}
