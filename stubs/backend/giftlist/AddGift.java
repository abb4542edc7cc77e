/*
 * Stand-in for the business backend: GiftList/addGift, which adds a gift.
 */
package backend.giftlist;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import backend.Call;
import backend.RpcAction;
import draderel.AndroidClient.Components.Communication.DataRecord;

/**
 * Arguments: the gift (a record of one row: Barcode Name GiftTypeGuid ImagePath Point Number
 * EndTime Description Meno MemberGroupGuids GoodsItemGuid Count Value IsHide) and its extension
 * fields (a record of one row, a column per field, or an empty record). Answers ["true", message],
 * or ["false", reason] when Gifts.apply refuses it.
 */
public class AddGift implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> gift = new LinkedHashMap<String, String>();
		gift.put("Guid", UUID.randomUUID().toString());
		gift.put("BusinessAccount", call.session.business);
		String refused = Gifts.apply(call, Gifts.formRow(call.arg(0)), gift);
		if (refused != null)
		{
			return new Object[] { "false", refused };
		}
		Gifts.applyFields(DataRecord.Parse(call.arg(1)), gift);
		call.state.table("Gift").add(gift);
		return new Object[] { "true", "添加礼品成功" };
	}
}
