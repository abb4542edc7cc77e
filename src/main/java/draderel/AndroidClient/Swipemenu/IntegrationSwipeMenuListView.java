package draderel.AndroidClient.Swipemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

/**
 * 积分兑换中可右侧滑出菜单（删除）的礼品列表。
 * 每次手势先判断是横向滑动菜单还是纵向滚动列表，横向滑动的事件交给被触摸的IntegrationExchangeSwipeMenuLayout。
 */
public class IntegrationSwipeMenuListView extends BaseSwipeMenuListView {

	private OnIntegrationExchangeSwipeMenuItemClickListener onIntegrationExchangeSwipeMenuItemClickListener;

	/**
	 * Static, so shared by every instance. It holds the position of the last ACTION_DOWN, or
	 * ListView.INVALID_POSITION when that down hit no row.
	 */
	public static int touchPosition;

	public IntegrationSwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The adapter argument is not used: the rows always come from IntegrationExchangeUtil through a new
	 * IntegrationExchangeSwipeMenuAdapter, so calling this again reloads the list.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(new IntegrationExchangeSwipeMenuAdapter(getContext()) {

			@Override
			public void createMenu(SwipeMenu menu) {
				createMenuFromCreator(menu);
			}

			@Override
			public void onIntegrationExchangeSwipeItemClick(IntegrationExchangeSwipeMenuView view, SwipeMenu menu, int index) {
				if (onIntegrationExchangeSwipeMenuItemClickListener != null) {
					onIntegrationExchangeSwipeMenuItemClickListener.onIntegrationExchangeSwipeMenuItemClick(view.getPosition(), menu, index);
				}
				closeTouchView();
			}
		});
	}

	@Override
	protected void setTouchPosition(int touchPosition) {
		IntegrationSwipeMenuListView.touchPosition = touchPosition;
	}

	public void setOnIntegrationExchangeSwipeMenuItemClickListener(
			OnIntegrationExchangeSwipeMenuItemClickListener onIntegrationExchangeSwipeMenuItemClickListener) {
		this.onIntegrationExchangeSwipeMenuItemClickListener = onIntegrationExchangeSwipeMenuItemClickListener;
	}

	public static interface OnIntegrationExchangeSwipeMenuItemClickListener {
		void onIntegrationExchangeSwipeMenuItemClick(int position, SwipeMenu menu, int index);
	}
}
