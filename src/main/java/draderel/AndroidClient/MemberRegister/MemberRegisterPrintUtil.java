/*
 * Builds the lines of a member registration receipt from values that callers store in the static
 * fields beforehand. getPrintData picks one of two layouts by print type, a first print or a
 * reprint, and returns the lines as an array; any other type yields an empty array. Because the
 * fields are static, values set for one receipt stay in place until they are overwritten.
 */
package draderel.AndroidClient.MemberRegister;

import java.util.ArrayList;
import java.util.List;

import draderel.AndroidClient.Components.IPrintUtil;

public class MemberRegisterPrintUtil implements IPrintUtil {
    /**
     * Its length is read to choose the indentation, so it must be set before getPrintData is
     * called with either known print type.
     */
    public static String businessName;
    public static String storeName;
    public static String telephone;
    public static String operation;
    public static String memberCardNumber;
    public static String memberName;
    public static String memberLevel;
    public static String availablePoint;
    public static String availableValue;
    public static String registerTime;
    public static String printTime;
    public static String billFooter;

    @Override
    public String[] getPrintData(String printType) {
        List<String> printDataList = new ArrayList<String>();
        if ("会员登记".equals(printType)) {
            // Shorter names get more leading spaces so the header sits nearer the middle; for
            // example a 9-character name falls into the second branch and gets eight spaces, while
            // a 20-character name gets four.
            if (businessName.length() <= 8) {
                printDataList.add("          " + businessName);
            } else if (businessName.length() > 8 && businessName.length() <= 10) {
                printDataList.add("        " + businessName);
            } else if (businessName.length() > 10 && businessName.length() <= 14) {
                printDataList.add("      " + businessName);
            } else {
                printDataList.add("    " + businessName);
            }
            printDataList.add("店    面：" + storeName);
            printDataList.add("联系电话：" + telephone);
            printDataList.add("操 作 员：" + operation);
            printDataList.add("操作类型：[会员注册]");
            printDataList.add("----------会员信息----------");
            printDataList.add("会员卡号：" + memberCardNumber);
            // A missing name prints the label alone instead of the text null; the other fields
            // have no such guard and print null when unset.
            if (memberName == null) {
                printDataList.add("会员姓名：");
            } else {
                printDataList.add("会员姓名：" + memberName);
            }
            printDataList.add("会员级别：" + memberLevel);
            printDataList.add("可用积分：" + availablePoint);
            printDataList.add("可用储值：" + availableValue);
            printDataList.add("登记时间：" + registerTime);
            printDataList.add("备    注：[会员登记][EPOS]");
            // A line is added even without a footer, so the line count stays the same.
            if (billFooter != null) {
                printDataList.add(billFooter);
            } else {
                printDataList.add("");
            }
            printDataList.add("打印时间：" + registerTime);
        }else if("会员登记重打印".equals(printType)){
            if (businessName.length() <= 8) {
                printDataList.add("           " + businessName);
            } else if (businessName.length() > 8 && businessName.length() <= 10) {
                printDataList.add("        " + businessName);
            } else if (businessName.length() > 10 && businessName.length() <= 14) {
                printDataList.add("      " + businessName);
            } else {
                printDataList.add("    " + businessName);
            }
            printDataList.add("店    面：" + storeName);
            printDataList.add("联系电话：" + telephone);
            printDataList.add("操作类型：[会员注册]");
            printDataList.add("----------会员信息----------");
            printDataList.add("会员卡号：" + memberCardNumber);
            if (memberName == null) {
                printDataList.add("会员姓名：");
            } else {
                printDataList.add("会员姓名：" + memberName);
            }
            printDataList.add("会员级别：" + memberLevel);
            printDataList.add("可用积分：" + availablePoint);
            printDataList.add("可用储值：" + availableValue);
            printDataList.add("登记时间：" + registerTime);
            printDataList.add("备    注：[会员登记][EPOS]");
            if (billFooter != null) {
                printDataList.add(billFooter);
            } else {
                printDataList.add("");
            }
            printDataList.add("打印时间：" + printTime);
        }
        // Copies the list into an array of exactly its size, which is empty when no layout
        // matched.
        String[] printData = new String[printDataList.size()];
        for (int i = 0; i < printDataList.size(); i++) {
            printData[i] = printDataList.get(i);
        }
        return printData;
    }

    @Override
    public String[] getPrintData() {
        return null;
    }

}
