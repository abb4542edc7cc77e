package draderel.AndroidClient.Swipemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

/**
 * 会员消费中可右侧滑出菜单（删除）的商品列表。
 * 每次手势先判断是横向滑动菜单还是纵向滚动列表，横向滑动的事件交给被触摸的SwipeMenuLayout。
 */
public class MemberConsumeSwipeMenuListView extends BaseSwipeMenuListView {

	private OnMemberConsumeSwipeMenuItemClickListener onMemberConsumeSwipeMenuItemClickListener;

	/**
	 * Static, so shared by every instance. It holds the position of the last ACTION_DOWN, or
	 * ListView.INVALID_POSITION when that down hit no row.
	 */
	public static int touchPosition;

	public MemberConsumeSwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The adapter argument is not used: the rows always come from MemberConsumeUtil through a new
	 * MemberConsumeSwipeMenuAdapter, so calling this again reloads the list.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(new MemberConsumeSwipeMenuAdapter(getContext()) {

			@Override
			public void createMenu(SwipeMenu menu) {
				createMenuFromCreator(menu);
			}

			@Override
			public void onSwipeItemClick(SwipeMenuView view, SwipeMenu menu, int index) {
				if (onMemberConsumeSwipeMenuItemClickListener != null) {
					onMemberConsumeSwipeMenuItemClickListener.onMemberConsumeSwipeMenuItemClick(view.getPosition(), menu, index);
				}
				closeTouchView();
			}
		});
	}

	@Override
	protected void setTouchPosition(int touchPosition) {
		MemberConsumeSwipeMenuListView.touchPosition = touchPosition;
	}

	public void setOnMemberConsumeSwipeMenuItemClickListener(
			OnMemberConsumeSwipeMenuItemClickListener onMemberConsumeSwipeMenuItemClickListener) {
		this.onMemberConsumeSwipeMenuItemClickListener = onMemberConsumeSwipeMenuItemClickListener;
	}

	public static interface OnMemberConsumeSwipeMenuItemClickListener {
		void onMemberConsumeSwipeMenuItemClick(int position, SwipeMenu menu, int index);
	}
}
