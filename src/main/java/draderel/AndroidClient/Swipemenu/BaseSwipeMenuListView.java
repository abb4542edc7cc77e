package draderel.AndroidClient.Swipemenu;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ListView;

/**
 * 可右侧滑出菜单的列表的共同部分。
 * 每次手势先判断是横向滑动菜单还是纵向滚动列表，横向滑动的事件交给被触摸的SwipeMenuLayout。
 * Each family list extends it: its setAdapter installs the family adapter, whose menus come from
 * createMenuFromCreator and whose menu clicks go to the family listener and then closeTouchView;
 * setTouchPosition keeps the family's static touchPosition.
 */
public abstract class BaseSwipeMenuListView extends ListView {

	private static final int TOUCH_STATE_NONE = 0;// 没有滑动状态
	private static final int TOUCH_STATE_X = 1;// 横向滑动状态
	private static final int TOUCH_STATE_Y = 2;// 纵向滑动状态

	/**
	 * These start as dp and the constructor converts them to px in place.
	 */
	private int MAX_Y = 5;
	private int MAX_X = 3;

	private float downX;
	private float downY;
	private int touchState;
	private SwipeMenuLayout touchView;
	private SwipeMenuCreator menuCreator;

	private Interpolator closeInterpolator;// 关闭动画的变化率
	private Interpolator openInterpolator;// 打开动画的变化率

	public BaseSwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		MAX_X = dp2px(MAX_X);
		MAX_Y = dp2px(MAX_Y);
		touchState = TOUCH_STATE_NONE;
	}

	/**
	 * Records the position of an ACTION_DOWN, or ListView.INVALID_POSITION when it hit no row.
	 */
	protected abstract void setTouchPosition(int touchPosition);

	/**
	 * Fills the menu of a new row from the SwipeMenuCreator, if one is set.
	 */
	protected void createMenuFromCreator(SwipeMenu menu) {
		if (menuCreator != null) {
			menuCreator.create(menu);
		}
	}

	/**
	 * Closes the touched row's menu; called after its menu click went to the listener.
	 */
	protected void closeTouchView() {
		if (touchView != null) {
			touchView.smoothCloseMenu();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			// 没有按下某一行时，只有DOWN能开始滑动，其它事件直接交给列表
			if (ev.getAction() != MotionEvent.ACTION_DOWN && touchView == null) {
				return super.onTouchEvent(ev);
			}
			int action = MotionEventCompat.getActionMasked(ev);
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				touchState = TOUCH_STATE_NONE;

				int touchPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
				setTouchPosition(touchPosition);
				View view = getChildAt(touchPosition - getFirstVisiblePosition());

				// 已有打开的菜单时，这次按下只把它收回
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
				float dx = ev.getX() - downX;
				float dy = Math.abs((ev.getY() - downY));
				if (touchState == TOUCH_STATE_X) {
					if (touchView != null) {
						touchView.onSwipe(ev);
					}
					// 横向滑动时列表收到CANCEL，既不滚动也不保持按下状态
					getSelector().setState(new int[] { 0 });
					ev.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(ev);
					break;
				} else if (touchState == TOUCH_STATE_NONE) {
					// 先判断纵向，两个方向都超过阈值时按滚动处理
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
					// 菜单先归位，CANCEL使列表不再触发Item点击
					ev.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(ev);
				}
				break;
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

	/**
	 * The interpolators are read by the family adapters that animate their rows with them.
	 */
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

	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
}
