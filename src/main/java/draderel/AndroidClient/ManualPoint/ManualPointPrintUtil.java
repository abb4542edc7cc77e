/*
 * Builds the text lines of a quick-consume receipt from static fields, which every instance shares
 * and which callers must assign before calling getPrintData. getPrintData pads the business name
 * by its length and then adds the header and member lines. It then adds the consumption amount and
 * each non-zero payment amount to two decimals, followed by points, stored value, time, remark and
 * footer. Every money field read with Double.parseDouble must hold a parseable number, since null
 * or text there makes the call throw. The typed overload returns null.
 */
package draderel.AndroidClient.ManualPoint;

import java.util.ArrayList;
import java.util.List;

import draderel.AndroidClient.Components.IPrintUtil;

public class ManualPointPrintUtil implements IPrintUtil {
	// 门店名称
	public static String storeName;
	// 小票底部内容
	public static String billFooter;
	// 电话
	public static String telephone;
	// 业务名
	public static String businessName;
	// 单据号
	public static String billNumber;
	// 消费时间
	public static String consumeTime;
	// 消费金额
	public static String consumeMoney;
	// 各支付方式的金额：现金、积分、储值、优惠券、自定义、银行卡、第三方
	public static String cashPaidMoney, pointPaidMoney, preferentialPaidMoney,
			couponPaidMoney, otherPaidMoney, bankPaidMoney, thirdPaidMoney;

	// 自定义支付方式
	public static String otherNameOnConsume;

	// 会员名称
	public static String memberName;
	// 会员卡号
	public static String memberCardNumber;
	// 可用积分
	public static String availablePoint;
	// 可用储值
	public static String availableValue;
	// 操作员
	public static String opertion;
	// 获得积分
	public static String getPoint;
	// 获得积分比率
	public static String getPointRate;

	/**
	 * Remark text, appended as is, so a null remark prints as the text null.
	 */
	public static String meno;

	@Override
	public String[] getPrintData() {
		List<String> list = new ArrayList<String>();
		// Shorter names get more leading spaces to sit nearer the middle. For example, a
		// 6-character name gets ten spaces, a 12-character name six, and a 20-character name four.
		// A null businessName throws here.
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
		list.add("操作类型：" + "[快速消费]");
		// A null card number or member name prints only the label instead of the text null.
		if(memberCardNumber==null){
			list.add("会员卡号：");
		}else{
			list.add("会员卡号：" + memberCardNumber);
		}
		if(memberName==null){
			list.add("会员姓名：");
		}else{
			list.add("会员姓名：" + memberName);
		}
		

		list.add("消费金额："
				+ String.format("%.2f", Double.parseDouble(consumeMoney)));
		// Each payment line appears only when its amount parses to a non-zero value. For example,
		// "12.5" prints as 12.50, while "0" leaves the line out.
		if (Double.parseDouble(cashPaidMoney) != 0) {
			list.add("现金支付："
					+ String.format("%.2f", Double.parseDouble(cashPaidMoney)));
		}
		if (Double.parseDouble(preferentialPaidMoney) != 0) {
			list.add("储值支付："
					+ String.format("%.2f",
							Double.parseDouble(preferentialPaidMoney)));
		}
		if (Double.parseDouble(couponPaidMoney) != 0) {
			list.add("优惠券："
					+ String.format("%.2f",
							Double.parseDouble(couponPaidMoney)));
		}
		if (Double.parseDouble(bankPaidMoney) != 0) {
			list.add("银行卡支付："
					+ String.format("%.2f", Double.parseDouble(bankPaidMoney)));
		}
		if (Double.parseDouble(pointPaidMoney) != 0) {
			list.add("积分支付："
					+ String.format("%.2f", Double.parseDouble(pointPaidMoney)));
		}
		if (Double.parseDouble(thirdPaidMoney) != 0) {
			list.add("第三方支付："
					+ String.format("%.2f", Double.parseDouble(thirdPaidMoney)));
		}
		// The custom payment line takes its label from otherNameOnConsume rather than a fixed
		// text.
		if (Double.parseDouble(otherPaidMoney) != 0) {
			list.add(otherNameOnConsume
					+ "："
					+ String.format("%.2f", Double.parseDouble(otherPaidMoney)));
		}

		// getPoint is formatted only when non-empty. An empty string prints the bare label, and
		// null prints the text null.
		if (getPoint != null && !getPoint.equals("")) {
			list.add("获得积分："
					+ String.format("%.2f", Double.parseDouble(getPoint)));
		} else {
			list.add("获得积分：" + getPoint);
		}
		// availablePoint and availableValue are formatted whenever they are non-null, so an empty
		// string here makes parseDouble throw.
		if (availablePoint == null) {
			list.add("可用积分：");
		} else {
			list.add("可用积分："
					+ String.format("%.2f",
							Double.parseDouble(availablePoint)));
		}

		if (availableValue == null) {
			list.add("可用储值：");
		} else {
			list.add("可用储值："
					+ String.format("%.2f",
							Double.parseDouble(availableValue)));
		}
		list.add("消费时间:" + consumeTime);

		list.add("备    注：" + meno);
		if (billFooter != null) {
			list.add(billFooter);
		} else {
			list.add("");
		}
		// The print-time line reuses consumeTime, so it always shows the same value as the
		// consumption-time line.
		list.add("打印时间:" + consumeTime);

		// The list is copied into the array in order, so the printed line order matches the order
		// of the add calls above.
		String[] arr = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			arr[i] = list.get(i);
		}
		return arr;
	}

	/**
	 * Returns null for every type value.
	 */
	@Override
	public String[] getPrintData(String type) {
		return null;
	}
}
