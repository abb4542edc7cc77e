package draderel.AndroidClient.Swipemenu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import draderel.AndroidClient.R;

/**
 * 类别列表的共同部分：rows come from the family's shared type list (名称 Name, 描述 Meno); each row
 * is a SwipeMenuLayout wrapping the row and its menu. The family list's setAdapter subclasses the
 * family adapter to supply the menu and the menu click handling.
 */
public abstract class TypeSwipeMenuAdapter extends BaseAdapter implements SwipeMenuView.OnSwipeItemClickListener {

	private Context context;

	public TypeSwipeMenuAdapter(Context context) {
		this.context = context;
	}

	/**
	 * The family's shared list, read on every call.
	 */
	protected abstract List<Map<String, String>> getTypeList();

	@Override
	public int getCount() {
		return getTypeList().size();
	}

	@Override
	public Object getItem(int position) {
		return getTypeList().get(position);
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
			View contentView = View.inflate(context, R.layout.goods_type_item, null);
			holder.nameTv = (TextView) contentView.findViewById(R.id.goodsTypeName_txt);
			holder.menoTv = (TextView) contentView.findViewById(R.id.goodsTypeMeno_txt);

			SwipeMenu menu = new SwipeMenu(context);
			createMenu(menu);
			SwipeMenuView menuView = new SwipeMenuView(menu);
			menuView.setOnSwipeItemClickListener(this);
			holder.layout = new SwipeMenuLayout(contentView, menuView, null, null);
			convertView = holder.layout;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// 复用的Item可能还开着菜单，先关上
			holder.layout.closeMenu();
		}
		// 复用的Item也要更新位置
		holder.layout.setPosition(position);

		Map<String, String> map = getTypeList().get(position);
		holder.nameTv.setText(map.get("Name"));
		// String.valueOf shows a missing "Meno" as "null", as GoodsTypeAdapter and GiftTypeAdpter do.
		holder.menoTv.setText(String.valueOf(map.get("Meno")));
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
		TextView menoTv;
		SwipeMenuLayout layout;
	}
}
