/*
 * Stand-in for the business backend: one login of a user, from the login page until logout,
 * time-out or a later login of the same user elsewhere.
 */
package backend;

public class Session
{
	/** Answers to calls made outside a usable session. */
	static final String FORCED_OFF = "您的账号已在其他地方登录";

	static final String TIMED_OUT = "登录已超时，请重新登录";

	static final String NOT_LOGGED_IN = "请先登录";

	public final String id;

	/** The business account and the user (staff) account. */
	public final String business;

	public final String user;

	/** Login order; a higher value is a later login. */
	final long order;

	long lastUsed = System.currentTimeMillis();

	/** A client has called in this session. */
	boolean takenUp;

	/** The user logged in again on another client. */
	boolean forcedOff;

	/** Logged out. */
	boolean ended;

	/** The socket working in this session, or null (HTTP mode, or not connected). */
	TcpFront.Connection connection;

	Session(String id, String business, String user, long order)
	{
		this.id = id;
		this.business = business;
		this.user = user;
		this.order = order;
	}

	boolean timedOut()
	{
		return System.currentTimeMillis() - lastUsed > State.SESSION_TIMEOUT;
	}

	boolean usable()
	{
		return !ended && !forcedOff && !timedOut();
	}

	void touch()
	{
		lastUsed = System.currentTimeMillis();
	}

	/** Logs out. */
	public void end()
	{
		ended = true;
	}
}
