/*
 * Stand-in for the business backend: Inventory/CheckUnique, whether a unique code (序列码) is known.
 */
package backend.inventory;

import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Argument: the unique code. Answers ["True", the goods item's name] when one of the business's
 * goods items carries the code, else ["False", message].
 */
public class CheckUnique implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> unique = InventoryModule.row(call, "InventoryUnique", "UniqueNumber", call.arg(0).trim());
		if (unique == null)
		{
			return new Object[] { "False", "序列码不存在！" };
		}
		return new Object[] { "True", InventoryModule.view(call, unique).get("GoodsItemName") };
	}
}
