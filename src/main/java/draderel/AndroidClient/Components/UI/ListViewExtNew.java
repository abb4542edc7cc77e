/*
 * Wraps a ListView with paged loading: it inflates a footer row, adds it and registers itself as
 * its own scroll listener as soon as it is built. setTotalCount turns the total into a page count
 * and decides whether the footer and scroll listener stay. When scrolling stops with the footer on
 * screen, a page-changed event goes to the listener on a new thread.
 */
package draderel.AndroidClient.Components.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.Components.EventArg.PageChangedEventArg;
import draderel.AndroidClient.Components.EventArg.PageChangedListener;
import draderel.AndroidClient.R;
import draderel.AndroidClient.tools.ToastUtil3;

public class ListViewExtNew extends ListView implements AbsListView.OnScrollListener {

	private int pageIndex = 0;// 当前页码
	/**
	 * Starts at zero, so setPageSize must be called before setTotalCount, whose modulo would
	 * otherwise throw ArithmeticException.
	 */
	private int pageSize = 0;// 分页容量
	private int totalCount = 0;// 记录总数
	private Context context;
	private PageChangedListener OnPageChanged;
	private LinearLayout footView;
	/**
	 * One past the last visible position; it equals the adapter count when the footer is on
	 * screen.
	 */
	private int lastItem;

	public ListViewExtNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		InitView();
	}

	public ListViewExtNew(Context context) {
		super(context);
		this.context = context;
		InitView();
	}

	public void recycle() {
		setAdapter(null);
		setOnScrollListener(null);
		OnPageChanged = null;
		if (footView != null) {
			footView.removeAllViews();
			footView = null;
		}
	}

	/**
	 * *重载setAdapter
	 * 
	 * @param adapter
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
	}

	/**
	 * 初始化视图
	 */
	private void InitView() {
		// Inflated with no parent and added as a footer in the constructor, so the footer exists
		// before any adapter is set.
		footView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.listview_footer_view, null);
		footView.setOnClickListener(null);
		this.addFooterView(footView);
		ListViewExtNew.this.setOnScrollListener(this);
	}

	/**
	 * 设置每页显示个数
	 * 
	 * @param pageSize
	 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * 获取每页显示个数
	 * 
	 * @return
	 */
	public int getPageSize() {
		return pageSize;
	}

	/**
	 * 设置总记录数
	 * 
	 * @param totalCount
	 */
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
		// pageIndex is totalCount divided by pageSize, rounded up. With pageSize 20, a total of 40
		// gives 2, and 45 gives (44 / 20) + 1 = 3.
		if (totalCount % pageSize == 0) {
			pageIndex = totalCount / pageSize;
		} else {
			pageIndex = (totalCount - 1) / pageSize + 1;
		}
		// Needs an adapter set, because the later branch reads getAdapter().
		if (totalCount <= pageSize) {// 数据小于等于最小显示项目，删除footView
			this.removeFooterView(footView);
		} else if (totalCount == getAdapter().getCount() - 1) { // 加载完毕
			if (getFooterViewsCount() > 0) {
				this.removeFooterView(footView);
				setOnScrollListener(null);
				ToastUtil3.showToast(context, "全部加载完毕");
			}
		} else {
			// The footer and the scroll listener are restored together, undoing the all-loaded
			// state when a larger total arrives.
			if (getFooterViewsCount() <= 0 && footView != null) { // 没有
				this.addFooterView(footView);
				setOnScrollListener(this);
			}
		}
	}

	public void setListOnScrollListener(boolean isOpen) {
		// Attaches or removes the footer and the scroll listener as a pair, using the footer count
		// to avoid adding either twice.
		if (isOpen) {
			if (getFooterViewsCount() == 0) {
				this.addFooterView(footView);
				setOnScrollListener(this);
			}
		} else {
			if (getFooterViewsCount() > 0) {
				this.removeFooterView(footView);
				setOnScrollListener(null);
			}
		}
	}

	/**
	 * 获取总记录数
	 * 
	 * @return
	 */
	public int getTotalCount() {
		return totalCount;
	}

	/**
	 * 添加页事件
	 * 
	 * @param listener
	 */
	public void addOnPageChangedListener(PageChangedListener listener) {
		OnPageChanged = listener;
	}

	/**
	 * 滚动ListView
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount/* 记录总数 */) {
		lastItem = firstVisibleItem + visibleItemCount;
	}

	/**
	 * 当页面改变时提交事件
	 * 
	 * @param sender
	 * @param arg
	 */
	protected synchronized void OnPageChangedPro(Object sender,
			PageChangedEventArg arg) {
		if (OnPageChanged != null) {
			OnPageChanged.onPageChanged(sender, arg);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case SCROLL_STATE_IDLE:
			SplashScreen.myLog("--------> 停止..." + lastItem + " === "
					+ this.getAdapter().getCount());
			// Fires only when the total spans more than one page and the footer is visible. The
			// listener runs on a new worker thread, not the UI thread.
			if (pageIndex > 1 && lastItem == this.getAdapter().getCount()) {
				new Thread() {
					public void run() {
						PageChangedEventArg arg = new PageChangedEventArg(
								ListViewExtNew.this.getAdapter(), pageIndex,
								pageSize, totalCount);
						OnPageChangedPro(ListViewExtNew.this, arg);
					}
				}.start();
			}
			break;
		case SCROLL_STATE_TOUCH_SCROLL:
			SplashScreen.myLog("--------> 正在滚动");
			break;
		case SCROLL_STATE_FLING:
			SplashScreen.myLog("--------> 开始...");
			break;
		}

	}
}
