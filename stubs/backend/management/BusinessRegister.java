/*
 * Stand-in for the business backend: BusinessRegisterWeiPos.aspx, the page on which a merchant
 * registers a trial business from the app (RegisterAct shows it in a WebView).
 */
package backend.management;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import backend.FormAction;
import backend.FormCall;

/**
 * Opened without an action, the page is the form: Mobile (the merchant's mobile number, which
 * becomes the business account and, until the merchant changes it, its name) and Password, posted
 * back with action=Register. A registration adds the business, its store 总店, its administrators'
 * user group and its administrator 10000 with that password, and answers a page whose script
 * hands account and password to the app's bridge: window.login.loginFunction(account, password).
 * A number that is not a mobile number, one already registered, or an empty password shows the
 * form again with the reason.
 */
public class BusinessRegister implements FormAction
{
	static final String PAGE = "BusinessRegisterWeiPos.aspx";

	/** The administrator's account of a new business. */
	static final String ADMIN = "10000";

	@Override
	public String run(FormCall call)
	{
		if (!"Register".equals(call.form("action")))
		{
			return form("");
		}
		String mobile = call.form("Mobile").trim();
		String password = call.form("Password");
		if (!mobile.matches("1[3-9][0-9]{9}"))
		{
			return form("请输入正确的手机号");
		}
		if (call.state.row("Business", "Account", mobile) != null)
		{
			return form("该手机号已注册");
		}
		if (password.length() == 0)
		{
			return form("密码不能为空");
		}

		Map<String, String> business = new LinkedHashMap<String, String>();
		business.put("Account", mobile);
		business.put("BusinessName", mobile);
		business.put("LinkMan", "");
		business.put("CardType", "1");
		business.put("BillFooter", "");
		business.put("OtherNameOnConsume", "");
		business.put("IsAllowChangeOperateChainStore", "False");
		business.put("LessAlarmIsCanConsume", "True");
		business.put("UnMemberIsDiscount", "False");
		business.put("IsAgent", "False");
		call.state.table("Business").add(business);

		Map<String, String> store = new LinkedHashMap<String, String>();
		store.put("Guid", UUID.randomUUID().toString());
		store.put("BusinessAccount", mobile);
		store.put("StoreName", "总店");
		store.put("Telephone", "");
		store.put("Mobile", mobile);
		for (String column : new String[] { "ProvinceId", "CityId", "CountyId", "StoreDiscountRate", "StorePointRate" })
		{
			store.put(column, "1");
		}
		for (String column : new String[] { "EnableMemberGroupPoint", "EnableTimelyRules", "EnableBillRules", "EnableGoodsItemPoint",
				"EnableMemberGroupDiscount", "EnableGoodsItemDiscount" })
		{
			store.put(column, "False");
		}
		for (String column : new String[] { "BillLogoPath", "BillLogoBase64String", "BillQrcodePath", "BillQrcodeBase64String" })
		{
			store.put(column, "");
		}
		call.state.table("ChainStore").add(store);

		Map<String, String> group = new LinkedHashMap<String, String>();
		group.put("BusinessAccount", mobile);
		group.put("Name", "管理员");
		group.put("Menus", "*");
		call.state.table("UserGroup").add(group);

		Map<String, String> user = new LinkedHashMap<String, String>();
		user.put("BusinessAccount", mobile);
		user.put("Account", ADMIN);
		user.put("Password", password);
		user.put("TrueName", "");
		user.put("UserGroupName", "管理员");
		user.put("Tel", "");
		user.put("ChainStoreGuid", store.get("Guid"));
		user.put("Enabled", "True");
		call.state.table("User").add(user);

		return page("<p>注册成功</p><script>window.login.loginFunction('" + mobile + "','" + script(password) + "');</script>");
	}

	private static String form(String reason)
	{
		return page((reason.length() > 0 ? "<p>" + escape(reason) + "</p>" : "") + "<form method=\"post\" action=\"" + PAGE + "\">"
				+ "<input type=\"hidden\" name=\"action\" value=\"Register\"/>"
				+ "<p>手机号：<input type=\"tel\" name=\"Mobile\"/></p>"
				+ "<p>密码：<input type=\"password\" name=\"Password\"/></p>"
				+ "<p><input type=\"submit\" value=\"注册\"/></p></form>");
	}

	private static String page(String body)
	{
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>商家注册</title></head><body>" + body + "</body></html>";
	}

	private static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** The text as the inside of a single-quoted script string. */
	private static String script(String text)
	{
		return text.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3c");
	}
}
