/*
 * Lists payment search results, one map per row with "OrderNo", "TotalMoney", "CreateTime" and
 * "Status", in the payment_serach_detail layout. The count, item and id methods index straight
 * into the constructor's list. getView inflates a row or reuses a recycled one, caching its four
 * text views in a ViewHolder tag. It then writes each value as text and picks the status colour
 * from the status string itself.
 */
package draderel.AndroidClient.Components.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import draderel.AndroidClient.R;

public class PaymentSerachMainViewAdapter extends BaseAdapter
{
	private Context context;
	private ArrayList<Map<String, Object>> allList;

	public PaymentSerachMainViewAdapter(Context context,
			ArrayList<Map<String, Object>> allList)
	{
		super();
		this.context = context;
		this.allList = allList;
	}

	@Override
	public int getCount()
	{
		return allList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return allList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder vh = null;	
		if (convertView == null)
		{
			vh = new ViewHolder();
			// View.inflate with a null parent builds the row from the context, so this adapter
			// needs no separate LayoutInflater field.
			convertView = View.inflate(context, R.layout.payment_serach_detail, null);
			vh.orderNumberTv= (TextView) convertView
					.findViewById(R.id.payment_serach_detail_orderNumber_tv);
			vh.totalPaidTv= (TextView) convertView
					.findViewById(R.id.payment_serach_detail_totalPaid_tv);
			vh.oprationTimeTv= (TextView) convertView
					.findViewById(R.id.payment_serach_detail_operationTime_tv);
			vh.statusTv= (TextView) convertView
					.findViewById(R.id.payment_serach_detail_status_tv);
			// The holder kept in the tag lets a recycled row skip all four findViewById lookups.
			convertView.setTag(vh);
		} else
		{
			vh = (ViewHolder) convertView.getTag();
		}
		// String.valueOf turns any stored object into text; a missing key shows the literal "null"
		// instead of throwing.
		vh.orderNumberTv.setText(String.valueOf(allList.get(position).get("OrderNo")));
		vh.totalPaidTv.setText(String.valueOf(allList.get(position).get("TotalMoney")));
		vh.oprationTimeTv.setText(String.valueOf(allList.get(position).get("CreateTime")));
		String status=String.valueOf(allList.get(position).get("Status"));
		// The colour is chosen by matching the displayed status text: 支付成功 gets orange
		// rgb(234,96,6), 等待支付 red, and 支付失败 black. Any other text sets no colour, so the row keeps
		// whatever colour it already had.
		if("支付成功".equals(status)){
			vh.statusTv.setTextColor(Color.rgb(234, 96, 6));
		}else if("等待支付".equals(status)){
			vh.statusTv.setTextColor(Color.RED);
		}else if("支付失败".equals(status)){
			vh.statusTv.setTextColor(Color.BLACK);
		}
		vh.statusTv.setText(status);
		return convertView;
	}

	/**
	 * Caches the four text views of one inflated row.
	 */
	private class ViewHolder
	{
		public TextView orderNumberTv;
		public TextView totalPaidTv;
		public TextView oprationTimeTv;
		public TextView statusTv;
	}


}
