/*
 * Wraps a ListView with paged loading: setAdapter attaches a "加载中..." footer and registers the
 * view as its own scroll listener, and onScroll records the visible range. When scrolling stops
 * with the last row showing, onScrollStateChanged works out a page number and passes it to the
 * page-changed listener. It removes the footer once the adapter holds totalCount rows.
 * setTotalCount shows or hides the footer from the total, and onInterceptTouchEvent picks a row
 * selector drawable on each touch-down.
 */
package draderel.AndroidClient.Components.UI;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import draderel.AndroidClient.Components.EventArg.PageChangedEventArg;
import draderel.AndroidClient.Components.EventArg.PageChangedListener;
import draderel.AndroidClient.R;
import draderel.AndroidClient.tools.ToastUtil3;

/**
 * *自定义ListView
 */
public class ListViewExt extends ListView implements AbsListView.OnScrollListener {

	private int pageIndex = 0;// 当前页码
	private int pageSize = 20;// 分页容量
	private int totalCount = 0;// 记录总数
	private boolean isCorner = true;// 是否圆角
	private boolean isClickable = true;// 是否可点击
	private LinearLayout.LayoutParams mLayoutParams;
	private LinearLayout.LayoutParams FFlayoutParams;
	private Context context;
	private LinearLayout loadingLayout;
	private LinearLayout noContentLayout;
	private String noContentText;
	private int firstVisibleItem;
	private int visibleItemCount;
	private int totalItemCount;
	/**
	 * Guards against repeat page requests: it is cleared each time the bottom is reached while
	 * rows are still missing, so the caller must call setScroll(true) before the next page can be
	 * requested.
	 */
	private Boolean isScroll = true;
	private PageChangedListener OnPageChanged;
	private Handler handler;
	private boolean hasScrollLisenter;
	private boolean setNoContentLayout;

	public ListViewExt(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ListViewExt(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		// The progress bar wraps to its own size, while the text fills the footer's height so it
		// can centre vertically beside the spinner.
		mLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		FFlayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
	}

	public ListViewExt(Context context) {
		this(context, null);
		this.context = context;
	}

	public void setHandle(Handler handler) {
		this.handler = handler;
	}

	public void recycle() {
		// setAdapter(null) runs InitView first, so the footer is rebuilt and attached before the
		// scroll listener and page listener are cleared and the footer is emptied and dropped.
		setAdapter(null);
		setOnScrollListener(null);
		OnPageChanged = null;
		if (loadingLayout != null) {
			loadingLayout.removeAllViews();
			loadingLayout = null;
		}
	}

	public void setIsCorner(boolean isCorner) {
		this.isCorner = isCorner;
	}

	/**
	 * *重载setAdapter
	 * @param adapter
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		// InitView runs before super.setAdapter so the loading footer is already attached when the
		// adapter is set.
		InitView();
		super.setAdapter(adapter);
	}

	/**
	 * 添加无内容
	 * @param noContentText
	 */
	public void setNoContentText(String noContentText) {
		this.noContentText = noContentText;

	}

	/**
	 * 初始化视图
	 */
	private void InitView() {
		// Both earlier footers are taken off first so a second setAdapter call starts with no
		// footers before the loading footer is added back.
		if (getFooterViewsCount() > 0 && loadingLayout != null) {
			this.removeFooterView(loadingLayout);
		}
		if (getFooterViewsCount() > 0 && noContentLayout != null) {
			this.removeFooterView(noContentLayout);
			setNoContentLayout = false;
		}
		// The loading footer is built only once and reused by later setAdapter calls until recycle
		// nulls it.
		if (loadingLayout == null) {
			loadingLayout = new LinearLayout(getContext());
			loadingLayout.setOrientation(LinearLayout.HORIZONTAL);
			loadingLayout.setGravity(Gravity.CENTER);
			loadingLayout.setClickable(false);
			ProgressBar progressBar = new ProgressBar(getContext());
			progressBar.setPadding(0, 0, 15, 0);
			TextView loadingText = new TextView(getContext());
			loadingText.setTextColor(Color.BLACK);
			loadingText.setText("加载中...");
			loadingText.setGravity(Gravity.CENTER);
			loadingLayout.addView(progressBar, mLayoutParams);
			loadingLayout.addView(loadingText, FFlayoutParams);
		}
		loadingLayout.setOnClickListener(null);
		// The footer is added only when no footer is present, so repeated calls never stack two
		// loading rows.
		if (getFooterViewsCount() == 0) {
			this.addFooterView(loadingLayout);
		}
		// The view listens to its own scroll events, and the flag keeps it from registering itself
		// more than once.
		if (!hasScrollLisenter) {
			ListViewExt.this.setOnScrollListener(this);
			hasScrollLisenter = true;
		}
	}

	/**
	 * 设置每页显示个数
	 * @param pageSize
	 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * 获取每页显示个数
	 * @return
	 */
	public int getPageSize() {
		return pageSize;
	}

	/**
	 * 列表项是否可点击
	 * @param isClickable
	 */
	public void setItemIsClickable(boolean isClickable) {
		this.isClickable = isClickable;
	}

	/**
	 * 设置总记录数
	 * @param totalCount
	 */
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
		// A total of zero hides the footer, and a total that fits in one page (for example 15 with
		// pageSize 20) hides it too; a larger total re-adds it if no footer is attached.
		if (totalCount == 0 && loadingLayout != null) {
			this.removeFooterView(loadingLayout);
		} else {
			if (totalCount <= pageSize) {
				if (loadingLayout != null && getFooterViewsCount() > 0) {
					this.removeFooterView(loadingLayout);

				}

			} else {
				if (getFooterViewsCount() == 0) {
					this.addFooterView(loadingLayout);

				}

			}
		}

	}

	/**
	 * 获取总记录数
	 * @return
	 */
	public int getTotalCount() {
		return totalCount;
	}

	/**
	 * 添加页事件
	 * @param listener
	 */
	public void addOnPageChangedListener(PageChangedListener listener) {
		OnPageChanged = listener;
	}

	/**
	 * 设置圆角
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Only touch-down picks a selector, so the pressed highlight matches the row's spot in the
		// list; the event then goes on to the normal ListView handling.
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN :
				int x = (int) ev.getX();
				int y = (int) ev.getY();
				int itemnum = pointToPosition(x, y);
				if (itemnum != AdapterView.INVALID_POSITION) {

					if (isClickable) {
						if (isCorner) {
							if (itemnum == 0) {
								// With a one-row adapter, row 0 is both first and last, so it gets
								// the single-item shape; with five rows, row 0 gets the first
								// shape, row 4 the last and rows 1 to 3 the middle shape.
								if (itemnum == (getAdapter().getCount() - 1)) {
									// 只有一项
									setSelector(R.drawable.corner_list_single_item);
								} else {
									// 第一项
									setSelector(R.drawable.corner_list_first_item);
								}
							} else if (itemnum == (getAdapter().getCount() - 1)) {
								// 最后一项
								setSelector(R.drawable.corner_list_last_item);
							} else {
								// 中间项
								setSelector(R.drawable.corner_list_item);
							}
						} else {
							setSelector(R.drawable.corner_list_item);
						}
					} else {
						// 不可点击
						setSelector(R.drawable.corner_list_item_noclick);
					}
				}
				break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * 滚动ListView
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount/* 记录总数 */) {
		// Only the latest values are stored; they are read when scrolling comes to rest.
		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	/**
	 * 当页面改变时提交事件
	 * @param sender
	 * @param arg
	 */
	protected synchronized void OnPageChangedPro(Object sender,
			PageChangedEventArg arg) {
		if (OnPageChanged != null)
			OnPageChanged.onPageChanged(sender, arg);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
			case SCROLL_STATE_IDLE :
				System.out.println("totalItemCount:"
						+ this.totalItemCount
						+ "=firstVisibleItem:"
						+ this.firstVisibleItem
						+ "=visibleItemCount:"
						+ this.visibleItemCount
						+ "=totalItemCount:"
						+ this.totalItemCount);
				if (this.totalItemCount == 0) {// 数据为0时不处理
					return;
				}
				// The last counted position is on screen, which means the footer row has scrolled
				// into view.
				if (this.firstVisibleItem + this.visibleItemCount == this.totalItemCount) {
					// totalItemCount counts the footer too. With pageSize 20, 20 rows plus the
					// footer give 21, so 20 % 20 == 0 and pageIndex is 21 / 20 = 1; 40 rows plus
					// the footer give 41 and pageIndex 2.
					if ((this.totalItemCount - 1) % pageSize == 0) {
						pageIndex = (this.totalItemCount / pageSize);
					} else {
						pageIndex = (this.totalItemCount / pageSize) + 1;
					}
					// Adapter rows minus footers at or above a non-zero totalCount means
					// everything is loaded: the footer is removed and a toast says so, and no page
					// event fires.
					if (totalCount != 0 && getAdapter().getCount() - getFooterViewsCount() >= totalCount) {
						if (getFooterViewsCount() > 0) {
							this.removeFooterView(loadingLayout);
							ToastUtil3.showToast(context, "全部加载完毕");
						}
						return;
					}
					System.out.println("getAdapter().getCount()--->"
							+ getAdapter().getCount());
					System.out.println("pageIndex---->" + pageIndex);
					// Past the first page the event fires whenever the listener is armed. On the
					// first page it also needs fewer data rows than totalCount, so a first page
					// that already holds everything requests nothing more.
					if (pageIndex > 1) {
						// A count of one means only a single position is on screen in total, so no
						// page is requested.
						if (this.totalItemCount == 1) {
						} else if (getAdapter().getCount() <= this.totalItemCount) {
							if (this.isScroll) {
								PageChangedEventArg arg = new PageChangedEventArg(
										getAdapter(), pageIndex, pageSize, totalCount);
								OnPageChangedPro(ListViewExt.this, arg);
							}
						}
					} else {

						if (this.totalItemCount == 1) {
						} else if (getAdapter().getCount() <= this.totalItemCount
								&& getAdapter().getCount() - getFooterViewsCount() < totalCount) {
							if (this.isScroll) {
								PageChangedEventArg arg = new PageChangedEventArg(
										getAdapter(), pageIndex, pageSize, totalCount);
								OnPageChangedPro(ListViewExt.this, arg);
							}
						}
					}
					// Reached whenever the bottom is hit without everything loaded, whether or not
					// an event fired, so later idle stops send nothing until setScroll(true).
					this.isScroll = false;
				}

				break;
			case SCROLL_STATE_FLING :// 惯性滚动,滑一下多条记录
				break;
		}

	}

	/**
	 * *true:为需要滑动--false:为不需要滑
	 * @param isScroll
	 */
	public void setScroll(Boolean isScroll) {
		this.isScroll = isScroll;
	}

}
