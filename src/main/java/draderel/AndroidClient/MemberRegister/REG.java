/*
 * Validation helpers: regex strings for numbers, phone numbers, postal codes and email, plus
 * checks that accept a string if it fits the shape of a mainland, Hong Kong, Macao or Taiwan
 * identity card number.
 */
package draderel.AndroidClient.MemberRegister;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class REG {

	public final static String Number = "^-?\\d+$";

	public final static String Float = "^(-?\\d+)(\\.\\d+)?$";

	public final static String Decimal = "^\\d+(\\.\\d+)?$";

	/**
	 * Has no anchors, so whether it must span the whole input depends on whether the caller uses
	 * matches or find.
	 */
	public final static String PHONE = "(\\(\\d{3,4}\\)|\\d{3,4}-|\\s)?\\d{7,8}";

	/**
	 * Accepts 11 digits starting with 13 to 19, optionally preceded by one 0.
	 */
	public final static String TELEPHONE = "^0{0,1}(13|14|15|16|17|18|19)[0-9]{9}$";

	public final static String POST = "^\\d{6}$";

	public final static String EMAIL = "\\w+([-+.']\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";

	/**
	 * 判断字符串是否是大陆、香港、澳门或台湾身份证号
	 *
	 * @param str
	 * @return
	 */

	public static boolean IDCard(String str) {

		if (isInlandCard(str) || isHongKongCard(str) || isMacaoCard(str) || isTaiwanCard(str))
			return true; else
			return false;

	}

	//大陆身份证验证（15 位与 18 位）
	public static boolean isInlandCard(String str) {
		boolean flg = false;
		String IDStr = "";        //记录函数中被验证的数字串
		// A 15-character number is widened to 17 by inserting 19 after the first six characters;
		// an 18-character one drops its last character, so only 17 digits are checked and a
		// trailing X still passes.
		if (str.length() == 15 || str.length() == 18) {
			if (str.length() == 18)
				IDStr = str.substring(0, 17); else if (str.length() == 15)
				IDStr = str.substring(0, 6) + "19" + str.substring(6, 15);

			if (isNumeric(IDStr)) {
				flg = true;
			}
		}
		return flg;
	}

	//利用正则表达式判断字符串是否是数字
	private static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (!isNum.matches()) {
			return false;
		}
		return true;
	}

	//    香港身份证验证
	public static boolean isHongKongCard(String str) {

		boolean result = false;
		if (str != null && !"".equals(str)) {
			// Accepts eight characters: a letter, six digits, then a letter or digit; the Macao
			// pattern also allows a leading digit.
			Pattern pattern = Pattern.compile("[a-z|A-Z]{1}\\d{6}[a-z|A-Z|\\d]{1}");
			//定义字符匹配形式
			Matcher
				mat =
				pattern.matcher(str);
			//定义字符串开始检测
			if (mat.matches()) {
				result = true;
			}
		}
		return result;
	}

	//    澳门身份证验证
	public static boolean isMacaoCard(String str) {

		boolean result = false;
		if (str != null && !"".equals(str)) {
			Pattern pattern = Pattern.compile("[a-z|A-Z|\\d]{1}\\d{6}[a-z|A-Z|\\d]{1}");
			//定义字符匹配形式
			Matcher
				mat =
				pattern.matcher(str);
			//定义字符串开始检测
			if (mat.matches()) {
				result = true;
			}
		}
		return result;
	}

	//台湾地区
	public static boolean isTaiwanCard(String str) {
		boolean result = false;
		if (str != null && !"".equals(str)) {
			Pattern pattern = Pattern.compile("[a-z|A-Z]{1}[1|2]{1}\\d{7}[a-z|A-Z|\\d]{1}");
			//定义字符匹配形式
			Matcher
				mat =
				pattern.matcher(str);
			//定义字符串开始检测
			if (mat.matches()) {
				result = true;
			}
		}
		return result;
	}


}
