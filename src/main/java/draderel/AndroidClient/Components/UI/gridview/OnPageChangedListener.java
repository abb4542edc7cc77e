/*
 * Callback that takes a PagedDragDropGrid and a page number.
 */
package draderel.AndroidClient.Components.UI.gridview;

public interface OnPageChangedListener {
	void onPageChanged(PagedDragDropGrid pagedDragDropGrid, int pageNumber);

}
