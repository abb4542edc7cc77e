package draderel.AndroidClient.Swipemenu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Map;

import draderel.AndroidClient.R;

/**
 * 会员级别列表：rows come from the shared MemberLevelUtil list (级别名称 GroupName, 折扣 DiscountRate);
 * each row is a MemberLevelSwipeMenuLayout wrapping the row and its menu.
 * MemberLevelSwipeMenuListView.setAdapter subclasses it to supply the menu and the menu click
 * handling.
 */
public class MemberLevelSwipeMenuAdapter extends BaseAdapter implements
		MemberLevelSwipeMenuView.OnMemberLevelSwipeItemClickListener {

	private Context context;

	public MemberLevelSwipeMenuAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return MemberLevelUtil.allList.size();
	}

	@Override
	public Object getItem(int position) {
		return MemberLevelUtil.allList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * parent must be the MemberLevelSwipeMenuListView, whose interpolators animate the menu.
	 * DiscountRate is a fraction: "0.855" shows as "85.5%"; a missing or non-numeric value throws.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// 只有新建的Item才创建菜单；tag放在外层的layout上，因为复用时传回来的是它
		if (convertView == null) {
			holder = new ViewHolder();
			View contentView = View.inflate(context, R.layout.goods_type_item, null);
			holder.nameTv = (TextView) contentView.findViewById(R.id.goodsTypeName_txt);
			holder.discountTv = (TextView) contentView.findViewById(R.id.goodsTypeMeno_txt);

			SwipeMenu menu = new SwipeMenu(context);
			createMenu(menu);
			MemberLevelSwipeMenuView menuView = new MemberLevelSwipeMenuView(menu);
			menuView.setOnMemberLevelSwipeItemClickListener(this);
			MemberLevelSwipeMenuListView listView = (MemberLevelSwipeMenuListView) parent;
			holder.layout = new MemberLevelSwipeMenuLayout(contentView, menuView, listView.getCloseInterpolator(),
					listView.getOpenInterpolator());
			convertView = holder.layout;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 复用的Item也要更新位置
		holder.layout.setPosition(position);

		Map<String, String> map = MemberLevelUtil.allList.get(position);
		holder.nameTv.setText(map.get("GroupName"));
		float disCount = Float.parseFloat(map.get("DiscountRate")) * 100;
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(2); // 设置浮点数小数点后最多保留位数
		nf.setGroupingUsed(false);
		holder.discountTv.setText(nf.format(disCount) + "%");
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
	public void onMemberLevelSwipeItemClick(MemberLevelSwipeMenuView view, SwipeMenu menu, int index) {
	}

	private class ViewHolder {
		TextView nameTv;
		TextView discountTv;
		MemberLevelSwipeMenuLayout layout;
	}
}
