/*
 * Stand-in for the business backend: AddCount/GetPositionsAndStaffs, the staff who may earn a
 * commission on a goods item.
 */
package backend.addcount;

import java.util.Map;

import backend.Call;
import backend.RpcAction;

/**
 * Argument: the item's barcode. Answers [record (Id, Name) of the positions its DeductSettings rows
 * name that some staff of the business holds, record (Id, Name, PositionId) of those staff]; both
 * empty for an unknown item or one without settings.
 */
public class GetPositionsAndStaffs implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> goods = call.state.row("GoodsItem", "BusinessAccount", call.session.business, "Barcode", call.arg(0).trim());
		return backend.countconsume.GetPositionsAndStaffs.forGoodsItem(call, goods == null ? "" : goods.get("Guid"));
	}
}
