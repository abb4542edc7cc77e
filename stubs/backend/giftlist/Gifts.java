/*
 * Stand-in for the business backend: what the GiftList actions share - a gift as the client sees
 * it, the checks a gift must pass, and the gift's extension fields.
 */
package backend.giftlist;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Call;
import backend.ServiceError;
import draderel.AndroidClient.Components.Communication.DataRecord;

/**
 * A gift is a row of the table Gift (Guid, BusinessAccount, GiftTypeGuid, Name, Barcode, Point,
 * Number, EndTime, Description, Meno, ImagePath, MemberGroupGuids, GoodsItemGuid, Count, Value,
 * IsHide) plus "Field.&lt;name&gt;" for the value of each extension field. The business's extension
 * fields are the rows of GiftField (Name, Caption, DataType, Nullable, DefaultValue, ProOptions).
 */
class Gifts
{
	/** The columns of a gift the client reads; the gift's Guid travels as Id. */
	static final String[] COLUMNS = { "Id", "Barcode", "Name", "GiftTypeGuid", "ImagePath", "Point", "Number", "EndTime",
			"Description", "Meno", "MemberGroupGuids", "GoodsItemGuid", "Count", "value", "IsHide" };

	/** The columns of an extension field's definition. */
	static final String[] FIELD_COLUMNS = { "Name", "Caption", "DataType", "Nullable", "DefaultValue", "ProOptions" };

	/** The gift of the caller's business with that Guid, or null. */
	static Map<String, String> find(Call call, String guid)
	{
		return call.state.row("Gift", "BusinessAccount", call.session.business, "Guid", guid);
	}

	/** The gift as the client lists it: Id for Guid, value for Value, IsHide "False" unless set. */
	static List<String> listed(Map<String, String> gift)
	{
		List<String> values = new ArrayList<String>();
		for (String column : COLUMNS)
		{
			String value;
			if (column.equals("Id"))
			{
				value = gift.get("Guid");
			}
			else if (column.equals("value"))
			{
				value = gift.get("Value");
			}
			else
			{
				value = gift.get(column);
			}
			if (column.equals("IsHide") && (value == null || value.length() == 0))
			{
				value = "False";
			}
			values.add(value == null ? "" : value);
		}
		return values;
	}

	/**
	 * Checks the gift's fields as the form sent them (record row 0) and copies them into the gift:
	 * barcode and name must not be empty, the barcode not another gift's, the type one of the
	 * business or one of the kinds (GiftKind), the points a number not below 0, the stock and the
	 * count whole numbers. Answers the refusal's message, or null when the gift was changed.
	 */
	static String apply(Call call, Map<String, String> form, Map<String, String> gift)
	{
		String barcode = text(form, "Barcode");
		String name = text(form, "Name");
		if (barcode.length() == 0 || name.length() == 0)
		{
			return "编码和名称不能为空";
		}
		Map<String, String> same = call.state.row("Gift", "BusinessAccount", call.session.business, "Barcode", barcode);
		if (same != null && !same.get("Guid").equals(gift.get("Guid")))
		{
			return "编码[" + barcode + "]已存在";
		}
		if (call.state.row("GiftType", "BusinessAccount", call.session.business, "Guid", text(form, "GiftTypeGuid")) == null
				&& call.state.row("GiftKind", "Guid", text(form, "GiftTypeGuid")) == null)
		{
			return "礼品类别不存在";
		}
		Double point = number(text(form, "Point"));
		if (point == null || point < 0)
		{
			return "所需积分必须是不小于0的数字";
		}
		if (!whole(text(form, "Number")) || !whole(text(form, "Count")))
		{
			return "数量必须是整数";
		}
		String value = text(form, "Value");
		if (value.length() > 0 && number(value) == null)
		{
			return "储值金额必须是数字";
		}
		for (String column : new String[] { "Barcode", "Name", "GiftTypeGuid", "ImagePath", "Point", "Number", "EndTime",
				"Description", "Meno", "MemberGroupGuids", "GoodsItemGuid", "Count", "Value", "IsHide" })
		{
			gift.put(column, text(form, column).trim());
		}
		return null;
	}

	/** Keeps the values of the extension fields the form sent (one row, a column per field). */
	static void applyFields(DataRecord fields, Map<String, String> gift)
	{
		if (fields.getRows().isEmpty())
		{
			return;
		}
		for (String name : fields.getColumns())
		{
			gift.put("Field." + name, fields.getRow(0).get(name));
		}
	}

	/**
	 * The business's extension fields; with a gift, each field's DefaultValue is the gift's value
	 * when it has one.
	 */
	static DataRecord fields(Call call, Map<String, String> gift) throws Exception
	{
		DataRecord record = new DataRecord();
		record.AddColumns((Object[]) FIELD_COLUMNS);
		for (Map<String, String> field : call.state.rows("GiftField", "BusinessAccount", call.session.business))
		{
			List<String> values = new ArrayList<String>();
			for (String column : FIELD_COLUMNS)
			{
				values.add(field.get(column));
			}
			if (gift != null && gift.containsKey("Field." + field.get("Name")))
			{
				values.set(4, gift.get("Field." + field.get("Name")));
			}
			record.AddRow(values);
		}
		return record;
	}

	/** Row 0 of the record text the client sent; refused when there is none. */
	static Map<String, String> formRow(String text) throws ServiceError
	{
		DataRecord record = DataRecord.Parse(text);
		if (record.getRows().isEmpty())
		{
			throw new ServiceError("参数错误");
		}
		return record.getRow(0);
	}

	/** The text as a number when it is written as one (digits, an optional sign and fraction). */
	static Double number(String text)
	{
		return text.trim().matches("-?\\d+(\\.\\d+)?") ? Double.valueOf(text.trim()) : null;
	}

	private static boolean whole(String text)
	{
		return text.trim().length() == 0 || text.trim().matches("\\d+");
	}

	private static String text(Map<String, String> row, String column)
	{
		String value = row.get(column);
		return value == null ? "" : value;
	}
}
