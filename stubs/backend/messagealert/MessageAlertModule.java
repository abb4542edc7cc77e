/*
 * Stand-in for the business backend: the RPC module MessageAlert (today's reminders: the day's
 * figures, the business's bulletins and the users' service notes).
 */
package backend.messagealert;

import backend.Registry;

public class MessageAlertModule
{
	public static void register(Registry registry)
	{
		registry.add("MessageAlert/GetStatistics", new GetStatistics());
		registry.add("MessageAlert/GetLastBulletin", new GetLastBulletin());
		registry.add("MessageAlert/GetBulletinDetail", new GetBulletinDetail());
		registry.add("MessageAlert/GetServiceNoteList", new GetServiceNoteList());
		registry.add("MessageAlert/GetSingleServiceNote", new GetSingleServiceNote());
		registry.add("MessageAlert/AddServiceNoteNew", new AddServiceNoteNew());
		registry.add("MessageAlert/EditServiceNote", new EditServiceNote());
		registry.add("MessageAlert/DeleteServiceNote", new DeleteServiceNote());
	}
}
