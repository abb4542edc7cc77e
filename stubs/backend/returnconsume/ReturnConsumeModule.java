/*
 * Stand-in for the business backend: the customer returns (顾客退货) module, with the BusinessCenter
 * and BillManagement look-ups its screens call.
 */
package backend.returnconsume;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.Registry;

/**
 * A consume bill (Bill, BillType 6) keeps its goods lines in BillGoods (BillNumber, GoodsItemGuid,
 * Name, Number, OldPrice, PaidMoney, as MemberConsume/CompleteConsume records them); a line's Id is
 * its place among the bill's lines (1, 2 ...). A return is recorded in Bill as a bill of BillType 8
 * whose OldBillNumber names the consume bill returned.
 */
public class ReturnConsumeModule
{
	static final String CONSUME = "6";

	static final String RETURN = "8";

	public static void register(Registry registry)
	{
		registry.add("ReturnConsume/GetReturnGoodsNoteByGuid", new GetReturnGoodsNoteByGuid());
		registry.add("ReturnConsume/GetReturnConsumeItem", new GetReturnConsumeItem());
		registry.add("ReturnConsume/CheckReturnConsume", new CheckReturnConsume());
		registry.add("ReturnConsume/ReturnGoodNote_New", new ReturnGoodNote_New());
		registry.add("ReturnConsume/GetAllReturn", new GetAllReturn());
		registry.add("ReturnConsume/GetMoneyToPointRate", new GetMoneyToPointRate());
		registry.add("ReturnConsume/ReturnConsumePrintAndroidPos", new ReturnConsumePrintAndroidPos());
		registry.add("BusinessCenter/GetConsumeDetail_Batch", new GetConsumeDetail_Batch());
		registry.add("BillManagement/GetUndoBillDataByBillNumber", new GetUndoBillDataByBillNumber());
	}

	/** The caller's consume bill of that number, or null. */
	static Map<String, String> consume(Call call, String billNumber)
	{
		return call.state.row("Bill", "BusinessAccount", call.session.business, "BillNumber", billNumber.trim(), "BillType", CONSUME);
	}

	/** The return recorded for the consume bill of that number, or null. */
	static Map<String, String> returnOf(Call call, String billNumber)
	{
		return call.state.row("Bill", "BusinessAccount", call.session.business, "BillType", RETURN, "OldBillNumber", billNumber.trim());
	}

	/** The goods lines of the bill of that number. */
	static List<Map<String, String>> lines(Call call, String billNumber)
	{
		return call.state.rows("BillGoods", "BillNumber", billNumber.trim());
	}

	static boolean undone(Map<String, String> bill)
	{
		return bill.get("UndoTime") != null && bill.get("UndoTime").length() > 0;
	}

	/** Points given for one yuan paid by points: the business's Parameter PointPerYuan. */
	static BigDecimal pointPerYuan(Call call)
	{
		Map<String, String> parameter = call.state.row("Parameter", "BusinessAccount", call.session.business);
		return number(parameter == null ? null : parameter.get("PointPerYuan"));
	}

	/** The parts of the bill's paid total: cash, stored value, points (in yuan). */
	static BigDecimal[] paid(Map<String, String> bill)
	{
		BigDecimal value = number(bill.get("PaidValue"));
		BigDecimal point = number(bill.get("PaidPoint"));
		BigDecimal cash = bill.get("PaidMoney") != null ? number(bill.get("PaidMoney"))
				: number(bill.get("TotalPaid")).subtract(value).subtract(point);
		return new BigDecimal[] { cash, value, point };
	}

	static BigDecimal number(String text)
	{
		return text == null || text.trim().length() == 0 ? BigDecimal.ZERO : new BigDecimal(text.trim());
	}

	static String money(BigDecimal value)
	{
		return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	static String points(BigDecimal value)
	{
		return value.signum() == 0 ? "0" : value.stripTrailingZeros().toPlainString();
	}

	static String text(String value)
	{
		return value == null ? "" : value;
	}
}
