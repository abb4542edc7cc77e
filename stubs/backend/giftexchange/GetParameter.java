/*
 * Stand-in for the business backend: GiftExchange/GetParameter, whether an exchange asks for the
 * member's password and which kind.
 */
package backend.giftexchange;

import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * No arguments. Answers [GiftExchangeNeedPwd ("False" unless set), PwdMode] of the business's
 * Parameter row.
 */
public class GetParameter implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> parameter = call.state.row("Parameter", "BusinessAccount", call.session.business);
		return new Object[] { String.valueOf(DoExchange.flag(parameter, "GiftExchangeNeedPwd")),
				parameter == null || parameter.get("PwdMode") == null ? "" : parameter.get("PwdMode") };
	}
}
