/*
 * Stand-in for the business backend: BusinessHandler.ashx action=BillReport, the business report
 * of the statistics (营业统计).
 */
package backend.statistics;

import java.util.Map;

import backend.FormAction;
import backend.FormCall;

/**
 * The business's bills (table Bill) by kind: how many and the money paid, of those not undone,
 * and how many were undone; a link back to the members' page (VipChancel).
 */
public class BillReport implements FormAction
{
	/** BillType as the bill lists number the kinds, and the kinds' names. */
	private static final String[][] KINDS = { { "6", "消费收银" }, { "1", "快速消费" }, { "3", "储值扣费" }, { "5", "计次消费" }, { "2", "会员充值" },
			{ "4", "增加计次" }, { "7", "礼品兑换" }, { "14", "积分扣减" } };

	@Override
	public String run(FormCall call) throws Exception
	{
		Map<String, String> business = StatisticsPages.business(call);
		if (business == null)
		{
			return StatisticsPages.refused();
		}
		StringBuilder rows = new StringBuilder();
		for (String[] kind : KINDS)
		{
			int count = 0;
			double paid = 0;
			for (Map<String, String> bill : call.state.rows("Bill", "BusinessAccount", business.get("Account"), "BillType", kind[0]))
			{
				if (bill.get("UndoTime") == null || bill.get("UndoTime").length() == 0)
				{
					count++;
					paid += StatisticsPages.number(bill.get("TotalPaid"));
				}
			}
			rows.append(String.format("<tr><td>%s</td><td>%d</td><td>%.2f</td></tr>", kind[1], count, paid));
		}
		int undone = 0;
		for (Map<String, String> bill : call.state.rows("Bill", "BusinessAccount", business.get("Account")))
		{
			undone += bill.get("UndoTime") != null && bill.get("UndoTime").length() > 0 ? 1 : 0;
		}
		String body = "<table border=\"1\"><tr><th>单据类型</th><th>笔数</th><th>实收金额</th></tr>" + rows + "</table><p>撤销单据：" + undone + " 笔</p><p>"
				+ StatisticsPages.link(call, "VipChancel", "会员统计") + "</p>";
		return StatisticsPages.page("营业统计", body);
	}
}
