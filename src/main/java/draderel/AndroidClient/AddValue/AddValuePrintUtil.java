/*
 * Builds the printed receipt for a member stored-value top-up as an array of text lines. Callers
 * set the static fields before calling getPrintData. The amount fields are kept as strings and
 * parsed here, so each must hold a number. businessName must be non-null because its length picks
 * the header indent.
 */
package draderel.AndroidClient.AddValue;

import java.util.ArrayList;
import java.util.List;

import draderel.AndroidClient.Components.IPrintUtil;

/**
 * 会员充值:打印 类
 * 
 */
public class AddValuePrintUtil implements IPrintUtil {

	public static String businessName;// 打印时 商家名称
	public static String storeName;// 门店名称
	public static String telephone;// 联系电话
	public static String opertion;// 操作员
	public static String billNumber;// 单据号
	public static String memberCardNumber; // 会员卡号
	public static String memberName;// 会员姓名
	public static String actuallyPaid; // 实付金额

	public static String giftValue;//赠送储值
	public static String availableValue;// 可用储值
	public static String addValueTime; // 充值时间
	public static String meno;
	public static String billFooter;//小票页脚信息

	@Override
	public String[] getPrintData() {
		List<String> list = new ArrayList<String>();
		// The indent shrinks as the name grows: up to 8 characters gets 10 spaces, 9 to 10 gets 8,
		// 11 to 14 gets 6, and longer names get 4.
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
		list.add("门店：" + storeName);
		list.add("联系电话：" + telephone);

		list.add("操作员：" + opertion);
		list.add("操作类型：" + "[会员充值]");
		list.add("会员卡号：" + memberCardNumber);
		list.add("会员姓名：" + memberName);
		// The recharge total is the paid amount plus the gift, e.g. actuallyPaid "100" and
		// giftValue "20" print 120.00.
		list.add("充值金额：" + String.format("%.2f", Double.parseDouble(actuallyPaid) + Double.parseDouble(giftValue)));
		list.add("实付金额：" + String.format("%.2f", Double.parseDouble(actuallyPaid)));
		list.add("赠送储值：" + String.format("%.2f", Double.parseDouble(giftValue)));
		// Available value is printed as supplied; it is not recomputed from the paid and gift
		// amounts.
		list.add("可用储值：" + String.format("%.2f", Double.parseDouble(availableValue)));
		list.add("充值时间：" + addValueTime);
		list.add("备    注：" + meno);
		// A null footer becomes a blank line so the last line is still the print time.
		if(billFooter !=null)list.add(billFooter); //打印页脚信息
		else list.add("");
		// The print time repeats addValueTime instead of the current clock.
		list.add("打印时间：" + addValueTime);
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
