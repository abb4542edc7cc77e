/*
 * Stand-in for the business backend: GoodsItemList/GetAllGoodsItemType, the goods types of the
 * caller's business.
 */
package backend.goodsitemlist;

import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.State;

/**
 * Arguments: page index and page size. Answers [count, record of Guid Name Meno].
 */
public class GetAllGoodsItemType implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		List<Map<String, String>> rows = GoodsItemListModule.page(
				call.state.rows("GoodsItemType", "BusinessAccount", call.session.business), call.intArg(0, 0),
				call.intArg(1, Integer.MAX_VALUE));
		return new Object[] { String.valueOf(rows.size()), State.record(rows, "Guid", "Name", "Meno").toString() };
	}
}
