package draderel.AndroidClient.Components.Communication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * A table of named string columns and rows; it travels as an RPC argument and result in its text
 * form (toString / Parse).
 * <pre>
 * Text format (CS = Seperator.CS() U+001F, RS = Seperator.RS() U+001E):
 *   text   = header { RS row }
 *   header = column names joined by CS; "" when there are no columns
 *   row    = the row's values in column order joined by CS (exactly one value per column;
 *            a record without columns has rows that are "")
 * Examples: columns Id, Name with rows (1, Tom) and (2, "") give "Id{CS}Name{RS}1{CS}Tom{RS}2{CS}";
 * columns Id, Name without rows give "Id{CS}Name"; an empty record gives "".
 * </pre>
 * Names and values must not contain CS, RS or Seperator.PS(), and a record whose only column is
 * named "" is read back as having no columns. A null value is written as "".
 */
public class DataRecord implements Serializable
{
	private static final long serialVersionUID = 1L;

	private List<String> columns = new ArrayList<String>();

	private List<Map<String, String>> rows = new ArrayList<Map<String, String>>();

	public DataRecord()
	{
	}

	/**
	 * The column names in order; the list itself, so adding to it adds a column.
	 */
	public List<String> getColumns()
	{
		return columns;
	}

	/**
	 * The rows, each a map from column name to value; the list itself.
	 */
	public List<Map<String, String>> getRows()
	{
		return rows;
	}

	public Map<String, String> getRow(int index)
	{
		return rows.get(index);
	}

	/**
	 * The values of the named column, one per row (null for rows without it).
	 */
	public List<String> getColumn(String name)
	{
		List<String> values = new ArrayList<String>();
		for (Map<String, String> row : rows)
		{
			values.add(row.get(name));
		}
		return values;
	}

	public void AddColumns(Object... names)
	{
		for (Object name : names)
		{
			columns.add(String.valueOf(name));
		}
	}

	/**
	 * Adds a row of values in column order (null is kept as ""); a value count other than the
	 * column count throws.
	 */
	public void AddRow(Object... values) throws Exception
	{
		addRow(values);
	}

	public void AddRow(List<?> values) throws Exception
	{
		addRow(values.toArray());
	}

	private void addRow(Object[] values)
	{
		if (values.length != columns.size())
		{
			throw new IllegalArgumentException("DataRecord: " + values.length + " values for " + columns.size() + " columns");
		}
		Map<String, String> row = new LinkedHashMap<String, String>();
		for (int i = 0; i < values.length; i++)
		{
			row.put(columns.get(i), values[i] == null ? "" : values[i].toString());
		}
		rows.add(row);
	}

	/**
	 * Removes all rows; the columns stay.
	 */
	public void clear()
	{
		rows.clear();
	}

	/**
	 * Reads the text form (see the class comment); a row whose value count differs from the
	 * column count throws IllegalArgumentException.
	 */
	public static DataRecord Parse(String text)
	{
		DataRecord record = new DataRecord();
		String[] parts = text.split(Pattern.quote(Seperator.RS()), -1);
		if (parts[0].length() > 0)
		{
			record.AddColumns((Object[]) parts[0].split(Pattern.quote(Seperator.CS()), -1));
		}
		for (int i = 1; i < parts.length; i++)
		{
			if (record.columns.isEmpty() && parts[i].length() == 0)
			{
				record.addRow(new Object[0]);
			}
			else
			{
				record.addRow(parts[i].split(Pattern.quote(Seperator.CS()), -1));
			}
		}
		return record;
	}

	@Override
	public String toString()
	{
		StringBuilder text = new StringBuilder();
		appendJoined(text, columns);
		for (Map<String, String> row : rows)
		{
			text.append(Seperator.RS());
			List<String> values = new ArrayList<String>();
			for (String column : columns)
			{
				values.add(row.get(column));
			}
			appendJoined(text, values);
		}
		return text.toString();
	}

	private static void appendJoined(StringBuilder text, List<String> items)
	{
		for (int i = 0; i < items.size(); i++)
		{
			if (i > 0)
			{
				text.append(Seperator.CS());
			}
			if (items.get(i) != null)
			{
				text.append(items.get(i));
			}
		}
	}
}
