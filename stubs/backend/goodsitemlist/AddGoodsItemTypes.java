/*
 * Stand-in for the business backend: GoodsItemList/AddGoodsItemTypes, which adds a goods type.
 */
package backend.goodsitemlist;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import backend.Call;
import backend.RpcAction;

/**
 * Arguments: name, note, business account. Answers ["true", message], or ["false", reason] for an
 * empty or taken name.
 */
public class AddGoodsItemTypes implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		String name = call.arg(0).trim();
		if (name.length() == 0)
		{
			return new Object[] { "false", "类别名不能为空" };
		}
		if (GoodsItemListModule.typeNamed(call, name, null) != null)
		{
			return new Object[] { "false", "类别[" + name + "]已存在" };
		}
		Map<String, String> type = new LinkedHashMap<String, String>();
		type.put("Guid", UUID.randomUUID().toString());
		type.put("BusinessAccount", call.session.business);
		type.put("Name", name);
		type.put("Meno", call.arg(1).trim());
		call.state.table("GoodsItemType").add(type);
		return new Object[] { "true", "添加成功" };
	}
}
