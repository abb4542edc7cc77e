/*
 * Turns the static list in AddCountUtil into list rows, each row's inflated content wrapped
 * together with a swipe menu in an AddCountSwipeMenuLayout. The count, items and row texts are
 * read straight from AddCountUtil.getList(), so edits to that list appear once the list view
 * redraws. getView builds the wrapper only for a new row; a recycled row keeps its wrapper and
 * menu and only gets its position and texts updated. The adapter registers itself on each menu
 * view, so a tapped menu item reaches onAddCountSwipeItemClick together with the row position held
 * by that menu view.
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

public class AddCountSwipeMenuAdapter extends BaseAdapter implements WrapperListAdapter, AddCountSwipeMenuView.OnAddCountSwipeItemClickListener
{
	/**
	 * Used both to inflate row layouts and to build menu items in createMenu.
	 */
	private Context context;

	private AddCountSwipeMenuListView.OnAddCountSwipeMenuItemClickListener onAddCountSwipeMenuItemClickListener;

	public AddCountSwipeMenuAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount()
	{
		return AddCountUtil.getList().size();
	}

	@Override
	public Object getItem(int position)
	{
		return AddCountUtil.getList().get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is only the position, so after an item is removed every later row's id drops by
		// one.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		try
		{
			// A fresh wrapper is built only when nothing is recycled; the reuse branch depends on
			// the holder stored by setTag below.
			if(convertView == null)
			{
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.addcount_lv_item, null);
				holder.tv1 = (TextView)convertView.findViewById(R.id.itemName_txt);
				holder.tv2 = (TextView)convertView.findViewById(R.id.count_txt);
				holder.tv3 = (TextView)convertView.findViewById(R.id.totalMoney_txt);
				SwipeMenu menu = new SwipeMenu(context);
				createMenu(menu);
				// Casts parent twice, so this adapter only works under an
				// AddCountSwipeMenuListView.
				AddCountSwipeMenuView menuView = new AddCountSwipeMenuView(menu, (AddCountSwipeMenuListView)parent);
				menuView.setOnAddCountSwipeItemClickListener(this);
				AddCountSwipeMenuListView listView = (AddCountSwipeMenuListView)parent;
				// The interpolators are read once, when the row is first built, so setting them on
				// the list later affects only rows built afterwards.
				holder.layout = new AddCountSwipeMenuLayout(convertView, menuView, listView.getCloseInterpolator(),
						listView.getOpenInterpolator());
				// 这里设置每一个Item布局的位置
				holder.layout.setPosition(position);
				// The wrapper, not the inflated content, becomes the row view, so a recycled
				// convertView is the wrapper and carries the holder.
				convertView = holder.layout;
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
				// 复用的Item需要更新位置
				holder.layout.setPosition(position);
			}

			// Every map must have the keys GoodsItemName, Count and TotalMoney, with values whose
			// toString gives the text shown.
			holder.tv1.setText(AddCountUtil.getList().get(position).get("GoodsItemName").toString());
			holder.tv2.setText(AddCountUtil.getList().get(position).get("Count").toString());
			holder.tv3.setText(AddCountUtil.getList().get(position).get("TotalMoney").toString());
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			convertView = null;
		}

		return convertView;
	}

	/*
	 * Item滑动可见部分View的定义
	 */
	public void createMenu(SwipeMenu menu)
	{
		// Default menu of one red item with width 300; the adapter that AddCountSwipeMenuListView
		// installs overrides this method.
		SwipeMenuItem item = new SwipeMenuItem(context);
		item.setTitle("item2");
		item.setBackground(new ColorDrawable(Color.RED));
		item.setWidth(300);
		menu.addMenuItem(item);
	}

	/*
	 * 回调接口，每个按钮点击时的触发事件
	 */
	@Override
	public void onAddCountSwipeItemClick(AddCountSwipeMenuView view, SwipeMenu menu, int index)
	{
		if(onAddCountSwipeMenuItemClickListener != null)
		{
			// The menu view's position comes from AddCountSwipeMenuLayout.setPosition, which runs
			// for new and recycled rows, so it names the row currently shown.
			onAddCountSwipeMenuItemClickListener.onAddCountSwipeMenuItemClick(view.getPosition(), menu, index);
		}
	}

	@Override
	public ListAdapter getWrappedAdapter()
	{
		return null;
	}

	/*
	 * ListView Item的View中对rightMenu以外的可视控件设定
	 */
	private class ViewHolder
	{
		/**
		 * tv1 to tv3 show item name, count and total money; layout is the swipe wrapper whose
		 * position must be reset on reuse.
		 */
		TextView tv1;
		TextView tv2;
		TextView tv3;
		AddCountSwipeMenuLayout layout;
	}
}
