/*
 * Assembles the text lines of a shift-handover receipt from public static fields. Callers set
 * those fields first and then call getPrintData(). Each line is a Chinese label joined with the
 * field's text. Fields left null print as "null", except billFooter, which prints as an empty
 * line. The bill-number overload returns null.
 */
package draderel.AndroidClient.HandOver;

import java.util.ArrayList;
import java.util.List;

import draderel.AndroidClient.Components.IPrintUtil;

public class HandOverPrintUtil implements IPrintUtil {

    /**
     * These fields are static, so every instance shares them, and values stay from one print to
     * the next until reassigned.
     */
    public static String businessName;
    public static String storeName;
    public static String telephone;
    public static String opertion;
    //当班营业额
    public static String lastTotalMoney;
    public static String totalCashIn;
    public static String totalCardIn;
    public static String totalValueIn;
    public static String totalCountIn;
    public static String totalBusinessMoney;
    public static String totalHandUpBusinessMoney;
    public static String totalHandDownBusinessMoney;
    public static String handOverMoney;
    //其他营业信息
    public static String totalRegisterMemberAmount;
    public static String totalCountDeductAmount;
    public static String totalValueDeduct;
    public static String totalGiftExchangeAmount;
    public static String totalProducePoint;
    public static String totalExchangePoint;
    public static String totalBankCardIn;
    public static String totalCouponIn;
    public static String totalThirdPaidIn;
    public static String totalOtherPaidIn;
    public static String totalUndoBillAmount;
    public static String totalReturnGoodsBillAmount;
    public static String totalReturnCardAmount;

    public static String dutyStartTime;
    public static String dutyEndTime;
    public static String billFooter;
   
	@Override
	public String[] getPrintData() {
		
		List<String> allList = new ArrayList<String>();
		String title;
		// businessName must be non-null. Its length picks the left padding used to roughly center
		// the title: up to 8 characters gets 10 spaces, 9–10 gets 8, 11–14 gets 6, and longer
		// names get 4. For example, a 12-character name gets 6 spaces.
		if(businessName.length() <= 8){
			title = "          "+businessName;
			allList.add(title);
		}else if(businessName.length() > 8 && businessName.length() <= 10){
			title = "        "+businessName;
			allList.add(title);
		}else if(businessName.length() > 10 && businessName.length() <= 14){
			title = "      "+businessName;
			allList.add(title);
		}else{
			title = "    "+businessName;
			allList.add(title);
		}
		// These lines use string concatenation, so an unset field appears as the text "null".
		allList.add("店    面："+storeName);
		allList.add("联系电话："+telephone);
		allList.add("操 作 员:"+opertion);
		allList.add("操作类型：[交班打印]");
		allList.add("--------当班营业额--------");
		allList.add("当前结余："+lastTotalMoney);
		allList.add("现金收入："+totalCashIn);
		allList.add("售卡收入："+totalCardIn);
		allList.add("充值收入："+totalValueIn);
		allList.add("充次收入："+totalCountIn);
		allList.add("营业款总额："+totalBusinessMoney);
		allList.add("上交营业款："+totalHandUpBusinessMoney);
		allList.add("下放营业款："+totalHandDownBusinessMoney);
		allList.add("交班金额："+handOverMoney);
		allList.add("--------其他营业信息--------");
		allList.add("登记会员个数："+totalRegisterMemberAmount);
		allList.add("计次扣除数量："+totalCountDeductAmount);
		allList.add("储值扣款额："+totalValueDeduct);
		allList.add("礼品兑换数量："+totalGiftExchangeAmount);
		allList.add("累计产生积分："+totalProducePoint);
		allList.add("累计兑换积分："+totalExchangePoint);
		allList.add("银行卡收入："+totalBankCardIn);
		allList.add("优惠券收入："+totalCouponIn);
		allList.add("第三方支付收入："+totalThirdPaidIn);
		allList.add("其他支付收入："+totalOtherPaidIn);
		allList.add("撤销单据数量："+totalUndoBillAmount);
		allList.add("退货单据数量："+totalReturnGoodsBillAmount);
		allList.add("换卡数量："+totalReturnCardAmount);
		allList.add("当班起始时间："+dutyStartTime);
		allList.add("当班结束时间："+dutyEndTime);
		allList.add("备    注：");
		// Adding an empty line when there is no footer keeps the result at 33 lines: the title, 31
		// fixed lines and the footer.
		if(billFooter!=null){
			allList.add(billFooter);
		}else{
			allList.add("");
		}

		// The list is copied element by element into an array of the same size and order.
		String[] arr = new String[allList.size()];
		for(int i=0;i<allList.size();i++){
			arr[i] = allList.get(i);
		}
		return arr;
	}

	/**
	 * There is no per-bill printout, so callers must handle the null result.
	 */
	@Override
	public String[] getPrintData(String billNo) {
		return null;
	}
}
