/*
 * Stand-in for the business backend: UserLogin/Logout, which ends the caller's session.
 */
package backend.userlogin;

import backend.Call;
import backend.RpcAction;

/**
 * Argument: "<user>@<business>" (the caller's). Ends the caller's session, so its later calls
 * answer "timed out" until the next login; answers nothing.
 */
public class Logout implements RpcAction
{
	@Override
	public Object[] run(Call call)
	{
		call.session.end();
		return new Object[0];
	}
}
