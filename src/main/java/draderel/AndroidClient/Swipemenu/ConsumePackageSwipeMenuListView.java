package draderel.AndroidClient.Swipemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

/**
 * 消费套餐中可右侧滑出菜单（删除）的列表。
 * 每次手势先判断是横向滑动菜单还是纵向滚动列表，横向滑动的事件交给被触摸的ConsumePackageSwipeMenuLayout。
 */
public class ConsumePackageSwipeMenuListView extends BaseSwipeMenuListView {

	private OnConsumePackageSwipeMenuItemClickListener onConsumePackageSwipeMenuItemClickListener;

	/**
	 * Static, so shared by every instance. It holds the position of the last ACTION_DOWN, or
	 * ListView.INVALID_POSITION when that down hit no row.
	 */
	public static int touchPosition;

	public ConsumePackageSwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The adapter argument is not used: the rows always come from ConsumePackageUtil through a new
	 * ConsumePackageSwipeMenuAdapter, so calling this again reloads the list.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(new ConsumePackageSwipeMenuAdapter(getContext()) {

			@Override
			public void createMenu(SwipeMenu menu) {
				createMenuFromCreator(menu);
			}

			@Override
			public void onConsumePackageSwipeItemClick(ConsumePackageSwipeMenuView view, SwipeMenu menu, int index) {
				if (onConsumePackageSwipeMenuItemClickListener != null) {
					onConsumePackageSwipeMenuItemClickListener.onConsumePackageSwipeMenuItemClick(view.getPosition(), menu, index);
				}
				closeTouchView();
			}
		});
	}

	@Override
	protected void setTouchPosition(int touchPosition) {
		ConsumePackageSwipeMenuListView.touchPosition = touchPosition;
	}

	public void setOnConsumePackageSwipeMenuItemClickListener(
			OnConsumePackageSwipeMenuItemClickListener onConsumePackageSwipeMenuItemClickListener) {
		this.onConsumePackageSwipeMenuItemClickListener = onConsumePackageSwipeMenuItemClickListener;
	}

	public static interface OnConsumePackageSwipeMenuItemClickListener {
		void onConsumePackageSwipeMenuItemClick(int position, SwipeMenu menu, int index);
	}
}
