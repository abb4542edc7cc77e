/*
 * Stand-in for the business backend: Login.ashx action=GetAgentInfo, the OEM (agent) details the
 * login screen shows.
 */
package backend.mobileclient;

import com.google.gson.JsonObject;

import java.util.Map;

import backend.FormAction;
import backend.FormCall;

/**
 * Field BusinessAccount. Answers a JSON object: success (the business has an Agent row) and
 * isAgent (the business is itself an agent); with success, CompanyName, LinkTel, Title,
 * WebAddress, LoginLogoStream and LaunchLogoStream (Base64 images) and LaunchLogoName.
 */
public class GetAgentInfo implements FormAction
{
	@Override
	public String run(FormCall call)
	{
		String account = call.form("BusinessAccount");
		Map<String, String> business = call.state.row("Business", "Account", account);
		Map<String, String> agent = call.state.row("Agent", "BusinessAccount", account);
		JsonObject json = new JsonObject();
		json.addProperty("success", agent != null);
		json.addProperty("isAgent", business != null && Boolean.parseBoolean(business.get("IsAgent")));
		if (agent != null)
		{
			for (String name : new String[] { "CompanyName", "LinkTel", "Title", "WebAddress", "LoginLogoStream", "LaunchLogoName", "LaunchLogoStream" })
			{
				json.addProperty(name, agent.get(name));
			}
		}
		return json.toString();
	}
}
