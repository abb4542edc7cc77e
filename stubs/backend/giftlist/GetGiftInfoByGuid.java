/*
 * Stand-in for the business backend: GiftList/GetGiftInfoByGuid, a gift's extension fields with
 * its values.
 */
package backend.giftlist;

import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.ServiceError;

/**
 * Argument: the gift's Guid. Answers [record of the business's extension fields
 * (Gifts.FIELD_COLUMNS) whose DefaultValue is the gift's value]; an unknown gift is refused.
 */
public class GetGiftInfoByGuid implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> gift = Gifts.find(call, call.arg(0));
		if (gift == null)
		{
			throw new ServiceError("礼品不存在");
		}
		return new Object[] { Gifts.fields(call, gift).toString() };
	}
}
