package draderel.AndroidClient.Swipemenu;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import draderel.AndroidClient.Components.EventArg.PageChangedEventArg;
import draderel.AndroidClient.Components.EventArg.PageChangedListener;
import draderel.AndroidClient.tools.ToastUtil3;

/**
 * 礼品列表：可右侧滑出菜单（删除），滚动到底部时分页加载。
 * 每次手势先判断是横向滑动菜单还是纵向滚动列表，横向滑动的事件交给被触摸的SwipeMenuLayout。
 */
public class GiftSwipeMenuListView extends ListView implements AbsListView.OnScrollListener {

	private static final int TOUCH_STATE_NONE = 0;// 没有滑动状态
	private static final int TOUCH_STATE_X = 1;// 横向滑动状态
	private static final int TOUCH_STATE_Y = 2;// 纵向滑动状态

	/**
	 * These start as dp and the constructor converts them to px in place.
	 */
	private int MAX_Y = 5;
	private int MAX_X = 3;

	private float downX;
	private float downY;
	private int touchState;
	private SwipeMenuLayout touchView;
	private SwipeMenuCreator menuCreator;
	private OnGiftSwipeMenuItemClickListener onGiftSwipeMenuItemClickListener;

	private int firstVisibleItem;// 当前可见的第一个Item
	private int visibleItemCount;// 当前可见的Item条数
	private int totalItemCount;// Item总数，含底部加载栏
	private int pageSize = 20;// 每页数据条数
	private int totalCount = 0;// 服务端数据总条数
	private LinearLayout loadingLayout;// 底部“加载中”栏
	private PageChangedListener onPageChanged;

	/**
	 * Static, so shared by every instance. It holds the position of the last ACTION_DOWN, or
	 * ListView.INVALID_POSITION when that down hit no row.
	 */
	public static int touchPosition;

	public GiftSwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		MAX_X = dp2px(MAX_X);
		MAX_Y = dp2px(MAX_Y);
		touchState = TOUCH_STATE_NONE;
	}

	/**
	 * The adapter argument is not used: the rows always come from GiftUtil through a new
	 * GiftManagerSwipeMenuAdapter, so calling this again reloads the list.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部加载栏要在设置adapter之前加入（旧版Android不允许之后再加）
		initLoadingLayout();
		super.setAdapter(new GiftManagerSwipeMenuAdapter(getContext()) {

			@Override
			public void createMenu(SwipeMenu menu) {
				if (menuCreator != null) {
					menuCreator.create(menu);
				}
			}

			@Override
			public void onSwipeItemClick(SwipeMenuView view, SwipeMenu menu, int index) {
				if (onGiftSwipeMenuItemClickListener != null) {
					onGiftSwipeMenuItemClickListener.onGiftSwipeMenuItemClick(view.getPosition(), menu, index);
				}
				if (touchView != null) {
					touchView.smoothCloseMenu();
				}
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			// 没有按下某一行时，只有DOWN能开始滑动，其它事件直接交给列表
			if (ev.getAction() != MotionEvent.ACTION_DOWN && touchView == null) {
				return super.onTouchEvent(ev);
			}
			int action = MotionEventCompat.getActionMasked(ev);
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				touchState = TOUCH_STATE_NONE;

				touchPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
				View view = getChildAt(touchPosition - getFirstVisiblePosition());

				// 已有打开的菜单时，这次按下只把它收回
				if (touchView != null && touchView.isOpen()) {
					touchView.smoothCloseMenu();
					touchView = null;
					return super.onTouchEvent(ev);
				}
				if (view instanceof SwipeMenuLayout) {
					touchView = (SwipeMenuLayout) view;
				}
				if (touchView != null) {
					touchView.onSwipe(ev);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - downX;
				float dy = Math.abs((ev.getY() - downY));
				if (touchState == TOUCH_STATE_X) {
					if (touchView != null) {
						touchView.onSwipe(ev);
					}
					// 横向滑动时列表收到CANCEL，既不滚动也不保持按下状态
					getSelector().setState(new int[] { 0 });
					ev.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(ev);
					break;
				} else if (touchState == TOUCH_STATE_NONE) {
					// 先判断纵向，两个方向都超过阈值时按滚动处理
					if (dy > MAX_Y) {
						touchState = TOUCH_STATE_Y;
					} else if (Math.abs(dx) > MAX_X) {
						touchState = TOUCH_STATE_X;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if (touchState == TOUCH_STATE_X) {
					if (touchView != null) {
						touchView.onSwipe(ev);
					}
					// 菜单先归位，CANCEL使列表不再触发Item点击
					ev.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(ev);
				}
				break;
			}
			return super.onTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
			return super.onTouchEvent(ev);
		}
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnGiftSwipeMenuItemClickListener(
			OnGiftSwipeMenuItemClickListener onGiftSwipeMenuItemClickListener) {
		this.onGiftSwipeMenuItemClickListener = onGiftSwipeMenuItemClickListener;
	}

	/**
	 * Builds the "加载中..." footer once and adds it while the list has no footer.
	 */
	private void initLoadingLayout() {
		if (loadingLayout == null) {
			loadingLayout = new LinearLayout(getContext());
			loadingLayout.setOrientation(LinearLayout.HORIZONTAL);
			loadingLayout.setGravity(Gravity.CENTER);
			ProgressBar progressBar = new ProgressBar(getContext());
			progressBar.setPadding(0, 0, 15, 0);
			TextView loadingText = new TextView(getContext());
			loadingText.setTextColor(Color.BLACK);
			loadingText.setText("加载中...");
			loadingText.setGravity(Gravity.CENTER);
			loadingLayout.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			loadingLayout.addView(loadingText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			setOnScrollListener(this);
		}
		if (getFooterViewsCount() == 0) {
			addFooterView(loadingLayout);
		}
	}

	/**
	 * 设置每页数据条数，默认20
	 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * 设置服务端数据总条数；只有多于一页时才显示底部加载栏
	 */
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
		if (loadingLayout == null) {
			return;
		}
		if (totalCount <= pageSize) {
			if (getFooterViewsCount() > 0) {
				removeFooterView(loadingLayout);
			}
		} else if (getFooterViewsCount() == 0) {
			addFooterView(loadingLayout);
		}
	}

	/**
	 * 加入翻页监听：滚动停在列表底部且还有数据未加载时回调
	 */
	public void addOnPageChangedListener(PageChangedListener listener) {
		this.onPageChanged = listener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	/**
	 * When scrolling stops at the bottom: with every row loaded the footer is removed once with a
	 * toast; otherwise the listener is asked for the next page. Its pageIndex is the 0-based page
	 * to load, e.g. 1 after the first 20 rows.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState != SCROLL_STATE_IDLE || totalItemCount == 0
				|| firstVisibleItem + visibleItemCount != totalItemCount || getAdapter() == null) {
			return;
		}
		int rows = getAdapter().getCount() - getHeaderViewsCount() - getFooterViewsCount();
		if (totalCount != 0 && rows >= totalCount) {
			if (getFooterViewsCount() > 0) {
				removeFooterView(loadingLayout);
				ToastUtil3.showToast(getContext(), "全部加载完毕");
			}
			return;
		}
		if (rows > 0 && onPageChanged != null) {
			int pageIndex = (rows + pageSize - 1) / pageSize;
			onPageChanged.onPageChanged(this, new PageChangedEventArg(getAdapter(), pageIndex, pageSize, totalCount));
		}
	}

	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	public static interface OnGiftSwipeMenuItemClickListener {
		void onGiftSwipeMenuItemClick(int position, SwipeMenu menu, int index);
	}
}
