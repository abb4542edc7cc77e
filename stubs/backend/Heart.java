/*
 * Stand-in for the business backend: the heartbeat "Heart", which keeps the caller's session
 * alive (the front marks the session used) and answers nothing.
 */
package backend;

public class Heart implements RpcAction
{
	@Override
	public Object[] run(Call call)
	{
		return new Object[0];
	}
}
