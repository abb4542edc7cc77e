/*
 * Shows a list of strings as rows of the calandar_sp_item layout, one row per position, and adds a
 * suffix picked by type: 年 for 1, 月 for 2, and 日 for 3 only when id is 0.
 */
package draderel.AndroidClient.Components.UI.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import draderel.AndroidClient.R;

public class CalandarApter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<String> list;
	private int type;
	private int id;

	/**
	 * The list is kept as given and not copied, so each call reads whatever the caller's list
	 * holds at that moment.
	 */
	public CalandarApter(Context context, ArrayList<String> list, int type, int id) {
		this.list = list;
		inflater = LayoutInflater.from(context);
		this.type = type;
		this.id = id;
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
		// The row id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not read.
		View v = inflater.inflate(R.layout.calandar_sp_item, null);
		TextView tv = (TextView) v.findViewById(R.id.calandar_sp_item_tv);

		// When type is 3 and id is not 0, the string is shown as is. Any other type leaves the
		// text as the layout sets it.
		if (type == 1) {
			tv.setText(list.get(position) + "年");
		} else if (type == 2) {
			tv.setText(list.get(position) + "月");
		} else if (type == 3) {
			if (id == 0) {
				tv.setText(list.get(position) + "日");
			} else {
				tv.setText(list.get(position));
			}
		}
		return v;
	}
}
