/*
 * Stand-in for the business backend: one RPC call as a handler sees it - the state, the caller's
 * session and the arguments, whichever transport brought it.
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Call
{
	public final State state;

	/** The caller's session; null only for actions that need none. */
	public final Session session;

	/** The socket the call came on, or null over HTTP. */
	public final TcpFront.Connection connection;

	/** The arguments as text (over TCP they travel as text; JSON values are turned to text). */
	private final List<String> args;

	/** The paid order whose kept call this is (see completing), or null for a client's call. */
	public final Map<String, String> order;

	Call(State state, Session session, TcpFront.Connection connection, List<String> args)
	{
		this(state, session, connection, args, null);
	}

	private Call(State state, Session session, TcpFront.Connection connection, List<String> args, Map<String, String> order)
	{
		this.state = state;
		this.session = session;
		this.connection = connection;
		this.args = args;
		this.order = order;
	}

	/** Keeps the arguments in the order (Arg0, Arg1 ...), so that the call can run again once the order is paid. */
	public void keep(Map<String, String> order)
	{
		for (int i = 0; i < args.size(); i++)
		{
			order.put("Arg" + i, args.get(i));
		}
	}

	/** The call kept in the paid order (see keep), run again in this call's session. */
	public Call completing(Map<String, String> order)
	{
		List<String> kept = new java.util.ArrayList<String>();
		while (order.containsKey("Arg" + kept.size()))
		{
			kept.add(order.get("Arg" + kept.size()));
		}
		return new Call(state, session, connection, kept, order);
	}

	/**
	 * Argument i, or "" when the call has fewer.
	 */
	public String arg(int i)
	{
		return i < args.size() ? args.get(i) : "";
	}

	/**
	 * Argument i as a whole number, or fallback when it is absent or not a number.
	 */
	public int intArg(int i, int fallback)
	{
		try
		{
			return (int) Double.parseDouble(arg(i));
		}
		catch (NumberFormatException e)
		{
			return fallback;
		}
	}

	/** The caller's business row. */
	public Map<String, String> business() throws ServiceError
	{
		return found(state.row("Business", "Account", session.business), "商家账号不存在");
	}

	/** The caller's user row. */
	public Map<String, String> user() throws ServiceError
	{
		return found(state.row("User", "BusinessAccount", session.business, "Account", session.user), "工号不存在");
	}

	/** The chain store the caller works in (the user's ChainStoreGuid). */
	public Map<String, String> store() throws ServiceError
	{
		return found(state.row("ChainStore", "BusinessAccount", session.business, "Guid", user().get("ChainStoreGuid")), "门店不存在");
	}

	/**
	 * Records a bill of the caller's business, store and user in the journal Bill, numbered by now
	 * and the journal's size, not undone; the caller adds the columns of its kind. Answers the row.
	 */
	public Map<String, String> bill(Date now, String billType, String memberGuid, String totalMoney, String totalPaid,
			String point, String meno) throws ServiceError
	{
		Map<String, String> bill = new LinkedHashMap<String, String>();
		bill.put("BillNumber", new SimpleDateFormat("yyyyMMddHHmmss").format(now) + String.format("%03d", state.table("Bill").size() + 1));
		bill.put("BusinessAccount", session.business);
		bill.put("ChainStoreGuid", user().get("ChainStoreGuid"));
		bill.put("BillType", billType);
		bill.put("MemberGuid", memberGuid);
		bill.put("TotalMoney", totalMoney);
		bill.put("TotalPaid", totalPaid);
		bill.put("Point", point);
		bill.put("UserAccount", session.user);
		bill.put("OperateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
		bill.put("UndoTime", "");
		bill.put("Meno", meno);
		state.table("Bill").add(bill);
		return bill;
	}

	/**
	 * Keeps on the bill its payment ways PaidMoney, PaidCard, PaidValue, PaidPoint, PaidCoupon,
	 * PaidThirdpay and PaidOther (as the hand-over and an undo count them), taken from the paid
	 * note's columns given in that order (an absent column is 0.00).
	 */
	public static void paidWays(Map<String, String> bill, Map<String, String> note, String... columns)
	{
		String[] ways = { "PaidMoney", "PaidCard", "PaidValue", "PaidPoint", "PaidCoupon", "PaidThirdpay", "PaidOther" };
		for (int i = 0; i < ways.length; i++)
		{
			String text = note.get(columns[i]) == null ? "" : note.get(columns[i]).trim();
			bill.put(ways[i], new java.math.BigDecimal(text.length() == 0 ? "0" : text).setScale(2, java.math.RoundingMode.HALF_UP).toPlainString());
		}
	}

	/**
	 * Adds a line to the bill's rows in BillGoods: the item's Guid and Name and the number; the
	 * caller adds the columns of its kind. Answers the row.
	 */
	public Map<String, String> line(Map<String, String> bill, String guid, String name, String number)
	{
		Map<String, String> line = new LinkedHashMap<String, String>();
		line.put("BillNumber", bill.get("BillNumber"));
		line.put("GoodsItemGuid", guid);
		line.put("Name", name);
		line.put("Number", number);
		state.table("BillGoods").add(line);
		return line;
	}

	private static Map<String, String> found(Map<String, String> row, String message) throws ServiceError
	{
		if (row == null)
		{
			throw new ServiceError(message);
		}
		return row;
	}
}
