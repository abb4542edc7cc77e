/*
 * Builds the receipt lines for a gift exchange paid with points, reading only static fields that
 * must be set before getPrintData is called. Each entry in list becomes one row, and the
 * quantities and points are summed into a totals row. Member details, remaining points, the footer
 * and the print time follow in a fixed order.
 */
package draderel.AndroidClient.GiftExchange;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import draderel.AndroidClient.Components.IPrintUtil;
import draderel.AndroidClient.tools.UtilTool;

public class GiftExchangePrintUtil implements IPrintUtil {
	/**
	 * 用来存储用于打印的项目内容 礼品名称 数量 扣除积分
	 */
	public static List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	public static String billNumber;
	public static String storeName;
	public static String opertion;
	public static String telephone;
	public static String memberCardNumber;
	public static String memberName;
	public static String availablePoint;
	public static String exchangeTime;
	public static String meno;
	public static String businessName;
	public static String billFooter;

	@Override
	public String[] getPrintData() {
		List<String> allList = new ArrayList<String>();
		// businessName must be non-null; the same length bands as the other receipts set the
		// leading spaces, e.g. a 12-character name gets 6.
		if (businessName.length() <= 8) {
			allList.add("          " + businessName);
		}else if (businessName.length() > 8
				&&businessName.length() <= 10) {
			allList.add("        " + businessName);
		} else if (businessName.length() > 10
				&&businessName.length() <= 14) {
			allList.add("      " + businessName);
		} else{
			allList.add("    " + businessName);
		}

		allList.add("单据号：" + GiftExchangePrintUtil.billNumber);
		allList.add("店面：" + GiftExchangePrintUtil.storeName);
		allList.add("联系电话：" + GiftExchangePrintUtil.telephone);
		allList.add("操 作 员：" + GiftExchangePrintUtil.opertion);
		allList.add("操作类型：[礼品兑换]");

		allList.add("礼品名称 数量 扣除积分");

		int totalNumber = 0;
		double totalDeductPoint = 0.00;
		// Each map must hold string values under "name", "totalNumber" and "totalPoint"; the
		// numbers are parsed, so text that is not a number throws. For example,
		// {"name":"A","totalNumber":"2","totalPoint":"100"} prints "A  2  100.00" and adds 2 and
		// 100.0 to the totals.
		for (int i = 0; i < GiftExchangePrintUtil.list.size(); i++) {
			allList.add(GiftExchangePrintUtil.list.get(i).get("name") + "  "
					+ GiftExchangePrintUtil.list.get(i).get("totalNumber")
					+ "  "
					+ String.format("%.2f",Double.parseDouble(GiftExchangePrintUtil.list.get(i).get(
							"totalPoint"))));
			totalNumber = totalNumber
					+ Integer.parseInt(GiftExchangePrintUtil.list.get(i).get(
							"totalNumber"));
			totalDeductPoint = totalDeductPoint
					+ Double.parseDouble(GiftExchangePrintUtil.list.get(i).get(
							"totalPoint"));
		}

		// The quantity total prints as an integer and the point total with two decimals.
		allList.add("合    计：  " + totalNumber + "   " +String.format("%.2f", totalDeductPoint));
		allList.add("会员卡号："
				+ GiftExchangePrintUtil.memberCardNumber);
		allList.add("会员姓名："
				+ GiftExchangePrintUtil.memberName);
		allList.add("剩余积分："
				+ UtilTool.deductZeroAndPoint(GiftExchangePrintUtil.availablePoint));
		allList.add("兑换时间："
				+ GiftExchangePrintUtil.exchangeTime);
		allList.add("备    注：" +
				GiftExchangePrintUtil.meno);
		// A null footer becomes an empty line, so the line count does not change.
		if (GiftExchangePrintUtil.billFooter!=null) {
			allList.add(GiftExchangePrintUtil.billFooter);
		} else {
			allList.add("");
		}
		// The print time line reuses exchangeTime.
		allList.add("打印时间："
				+ GiftExchangePrintUtil.exchangeTime);
		String[] arr = new String[allList.size()];
		for (int i = 0; i < allList.size(); i++) {
			arr[i] = allList.get(i);
		}
		return arr;
	}

	@Override
	public String[] getPrintData(String id) {
		return null;
	}

}
