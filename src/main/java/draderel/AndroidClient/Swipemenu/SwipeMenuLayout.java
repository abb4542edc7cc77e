/*
 * Keeps one list row as a FrameLayout with the content view in front and a menu view laid out just
 * past its right edge, hidden until the first drag. The list feeds the touched row's events to
 * onSwipe: a down records the start x, moves shift content and menu left together, and an up
 * animates the row open or closed. state picks which scroller computeScroll follows, and each
 * frame re-lays out both children through swipe until that scroller finishes. The constructor
 * links the menu back to this layout so the menu can ask isOpen before accepting clicks.
 */
package draderel.AndroidClient.Swipemenu;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.widget.ScrollerCompat;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

/**
 * 滑动列表的Item：前端是行内容，后端是右侧菜单；左滑时内容左移，菜单从右侧滑入。
 * The family row layouts extend it with their own menu view type.
 */
public class SwipeMenuLayout extends FrameLayout {

	/**
	 * Given to the content view only when it has no positive id of its own.
	 */
	private static final int CONTENT_VIEW_ID = 1;// 前端view对应ID
	private static final int MENU_VIEW_ID = 2;// 后端view对应ID

	private static final int STATE_CLOSE = 0;
	private static final int STATE_OPEN = 1;

	private View contentView;// 前端ContentView
	private SwipeMenuView menuView;// 后端menuView
	private GestureDetectorCompat gestureDetector;// 手势解析器

	private Interpolator closeInterpolator;// 关闭动画的变化率
	private Interpolator openInterpolator;// 打开动画的变化率
	private ScrollerCompat closeScroller;
	private ScrollerCompat openScroller;
	/**
	 * Content offset at the moment a close animation starts; computeScroll subtracts the close
	 * scroller's progress from it.
	 */
	private int baseX;// 关闭时的基准X

	private int downX;
	private int state = STATE_CLOSE;
	/**
	 * Set by the gesture detector when the finger left quickly enough to open the row without
	 * crossing half the menu width.
	 */
	private boolean isFiling;

	// 判断向左快速滑动的最小距离和速度（向左滑动时速度为负）
	private int MIN_FILING = dp2px(15);
	/**
	 * Leftward velocity is negative, so only a fling faster than 500dp/s to the left passes; these
	 * initializers run after the FrameLayout constructor, so getResources is already usable.
	 */
	private int MAX_VELOCITYX = -dp2px(500);

	/**
	 * Null interpolators leave the scrollers with their default interpolation.
	 */
	public SwipeMenuLayout(View contentView, SwipeMenuView menuView, Interpolator closeInterpolator,
			Interpolator openInterpolator) {
		super(contentView.getContext());
		this.contentView = contentView;
		this.menuView = menuView;
		this.closeInterpolator = closeInterpolator;
		this.openInterpolator = openInterpolator;
		// SwipeMenuView.isMenuOpen reads this layout, so the link must exist before any menu
		// click.
		menuView.setLayout(this);
		init();
	}

	private void init() {
		gestureDetector = new GestureDetectorCompat(getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Each new gesture starts as a non-fling.
				isFiling = false;
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Positive distance means the finger moved left; e.g. at density 1, start x 300,
				// end x 270 and velocity -600 gives 30 > 15 and -600 < -500, a fling.
				if ((e1.getX() - e2.getX()) > MIN_FILING && velocityX < MAX_VELOCITYX) {
					isFiling = true;
				}
				return super.onFling(e1, e2, velocityX, velocityY);
			}
		});
		if (closeInterpolator != null) {
			closeScroller = ScrollerCompat.create(getContext(), closeInterpolator);
		} else {
			closeScroller = ScrollerCompat.create(getContext());
		}
		if (openInterpolator != null) {
			openScroller = ScrollerCompat.create(getContext(), openInterpolator);
		} else {
			openScroller = ScrollerCompat.create(getContext());
		}

		contentView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Ids below 1 include View.NO_ID, so only a content view without a real id is renamed.
		if (contentView.getId() < 1) {
			contentView.setId(CONTENT_VIEW_ID);
		}

		menuView.setId(MENU_VIEW_ID);
		// Hidden until swipe first moves the row, so a closed row draws only its content.
		menuView.setVisibility(View.GONE);
		menuView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

		addView(contentView);
		addView(menuView);

		// 第一次布局完成后让menuView的高度与contentView一致
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				LayoutParams layoutParams = (LayoutParams) menuView.getLayoutParams();
				layoutParams.height = contentView.getHeight();
				menuView.setLayoutParams(layoutParams);
				// Removing the listener right after the first layout makes the height copy run
				// once.
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}

	/**
	 * Fed by the list with the touched row's events. On UP the row opens after a leftward fling or
	 * a drag past half the menu width, otherwise it closes and false is returned.
	 */
	public boolean onSwipe(MotionEvent event) {
		try {
			// The detector sees every event first, so onFling can set isFiling before the
			// ACTION_UP branch reads it.
			gestureDetector.onTouchEvent(event);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = (int) event.getX();
				isFiling = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// Positive when the finger moved left; e.g. downX 300 and x 220 gives 80.
				int dis = (int) (downX - event.getX());
				// 菜单已打开时从打开的位置继续拖动
				if (state == STATE_OPEN) {
					// An open row's drag is measured from the open position; e.g. 80 plus a 200px
					// menu gives 280, which swipe clamps to 200.
					dis += menuView.getWidth();
				}
				swipe(dis);
				break;
			case MotionEvent.ACTION_UP:
				// With a 200px menu a 120px leftward drag opens (120 > 100) and an 80px drag
				// closes unless it was a fling; a tap on an open row moves 0 and so closes it.
				if (isFiling || (downX - event.getX()) > (menuView.getWidth() / 2)) {
					smoothOpenMenu();
				} else {
					smoothCloseMenu();
					// A close reports false; an open or any other action reports true.
					return false;
				}
				break;
			}
		} catch (Exception e) {
			// Any exception is printed and reported as false, leaving state as it was last set.
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Shifts the content left by dis (clamped to 0..menu width) and puts the menu right behind it.
	 */
	private void swipe(int dis) {
		if (menuView.getVisibility() == View.GONE) {
			menuView.setVisibility(View.VISIBLE);
		}
		if (dis > menuView.getWidth()) {
			dis = menuView.getWidth();
		}
		if (dis < 0) {
			dis = 0;
		}
		// The content's left edge becomes -dis, which smoothCloseMenu and smoothOpenMenu later
		// read back as the current offset.
		contentView.layout(-dis, contentView.getTop(), contentView.getWidth() - dis, getMeasuredHeight());
		// Keeps the menu flush with the content's right edge; e.g. content 720, menu 200 and dis
		// 200 put the menu at 520..720.
		menuView.layout(contentView.getWidth() - dis, menuView.getTop(),
				contentView.getWidth() + menuView.getWidth() - dis, menuView.getBottom());
	}

	public void smoothCloseMenu() {
		state = STATE_CLOSE;
		// e.g. content left -150 gives baseX 150; the scroller runs 0 to 150 and computeScroll
		// swipes 150 minus that, taking the offset from 150 to 0 over 350ms.
		baseX = -contentView.getLeft();
		closeScroller.startScroll(0, 0, baseX, 0, 350);
		postInvalidate();
	}

	private void smoothOpenMenu() {
		state = STATE_OPEN;
		// currX starts at the current offset and grows by one full menu width; e.g. offset 120 and
		// width 200 run 120 to 320, and swipe holds anything past 200 at 200.
		openScroller.startScroll(-contentView.getLeft(), 0, menuView.getWidth(), 0, 350);
		postInvalidate();
	}

	/**
	 * Closes at once, without animation; used when the adapter recycles an open row.
	 */
	public void closeMenu() {
		// Stops a running close animation so computeScroll no longer moves this row.
		if (closeScroller.computeScrollOffset()) {
			closeScroller.abortAnimation();
		}
		// Only an open row is moved back; a closed row is already at offset 0.
		if (state == STATE_OPEN) {
			state = STATE_CLOSE;
			swipe(0);
		}
	}

	public View getContentView() {
		return contentView;
	}

	@Override
	public void computeScroll() {
		// The open scroller's currX is the offset itself, while the close scroller's is the
		// distance covered from baseX.
		if (state == STATE_OPEN) {
			if (openScroller.computeScrollOffset()) {
				swipe(openScroller.getCurrX());
				// Schedules another computeScroll for the next frame while the scroller still
				// runs.
				postInvalidate();
			}
		} else {
			if (closeScroller.computeScrollOffset()) {
				swipe(baseX - closeScroller.getCurrX());
				postInvalidate();
			}
		}
	}

	public boolean isOpen() {
		return state == STATE_OPEN;
	}

	public void setPosition(int position) {
		menuView.setPosition(position);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// 关闭状态：菜单在右边界之外
		contentView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
		// Closed placement: the content fills the row and the menu sits entirely beyond its right
		// edge.
		menuView.layout(getMeasuredWidth(), 0, getMeasuredWidth() + menuView.getMeasuredWidth(), getMeasuredHeight());
	}

	private int dp2px(int dp) {
		// Truncates toward zero; e.g. 15dp at density 2 gives 30px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
}
