/*
 * Draws a row of page-indicator dots for a PagedDragDropGrid. Binding reads the page count from
 * the grid adapter, draws the dots for the grid's current page and subscribes to page changes so
 * the row is redrawn on each change. Pages are shown in groups of nine, with an extra marker
 * before or after a group when more pages lie that way.
 */
package draderel.AndroidClient.Components.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import draderel.AndroidClient.Components.UI.gridview.OnPageChangedListener;
import draderel.AndroidClient.Components.UI.gridview.PagedDragDropGrid;
import draderel.AndroidClient.Components.UI.gridview.ThePagedDragDropGridAdapter;
import draderel.AndroidClient.R;

public class PageControlView extends LinearLayout {

	private int count;
	private Context context;
	

	public void bindScrollViewGroup(PagedDragDropGrid scrollViewGroup,
			ThePagedDragDropGridAdapter adpter) {
		// The page count is read once at binding; later changes to the adapter's page count show
		// only after binding again.
		count = adpter.pageCount();
		generatePageControl(scrollViewGroup.currentPage());
		scrollViewGroup.setOnPageChangedListener(new OnPageChangedListener() {
			public void onPageChanged(PagedDragDropGrid sender,
					int newPageNumber) {
				generatePageControl(newPageNumber);
			}
		});
	}

	public PageControlView(Context context) {
		super(context);
		init(context);
	}

	public PageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	

	private void init(Context context) {
		this.context = context;
	}

	private void generatePageControl(int currentIndex) {
		// The dots are rebuilt from scratch on every call, so no stale dots remain.
		this.removeAllViews();
		// 每组最多显示的页码点数
		int pageNum = 9;
		int pageNo = currentIndex + 1;
		final int pageSum = count;

		// With one page or none, no dots are drawn.
		if (pageSum > 1) {
			// currentNum becomes the zero-based first page of the nine-page group that holds
			// pageNo. Page 11 gives 11 / 9 = 1, so the group starts at 9 and shows pages 10 to 18;
			// page 9 gives 9 / 9 - 1 = 0, so it stays in the first group.
			int currentNum = pageNo % pageNum == 0 ? pageNo / pageNum - 1
					: pageNo / pageNum;
			currentNum = currentNum * pageNum;
			currentNum = currentNum < 0 ? 0 : currentNum;
			// A leading marker shows that earlier groups exist.
			if (pageNo > pageNum) {
				ImageView imageView = new ImageView(context);
				imageView
						.setImageResource(R.drawable.num_bg);
				this.addView(imageView);
			}
			for (int i = 0; i < pageNum; i++) {
				if (currentNum + i + 1 > pageSum) {
					break;
				}
				if (pageSum < 2) {
					break;
				}
				ImageView imageView = new ImageView(context);
				// The current page's dot uses the grey drawable, and the other dots use the normal
				// one.
				if (currentNum + i + 1 == pageNo) { 
					imageView.setImageResource(R.drawable.num_bg_gray);
				} else {
					imageView.setImageResource(R.drawable.num_bg);
				}
				this.addView(imageView);
			}
			// A trailing marker shows that pages remain past this group; with 20 pages and the
			// group 10 to 18, 20 > 18 adds it.
			if (pageSum > currentNum + pageNum) {
				ImageView imageView = new ImageView(context);
				imageView
						.setImageResource(R.drawable.num_bg);
				this.addView(imageView);
			}
		}
	}
}
