/*
 * Stand-in for the business backend: BusinessCenter/GetMemberInfo, a member's details for the
 * member information centre.
 */
package backend.businesscenter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import backend.State;

/**
 * Argument: the member's Guid. Answers [record of the member with its level's name, store's name
 * and Sex as the spinner position (男 0, 女 1), AvailableValue its EnableValue, TotalFreezedValue its FreezedValue (one store), UsedPoint (0 when none), whether the operator may edit members, record of
 * the business's extension fields (Name, Caption, DataType, Nullable, ProOptions, Value), record of the operator's
 * member operations]. The operations and the editing follow the operator's group menus ("*" all).
 */
public class GetMemberInfo implements RpcAction
{
	static final String[] OPERATIONS = { "ChangeMemberCard", "ChangeMemberGroup", "FreezeStoreValue", "ModMemberGroup",
			"PointTransfer", "ProlongCardDuration", "ResetPassword", "ReturnCard", "ValueTransfer" };

	@Override
	public Object[] run(Call call) throws Exception
	{
		String business = call.session.business;
		Map<String, String> member = call.state.row("Member", "BusinessAccount", business, "Guid", call.arg(0).trim());
		if (member == null)
		{
			throw new Exception("会员不存在！");
		}
		Map<String, String> info = new LinkedHashMap<String, String>(member);
		String sex = member.get("Sex") == null ? "" : member.get("Sex");
		info.put("Sex", "男".equals(sex) ? "0" : "女".equals(sex) ? "1" : sex);
		Map<String, String> group = call.state.row("MemberGroup", "Guid", member.get("MemberGroupGuid"));
		info.put("MemberGroupName", group == null ? "" : group.get("GroupName"));
		info.put("MemberGroupId", member.get("MemberGroupGuid"));
		Map<String, String> store = call.state.row("ChainStore", "Guid", member.get("ChainStoreGuid"));
		info.put("StoreName", store == null ? "" : store.get("StoreName"));
		for (String column : new String[] { "ProvinceId", "CityId", "CountyId" })
		{
			if (info.get(column) == null)
			{
				info.put(column, "");
			}
		}
		if (info.get("ImagePath") == null || info.get("ImagePath").length() == 0)
		{
			info.put("ImagePath", "/Images/Sex.png");
		}
		info.put("AddressInfo", member.get("Address"));
		info.put("TotalFreezedValue", member.get("FreezedValue"));
		info.put("UsedPoint", member.get("UsedPoint") == null ? "0" : member.get("UsedPoint"));
		info.put("MemberGuid", member.get("Guid"));
		info.put("AvailableValue", member.get("EnableValue"));
		if (info.get("IsLunar") == null || info.get("IsLunar").length() == 0)
		{
			info.put("IsLunar", "False");
		}

		List<Map<String, String>> fields = new ArrayList<Map<String, String>>();
		for (Map<String, String> field : call.state.rows("MemberExtensionField", "BusinessAccount", business))
		{
			Map<String, String> value = call.state.row("MemberExtensionValue", "MemberGuid", member.get("Guid"), "Name", field.get("Name"));
			Map<String, String> row = new LinkedHashMap<String, String>(field);
			row.put("Value", value == null ? "" : value.get("Value"));
			fields.add(row);
		}

		String menus = menus(call);
		Map<String, String> operations = new LinkedHashMap<String, String>();
		for (String operation : OPERATIONS)
		{
			operations.put(operation, String.valueOf(menus.equals("*") || ("," + menus + ",").contains("," + operation + ",")));
		}
		return new Object[] {
				State.record(java.util.Collections.singletonList(info), "Guid", "CardId", "TrueName", "Sex", "MemberGroupGuid",
						"MemberGroupName", "MemberGroupId", "Mobile", "Tel", "IsLunar", "Birthday", "IdCard", "DurationTime", "EnablePoint",
						"EnableValue", "UsedPoint", "FreezedValue", "TotalFreezedValue", "AddressInfo", "Meno", "StoreName", "ProvinceId", "CityId", "CountyId",
						"ImagePath", "RegisterTime", "MemberGuid", "AvailableValue").toString(),
				String.valueOf(menus.equals("*") || ("," + menus + ",").contains(",MemberInfo,")),
				State.record(fields, "Name", "Caption", "DataType", "Nullable", "ProOptions", "Value").toString(),
				State.record(operations).toString() };
	}

	/** The menus of the operator's user group ("" when none). */
	static String menus(Call call)
	{
		Map<String, String> user = call.state.row("User", "BusinessAccount", call.session.business, "Account", call.session.user);
		Map<String, String> group = user == null ? null
				: call.state.row("UserGroup", "BusinessAccount", call.session.business, "Name", user.get("UserGroupName"));
		return group == null ? "" : group.get("Menus");
	}
}
