/*
 * Menu view for goods rows: it adapts a goods click listener onto SwipeMenuView's listener,
 * handing itself as the view, and answers isMenuOpen from the GoodsSwipeMenuLayout given through
 * setLayout.
 */
package draderel.AndroidClient.Swipemenu;

/**
 * 商品列表Item右侧的菜单视图：每个SwipeMenuItem一个按钮，按钮的id就是它在菜单中的下标
 */
public class GoodsSwipeMenuView extends SwipeMenuView {

	private GoodsSwipeMenuLayout layout;

	public GoodsSwipeMenuView(SwipeMenu menu) {
		super(menu);
	}

	public void setOnGoodsSwipeItemClickListener(final OnGoodsSwipeItemClickListener onGoodsSwipeItemClickListener) {
		setOnSwipeItemClickListener(onGoodsSwipeItemClickListener == null ? null : new OnSwipeItemClickListener() {
			@Override
			public void onSwipeItemClick(SwipeMenuView view, SwipeMenu menu, int index) {
				onGoodsSwipeItemClickListener.onGoodsSwipeItemClick(GoodsSwipeMenuView.this, menu, index);
			}
		});
	}

	public void setLayout(GoodsSwipeMenuLayout layout) {
		this.layout = layout;
	}

	@Override
	protected boolean isMenuOpen() {
		// layout stays null until setLayout runs, so a call before that throws
		// NullPointerException.
		return layout.isOpen();
	}

	public static interface OnGoodsSwipeItemClickListener {
		void onGoodsSwipeItemClick(GoodsSwipeMenuView view, SwipeMenu menu, int index);
	}
}
