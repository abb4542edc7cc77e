/*
 * Stand-in for the business backend: SetLogic/GetUserInfo, the caller's own details as the
 * settings screen shows them.
 */
package backend.setlogic;

import java.util.LinkedHashMap;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.State;
import backend.localization.GetLoginParameters;

/**
 * No arguments. Answers four items: [0] the user (UserGroupName Account ChainStoreName TrueName
 * Tel Mobile) and [3] the user's store (Tel ProvinceId CountyId CityId), each a DataRecord's text;
 * the client reads no other item, so [1] and [2] are empty.
 */
public class GetUserInfo implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> user = call.user();
		Map<String, String> store = call.store();
		Map<String, String> info = new LinkedHashMap<String, String>();
		info.put("UserGroupName", user.get("UserGroupName"));
		info.put("Account", user.get("Account"));
		info.put("ChainStoreName", store.get("StoreName"));
		info.put("TrueName", user.get("TrueName"));
		info.put("Tel", user.get("Tel"));
		info.put("Mobile", mobile(user, store));
		return new Object[] { State.record(info).toString(), "", "", GetLoginParameters.storeInfo(store) };
	}

	/**
	 * The user's mobile number: the one the user saved (SetLogic/EditUserInfo), else the store's.
	 */
	public static String mobile(Map<String, String> user, Map<String, String> store)
	{
		String mobile = user.get("Mobile");
		return mobile != null ? mobile : store.get("Mobile");
	}
}
