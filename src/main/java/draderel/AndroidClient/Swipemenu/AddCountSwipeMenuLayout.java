/*
 * Places a row's content view and its menu view side by side in a FrameLayout and slides both left
 * to reveal the menu. Touch events arrive through onSwipe: a drag moves the row live through
 * swipe, and on release the row opens if a fast left fling was seen or the drag passed half the
 * menu width, and closes otherwise. smoothOpenMenu and smoothCloseMenu start a scroller and post a
 * redraw; computeScroll then advances that scroller frame by frame and lays the children out
 * again. The state field says which scroller computeScroll reads and whether a drag starts from
 * the open offset.
 */
package draderel.AndroidClient.Swipemenu;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.widget.ScrollerCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

public class AddCountSwipeMenuLayout extends FrameLayout
{
	/**
	 * Ids given to the two children; the content view keeps its own id when that id is positive.
	 */
	private static final int CONTENT_VIEW_ID = 1;// 前端view对应ID
	private static final int MENU_VIEW_ID = 2;// 后端view对应ID

	private AddCountSwipeMenuView menuView;// 后端menuView
	private View contentView;// 前端ContentView
	private GestureDetectorCompat gestureDetector;// 手势解析器
	private GestureDetector.OnGestureListener onGestureListener; // 解析器各事件监听

	private ScrollerCompat closeScroller;
	private ScrollerCompat openScroller;
	/**
	 * Offset of the content view when closing began; computeScroll subtracts the close scroller's
	 * progress from it.
	 */
	private int baseX;// 开启或者关闭的基准X

	private int position;// ListView的Item位置

	/**
	 * X of the last ACTION_DOWN, in this layout's coordinates, measured against on move and
	 * release.
	 */
	private int downX;

	private Interpolator closeInterpolator;// 关闭动画的变化率
	private Interpolator openInterpolator;// 打开动画的变化率

	// 判断左右滑动的最小距离和速度，根据手势监听
	private int MIN_FILING = dp2px(15);
	/**
	 * Set during field initialisation, after the FrameLayout constructor, so getResources is
	 * usable; on a density-2.0 screen this gives MIN_FILING 30 px and MAX_VELOCITYX -1000 px/s,
	 * negative because leftward speed is negative.
	 */
	private int MAX_VELOCITYX = -dp2px(500);

	/**
	 * True once the current gesture included a fast enough left fling; cleared on every down.
	 */
	private boolean isFiling;

	private int state = STATE_CLOSE;
	private final static int STATE_OPEN = 1;
	private final static int STATE_CLOSE = 0;

	public AddCountSwipeMenuLayout(Context context)
	{
		super(context);
	}

	public AddCountSwipeMenuLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public AddCountSwipeMenuLayout(View contentView, AddCountSwipeMenuView menuView,
			Interpolator closeInterpolator, Interpolator openInterpolator)
	{
		super(contentView.getContext());
		this.closeInterpolator = closeInterpolator;
		this.contentView = contentView;
		this.menuView = menuView;
		this.openInterpolator = openInterpolator;
		// The menu view gets a reference to this layout before init adds both views as children.
		menuView.setLayout(this);
		init();
	}

	public AddCountSwipeMenuLayout(View contentView, AddCountSwipeMenuView menuView)
	{
		// With null interpolators, init falls back to scrollers with the default interpolation.
		this(contentView, menuView, null, null);
	}

	private void init()
	{
		// 用以判断左右滑动触发
		onGestureListener = new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onDown(MotionEvent e)
			{
				isFiling = false;
				return true;
			}

			/*
			 * 当滑动的速度达到一定程度时回调该方法 velocityX:水平方向速度 velocityY:竖直方向速度
			 */
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
			{
				// Both conditions must hold: for example, moving 40 px left at -1200 px/s on a
				// density-2.0 screen counts, but 40 px at -800 px/s does not.
				if((e1.getX() - e2.getX()) > MIN_FILING && velocityX < MAX_VELOCITYX)
				{
					isFiling = true;
				}
				return super.onFling(e1, e2, velocityX, velocityY);
			}
		};
		gestureDetector = new GestureDetectorCompat(getContext(), onGestureListener);

		if(closeInterpolator != null)
		{
			closeScroller = ScrollerCompat.create(getContext(), closeInterpolator);
		}
		else
		{
			closeScroller = ScrollerCompat.create(getContext());
		}
		if(openInterpolator != null)
		{
			openScroller = ScrollerCompat.create(getContext(), openInterpolator);
		}
		else
		{
			openScroller = ScrollerCompat.create(getContext());
		}

		// 前端View的LayoutParams宽度充满
		FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		contentView.setLayoutParams(params);
		// An id below 1 counts as unset, including View.NO_ID, and gets CONTENT_VIEW_ID.
		if(contentView.getId() < 1)
		{
			contentView.setId(CONTENT_VIEW_ID);
		}

		menuView.setId(MENU_VIEW_ID);
		// The menu stays hidden until the first swipe call makes it visible.
		menuView.setVisibility(View.GONE);
		menuView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

		addView(contentView);
		addView(menuView);

		// 布局完成后让menuView的高度与contentView一致
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			// getViewTreeObserver()
			// 具备定制View是否变化的能力。如果view发生变化会回调OnGlobalLayoutListener
			@Override
			public void onGlobalLayout()
			{
				// Runs once, after the first layout pass, giving the menu the content's height,
				// then removes itself so later layouts don't repeat it.
				LayoutParams layoutParams = (LayoutParams)menuView.getLayoutParams();
				layoutParams.height = contentView.getHeight();
				menuView.setLayoutParams(menuView.getLayoutParams());
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public boolean onSwipe(MotionEvent event)
	{
		try
		{
			// 手势监听器中转控制
			gestureDetector.onTouchEvent(event);
			// The raw action is compared, not the masked one, so multi-touch pointer events match
			// no case and just return true.
			int action = event.getAction();
			switch(action)
			{
				// ACTION_UP中回调向右或向左滑动
				case MotionEvent.ACTION_UP:
					// 向左滑动
					if(isFiling || (downX - event.getX()) > (menuView.getWidth() / 2))
					{
						smoothOpenMenu();
					}
					// 向右滑动
					else
					{
						smoothCloseMenu();
						// False is returned only for a close on release or after an exception;
						// every other path returns true.
						return false;
					}
					break;
				case MotionEvent.ACTION_DOWN:
					downX = (int)event.getX();
					isFiling = false;
					break;
				case MotionEvent.ACTION_MOVE:
					// 计算左右滑动的距离，菜单已打开时加上menuWidth
					int dis = (int)(downX - event.getX());
					if(state == STATE_OPEN)
					{
						dis += menuView.getWidth();
					}
					// 调用滑动模拟函数
					swipe(dis);
					break;
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return false;
		}

		return true;
	}

	private void swipe(int dis)
	{
		try
		{
			if(menuView.getVisibility() == GONE)
			{
				menuView.setVisibility(View.VISIBLE);
			}
			// 右滑不能超过左侧边缘，左滑不可超出menuWidth属性
			if(dis > menuView.getWidth())
			{
				dis = menuView.getWidth();
			}
			if(dis < 0)
			{
				dis = 0;
			}
			// contentView，向左滑动的距离为dis,则left = -dis .. right = getWidth()-dis
			contentView.layout(-dis, contentView.getTop(), contentView.getWidth() - dis, getMeasuredHeight());
			// menuView一层的距离,在contentView的右侧,left为contentView.left+contentView.width,
			// 显示区域为MenuWidth，满屏为contentWidth + menuWidth – dis
			menuView.layout(contentView.getWidth() - dis, menuView.getTop(), contentView.getWidth()
					+ menuView.getWidth() - dis, menuView.getBottom());
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public void smoothCloseMenu()
	{
		state = STATE_CLOSE;
		// Example: content left at -120 gives baseX 120; the scroller runs 0 to 120 over 350 ms,
		// so computeScroll lays out offsets 120 down to 0.
		baseX = -contentView.getLeft();
		closeScroller.startScroll(0, 0, -contentView.getLeft(), 0, 350);
		postInvalidate();
	}

	public void smoothOpenMenu()
	{
		state = STATE_OPEN;
		// 区域[contentView.left,contentView.left +menuView.width]
		openScroller.startScroll(-contentView.getLeft(), 0, menuView.getWidth(), 0, 350);
		postInvalidate();
	}

	public void closeMenu()
	{
		// Stops any running close animation so computeScroll doesn't move the row after this snap.
		if(closeScroller.computeScrollOffset())
		{
			closeScroller.abortAnimation();
		}
		// Snaps closed without animation, and only when the row is open.
		if(state == STATE_OPEN)
		{
			state = STATE_CLOSE;
			swipe(0);
		}
	}

	public void openMenu()
	{
		// Snaps open without animation, and only when the row is closed.
		if(state == STATE_CLOSE)
		{
			state = STATE_OPEN;
			swipe(menuView.getWidth());
		}
	}

	@Override
	public void computeScroll()
	{
		try
		{
			// Called while drawing; each step applies the scroller's current value and posts
			// another redraw until the scroller reports it is done.
			if(state == STATE_OPEN)
			{
				if(openScroller.computeScrollOffset())
				{
					swipe(openScroller.getCurrX());
					postInvalidate();
				}
			}
			else
			{
				if(closeScroller.computeScrollOffset())
				{
					swipe(baseX - closeScroller.getCurrX());
					postInvalidate();
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public boolean isOpen()
	{
		return state == STATE_OPEN;
	}

	public View getContentView()
	{
		return contentView;
	}

	public AddCountSwipeMenuView getMenuView()
	{
		return menuView;
	}

	public int getPosition()
	{
		return position;
	}

	public void setPosition(int position)
	{
		this.position = position;
		// Also passed to the menu view, which reports the position in item clicks, so a recycled
		// row reports its new position.
		menuView.setPosition(position);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		// Closed layout: the content fills this view and the menu sits just past the right edge,
		// out of sight.
		contentView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
		menuView.layout(getMeasuredWidth(), 0, getMeasuredWidth() + menuView.getMeasuredWidth(), getMeasuredHeight());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return super.onTouchEvent(event);
	}

	/*
	 * dp转px的计算方法， 公式：px = dp * density。
	 */
	private int dp2px(int dp)
	{
		// On a density-2.0 screen dp2px(15) gives 30.
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
}
