package draderel.AndroidClient.Components.UI.gridview;

import android.view.View;

/**
 * Supplies the pages and tiles of a PagedDragDropGrid and applies the moves the user makes by
 * dragging a tile.
 */
public interface PagedDragDropGridAdapter {

	int pageCount();

	int itemCountInPage(int page);

	/**
	 * A new view for the tile at index of page.
	 */
	View view(int page, int index);

	/**
	 * Rows of a page, or -1 to fit as many as the tile height allows.
	 */
	int rowCount();

	/**
	 * Columns of a page, or -1 to fit as many as the tile width allows.
	 */
	int columnCount();

	void swapItems(int pageIndex, int itemIndexA, int itemIndexB);

	/**
	 * Moves the tile to the end of the page before; nothing happens on the first page.
	 */
	void moveItemToPreviousPage(int pageIndex, int itemIndex);

	/**
	 * Moves the tile to the end of the page after; nothing happens on the last page.
	 */
	void moveItemToNextPage(int pageIndex, int itemIndex);

	/**
	 * Removes the tile; the adapter then calls the grid's notifyDataSetChanged.
	 */
	void deleteItem(int pageIndex, int itemIndex);

	/**
	 * Where the delete zone shows while a tile is dragged: 1 at the top, 2 at the bottom.
	 */
	int deleteDropZoneLocation();

	boolean showRemoveDropZone();

	/**
	 * Called when a drag ends, after the moves of that drag were made.
	 */
	void invalidate();
}
