/*
 * Lists remaining-count items from string maps in businesscenter_count_item rows. Each row shows
 * the item name, the "Count" value and the "DurationTime" value, and an image shown only when
 * "IsUndo" is true. Views are cached per row in a ViewHolder kept in the tag.
 */
package draderel.AndroidClient.Components.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import draderel.AndroidClient.R;

public class BusinessCenterSurplusCountAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> list;

	public BusinessCenterSurplusCountAdapter(Context context,
			List<Map<String, String>> list) {
		this.context = context;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// The layout is inflated and searched only for new rows. Recycled rows reuse the holder
		// from the tag.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.businesscenter_count_item, null);
			vh.img = (ImageView) convertView
					.findViewById(R.id.businesscenter_count_item_img);
			vh.goodsItemName = (TextView) convertView
					.findViewById(R.id.goodsItemName_tv);
			vh.count = (TextView) convertView.findViewById(R.id.count_tv);
			vh.durationTime = (TextView) convertView
					.findViewById(R.id.indate_tv);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.goodsItemName.setText(list.get(position).get("GoodsItemName"));
		vh.count.setText(list.get(position).get("Count"));
		vh.durationTime.setText(list.get(position).get("DurationTime"));

		// trim and toLowerCase mean " True " shows the image, while "1" or "" hide it. A missing
		// key throws at trim.
		boolean b = Boolean.parseBoolean(list.get(position).get("IsUndo")
				.trim().toLowerCase());
		// Visibility is set both ways so a recycled row does not keep the previous item's image.
		if (b) {
			vh.img.setVisibility(View.VISIBLE);
		} else {
			vh.img.setVisibility(View.GONE);
		}

		return convertView;
	}

	private class ViewHolder {
		ImageView img;
		TextView goodsItemName;
		TextView count;
		TextView durationTime;
	}

}
