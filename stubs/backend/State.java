/*
 * Stand-in for the business backend: its data, kept in memory. Named tables of rows (column ->
 * text), seeded from seed.json, plus the login sessions.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import draderel.AndroidClient.Components.Communication.DataRecord;

/**
 * Tables are lists of rows; a row maps column names to text, in the seed's column order. The
 * seed's top-level members are the tables, each an array of flat objects. Handlers run while they
 * hold this object's lock (the fronts take it), so they read and change tables freely.
 */
public class State
{
	/** Idle time after which a session has timed out. */
	static final long SESSION_TIMEOUT = 30 * 60 * 1000L;

	private final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<String, List<Map<String, String>>>();

	private final Map<String, Session> sessions = new HashMap<String, Session>();

	/** The last login made through the login page from each client address. */
	private final Map<String, Session> latestByAddress = new HashMap<String, Session>();

	private long loginCount;

	/**
	 * Reads seed.json: the resource backend/seed.json when it is on the class path, else the file
	 * stubs/backend/seed.json under the working directory (the project's root).
	 */
	public static State load() throws IOException
	{
		InputStream in = State.class.getResourceAsStream("seed.json");
		if (in == null)
		{
			in = new FileInputStream(new File("stubs/backend/seed.json"));
		}
		try
		{
			State state = new State();
			JsonElement seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			for (Map.Entry<String, JsonElement> table : seed.getAsJsonObject().entrySet())
			{
				List<Map<String, String>> rows = state.table(table.getKey());
				for (JsonElement item : table.getValue().getAsJsonArray())
				{
					Map<String, String> row = new LinkedHashMap<String, String>();
					for (Map.Entry<String, JsonElement> cell : item.getAsJsonObject().entrySet())
					{
						row.put(cell.getKey(), cell.getValue().isJsonNull() ? "" : cell.getValue().getAsString());
					}
					rows.add(row);
				}
			}
			return state;
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * The named table; an absent table is created empty.
	 */
	public List<Map<String, String>> table(String name)
	{
		List<Map<String, String>> rows = tables.get(name);
		if (rows == null)
		{
			rows = new ArrayList<Map<String, String>>();
			tables.put(name, rows);
		}
		return rows;
	}

	/**
	 * The rows of table whose columns equal the given values; pairs alternate column, value.
	 */
	public List<Map<String, String>> rows(String table, String... pairs)
	{
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : table(table))
		{
			boolean match = true;
			for (int i = 0; i + 1 < pairs.length; i += 2)
			{
				if (!pairs[i + 1].equals(row.get(pairs[i])))
				{
					match = false;
					break;
				}
			}
			if (match)
			{
				found.add(row);
			}
		}
		return found;
	}

	/**
	 * The first row that rows(table, pairs) finds, or null.
	 */
	public Map<String, String> row(String table, String... pairs)
	{
		List<Map<String, String>> found = rows(table, pairs);
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * A DataRecord of the rows with the given columns (a missing value is "").
	 */
	public static DataRecord record(List<Map<String, String>> rows, String... columns) throws Exception
	{
		DataRecord record = new DataRecord();
		record.AddColumns((Object[]) columns);
		for (Map<String, String> row : rows)
		{
			Object[] values = new Object[columns.length];
			for (int i = 0; i < columns.length; i++)
			{
				values[i] = row.get(columns[i]);
			}
			record.AddRow(values);
		}
		return record;
	}

	/**
	 * A one-row DataRecord of the row, with its columns in order.
	 */
	public static DataRecord record(Map<String, String> row) throws Exception
	{
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		rows.add(row);
		return record(rows, row.keySet().toArray(new String[0]));
	}

	/**
	 * Records a login made through the login page: a new session, not yet taken up by a client.
	 */
	public Session login(String business, String user, String address)
	{
		Session session = new Session(UUID.randomUUID().toString().replace("-", ""), business, user, ++loginCount);
		sessions.put(session.id, session);
		latestByAddress.put(address, session);
		return session;
	}

	public Session session(String id)
	{
		return id == null ? null : sessions.get(id);
	}

	/**
	 * The last login from this address if it is still usable, else null.
	 */
	public Session latestLogin(String address)
	{
		Session session = latestByAddress.get(address);
		return session != null && session.usable() ? session : null;
	}

	/**
	 * The last usable login of the user from any address, or null.
	 */
	public Session latestLogin(String business, String user)
	{
		Session latest = null;
		for (Session session : sessions.values())
		{
			if (session.business.equals(business) && session.user.equals(user) && session.usable()
					&& (latest == null || session.order > latest.order))
			{
				latest = session;
			}
		}
		return latest;
	}

	/**
	 * A client starts working in session: any other session of the same user that a client has
	 * taken up is forced off line (its socket, if any, is told so by a push).
	 */
	public void takeUp(Session session)
	{
		session.takenUp = true;
		for (Session other : sessions.values())
		{
			if (other != session && other.takenUp && other.usable() && other.business.equals(session.business)
					&& other.user.equals(session.user))
			{
				other.forcedOff = true;
				if (other.connection != null)
				{
					other.connection.forceOff();
				}
			}
		}
	}
}
