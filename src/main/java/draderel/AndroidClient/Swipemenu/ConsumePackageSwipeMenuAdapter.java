/*
 * Turns ConsumePackageUtil.allList into list rows, each row's inflated content wrapped with a
 * swipe menu in a ConsumePackageSwipeMenuLayout. Count and items are read straight from that
 * static list, so changes appear once the list redraws. getView builds the wrapper and menu only
 * for a new row and otherwise reuses the holder, updating position and texts. This adapter is each
 * menu view's click listener and forwards clicks with the row position held by the menu view.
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

public class ConsumePackageSwipeMenuAdapter extends BaseAdapter implements WrapperListAdapter, ConsumePackageSwipeMenuView.OnConsumePackageSwipeItemClickListener
{
	private Context context;

	private ConsumePackageSwipeMenuListView.OnConsumePackageSwipeMenuItemClickListener onConsumePackageSwipeMenuItemClickListener;

	public ConsumePackageSwipeMenuAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount()
	{
		// The count follows the static list as it is at each call.
		return ConsumePackageUtil.allList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return ConsumePackageUtil.allList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is only the position, so ids shift when earlier items are removed.
		return position;
	}

	/**
	 * parent must be a ConsumePackageSwipeMenuListView; a failed cast or missing key is printed
	 * and rethrown with its cause.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		try
		{
			// The wrapper and menu are built only for a new row; the reuse branch depends on the
			// holder stored by setTag.
			if(convertView == null)
			{
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.goods_type_item, null);
				holder.tv1 = (TextView)convertView.findViewById(R.id.goodsTypeName_txt);
				holder.tv2 = (TextView)convertView.findViewById(R.id.goodsTypeMeno_txt);
				SwipeMenu menu = new SwipeMenu(context);
				createMenu(menu);
				ConsumePackageSwipeMenuView menuView = new ConsumePackageSwipeMenuView(menu, (ConsumePackageSwipeMenuListView)parent);
				menuView.setOnConsumePackageSwipeItemClickListener(this);
				ConsumePackageSwipeMenuListView listView = (ConsumePackageSwipeMenuListView)parent;
				// Interpolators are read when a row is first built, so later changes on the list
				// affect only new rows.
				holder.layout = new ConsumePackageSwipeMenuLayout(convertView, menuView, listView.getCloseInterpolator(),
						listView.getOpenInterpolator());
				// 这里设置每一个Item布局的位置
				holder.layout.setPosition(position);
				// The wrapper becomes the row view, so recycled views arrive as wrappers carrying
				// the holder.
				convertView = holder.layout;
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
				// 复用的Item需要更新位置
				holder.layout.setPosition(position);
			}

			// Each map needs the keys PackageName and Price; the second text view shows the price.
			holder.tv1.setText(ConsumePackageUtil.allList.get(position).get("PackageName").toString());
			holder.tv2.setText(ConsumePackageUtil.allList.get(position).get("Price").toString());

		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			convertView = null;
			// The message names the row position that failed.
			throw new IllegalStateException("Cannot build row " + position, ex);
		}

		return convertView;
	}

	/*
	 * Item滑动可见部分View的定义
	 */
	public void createMenu(SwipeMenu menu)
	{
		// A single red item of width 300 goes into every row's menu.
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
	public void onConsumePackageSwipeItemClick(ConsumePackageSwipeMenuView view, SwipeMenu menu, int index)
	{
		if(onConsumePackageSwipeMenuItemClickListener != null)
		{
			// The position comes from the menu view, kept current by the layout's setPosition on
			// new and recycled rows.
			onConsumePackageSwipeMenuItemClickListener.onConsumePackageSwipeMenuItemClick(view.getPosition(), menu, index);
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
		TextView tv1;
		TextView tv2;
		ConsumePackageSwipeMenuLayout layout;
	}
}
