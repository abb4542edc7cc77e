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
 * 礼品管理列表：rows come from the shared GiftUtil list (条形码 Barcode, 名称 Name, 数量 Number,
 * 积分 Point); each row is a SwipeMenuLayout wrapping the row and its menu.
 * GiftSwipeMenuListView.setAdapter subclasses it to supply the menu and the menu click handling.
 */
public class GiftManagerSwipeMenuAdapter extends BaseAdapter implements SwipeMenuView.OnSwipeItemClickListener {

	private Context context;

	public GiftManagerSwipeMenuAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return GiftUtil.allList.size();
	}

	@Override
	public Object getItem(int position) {
		return GiftUtil.allList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * "Point" must hold a number string, as in GiftListAdpter; anything else makes parseDouble
	 * throw.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// 只有新建的Item才创建菜单；tag放在外层的layout上，因为复用时传回来的是它
		if (convertView == null) {
			holder = new ViewHolder();
			View contentView = View.inflate(context, R.layout.gift_list_item, null);
			holder.barcodeTv = (TextView) contentView.findViewById(R.id.giftlist_tv_01);
			holder.nameTv = (TextView) contentView.findViewById(R.id.giftlist_tv_02);
			holder.numberTv = (TextView) contentView.findViewById(R.id.giftlist_tv_03);
			holder.pointTv = (TextView) contentView.findViewById(R.id.giftlist_tv_04);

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

		Map<String, String> map = GiftUtil.allList.get(position);
		holder.barcodeTv.setText(map.get("Barcode"));
		holder.nameTv.setText(map.get("Name"));
		holder.numberTv.setText(map.get("Number"));
		holder.pointTv.setText(UtilTool.chanageNumEndTwo(Double.parseDouble(map.get("Point"))));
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
		TextView barcodeTv;
		TextView nameTv;
		TextView numberTv;
		TextView pointTv;
		SwipeMenuLayout layout;
	}
}
