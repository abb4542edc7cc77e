package draderel.AndroidClient.Swipemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

/**
 * 礼品类别中可右侧滑出菜单（删除）的列表。
 * 每次手势先判断是横向滑动菜单还是纵向滚动列表，横向滑动的事件交给被触摸的SwipeMenuLayout。
 */
public class GiftTypeSwipeMenuListView extends BaseSwipeMenuListView {

	private OnGiftTypeSwipeMenuItemClickListener onGiftTypeSwipeMenuItemClickListener;

	/**
	 * Static, so shared by every instance. It holds the position of the last ACTION_DOWN, or
	 * ListView.INVALID_POSITION when that down hit no row.
	 */
	public static int touchPosition;

	public GiftTypeSwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The adapter argument is not used: the rows always come from GiftTypeUtil through a new
	 * GiftTypeSwipeMenuAdapter, so calling this again reloads the list.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(new GiftTypeSwipeMenuAdapter(getContext()) {

			@Override
			public void createMenu(SwipeMenu menu) {
				createMenuFromCreator(menu);
			}

			@Override
			public void onSwipeItemClick(SwipeMenuView view, SwipeMenu menu, int index) {
				if (onGiftTypeSwipeMenuItemClickListener != null) {
					onGiftTypeSwipeMenuItemClickListener.onGiftTypeSwipeMenuItemClick(view.getPosition(), menu, index);
				}
				closeTouchView();
			}
		});
	}

	@Override
	protected void setTouchPosition(int touchPosition) {
		GiftTypeSwipeMenuListView.touchPosition = touchPosition;
	}

	public void setOnGiftTypeSwipeMenuItemClickListener(
			OnGiftTypeSwipeMenuItemClickListener onGiftTypeSwipeMenuItemClickListener) {
		this.onGiftTypeSwipeMenuItemClickListener = onGiftTypeSwipeMenuItemClickListener;
	}

	public static interface OnGiftTypeSwipeMenuItemClickListener {
		void onGiftTypeSwipeMenuItemClick(int position, SwipeMenu menu, int index);
	}
}
