/*
 * Menu view for payment search rows; it adds only a listener type whose callback receives this
 * PaymentSerachSwipeMenuView rather than the base SwipeMenuView.
 */
package draderel.AndroidClient.Swipemenu;

/**
 * 交易查询列表Item右侧的菜单视图：每个SwipeMenuItem一个按钮，按钮的id就是它在菜单中的下标
 */
public class PaymentSerachSwipeMenuView extends SwipeMenuView {

	public PaymentSerachSwipeMenuView(SwipeMenu menu) {
		super(menu);
	}

	public void setOnPaymentSerachSwipeItemClickListener(final OnPaymentSerachSwipeItemClickListener onPaymentSerachSwipeItemClickListener) {
		// A null listener clears the base listener; otherwise each click accepted by the base view
		// is forwarded with this view, the menu and the clicked item's index.
		setOnSwipeItemClickListener(onPaymentSerachSwipeItemClickListener == null ? null : new OnSwipeItemClickListener() {
			@Override
			public void onSwipeItemClick(SwipeMenuView view, SwipeMenu menu, int index) {
				onPaymentSerachSwipeItemClickListener.onPaymentSerachSwipeItemClick(PaymentSerachSwipeMenuView.this, menu, index);
			}
		});
	}

	public static interface OnPaymentSerachSwipeItemClickListener {
		void onPaymentSerachSwipeItemClick(PaymentSerachSwipeMenuView view, SwipeMenu menu, int index);
	}
}
