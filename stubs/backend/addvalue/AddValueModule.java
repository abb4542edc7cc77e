/*
 * Stand-in for the business backend: the member top-up actions (会员充值).
 */
package backend.addvalue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.Registry;

/**
 * Adds the AddValue actions. A top-up raises the member's EnableValue by the amount paid and the
 * bonus and is recorded in the bill journal Bill as BillType 2 (会员充值).
 */
public class AddValueModule
{
	static final String BILL_TYPE = "2";

	public static void register(Registry registry)
	{
		registry.add("AddValue/GetValueAddMode", new GetValueAddMode());
		registry.add("AddValue/GetIsDeductPackage", new GetIsDeductPackage());
		registry.add("AddValue/GetShortValueRate", new GetShortValueRate());
		registry.add("AddValue/GetValueRuleListByMemberGuid", new GetValueRuleListByMemberGuid());
		registry.add("AddValue/CheckIsRepeat", new CheckIsRepeat());
		for (TopUp topUp : new TopUp[] { new TopUp(false), new TopUp(true) })
		{
			String kind = topUp.byRule ? TopUp.RULE : TopUp.QUICK;
			registry.add(kind, topUp);
			backend.cashier.CashierModule.completion(kind, backend.cashier.CashierModule.rerun(topUp, 2));
		}
		registry.add("AddValue/GetStaffList", new GetStaffList());
		registry.add("AddValue/AddValuePrintAndroidPos", new AddValuePrintAndroidPos());
	}

	/** The caller's business parameter column, or fallback when unset. */
	static String parameter(Call call, String column, String fallback)
	{
		Map<String, String> parameter = call.state.row("Parameter", "BusinessAccount", call.session.business);
		String value = parameter == null ? null : parameter.get(column);
		return value == null || value.length() == 0 ? fallback : value;
	}

	/** The top-up rules (MemberGroupValueRule) of the member's level, in their order; null when no such member. */
	static List<Map<String, String>> rules(Call call, String memberGuid)
	{
		Map<String, String> member = call.state.row("Member", "BusinessAccount", call.session.business, "Guid", memberGuid.trim());
		if (member == null)
		{
			return null;
		}
		return new ArrayList<Map<String, String>>(call.state.rows("MemberGroupValueRule", "MemberGroupGuid", member.get("MemberGroupGuid")));
	}

	static BigDecimal number(String text)
	{
		return text == null || text.trim().length() == 0 ? BigDecimal.ZERO : new BigDecimal(text.trim());
	}

	static String plain(BigDecimal number)
	{
		return number.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}
}
