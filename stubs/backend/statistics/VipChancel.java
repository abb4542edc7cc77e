/*
 * Stand-in for the business backend: BusinessHandler.ashx action=VipChancel, the first page of
 * the statistics (会员统计).
 */
package backend.statistics;

import java.util.Map;

import backend.FormAction;
import backend.FormCall;

/**
 * The business's members: how many, their stored value and points in all and by level (in the
 * order of the levels), and a link to the business report (BillReport).
 */
public class VipChancel implements FormAction
{
	@Override
	public String run(FormCall call) throws Exception
	{
		Map<String, String> business = StatisticsPages.business(call);
		if (business == null)
		{
			return StatisticsPages.refused();
		}
		StringBuilder rows = new StringBuilder();
		int count = 0;
		double value = 0, points = 0;
		for (Map<String, String> level : call.state.rows("MemberGroup", "BusinessAccount", business.get("Account")))
		{
			int levelCount = 0;
			double levelValue = 0, levelPoints = 0;
			for (Map<String, String> member : call.state.rows("Member", "BusinessAccount", business.get("Account"), "MemberGroupGuid", level.get("Guid")))
			{
				levelCount++;
				levelValue += StatisticsPages.number(member.get("EnableValue"));
				levelPoints += StatisticsPages.number(member.get("EnablePoint"));
			}
			rows.append(String.format("<tr><td>%s</td><td>%d</td><td>%.2f</td><td>%.0f</td></tr>", StatisticsPages.escape(level.get("GroupName")),
					levelCount, levelValue, levelPoints));
			count += levelCount;
			value += levelValue;
			points += levelPoints;
		}
		String body = String.format("<p>%s</p><p>会员总数：%d　储值余额：%.2f　可用积分：%.0f</p>", StatisticsPages.escape(business.get("BusinessName")), count,
				value, points)
				+ "<table border=\"1\"><tr><th>会员级别</th><th>人数</th><th>储值余额</th><th>可用积分</th></tr>" + rows + "</table><p>"
				+ StatisticsPages.link(call, "BillReport", "营业统计") + "</p>";
		return StatisticsPages.page("会员统计", body);
	}
}
