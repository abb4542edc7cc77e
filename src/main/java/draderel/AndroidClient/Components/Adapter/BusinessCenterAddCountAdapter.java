/*
 * Fills one businesscenter_addcount_item row per string map with the bill number, "TotalMoney",
 * "TotalPaid", points and operation time. A marker image is shown only for rows whose "IsUndo"
 * value reads as true. Each row's views are looked up once and kept in a ViewHolder stored in the
 * row's tag.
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

public class BusinessCenterAddCountAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> list;
	
	public BusinessCenterAddCountAdapter(Context context,List<Map<String, String>> list){
		this.context=context;
		this.list=list;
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
		// Only a brand new row is inflated and searched. A recycled row reuses the holder from its
		// tag.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = View.inflate(context, R.layout.businesscenter_addcount_item, null);
			vh.img=(ImageView) convertView.findViewById(R.id.businesscenter_addcount_item_img);
			vh.billNumber=(TextView) convertView.findViewById(R.id.billNumber_tv);
			vh.paidMoney=(TextView) convertView.findViewById(R.id.paidMoney_tv);
			vh.realMoney=(TextView) convertView.findViewById(R.id.realMoney_tv);
			vh.getPoint=(TextView) convertView.findViewById(R.id.getPoint_tv);
			vh.opTime=(TextView) convertView.findViewById(R.id.op_time_tv);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.billNumber.setText(list.get(position).get("BillNumber"));       
		// The paidMoney view shows "TotalMoney" and the realMoney view shows "TotalPaid".
		vh.paidMoney.setText(list.get(position).get("TotalMoney"));       
		vh.realMoney.setText(list.get(position).get("TotalPaid"));       
		vh.getPoint.setText(list.get(position).get("Point"));  
		vh.opTime.setText(list.get(position).get("OperateTime"));
		
		// parseBoolean already ignores case, so after trimming, " True " gives true and anything
		// else, such as "1" or "", gives false. A missing "IsUndo" key throws NullPointerException
		// at trim.
		boolean b= Boolean.parseBoolean(list.get(position).get("IsUndo").trim().toLowerCase());
		if (b) {
			vh.img.setVisibility(View.VISIBLE);
		}else {
			// The else branch is needed because a recycled row may still show the previous row's
			// image. GONE also frees the image's space.
			vh.img.setVisibility(View.GONE);
		}
		return convertView;
	}
	private class ViewHolder{
		ImageView img;
		TextView billNumber;
		TextView paidMoney;
		TextView realMoney;
		TextView getPoint;
		TextView opTime;
	}

}
