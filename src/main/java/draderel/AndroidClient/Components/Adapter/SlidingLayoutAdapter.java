/*
 * Builds the rows of the main screen's sliding menu from SlidingItem objects, each row an icon and
 * a text. getView inflates sliding_layout_listview_item only when no recycled row is given, keeps
 * its ImageView and TextView in a ViewHolder tag, and then copies the item's drawable and text
 * into them. getItem returns the SlidingItem itself.
 */
package draderel.AndroidClient.Components.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import draderel.AndroidClient.AndroidClient.SlidingItem;
import draderel.AndroidClient.R;

/**
 * Rows of the main screen's sliding menu, each an icon and a text.
 */
public class SlidingLayoutAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<SlidingItem> items;

	/**
	 * Static, so a holder does not keep a hidden reference to the adapter. It only caches the two
	 * views that findViewById found.
	 */
	static class ViewHolder {
		ImageView image;
		TextView text;
	}

	public SlidingLayoutAdapter(Context context, List<SlidingItem> items) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so callers that map clicks through ids get the index into
		// items.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Passing the parent with attachToRoot false applies the layout params from the row's
			// XML while leaving it to the ListView to add the row.
			convertView = inflater.inflate(R.layout.sliding_layout_listview_item, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.sliding_layout_imageview);
			holder.text = (TextView) convertView.findViewById(R.id.sliding_layout_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SlidingItem item = items.get(position);
		// Both fields are reset on every bind, so a recycled row never keeps the icon or text of
		// its earlier item.
		holder.image.setImageDrawable(item.getIcon());
		holder.text.setText(item.getText());
		return convertView;
	}
}
