/*
 * Menu view for member level rows; it adds only a listener type whose callback receives this
 * MemberLevelSwipeMenuView rather than the base SwipeMenuView.
 */
package draderel.AndroidClient.Swipemenu;

/**
 * 会员级别列表Item右侧的菜单视图：每个SwipeMenuItem一个按钮，按钮的id就是它在菜单中的下标
 */
public class MemberLevelSwipeMenuView extends SwipeMenuView {

	public MemberLevelSwipeMenuView(SwipeMenu menu) {
		super(menu);
	}

	public void setOnMemberLevelSwipeItemClickListener(final OnMemberLevelSwipeItemClickListener onMemberLevelSwipeItemClickListener) {
		// A null listener clears the base listener; otherwise each click accepted by the base view
		// is forwarded with this view, the menu and the clicked item's index.
		setOnSwipeItemClickListener(onMemberLevelSwipeItemClickListener == null ? null : new OnSwipeItemClickListener() {
			@Override
			public void onSwipeItemClick(SwipeMenuView view, SwipeMenu menu, int index) {
				onMemberLevelSwipeItemClickListener.onMemberLevelSwipeItemClick(MemberLevelSwipeMenuView.this, menu, index);
			}
		});
	}

	public static interface OnMemberLevelSwipeItemClickListener {
		void onMemberLevelSwipeItemClick(MemberLevelSwipeMenuView view, SwipeMenu menu, int index);
	}
}
