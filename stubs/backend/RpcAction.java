/*
 * Stand-in for the business backend: one RPC action ("Module/Action"), reached over HTTP or TCP.
 */
package backend;

public interface RpcAction
{
	/**
	 * Answers the call from the state and the call's arguments. The items of the result reach the
	 * client as strings over TCP and as JSON values over HTTP, so they are given as strings.
	 */
	Object[] run(Call call) throws Exception;

	/**
	 * Whether the call must come in a usable session (all but the socket login).
	 */
	default boolean needsSession()
	{
		return true;
	}
}
