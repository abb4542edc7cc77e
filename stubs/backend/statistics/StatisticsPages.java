/*
 * Stand-in for the business backend: the statistics pages (统计分析) under /Business/, which the
 * app's Statistics screen opens in its WebView. Each page is a form action of
 * BusinessHandler.ashx and signs in with the fields businessAccount, userAccount and password
 * that the app puts in its address, and its links carry them on.
 */
package backend.statistics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import backend.FormCall;
import backend.Registry;

public class StatisticsPages
{
	static final String PAGE = "BusinessHandler.ashx";

	public static void register(Registry registry)
	{
		registry.addPage(PAGE, "VipChancel", new VipChancel());
		registry.addPage(PAGE, "BillReport", new BillReport());
	}

	/**
	 * The caller's business row when the fields name an enabled user with that password, else
	 * null.
	 */
	static Map<String, String> business(FormCall call)
	{
		Map<String, String> user = call.state.row("User", "BusinessAccount", call.form("businessAccount"), "Account", call.form("userAccount"));
		if (user == null || !user.get("Password").equals(call.form("password")) || !Boolean.parseBoolean(user.get("Enabled")))
		{
			return null;
		}
		return call.state.row("Business", "Account", call.form("businessAccount"));
	}

	/**
	 * A link to the page's action, signed in as the caller.
	 */
	static String link(FormCall call, String action, String text) throws UnsupportedEncodingException
	{
		return "<a href=\"" + PAGE + "?action=" + action + "&amp;businessAccount=" + URLEncoder.encode(call.form("businessAccount"), "UTF-8")
				+ "&amp;userAccount=" + URLEncoder.encode(call.form("userAccount"), "UTF-8") + "&amp;password="
				+ URLEncoder.encode(call.form("password"), "UTF-8") + "\">" + escape(text) + "</a>";
	}

	static String page(String title, String body)
	{
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h3>" + escape(title)
				+ "</h3>" + body + "</body></html>";
	}

	static String refused()
	{
		return page("统计分析", "<p>工号或密码错误</p>");
	}

	static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static double number(String text)
	{
		return text == null || text.length() == 0 ? 0 : Double.parseDouble(text);
	}
}
