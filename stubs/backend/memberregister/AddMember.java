/*
 * Stand-in for the business backend: MemberRegister/AddMember, registering a new member of the
 * caller's business in the caller's store.
 */
package backend.memberregister;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import backend.Call;
import backend.RpcAction;
import backend.State;
import draderel.AndroidClient.Components.Communication.DataRecord;

/**
 * Arguments: a one-row record of the member (CardId, TrueName, Sex, MemberGroupGuid, Mobile,
 * Password, IsLunar, Birthday, IdCard, Tel, ProvinceId, CityId, CountyId, Address, PostCode,
 * Email, Meno, RecommendCardId, RecommendName) and a one-row record of its extension values by
 * field Name ("" when none). The member gets its level's InitValue and InitPoint; each extension
 * value is kept in MemberExtensionValue. Answers ["true", message, record of CardId, TrueName,
 * GroupName, EnablePoint, EnableValue, RegisterTime], or ["false", message] when the card number is
 * empty or taken, or the level is not the business's.
 */
public class AddMember implements RpcAction
{
	@Override
	public Object[] run(Call call) throws Exception
	{
		Map<String, String> given = DataRecord.Parse(call.arg(0)).getRow(0);
		String cardId = given.get("CardId") == null ? "" : given.get("CardId").trim();
		if (cardId.length() == 0)
		{
			return new Object[] { "false", "会员卡号不能为空" };
		}
		if (call.state.row("Member", "BusinessAccount", call.session.business, "CardId", cardId) != null)
		{
			return new Object[] { "false", "卡号已存在！" };
		}
		Map<String, String> group = call.state.row("MemberGroup", "BusinessAccount", call.session.business,
				"Guid", String.valueOf(given.get("MemberGroupGuid")));
		if (group == null)
		{
			return new Object[] { "false", "会员级别不存在" };
		}
		Map<String, String> member = new LinkedHashMap<String, String>(given);
		member.put("Guid", UUID.randomUUID().toString());
		member.put("BusinessAccount", call.session.business);
		member.put("ChainStoreGuid", call.store().get("Guid"));
		member.put("CardId", cardId);
		member.put("EnableValue", group.get("InitValue") == null ? "0" : group.get("InitValue"));
		member.put("EnablePoint", group.get("InitPoint") == null ? "0" : group.get("InitPoint"));
		member.put("FreezedValue", "0");
		member.put("RegisterTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		member.put("IsLocked", "False");
		call.state.table("Member").add(member);
		if (call.arg(1).length() > 0)
		{
			for (Map.Entry<String, String> value : DataRecord.Parse(call.arg(1)).getRow(0).entrySet())
			{
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("MemberGuid", member.get("Guid"));
				row.put("Name", value.getKey());
				row.put("Value", value.getValue());
				call.state.table("MemberExtensionValue").add(row);
			}
		}
		Map<String, String> answer = new LinkedHashMap<String, String>(member);
		answer.put("GroupName", group.get("GroupName"));
		return new Object[] { "true", "会员登记成功",
				State.record(java.util.Collections.singletonList(answer), "CardId", "TrueName", "GroupName",
						"EnablePoint", "EnableValue", "RegisterTime").toString() };
	}
}
