package draderel.AndroidClient.Components.EventArg;

import android.widget.ListAdapter;

/**
 * Raised by a paged list when it needs the next page. pageIndex counts the pages already loaded,
 * so pageIndex * pageSize is the offset of the first record to load.
 */
public class PageChangedEventArg {
	private int pageIndex;
	private int pageSize;

	/**
	 * adapter and totalCount describe the list that raised the event; only the paging values are
	 * kept.
	 */
	public PageChangedEventArg(ListAdapter adapter, int pageIndex, int pageSize, int totalCount) {
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public int getPageSize() {
		return pageSize;
	}
}
