/*
 * Stand-in for the business backend: UserLogin/InitModuleMenu, the menu of modules and
 * permissions the caller's user group may use.
 */
package backend.userlogin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.Call;
import backend.RpcAction;
import backend.ServiceError;

/**
 * Answers [xml]:
 * <pre>
 * &lt;menus&gt;
 *   &lt;menu name="MemberAdd" assembly="MemberRegister"&gt;
 *     &lt;subPermition name="AddMember"&gt;&lt;package name="MemberPhoto"/&gt;...&lt;/subPermition&gt;
 *   &lt;/menu&gt;...
 * &lt;/menus&gt;
 * </pre>
 * The client loads draderel.AndroidClient.&lt;assembly&gt;.Module for each menu (an empty assembly is
 * a permission without a module). The table Menu lists every menu, sub-permission and package;
 * the user group's Menus (UserGroup table) grants "*" (all), a menu name (all of its
 * sub-permissions) or "Menu/SubPermition", separated by commas.
 */
public class InitModuleMenu implements RpcAction
{
	@Override
	public Object[] run(Call call) throws ServiceError
	{
		Map<String, String> group = call.state.row("UserGroup", "BusinessAccount", call.session.business, "Name", call.user().get("UserGroupName"));
		Set<String> grants = new HashSet<String>();
		if (group != null)
		{
			for (String grant : group.get("Menus").split(","))
			{
				grants.add(grant.trim());
			}
		}
		// menu name -> assembly, and menu name -> sub-permission -> packages, in table order
		Map<String, String> assemblies = new LinkedHashMap<String, String>();
		Map<String, Map<String, List<String>>> menus = new LinkedHashMap<String, Map<String, List<String>>>();
		for (Map<String, String> item : call.state.table("Menu"))
		{
			String menu = item.get("Name");
			String sub = item.get("SubPermition");
			if (!grants.contains("*") && !grants.contains(menu) && !grants.contains(menu + "/" + sub))
			{
				continue;
			}
			if (!menus.containsKey(menu))
			{
				assemblies.put(menu, item.get("Assembly"));
				menus.put(menu, new LinkedHashMap<String, List<String>>());
			}
			if (!menus.get(menu).containsKey(sub))
			{
				menus.get(menu).put(sub, new ArrayList<String>());
			}
			if (item.get("Package").length() > 0)
			{
				menus.get(menu).get(sub).add(item.get("Package"));
			}
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><menus>");
		for (Map.Entry<String, Map<String, List<String>>> menu : menus.entrySet())
		{
			xml.append("<menu name=\"").append(escape(menu.getKey())).append("\" assembly=\"").append(escape(assemblies.get(menu.getKey()))).append("\">");
			for (Map.Entry<String, List<String>> sub : menu.getValue().entrySet())
			{
				xml.append("<subPermition name=\"").append(escape(sub.getKey())).append("\">");
				for (String name : sub.getValue())
				{
					xml.append("<package name=\"").append(escape(name)).append("\"/>");
				}
				xml.append("</subPermition>");
			}
			xml.append("</menu>");
		}
		xml.append("</menus>");
		return new Object[] { xml.toString() };
	}

	private static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
}
