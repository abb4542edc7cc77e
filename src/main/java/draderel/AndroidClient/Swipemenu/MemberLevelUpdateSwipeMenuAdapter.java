/*
 * Supplies rows for a MemberLevelUpdateSwipeMenuListView from the shared list
 * MemberLevelUpdateUtil.allList, each entry being a map read by key. getView inflates a row of
 * four text fields and gives it its own one-item swipe menu built by createMenu. It wraps both in
 * a MemberLevelUpdateSwipeMenuLayout, which is returned as the row. Taps on a menu item come back
 * through onMemberLevelUpdateSwipeItemClick and are passed on with the row position.
 */
package draderel.AndroidClient.Swipemenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import draderel.AndroidClient.R;

public class MemberLevelUpdateSwipeMenuAdapter extends BaseAdapter implements
		WrapperListAdapter,
		MemberLevelUpdateSwipeMenuView.OnMemberLevelUpdateSwipeItemClickListener {

	private Context context;
	private MemberLevelUpdateSwipeMenuListView.OnMemberLevelUpdateSwipeMenuItemClickListener onMemberLevelUpdateSwipeMenuItemClickListener;

	public MemberLevelUpdateSwipeMenuAdapter(Context context) {
		this.context = context;

	}

	@Override
	public int getCount() {
		// Count and items are read directly from the shared static list on each call, so the rows
		// follow whatever that list holds when the list view asks.
		return MemberLevelUpdateUtil.allList.size();
	}

	@Override
	public Object getItem(int position) {
		return MemberLevelUpdateUtil.allList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public ListAdapter getWrappedAdapter() {

		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder holder;
			// The swipe layout is built only for a new row and becomes the returned view, tagged
			// with the holder. A recycled view therefore comes back as the layout, and its
			// position is updated on every bind.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context,
						R.layout.membergroupruleadpater_item, null);
				holder.tv01 = (TextView) convertView
						.findViewById(R.id.membergroupruleadpater_item_01);
				holder.tv02 = (TextView) convertView
						.findViewById(R.id.membergroupruleadpater_item_02);
				holder.tv03 = (TextView) convertView
						.findViewById(R.id.membergroupruleadpater_item_03);

				holder.tv04 = (TextView) convertView
						.findViewById(R.id.membergroupruleadpater_item_04);

				SwipeMenu menu = new SwipeMenu(context);
				// 新建一个menu
				this.createMenu(menu);

				MemberLevelUpdateSwipeMenuView menuView = new MemberLevelUpdateSwipeMenuView(
						menu, (MemberLevelUpdateSwipeMenuListView) parent);
				menuView.setOnMemberLevelUpdateSwipeItemClickListener(this);
				MemberLevelUpdateSwipeMenuListView listView = (MemberLevelUpdateSwipeMenuListView) parent;
				holder.layout = new MemberLevelUpdateSwipeMenuLayout(
						convertView, menuView, listView.getCloseInterpolator(),
						listView.getOpenInterpolator());

				// The layout keeps the row position so that a menu click can report the row it
				// came from.
				holder.layout.setPosition(position);
				convertView = holder.layout;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				holder.layout.setPosition(position);
			}

			holder.tv01.setText(MemberLevelUpdateUtil.allList.get(position).get(
					"MemberGroupGuidBeforeName"));
			holder.tv02.setText(MemberLevelUpdateUtil.allList.get(position).get(
					"PointNeed"));
			holder.tv03.setText(MemberLevelUpdateUtil.allList.get(position).get(
					"MemberGroupGuidAfterName"));
			// Concatenating with an empty string turns the value into a String, so a null value
			// shows as the text null.
			holder.tv04.setText(MemberLevelUpdateUtil.allList.get(position).get(
					"PointCut") + "");

			return convertView;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while building or binding a row is printed, and null is returned instead
			// of a view.
			return null;
		}
	}

	/**
	 * Called once for each newly created row, so each row owns a separate menu with one red item,
	 * 300 wide.
	 */
	public void createMenu(SwipeMenu menu) {
		// create the menu item
		SwipeMenuItem deleteItem = new SwipeMenuItem(context);
		deleteItem.setTitle("item2");
		// set item background
		deleteItem.setBackground(new ColorDrawable(Color.RED));
		// set item width
		deleteItem.setWidth(300);
		// add to menu
		menu.addMenuItem(deleteItem);

	}

	@Override
	public void onMemberLevelUpdateSwipeItemClick(MemberLevelUpdateSwipeMenuView view,
			SwipeMenu menu, int index) {
		if (onMemberLevelUpdateSwipeMenuItemClickListener != null) {
			onMemberLevelUpdateSwipeMenuItemClickListener
					.onmemberLevelUpdateSwipeMenuItemClick(view.getPosition(),
							menu, index);
		}
		
	}

	/**
	 * Stored as the tag of the wrapping layout, so recycled rows reuse the text views already
	 * found instead of searching the hierarchy again.
	 */
	private class ViewHolder {
		MemberLevelUpdateSwipeMenuLayout layout;

		TextView tv01;
		TextView tv02;
		TextView tv03;
		TextView tv04;

	}

}
