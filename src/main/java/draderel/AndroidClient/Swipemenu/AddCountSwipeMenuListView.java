/*
 * A ListView that sends horizontal drags to the touched row's AddCountSwipeMenuLayout. A down
 * records the start point and the row under it, and the first move past a threshold marks the
 * gesture as vertical or horizontal. Horizontal gestures go to the row and reach ListView as a
 * cancel, so the list neither scrolls nor clicks; other gestures go to ListView unchanged.
 * setAdapter does not use its argument: it installs an AddCountSwipeMenuAdapter whose menus come
 * from menuCreator and whose item clicks go to this view's listener and then close the touched
 * row.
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

public class AddCountSwipeMenuListView extends ListView
{
	/*
	 * 滑动状态，分为横向滑动和竖向滑动
	 */
	private static final int TOUCH_STATE_NONE = 0; // NONE状态
	private static final int TOUCH_STATE_X = 1; // X状态，表示横向滑动
	private static final int TOUCH_STATE_Y = 2; // Y状态，表示竖向滑动

	private int MAX_Y = 5;
	/**
	 * Both start in dp and init converts them to px; on a density-2.0 screen they become 10 and 6
	 * px.
	 */
	private int MAX_X = 3;

	private float downX;
	private float downY;
	private int touchState;// 滑动状态标志位
	/**
	 * Static, so all instances share one value, replaced on every down.
	 */
	public static int touchPosition;// DOWN事件点击位置，用于点击事件检测的
	/**
	 * Row receiving the current gesture; null when the down hit no swipe row or closed an open
	 * one.
	 */
	private AddCountSwipeMenuLayout touchView;// 操作item的view

	/*
	 * Interpolator:插入器，可用于自定义动画变化率
	 */
	private Interpolator closeInterpolator;// 关闭动画的变化率

	private Interpolator openInterpolator;// 打开动画的变化率

	private SwipeMenuCreator menuCreator;

	private OnAddCountSwipeMenuItemClickListener onAddCountSwipeMenuItemClickListener;

	public AddCountSwipeMenuListView(Context context)
	{
		super(context);
		init();
	}

	public AddCountSwipeMenuListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public AddCountSwipeMenuListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	private void init()
	{
		// Every constructor calls init, so each instance converts the thresholds exactly once.
		MAX_X = dp2px(MAX_X);
		MAX_Y = dp2px(MAX_Y);
		touchState = TOUCH_STATE_NONE;
	}

	@Override
	public void setAdapter(ListAdapter adapter)
	{
		// setAdapter中创建了一个继承自AddCountSwipeMenuAdapter的adapter
		AddCountSwipeMenuAdapter mAdapter = new AddCountSwipeMenuAdapter(getContext())
		{
			// Without a menuCreator the menu is left as built, and the base adapter's red item is
			// not added.
			@Override
			public void createMenu(SwipeMenu menu)
			{
				if(menuCreator != null)
				{
					menuCreator.create(menu);
				}
			}

			@Override
			public void onAddCountSwipeItemClick(AddCountSwipeMenuView view, SwipeMenu menu, int index)
			{
				// Forwards the click, then closes the row being touched, if any.
				if(onAddCountSwipeMenuItemClickListener != null)
				{
					onAddCountSwipeMenuItemClickListener.onAddCountSwipeMenuItemClick(view.getPosition(), menu, index);
				}
				if(touchView != null)
				{
					touchView.smoothCloseMenu();
				}
			}
		};
		super.setAdapter(mAdapter);
	}

	/*
	 * @see android.widget.ListView#onTouchEvent(android.view.MotionEvent) 重写这个方法，需要严格理解
	 * DOWN，UP ， MOVE 的意义
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		try
		{
			// Once no row is tracked, every event except a down goes straight to ListView.
			if(event.getAction() != MotionEvent.ACTION_DOWN && touchView == null)
			{
				return super.onTouchEvent(event);
			}

			// The masked action is thrown away; the switch below uses the raw action.
			MotionEventCompat.getActionMasked(event);
			switch(event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					downX = event.getX();
					downY = event.getY();
					touchState = TOUCH_STATE_NONE;

					touchPosition = pointToPosition((int)event.getX(), (int)event.getY());

					// pointToPosition gives -1 off any row; getChildAt then returns null and
					// touchView is cleared below.
					View view = getChildAt(touchPosition - getFirstVisiblePosition());

					// A down while a row is open only closes that row and goes to ListView; no new
					// row is tracked until the next down.
					if(touchView != null && touchView.isOpen())
					{
						touchView.smoothCloseMenu();
						touchView = null;
						return super.onTouchEvent(event);
					}
					// 获取点对应的position后，获取对应View
					if(view instanceof AddCountSwipeMenuLayout)
					{
						touchView = (AddCountSwipeMenuLayout)view;
					}
					else
					{
						touchView = null;
					}
					if(touchView != null)
					{
						touchView.onSwipe(event);
					}

					break;
				case MotionEvent.ACTION_MOVE:
					float dx = event.getX() - downX;
					float dy = Math.abs((event.getY() - downY));
					if(touchState == TOUCH_STATE_X)
					{
						if(touchView != null)
						{
							touchView.onSwipe(event);
						}
						// Clears the selector's pressed look while the row is dragged sideways.
						getSelector().setState(new int[]
						{ 0 });
						// As a cancel, ListView drops a pending click or scroll; the event stays a
						// cancel when it is passed again at the end.
						event.setAction(MotionEvent.ACTION_CANCEL);
						super.onTouchEvent(event);
						break;
					}
					else if(touchState == TOUCH_STATE_NONE)
					{
						// The vertical test comes first: with thresholds of 10 and 6 px, a move of
						// dx 20 and dy 12 is marked vertical.
						if(dy > MAX_Y)
						{
							touchState = TOUCH_STATE_Y;
						}
						else if(Math.abs(dx) > MAX_X)
						{
							touchState = TOUCH_STATE_X;
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					// Only horizontal gestures pass the release to the row, so a tap or a vertical
					// drag never runs the row's open or close decision.
					if(touchState == TOUCH_STATE_X)
					{
						if(touchView != null)
						{
							touchView.onSwipe(event);
						}
						event.setAction(MotionEvent.ACTION_CANCEL);
						super.onTouchEvent(event);
					}
					break;
			}
			return super.onTouchEvent(event);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return super.onTouchEvent(event);
		}
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator)
	{
		this.menuCreator = menuCreator;
	}

	public Interpolator getOpenInterpolator()
	{
		return openInterpolator;
	}

	public void setOpenInterpolator(Interpolator interpolator)
	{
		this.openInterpolator = interpolator;
	}

	public Interpolator getCloseInterpolator()
	{
		return closeInterpolator;
	}

	public void setmCloseInterpolator(Interpolator interpolator)
	{
		this.closeInterpolator = interpolator;
	}

	public void setOnAddCountSwipeMenuItemClickListener(OnAddCountSwipeMenuItemClickListener onAddCountSwipeMenuItemClickListener)
	{
		this.onAddCountSwipeMenuItemClickListener = onAddCountSwipeMenuItemClickListener;
	}

	/**
	 * dp 2 px
	 */
	private int dp2px(int dp)
	{
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	public interface OnAddCountSwipeMenuItemClickListener
	{
		/**
		 * position is the adapter row, index the menu item within that row's menu.
		 */
		void onAddCountSwipeMenuItemClick(int position, SwipeMenu menu, int index);
	}
}
