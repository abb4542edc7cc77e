/*
 * Stand-in for the business backend: GiftList/EditGift, which changes a gift.
 */
package backend.giftlist;

import java.util.LinkedHashMap;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import draderel.AndroidClient.Components.Communication.DataRecord;

/**
 * Arguments as GiftList/addGift, the gift's record with the column Id (the gift's Guid) first.
 * Answers ["true", message], or ["false", reason] for an unknown gift or when Gifts.apply refuses
 * the fields; a refused gift stays as it was.
 */
public class EditGift implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> form = Gifts.formRow(call.arg(0));
		Map<String, String> gift = Gifts.find(call, form.get("Id") == null ? "" : form.get("Id"));
		if (gift == null)
		{
			return new Object[] { "false", "礼品不存在" };
		}
		Map<String, String> changed = new LinkedHashMap<String, String>(gift);
		String refused = Gifts.apply(call, form, changed);
		if (refused != null)
		{
			return new Object[] { "false", refused };
		}
		Gifts.applyFields(DataRecord.Parse(call.arg(1)), changed);
		gift.putAll(changed);
		return new Object[] { "true", "修改礼品成功" };
	}
}
