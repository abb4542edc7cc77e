/*
 * Stand-in for the business backend: GiftList/EditGiftType, which renames a gift type.
 */
package backend.giftlist;

import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Argument: a record of one row (Guid Name Meno). Answers ["true"], or ["false", reason] for an
 * unknown type or an empty or taken name.
 */
public class EditGiftType implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> form = Gifts.formRow(call.arg(0));
		Map<String, String> type = call.state.row("GiftType", "BusinessAccount", call.session.business, "Guid", GiftTypes.text(form, "Guid"));
		if (type == null)
		{
			return new Object[] { "false", "类别不存在" };
		}
		String refused = GiftTypes.refusal(call, GiftTypes.text(form, "Name"), type);
		if (refused != null)
		{
			return new Object[] { "false", refused };
		}
		type.put("Name", GiftTypes.text(form, "Name").trim());
		type.put("Meno", GiftTypes.text(form, "Meno").trim());
		return new Object[] { "true" };
	}
}
