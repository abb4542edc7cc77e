/*
 * Stand-in for the business backend: GiftList/AddGiftType, which adds a gift type.
 */
package backend.giftlist;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import backend.Call;
import backend.RpcAction;

/**
 * Argument: a record of one row (Name Meno). Answers ["true"], or ["false", reason] for an empty
 * or taken name.
 */
public class AddGiftType implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> form = Gifts.formRow(call.arg(0));
		String refused = GiftTypes.refusal(call, GiftTypes.text(form, "Name"), null);
		if (refused != null)
		{
			return new Object[] { "false", refused };
		}
		Map<String, String> type = new LinkedHashMap<String, String>();
		type.put("Guid", UUID.randomUUID().toString());
		type.put("BusinessAccount", call.session.business);
		type.put("Name", GiftTypes.text(form, "Name").trim());
		type.put("Meno", GiftTypes.text(form, "Meno").trim());
		call.state.table("GiftType").add(type);
		return new Object[] { "true" };
	}
}
