/*
 * Stand-in for the business backend: a refused call. Its message reaches the client as the
 * service error (HTTP status 220 with [message], or an Exception frame over TCP).
 */
package backend;

public class ServiceError extends Exception
{
	private static final long serialVersionUID = 1L;

	public ServiceError(String message)
	{
		super(message);
	}
}
