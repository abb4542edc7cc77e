/*
 * Builds the printed receipt for a rule-based count top-up as an array of text lines, one per row.
 * Callers fill the static fields and the static item list before calling getPrintData, which reads
 * them in a fixed order: header, shop and operator, one row per item with running totals, member
 * details, note, footer and print time. businessName must be non-null because its length chooses
 * the header indent.
 */
package draderel.AndroidClient.AddRuleCount;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import draderel.AndroidClient.Components.IPrintUtil;

/**
 * 规则充次:打印 类
 * 
 */
public class AddRuleCountPrintUtil implements IPrintUtil {

	public static String businessName;// 打印时 商家名称
	public static String storeName;// 门店名称
	public static String telephone;// 联系电话
	public static String opertion;// 操作员
	public static String memberCardNumber; // 会员卡号
	public static String memberName;// 会员姓名
	public static String billNumber;// 单据号
	public static String countTime;// 计次时间
	public static String meno; // 备注
	public static String billFooter;//小票页脚信息

	/**
	 * Each map is one receipt row, read by the keys itemName, totalCount and totalMoney; the list
	 * is static and is not cleared here.
	 */
	public static List<Map<String, String>> list = new ArrayList<Map<String, String>>();

	@Override
	public String[] getPrintData() {
		List<String> allList = new ArrayList<String>();

		// The indent shrinks as the name grows: a 6-character name gets 10 spaces, 9 gets 8, 12
		// gets 6 and 15 or more gets 4.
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
        allList.add("操作类型：" + "[规则充次]");   
		allList.add("消费项目 次数 金额");
		double totalCount = 0d;
		double totalMoney = 0d;
		// 打印 项目明细 
		for (int i = 0; i < list.size(); i++) {
			// The count is parsed as an int here, so a value such as "2.5" throws. The row below
			// reparses the same value as a double, so "3" prints as 3.00.
			totalCount += Integer.parseInt(list.get(i).get("totalCount"));
			totalMoney += Double.parseDouble(list.get(i).get("totalMoney"));
			allList.add(list.get(i).get("itemName") + "  " + String.format("%.2f", Double.parseDouble(list.get(i).get("totalCount")))
					+ "  " + String.format("%.2f", Double.parseDouble(list.get(i).get("totalMoney"))));
		}
		// 合计
		allList.add("合    计：" + String.format("%.2f", totalCount) + "  " + String.format("%.2f", totalMoney));
		allList.add("会员卡号：" + memberCardNumber);
		allList.add("会员姓名：" + memberName);
		allList.add("计次时间：" + countTime);
		allList.add("备    注：" + meno);
		// When there is no footer, a blank line keeps the print-time line in the same place.
		if(billFooter !=null)allList.add(billFooter); //打印页脚信息
		else allList.add("");
		// The print time reuses countTime rather than reading the clock.
		allList.add("打印时间：" + countTime);
		String[] arr = new String[allList.size()];
		for (int i = 0; i < allList.size(); i++) {
			arr[i] = allList.get(i);
		}
		return arr;
	}

	@Override
	public String[] getPrintData(String type) {
		return null;
	}

}
