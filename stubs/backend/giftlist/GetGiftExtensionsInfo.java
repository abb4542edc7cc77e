/*
 * Stand-in for the business backend: GiftList/GetGiftExtensionsInfo, the extension fields a new
 * gift has.
 */
package backend.giftlist;

import backend.Call;
import backend.RpcAction;

/**
 * No arguments. Answers [record of the business's GiftField rows (Gifts.FIELD_COLUMNS)].
 */
public class GetGiftExtensionsInfo implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		return new Object[] { Gifts.fields(call, null).toString() };
	}
}
