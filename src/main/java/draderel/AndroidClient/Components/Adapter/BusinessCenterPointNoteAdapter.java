/*
 * Lists point records from string maps in businesscenter_point_item rows. Each row shows the
 * "Way", "Type", "Point", "OperateTime" and "Meno" values, and an image that appears only when
 * "IsUndo" is true. Each row's views are cached in a ViewHolder kept in its tag, and every field
 * is rebound on each call to getView.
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

public class BusinessCenterPointNoteAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> list;

	public BusinessCenterPointNoteAdapter(Context context,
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

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// The lookups run only for a freshly inflated row. Recycled rows read their holder back
		// from the tag.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = View.inflate(context,R.layout.businesscenter_point_item, null);
			vh.img = (ImageView) convertView.findViewById(R.id.businesscenter_point_item_img);
			vh.type = (TextView) convertView.findViewById(R.id.type_tv);
			vh.channel = (TextView) convertView.findViewById(R.id.channel_tv);
			vh.point = (TextView) convertView.findViewById(R.id.point_tv);
			vh.opTime = (TextView) convertView.findViewById(R.id.op_time_tv);
			vh.meno = (TextView) convertView.findViewById(R.id.meno_tv);
			vh.rl=(RelativeLayout) convertView.findViewById(R.id.businesscenter_point_item_rl);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// The type view shows "Way" and the channel view shows "Type".
		vh.type.setText(list.get(position).get("Way"));
		vh.channel.setText(list.get(position).get("Type"));
		vh.point.setText(list.get(position).get("Point"));
		vh.opTime.setText(list.get(position).get("OperateTime"));
		vh.meno.setText(list.get(position).get("Meno"));
		
		// trim and toLowerCase leave parseBoolean true only for the word true, for example "True"
		// or " true ". A missing key throws at trim.
		boolean b=Boolean.parseBoolean(list.get(position).get("IsUndo").trim().toLowerCase());
		// Visibility is set both ways because rows are recycled: without the else branch, a record
		// that is not undone could show the image left by an earlier row.
		if (b) {
			vh.img.setVisibility(View.VISIBLE);
		}else {
			vh.img.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView img;
		TextView type;// 类型
		TextView channel;// 渠道
		TextView point;// 积分
		TextView opTime;// 时间
		TextView meno;// 备注信息
		RelativeLayout rl;
	}

}
