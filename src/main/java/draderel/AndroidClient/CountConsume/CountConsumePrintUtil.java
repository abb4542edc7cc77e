/*
 * Builds the receipt text for a count-based consumption as an array of lines, one printed line
 * each. getPrintData reads only this class's static fields, so callers must fill them before
 * calling it. The lines come in a fixed order: a padded business name, then bill and operator
 * details, one row per deducted item, a totals row, member details, the footer and the print time.
 */
package draderel.AndroidClient.CountConsume;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import draderel.AndroidClient.Components.IPrintUtil;

public class CountConsumePrintUtil implements IPrintUtil{

	public static String businessName;
	public static String billNumber;
	public static String storeName;
	public static String telephone;
	public static String opertion;
	public static String countTime;
	public static String meno;
	public static String memberCardNumber;
	public static String memberName;
	public static String billFooter;
	
	/**
	 * 存储要打印的项目
	 */
	public static List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * 存储各消费项目的剩余次数  项目名称  剩余
	 */
	public static List<Map<String, Integer>> allTotalNumberList = new ArrayList<Map<String,Integer>>();
	/**
	 * 存储扣除的消费项  项目名称  扣除
	 */
	public static List<Map<String, Integer>> totalCutList = new ArrayList<Map<String,Integer>>();
	@Override
	public String[] getPrintData() {
		List<String> allList = new ArrayList<String>();
		// businessName must be non-null, since length() is called on it; shorter names get more
		// leading spaces to roughly center them, e.g. a 9-character name falls in the 9–10 band
		// and gets 8 spaces.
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

		allList.add("单据号：" + billNumber);
		allList.add("店面：" + storeName);
		allList.add("联系电话：" + telephone);
		allList.add("操作员：" + opertion);
		allList.add("操作类型：[计次消费]");

		allList.add("消费项目 扣除 剩余");
		
		// The deducted counts are stored as Integer but summed as double so they can be printed
		// with "%.2f"; remaining counts stay integers.
		double totalCut = 0.00;
		int totalRemaining = 0;
		// totalCutList and allTotalNumberList are read as parallel lists: entry i of each must
		// hold the same item names, because each item's remaining count is looked up by name in
		// the matching map, and a missing name would fail when the null is unboxed. For example,
		// cut {"A":1} with remaining {"A":4} prints "A    1.00    4" and adds 1.0 and 4 to the
		// totals.
		for (int i = 0; i < CountConsumePrintUtil.totalCutList.size(); i++) {
			for (Iterator<String> it = CountConsumePrintUtil.totalCutList.get(i).keySet().iterator(); it.hasNext(); ) {
				String itemName = it.next();
				double cutCount = CountConsumePrintUtil.totalCutList.get(i).get(itemName);
				totalCut += cutCount;
				int remainingCount = CountConsumePrintUtil.allTotalNumberList.get(i).get(itemName);
				totalRemaining += remainingCount;
				allList.add( String.valueOf(itemName)  +"    " +String.format("%.2f", cutCount) +"    "+remainingCount);
			}
		}
		
		allList.add("合    计：  " +String.format("%.2f", totalCut) +"  "+totalRemaining);
		allList.add("会员卡号：" + CountConsumePrintUtil.memberCardNumber);
		allList.add("会员姓名：" + CountConsumePrintUtil.memberName);
		allList.add("计次时间：" + CountConsumePrintUtil.countTime);
		allList.add("备    注："+CountConsumePrintUtil.meno);
		// A null footer is replaced by an empty line, so the receipt keeps the same number of
		// lines either way.
		if (CountConsumePrintUtil.billFooter!=null) {
			allList.add(CountConsumePrintUtil.billFooter);
		} else {
			allList.add("");
		}
		
		// The print time line reuses countTime rather than reading a clock.
		allList.add("打印时间：" + CountConsumePrintUtil.countTime);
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
