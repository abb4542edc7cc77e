package draderel.AndroidClient.Swipemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

/**
 * 交易查询中可右侧滑出菜单（撤销/删除）的列表。每次手势先判断是横向滑动菜单还是纵向滚动列表，
 * 横向滑动的事件交给被触摸的PaymentSerachSwipeMenuLayout。
 */
public class PaymentSerachSwipeMenuListView extends BaseSwipeMenuListView {

	private OnPaymentSerachSwipeMenuItemClickListener onPaymentSerachSwipeMenuItemClickListener;

	/**
	 * Static, so shared by every instance. It holds the position of the last ACTION_DOWN, or
	 * ListView.INVALID_POSITION when that down hit no row.
	 */
	public static int touchPosition;

	public PaymentSerachSwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The adapter argument is not used: the rows always come from PaymentSerachUtil through a new
	 * PaymentSerachSwipeMenuAdapter, so calling this again reloads the list.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(new PaymentSerachSwipeMenuAdapter(getContext()) {

			@Override
			public void createMenu(SwipeMenu menu) {
				createMenuFromCreator(menu);
			}

			@Override
			public void onPaymentSerachSwipeItemClick(PaymentSerachSwipeMenuView view, SwipeMenu menu, int index) {
				if (onPaymentSerachSwipeMenuItemClickListener != null) {
					onPaymentSerachSwipeMenuItemClickListener.onPaymentSerachSwipeMenuItemClick(view.getPosition(),
							menu, index);
				}
				closeTouchView();
			}
		});
	}

	@Override
	protected void setTouchPosition(int touchPosition) {
		PaymentSerachSwipeMenuListView.touchPosition = touchPosition;
	}

	public void setOnPaymentSerachSwipeMenuItemClickListener(
			OnPaymentSerachSwipeMenuItemClickListener onPaymentSerachSwipeMenuItemClickListener) {
		this.onPaymentSerachSwipeMenuItemClickListener = onPaymentSerachSwipeMenuItemClickListener;
	}

	public static interface OnPaymentSerachSwipeMenuItemClickListener {
		void onPaymentSerachSwipeMenuItemClick(int position, SwipeMenu menu, int index);
	}
}
