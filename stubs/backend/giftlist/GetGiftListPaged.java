/*
 * Stand-in for the business backend: GiftList/GetGiftListPaged, one page of the business's gifts
 * that meet a condition.
 */
package backend.giftlist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Call;
import backend.RpcAction;
import backend.ServiceError;
import draderel.AndroidClient.Components.Communication.DataRecord;

/**
 * Arguments: condition, order, first row, row count. The condition is empty or terms joined by
 * "and", each "Column like '...'" (% any text) or "Column = '...'" (numbers compare as numbers),
 * quotes doubled, in parentheses or not. The order "Id desc" lists the newest gift first, any
 * other the oldest first. Answers [total of the gifts that meet it, record of the page's gifts
 * (Gifts.COLUMNS)].
 */
public class GetGiftListPaged implements RpcAction
{
	private static final Pattern TERM = Pattern.compile(
			"\\s*\\(*\\s*(\\w+)\\s*(like|=)\\s*'((?:[^']|'')*)'\\s*\\)*\\s*(?:(and)\\b|$)", Pattern.CASE_INSENSITIVE);

	@Override
	public Object[] run(Call call) throws Exception
	{
		List<String[]> terms = terms(call.arg(0));
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> gift : call.state.rows("Gift", "BusinessAccount", call.session.business))
		{
			if (meets(gift, terms))
			{
				found.add(gift);
			}
		}
		if (call.arg(1).trim().toLowerCase().matches("id\\s+desc"))
		{
			Collections.reverse(found);
		}
		int first = Math.max(0, call.intArg(2, 0));
		int count = Math.max(0, call.intArg(3, found.size()));
		DataRecord record = new DataRecord();
		record.AddColumns((Object[]) Gifts.COLUMNS);
		for (int i = first; i < found.size() && i - first < count; i++)
		{
			record.AddRow(Gifts.listed(found.get(i)));
		}
		return new Object[] { String.valueOf(found.size()), record.toString() };
	}

	/** The terms of the condition as {column, operator, value}; a condition not so written is refused. */
	private static List<String[]> terms(String condition) throws ServiceError
	{
		List<String[]> terms = new ArrayList<String[]>();
		String rest = condition.trim();
		Matcher matcher = TERM.matcher(rest);
		int at = 0;
		while (at < rest.length())
		{
			if (!matcher.find(at) || matcher.start() != at)
			{
				throw new ServiceError("查询条件有误");
			}
			terms.add(new String[] { matcher.group(1), matcher.group(2).toLowerCase(), matcher.group(3).replace("''", "'") });
			at = matcher.end();
			if (matcher.group(4) == null && at < rest.length())
			{
				throw new ServiceError("查询条件有误");
			}
		}
		return terms;
	}

	private static boolean meets(Map<String, String> gift, List<String[]> terms)
	{
		for (String[] term : terms)
		{
			String column = term[0].equalsIgnoreCase("Id") ? "Guid" : term[0];
			String value = gift.get(column) == null ? "" : gift.get(column);
			if (term[1].equals("like"))
			{
				StringBuilder regex = new StringBuilder();
				String[] parts = term[2].split("%", -1);
				for (int i = 0; i < parts.length; i++)
				{
					regex.append(i > 0 ? ".*" : "").append(Pattern.quote(parts[i]));
				}
				if (!Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(value).matches())
				{
					return false;
				}
			}
			else
			{
				Double left = Gifts.number(value);
				Double right = Gifts.number(term[2]);
				if (left != null && right != null ? left.doubleValue() != right.doubleValue() : !value.equals(term[2]))
				{
					return false;
				}
			}
		}
		return true;
	}
}
