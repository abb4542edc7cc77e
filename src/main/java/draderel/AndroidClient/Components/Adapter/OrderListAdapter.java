/*
 * Shows one order per row, reading string fields from each map in the list and writing them into
 * seven text views of the orderlist_ad_item layout. The count, item and id methods index straight
 * into the constructor's list. getView inflates a row or reuses a recycled one, with the views
 * cached in a ListItemView tag. It then converts the numeric type code to a label, formats the
 * amount through UtilTool, and colours the payment status using the labels in
 * LakalaOrderListAct.payActStr. Every key except "StoreName" must be present, since each value is
 * dereferenced with toString.
 */
package draderel.AndroidClient.Components.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import draderel.AndroidClient.R;
import draderel.AndroidClient.lakala.LakalaOrderListAct;
import draderel.AndroidClient.tools.UtilTool;

public class OrderListAdapter extends BaseAdapter {
	/**
	 * Labels are indexed by BusinessType minus one: type 1 reads index 0 (售卡金额), and type 9 reads
	 * index 8 (直接收款), the last entry.
	 */
	public String[] checkOutWayTypes = new String[] { "售卡金额", "快速消费", "消费收银", "会员充值",
			"增加计次", "赠送储值", "消费退货 ", "会员退卡 ", "直接收款" };

	private LayoutInflater listContainer;// 视图容器
	private List<Map<String, String>> listItems;
	private Context context;

	/** 实例化Adapter */
	public OrderListAdapter(Context context, List<Map<String, String>> listItems) {
		this.listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
		// The context is kept so getView can resolve the blue and red colour resources for the
		// status text.
		this.context = context;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			listItemView = new ListItemView();
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(R.layout.orderlist_ad_item, null);
			// 订单编号
			listItemView.tv01 = (TextView) convertView.findViewById(R.id.order_no_tv);
			// 操作类型
			listItemView.tv02 = (TextView) convertView.findViewById(R.id.order_op_tv);
			// 操作金额
			listItemView.tv03 = (TextView) convertView.findViewById(R.id.order_totalMoney_tv);
			// 状态
			listItemView.tv04 = (TextView) convertView.findViewById(R.id.order_status_tv);
			// 收银员
			listItemView.tv05 = (TextView) convertView.findViewById(R.id.order_account_tv);
			// 操作时间
			listItemView.tv06 = (TextView) convertView.findViewById(R.id.order_time_tv);
			// 操作连锁
			listItemView.tv07 = (TextView) convertView.findViewById(R.id.order_chainstore_tv);

			// The holder goes in the tag, so a recycled row skips all seven findViewById calls.
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// 订单编号
		listItemView.tv01.setText(listItems.get(position)
				.get("OrderNo").toString());
		// 操作类型
		int type = Integer.parseInt(listItems.get(position)
				.get("BusinessType").toString());
		// Codes above 8 are folded onto 9, so they all show the last label. For example,
		// BusinessType "12" becomes 9, and checkOutWayTypes[8] is shown. BusinessType must parse
		// as an int, or parseInt throws NumberFormatException.
		if(type > 8) type = 9;
		listItemView.tv02.setText(checkOutWayTypes[type-1]);
		// 金额
		double money = Double.parseDouble(listItems.get(position)
				.get("TotalMoney").toString());
		// TotalMoney must parse as a double; the parsed value is passed to
		// UtilTool.chanageNumEndTwo for display.
		listItemView.tv03.setText(UtilTool.chanageNumEndTwo(money));
		// 状态
		if (listItems.get(position).get("status").toString().equals("1")) {
			// The status key here is lower-case "status". Exactly "1" gives blue text with
			// payActStr[0], and any other value gives red text with payActStr[1]. Both branches
			// set the colour, so a recycled row never keeps the previous row's colour.
			listItemView.tv04.setTextColor(context.getResources().getColor(R.color.blue));
			listItemView.tv04.setText(LakalaOrderListAct.payActStr[0]);
		} else {
			listItemView.tv04.setTextColor(context.getResources().getColor(R.color.red));
			listItemView.tv04.setText(LakalaOrderListAct.payActStr[1]);
		}
		// 收银员
		listItemView.tv05.setText(listItems.get(position)
				.get("UserAccount").toString());
		// 操作时间
		listItemView.tv06.setText(listItems.get(position)
				.get("CreateTime").toString());
		// 操作连锁
		listItemView.tv07.setText((listItems.get(position).containsKey("StoreName"))?listItems.get(position)
				.get("StoreName").toString():"");
		// StoreName is optional: when the key is absent the chain-store view is cleared to ""
		// rather than left with a recycled row's text.
		return convertView;
	}

	/**
	 * The fields are private, but getView can still assign them because this is an inner class of
	 * the adapter.
	 */
	public final class ListItemView { // 自定义控件集合
		private TextView tv01;// 订单编号
		private TextView tv02;// 操作类型
		private TextView tv03;// 操作金额
		private TextView tv04;// 状态
		private TextView tv05;// 收银员
		private TextView tv06;// 操作时间
		private TextView tv07;// 操作连锁
	}
}
