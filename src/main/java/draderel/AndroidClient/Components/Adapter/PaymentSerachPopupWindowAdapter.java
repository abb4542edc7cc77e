/*
 * Lists the condition strings of the payment-channel or payment-status popup in the transaction
 * search, one TextView row per array element. getItem returns the string itself, and the item id
 * is its index. The array is not copied, so changing its elements shows after
 * notifyDataSetChanged, but its length is fixed.
 */
package draderel.AndroidClient.Components.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import draderel.AndroidClient.R;

/**
 * 交易查询中支付通道/支付状态下拉窗口的列表，每行显示一个条件文字
 */
public class PaymentSerachPopupWindowAdapter extends BaseAdapter
{
	private Context context;
	private String[] items;

	public PaymentSerachPopupWindowAdapter(Context context, String[] items)
	{
		super();
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount()
	{
		return items.length;
	}

	@Override
	public Object getItem(int position)
	{
		return items[position];
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		TextView contentTv;
		if (convertView == null)
		{
			// View.inflate with a null root gives the row without parent layout params. The list
			// supplies them when it adds the row.
			convertView = View.inflate(context, R.layout.payment_serach_popupwindow_centent, null);
			contentTv = (TextView) convertView
					.findViewById(R.id.payment_serach_popupwindow_content_tv);
			// The TextView is stored as the tag so that a recycled row can be rebound without
			// another findViewById.
			convertView.setTag(contentTv);
		} else
		{
			contentTv = (TextView) convertView.getTag();
		}
		contentTv.setText(items[position]);
		return convertView;
	}
}
