/*
 * Extends ListView so rows can be swiped sideways to show a menu. setAdapter wraps the caller's
 * adapter so each row gets its menu from the creator and reports item clicks. onTouchEvent uses
 * the down event to pick the row under the finger. Once a horizontal move passes the slop, later
 * events go to that row and the list gets cancels, while a vertical move leaves the list to
 * scroll. A down while a menu is open just closes that menu.
 */
package draderel.AndroidClient.Swipemenu;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 打开menu后，监听menu的点击事件
 */
public class SwipeMenuListView extends ListView {

	// View 的状态
	private static final int TOUCH_STATE_NONE = 0;// 没有滑动状态
	private static final int TOUCH_STATE_X = 1;// 横向滑动状态
	private static final int TOUCH_STATE_Y = 2;// 纵向滑动状态

	/**
	 * These thresholds start in dp, and init converts them to pixels once, so at density 2.0 the
	 * values 5 and 3 become 10 and 6 px.
	 */
	private int MAX_Y = 5;
	private int MAX_X = 3;
	private float downX;
	private float downY;
	private int touchState;// 触摸状态
	private SwipeMenuLayout touchView;// 触摸view
	private OnSwipeMenuItemClickListener onSwipeMenuItemClickListener;
	private SwipeMenuCreator menuCreator;// 接口，创建  menu
	private int touchPosition;// 触摸的位置

	private Interpolator closeInterpolator;
	private Interpolator openInterpolator;

	public SwipeMenuListView(Context context) {
		super(context);
		init();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		MAX_X = dp2px(MAX_X);
		MAX_Y = dp2px(MAX_Y);
		touchState = TOUCH_STATE_NONE;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The hooks read menuCreator and the click listener when they run, so setting either one
		// after setAdapter still takes effect.
		SwipeMenuAdapter swipeMenuAdapter = new SwipeMenuAdapter(getContext(), adapter) {

			@Override
			public void createMenu(SwipeMenu menu) {
				if (menuCreator != null) {
					menuCreator.create(menu);
				}
			}

			@Override
			public void onSwipeItemClick(SwipeMenuView view, SwipeMenu menu, int index) {
				if (onSwipeMenuItemClickListener != null) {
					// Reports the row's list position and the tapped item's index, then closes the
					// tracked row's menu.
					onSwipeMenuItemClickListener.onSwipeMenuItemClick(view.getPosition(), menu, index);
				}
				if (touchView != null) {
					touchView.smoothCloseMenu();
				}
			}
		};

		super.setAdapter(swipeMenuAdapter);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			// Apart from down events, only gestures with a tracked row are handled here; all
			// others go straight to ListView.
			if (ev.getAction() == MotionEvent.ACTION_DOWN || touchView != null) {
				int action = MotionEventCompat.getActionMasked(ev);

				switch (action) {
					case MotionEvent.ACTION_DOWN:

						downX = ev.getX();
						downY = ev.getY();

						touchState = TOUCH_STATE_NONE;
						touchPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
						// Off any row, pointToPosition gives -1 and getChildAt returns null, so
						// the tracked row is cleared below.
						View view = getChildAt(touchPosition - getFirstVisiblePosition());

						// A down while the tracked menu is open only closes that menu, and
						// dropping the row sends the rest of the gesture straight to ListView.
						if (touchView != null && touchView.isOpen()) {
							touchView.smoothCloseMenu();
							touchView = null;
							return super.onTouchEvent(ev);
						}

						if (view instanceof SwipeMenuLayout) {
							touchView = (SwipeMenuLayout) view;
						} else {
							touchView = null;
						}
						if (touchView != null) {
							touchView.onSwipe(ev);
						}
						break;
					case MotionEvent.ACTION_MOVE:
						if (touchState == TOUCH_STATE_X) {
							if (touchView != null) {
								touchView.onSwipe(ev);
							}
							// Clearing the selector and passing a cancel stops the list from
							// showing a press or scrolling while the row slides.
							getSelector().setState(new int[]{0});
							ev.setAction(MotionEvent.ACTION_CANCEL);
							super.onTouchEvent(ev);
							break;
						}

						float dy = Math.abs((ev.getY() - downY));
						float dx = ev.getX() - downX;
						// Direction locks once per gesture, and vertical is tested first: at
						// density 2.0, dy 12 px with dx 20 px passes 10 first, so the state is
						// TOUCH_STATE_Y and the row does not slide.
						if (touchState == TOUCH_STATE_NONE) {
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
							// The release goes to the row, while the list sees a cancel in place
							// of the up.
							ev.setAction(MotionEvent.ACTION_CANCEL);
							super.onTouchEvent(ev);
						}
						break;
				}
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

	public Interpolator getOpenInterpolator() {
		return openInterpolator;
	}

	public void setOpenInterpolator(Interpolator interpolator) {
		this.openInterpolator = interpolator;
	}

	public Interpolator getCloseInterpolator() {
		return closeInterpolator;
	}

	public void setmCloseInterpolator(Interpolator interpolator) {
		this.closeInterpolator = interpolator;
	}

	public void setOnSwipeMenuItemClickListener(OnSwipeMenuItemClickListener onSwipeMenuItemClickListener) {
		this.onSwipeMenuItemClickListener = onSwipeMenuItemClickListener;
	}

	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	public static interface OnSwipeMenuItemClickListener {
		void onSwipeMenuItemClick(int postion, SwipeMenu menu, int index);
	}
}
