/*
 * Stand-in for the business backend: the RPC actions of quick consume (快速消费).
 */
package backend.manualpoint;

import java.math.BigDecimal;
import java.util.Map;

import backend.Call;
import backend.Registry;

public class ManualPointModule
{
	/** BillType of a quick consume in the journal Bill. */
	static final String BILL_TYPE = "1";

	public static void register(Registry registry)
	{
		registry.add("ManualPoint/GetParameter", new GetParameter());
		registry.add("ManualPoint/GetFinalTotalMoney", new GetFinalTotalMoney());
		registry.add("ManualPoint/CheckIsRepeat", new CheckIsRepeat());
		CompleteConsumeOverride consume = new CompleteConsumeOverride();
		registry.add(CompleteConsumeOverride.KIND, consume);
		backend.cashier.CashierModule.completion(CompleteConsumeOverride.KIND, backend.cashier.CashierModule.rerun(consume, 2));
		registry.add("ManualPoint/ManualPointPrintAndroidPos", new ManualPointPrintAndroidPos());
	}

	/** The business's member with that Guid, or null. */
	static Map<String, String> member(Call call, String guid)
	{
		return call.state.row("Member", "BusinessAccount", call.session.business, "Guid", guid.trim());
	}

	/** The member's level, or null. */
	static Map<String, String> level(Call call, Map<String, String> member)
	{
		return call.state.row("MemberGroup", "BusinessAccount", call.session.business, "Guid", member.get("MemberGroupGuid"));
	}

	/** The business's parameter, or the fallback when it is unset. */
	static String parameter(Call call, String column, String fallback)
	{
		Map<String, String> parameter = call.state.row("Parameter", "BusinessAccount", call.session.business);
		String value = parameter == null ? null : parameter.get(column);
		return value == null || value.trim().length() == 0 ? fallback : value.trim();
	}

	/** The column as a number; 0 when empty. */
	static BigDecimal number(Map<String, String> row, String column)
	{
		String value = row.get(column);
		return value == null || value.trim().length() == 0 ? BigDecimal.ZERO : new BigDecimal(value.trim());
	}
}
