/*
 * Checked exception whose getMessage always returns a fixed Chinese message about being forced
 * offline.
 */
package draderel.AndroidClient.Components.Exception;

public class ForcedOffLineException extends Exception {
	private static final long serialVersionUID = 200L;
	@Override
	public String getMessage() {
		return "您的账号已经在另一地方登陆，您被强迫下线，请重新登录!";
	}
}
