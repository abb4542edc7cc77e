package draderel.AndroidClient.Swipemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

/**
 * 消费类别中可右侧滑出菜单（删除）的列表。
 * 每次手势先判断是横向滑动菜单还是纵向滚动列表，横向滑动的事件交给被触摸的SwipeMenuLayout。
 */
public class ConsumeTypeSwipeMenuListView extends BaseSwipeMenuListView {

	private OnConsumeTypeSwipeMenuItemClickListener onConsumeTypeSwipeMenuItemClickListener;

	/**
	 * Static, so shared by every instance. It holds the position of the last ACTION_DOWN, or
	 * ListView.INVALID_POSITION when that down hit no row.
	 */
	public static int touchPosition;

	public ConsumeTypeSwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The adapter argument is not used: the rows always come from ConsumeTypeUtil through a new
	 * ConsumeTypeSwipeMenuAdapter, so calling this again reloads the list.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(new ConsumeTypeSwipeMenuAdapter(getContext()) {

			@Override
			public void createMenu(SwipeMenu menu) {
				createMenuFromCreator(menu);
			}

			@Override
			public void onSwipeItemClick(SwipeMenuView view, SwipeMenu menu, int index) {
				if (onConsumeTypeSwipeMenuItemClickListener != null) {
					onConsumeTypeSwipeMenuItemClickListener.onConsumeTypeSwipeMenuItemClick(view.getPosition(), menu, index);
				}
				closeTouchView();
			}
		});
	}

	@Override
	protected void setTouchPosition(int touchPosition) {
		ConsumeTypeSwipeMenuListView.touchPosition = touchPosition;
	}

	public void setOnConsumeTypeSwipeMenuItemClickListener(
			OnConsumeTypeSwipeMenuItemClickListener onConsumeTypeSwipeMenuItemClickListener) {
		this.onConsumeTypeSwipeMenuItemClickListener = onConsumeTypeSwipeMenuItemClickListener;
	}

	public static interface OnConsumeTypeSwipeMenuItemClickListener {
		void onConsumeTypeSwipeMenuItemClick(int position, SwipeMenu menu, int index);
	}
}
