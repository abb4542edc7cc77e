/*
 * Stand-in for the business backend: the mobile-payment cashier (Cashier/Pay, the wallet order's
 * status, the member looked up by mobile) and the bank-card orders of Lakala.
 */
package backend.cashier;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import backend.Call;
import backend.Registry;
import backend.ServiceError;

/**
 * A payment through an outside wallet or card terminal is an order in the table PayOrder
 * (OrderNo, BusinessAccount, ChainStoreGuid, UserAccount, MemberGuid, TotalMoney, TotalPaid,
 * PaidMoney, PaidValue, PaidPoint, PaidThirdpay, ThirdpayType, PayCode, Meno, OrderTime, Status,
 * Message, BillNumber). Status "0" is unpaid; only the outside party (in tests: the test) sets
 * it to "1" (paid) or "2" (failed). A sale is recorded in Bill once it is paid.
 */
public class CashierModule
{
	/** A sale of the cashier is a plain sale in the bill journal (快速消费). */
	static final String BILL_TYPE = "1";

	public static void register(Registry registry)
	{
		registry.add("Cashier/Pay", new Pay());
		registry.add("Cashier/GetOrderStatus", new GetOrderStatus());
		registry.add("Cashier/ValidateMobile", new ValidateMobile());
		registry.add("Lakala/GetLakalaJson", new GetLakalaJson());
		registry.add("Lakala/PayCompleted", new PayCompleted());
	}

	static BigDecimal number(String text)
	{
		try
		{
			return new BigDecimal(text == null ? "" : text.trim());
		}
		catch (NumberFormatException e)
		{
			return BigDecimal.ZERO;
		}
	}

	static String plain(BigDecimal number)
	{
		return number.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	static String now()
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** What a paid order of a module that sells something else than a plain sale does once paid. */
	public interface Completion
	{
		/** Does what the order (its Kind) pays for and records its bill; answers the bill number. */
		String complete(Call call, Map<String, String> order) throws Exception;
	}

	/** The completions by the order's Kind; an order without one is a plain sale (see bill). */
	static final Map<String, Completion> COMPLETIONS = new java.util.HashMap<String, Completion>();

	public static void completion(String kind, Completion completion)
	{
		COMPLETIONS.put(kind, completion);
	}

	/**
	 * Opens the unpaid order (Status "0") of a sale a module hands to an outside card app or wallet:
	 * the sale's MemberGuid, TotalMoney, TotalPaid, PaidMoney, PaidValue, PaidPoint, PaidThirdpay,
	 * ThirdpayType and Meno. Answers the order (OrderNo, OrderTime, CodeUrl: the code a wallet shows ...).
	 */
	public static Map<String, String> openOrder(Call call, Map<String, String> sale) throws ServiceError
	{
		java.util.List<Map<String, String>> orders = call.state.table("PayOrder");
		Map<String, String> order = new LinkedHashMap<String, String>(sale);
		order.put("OrderNo", "P" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", orders.size() + 1));
		order.put("BusinessAccount", call.session.business);
		order.put("ChainStoreGuid", call.user().get("ChainStoreGuid"));
		order.put("UserAccount", call.session.user);
		order.put("PayCode", "");
		order.put("OrderTime", now());
		order.put("Status", "0");
		order.put("Message", "");
		order.put("BillNumber", "");
		order.put("CodeUrl", "pay://" + call.session.business + "/" + order.get("ThirdpayType") + "/" + order.get("OrderNo"));
		orders.add(order);
		return order;
	}

	/**
	 * Opens the order (see openOrder) of an action whose third-party part is unpaid, of Kind kind
	 * and keeping the call: nothing is recorded until it is paid, when the completion of kind (see
	 * rerun) finishes the call.
	 */
	public static Map<String, String> hold(Call call, String kind, Map<String, String> sale) throws ServiceError
	{
		Map<String, String> order = openOrder(call, sale);
		order.put("Kind", kind);
		call.keep(order);
		return order;
	}

	/**
	 * The completion of an action's held call (see hold): runs it again through action, the call's
	 * order set, and answers the bill number at answer[billAt]; the action's refusal refuses it.
	 */
	public static Completion rerun(final backend.RpcAction action, final int billAt)
	{
		return (call, order) -> {
			Object[] answer = action.run(call.completing(order));
			if (!Boolean.parseBoolean(String.valueOf(answer[0])))
			{
				throw new ServiceError(String.valueOf(answer[1]));
			}
			return String.valueOf(answer[billAt]);
		};
	}

	/**
	 * Records the paid order, once: what its Kind pays for (see Completion), else the plain sale
	 * (see bill). Answers the bill number.
	 */
	static String finish(Call call, Map<String, String> order) throws Exception
	{
		if (order.get("BillNumber") == null || order.get("BillNumber").length() == 0)
		{
			Completion completion = COMPLETIONS.get(order.get("Kind"));
			order.put("BillNumber", completion == null ? bill(call, order) : completion.complete(call, order));
		}
		return order.get("BillNumber");
	}

	/**
	 * Records the paid sale of the order (or of a cash payment) in Bill: takes the stored value and
	 * the points' worth from the member and gives the member the points the level earns on the
	 * money paid, and keeps its payment ways (PaidMoney, PaidValue, PaidPoint, PaidThirdpay). Answers
	 * the bill number; throws when the member can't pay that.
	 */
	static String bill(Call call, Map<String, String> sale) throws ServiceError
	{
		String memberGuid = sale.get("MemberGuid") == null ? "" : sale.get("MemberGuid");
		BigDecimal value = number(sale.get("PaidValue"));
		BigDecimal pointMoney = number(sale.get("PaidPoint"));
		BigDecimal earned = BigDecimal.ZERO;
		if (memberGuid.length() > 0)
		{
			Map<String, String> member = call.state.row("Member", "BusinessAccount", call.session.business, "Guid", memberGuid);
			if (member == null)
			{
				throw new ServiceError("会员不存在");
			}
			Map<String, String> parameter = call.state.row("Parameter", "BusinessAccount", call.session.business);
			BigDecimal points = pointMoney.multiply(number(parameter == null ? "" : parameter.get("PointPerYuan")));
			BigDecimal enableValue = number(member.get("EnableValue"));
			BigDecimal enablePoint = number(member.get("EnablePoint"));
			if (enableValue.compareTo(value) < 0)
			{
				throw new ServiceError("储值余额不足");
			}
			if (enablePoint.compareTo(points) < 0)
			{
				throw new ServiceError("可用积分不足");
			}
			Map<String, String> group = call.state.row("MemberGroup", "Guid", member.get("MemberGroupGuid"));
			BigDecimal money = number(sale.get("TotalPaid")).subtract(value).subtract(pointMoney);
			if (group != null && money.signum() > 0)
			{
				earned = money.multiply(number(group.get("PointRate"))).setScale(2, BigDecimal.ROUND_HALF_UP);
			}
			member.put("EnableValue", plain(enableValue.subtract(value)));
			member.put("EnablePoint", enablePoint.subtract(points).add(earned).stripTrailingZeros().toPlainString());
		}
		Map<String, String> bill = call.bill(new Date(), BILL_TYPE, memberGuid, plain(number(sale.get("TotalMoney"))), plain(number(sale.get("TotalPaid"))),
				earned.stripTrailingZeros().toPlainString(), sale.get("Meno") == null ? "" : sale.get("Meno"));
		for (String way : new String[] { "PaidMoney", "PaidValue", "PaidPoint", "PaidThirdpay" })
		{
			bill.put(way, plain(number(sale.get(way))));
		}
		return bill.get("BillNumber");
	}
}
