/*
 * Stand-in for the business backend: BusinessCenter/EditMemberInfo, a member's details saved
 * from the member information centre.
 */
package backend.businesscenter;

import java.util.LinkedHashMap;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import draderel.AndroidClient.Components.Communication.DataRecord;

/**
 * Arguments: record of the member (Guid, TrueName, Sex as the spinner position 0 男 / 1 女,
 * MemberGroupGuid, Mobile, Tel, IsLunar, Birthday, Address, Meno, IdCard, ProvinceId, CityId,
 * CountyId, ImagePath when a photo was uploaded), record of the extension fields' values by Name
 * ("" for none). Sets them on the member (the values in MemberExtensionValue) and answers ["true",
 * message]; ["false", message] when the member or the level is not the business's, the name is
 * empty or another of the business's members has the mobile number.
 */
public class EditMemberInfo implements RpcAction
{
	private static final String[] COLUMNS = { "TrueName", "MemberGroupGuid", "Mobile", "Tel", "IsLunar", "Birthday", "Address", "Meno",
			"IdCard", "ProvinceId", "CityId", "CountyId", "ImagePath" };

	@Override
	public Object[] run(Call call) throws Exception
	{
		String business = call.session.business;
		Map<String, String> row = DataRecord.Parse(call.arg(0)).getRow(0);
		Map<String, String> member = call.state.row("Member", "BusinessAccount", business, "Guid", row.get("Guid"));
		if (member == null)
		{
			return new Object[] { "false", "会员不存在！" };
		}
		if (call.state.row("MemberGroup", "BusinessAccount", business, "Guid", row.get("MemberGroupGuid")) == null)
		{
			return new Object[] { "false", "会员级别不存在！" };
		}
		if (row.get("TrueName") == null || row.get("TrueName").trim().length() == 0)
		{
			return new Object[] { "false", "会员姓名不能为空！" };
		}
		String mobile = row.get("Mobile") == null ? "" : row.get("Mobile").trim();
		Map<String, String> holder = mobile.length() == 0 ? null : call.state.row("Member", "BusinessAccount", business, "Mobile", mobile);
		if (holder != null && holder != member)
		{
			return new Object[] { "false", "手机号码已存在！" };
		}
		for (String column : COLUMNS)
		{
			if (row.get(column) != null)
			{
				member.put(column, row.get(column));
			}
		}
		member.put("Sex", "1".equals(row.get("Sex")) ? "女" : "男");
		if (call.arg(1).length() > 0)
		{
			DataRecord values = DataRecord.Parse(call.arg(1));
			for (Map.Entry<String, String> value : values.getRow(0).entrySet())
			{
				Map<String, String> kept = call.state.row("MemberExtensionValue", "MemberGuid", member.get("Guid"), "Name", value.getKey());
				if (kept == null)
				{
					kept = new LinkedHashMap<String, String>();
					kept.put("MemberGuid", member.get("Guid"));
					kept.put("Name", value.getKey());
					call.state.table("MemberExtensionValue").add(kept);
				}
				kept.put("Value", value.getValue());
			}
		}
		return new Object[] { "true", "修改成功！" };
	}
}
