/*
 * Lists gift-exchange records from string maps in businesscenter_exchange_item rows. Each row
 * shows the bill number, gift name, quantity, points, time and note, and an image whose visibility
 * follows "IsUndo". Views are kept in a ViewHolder on the row's tag, so findViewById runs once per
 * inflated row, not on every bind.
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

public class BusinessCenterPointExchangeAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> list;

	public BusinessCenterPointExchangeAdapter(Context context,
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

	/**
	 * The position is used as the id, so ids carry no meaning beyond the current order of the
	 * list.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// A null convertView means the list has no row to recycle. In that case the row is
		// inflated and its holder is stored in the tag for later reuse.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.businesscenter_exchange_item, null);
			vh.img=(ImageView) convertView.findViewById(R.id.businesscenter_exchange_item_img);
			vh.billNumber = (TextView) convertView
					.findViewById(R.id.billNumber_tv);
			vh.gift = (TextView) convertView.findViewById(R.id.gift_tv);
			vh.exchangeNumber = (TextView) convertView
					.findViewById(R.id.exchangeNumber_tv);
			vh.point = (TextView) convertView.findViewById(R.id.point_tv);
			vh.opTime = (TextView) convertView.findViewById(R.id.op_time_tv);
			vh.meno = (TextView) convertView.findViewById(R.id.meno_tv);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Every field is set on every call, so a recycled row never keeps text from the record it
		// showed before.
		vh.billNumber.setText(list.get(position).get("BillNumber")); // 单据编号
		vh.gift.setText(list.get(position).get("GiftName")); // 礼品名称
		vh.exchangeNumber.setText(list.get(position).get("Number")); // 兑换数量
		vh.point.setText(list.get(position).get("Point")); // 积分
		vh.opTime.setText(list.get(position).get("OperateTime")); // 操作时间
		vh.meno.setText(list.get(position).get("Meno")); // 备注信息
		
		// A value such as " TRUE " becomes true and shows the image, while any other text hides
		// it. A missing "IsUndo" throws NullPointerException.
		boolean b=Boolean.parseBoolean(list.get(position).get("IsUndo").trim().toLowerCase());
		if (b) {
			vh.img.setVisibility(View.VISIBLE);
		}else {
			vh.img.setVisibility(View.GONE);
		}

		return convertView;
	}

	private class ViewHolder {
		ImageView img;
		TextView billNumber;// 单据编号
		TextView gift;// 礼品名称
		TextView exchangeNumber;// 兑换数量
		TextView point;// 积分
		TextView opTime;// 操作时间
		TextView meno;// 备注信息
	}
}
