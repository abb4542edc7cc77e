/*
 * Builds the point-deduction receipt as text lines from static fields that MainAct fills before
 * opening the print preview, so the fields hold whatever the last deduction set. The brand name
 * comes first, indented less as it grows longer, followed by labelled lines, the footer and the
 * print time.
 */
package draderel.AndroidClient.PointDeduct;

import java.util.ArrayList;
import java.util.List;

import draderel.AndroidClient.Components.IPrintUtil;
import draderel.AndroidClient.tools.UtilTool;

/**
 * 积分扣除打印类
 */
public class PointDeductPrintUtil implements IPrintUtil {
	public static String telephone;// 店面电话
	public static String businessName;// 品牌名称
	public static String billFooter;// 单据底部信息
	public static String billNumber; // 单据号
	public static String storeName;// 店面
	public static String operation;// 操作员
	public static String memberCardNumber;// 会员卡号
	public static String memberName;// 会员姓名
	public static String deductPoint;// 扣除积分
	public static String availablePoint;// 可用积分
	public static String meno;// 备注
	public static String operationTime;// 打印时间

	@Override
	public String[] getPrintData() {
		List<String> strPrintData = new ArrayList<String>();
		// The indent is 10 spaces up to 8 characters, 8 for 9 to 10, 6 for 11 to 14 and 4 beyond,
		// so a 12-character name gets 6 spaces.
		if (businessName.length() <= 8) {
			strPrintData.add("          " + businessName);
		} else if (businessName.length() > 8 && businessName.length() <= 10) {
			strPrintData.add("        " + businessName);
		} else if (businessName.length() > 10 && businessName.length() <= 14) {
			strPrintData.add("      " + businessName);
		} else {
			strPrintData.add("    " + businessName);
		}
		
		strPrintData.add("单据号：" + billNumber);
		strPrintData.add("店面：" + storeName);
		strPrintData.add("联系电话：" + telephone);
		strPrintData.add("操作员：" + operation);
		strPrintData.add("操作类型：[积分扣除]");
		strPrintData.add("会员卡号：" + memberCardNumber);
		strPrintData.add("会员姓名：" + memberName);
		strPrintData.add("扣除积分：" + UtilTool.deductZeroAndPoint(deductPoint));
		strPrintData.add("可用积分：" + UtilTool.deductZeroAndPoint(availablePoint));
		strPrintData.add("操作时间：" + operationTime);
		strPrintData.add("备注：" + meno);
		// A null footer still yields an empty line, so the receipt always has 14 lines.
		if (billFooter != null) {
			strPrintData.add(billFooter);
		} else {
			strPrintData.add("");
		}
		// The print-time line repeats operationTime, the same value as the operate-time line.
		strPrintData.add("打印时间：" + operationTime);

		String[] myStrData = new String[strPrintData.size()];
		for (int i = 0; i < strPrintData.size(); i++) {
			myStrData[i] = strPrintData.get(i);
		}
		return myStrData;

	}

	@Override
	public String[] getPrintData(String type) {
		return null;
	}

}
