/*
 * Lists consumption records from string maps in businesscenter_consume_item rows. Each row shows
 * the bill number, the "Way" value, two amounts, points, operation time and the "Meno" note, plus
 * an image that appears only when "IsUndo" is true. Views are cached per row in a ViewHolder kept
 * in the row's tag, and each call to getView rebinds every field.
 */
package draderel.AndroidClient.Components.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import draderel.AndroidClient.R;

public class BusinessCenterConsumeNoteAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The adapter holds the caller's list by reference and reads it on every getView, so the
	 * caller's changes appear on the next redraw.
	 */
	private List<Map<String, String>> list;

	public BusinessCenterConsumeNoteAdapter(Context context,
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
		// The layout is inflated and searched only for a new row. A recycled row takes its holder
		// from the tag.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = View.inflate(context, R.layout.businesscenter_consume_item, null);
			vh.rl=(RelativeLayout) convertView.findViewById(R.id.businesscenter_rel);
			vh.img = (ImageView) convertView.findViewById(R.id.businesscenter_img);
			vh.billNumber = (TextView) convertView
					.findViewById(R.id.billNumber_tv);
			vh.type = (TextView) convertView.findViewById(R.id.type_tv);
			vh.shouldPaid = (TextView) convertView
					.findViewById(R.id.realMoney_tv);
			vh.realPaid = (TextView) convertView
					.findViewById(R.id.totalMoney_tv);
			vh.getPoint = (TextView) convertView.findViewById(R.id.getPoint_tv);
			vh.time = (TextView) convertView.findViewById(R.id.op_time_tv);
			vh.meno = (TextView) convertView.findViewById(R.id.meno_tv);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.billNumber.setText(list.get(position).get("BillNumber"));
		// IsUndo is trimmed, and parseBoolean ignores case, so only "true" in any case shows the
		// image. A missing key throws at trim.
		boolean b=Boolean.parseBoolean(list.get(position).get("IsUndo").trim().toLowerCase());
		// Both branches set visibility, so a recycled row never keeps the previous record's image
		// state.
		if (b) {
			vh.img.setVisibility(View.VISIBLE);
		}else {
			vh.img.setVisibility(View.GONE);
		}

		vh.type.setText(list.get(position).get("Way"));
		// shouldPaid, found through realMoney_tv, shows "TotalPaid". realPaid, found through
		// totalMoney_tv, shows "Money".
		vh.shouldPaid.setText(list.get(position).get("TotalPaid"));
		vh.realPaid.setText(list.get(position).get("Money"));
		vh.getPoint.setText(list.get(position).get("Point"));
		vh.time.setText(list.get(position).get("OperateTime"));
		vh.meno.setText(list.get(position).get("Meno"));
		return convertView;
	}

	private class ViewHolder {
		RelativeLayout rl;
		ImageView img;
		TextView billNumber;
		TextView type;
		TextView shouldPaid;
		TextView realPaid;
		TextView getPoint;
		TextView time;
		TextView meno;
	}

}
