/*
 * Stand-in for the business backend: the RPC module MemberList (会员列表: the members of a business
 * found by a condition, a page at a time, and the bulk operations on the members a condition
 * selects: lock, delete, give points, value, counts or coupons, send SMS, extend the expiry).
 */
package backend.memberlist;

import java.io.StringReader;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import backend.Call;
import backend.Registry;
import backend.ServiceError;
import draderel.AndroidClient.Components.Communication.Seperator;

/**
 * Conditions, as the client sends them (HTML-escaped when it pages on):
 * <ul>
 * <li>the search field's SQL text: terms <code>Column like '%text%'</code> joined by "or", in
 * brackets; a member matches when any term's column contains the text (case ignored);</li>
 * <li>a saved condition's XML (the WhereClause of table MemberFinder):
 * <code>&lt;where&gt;&lt;field name="Column" op="eq|ne|gt|lt|like" value="..."/&gt;...&lt;/where&gt;</code>;
 * a member matches when every field holds (gt/lt compare numbers when both sides are numbers);</li>
 * <li>empty: every member of the business.</li>
 * </ul>
 * The bulk operations name their members by mode: 1 the checked members' card numbers separated by
 * commas, 2 the search field's SQL text, a Seperator.RS() and the typed text, 3 a saved
 * condition's XML, 4 every member.
 * Tables: Member, MemberGroup (the level's GroupName), MemberFinder, SmsTemplate, AlertDateType,
 * and those the operations fill: MemberRecycle (deleted members), MemberCount (MemberGuid,
 * GoodsItemGuid, GoodsItemName, Count, DurationTime), MemberCoupon (Guid, MemberGuid, CouponGuid,
 * Title, Code, SendTime, IsUsed), SmsLog (MemberGuid, Mobile, Content, SendTime, Memo) and
 * SendPlan (timed sending: Kind, Mode, Where, Content, Count, DateTypeId, AlertTime).
 */
public class MemberListModule
{
	public static void register(Registry registry)
	{
		registry.add("MemberList/GetMemberInfoListPaged", new GetMemberInfoListPaged());
		registry.add("MemberList/GetFinderDropList", new GetFinderDropList());
		registry.add("MemberList/LockMember", new LockMember());
		registry.add("MemberList/DeleteMemberByGuid", new DeleteMemberByGuid());
		registry.add("MemberList/GivePoint", new GivePoint());
		registry.add("MemberList/SendValue", new SendValue());
		registry.add("MemberList/sendCount", new SendCount());
		registry.add("MemberList/SendCoupon", new SendCoupon());
		registry.add("MemberList/GetSmsTemplateList", new GetSmsTemplateList());
		registry.add("MemberList/GetAlertDateType", new GetAlertDateType());
		registry.add("MemberList/SendSmsTemplate", new SendSmsTemplate());
		registry.add("MemberList/AddDurationDate", new AddDurationDate());
	}

	private static final Pattern TERM = Pattern.compile("(\\w+)\\s+like\\s+'%((?:[^']|'')*)%'", Pattern.CASE_INSENSITIVE);

	private static final Pattern GUID = Pattern.compile("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}");

	/**
	 * The members of the caller's business.
	 */
	static List<Map<String, String>> members(Call call)
	{
		return call.state.rows("Member", "BusinessAccount", call.session.business);
	}

	/**
	 * The caller's business's members that the condition (SQL text, or XML when xml) selects; a
	 * condition that cannot be read is refused.
	 */
	static List<Map<String, String>> select(Call call, String where, boolean xml) throws ServiceError
	{
		where = StringEscapeUtils.unescapeHtml4(where).trim();
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		if (where.length() == 0)
		{
			found.addAll(members(call));
			return found;
		}
		List<String[]> terms = xml ? fields(where) : likeTerms(where);
		for (Map<String, String> member : members(call))
		{
			boolean match = xml;
			for (String[] term : terms)
			{
				boolean holds = holds(member, term[0], term[1], term[2]);
				match = xml ? match && holds : match || holds;
			}
			if (match)
			{
				found.add(member);
			}
		}
		return found;
	}

	/**
	 * The members a bulk operation names: argument 0 the mode, argument 1 its condition.
	 */
	static List<Map<String, String>> targets(Call call) throws ServiceError
	{
		String mode = call.arg(0);
		String where = call.arg(1);
		if (mode.equals("1"))
		{
			List<Map<String, String>> found = new ArrayList<Map<String, String>>();
			for (String cardId : where.split(","))
			{
				Map<String, String> member = call.state.row("Member", "BusinessAccount", call.session.business, "CardId", cardId.trim());
				if (member != null)
				{
					found.add(member);
				}
			}
			return found;
		}
		if (mode.equals("2"))
		{
			return select(call, where.split(Pattern.quote(Seperator.RS()), -1)[0], false);
		}
		if (mode.equals("3"))
		{
			return select(call, where, true);
		}
		if (mode.equals("4"))
		{
			return select(call, "", false);
		}
		throw new ServiceError("操作模式有误");
	}

	/**
	 * The members named by a list of Guids separated by commas.
	 */
	static List<Map<String, String>> byGuids(Call call, String guids)
	{
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (String guid : guids.split(","))
		{
			Map<String, String> member = call.state.row("Member", "BusinessAccount", call.session.business, "Guid", guid.trim());
			if (member != null)
			{
				found.add(member);
			}
		}
		return found;
	}

	/**
	 * Whether the text is a list of Guids separated by commas.
	 */
	static boolean isGuidList(String text)
	{
		for (String item : text.split(","))
		{
			if (!GUID.matcher(item.trim()).matches())
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * The terms [column, "like", text] of the search field's SQL text.
	 */
	private static List<String[]> likeTerms(String where) throws ServiceError
	{
		List<String[]> terms = new ArrayList<String[]>();
		Matcher matcher = TERM.matcher(where);
		StringBuffer rest = new StringBuffer();
		while (matcher.find())
		{
			terms.add(new String[] { matcher.group(1), "like", matcher.group(2).replace("''", "'") });
			matcher.appendReplacement(rest, " ");
		}
		matcher.appendTail(rest);
		if (terms.isEmpty() || rest.toString().replaceAll("(?i)\\bor\\b|[()\\s]", "").length() > 0)
		{
			throw new ServiceError("查询条件有误");
		}
		return terms;
	}

	/**
	 * The fields [column, op, value] of a saved condition's XML.
	 */
	private static List<String[]> fields(String where) throws ServiceError
	{
		List<String[]> terms = new ArrayList<String[]>();
		try
		{
			NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(where))).getElementsByTagName("field");
			for (int i = 0; i < nodes.getLength(); i++)
			{
				Element field = (Element) nodes.item(i);
				terms.add(new String[] { field.getAttribute("name"), field.getAttribute("op"), field.getAttribute("value") });
			}
		}
		catch (Exception e)
		{
			throw new ServiceError("查询条件有误");
		}
		return terms;
	}

	private static boolean holds(Map<String, String> member, String column, String op, String value) throws ServiceError
	{
		String actual = member.get(column);
		if (actual == null)
		{
			throw new ServiceError("查询条件有误");
		}
		if (op.equals("like"))
		{
			return actual.toLowerCase().contains(value.toLowerCase());
		}
		int order;
		try
		{
			order = new BigDecimal(actual).compareTo(new BigDecimal(value));
		}
		catch (NumberFormatException e)
		{
			order = actual.compareTo(value);
		}
		if (op.equals("eq"))
		{
			return order == 0;
		}
		if (op.equals("ne"))
		{
			return order != 0;
		}
		if (op.equals("gt"))
		{
			return order > 0;
		}
		if (op.equals("lt"))
		{
			return order < 0;
		}
		throw new ServiceError("查询条件有误");
	}

	/**
	 * The text as a number not below zero; other text is refused with the message.
	 */
	static BigDecimal number(String text, String message) throws ServiceError
	{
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
	 * A column's number (empty is zero) plus the amount, as plain text with the given decimals.
	 */
	static String add(Map<String, String> row, String column, BigDecimal amount, int scale)
	{
		String text = row.get(column);
		BigDecimal old = text == null || text.trim().length() == 0 ? BigDecimal.ZERO : new BigDecimal(text.trim());
		return old.add(amount).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	static String now()
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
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
	 * Sends an SMS to the member now (recorded in SmsLog); a member without a mobile number gets
	 * none. Answers whether one was sent.
	 */
	static boolean sms(Call call, Map<String, String> member, String content, String memo)
	{
		String mobile = member.get("Mobile");
		if (mobile == null || mobile.length() == 0)
		{
			return false;
		}
		call.state.table("SmsLog").add(newRow("BusinessAccount", call.session.business, "MemberGuid", member.get("Guid"),
				"Mobile", mobile, "Content", content, "SendTime", now(), "Memo", memo));
		return true;
	}

	/**
	 * Records a timed sending, done later at the times the type and time give.
	 */
	static void plan(Call call, String kind, String content, String count, String dateTypeId, String alertTime)
	{
		call.state.table("SendPlan").add(newRow("BusinessAccount", call.session.business, "Kind", kind, "Mode", call.arg(0),
				"Where", call.arg(1), "Content", content, "Count", count, "DateTypeId", dateTypeId, "AlertTime", alertTime));
	}
}
