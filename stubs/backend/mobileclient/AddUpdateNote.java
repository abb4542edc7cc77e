/*
 * Stand-in for the business backend: Update.ashx action=AddUpdateNote, the record that a client
 * started an update.
 */
package backend.mobileclient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import backend.FormAction;
import backend.FormCall;

/**
 * Fields folderName, versionNo, businessAccount, userAccount: adds a row to UpdateNote and
 * answers "True".
 */
public class AddUpdateNote implements FormAction
{
	@Override
	public String run(FormCall call)
	{
		Map<String, String> note = new LinkedHashMap<String, String>();
		note.put("FolderName", call.form("folderName"));
		note.put("VersionNo", call.form("versionNo"));
		note.put("BusinessAccount", call.form("businessAccount"));
		note.put("UserAccount", call.form("userAccount"));
		note.put("Time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		call.state.table("UpdateNote").add(note);
		return "True";
	}
}
