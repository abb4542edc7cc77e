/*
 * Builds the text lines of a mobile-payment receipt from public static fields. Callers set the
 * fields first and then call getPrintData, as CodeAct does before printing. The result is stored
 * in arr as well as returned.
 */
package draderel.AndroidClient.Cashier;

import java.util.ArrayList;
import java.util.List;

public class MobilePaymentPrintUtil {

	public static String memberCardNumber;//会员卡号
	public static String billNumber;//单据号
	public static String memberName;//会员姓名
	public static String otherNameOnConsume;//其他称谓
	public static String consumeMoney;//消费金额
	public static String cashPaidMoney;//使用现金
	public static String bankPaidMoney;//银联支付
	public static String preferentialPaidMoney;//使用优惠券
	public static String availablePoint;//可用积分
	public static String availableValue;//可用储值
	public static String pointPaidMoney;//抵扣积分
	public static String couponPaidMoney;//使用优惠券
	public static String otherPaidMoney;//其他支付
	public static String meno;//备注
	public static String billFooter;//单据结尾文字
	public static String businessName;
	public static String storeName;
	public static String telephone;
	public static String opertion;
	public static String transactionType;//交易类型
	public static String getPoint;//本次积分
	public static String consumeTime;//消费时间
	public static String thirdPaidMoney;//移动支付
	public static String getPointRate;//积分比率
	
	
	/**
	 * Holds the result of the last getPrintData call; each call replaces it.
	 */
	public static String[] arr;
	//获取套打需要的字符串数组
	public static String[] getPrintData()
	{
		List<String> list=new ArrayList<String>();
		// The business name is padded by length: 10 spaces up to 8 characters, 8 for 9–10, 6 for
		// 11–14, 4 beyond that, so a 9-character name gets 8 spaces; a null name throws.
		if(MobilePaymentPrintUtil.businessName.length()<=8)
		{
			list.add("          "+MobilePaymentPrintUtil.businessName);
		}else if(MobilePaymentPrintUtil.businessName.length()>8&&MobilePaymentPrintUtil.businessName.length()<=10)
		{
			list.add("        "+MobilePaymentPrintUtil.businessName);
		}else if(MobilePaymentPrintUtil.businessName.length()>10&&MobilePaymentPrintUtil.businessName.length()<=14)
		{
			list.add("      "+MobilePaymentPrintUtil.businessName);
		}else 
		{
			list.add("    "+MobilePaymentPrintUtil.businessName);
		}
		list.add("店面："+MobilePaymentPrintUtil.storeName);
		list.add("联系电话："+MobilePaymentPrintUtil.telephone);
		list.add("操作员："+MobilePaymentPrintUtil.opertion);
		list.add("操作类型：[移动支付]");
		
		list.add("单据号："+MobilePaymentPrintUtil.billNumber);	
		list.add("交易类型："+MobilePaymentPrintUtil.transactionType);
		// The card number and name lines print only when the values are non-null and non-empty.
		if(MobilePaymentPrintUtil.memberCardNumber!=null&&!MobilePaymentPrintUtil.memberCardNumber.equals(""))
		{
			list.add("会员卡号："+MobilePaymentPrintUtil.memberCardNumber);
		}
		if(MobilePaymentPrintUtil.memberName!=null&&!MobilePaymentPrintUtil.memberName.equals(""))
		{
			list.add("会员姓名："+MobilePaymentPrintUtil.memberName);
		}
		
		
		
		// consumeMoney must parse as a number and is shown to two decimals, so "12.5" prints as
		// "12.50"; null or non-numeric text throws.
		list.add("消费金额："+String.format("%.2f", Double.parseDouble(MobilePaymentPrintUtil.consumeMoney)));
		if(MobilePaymentPrintUtil.cashPaidMoney!=null)
		{
			list.add("现金支付："+String.format("%.2f", Double.parseDouble(MobilePaymentPrintUtil.cashPaidMoney)));
		}
		// The cash and mobile lines depend only on being non-null; an empty string would reach
		// parseDouble and throw.
		if(thirdPaidMoney!=null)
		{
			
			list.add("移动支付："+String.format("%.2f", Double.parseDouble(MobilePaymentPrintUtil.thirdPaidMoney)));
		}
		
		
		// The points line is skipped for null, empty or exactly "0"; "0.0" still prints as "0.00".
		if(MobilePaymentPrintUtil.getPoint!=null&&!MobilePaymentPrintUtil.getPoint.equals("")&&!MobilePaymentPrintUtil.getPoint.equals("0"))
		{
			list.add("获得积分："+String.format("%.2f",Double.parseDouble(MobilePaymentPrintUtil.getPoint)));
		}
		if(MobilePaymentPrintUtil.availablePoint!=null&&!MobilePaymentPrintUtil.availablePoint.equals(""))
		{
			// Unlike available value, available points print even when "0".
			list.add("可用积分："+String.format("%.2f",Double.parseDouble(MobilePaymentPrintUtil.availablePoint)));
		}
		if(MobilePaymentPrintUtil.availableValue!=null&&!MobilePaymentPrintUtil.availableValue.equals("")&&!MobilePaymentPrintUtil.availableValue.equals("0"))
		{
			list.add("可用储值："+String.format("%.2f",Double.parseDouble(MobilePaymentPrintUtil.availableValue)));
		}
		
		// consumeTime is used for both the consumption time and the print time lines.
		list.add("消费时间:"+MobilePaymentPrintUtil.consumeTime);
		list.add("备    注：");
		// A null footer becomes an empty line.
		if(MobilePaymentPrintUtil.billFooter!=null)
		{
			list.add(MobilePaymentPrintUtil.billFooter);
		}else
		{
			list.add("");
		}
		
		list.add("打印时间:"+MobilePaymentPrintUtil.consumeTime); 
		// The list is copied into a fresh array, which becomes both arr and the return value.
		arr= new String[list.size()];
		for(int i=0;i<list.size();i++)
		{
			arr[i]=list.get(i);
		}
		return arr;
	
	}
	
	
}
