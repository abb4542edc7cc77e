/*
 * Checked exception whose getMessage always returns a fixed Chinese session-timeout message.
 */
package draderel.AndroidClient.Components.Exception;

public class SessionTimeOutException extends Exception {
	private static final long serialVersionUID = 100L;
	@Override
	public String getMessage() {
		return "会话超时，请重新操作!";
	}
}
