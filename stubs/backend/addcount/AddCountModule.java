/*
 * Stand-in for the business backend: the actions of adding counts (增加计次) and what adding
 * counts by a rule (规则充次) shares with it.
 */
package backend.addcount;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import backend.Call;
import backend.Registry;
import backend.cashier.CashierModule;

/**
 * Adding counts raises the member's rows of MemberCount (the table CountConsume lowers), takes
 * what was paid from stored value and points, and is recorded in the bill journal Bill as BillType
 * 4 (增加计次).
 */
public class AddCountModule
{
	public static final String BILL_TYPE = "4";

	public static void register(Registry registry)
	{
		registry.add("AddCount/GetGoodsItemPrice_New", new GetGoodsItemPrice(false));
		registry.add("AddCount/GetGoodsItemPrice_New_Guid", new GetGoodsItemPrice(true));
		registry.add("AddCount/GetPositionsAndStaffs", new GetPositionsAndStaffs());
		registry.add("AddCount/CheckIsRepeat", new CheckIsRepeat());
		AddCountNoteForCoupon add = new AddCountNoteForCoupon();
		registry.add(AddCountNoteForCoupon.KIND, add);
		CashierModule.completion(AddCountNoteForCoupon.KIND, CashierModule.rerun(add, 2));
		registry.add("AddCount/AddCountPrintAndroidPos", new AddCountPrintAndroidPos());
	}

	public static BigDecimal number(String text)
	{
		return text == null || text.trim().length() == 0 ? BigDecimal.ZERO : new BigDecimal(text.trim());
	}

	public static String plain(BigDecimal number)
	{
		return number.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/**
	 * Why the paid note (OldTotalMoney, TotalPaid, paidMoney, paidValue, paidPoint, thirdPaid ...)
	 * cannot be taken from the member, or null: stored value and points (paidPoint in yuan,
	 * PointPerYuan points each) must be held.
	 */
	public static String refusal(Call call, Map<String, String> member, Map<String, String> paid)
	{
		if (number(paid.get("paidValue")).compareTo(number(member.get("EnableValue"))) > 0)
		{
			return "储值余额不足！";
		}
		if (points(call, paid).compareTo(number(member.get("EnablePoint"))) > 0)
		{
			return "可用积分不足！";
		}
		return null;
	}

	/** Takes the stored value and the points of the paid note from the member (see refusal). */
	public static void pay(Call call, Map<String, String> member, Map<String, String> paid)
	{
		member.put("EnableValue", plain(number(member.get("EnableValue")).subtract(number(paid.get("paidValue")))));
		member.put("EnablePoint", number(member.get("EnablePoint")).subtract(points(call, paid)).stripTrailingZeros().toPlainString());
	}

	private static BigDecimal points(Call call, Map<String, String> paid)
	{
		Map<String, String> parameter = call.state.row("Parameter", "BusinessAccount", call.session.business);
		return number(paid.get("paidPoint")).multiply(number(parameter == null ? null : parameter.get("PointPerYuan")));
	}

	/**
	 * Adds count counts of the goods item, valid until durationTime ("" for no end), to the bill's
	 * member's row of MemberCount for that item and end (a new row when there is none; it is Limited,
	 * see countconsume.CutCountConsumeNew), and records
	 * them as the bill's line (BillGoods: MemberCountGuid the row, CountChange the counts added).
	 */
	public static void raise(Call call, Map<String, String> bill, Map<String, String> goods, int count, String durationTime)
	{
		String memberGuid = bill.get("MemberGuid");
		Map<String, String> row = call.state.row("MemberCount", "MemberGuid", memberGuid, "GoodsItemGuid", goods.get("Guid"), "DurationTime",
				durationTime);
		if (row == null)
		{
			row = new LinkedHashMap<String, String>();
			row.put("MemberGuid", memberGuid);
			row.put("GoodsItemGuid", goods.get("Guid"));
			row.put("GoodsItemName", goods.get("Name"));
			row.put("Count", "0");
			row.put("DurationTime", durationTime);
			call.state.table("MemberCount").add(row);
		}
		row.putIfAbsent("Guid", UUID.randomUUID().toString());
		row.put("Count", String.valueOf(Integer.parseInt(row.get("Count")) + count));
		row.put("Limited", "True");
		Map<String, String> line = call.line(bill, goods.get("Guid"), goods.get("Name"), String.valueOf(count));
		line.put("MemberCountGuid", row.get("Guid"));
		line.put("CountChange", String.valueOf(count));
	}

	/**
	 * Records the member's bill (BillType 4) in Bill with the points it earns, which the member
	 * gets, and the payment ways of the paid note (see refusal; its meno is the bill's); items is
	 * the number of items it added.
	 */
	public static Map<String, String> bill(Call call, Map<String, String> member, BigDecimal total, BigDecimal paid, BigDecimal point,
			int items, Map<String, String> note) throws Exception
	{
		String points = point.stripTrailingZeros().toPlainString();
		String meno = note.get("meno");
		Map<String, String> bill = call.bill(new Date(), BILL_TYPE, member.get("Guid"), plain(total), plain(paid), points, meno == null ? "" : meno);
		Call.paidWays(bill, note, "paidMoney", "cardMoney", "paidValue", "paidPoint", "paidCoupon", "thirdPaid", "otherMoney");
		member.put("EnablePoint", number(member.get("EnablePoint")).add(point).stripTrailingZeros().toPlainString());
		bill.put("ItemCount", String.valueOf(items));
		return bill;
	}

	/**
	 * The answer of a call whose paid note has a part through an outside card app or wallet
	 * (thirdPaid, thirdPayType), or null when it has none or the call completes its paid order:
	 * the call is held in an unpaid order of Kind kind (see CashierModule.hold), [True, order
	 * number, "", "", order number, the code a wallet shows, time].
	 */
	public static Object[] held(Call call, String kind, Map<String, String> member, Map<String, String> paid, BigDecimal total)
			throws Exception
	{
		if (number(paid.get("thirdPaid")).signum() <= 0 || call.order != null)
		{
			return null;
		}
		Map<String, String> sale = new LinkedHashMap<String, String>();
		sale.put("MemberGuid", member.get("Guid"));
		sale.put("TotalMoney", plain(total));
		sale.put("TotalPaid", plain(number(paid.get("TotalPaid"))));
		sale.put("PaidMoney", plain(number(paid.get("paidMoney"))));
		sale.put("PaidValue", plain(number(paid.get("paidValue"))));
		sale.put("PaidPoint", plain(number(paid.get("paidPoint"))));
		sale.put("PaidThirdpay", plain(number(paid.get("thirdPaid"))));
		sale.put("ThirdpayType", paid.get("thirdPayType") == null ? "" : paid.get("thirdPayType").trim());
		sale.put("Meno", paid.get("meno") == null ? "" : paid.get("meno"));
		Map<String, String> order = CashierModule.hold(call, kind, sale);
		return new Object[] { "True", order.get("OrderNo"), "", "", order.get("OrderNo"), order.get("CodeUrl"), order.get("OrderTime") };
	}

	/** The answer of a recorded bill: [True, message, bill number, "", "", "", time]. */
	public static Object[] done(Map<String, String> bill)
	{
		return new Object[] { "True", "操作成功", bill.get("BillNumber"), "", "", "", bill.get("OperateTime") };
	}

	/** The answer of a refused call: [False, message, "", "", "", "", ""]. */
	public static Object[] refused(String message)
	{
		return new Object[] { "False", message, "", "", "", "", "" };
	}
}
