/*
 * Stand-in for the business backend: Localization/GetLoginParameters, the business, user and
 * store settings a client loads after login.
 */
package backend.localization;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.State;

/**
 * Arguments: "<old logo path>,<old QR code path>" (the bill images the client already holds),
 * page index, page size (of the store list; a size of 0 or less means all). Answers, each a
 * DataRecord's text unless said otherwise:
 * <pre>
 * [0] one row: BusinessName ChainStoreName ChainStoreGuid IsAllowChangeOperateChainStore
 *     UserGroupName Account TrueName UserTel Mobile StoreTel StoreProviceId StoreCountyId
 *     StoreCityId OtherNameOnConsume BillFooter LessAlarmIsCanConsume UnMemberIsDiscount CardType
 *     BillLogoPath BillLogoBase64String BillQrcodePath BillQrcodeBase64String
 *     (an image's Base64 is "" when its path is the one the client holds)
 * [1] the store: Tel ProvinceId CountyId CityId
 * [2] the page of the business's stores: Guid StoreName Telephone StoreDiscountRate StorePointRate
 *     EnableMemberGroupPoint EnableTimelyRules EnableBillRules EnableGoodsItemPoint
 *     EnableMemberGroupDiscount EnableGoodsItemDiscount
 * [3] the number of stores (text)
 * [4] the store's bill rules: StartMoney EndMoney DiscountRate PointRate
 * [5] the number of the business's goods items (text)
 * [6] the business's parameters: one row of the Parameter table's columns
 * </pre>
 */
public class GetLoginParameters implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		State state = call.state;
		Map<String, String> business = call.business();
		Map<String, String> user = call.user();
		Map<String, String> store = call.store();
		String[] held = call.arg(0).split(",", -1);
		String heldLogo = held[0];
		String heldQrcode = held.length > 1 ? held[1] : "";

		Map<String, String> info = new LinkedHashMap<String, String>();
		info.put("BusinessName", business.get("BusinessName"));
		info.put("ChainStoreName", store.get("StoreName"));
		info.put("ChainStoreGuid", store.get("Guid"));
		info.put("IsAllowChangeOperateChainStore", business.get("IsAllowChangeOperateChainStore"));
		info.put("UserGroupName", user.get("UserGroupName"));
		info.put("Account", user.get("Account"));
		info.put("TrueName", user.get("TrueName"));
		info.put("UserTel", user.get("Tel"));
		info.put("Mobile", backend.setlogic.GetUserInfo.mobile(user, store));
		info.put("StoreTel", store.get("Telephone"));
		info.put("StoreProviceId", store.get("ProvinceId"));
		info.put("StoreCountyId", store.get("CountyId"));
		info.put("StoreCityId", store.get("CityId"));
		info.put("OtherNameOnConsume", business.get("OtherNameOnConsume"));
		info.put("BillFooter", business.get("BillFooter"));
		info.put("LessAlarmIsCanConsume", business.get("LessAlarmIsCanConsume"));
		info.put("UnMemberIsDiscount", business.get("UnMemberIsDiscount"));
		info.put("CardType", business.get("CardType"));
		info.put("BillLogoPath", store.get("BillLogoPath"));
		info.put("BillLogoBase64String", store.get("BillLogoPath").equals(heldLogo) ? "" : store.get("BillLogoBase64String"));
		info.put("BillQrcodePath", store.get("BillQrcodePath"));
		info.put("BillQrcodeBase64String", store.get("BillQrcodePath").equals(heldQrcode) ? "" : store.get("BillQrcodeBase64String"));

		List<Map<String, String>> stores = state.rows("ChainStore", "BusinessAccount", business.get("Account"));
		int size = call.intArg(2, 0);
		List<Map<String, String>> page = stores;
		if (size > 0)
		{
			int from = Math.min(Math.max(call.intArg(1, 0), 0) * size, stores.size());
			page = stores.subList(from, Math.min(from + size, stores.size()));
		}
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		Map<String, String> parameterRow = state.row("Parameter", "BusinessAccount", business.get("Account"));
		if (parameterRow != null)
		{
			parameters.putAll(parameterRow);
			parameters.remove("BusinessAccount");
		}

		return new Object[] {
				State.record(info).toString(),
				storeInfo(store),
				State.record(page, "Guid", "StoreName", "Telephone", "StoreDiscountRate", "StorePointRate",
						"EnableMemberGroupPoint", "EnableTimelyRules", "EnableBillRules", "EnableGoodsItemPoint",
						"EnableMemberGroupDiscount", "EnableGoodsItemDiscount").toString(),
				String.valueOf(stores.size()),
				billRules(state, store),
				String.valueOf(state.rows("GoodsItem", "BusinessAccount", business.get("Account")).size()),
				parameterRow == null ? "" : State.record(parameters).toString() };
	}

	/**
	 * The store's record as the client keeps it: Tel ProvinceId CountyId CityId.
	 */
	public static String storeInfo(Map<String, String> store) throws Exception
	{
		Map<String, String> info = new LinkedHashMap<String, String>();
		info.put("Tel", store.get("Telephone"));
		info.put("ProvinceId", store.get("ProvinceId"));
		info.put("CountyId", store.get("CountyId"));
		info.put("CityId", store.get("CityId"));
		return State.record(info).toString();
	}

	/**
	 * The store's bill rules: StartMoney EndMoney DiscountRate PointRate.
	 */
	public static String billRules(State state, Map<String, String> store) throws Exception
	{
		return State.record(state.rows("BillRule", "ChainStoreGuid", store.get("Guid")), "StartMoney", "EndMoney", "DiscountRate", "PointRate").toString();
	}
}
