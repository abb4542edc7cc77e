/*
 * Checked exception whose getMessage always returns a fixed Chinese DNS error message.
 */
package draderel.AndroidClient.Components.Exception;

public class DNSErrorException extends Exception {
	private static final long serialVersionUID = 600L;
	@Override
	public String getMessage() {
		return "DNS错误！";
	}
}
