/*
 * Lists count items in a dialog, using the same row layout as the group count adapter: goods item
 * name, count and a term text. The term is the "DurationTime" value, or 永久 when that value is
 * empty. addItem and getList work on the same list the adapter displays.
 */
package draderel.AndroidClient.Components.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import draderel.AndroidClient.R;

public class MemberListSendCountDialogLvAapter extends BaseAdapter {

	private Context context;

	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();

	public MemberListSendCountDialogLvAapter(Context context,
			List<Map<String, String>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView;
		if (convertView == null) {
			listItemView = new ListItemView();

			// Inflation runs only for a new row; recycled rows skip it and reach their views
			// through the tag holder.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.membergroupcountadapter_item, null);
			listItemView.groupCountName = (TextView) convertView.findViewById(R.id.groupCountName_txt);
			listItemView.groupCountTimes = (TextView) convertView
					.findViewById(R.id.groupCountTimes_txt);
			listItemView.groupCountTerm = (TextView) convertView
					.findViewById(R.id.groupCountTerm_txt);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		listItemView.groupCountName.setText(list.get(position).get(
				"GoodsItemName"));
		listItemView.groupCountTimes.setText(list.get(position).get("Count"));
		// "".equals sends a null DurationTime to the else branch instead of throwing; only the
		// empty string gets 永久.
		if ("".equals(list.get(position).get("DurationTime"))) {
			listItemView.groupCountTerm.setText("永久");
		} else {
			listItemView.groupCountTerm.setText(list.get(position).get(
					"DurationTime"));
		}

		return convertView;
	}

	public final class ListItemView {
		public TextView groupCountName;
		public TextView groupCountTimes;
		public TextView groupCountTerm;
	}

	/**
	 * Appends without notifying observers, so notifyDataSetChanged must follow for the dialog list
	 * to redraw.
	 */
	public void addItem(Map<String, String> map) {
		list.add(map);
	}

	/**
	 * Returns the displayed list itself, so callers see every addItem.
	 */
	public List<Map<String, String>> getList() {
		return list;

	}
}
