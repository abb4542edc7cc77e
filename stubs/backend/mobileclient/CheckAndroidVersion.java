/*
 * Stand-in for the business backend: Login.ashx action=CheckAndroidVersion, the app's update
 * check.
 */
package backend.mobileclient;

import java.util.Map;

import backend.FormAction;
import backend.FormCall;

/**
 * Field versionCode (the app's). When the AndroidVersion table announces a higher VersionCode,
 * answers "True|<VersionName> <Note>|<Url>" for the highest one; otherwise "False|已是最新版本".
 */
public class CheckAndroidVersion implements FormAction
{
	@Override
	public String run(FormCall call)
	{
		int current;
		try
		{
			current = Integer.parseInt(call.form("versionCode"));
		}
		catch (NumberFormatException e)
		{
			current = -1;
		}
		Map<String, String> newest = null;
		for (Map<String, String> version : call.state.table("AndroidVersion"))
		{
			int code = Integer.parseInt(version.get("VersionCode"));
			if (code > current && (newest == null || code > Integer.parseInt(newest.get("VersionCode"))))
			{
				newest = version;
			}
		}
		if (newest == null)
		{
			return "False|已是最新版本";
		}
		return "True|" + newest.get("VersionName") + " " + newest.get("Note") + "|" + newest.get("Url");
	}
}
