package draderel.AndroidClient.Swipemenu;

/**
 * 消费套餐列表Item右侧的菜单视图：每个SwipeMenuItem一个按钮，按钮的id就是它在菜单中的下标
 */
public class ConsumePackageSwipeMenuView extends SwipeMenuView {

	/**
	 * listView is the list the row sits in; the adapters pass it, but the menu needs nothing from
	 * it: the list closes the row itself after a click.
	 */
	public ConsumePackageSwipeMenuView(SwipeMenu menu, ConsumePackageSwipeMenuListView listView) {
		super(menu);
	}

	public void setOnConsumePackageSwipeItemClickListener(final OnConsumePackageSwipeItemClickListener onConsumePackageSwipeItemClickListener) {
		setOnSwipeItemClickListener(onConsumePackageSwipeItemClickListener == null ? null : new OnSwipeItemClickListener() {
			@Override
			public void onSwipeItemClick(SwipeMenuView view, SwipeMenu menu, int index) {
				onConsumePackageSwipeItemClickListener.onConsumePackageSwipeItemClick(ConsumePackageSwipeMenuView.this, menu, index);
			}
		});
	}

	public static interface OnConsumePackageSwipeItemClickListener {
		void onConsumePackageSwipeItemClick(ConsumePackageSwipeMenuView view, SwipeMenu menu, int index);
	}
}
