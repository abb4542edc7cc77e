/*
 * Stand-in for the business backend: one post to a form page as a handler sees it - the state,
 * the form fields and the caller's address.
 */
package backend;

import java.util.Map;

public class FormCall
{
	public final State state;

	/** The client's IP address. */
	public final String address;

	/** The address of the TCP RPC server, which the login page tells the client. */
	public final String tcpHost;

	private final Map<String, String> form;

	FormCall(State state, Map<String, String> form, String address, String tcpHost)
	{
		this.state = state;
		this.form = form;
		this.address = address;
		this.tcpHost = tcpHost;
	}

	/**
	 * The form field, or "" when it was not sent.
	 */
	public String form(String name)
	{
		String value = form.get(name);
		return value == null ? "" : value;
	}
}
