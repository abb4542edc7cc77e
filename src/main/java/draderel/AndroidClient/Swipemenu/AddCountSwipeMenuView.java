package draderel.AndroidClient.Swipemenu;

/**
 * 计次充值列表Item右侧的菜单视图：每个SwipeMenuItem一个按钮，按钮的id就是它在菜单中的下标
 */
public class AddCountSwipeMenuView extends SwipeMenuView {

	private AddCountSwipeMenuLayout layout;

	/**
	 * listView is the list the row sits in; the adapters pass it, but the menu needs nothing from
	 * it: the list closes the row itself after a click.
	 */
	public AddCountSwipeMenuView(SwipeMenu menu, AddCountSwipeMenuListView listView) {
		super(menu);
	}

	public void setOnAddCountSwipeItemClickListener(final OnAddCountSwipeItemClickListener onAddCountSwipeItemClickListener) {
		setOnSwipeItemClickListener(onAddCountSwipeItemClickListener == null ? null : new OnSwipeItemClickListener() {
			@Override
			public void onSwipeItemClick(SwipeMenuView view, SwipeMenu menu, int index) {
				onAddCountSwipeItemClickListener.onAddCountSwipeItemClick(AddCountSwipeMenuView.this, menu, index);
			}
		});
	}

	public void setLayout(AddCountSwipeMenuLayout layout) {
		this.layout = layout;
	}

	@Override
	protected boolean isMenuOpen() {
		return layout.isOpen();
	}

	public static interface OnAddCountSwipeItemClickListener {
		void onAddCountSwipeItemClick(AddCountSwipeMenuView view, SwipeMenu menu, int index);
	}
}
