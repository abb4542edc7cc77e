/*
 * Builds the text lines of a member consumption receipt from static fields and a static list of
 * item maps that callers fill before calling getPrintData. The business name is centred by fixed
 * padding. Item rows are aligned into columns using pixel widths measured with a default Paint,
 * then totals, each non-zero payment, member details and footer follow. All state is static and
 * shared by every instance, and this class only appends to the item list and never clears it.
 */
package draderel.AndroidClient.CommonModule;

import android.graphics.Paint;
import android.graphics.Rect;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import draderel.AndroidClient.Components.IPrintUtil;
import draderel.AndroidClient.Components.Mglobal;
import draderel.AndroidClient.tools.UtilTool;

public class MemberConsumeImmediatePrintUtil implements IPrintUtil {
    public static String billNumber;//单据号
    public static String storeName;//店名
    public static String opertion;//操作员
    public static String telephone;//联系电话
    public static String shouldPaidMoney;//应付金额
    public static String realPaidMoney;//实付金额
    public static String cashPaidMoney;//现金支付
    public static String bankPaidMoney;//银行卡支付
    public static String pointPaidMoney;//用积分支付
    public static String couponPaidMoney ;//优惠券支付
    public static String preferentialPaidMoney;//储值支付
    public static String memberCardNumber;//会员卡号
    public static String memberName;//会员姓名
    public static String oldTotalPaidMoney;
    public static String thisPoint;//本次积分
    public static String availablePoint;//可用积分
    public static String consumeTime;//消费时间
    public static String meno;//备注
    public static String otherNameOnConsume;//其他支付方式名称
    public static String thirdPaidMoney;//第三方支付
    public static String otherPaidMoney;//其他支付方式
    public static String oldPaidMoney;
    public static String overValue;
    public static String businessName;
    public static String billFooter;
    /**
     * Each map must carry the keys Name, TotalNum, OldPrice and TotalMoney as numeric strings. A
     * missing or non-numeric value makes new BigDecimal or parseDouble throw.
     */
    public static List<Map<String, String>> list = new ArrayList<Map<String,String>>();

    /**
     * Appends without copying or checking for duplicates, so the same map added twice prints
     * twice.
     */
    public static void addList(Map<String, String> map){
        list.add(map);
    }
    @Override
    public String[] getPrintData() {

        List<String> allList = new ArrayList<String>();

        // The padding depends on name length: a 9-character name gets 8 spaces, a 12-character
        // name gets 6, and anything over 14 characters gets 4.
        if(businessName.length()<=8){
            allList.add("          " + businessName);
        }else if(businessName.length()>8 && businessName.length()<=10){
            allList.add("        " + businessName);
        }else if(businessName.length()>10 && businessName.length()<=14){
            allList.add("      " + businessName);
        }else{
            allList.add("    " + businessName);
        }

        allList.add("单据号： " + billNumber);
        allList.add("店面： " + storeName);
        allList.add("联系电话： " + telephone);
        allList.add("操作员： " + opertion);
        allList.add("操作类型：[消费收银]");

        // A whichMachine value of 2 selects the wider column layout, and the item rows below use
        // the same test.
        if(Mglobal.whichMachine == 2){
            allList.add("消费项目        数量    单价      折后金额");
        }else{
            allList.add("消费项目  数量  单价  折后金额");
        }

        int size = list.size();
        // Sums unit price times quantity for each item, and each product is rounded to two
        // decimals before it is added. For example, price 12.5 and quantity 3 becomes "37.50" and
        // adds 37.5.
        double oldConsume = 0;
        DecimalFormat df = new DecimalFormat("0.00");
        // One Paint and Rect are reused for every measurement, at the default text size, so widths
        // are pixels rather than printer characters.
        Paint paint = new Paint();
        Rect rect = new Rect();
        for(int i=0;i<size;i++){
            String name = list.get(i).get("Name");
            String number = UtilTool.deductZeroAndPoint(list.get(i).get("TotalNum"));
            String oldPrice = UtilTool.deductZeroAndPoint(df.format(new BigDecimal(list.get(i).get("OldPrice"))));
            String totalMoney = UtilTool.deductZeroAndPoint(df.format(new BigDecimal(list.get(i).get("TotalMoney"))));

            double dprice = Double.parseDouble(oldPrice);
            double dTotalnum = Double.parseDouble(number);
            double ddTotalnum = Double.parseDouble(String.format("%.2f",dprice*dTotalnum));
            oldConsume = oldConsume + ddTotalnum;

            paint.getTextBounds(name, 0, name.length(), rect);
            int length1 = rect.width();
            paint.getTextBounds(number, 0, number.length(), rect);
            int length2 = rect.width();
            paint.getTextBounds(oldPrice, 0, oldPrice.length(), rect);
            int length3 = rect.width();

            // With the wide layout, a name 40 px wide gets (70-40)/3 = 10 spaces before the
            // quantity.
            if(Mglobal.whichMachine == 2){
                if(length1>0 && length1<=70){
                    allList.add(name + addBlank(length1,70) + number + addBlank(length2,35) + oldPrice + addBlank(length3,41) + UtilTool.deductZeroAndPoint(totalMoney));
                }else if(length1>70){
                    int count = getMaxSize(name);
                    allList.add(name.substring(0,count)+"..."+ number + addBlank(length2,35) + oldPrice + addBlank(length3,41)+ UtilTool.deductZeroAndPoint(totalMoney));
                }
            }else{
                // The name test allows up to 54 px but pads against 48. A width of 49 to 54 gives
                // a negative difference, so addBlank adds no spaces.
                if(length1>0&&length1<=54){
                    allList.add(name + addBlank(length1,48)+ number + addBlank(length2,18) + oldPrice + addBlank(length3,28) + UtilTool.deductZeroAndPoint(totalMoney));
                }else if(length1>54) {
                    int count = getMaxSize(name);
                    allList.add(name.substring(0,count)+"..."+ number + addBlank(length2,18) + oldPrice + addBlank(length3,28)+ UtilTool.deductZeroAndPoint(totalMoney));
                }
            }
        }

        allList.add("原价金额： " + UtilTool.deductZeroAndPoint(String.format("%.2f",oldConsume)));
        allList.add("应付金额： " + UtilTool.deductZeroAndPoint(shouldPaidMoney));
        allList.add("实付金额： " + UtilTool.deductZeroAndPoint(realPaidMoney));

        // For example, an original total of 37.5 with 30 paid gives "7.50". The result is negative
        // when the paid amount exceeds the original total.
        String dYouhui = String.format("%.2f",oldConsume-Double.parseDouble(realPaidMoney));
        allList.add("优惠金额： " + UtilTool.deductZeroAndPoint(dYouhui));

        // Every amount field is parsed even when that payment method was not used, so each must
        // hold a number such as "0". A line is printed only when its value is non-zero.
        if(Double.parseDouble(cashPaidMoney)!=0){
            allList.add("现金支付： " + UtilTool.deductZeroAndPoint(cashPaidMoney));
        }

        if(Double.parseDouble(preferentialPaidMoney)!=0){
            allList.add("储值支付： " + UtilTool.deductZeroAndPoint(preferentialPaidMoney));
        }

        if(Double.parseDouble(bankPaidMoney)!=0){
            allList.add("银行卡支付：" + UtilTool.deductZeroAndPoint(bankPaidMoney));
        }

        if(Double.parseDouble(couponPaidMoney)!=0){
            allList.add("优惠券： " + UtilTool.deductZeroAndPoint(couponPaidMoney));
        }

        if(Double.parseDouble(pointPaidMoney)!=0){
            allList.add("积分抵现：" + UtilTool.deductZeroAndPoint(pointPaidMoney));
        }

        if(Double.parseDouble(thirdPaidMoney)!=0){
            allList.add("第三方支付： " + UtilTool.deductZeroAndPoint(thirdPaidMoney));
        }

        if(Double.parseDouble(otherPaidMoney)!=0){
            allList.add(otherNameOnConsume+":" +UtilTool.deductZeroAndPoint(otherPaidMoney));
        }

        // Change is always printed as the fixed text 0.00.
        allList.add("找    零： 0.00");

        // Only the card number is checked; the other member values are printed or passed to
        // deductZeroAndPoint as they are.
        if(memberCardNumber!=null && !memberCardNumber.isEmpty()) {
            allList.add("会员卡号： " + memberCardNumber);
            allList.add("会员姓名： " + memberName);
            allList.add("本次积分：" + UtilTool.deductZeroAndPoint(thisPoint));
            allList.add("可用积分：" + UtilTool.deductZeroAndPoint(availablePoint));
            allList.add("剩余储值：" + UtilTool.deductZeroAndPoint(overValue));
        }

        allList.add("消费时间：" + consumeTime);
        allList.add("备    注："+meno);

        if(billFooter!=null){
            allList.add(billFooter);
        }else{
            // When there is no footer, an empty line keeps the same number of lines before the
            // print time.
            allList.add("");
        }

        // The print time reuses consumeTime rather than reading the clock.
        allList.add("打印时间："+consumeTime);

        String[] stringData = new String[allList.size()];
        for (int i = 0; i < allList.size(); i++) {
            stringData[i] = allList.get(i);
        }
        return stringData;
    }

    /**
     * This overload ignores its argument and returns null, so only the no-argument version yields
     * receipt lines.
     */
    @Override
    public String[] getPrintData(String saleUnitList) {
        return null;
    }

    /**
     * Gives one space per 3 pixels of shortfall, with integer division rounding toward zero. For
     * example, length 20 and total 35 give 5 spaces; when length is at least total, the builder is
     * empty.
     */
    public StringBuilder addBlank(int length,int total){
        StringBuilder builder = new StringBuilder();
        int blank = (total - length) / 3;
        for(int i=0;i<blank;i++){
            builder.append(" ");
        }
        return builder;
    }

    /**
     * Grows the prefix one character at a time from 5 characters and stops at the first prefix
     * wider than 61 px. The returned count includes the character that crossed 61 px. If no
     * shorter prefix crosses it, the result is the full length, and it is never less than 5.
     */
    public int getMaxSize(String name){
        Paint paint = new Paint();
        Rect rect = new Rect();
        int length  = name.length();
        int i=5;
        for(;i<length;i++){
            paint.getTextBounds(name.substring(0,i), 0, name.substring(0,i).length(), rect);
            int length1 = rect.width();
            if(length1>61){
                break;
            }
        }
        return i;
    }
}
