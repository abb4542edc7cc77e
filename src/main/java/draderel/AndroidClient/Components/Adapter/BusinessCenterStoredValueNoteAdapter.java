/*
 * Lists stored-value records from string maps in businesscenter_value_item rows. Each row shows
 * the "Way", "Type", "PaidMoney", "RealMoney" and "OperateTime" values, and an image that appears
 * only when "IsUndo" is true. Each row's views are kept in a ViewHolder on its tag, so a recycled
 * row skips findViewById and has its text rebound.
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

public class BusinessCenterStoredValueNoteAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> list;

	public BusinessCenterStoredValueNoteAdapter(Context context,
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
		// A row is inflated only when the list has no recycled view to offer.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.businesscenter_value_item, null);
			vh.img=(ImageView) convertView.findViewById(R.id.businesscenter_value_item_img);
			vh.type = (TextView) convertView.findViewById(R.id.type_tv);
			vh.channel = (TextView) convertView.findViewById(R.id.channel_tv);
			vh.painMoney = (TextView) convertView
					.findViewById(R.id.paidMoney_tv);
			vh.realPaid = (TextView) convertView
					.findViewById(R.id.realMoney_tv);
			vh.opTime = (TextView) convertView.findViewById(R.id.op_time_tv);
			vh.rl=(RelativeLayout) convertView.findViewById(R.id.businesscenter_value_item_rl);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// The type view shows "Way" and the channel view shows "Type". The painMoney view shows
		// "PaidMoney" and the realPaid view shows "RealMoney".
		vh.type.setText(list.get(position).get("Way"));
		vh.channel.setText(list.get(position).get("Type"));
		vh.painMoney.setText(list.get(position).get("PaidMoney"));
		vh.realPaid.setText(list.get(position).get("RealMoney"));
		vh.opTime.setText(list.get(position).get("OperateTime"));

		// After trimming, any casing of "true" gives true, while "1", "yes" or "" give false. A
		// missing "IsUndo" throws NullPointerException.
		boolean b=Boolean.parseBoolean(list.get(position).get("IsUndo").trim().toLowerCase());
		// Both branches are needed because the row may be recycled from a record with the opposite
		// "IsUndo" value.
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
		TextView painMoney;// 充值金额
		TextView realPaid;// 实收
		TextView opTime;// 时间
		RelativeLayout rl;
	}

}
