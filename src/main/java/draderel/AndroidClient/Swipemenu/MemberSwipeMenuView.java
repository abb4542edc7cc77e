package draderel.AndroidClient.Swipemenu;

/**
 * 会员列表Item右侧的菜单视图：每个SwipeMenuItem一个按钮，按钮的id就是它在菜单中的下标
 */
public class MemberSwipeMenuView extends SwipeMenuView {

	/**
	 * listView is the list the row sits in; the adapters pass it, but the menu needs nothing from
	 * it: the list closes the row itself after a click.
	 */
	public MemberSwipeMenuView(SwipeMenu menu, MemberSwipeMenuListView listView) {
		super(menu);
	}

	public void setOnMemberSwipeItemClickListenerr(final OnMemberSwipeItemClickListener onMemberSwipeItemClickListener) {
		setOnSwipeItemClickListener(onMemberSwipeItemClickListener == null ? null : new OnSwipeItemClickListener() {
			@Override
			public void onSwipeItemClick(SwipeMenuView view, SwipeMenu menu, int index) {
				onMemberSwipeItemClickListener.onMemberSwipeItemClick(MemberSwipeMenuView.this, menu, index);
			}
		});
	}

	public static interface OnMemberSwipeItemClickListener {
		void onMemberSwipeItemClick(MemberSwipeMenuView view, SwipeMenu menu, int index);
	}
}
