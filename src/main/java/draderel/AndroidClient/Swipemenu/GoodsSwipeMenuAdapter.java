package draderel.AndroidClient.Swipemenu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Map;

import draderel.AndroidClient.R;

/**
 * 商品列表：rows come from the shared GoodsUtil list (条码 Barcode, 名称 GoodsName, 价格 Price);
 * each row is a GoodsSwipeMenuLayout wrapping the row and its menu.
 * GoodsSwipeMenuListView.setAdapter subclasses it to supply the menu and the menu click handling.
 */
public class GoodsSwipeMenuAdapter extends BaseAdapter implements GoodsSwipeMenuView.OnGoodsSwipeItemClickListener {

	private Context context;

	public GoodsSwipeMenuAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return GoodsUtil.allList.size();
	}

	@Override
	public Object getItem(int position) {
		return GoodsUtil.allList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * parent must be the GoodsSwipeMenuListView, whose interpolators animate the menu.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// 只有新建的Item才创建菜单；tag放在外层的layout上，因为复用时传回来的是它
		if (convertView == null) {
			holder = new ViewHolder();
			View contentView = View.inflate(context, R.layout.swipegoodsitem, null);
			holder.barcodeTv = (TextView) contentView.findViewById(R.id.swipegoodsId_txt);
			holder.nameTv = (TextView) contentView.findViewById(R.id.swipegoodsName_txt);
			holder.priceTv = (TextView) contentView.findViewById(R.id.swipegoodsPrice_txt);

			SwipeMenu menu = new SwipeMenu(context);
			createMenu(menu);
			GoodsSwipeMenuView menuView = new GoodsSwipeMenuView(menu);
			menuView.setOnGoodsSwipeItemClickListener(this);
			GoodsSwipeMenuListView listView = (GoodsSwipeMenuListView) parent;
			holder.layout = new GoodsSwipeMenuLayout(contentView, menuView, listView.getCloseInterpolator(),
					listView.getOpenInterpolator());
			convertView = holder.layout;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 复用的Item也要更新位置
		holder.layout.setPosition(position);

		Map<String, Object> map = GoodsUtil.allList.get(position);
		holder.barcodeTv.setText(String.valueOf(map.get("Barcode")));
		holder.nameTv.setText(String.valueOf(map.get("GoodsName")));
		holder.priceTv.setText(String.valueOf(map.get("Price")));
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
	public void onGoodsSwipeItemClick(GoodsSwipeMenuView view, SwipeMenu menu, int index) {
	}

	private class ViewHolder {
		TextView barcodeTv;
		TextView nameTv;
		TextView priceTv;
		GoodsSwipeMenuLayout layout;
	}
}
