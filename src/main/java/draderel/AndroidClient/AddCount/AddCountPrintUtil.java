/*
 * Builds the text lines of an add-count receipt from static fields and the static item list.
 * Callers fill these before calling getPrintData, and every instance shares them. getPrintData
 * first centres the business name, using fewer leading spaces the longer it is. It then adds the
 * bill, store, operator and operation lines, and one line per item with its name, count and money
 * while summing both totals. It ends with member details, remark, footer and time lines.
 */
package draderel.AndroidClient.AddCount;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import draderel.AndroidClient.Components.IPrintUtil;
import draderel.AndroidClient.tools.UtilTool;

public class AddCountPrintUtil implements IPrintUtil {
//	店铺名称，单据号
//	操作类型，操作员
//	计次时间
//	项目名称，次数

	public static String storeName;
	public static String billNumber;
	public static String opertion;
	public static String addCountTime;
	public static String businessName;
	public static String telephone;
    public static String memberCardNumber;
	public static String memberName;
	public static String meno;
	public static String billFooter;
	/**
	 * Each map needs the keys name, totalNumber and totalMoney. totalNumber must parse as an int
	 * and totalMoney as a double, or getPrintData throws.
	 */
	public static List<Map<String,String>>list=new ArrayList<Map<String,String>>();
	
	@Override
	public String[] getPrintData() {
		List<String> allList = new ArrayList<String>();
		// businessName must be non-null. Example: a 9-character name falls in the second branch
		// and gets 8 leading spaces.
		if (businessName.length() <= 8) {
			allList.add("          " + businessName);
		} else if (businessName.length() > 8 && businessName.length() <= 10) {
			allList.add("        " + businessName);
		} else if (businessName.length() > 10 && businessName.length() <= 14) {
			allList.add("      " + businessName);
		} else {
			allList.add("    " + businessName);
		}
		allList.add("单据号：" + billNumber);
		allList.add("店面：" + storeName);
		allList.add("联系电话：" + telephone);
		allList.add("操作员：" + opertion);
		allList.add("操作类型：[增加计次]");
		allList.add("消费项目 次数 金额");
		int totalCount = 0;
		double totalMoney = 0.00;
		for (int i = 0; i < list.size(); i++) {

			allList.add(list.get(i).get("name") + " "
					+ UtilTool.deductZeroAndPoint(list.get(i).get("totalNumber"))
					+ " "
					+ UtilTool.deductZeroAndPoint(list.get(i).get("totalMoney")));
			totalCount += Integer.parseInt(list.get(i).get("totalNumber"));
			totalMoney += Double.parseDouble(list.get(i).get("totalMoney"));
		}
		allList.add("合  计："
				+ UtilTool.deductZeroAndPoint(String.valueOf(totalCount))
				+ " "
				+ UtilTool.deductZeroAndPoint(String.format("%.2f", totalMoney)));
		allList.add("会员卡号：" + memberCardNumber);
		allList.add("会员姓名：" + memberName);
		allList.add("计次时间：" + addCountTime);
		allList.add("备    注：" + meno);
		// A null footer still yields an empty line, so the number of lines stays the same.
		if (billFooter != null) {
			allList.add(billFooter);
		} else {
			allList.add("");
		}
		allList.add("打印时间：" + addCountTime);
		String[] arr = new String[allList.size()];
		for (int i = 0; i < allList.size(); i++) {
			arr[i] = allList.get(i);
		}
		return arr;
	}

	@Override
	public String[] getPrintData(String plateNumber) {
		return null;
	}

}
