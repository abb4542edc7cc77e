package draderel.AndroidClient.Swipemenu;

/**
 * 积分兑换列表Item右侧的菜单视图：每个SwipeMenuItem一个按钮，按钮的id就是它在菜单中的下标
 */
public class IntegrationExchangeSwipeMenuView extends SwipeMenuView {

	/**
	 * listView is the list the row sits in; the adapters pass it, but the menu needs nothing from
	 * it: the list closes the row itself after a click.
	 */
	public IntegrationExchangeSwipeMenuView(SwipeMenu menu, IntegrationSwipeMenuListView listView) {
		super(menu);
	}

	public void setOnIntegrationExchangeSwipeItemClickListener(final OnIntegrationExchangeSwipeItemClickListener onIntegrationExchangeSwipeItemClickListener) {
		setOnSwipeItemClickListener(onIntegrationExchangeSwipeItemClickListener == null ? null : new OnSwipeItemClickListener() {
			@Override
			public void onSwipeItemClick(SwipeMenuView view, SwipeMenu menu, int index) {
				onIntegrationExchangeSwipeItemClickListener.onIntegrationExchangeSwipeItemClick(IntegrationExchangeSwipeMenuView.this, menu, index);
			}
		});
	}

	public static interface OnIntegrationExchangeSwipeItemClickListener {
		void onIntegrationExchangeSwipeItemClick(IntegrationExchangeSwipeMenuView view, SwipeMenu menu, int index);
	}
}
