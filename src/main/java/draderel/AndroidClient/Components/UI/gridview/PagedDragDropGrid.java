package draderel.AndroidClient.Components.UI.gridview;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import draderel.AndroidClient.R;

/**
 * Desktop of tiles laid out in pages side by side; a horizontal swipe turns the page. The adapter
 * gives the pages and a view for each tile; taps go to the tile views themselves.
 * <p>
 * A tile's long click (the adapter passes it to onLongClick) starts dragging it. Moved over another
 * tile of the page, the two swap places; held at the left or right edge, it moves to the end of the
 * page on that side; dropped on the delete zone, it is deleted. Each step is handed to the adapter
 * as it happens, and the adapter's invalidate is called when the drag ends.
 */
public class PagedDragDropGrid extends ViewGroup implements View.OnLongClickListener {

	private static final int DROP_ZONE_TOP = 1;
	private static final int SNAP_DURATION = 300;
	// How long a dragged tile must stay at a side edge before it moves to that page.
	private static final int EDGE_DELAY = 600;
	// Swipe speed (dp per second) that turns the page whatever the distance.
	private static final int SNAP_VELOCITY = 600;
	private static final float DRAG_ALPHA = 0.7f;

	private PagedDragDropGridAdapter adapter;
	private OnPageChangedListener pageChangedListener;
	// The tile views of each page, in the adapter's order.
	private List<List<View>> pages = new ArrayList<List<View>>();
	private ImageView deleteZone;
	private int currentPage = 0;
	private int columns = 1;
	private int cellWidth = 1;
	private int cellHeight = 1;

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int touchSlop;
	private int snapVelocity;
	private float downX;
	private float lastX;
	private float lastY;
	// True while a swipe moves the pages.
	private boolean scrolling = false;

	private View dragged;
	private int dragPage;
	private int dragIndex;
	private float dragOffsetX;
	private float dragOffsetY;
	private boolean overDeleteZone = false;
	// -1 while the dragged tile is at the left edge, 1 at the right edge, else 0.
	private int edgeDirection = 0;

	private final Runnable edgeMove = new Runnable() {
		@Override
		public void run() {
			moveDraggedToEdgePage();
		}
	};

	public PagedDragDropGrid(Context context) {
		super(context);
		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		snapVelocity = (int) (SNAP_VELOCITY * context.getResources().getDisplayMetrics().density);
		deleteZone = new ImageView(context);
		deleteZone.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		deleteZone.setBackgroundColor(0x80000000);
		deleteZone.setVisibility(View.GONE);
		addView(deleteZone);
	}

	public void setAdapter(PagedDragDropGridAdapter adapter) {
		this.adapter = adapter;
		notifyDataSetChanged();
	}

	/**
	 * Told each time the grid settles on another page.
	 */
	public void setOnPageChangedListener(OnPageChangedListener listener) {
		this.pageChangedListener = listener;
	}

	public int currentPage() {
		return currentPage;
	}

	/**
	 * Rebuilds all tiles from the adapter. A drag in progress is dropped.
	 */
	public void notifyDataSetChanged() {
		if (dragged != null) {
			removeCallbacks(edgeMove);
			edgeDirection = 0;
			dragged = null;
			overDeleteZone = false;
		}
		removeAllViews();
		pages.clear();
		if (adapter != null) {
			for (int p = 0; p < adapter.pageCount(); p++) {
				List<View> page = new ArrayList<View>();
				for (int i = 0; i < adapter.itemCountInPage(p); i++) {
					View view = adapter.view(p, i);
					page.add(view);
					addView(view);
				}
				pages.add(page);
			}
		}
		deleteZone.setVisibility(View.GONE);
		addView(deleteZone);
		if (currentPage >= pages.size()) {
			currentPage = Math.max(0, pages.size() - 1);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? dm.widthPixels
				: MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? dm.heightPixels
				: MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);

		// The natural size of the biggest tile decides how many fit when the adapter leaves it open.
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int tileWidth = 0;
		int tileHeight = 0;
		int mostItems = 0;
		for (List<View> page : pages) {
			mostItems = Math.max(mostItems, page.size());
			for (View view : page) {
				view.measure(unspecified, unspecified);
				tileWidth = Math.max(tileWidth, view.getMeasuredWidth());
				tileHeight = Math.max(tileHeight, view.getMeasuredHeight());
			}
		}
		int rows;
		if (adapter != null && adapter.columnCount() > 0) {
			columns = adapter.columnCount();
		} else {
			columns = tileWidth > 0 ? Math.max(1, width / tileWidth) : 1;
		}
		if (adapter != null && adapter.rowCount() > 0) {
			rows = adapter.rowCount();
		} else {
			// As many rows as the height allows, more (and lower) when a page holds more tiles.
			rows = tileHeight > 0 ? Math.max(1, height / tileHeight) : 1;
			rows = Math.max(rows, (mostItems + columns - 1) / columns);
		}
		cellWidth = Math.max(1, width / columns);
		cellHeight = Math.max(1, height / rows);

		int cellWidthSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
		int cellHeightSpec = MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY);
		for (List<View> page : pages) {
			for (View view : page) {
				view.measure(cellWidthSpec, cellHeightSpec);
			}
		}
		deleteZone.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(Math.max(1, cellHeight / 2), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int p = 0; p < pages.size(); p++) {
			List<View> page = pages.get(p);
			for (int i = 0; i < page.size(); i++) {
				View view = page.get(i);
				if (view == dragged) {
					continue;
				}
				int left = p * width + (i % columns) * cellWidth;
				int top = (i / columns) * cellHeight;
				view.layout(left, top, left + cellWidth, top + cellHeight);
			}
		}
		if (scroller.isFinished() && !scrolling) {
			scrollTo(currentPage * width, 0);
		}
		layoutDragged();
		layoutDeleteZone();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		scroller.forceFinished(true);
		scrollTo(currentPage * w, 0);
	}

	// The dragged tile stays under the finger, where it was picked up.
	private void layoutDragged() {
		if (dragged == null) {
			return;
		}
		int left = (int) (getScrollX() + lastX - dragOffsetX);
		int top = (int) (lastY - dragOffsetY);
		dragged.layout(left, top, left + dragged.getMeasuredWidth(), top + dragged.getMeasuredHeight());
	}

	// The delete zone spans the visible page, at the top or bottom as the adapter says.
	private void layoutDeleteZone() {
		if (adapter == null) {
			return;
		}
		int zoneHeight = deleteZone.getMeasuredHeight();
		int top = adapter.deleteDropZoneLocation() == DROP_ZONE_TOP ? 0 : getHeight() - zoneHeight;
		deleteZone.layout(getScrollX(), top, getScrollX() + getWidth(), top + zoneHeight);
	}

	@Override
	public boolean onLongClick(View v) {
		if (adapter == null || dragged != null || scrolling) {
			return false;
		}
		for (int p = 0; p < pages.size(); p++) {
			int index = pages.get(p).indexOf(v);
			if (index >= 0) {
				dragged = v;
				dragPage = p;
				dragIndex = index;
				dragOffsetX = getScrollX() + lastX - v.getLeft();
				dragOffsetY = lastY - v.getTop();
				overDeleteZone = false;
				edgeDirection = 0;
				v.setAlpha(DRAG_ALPHA);
				if (adapter.showRemoveDropZone()) {
					deleteZone.setImageResource(R.drawable.delete);
					deleteZone.setVisibility(View.VISIBLE);
					bringChildToFront(deleteZone);
				}
				bringChildToFront(v);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			if (velocityTracker == null) {
				velocityTracker = VelocityTracker.obtain();
			}
			velocityTracker.clear();
			downX = ev.getX();
			scrolling = false;
		}
		if (velocityTracker != null) {
			velocityTracker.addMovement(ev);
		}
		lastX = ev.getX();
		lastY = ev.getY();
		if (dragged != null) {
			// After a long click the rest of the gesture drags the tile, even when it ends at once.
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				drop(action == MotionEvent.ACTION_UP);
			}
			return true;
		}
		if (action == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
			scrolling = true;
		}
		return scrolling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (adapter == null) {
			return false;
		}
		int action = ev.getActionMasked();
		// The down event was already added in onInterceptTouchEvent.
		if (action != MotionEvent.ACTION_DOWN && velocityTracker != null) {
			velocityTracker.addMovement(ev);
		}
		float x = ev.getX();
		float y = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Kept so that a swipe starting between tiles turns the page too.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (dragged != null) {
				lastX = x;
				lastY = y;
				dragTo();
			} else {
				if (!scrolling && Math.abs(x - downX) > touchSlop) {
					scrolling = true;
				}
				if (scrolling) {
					int maxScroll = Math.max(0, pages.size() - 1) * getWidth();
					int scrollX = getScrollX() + (int) (lastX - x);
					scrollTo(Math.max(0, Math.min(maxScroll, scrollX)), 0);
				}
				lastX = x;
				lastY = y;
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragged != null) {
				lastX = x;
				lastY = y;
				drop(action == MotionEvent.ACTION_UP);
			} else if (scrolling) {
				int page = currentPage;
				float velocity = 0;
				if (velocityTracker != null) {
					velocityTracker.computeCurrentVelocity(1000);
					velocity = velocityTracker.getXVelocity();
				}
				if (velocity > snapVelocity) {
					page = currentPage - 1;
				} else if (velocity < -snapVelocity) {
					page = currentPage + 1;
				} else if (getWidth() > 0) {
					page = (getScrollX() + getWidth() / 2) / getWidth();
				}
				scrolling = false;
				snapToPage(Math.max(0, Math.min(pages.size() - 1, page)));
			}
			scrolling = false;
			return true;
		default:
			return true;
		}
	}

	private void snapToPage(int page) {
		boolean changed = page != currentPage;
		currentPage = page;
		if (changed && pageChangedListener != null) {
			pageChangedListener.onPageChanged(this, page);
		}
		scroller.forceFinished(true);
		scroller.startScroll(getScrollX(), 0, page * getWidth() - getScrollX(), 0, SNAP_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			if (dragged != null) {
				layoutDragged();
				layoutDeleteZone();
			}
			postInvalidate();
		}
	}

	// Follows the finger: delete zone, page edges, then the tile under the finger.
	private void dragTo() {
		layoutDragged();
		invalidate();

		boolean over = false;
		if (adapter.showRemoveDropZone()) {
			over = lastY >= deleteZone.getTop() && lastY < deleteZone.getBottom();
		}
		if (over != overDeleteZone) {
			overDeleteZone = over;
			deleteZone.setImageResource(over ? R.drawable.delete_s : R.drawable.delete);
		}

		int edgeWidth = Math.max(touchSlop, getWidth() / 10);
		int edge = 0;
		if (!over) {
			if (lastX < edgeWidth) {
				edge = -1;
			} else if (lastX > getWidth() - edgeWidth) {
				edge = 1;
			}
		}
		if (edge != edgeDirection) {
			removeCallbacks(edgeMove);
			edgeDirection = edge;
			if (edge != 0) {
				postDelayed(edgeMove, EDGE_DELAY);
			}
		}
		if (over || edge != 0) {
			return;
		}

		int column = (int) (lastX / cellWidth);
		int row = (int) (lastY / cellHeight);
		if (column < 0 || column >= columns || row < 0) {
			return;
		}
		int target = row * columns + column;
		List<View> page = pages.get(dragPage);
		if (target < page.size() && target != dragIndex) {
			adapter.swapItems(dragPage, dragIndex, target);
			Collections.swap(page, dragIndex, target);
			dragIndex = target;
			requestLayout();
		}
	}

	// The dragged tile has stayed at an edge: it goes to the end of the page on that side.
	private void moveDraggedToEdgePage() {
		if (dragged == null || edgeDirection == 0) {
			return;
		}
		int target = dragPage + edgeDirection;
		if (target < 0 || target >= pages.size()) {
			return;
		}
		if (edgeDirection < 0) {
			adapter.moveItemToPreviousPage(dragPage, dragIndex);
		} else {
			adapter.moveItemToNextPage(dragPage, dragIndex);
		}
		pages.get(dragPage).remove(dragIndex);
		pages.get(target).add(dragged);
		dragPage = target;
		dragIndex = pages.get(target).size() - 1;
		snapToPage(target);
		requestLayout();
		// Still at the edge after the delay, it goes on to the next page.
		postDelayed(edgeMove, EDGE_DELAY);
	}

	private void drop(boolean released) {
		removeCallbacks(edgeMove);
		edgeDirection = 0;
		View view = dragged;
		int page = dragPage;
		int index = dragIndex;
		boolean delete = released && overDeleteZone;
		dragged = null;
		overDeleteZone = false;
		view.setAlpha(1f);
		deleteZone.setVisibility(View.GONE);
		if (delete) {
			// The adapter rebuilds the grid through notifyDataSetChanged.
			adapter.deleteItem(page, index);
		} else {
			requestLayout();
		}
		adapter.invalidate();
	}
}
