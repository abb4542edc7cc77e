/*
 * Stand-in for the business backend: GiftList/delGiftById, which deletes a gift.
 */
package backend.giftlist;

import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Argument: the gift's Guid. Answers ["true"], or ["false"] when the business has no such gift.
 */
public class DelGiftById implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> gift = Gifts.find(call, call.arg(0));
		if (gift == null)
		{
			return new Object[] { "false" };
		}
		call.state.table("Gift").remove(gift);
		return new Object[] { "true" };
	}
}
