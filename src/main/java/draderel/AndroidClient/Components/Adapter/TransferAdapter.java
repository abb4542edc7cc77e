/*
 * Binds transfer-order rows from maps of string values: bill number, status, receiving and sending
 * store names, and transfer time. Each row also gets a status color and an operate button. The
 * button's label and visibility come from the IsIn and IsOut flags. Each button carries its row
 * position as its tag, so one shared listener, set through addItemOperateListener, can tell which
 * order was pressed.
 */
package draderel.AndroidClient.Components.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import draderel.AndroidClient.R;

/**
 *
 * 转单
 */
public class TransferAdapter extends BaseAdapter
{
	private LayoutInflater listContainer;
	private Context context;
	private List<Map<String, String>> listItems;

	/**
	 * Shared click listener for every row's operate button; rows bound before
	 * addItemOperateListener is called get null until they are bound again.
	 */
	private View.OnClickListener ls;

	public TransferAdapter(Context context, List<Map<String, String>> listItems)
	{
		this.context = context;
		listContainer = LayoutInflater.from(this.context);
		this.listItems = listItems;
	}

	@Override
	public int getCount()
	{
		return listItems.size();
	}

	@Override
	public Object getItem(int position)
	{
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int selectID, View convertView, ViewGroup parent)
	{
		ListItemView listItemVie;
		if (convertView == null)
		{
			listItemVie = new ListItemView();
			convertView = listContainer.inflate(R.layout.inventorymanage_transferorders, null);

			listItemVie.billNumber_tv = (TextView) convertView.findViewById(R.id.billNumber_tv);
			listItemVie.operate_btn = (Button) convertView.findViewById(R.id.operate_btn);

			listItemVie.status_tv = (TextView) convertView.findViewById(R.id.status_tv);
			listItemVie.inChainStore_tv = (TextView) convertView.findViewById(R.id.inChainStoreName_tv);
			listItemVie.outChainStore_tv = (TextView) convertView.findViewById(R.id.outChainStoreName_tv);
			listItemVie.transferTime_tv = (TextView) convertView.findViewById(R.id.transferTime_tv);
			convertView.setTag(listItemVie);
		} else
		{
			listItemVie = (ListItemView) convertView.getTag();
		}

		// Waiting-to-ship is red, shipped is blue and done is black; any other status leaves
		// whatever color the recycled view already had.
		if (listItems.get(selectID).get("Status").equals("等待发货"))
		{
			listItemVie.status_tv.setTextColor(Color.RED);
		} else if (listItems.get(selectID).get("Status").equals("已发货"))
		{
			listItemVie.status_tv.setTextColor(Color.BLUE);
		} else if (listItems.get(selectID).get("Status").equals("完成"))
		{
			listItemVie.status_tv.setTextColor(Color.BLACK);
		}

		// String.valueOf turns a missing key into the text "null" instead of throwing.
		listItemVie.billNumber_tv.setText(String.valueOf(listItems.get(selectID).get("BillNumber")));
		listItemVie.status_tv.setText(String.valueOf(listItems.get(selectID).get("Status")));
		listItemVie.inChainStore_tv.setText(String.valueOf(listItems.get(selectID).get("InChainStoreName")));
		listItemVie.outChainStore_tv.setText(String.valueOf(listItems.get(selectID).get("OutChainStoreName")));
		listItemVie.transferTime_tv.setText(String.valueOf(listItems.get(selectID).get("TransfeTime")));

		// IsOut "1" is tested before IsIn "1", so a row with both set shows the ship label; a row
		// with both "0", or with neither equal to "1", hides the button.
		if (listItems.get(selectID).get("IsIn").equals("0") && listItems.get(selectID).get("IsOut").equals("0"))
		{
			listItemVie.operate_btn.setVisibility(View.GONE);
		} else if (listItems.get(selectID).get("IsOut").equals("1"))
		{
			listItemVie.operate_btn.setText("发货");
			listItemVie.operate_btn.setVisibility(View.VISIBLE);
		} else if (listItems.get(selectID).get("IsIn").equals("1"))
		{
			listItemVie.operate_btn.setText("收货");
			listItemVie.operate_btn.setVisibility(View.VISIBLE);
		} else
		{
			listItemVie.operate_btn.setVisibility(View.GONE);
		}
		// The position tag lets the listener read getTag() from the clicked button to find the
		// order in listItems.
		listItemVie.operate_btn.setTag(selectID);
		listItemVie.operate_btn.setOnClickListener(ls);

		return convertView;
	}

	// ListItemView类
	public final class ListItemView
	{
		public TextView billNumber_tv; // 单据号
		public TextView status_tv; // 状态
		public TextView inChainStore_tv; // 收货门店
		public TextView outChainStore_tv; // 发货门店
		public TextView transferTime_tv; // 调拨日期
		public Button operate_btn; // 操作
	}

	public void addItemOperateListener(View.OnClickListener listener)
	{
		this.ls = listener;
	}

}
