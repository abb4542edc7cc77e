package draderel.AndroidClient.Swipemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

/**
 * 会员列表：可右侧滑出菜单（删除），滚动到底部时分页加载。
 * 每次手势先判断是横向滑动菜单还是纵向滚动列表，横向滑动的事件交给被触摸的MemberSwipeMenuLayout。
 */
public class MemberSwipeMenuListView extends PagedSwipeMenuListView {

	private OnMemberSwipeMenuItemClickListener onMemberSwipeMenuItemClickListener;

	/**
	 * Static, so shared by every instance. It holds the position of the last ACTION_DOWN, or
	 * ListView.INVALID_POSITION when that down hit no row.
	 */
	public static int touchPosition;

	public MemberSwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The adapter argument is not used: the rows always come from MemberUtil through a new
	 * MemberSwipeMenuAdapter, so calling this again reloads the list.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部加载栏要在设置adapter之前加入（旧版Android不允许之后再加）
		initLoadingLayout();
		super.setAdapter(new MemberSwipeMenuAdapter(getContext()) {

			@Override
			public void createMenu(SwipeMenu menu) {
				createMenuFromCreator(menu);
			}

			@Override
			public void onMemberSwipeItemClick(MemberSwipeMenuView view, SwipeMenu menu, int index) {
				if (onMemberSwipeMenuItemClickListener != null) {
					onMemberSwipeMenuItemClickListener.onMemberSwipeMenuItemClick(view.getPosition(), menu, index);
				}
				closeTouchView();
			}
		});
	}

	@Override
	protected void setTouchPosition(int touchPosition) {
		MemberSwipeMenuListView.touchPosition = touchPosition;
	}

	public void setOnMemberSwipeMenuItemClickListener(
			OnMemberSwipeMenuItemClickListener onMemberSwipeMenuItemClickListener) {
		this.onMemberSwipeMenuItemClickListener = onMemberSwipeMenuItemClickListener;
	}

	public static interface OnMemberSwipeMenuItemClickListener {
		void onMemberSwipeMenuItemClick(int position, SwipeMenu menu, int index);
	}
}
