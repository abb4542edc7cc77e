/*
 * Stand-in for the business backend: SetLogic/EditUSerChainStoreGuid, which moves the caller to
 * another store of the business.
 */
package backend.setlogic;

import java.util.LinkedHashMap;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.ServiceError;
import backend.State;
import backend.localization.GetLoginParameters;

/**
 * Argument: the store's Guid. Sets the user's ChainStoreGuid and answers, each a DataRecord's
 * text: [0] the user in that store (UserGroupName Account ChainStoreName TrueName Tel Mobile),
 * [1] the store (Tel ProvinceId CountyId CityId), [2] its bill rules (StartMoney EndMoney
 * DiscountRate PointRate). A store not of the business is refused.
 */
public class EditUSerChainStoreGuid implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> store = call.state.row("ChainStore", "BusinessAccount", call.session.business, "Guid", call.arg(0));
		if (store == null)
		{
			throw new ServiceError("门店不存在");
		}
		Map<String, String> user = call.user();
		user.put("ChainStoreGuid", store.get("Guid"));

		Map<String, String> info = new LinkedHashMap<String, String>();
		info.put("UserGroupName", user.get("UserGroupName"));
		info.put("Account", user.get("Account"));
		info.put("ChainStoreName", store.get("StoreName"));
		info.put("TrueName", user.get("TrueName"));
		info.put("Tel", user.get("Tel"));
		info.put("Mobile", GetUserInfo.mobile(user, store));
		return new Object[] { State.record(info).toString(), GetLoginParameters.storeInfo(store), GetLoginParameters.billRules(call.state, store) };
	}
}
