package draderel.AndroidClient.Swipemenu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Map;

import draderel.AndroidClient.R;
import draderel.AndroidClient.tools.UtilTool;

/**
 * 会员消费的商品行：rows come from the shared MemberConsumeUtil list (NameAndBarcode, TotalNum,
 * TotalMoney); each row is a SwipeMenuLayout wrapping the row and its menu.
 * MemberConsumeSwipeMenuListView.setAdapter subclasses it to supply the menu and the menu click
 * handling.
 */
public class MemberConsumeSwipeMenuAdapter extends BaseAdapter implements SwipeMenuView.OnSwipeItemClickListener {

	private Context context;

	public MemberConsumeSwipeMenuAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return MemberConsumeUtil.allList.size();
	}

	@Override
	public Object getItem(int position) {
		return MemberConsumeUtil.allList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * TotalMoney is kept with four decimals (or 0) by the consume screen and is shown rounded to
	 * two, e.g. "13.5000" shows as 13.50.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// 只有新建的Item才创建菜单；tag放在外层的layout上，因为复用时传回来的是它
		if (convertView == null) {
			holder = new ViewHolder();
			View contentView = View.inflate(context, R.layout.memberconsume_lv_item, null);
			holder.nameTv = (TextView) contentView.findViewById(R.id.itemName_txt);
			holder.numberTv = (TextView) contentView.findViewById(R.id.itemNumber_txt);
			holder.totalTv = (TextView) contentView.findViewById(R.id.itemTotal_txt);

			SwipeMenu menu = new SwipeMenu(context);
			createMenu(menu);
			SwipeMenuView menuView = new SwipeMenuView(menu);
			menuView.setOnSwipeItemClickListener(this);
			holder.layout = new SwipeMenuLayout(contentView, menuView, null, null);
			convertView = holder.layout;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 复用的Item也要更新位置
		holder.layout.setPosition(position);

		Map<String, Object> map = MemberConsumeUtil.allList.get(position);
		holder.nameTv.setText(String.valueOf(map.get("NameAndBarcode")));
		holder.numberTv.setText(String.valueOf(map.get("TotalNum")));
		holder.totalTv.setText(UtilTool.chanageNumEndTwo(Double.parseDouble(String.valueOf(map.get("TotalMoney")))));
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
	public void onSwipeItemClick(SwipeMenuView view, SwipeMenu menu, int index) {
	}

	private class ViewHolder {
		TextView nameTv;
		TextView numberTv;
		TextView totalTv;
		SwipeMenuLayout layout;
	}
}
