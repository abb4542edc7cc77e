/*
 * Stand-in for the business backend: the actions the consume (消费收银) screens call.
 */
package backend.memberconsume;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import backend.Call;
import backend.Registry;

public class MemberConsumeModule
{
	public static void register(Registry registry)
	{
		registry.add("MemberConsume/GetMemberInfo", new GetMemberInfo());
		registry.add("MemberConsume/GetAllGoodsItemNote_Public", new GetAllGoodsItemNotePublic());
		registry.add("MemberConsume/GetPositionListByGoodsItem_Guid", new GetPositionListByGoodsItemGuid());
		registry.add("MemberConsume/GetStaffListByPositionId", new GetStaffListByPositionId());
		registry.add("MemberConsume/AddHangNote", new AddHangNote());
		registry.add("MemberConsume/GetHangNote", new GetHangNote());
		registry.add("MemberConsume/GetHangDetail_Batch", new GetHangDetailBatch());
		registry.add("MemberConsume/DeleteHangById", new DeleteHangById());
		registry.add("MemberConsume/CheckIsRepeat", new CheckIsRepeat());
		CompleteConsume consume = new CompleteConsume();
		registry.add(CompleteConsume.KIND, consume);
		backend.cashier.CashierModule.completion(CompleteConsume.KIND, backend.cashier.CashierModule.rerun(consume, 2));
		registry.add("MemberConsume/ConsumePrintByBillNumberAndroidPos", new ConsumePrintByBillNumberAndroidPos());
	}

	/** The caller's member of that Guid, or null. */
	static Map<String, String> member(Call call, String guid)
	{
		return guid.isEmpty() ? null : call.state.row("Member", "BusinessAccount", call.session.business, "Guid", guid);
	}

	/** The member's level (MemberGroup row), or null. */
	static Map<String, String> group(Call call, Map<String, String> member)
	{
		return member == null ? null : call.state.row("MemberGroup", "BusinessAccount", call.session.business, "Guid", member.get("MemberGroupGuid"));
	}

	static double number(Map<String, String> row, String column)
	{
		String value = row == null ? null : row.get(column);
		return value == null || value.isEmpty() ? 0 : Double.parseDouble(value);
	}

	static boolean flag(Map<String, String> row, String column)
	{
		return row != null && "true".equalsIgnoreCase(row.get(column));
	}

	static String now()
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
