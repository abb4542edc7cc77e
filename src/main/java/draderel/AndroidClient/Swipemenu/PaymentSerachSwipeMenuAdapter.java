package draderel.AndroidClient.Swipemenu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Map;

import draderel.AndroidClient.R;

/**
 * Rows come from the shared PaymentSerachUtil list; each row is a PaymentSerachSwipeMenuLayout
 * wrapping the order and its menu. PaymentSerachSwipeMenuListView.setAdapter subclasses it to
 * supply the menu and the menu click handling.
 */
public class PaymentSerachSwipeMenuAdapter extends BaseAdapter implements
		PaymentSerachSwipeMenuView.OnPaymentSerachSwipeItemClickListener {

	private Context context;

	public PaymentSerachSwipeMenuAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return PaymentSerachUtil.allList.size();
	}

	@Override
	public Object getItem(int position) {
		return PaymentSerachUtil.allList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// 只有新建的Item才创建菜单；tag放在外层的layout上，因为复用时传回来的是它
		if (convertView == null) {
			holder = new ViewHolder();
			View contentView = View.inflate(context, R.layout.payment_serach_detail, null);
			holder.orderNumberTv = (TextView) contentView.findViewById(R.id.payment_serach_detail_orderNumber_tv);
			holder.totalPaidTv = (TextView) contentView.findViewById(R.id.payment_serach_detail_totalPaid_tv);
			holder.operationTimeTv = (TextView) contentView.findViewById(R.id.payment_serach_detail_operationTime_tv);
			holder.statusTv = (TextView) contentView.findViewById(R.id.payment_serach_detail_status_tv);
			holder.defaultStatusColors = holder.statusTv.getTextColors();

			SwipeMenu menu = new SwipeMenu(context);
			createMenu(menu);
			PaymentSerachSwipeMenuView menuView = new PaymentSerachSwipeMenuView(menu);
			menuView.setOnPaymentSerachSwipeItemClickListener(this);
			holder.layout = new PaymentSerachSwipeMenuLayout(contentView, menuView);
			convertView = holder.layout;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 复用的Item也要更新位置
		holder.layout.setPosition(position);

		Map<String, Object> map = PaymentSerachUtil.allList.get(position);
		holder.orderNumberTv.setText(String.valueOf(map.get("OrderNo")));
		holder.totalPaidTv.setText(String.valueOf(map.get("TotalMoney")));
		holder.operationTimeTv.setText(String.valueOf(map.get("CreateTime")));
		String status = String.valueOf(map.get("Status"));
		if ("支付成功".equals(status)) {
			holder.statusTv.setTextColor(Color.rgb(234, 96, 6));
		} else if ("等待支付".equals(status)) {
			holder.statusTv.setTextColor(Color.RED);
		} else if ("支付失败".equals(status)) {
			holder.statusTv.setTextColor(Color.BLACK);
		} else {
			holder.statusTv.setTextColor(holder.defaultStatusColors);
		}
		holder.statusTv.setText(status);
		return convertView;
	}

	/**
	 * Fills the menu of a newly created row. This base adapter adds no items; the list's
	 * subclass fills it from its SwipeMenuCreator.
	 */
	public void createMenu(SwipeMenu menu) {
	}

	/**
	 * Called when an item of an open row's menu is clicked. This base adapter does nothing; the
	 * list's subclass passes the click on to its listener.
	 */
	@Override
	public void onPaymentSerachSwipeItemClick(PaymentSerachSwipeMenuView view, SwipeMenu menu, int index) {
	}

	private class ViewHolder {
		TextView orderNumberTv;
		TextView totalPaidTv;
		TextView operationTimeTv;
		TextView statusTv;
		ColorStateList defaultStatusColors;
		PaymentSerachSwipeMenuLayout layout;
	}
}
