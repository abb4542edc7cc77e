/*
 * A list row that stacks a content view with a menu view just past its right edge, and slides both
 * left by up to the menu width when touch events are fed to onSwipe. During a drag, onSwipe moves
 * the row straight to the finger position. On release it calls smoothOpenMenu or smoothCloseMenu,
 * depending on a quick left fling or on how far the finger travelled. Each of those sets state and
 * starts one of two scrollers. computeScroll reads the scroller that state selects and turns its
 * progress into swipe calls frame by frame, so state must be set before a scroller starts.
 * openMenu and closeMenu jump to the end position with no animation.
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

public class GoodsSwipeMenuLayout extends FrameLayout {

    private static final int CONTENT_VIEW_ID = 1;//内容视图的ID

    private static final int MENU_VIEW_ID = 2;//菜单视图的ID

    private static final int STATE_CLOSE = 0;//关闭

    private static final int STATE_OPEN = 1;//打开

    private View contentView; //内容视图

    private GoodsSwipeMenuView menuView; //菜单视图

    private int downX; //手指触摸点的x坐标

    private int state = STATE_CLOSE; //视图状态

    private ScrollerCompat openScroller;//打开时属性改变

    private ScrollerCompat closeScroller;//关闭时属性改变

    private Interpolator closeInterpolator;//关闭动画插值器

    private Interpolator openInterpolator;//打开动画插值器

    private int position;

    private GestureDetectorCompat gestureDetector;

    private GestureDetector.OnGestureListener onGestureListener;

    private boolean isFiling;//滑动

    /**
     * Instance field initializers run after the FrameLayout constructor returns, so getResources
     * is usable here; at density 2 this is 30px of leftward travel needed to count as a fling.
     */
    private int MIN_FILING = dp2px(15);//最小移动距离

    /**
     * Negative because leftward flings report negative velocityX, so the check below asks for a
     * leftward speed above 500dp per second.
     */
    private int MAX_VELOCITYX = -dp2px(500);//向左快速滑动的速度阈值

    /**
     * Offset the content had when the last close animation started; computeScroll subtracts the
     * close scroller's progress from it.
     */
    private int baseX; //视图移动的距离

    public GoodsSwipeMenuLayout(Context context) {
        super(context);
    }

    public GoodsSwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GoodsSwipeMenuLayout(View contentView, GoodsSwipeMenuView menuView,
                                Interpolator closeInterpolator, Interpolator openInterpolator) {
        super(contentView.getContext());
        this.closeInterpolator = closeInterpolator;
        this.contentView = contentView;
        this.menuView = menuView;
        this.openInterpolator = openInterpolator;
        menuView.setLayout(this);
        init();
    }

    public GoodsSwipeMenuLayout(View contentView, GoodsSwipeMenuView menuView) {
        this(contentView, menuView, null, null);
    }

    private void init() {

        onGestureListener=new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                isFiling = false;
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Both conditions must hold: the finger ended more than MIN_FILING left of where
                // it went down, and it moved left fast enough.
                if(e1.getX()-e2.getX()>MIN_FILING&&velocityX<MAX_VELOCITYX){
                    isFiling = true;
                }
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        } ;

        gestureDetector=new GestureDetectorCompat(getContext(), onGestureListener);
        if(closeInterpolator!=null){
            closeScroller=ScrollerCompat.create(getContext(), closeInterpolator);
        }else {
            closeScroller=ScrollerCompat.create(getContext());
        }
        if (openInterpolator != null) {
            openScroller = ScrollerCompat.create(getContext(), openInterpolator);
        } else {
            openScroller = ScrollerCompat.create(getContext());
        }

        LayoutParams contentParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentView.setLayoutParams(contentParams);
        // Only a missing or zero id is replaced, so an id the caller already set on the content
        // view is kept.
        if (contentView.getId() < 1) {
            contentView.setId(CONTENT_VIEW_ID);
        }

        menuView.setId(MENU_VIEW_ID);
        // The menu stays GONE until the first swipe makes it visible.
        menuView.setVisibility(View.GONE);
        menuView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        addView(contentView);
        addView(menuView);

        //在对象全局视图树中的监听器
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //设置侧边菜单View的高度跟与之关联的条目对象中的contentView高度一致
                LayoutParams layoutParams = (LayoutParams) menuView.getLayoutParams();
                layoutParams.height = contentView.getHeight();
                menuView.setLayoutParams(menuView.getLayoutParams());
                //获取视图树  移除监听器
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
     * Returns true for down, move and a release that opens the menu, and false when a release
     * closes it or an exception is caught. The gesture detector is fed first, so on ACTION_UP its
     * onFling has already set isFiling before the switch tests it.
     */
    public boolean onSwipe(MotionEvent event) {
        try {
            gestureDetector.onTouchEvent(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN://手指触摸屏幕事件
                    downX = (int) event.getX();//获取到x坐标
                    isFiling = false;//默认为false  没有侧滑事件
                    break;
                case MotionEvent.ACTION_MOVE://手指在屏幕上滑动事件
                    // Positive means leftward travel; e.g. down at 300 and now at 220 gives 80.
                    // When already open, the menu width is added, so a rightward drag of 100 on a
                    // 300-wide menu gives 200.
                    int dis = (int) (downX - event.getX());//滑动的距离
                    if (state == STATE_OPEN) {//当前状态为打开
                        //在已展开的菜单宽度基础上继续滑动
                        dis += menuView.getWidth();
                    }
                    //滚动内容至设置的距离
                    swipe(dis);
                    break;
                case MotionEvent.ACTION_UP://手指在屏幕上离开事件
                    // With a 300-wide menu, releasing after 160px of leftward travel opens it and
                    // 140px closes it, unless the gesture counted as a fling.
                    if (isFiling || downX - event.getX() > (menuView.getWidth() / 2)) {//移动距离大于菜单的一半 偏移滚动菜单距离
                        //平滑打开侧滑菜单
                        smoothOpenMenu();
                    } else {//展开条目位置为小于菜单一半
                        //平滑关闭侧滑菜单
                        smoothCloseMenu();
                        return false;
                    }
                    break;
            }
            return true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Clamps dis to the range 0 to menu width, then lays the content out shifted left by dis and
     * the menu butted against its right edge. E.g. content 1080 wide, menu 300, dis 120: content
     * spans -120..960 and the menu 960..1260.
     */
    private void swipe(int dis) {
        //如果这个传进来的dis值，比菜单条目的宽度大，则只展开这个菜单条目的宽度
        try {
            if(menuView.getVisibility()== View.GONE){
                menuView.setVisibility(View.VISIBLE);
            }
            if (dis > menuView.getWidth()) {//如果这个传进来的dis值大于菜单图的宽度，则只展开全菜单图
                dis = menuView.getWidth();
            }
            if(dis<0)dis=0;
            //条目的x坐标变为负值
            contentView.layout(-dis, contentView.getTop(),
                    contentView.getWidth() - dis, getMeasuredHeight());
            //itemview整个条目移动
            menuView.layout(contentView.getWidth() - dis, menuView.getTop(),
                    contentView.getWidth() + menuView.getWidth() - dis,
                    menuView.getBottom());
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    //平滑关闭视图
    public void smoothCloseMenu() {
        // state is set first so computeScroll reads the close scroller. The scroller runs from 0
        // to baseX over 350 ms and computeScroll applies baseX minus its position. E.g. left at
        // -200 gives baseX 200, and halfway through, swipe(100) is applied.
        state = STATE_CLOSE;
        baseX=-contentView.getLeft();
        //startScroll(int startX, int startY, int dX, int dY, int duration)  开始滚动
        //x方向开始点startX=0，y方向开始点startY=0
        closeScroller.startScroll(0, 0, -contentView.getLeft(), 0, 350);
        //无效化视图
        postInvalidate();
    }
    //平滑打开视图
    public void smoothOpenMenu() {
        state = STATE_OPEN;
        // Starts from the current offset and runs a full menu width further, and swipe clamps the
        // overshoot. E.g. left at -100 with a 300 menu scrolls 100 to 400, and every value above
        // 300 is drawn as 300.
        openScroller.startScroll(-contentView.getLeft(), 0, menuView.getWidth(), 0,350);
        //请求重绘
        postInvalidate();
    }

    /**
     * Stops a running close animation, then snaps an open row to offset 0 without animating.
     */
    public void closeMenu() {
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
            if (state == STATE_OPEN) {
                if (openScroller.computeScrollOffset()) {
                    swipe(openScroller.getCurrX());
                    postInvalidate();
                }
            } else {
                if (closeScroller.computeScrollOffset()) {
                    swipe(baseX-closeScroller.getCurrX());
                    postInvalidate();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public boolean isOpen() {
        return state == STATE_OPEN;
    }

    public View getContentView() {
        return contentView;
    }

    public GoodsSwipeMenuView getMenuView() {
        return menuView;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        // Also handed to the menu view, so menu click callbacks can report which row they belong
        // to.
        this.position = position;
        menuView.setPosition(position);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //设置内容视图的布局 大小
        contentView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        // Every layout pass puts the content at offset 0 and the menu off-screen to the right,
        // whatever state holds.
        menuView.layout(getMeasuredWidth(), 0, getMeasuredWidth() + menuView.getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    private int dp2px(int dp) {
        // Converts dp to whole pixels by truncation; e.g. 15dp at density 2 gives 30.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
}
