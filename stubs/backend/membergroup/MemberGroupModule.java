/*
 * Stand-in for the business backend: the RPC module MemberGroup (会员级别: the member levels of a
 * business with their initial counts, initial coupons, recharge rules and quick-recharge rules,
 * and the upgrade rules between levels), plus the goods-item list the level screens pick from.
 */
package backend.membergroup;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.Registry;
import backend.ServiceError;
import draderel.AndroidClient.Components.Communication.DataRecord;

/**
 * Tables: MemberGroup (Guid, BusinessAccount, GroupName, DiscountRate and PointRate as fractions,
 * e.g. 0.9, CardPrice, InitValue, InitPoint, Duration, DurationDateType, RecommandPoint,
 * IsRecommend, MemberRight, Meno, HasInitCount); per level (MemberGroupGuid): MemberGroupCount,
 * MemberGroupCoupon, MemberGroupValueRule, MemberGroupShortValueRule; per business:
 * MemberGroupUpgrateRule, and the Business row's IsAutoUpgrate.
 */
public class MemberGroupModule
{
	public static void register(Registry registry)
	{
		registry.add("MemberGroup/GetMemberGroupList", new GetMemberGroupList());
		registry.add("MemberGroup/GetMemberGroupByGuid", new GetMemberGroupByGuid());
		registry.add("MemberGroup/AddMemberGroup", new AddMemberGroup());
		registry.add("MemberGroup/EditMemberGroup", new EditMemberGroup());
		registry.add("MemberGroup/DeleteMemberGroupByGuid", new DeleteMemberGroupByGuid());
		registry.add("MemberGroup/GetMemberGroupCountByTypeId", new GetMemberGroupCountByTypeId());
		registry.add("MemberGroup/SaveMemberGroupCounts", new SaveMemberGroupCounts());
		registry.add("MemberGroup/GetMemberCouponRuleByTypeId", new GetMemberCouponRuleByTypeId());
		registry.add("MemberGroup/SaveMemberGroupCoupon", new SaveMemberGroupCoupon());
		registry.add("MemberGroup/GetMemberGroupValueRuleByTypeId", new GetMemberGroupValueRuleByTypeId());
		registry.add("MemberGroup/SaveMemberGroupValueRule", new SaveMemberGroupValueRule());
		registry.add("MemberGroup/GetShortValueRuleByGroupId", new GetShortValueRuleByGroupId());
		registry.add("MemberGroup/SaveMemberGroupShortValueRule", new SaveMemberGroupShortValueRule());
		registry.add("MemberGroup/GetCanSendCouponSendPaged", new GetCanSendCouponSendPaged());
		registry.add("MemberGroup/GetMemberGroupUpgrateList", new GetMemberGroupUpgrateList());
		registry.add("MemberGroup/AddMemberGroupUpgrateRule", new AddMemberGroupUpgrateRule());
		registry.add("MemberGroup/EditMemberGroupUpgrateRule", new EditMemberGroupUpgrateRule());
		registry.add("MemberGroup/DelMemberGroupUpgrateRule", new DelMemberGroupUpgrateRule());
		registry.add("MemberGroup/GetMemberAutoUpgrate", new GetMemberAutoUpgrate());
		registry.add("MemberGroup/UpdateMemberAutoUpgrate", new UpdateMemberAutoUpgrate());
		registry.add("MemberConsume/GetGoodsItemPaged", new GetGoodsItemPaged());
	}

	/**
	 * The caller's business's level with that Guid, or null.
	 */
	static Map<String, String> group(Call call, String guid)
	{
		return call.state.row("MemberGroup", "BusinessAccount", call.session.business, "Guid", guid);
	}

	/**
	 * The caller's business's level with that Guid; a call naming another is refused.
	 */
	static Map<String, String> foundGroup(Call call, String guid) throws ServiceError
	{
		Map<String, String> group = group(call, guid);
		if (group == null)
		{
			throw new ServiceError("会员级别不存在");
		}
		return group;
	}

	/**
	 * The value of a column, or def when the row lacks it or it is empty.
	 */
	static String value(Map<String, String> row, String column, String def)
	{
		String value = row.get(column);
		return value == null || value.length() == 0 ? def : value;
	}

	/**
	 * A number as plain text without trailing zeros ("90", "0.9").
	 */
	static String plain(BigDecimal number)
	{
		return number.signum() == 0 ? "0" : number.stripTrailingZeros().toPlainString();
	}

	/**
	 * The text as a number not below zero; empty text is zero, other text is refused with the
	 * message.
	 */
	static BigDecimal number(String text, String message) throws ServiceError
	{
		if (text == null || text.trim().length() == 0)
		{
			return BigDecimal.ZERO;
		}
		try
		{
			BigDecimal number = new BigDecimal(text.trim());
			if (number.signum() < 0)
			{
				throw new ServiceError(message);
			}
			return number;
		}
		catch (NumberFormatException e)
		{
			throw new ServiceError(message);
		}
	}

	/**
	 * Removes the rows of a level's table for that level.
	 */
	static void removeRows(Call call, String table, String groupGuid)
	{
		Iterator<Map<String, String>> rows = call.state.table(table).iterator();
		while (rows.hasNext())
		{
			if (groupGuid.equals(rows.next().get("MemberGroupGuid")))
			{
				rows.remove();
			}
		}
	}

	/**
	 * A new row with the given columns and values (pairs alternate column, value).
	 */
	static Map<String, String> newRow(String... pairs)
	{
		Map<String, String> row = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < pairs.length; i += 2)
		{
			row.put(pairs[i], pairs[i + 1]);
		}
		return row;
	}

	/**
	 * The rows of a DataRecord argument (an empty record has none).
	 */
	static List<Map<String, String>> rows(String record)
	{
		return record.length() == 0 ? new ArrayList<Map<String, String>>() : DataRecord.Parse(record).getRows();
	}

	/**
	 * [count, record]: the answer of the list actions.
	 */
	static Object[] list(List<Map<String, String>> rows, String... columns) throws Exception
	{
		return new Object[] { String.valueOf(rows.size()), backend.State.record(rows, columns).toString() };
	}
}
