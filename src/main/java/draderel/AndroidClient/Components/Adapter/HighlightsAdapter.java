package draderel.AndroidClient.Components.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

import draderel.AndroidClient.R;

/**
 * SimpleAdapter that highlights one row, the one last given to setPoit. Rows are bound as by
 * SimpleAdapter (from keys to view ids); the highlighted row gets the "selected" colour as its
 * background and every other row a transparent one.
 */
public class HighlightsAdapter extends SimpleAdapter {
	private int poit = -1;
	private int highlightColor;

	public HighlightsAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
		highlightColor = context.getResources().getColor(R.color.selected);
	}

	/**
	 * Marks the row at position as highlighted; -1 (or any position outside the list) clears the
	 * highlight. Takes effect on the next redraw, e.g. after notifyDataSetChanged.
	 */
	public void setPoit(int position) {
		this.poit = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		view.setBackgroundColor(position == poit ? highlightColor : Color.TRANSPARENT);
		return view;
	}
}
