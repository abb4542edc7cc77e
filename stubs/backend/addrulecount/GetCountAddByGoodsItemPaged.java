/*
 * Stand-in for the business backend: AddRuleCount/GetCountAddByGoodsItemPaged, a page of the
 * rules for adding counts.
 */
package backend.addrulecount;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Call;
import backend.RpcAction;
import backend.State;
import backend.addcount.AddCountModule;

/**
 * Arguments: the condition, page index, page size, order. The condition is read only for the level
 * it names ("MemberGroupGuids LIKE '%level%' ..."): the rules whose MemberGroupGuids is empty or
 * holds that level (every rule when it names none). Answers [how many, record of the page's rules:
 * Id, GoodsItemGuid, GoodsItemName, Count, TotalMoney, Duration, RuleDesc ("充值【item】n次,
 * 有效期d天" or ",永久有效")].
 */
public class GetCountAddByGoodsItemPaged implements RpcAction
{
	private static final Pattern LEVEL = Pattern.compile("LIKE\\s*'%([^%']*)%'", Pattern.CASE_INSENSITIVE);

	@Override
	public Object[] run(Call call) throws Exception
	{
		Matcher matcher = LEVEL.matcher(call.arg(0));
		String level = matcher.find() ? matcher.group(1) : "";
		List<Map<String, String>> rules = new ArrayList<Map<String, String>>();
		for (Map<String, String> rule : call.state.rows("CountAddRule", "BusinessAccount", call.session.business))
		{
			String levels = rule.get("MemberGroupGuids") == null ? "" : rule.get("MemberGroupGuids");
			Map<String, String> goods = call.state.row("GoodsItem", "BusinessAccount", call.session.business, "Guid", rule.get("GoodsItemGuid"));
			if (goods == null || levels.length() > 0 && level.length() > 0 && !levels.contains(level))
			{
				continue;
			}
			int days = Integer.parseInt(rule.get("Duration"));
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("Id", rule.get("Guid"));
			row.put("GoodsItemGuid", goods.get("Guid"));
			row.put("GoodsItemName", goods.get("Name"));
			row.put("Count", rule.get("Count"));
			row.put("TotalMoney", AddCountModule.plain(AddCountModule.number(rule.get("TotalMoney"))));
			row.put("Duration", String.valueOf(days));
			row.put("RuleDesc", "充值【" + goods.get("Name") + "】" + rule.get("Count") + "次," + (days > 0 ? "有效期" + days + "天" : "永久有效"));
			rules.add(row);
		}
		long size = Math.max(1, call.intArg(2, Integer.MAX_VALUE));
		long from = Math.min(rules.size(), Math.max(0, call.intArg(1, 0)) * size);
		List<Map<String, String>> page = rules.subList((int) from, (int) Math.min(rules.size(), from + size));
		return new Object[] { String.valueOf(rules.size()),
				State.record(page, "Id", "GoodsItemGuid", "GoodsItemName", "Count", "TotalMoney", "Duration", "RuleDesc").toString() };
	}
}
