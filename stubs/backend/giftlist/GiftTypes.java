/*
 * Stand-in for the business backend: the check a gift type's fields must pass.
 */
package backend.giftlist;

import java.util.Map;

import backend.Call;

class GiftTypes
{
	/**
	 * The refusal of the type's name, or null: it must not be empty nor another type's of the
	 * business (type is the type being changed, or null for a new one).
	 */
	static String refusal(Call call, String name, Map<String, String> type)
	{
		if (name.trim().length() == 0)
		{
			return "类别名称不能为空";
		}
		Map<String, String> same = call.state.row("GiftType", "BusinessAccount", call.session.business, "Name", name.trim());
		if (same != null && same != type)
		{
			return "类别[" + name.trim() + "]已存在";
		}
		return null;
	}

	static String text(Map<String, String> row, String column)
	{
		return row.get(column) == null ? "" : row.get(column);
	}
}
