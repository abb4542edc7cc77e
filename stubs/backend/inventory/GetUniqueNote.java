/*
 * Stand-in for the business backend: Inventory/GetUniqueNote, the circulation record (流通记录) of
 * one unique code.
 */
package backend.inventory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.State;

/**
 * Argument: the unique code. Answers [record of billNumber, type, chainStoreName, operateAccount,
 * operateTime, meno], oldest first, from table UniqueNote.
 */
public class GetUniqueNote implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> note : InventoryModule.rows(call, "UniqueNote", "UniqueNumber", call.arg(0).trim()))
		{
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("billNumber", note.get("BillNumber"));
			row.put("type", note.get("Type"));
			row.put("chainStoreName", InventoryModule.storeName(call, note.get("ChainStoreGuid")));
			row.put("operateAccount", note.get("OperateAccount"));
			row.put("operateTime", note.get("OperateTime"));
			row.put("meno", note.get("Meno"));
			rows.add(row);
		}
		return new Object[] { State.record(rows, "billNumber", "type", "chainStoreName", "operateAccount", "operateTime", "meno").toString() };
	}
}
