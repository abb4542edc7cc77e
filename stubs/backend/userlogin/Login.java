/*
 * Stand-in for the business backend: UserLogin/Login, which a socket sends once connected to say
 * whose login it works in.
 */
package backend.userlogin;

import backend.Call;
import backend.RpcAction;
import backend.ServiceError;
import backend.Session;

/**
 * Argument: "<user>@<business>". Over TCP the socket takes up that user's last login made on the
 * login page (the user's other clients are forced off line); over HTTP the call's own session
 * must be that user's. Answers nothing; without such a login it is refused.
 */
public class Login implements RpcAction
{
	@Override
	public Object[] run(Call call) throws ServiceError
	{
		String[] name = call.arg(0).split("@", 2);
		if (name.length < 2)
		{
			throw new ServiceError("用户名格式错误");
		}
		if (call.connection == null)
		{
			if (call.session == null || !call.session.user.equals(name[0]) || !call.session.business.equals(name[1]))
			{
				throw new ServiceError("请先登录");
			}
			return new Object[0];
		}
		Session login = call.state.latestLogin(name[1], name[0]);
		if (login == null)
		{
			throw new ServiceError("请先登录");
		}
		call.connection.bind(login);
		return new Object[0];
	}

	@Override
	public boolean needsSession()
	{
		return false;
	}
}
