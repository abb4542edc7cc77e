/*
 * Stand-in for the business backend: the SQL condition text screens send with their lists (the
 * inventory's, the customer returns'), applied to the rows a list shows.
 */
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The text is a run of " AND term", after an optional leading "1=1", where a term is a comparison <code>Column op 'value'</code>
 * (op one of = &lt;&gt; &gt;= &lt;= &gt; &lt; LIKE, quotes doubled inside the value) or comparisons
 * joined by "or" in brackets. Values are compared as the rows' text: LIKE '%x%' as "contains"
 * (case ignored), times day by day when the value is a date, numbers as numbers. Any other text
 * is refused.
 */
public class Where
{
	private static final Pattern COMPARISON = Pattern.compile(
			"\\s*(\\w+)\\s*(=|<>|>=|<=|>|<|like)\\s*'((?:[^']|'')*)'\\s*", Pattern.CASE_INSENSITIVE);

	/** Terms, each a list of comparisons [column, op, value] of which one must hold. */
	private final List<List<String[]>> terms = new ArrayList<List<String[]>>();

	public Where(String text) throws ServiceError
	{
		String rest = text == null ? "" : text.trim();
		rest = rest.startsWith("1=1") ? rest.substring(3).trim() : rest;
		while (rest.length() > 0)
		{
			if (!rest.regionMatches(true, 0, "AND", 0, 3))
			{
				throw new ServiceError("查询条件有误");
			}
			rest = rest.substring(3).trim();
			List<String[]> term = new ArrayList<String[]>();
			if (rest.startsWith("("))
			{
				int close = closing(rest);
				for (String part : rest.substring(1, close).split("(?i)\\s+or\\s+"))
				{
					term.add(comparison(part));
				}
				rest = rest.substring(close + 1).trim();
			}
			else
			{
				Matcher m = COMPARISON.matcher(rest);
				if (!m.lookingAt())
				{
					throw new ServiceError("查询条件有误");
				}
				term.add(comparison(rest.substring(0, m.end())));
				rest = rest.substring(m.end()).trim();
			}
			terms.add(term);
		}
	}

	/** The index of the bracket that closes the one the text starts with (quotes skipped). */
	private static int closing(String text) throws ServiceError
	{
		boolean quoted = false;
		for (int i = 1; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (c == '\'')
			{
				quoted = !quoted;
			}
			else if (c == ')' && !quoted)
			{
				return i;
			}
		}
		throw new ServiceError("查询条件有误");
	}

	private static String[] comparison(String text) throws ServiceError
	{
		Matcher m = COMPARISON.matcher(text);
		if (!m.matches())
		{
			throw new ServiceError("查询条件有误");
		}
		return new String[] { m.group(1), m.group(2).toLowerCase(), m.group(3).replace("''", "'") };
	}

	public boolean holds(Map<String, String> row)
	{
		for (List<String[]> term : terms)
		{
			boolean any = false;
			for (String[] c : term)
			{
				any = any || holds(row.get(c[0]) == null ? "" : row.get(c[0]), c[1], c[2]);
			}
			if (!any)
			{
				return false;
			}
		}
		return true;
	}

	private static boolean holds(String have, String op, String want)
	{
		if (op.equals("like"))
		{
			String text = want.replaceAll("^%|%$", "").toLowerCase();
			return have.toLowerCase().contains(text);
		}
		int order;
		if (day(want) != null && day(have) != null)
		{
			order = day(have).compareTo(day(want));
		}
		else if (have.matches("-?\\d+(\\.\\d+)?") && want.matches("-?\\d+(\\.\\d+)?"))
		{
			order = Double.compare(Double.parseDouble(have), Double.parseDouble(want));
		}
		else
		{
			order = have.compareTo(want);
		}
		if (op.equals("="))
		{
			return order == 0;
		}
		if (op.equals("<>"))
		{
			return order != 0;
		}
		if (op.equals(">="))
		{
			return order >= 0;
		}
		if (op.equals("<="))
		{
			return order <= 0;
		}
		return op.equals(">") ? order > 0 : order < 0;
	}

	/** yyyy-M-d (with or without a time) as yyyy-MM-dd, or null when the text is no date. */
	private static String day(String text)
	{
		Matcher m = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})([ T].*)?").matcher(text.trim());
		return m.matches() ? String.format("%s-%02d-%02d", m.group(1), Integer.valueOf(m.group(2)), Integer.valueOf(m.group(3))) : null;
	}
}
