/*
 * Stand-in for the business backend: GoodsItemList/EditGoodsItemType, which renames a goods type
 * and changes its note.
 */
package backend.goodsitemlist;

import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Arguments: name, note, the type's Guid. Answers ["true", message], or ["false", reason] for an
 * unknown type or an empty or taken name.
 */
public class EditGoodsItemType implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		String name = call.arg(0).trim();
		Map<String, String> type = call.state.row("GoodsItemType", "BusinessAccount", call.session.business, "Guid",
				call.arg(2));
		if (type == null)
		{
			return new Object[] { "false", "类别不存在" };
		}
		if (name.length() == 0)
		{
			return new Object[] { "false", "类别名不能为空" };
		}
		if (GoodsItemListModule.typeNamed(call, name, type.get("Guid")) != null)
		{
			return new Object[] { "false", "类别[" + name + "]已存在" };
		}
		type.put("Name", name);
		type.put("Meno", call.arg(1).trim());
		return new Object[] { "true", "修改成功" };
	}
}
