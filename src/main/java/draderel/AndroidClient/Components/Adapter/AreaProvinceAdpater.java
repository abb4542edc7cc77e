/*
 * Feeds a list view rows of province names read from the caller's list at each call. getView
 * reuses a recycled row when one is offered and inflates the platform's one-line layout only
 * otherwise.
 */
package draderel.AndroidClient.Components.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import draderel.AndroidClient.xmlparser.bean.Province;

/**
 * One row per province, showing its name. The list is kept by reference, so notifyDataSetChanged
 * shows changes made to it in place.
 */
public class AreaProvinceAdpater extends BaseAdapter {
	private LayoutInflater listContainer;
	private List<Province> listItems;

	public AreaProvinceAdpater(Context context, List<Province> listItems) {
		listContainer = LayoutInflater.from(context);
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
		// The id is the position, so it shifts when entries before it are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = listContainer.inflate(android.R.layout.simple_list_item_1, null);
		}
		// A recycled row still shows an earlier province's name, so the text is set every time.
		TextView nameTv = (TextView) convertView.findViewById(android.R.id.text1);
		nameTv.setText(listItems.get(position).getName());
		return convertView;
	}
}
