/*
 * Stand-in for the business backend: GiftExchange/DoExchange, gifts exchanged for a member's
 * points.
 */
package backend.giftexchange;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import backend.Call;
import backend.RpcAction;
import draderel.AndroidClient.Components.Communication.DataRecord;

/**
 * Arguments: the member's Guid, the member's password, record of the lines (GiftId, GiftNumber,
 * Meno, ...). Each line costs the gift's own Point times its quantity. Takes the points from the
 * member's EnablePoint and the quantities from the gifts' Number, records a bill (BillType 7,
 * GiftCount the number of lines) in the journal Bill with a line per gift (BillGoods: GiftGuid,
 * Name, Number, Point the line's points) and answers ["true", message, bill number];
 * ["false", message] when the member or a gift is not the business's, a quantity is not above
 * zero, the business asks for the password (GiftExchangeNeedPwd) and it is wrong, a gift has too
 * little stock and the business does not allow that (GiftZeroStockExchange), or the member has too
 * few points.
 */
public class DoExchange implements RpcAction
{
	static final String BILL_TYPE = "7";

	@Override
	public Object[] run(Call call) throws Exception
	{
		String business = call.session.business;
		Map<String, String> member = call.state.row("Member", "BusinessAccount", business, "Guid", call.arg(0).trim());
		if (member == null)
		{
			return new Object[] { "false", "会员不存在！" };
		}
		Map<String, String> parameter = call.state.row("Parameter", "BusinessAccount", business);
		if (flag(parameter, "GiftExchangeNeedPwd")
				&& !call.arg(1).equals(member.get("Password") == null ? "" : member.get("Password")))
		{
			return new Object[] { "false", "会员密码错误！" };
		}
		DataRecord lines = DataRecord.Parse(call.arg(2));
		if (lines.getRows().isEmpty())
		{
			return new Object[] { "false", "请添加要兑换的礼品!" };
		}
		BigDecimal total = BigDecimal.ZERO;
		StringBuilder meno = new StringBuilder();
		for (Map<String, String> line : lines.getRows())
		{
			Map<String, String> gift = call.state.row("Gift", "BusinessAccount", business, "Guid", line.get("GiftId"));
			if (gift == null)
			{
				return new Object[] { "false", "礼品不存在！" };
			}
			int quantity = (int) number(line.get("GiftNumber"));
			if (quantity <= 0)
			{
				return new Object[] { "false", "兑换数量必须大于0" };
			}
			if (number(gift.get("Number")) < quantity && !flag(parameter, "GiftZeroStockExchange"))
			{
				return new Object[] { "false", gift.get("Name") + "库存不足！" };
			}
			total = total.add(new BigDecimal(gift.get("Point")).multiply(BigDecimal.valueOf(quantity)));
			String memo = line.get("Meno") == null ? "" : line.get("Meno").trim();
			if (memo.length() > 0)
			{
				meno.append(meno.length() > 0 ? ";" : "").append(memo);
			}
		}
		String have = member.get("EnablePoint");
		BigDecimal left = (have == null || have.length() == 0 ? BigDecimal.ZERO : new BigDecimal(have)).subtract(total);
		if (left.signum() < 0)
		{
			return new Object[] { "false", "会员可用积分不足！" };
		}
		member.put("EnablePoint", left.stripTrailingZeros().toPlainString());
		Map<String, String> bill = call.bill(new Date(), BILL_TYPE, member.get("Guid"), "0", "0", total.stripTrailingZeros().toPlainString(), meno.toString());
		bill.put("GiftCount", String.valueOf(lines.getRows().size()));
		for (Map<String, String> line : lines.getRows())
		{
			Map<String, String> gift = call.state.row("Gift", "BusinessAccount", business, "Guid", line.get("GiftId"));
			long quantity = (long) number(line.get("GiftNumber"));
			gift.put("Number", String.valueOf((long) number(gift.get("Number")) - quantity));
			Map<String, String> exchanged = call.line(bill, "", gift.get("Name"), String.valueOf(quantity));
			exchanged.put("GiftGuid", gift.get("Guid"));
			exchanged.put("Point", new BigDecimal(gift.get("Point")).multiply(BigDecimal.valueOf(quantity)).stripTrailingZeros().toPlainString());
		}
		return new Object[] { "true", "兑换成功！", bill.get("BillNumber") };
	}

	static SimpleDateFormat time()
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	/** Whether the Parameter row's field is "true" (absent is false). */
	static boolean flag(Map<String, String> parameter, String name)
	{
		return parameter != null && "true".equalsIgnoreCase(parameter.get(name));
	}

	/** The text as a number; 0 when empty. */
	static double number(String text)
	{
		return text == null || text.trim().length() == 0 ? 0 : Double.parseDouble(text.trim());
	}
}
