package draderel.AndroidClient.Swipemenu;

/**
 * 会员升级规则列表Item右侧的菜单视图：每个SwipeMenuItem一个按钮，按钮的id就是它在菜单中的下标
 */
public class MemberLevelUpdateSwipeMenuView extends SwipeMenuView {

	private MemberLevelUpdateSwipeMenuLayout layout;

	/**
	 * listView is the list the row sits in; the adapters pass it, but the menu needs nothing from
	 * it: the list closes the row itself after a click.
	 */
	public MemberLevelUpdateSwipeMenuView(SwipeMenu menu, MemberLevelUpdateSwipeMenuListView listView) {
		super(menu);
	}

	public void setOnMemberLevelUpdateSwipeItemClickListener(final OnMemberLevelUpdateSwipeItemClickListener onMemberLevelUpdateSwipeItemClickListener) {
		setOnSwipeItemClickListener(onMemberLevelUpdateSwipeItemClickListener == null ? null : new OnSwipeItemClickListener() {
			@Override
			public void onSwipeItemClick(SwipeMenuView view, SwipeMenu menu, int index) {
				onMemberLevelUpdateSwipeItemClickListener.onMemberLevelUpdateSwipeItemClick(MemberLevelUpdateSwipeMenuView.this, menu, index);
			}
		});
	}

	public void setLayout(MemberLevelUpdateSwipeMenuLayout layout) {
		this.layout = layout;
	}

	@Override
	protected boolean isMenuOpen() {
		return layout.isOpen();
	}

	public static interface OnMemberLevelUpdateSwipeItemClickListener {
		void onMemberLevelUpdateSwipeItemClick(MemberLevelUpdateSwipeMenuView view, SwipeMenu menu, int index);
	}
}
