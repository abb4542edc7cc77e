/*
 * Hosts one list row as a FrameLayout: a content view filling the width and a menu view laid out
 * just past its right edge. The owning list forwards touch events to onSwipe, which measures the
 * leftward drag from ACTION_DOWN and passes it to swipe. swipe re-lays out both children by that
 * offset, clamped to the menu width. On ACTION_UP, a fast left fling or a drag past half the menu
 * width opens the menu, and anything else closes it. The state field picks which of two scrollers
 * computeScroll advances frame by frame.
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

public class MemberLevelUpdateSwipeMenuLayout extends FrameLayout {

    private int position;
    /**
     * Starts closed; picks the scroller computeScroll reads and, on ACTION_MOVE, whether the menu
     * width is added to the drag.
     */
    private int state = MemberLevelUpdateSwipeMenuLayout.STATE_CLOSE;
    private GestureDetectorCompat gestureDetector;
    private GestureDetector.OnGestureListener onGestureListener;
    private Interpolator closeInterpolator;
    private Interpolator openInterpolator;

    /**
     * A fling counts only with more than 15dp of leftward travel and a velocity below -500dp per
     * second, since leftward velocity is negative.
     */
    private int MIN_FILING = dp2px(15);
    private int MAX_VELOCITYX = -dp2px(500);  //手指滑动的速度

    private ScrollerCompat openScroller;
    private ScrollerCompat closeScroller;
    /**
     * Content offset captured when a close animation starts; computeScroll subtracts the close
     * scroller's progress from it.
     */
    private int baseX;

    private boolean isFiling;

    private static final int STATE_CLOSE = 0;
    private static final int STATE_OPEN = 1;

    private View contentView;
    private MemberLevelUpdateSwipeMenuView menuView;
    private int downX;

    private static final int MENU_VIEW_ID = 2;
    private static final int CONTENT_VIEW_ID = 1;

    public MemberLevelUpdateSwipeMenuLayout(Context context) {
        super(context);
    }

    public MemberLevelUpdateSwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //这里暂时搞成每个子Item的父容器，其中有两个子View，内容视图和菜单视图
    public MemberLevelUpdateSwipeMenuLayout(View contentView, MemberLevelUpdateSwipeMenuView menuView, Interpolator closeInterpolator,
                            Interpolator openInterpolator) {
        // The context comes from the content view, and the menu is linked back before init, which
        // needs both views and both interpolators already assigned.
        super(contentView.getContext());
        this.closeInterpolator = closeInterpolator;
        this.contentView = contentView;
        this.menuView = menuView;
        this.openInterpolator = openInterpolator;
        menuView.setLayout(this);
        init();
    }

    public MemberLevelUpdateSwipeMenuLayout(View contentView, MemberLevelUpdateSwipeMenuView menuView) {
        this(contentView, menuView, null, null);
    }

    private void init() {
        //OnGestureListener是一个监听手势运动的类，里头有几个常用的重写方法：单点触摸（onDown），抛掷(fling可以译作抛掷)，长按(onLongPress)，滚动(onScroll)，按住(onShowPress:指触摸动作滞留不弹起)，单击抬起(onSingleTapUp)
        //其中会使用到的参数有，velocityX/Y，速度，distanceX/Y，两次触摸的直线距离，离X/Y轴的距离。
        //一个触发前提，无论是上面哪个方法，都既有触发动作的手势，也有触发后发生的手势。举例，缩放手势，抛掷手势，滚动手势，拖拽手势
        onGestureListener = new GestureDetector.SimpleOnGestureListener() {
            //监听触摸按下
            @Override
            public boolean onDown(MotionEvent e) {
                // Each new gesture clears the fling flag, so an earlier fling cannot carry into
                // it.
                isFiling = false;
                return true;
            }

            //和onScroll的差别大概而言，一个还是许久不放手，一个是app自动后续不断画面扫描，onFling多是指抛掷运动
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2,
                                   float velocityX, float velocityY) {
                //e1第一次触屏到达的位置，e2滑动到最后的位置,velocityX是X轴方向的速度(瞬时移动速度，向左是负值)
                //只有向左划，以及打够一定速度的时候，才会执行isFiling = true
                if (e1.getX() - e2.getX() > MIN_FILING
                        && velocityX < MAX_VELOCITYX) {
                    // At density 2, a move from x=300 to x=200 covers 100px, above the 30px
                    // minimum, and a velocity of -1500 is below -1000, so the flag is set; any
                    // rightward fling fails the first test.
                    isFiling = true;
                }
                return super.onFling(e1, e2, velocityX, velocityY);
            }

        };
        //监听手势劈划动作
        gestureDetector = new GestureDetectorCompat(getContext(),
                onGestureListener);
        if (closeInterpolator != null) {
            closeScroller = ScrollerCompat.create(getContext(),
                    closeInterpolator);
        } else {
            closeScroller = ScrollerCompat.create(getContext());
        }
        if (openInterpolator != null) {
            openScroller = ScrollerCompat.create(getContext(), openInterpolator);
        } else {
            openScroller = ScrollerCompat.create(getContext());
        }
        // Content fills the width and wraps its height; the menu wraps its width and later gets
        // the content's height.
        LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        contentView.setLayoutParams(contentParams);
        if (contentView.getId() < 1) {
            contentView.setId(CONTENT_VIEW_ID);
        }

        menuView.setId(MENU_VIEW_ID);
        menuView.setVisibility(View.GONE);
        menuView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT));
        addView(contentView);
        addView(menuView);

        // 添加对子View的观察器
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            //监听视图树的活动，在MenuView的布局参数中，给予与ContentView相同的高度
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // Runs once: after the first layout it copies the content height into the menu
                // params, resets them to request layout, then removes itself.
                LayoutParams params = (LayoutParams) menuView.getLayoutParams();
                params.height = contentView.getHeight();
                menuView.setLayoutParams(menuView.getLayoutParams());
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Every event reaches the gesture detector first, so onDown and onFling update the flag before
     * the switch reads it. Returns true unless a release closes the menu or an exception is caught
     * and printed.
     */
    public boolean onSwipe(MotionEvent event) {
        boolean result = false;
        try {
            gestureDetector.onTouchEvent(event);
            switch (event.getAction()) {

                //按下
                case MotionEvent.ACTION_DOWN:
                    //记录按下时的横坐标
                    downX = (int) event.getX();
                    isFiling = false;
                    break;

                //按住左移
                case MotionEvent.ACTION_MOVE:
                    //离起点的距离
                    int dis = (int) (downX - event.getX());
                    // When open, the content already sits a menu width to the left; with a 300px
                    // menu and a 50px rightward move, dis becomes -50 + 300 = 250.
                    if (state == STATE_OPEN) {
                        dis += menuView.getWidth();
                    }
                    swipe(dis);
                    break;

                //抬起
                case MotionEvent.ACTION_UP:
                    //如果是那种点击了一下，没有左右滑动的话，观察filing是否有值，程序会自动给手势抬起后的一段平滑移动
                    if (isFiling
                            || (downX - event.getX() > (menuView.getWidth() / 2))) {
                        //打开Menu
                        smoothOpenMenu();
                    } else {
                        // Reached with no qualifying fling and a drag of at most half the menu
                        // width, e.g. 120px against 300px; the menu animates closed and false is
                        // returned.
                        smoothCloseMenu();
                        return result;
                    }
                    break;
            }
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // 按左移距离dis摆放内容视图和菜单视图，dis限制在0到菜单宽度之间
    private void swipe(int dis) {
        try {
            if (menuView.getVisibility() == View.GONE) {
                menuView.setVisibility(View.VISIBLE);
            }

            //右边移出边界
            if (dis > menuView.getWidth()) {
                dis = menuView.getWidth();
            }

            //左边移出边界
            if (dis < 0) {
                dis = 0;
            }

            // With 720px content, a 300px menu and dis 300, the content spans -300 to 420 and the
            // menu 420 to 720.
            contentView.layout(-dis, contentView.getTop(), contentView.getWidth() - dis, getMeasuredHeight());

            menuView.layout(contentView.getWidth() - dis, menuView.getTop(), contentView.getWidth() + menuView.getWidth() - dis,
                    menuView.getBottom());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void smoothCloseMenu() {
        state = STATE_CLOSE;
        // Fully open, the content's left is -300, so baseX is 300; the scroller runs 0 to 300 over
        // 350ms and computeScroll swipes 300 minus its progress, reaching 150 halfway and 0 at the
        // end.
        baseX = -contentView.getLeft();
        //第一个参数起始横坐标0，第二个参数起始纵坐标0，第三个参数横坐标的位移量，第四个参数纵坐标的位移量，第五个参数是持续时间
        closeScroller.startScroll(0, 0, -contentView.getLeft(), 0, 350);
        postInvalidate();
    }

    public void smoothOpenMenu() {
        state = STATE_OPEN;
        // Runs from the current offset by a full menu width; from 100 with a 300px menu it targets
        // 400, and swipe clamps frames above 300 back to 300.
        openScroller.startScroll(-contentView.getLeft(), 0, menuView.getWidth(), 0, 350);
        postInvalidate();
    }

    public void closeMenu() {
        // Stops a running close animation, then snaps closed without animation, but only if the
        // state was open.
        if (closeScroller.computeScrollOffset()) {
            closeScroller.abortAnimation();
        }
        if (state == STATE_OPEN) {
            state = STATE_CLOSE;
            swipe(0);
        }
    }

    public void openMenu() {
        if (state == STATE_CLOSE) {
            state = STATE_OPEN;
            swipe(menuView.getWidth());
        }
    }

    @Override
    public void computeScroll() {
        try {
            // Each frame that still has progress lays out the row and posts another invalidate, so
            // the loop ends when the scroller finishes.
            if (state == STATE_OPEN) {
                if (openScroller.computeScrollOffset()) {
                    swipe(openScroller.getCurrX());
                    postInvalidate();
                }
            } else {
                if (closeScroller.computeScrollOffset()) {
                    swipe(baseX - closeScroller.getCurrX());
                    postInvalidate();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isOpen() {
        return state == STATE_OPEN;
    }

    //返回内容视图
    public View getContentView() {
        return contentView;
    }

    //返回菜单视图
    public MemberLevelUpdateSwipeMenuView getMenuView() {
        return menuView;
    }

    //返回Item当前位置
    public int getPosition() {
        return position;
    }

    //设置Item当前位置
    public void setPosition(int position) {
        this.position = position;
        // The menu view gets the same position; the list's click callback reads it back through
        // the menu view's getPosition.
        menuView.setPosition(position);
    }

    //内容视图铺满本布局，菜单视图放在其右侧
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Every layout pass puts the content at offset 0 and the menu just past the right edge,
        // showing the row closed whatever the state until the next swipe.
        contentView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        menuView.layout(getMeasuredWidth(), 0, getMeasuredWidth() + menuView.getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    private int dp2px(int dp) {
        // Converts dp to pixels by display density, truncating; 15dp at density 2.0 gives 30.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                .getDisplayMetrics());
    }
}
