package draderel.AndroidClient.ValueConsume;

import java.util.ArrayList;
import java.util.List;

import draderel.AndroidClient.Components.IPrintUtil;
import draderel.AndroidClient.tools.UtilTool;

/**
 * 储值扣费:打印类
 */
public class ValueConsumePrintUtil implements IPrintUtil {

	/**
	 * Static, so one set of values is shared by every print. MainAct writes them before opening
	 * the print screen; businessName must be non-null.
	 */
	public static String businessName;// 商家名称
	public static String billNumber;// 单据号
	public static String storeName;// 店面
	public static String telephone;// 联系电话
	public static String opertion;// 操作员
	public static String memberCardNumber;// 会员卡号
	public static String memberName;// 会员姓名
	public static String deductValue;// 扣除储值
	public static String overValue;// 剩余储值
	public static String getPoint;// 获得积分
	public static String deductTime;// 扣费时间
	public static String meno;// 备注
	public static String billFooter;// 单据底部信息

	@Override
	public String[] getPrintData() {
		List<String> list = new ArrayList<String>();
		// Same length-based indent as the other receipts: 10, 8, 6 or 4 leading spaces for names
		// of up to 8, up to 10, up to 14 or more characters.
		if (businessName.length() <= 8) {
			list.add("          " + businessName);
		} else if (businessName.length() > 8 && businessName.length() <= 10) {
			list.add("        " + businessName);
		} else if (businessName.length() > 10 && businessName.length() <= 14) {
			list.add("      " + businessName);
		} else {
			list.add("    " + businessName);
		}

		list.add("单据号：" + billNumber);
		list.add("店面：" + storeName);
		list.add("联系电话：" + telephone);
		list.add("操作员：" + opertion);
		list.add("操作类型：[储值扣费]");
		list.add("会员卡号：" + memberCardNumber);
		list.add("会员姓名：" + memberName);
		list.add("扣除储值：" + UtilTool.deductZeroAndPoint(deductValue));
		// overValue is left empty when the balance could not be read.
		list.add("剩余储值：" + (overValue == null ? "" : overValue));
		list.add("获得积分：" + UtilTool.deductZeroAndPoint(getPoint));
		list.add("扣费时间：" + deductTime);
		list.add("备    注：" + meno);
		// A null footer still adds an empty line, so the line count stays the same.
		if (billFooter != null) {
			list.add(billFooter);
		} else {
			list.add("");
		}
		// Shows deductTime again, not the time of printing.
		list.add("打印时间：" + deductTime);
		String[] arr = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			arr[i] = list.get(i);
		}
		return arr;
	}

	@Override
	public String[] getPrintData(String type) {
		return null;
	}
}
