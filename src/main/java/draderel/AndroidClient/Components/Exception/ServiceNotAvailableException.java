/*
 * Checked exception whose getMessage always returns a fixed Chinese message saying the service
 * cannot be reached.
 */
package draderel.AndroidClient.Components.Exception;

public class ServiceNotAvailableException extends Exception {
	private static final long serialVersionUID = 400L;
	@Override
	public String getMessage() {
		return "无法连接到服务，请重新尝试!";
	}
}
