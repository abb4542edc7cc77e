/*
 * Stand-in for the business backend: SetLogic/GetEndChainStoreList, the stores an operator works
 * for (the member centre's reprint reads their telephones).
 */
package backend.businesscenter;

import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.State;

/**
 * Argument: the operator's account. Answers [the number of stores, record of Guid, StoreName,
 * Telephone of the business's stores].
 */
public class GetEndChainStoreList implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		List<Map<String, String>> stores = call.state.rows("ChainStore", "BusinessAccount", call.session.business);
		return new Object[] { String.valueOf(stores.size()), State.record(stores, "Guid", "StoreName", "Telephone").toString() };
	}
}
