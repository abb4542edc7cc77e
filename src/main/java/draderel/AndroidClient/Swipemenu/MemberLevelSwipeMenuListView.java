/*
 * Adds swipe-to-reveal menus to a list by handling touch events before the normal list behaviour.
 * A down event records the start point and row, closes any open menu, and picks that row's
 * MemberLevelSwipeMenuLayout as touchView. Later moves are classified once as a scroll or a swipe,
 * using thresholds converted to pixels in init. Swipes are forwarded to touchView and turned into
 * a cancel for the list. setAdapter installs a MemberLevelSwipeMenuAdapter whose menus come from
 * menuCreator and whose item clicks go to the registered listener.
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
 * ListView which supports swipe menus. <br>
 * 
 */
public class MemberLevelSwipeMenuListView extends ListView {

	/**
	 * Direction of the current gesture: NONE until a threshold is crossed, then X (swipe) or Y
	 * (scroll) until the next down event resets it.
	 */
	private static final int TOUCH_STATE_NONE = 0;
	private static final int TOUCH_STATE_X = 1;
	private static final int TOUCH_STATE_Y = 2;

	/**
	 * Vertical distance (dp, converted to px in init) after which the touch counts as a scroll.
	 */
	private int MAX_Y = 5;
	/**
	 * Horizontal distance (dp, converted to px in init) after which the touch counts as a swipe.
	 */
	private int MAX_X = 3;
	private float downX;
	private float downY;
	private int touchState;
	/**
	 * Adapter position of the row under the last down event, or INVALID_POSITION off any row;
	 * static, so every instance of this list shares it.
	 */
	public static int touchPosition;
	private MemberLevelSwipeMenuLayout touchView;
	private OnMemberLevelSwipeMenuItemClickListener onMemberLevelSwipeMenuItemClickListener;
	private SwipeMenuCreator menuCreator;

	private Interpolator closeInterpolator;
	private Interpolator openInterpolator;

	private Context context;

	public MemberLevelSwipeMenuListView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public MemberLevelSwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public MemberLevelSwipeMenuListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	/**
	 * Runs once per constructor, replacing the dp defaults with pixels; at density 2, MAX_X
	 * becomes 6 px and MAX_Y 10 px.
	 */
	private void init() {
		MAX_X = dp2px(MAX_X);
		MAX_Y = dp2px(MAX_Y);
		touchState = TOUCH_STATE_NONE;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(new MemberLevelSwipeMenuAdapter(context) {
			@Override
			public void createMenu(SwipeMenu menu) {
				if (menuCreator != null) {
					menuCreator.create(menu);
				}
			}

			@Override
			public void onMemberLevelSwipeItemClick(MemberLevelSwipeMenuView view,
					SwipeMenu menu, int index) {
				if (onMemberLevelSwipeMenuItemClickListener != null) {
					onMemberLevelSwipeMenuItemClickListener
							.onMemberLevelSwipeMenuItemClick(view.getPosition(),
									menu, index);
				}
				if (touchView != null) {
					touchView.smoothCloseMenu();
				}
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			// With no row tracked, only a down event needs handling here; anything else goes
			// straight to the normal list behaviour.
			if (ev.getAction() != MotionEvent.ACTION_DOWN && touchView == null) {
				return super.onTouchEvent(ev);
			}
			MotionEventCompat.getActionMasked(ev);
			int action = ev.getAction();
			switch (action) {
			 case MotionEvent.ACTION_DOWN:
			    downX = ev.getX();
			    downY = ev.getY();
			    touchState = TOUCH_STATE_NONE;
			
			    touchPosition = pointToPosition(
			            (int) ev.getX(),
			            (int) ev.getY());
			

			    // pointToPosition gives an adapter position, and subtracting the first visible
			    // position gives the child index. Off any row this yields a null view, so
			    // touchView is cleared.
			    View view = getChildAt(touchPosition - getFirstVisiblePosition());
			    

			    // A down while a menu is open only closes it, and touchView is cleared, so the
			    // rest of this gesture skips the swipe handling and no new row is picked.
			    if (touchView != null && touchView.isOpen()) {
			        touchView.smoothCloseMenu();
			        touchView=null;
			        return super.onTouchEvent(ev);
			    }
			
			
			
			

			    if (view instanceof MemberLevelSwipeMenuLayout) {
			        touchView = (MemberLevelSwipeMenuLayout) view;
			    } else {
			        touchView = null;
			    }
			    if (touchView != null) {
			        touchView.onSwipe(ev);
			    }

			    break;
			case MotionEvent.ACTION_MOVE:
				// dy is absolute but dx keeps its sign, and only its size is compared. Vertical is
				// tested first, so at density 2 dx 8 with dy 4 gives X, while dx 8 with dy 12
				// gives Y.
				float dy = Math.abs((ev.getY() - downY));
				float dx = ev.getX() - downX;

				if (touchState == TOUCH_STATE_X) {
					if (touchView != null) {
						touchView.onSwipe(ev);
					}
					// Clearing the selector and passing the event on as a cancel keeps the list
					// from showing the row pressed, scrolling or clicking during a swipe.
					getSelector().setState(new int[] { 0 });
					ev.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(ev);
				} else if (touchState == TOUCH_STATE_NONE) {
					if (dy > MAX_Y) {
						touchState = TOUCH_STATE_Y;
					} else if (Math.abs(dx) > MAX_X) {
						touchState = TOUCH_STATE_X;
					
					}
				}

				break;
			case MotionEvent.ACTION_UP:
				// The layout gets the up event to end the swipe, while the list only sees a
				// cancel, so no item click follows a swipe.
				if (touchState == TOUCH_STATE_X) {
					if (touchView != null) {
						touchView.onSwipe(ev);
					}
					ev.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(ev);

				}
				break;
			}
			return super.onTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public Interpolator getOpenInterpolator() {
		return openInterpolator;
	}

	public void setOpenInterpolator(Interpolator openInterpolator) {
		this.openInterpolator = openInterpolator;
	}

	public Interpolator getCloseInterpolator() {
		return closeInterpolator;
	}

	public void setmCloseInterpolator(Interpolator closeInterpolator) {
		this.closeInterpolator = closeInterpolator;
	}

	public void setOnMemberLevelSwipeMenuItemClickListener(
			OnMemberLevelSwipeMenuItemClickListener onMemberLevelSwipeMenuItemClickListener) {
		this.onMemberLevelSwipeMenuItemClickListener = onMemberLevelSwipeMenuItemClickListener;
	}

	public static interface OnMemberLevelSwipeMenuItemClickListener {
		void onMemberLevelSwipeMenuItemClick(int position, SwipeMenu menu,
				int index);
	}

	/**
	 * applyDimension multiplies by the screen density and the cast truncates, so 3 dp at density
	 * 1.5 gives 4 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

}
