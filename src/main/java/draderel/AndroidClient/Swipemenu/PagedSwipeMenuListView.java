package draderel.AndroidClient.Swipemenu;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import draderel.AndroidClient.Components.EventArg.PageChangedEventArg;
import draderel.AndroidClient.Components.EventArg.PageChangedListener;
import draderel.AndroidClient.tools.ToastUtil3;

/**
 * 可右侧滑出菜单、滚动到底部时分页加载的列表的共同部分。
 * The family list calls initLoadingLayout in its setAdapter, before installing its adapter.
 */
public abstract class PagedSwipeMenuListView extends BaseSwipeMenuListView implements AbsListView.OnScrollListener {

	private int firstVisibleItem;// 当前可见的第一个Item
	private int visibleItemCount;// 当前可见的Item条数
	private int totalItemCount;// Item总数，含底部加载栏
	private int pageSize = 20;// 每页数据条数
	private int totalCount = 0;// 服务端数据总条数
	private LinearLayout loadingLayout;// 底部“加载中”栏
	private PageChangedListener onPageChanged;

	public PagedSwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Builds the "加载中..." footer once and adds it while the list has no footer.
	 */
	protected void initLoadingLayout() {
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
}
