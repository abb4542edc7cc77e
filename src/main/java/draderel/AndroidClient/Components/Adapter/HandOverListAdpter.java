/*
 * Binds shift handover records, each a map of strings, to rows of handover_list_item that show the
 * shift time, the account and the handed-up amount. The adapter keeps the list it was given, so
 * later changes to that list appear after notifyDataSetChanged. getView inflates a row only when
 * no recycled view is offered, and keeps that row's three TextViews in a ListItemView tag.
 * Recycled rows therefore only get their text reset.
 */
package draderel.AndroidClient.Components.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import draderel.AndroidClient.R;
import draderel.AndroidClient.tools.UtilTool;

/**
 * 交班历史列表适配器: one row per shift note, showing its time, account and handed-up amount.
 */
public class HandOverListAdpter extends BaseAdapter {
	private LayoutInflater listContainer; // 视图容器
	private List<Map<String, String>> listItems; // 交班记录

	public HandOverListAdpter(Context context, List<Map<String, String>> listItems) {
		this.listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is just the row index, so ids are not stable across changes to the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		// ListView passes a previously built row as convertView when one is free, and null only
		// when it needs a new one.
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = listContainer.inflate(R.layout.handover_list_item, null);
			listItemView.tv01 = (TextView) convertView.findViewById(R.id.handover_list_item_01);
			listItemView.tv02 = (TextView) convertView.findViewById(R.id.handover_list_item_02);
			listItemView.tv03 = (TextView) convertView.findViewById(R.id.handover_list_item_03);
			// The tag keeps the looked-up TextViews with the row, so the else branch skips
			// findViewById when the row is reused.
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// The keys "ShiftTime" and "UserAccount" must match the record maps. A missing key yields
		// null, and the TextView then shows no text.
		Map<String, String> item = listItems.get(position);
		listItemView.tv01.setText(item.get("ShiftTime"));
		listItemView.tv02.setText(item.get("UserAccount"));
		// "MoneyUp" must hold a number string, as in the detail dialog of HandOverHistoryAct.
		listItemView.tv03.setText(UtilTool.chanageNumEndTwo(Double.parseDouble(item.get("MoneyUp"))) + "");
		return convertView;
	}

	public final class ListItemView { // 项的控件类
		public TextView tv01; // 交班时间
		public TextView tv02; // 终端号
		public TextView tv03; // 上缴金额
	}
}
