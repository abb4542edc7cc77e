/*
 * A ListView whose rows are GoodsSwipeMenuLayouts, with a loading footer and page-change events
 * for paging. setAdapter installs an anonymous GoodsSwipeMenuAdapter that builds each menu through
 * menuCreator and reports menu clicks with the row position. onTouchEvent locks onto the row under
 * ACTION_DOWN. The first movement beyond MAX_Y or MAX_X marks the gesture as a vertical scroll or
 * a horizontal swipe, and only swipes are forwarded to the row, while the list receives a cancel.
 * The view is its own scroll listener: when scrolling stops at the bottom it works out a page
 * index from the item count and either fires the PageChangedListener or, once totalCount rows are
 * shown, removes the footer.
 */
package draderel.AndroidClient.Swipemenu;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.Components.EventArg.PageChangedEventArg;
import draderel.AndroidClient.Components.EventArg.PageChangedListener;
import draderel.AndroidClient.tools.ToastUtil3;

public class GoodsSwipeMenuListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Holds dp until init converts it to pixels in place, so init must run only once per instance,
     * as each constructor does.
     */
    private int MAX_Y = 5;  //最大Y

    private int MAX_X = 3;  //最大X

    private float downX; //触摸的点 x坐标

    private float downY;//触摸的Y坐标

    private int touchState; //触碰状态

    /**
     * Static, so it is shared by every instance; it holds the adapter position under the last
     * ACTION_DOWN, or ListView.INVALID_POSITION (-1) outside any row.
     */
    public static int touchPosition; //触碰位置

    private int firstVisibleItem;//当前界面可见Item中第一个条目

    private int visibleItemCount;//当前界面可见Item的条数

    private int totalItemCount;//当前界面itemtotal

    private GoodsSwipeMenuLayout touchView;//触摸视图

    private OnGoodsSwipeMenuItemClickListener onGoodsSwipeMenuItemClickListener; //触碰事件

    private SwipeMenuCreator menuCreator; //创造菜单

    private Interpolator closeInterpolator; //关闭动画插值器

    private Interpolator openInterpolator; //打开动画插值器

    private static final int TOUCH_STATE_NONE = 0; //无状态

    private static final int TOUCH_STATE_X = 1; //X状态

    private static final int TOUCH_STATE_Y = 2; //Y状态

    private int pageIndex = 0; //页码索引

    private int pageSize = 20;//每页数据条数

    private int totalCount = 0;//列表总长度

    private LinearLayout.LayoutParams mLayoutParams;

    private LinearLayout.LayoutParams FFlayoutParams;

    private LinearLayout loadingLayout;//加载视图布局

    private PageChangedListener OnPageChanged; //页面改变

    private boolean isCorner = true; //是否角落

    private Context context;
    /**
     * no content layout
     */
    private LinearLayout noContentLayout;
    private boolean setNoContentLayout;

    private Handler handler;
    private boolean hasScrollLisenter;
    private String noContentText;


    public GoodsSwipeMenuListView(Context context) {
        super(context);
        this.context=context;
        init();
    }

    public GoodsSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        init();
    }

    public GoodsSwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
        init();
    }

    //初始化参数
    private void init() {
        // E.g. at density 3, MAX_X becomes 9px and MAX_Y becomes 15px.
        MAX_X = dp2px(MAX_X);
        MAX_Y = dp2px(MAX_Y);
        touchState = TOUCH_STATE_NONE;
        mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        FFlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer is set up before the adapter is attached; ListView before API 19 accepts
        // footers only when they are added before setAdapter.
        InitView();
        super.setAdapter(new GoodsSwipeMenuAdapter(context) {
            @Override
            public void createMenu(SwipeMenu menu) {
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
            }

            @Override
            public void onGoodsSwipeItemClick(GoodsSwipeMenuView view, SwipeMenu menu, int index) {
                if (onGoodsSwipeMenuItemClickListener != null) {
                    onGoodsSwipeMenuItemClickListener.onGoodsSwipeMenuItemClick(view.getPosition(), menu, index);
                }//点击Item侧滑item事件则关闭
                // A click on a menu button also slides the currently tracked row closed.
                if (touchView != null) {
                    touchView.smoothCloseMenu();
                }
            }
        });
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try{
            // Once a gesture has no tracked row, every event after ACTION_DOWN goes straight to
            // the ListView.
            if (ev.getAction() != MotionEvent.ACTION_DOWN && touchView == null)
                return super.onTouchEvent(ev);
            MotionEventCompat.getActionMasked(ev);
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();//获取到Item初始坐标
                    downY = ev.getY();
                    touchState = TOUCH_STATE_NONE;
                    //滑动侧边菜单
                    touchPosition = pointToPosition((int) ev.getX(), (int) ev.getY()); //获取触碰Item的位置
                    // getChildAt counts only visible children, so the first visible position is
                    // subtracted; e.g. position 12 with 10 first visible gives child 2. A position
                    // of -1 gives a negative index, getChildAt returns null, and no row is
                    // tracked.
                    View view = getChildAt(touchPosition - getFirstVisiblePosition()); //获取位置所在的View
                    // A touch while some row is open only closes that row. touchView is cleared,
                    // so the rest of this gesture scrolls or clicks the list as usual.
                    if (touchView != null && touchView.isOpen()) { //如果有被打开的菜单则直接关闭
                        touchView.smoothCloseMenu();
                        touchView = null;
                        return super.onTouchEvent(ev);
                    }
                    if (view instanceof GoodsSwipeMenuLayout) {
                        touchView = (GoodsSwipeMenuLayout) view;
                    } else {
                        touchView = null;
                    }
                    if (touchView != null)
                        touchView.onSwipe(ev);//传递滑动事件
                    break;
                case MotionEvent.ACTION_UP:
                    // After a horizontal swipe the row gets the release, so it can settle open or
                    // closed. The list gets a cancel, so the lift does not also count as a row
                    // click.
                    if (touchState == TOUCH_STATE_X) {
                        if (touchView != null)
                            touchView.onSwipe(ev);
                        //返回一个事件，用于取消当前的一系列的事件
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(ev);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = ev.getX() - downX;//X方向移动距离
                    float dy = Math.abs((ev.getY() - downY));//Y方向移动距离
                    if (touchState == TOUCH_STATE_X) {
                        if (touchView != null) {
                            touchView.onSwipe(ev);
                        }
                        // Clears the selector's pressed state so the dragged row is not drawn as
                        // pressed.
                        getSelector().setState(new int[] { 0 });
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(ev);
                    } else if (touchState == TOUCH_STATE_NONE) {
                        // Vertical travel is tested first, so a diagonal move past both limits
                        // becomes a scroll. The move that decides the state is not forwarded to
                        // the row; only later moves are.
                        if (dy > MAX_Y) {//允许移动的最大值
                            touchState = TOUCH_STATE_Y;
                        } else if (Math.abs(dx) > MAX_X) {//X方向移动超过阈值
                            touchState = TOUCH_STATE_X;
                        }
                    }
                    break;
            }
            return super.onTouchEvent(ev);
        }catch (Exception e){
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

    public void setOpenInterpolator(Interpolator openInterpolator) {
        this.openInterpolator = openInterpolator;
    }

    public Interpolator getCloseInterpolator() {
        return closeInterpolator;
    }

    public void setmCloseInterpolator(Interpolator closeInterpolator) {
        this.closeInterpolator = closeInterpolator;
    }

    public void setOnGoodsSwipeMenuItemClickListener(OnGoodsSwipeMenuItemClickListener onGoodsSwipeMenuItemClickListener) {
        this.onGoodsSwipeMenuItemClickListener = onGoodsSwipeMenuItemClickListener;
    }

    public interface OnGoodsSwipeMenuItemClickListener {
        void onGoodsSwipeMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }


    /**
     * 假如恢复数据,应该设置一个handler
     * @param handler
     */
    public void setHandle(Handler handler){
        this.handler=handler;
    }
    /**
     * 隐藏之前显示的
     */
    public void hide(){
        // Empties the footer's children but leaves the footer itself in the list.
        loadingLayout.removeAllViews();
    }
    /**
     * 回收资源,清空引用
     */
    public void recycle(){
        // Drops the scroll and page listeners and the footer reference.
        setAdapter(null);
        setOnScrollListener(null);
        OnPageChanged = null;
        if(loadingLayout!=null){
            loadingLayout.removeAllViews();
            loadingLayout=null;
        }
    }
    /**
     * 设置不是四面都需要边框
     * @param value
     */
    public void setIsCorner(boolean value){
        isCorner=value;
    }
    /**
     * 设置没有内容时候的文字
     * @param text
     */
    public void setNoContentText(String text){
        noContentText=text;
    }
    //初始化控件属性，一些参数判断
    private void InitView() {
        // Removes any existing footer, builds the loading footer once, and re-adds it only when no
        // footer remains. The hasScrollLisenter flag keeps the list from registering itself as
        // scroll listener more than once across repeated setAdapter calls.
        setDividerHeight(1);
        if (getFooterViewsCount() > 0&&loadingLayout!=null) {
            removeFooterView(loadingLayout);
        }
        if (getFooterViewsCount() > 0&&noContentLayout!=null) {
            removeFooterView(noContentLayout);
            setNoContentLayout=false;
        }
        if (loadingLayout == null) {
            loadingLayout = new LinearLayout(getContext());
            loadingLayout.setOrientation(LinearLayout.HORIZONTAL);
            loadingLayout.setGravity(Gravity.CENTER);
            loadingLayout.setClickable(false);
            ProgressBar progressBar=new ProgressBar(getContext());
            progressBar.setPadding(0, 0, 15, 0);

            TextView loadingText = new TextView(getContext());
            loadingText.setTextColor(Color.BLACK);
            loadingText.setText("加载中...");
            loadingText.setGravity(Gravity.CENTER);
            loadingLayout.addView(progressBar, mLayoutParams);
            loadingLayout.addView(loadingText, FFlayoutParams);
        }
        loadingLayout.setOnClickListener(null);
        if (getFooterViewsCount() == 0) {
            addFooterView(loadingLayout);
        }
        if(!hasScrollLisenter) {
            this.setOnScrollListener(this);
            hasScrollLisenter=true;
        }

    }

    /**
     *
     * 功能：设置列表每页数据条数 默认为 20
     *
     */
    public void setPageSize(int pageSize){
        this.pageSize = pageSize;
    }
    /**
     *
     * 功能：获取列表每页条数
     *
     */
    public int getPageSize(){
        return this.pageSize;
    }
    /**
     *
     * 功能：设置列表的从服务端获取的数据数量
     *
     */
    public void setTotalCount(int dataCount){
        // With pageSize 20: a count of 0 removes the footer, 15 also removes it because everything
        // fits on one page, and 45 adds it back if no footer is present.
        this.totalCount = dataCount;
        if(dataCount==0)
        {
            if(loadingLayout != null && getFooterViewsCount() > 0){
                removeFooterView(loadingLayout);
            }
        }else if (dataCount<=pageSize)
        {
            if(loadingLayout != null && getFooterViewsCount() > 0){
                SplashScreen.myLog("长度"+dataCount+",每页条数:"+pageSize);
                removeFooterView(loadingLayout);
            }
        }
        else {
            if(getFooterViewsCount() == 0){
                SplashScreen.myLog("长度"+dataCount+",每页条数:"+pageSize);
                addFooterView(loadingLayout);
            }
        }
    }
    /**
     *
     * 功能：获取列表的从服务端获取的数据数量
     *
     */
    public int getTotalCount(){
        return this.totalCount;
    }

    /**
     *
     * 功能：加入列表翻页操作监听
     *
     *
     */
    public void addOnPageChangedListener(PageChangedListener listener){
        this.OnPageChanged = listener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Cached here because onScrollStateChanged gets no counts of its own. totalItemCount
        // includes the footer.
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    synchronized protected void OnPageChangedPro(Object sender,PageChangedEventArg arg){
        if(this.OnPageChanged!=null)
            OnPageChanged.onPageChanged(sender, arg);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                //小于等于 最后一个展示Item的position
                if (totalItemCount != 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
                    // totalItemCount counts the footer, so this yields the number of pages already
                    // loaded. With pageSize 20: 20 rows plus footer (21) gives 1, 40 plus footer
                    // (41) gives 2, and 25 plus footer (26) gives 26/20+1 = 2.
                    if((totalItemCount-1) % pageSize==0)
                    {
                        pageIndex = totalItemCount / pageSize;
                    }
                    else
                    {
                        pageIndex = totalItemCount / pageSize + 1;
                    }
                    // With a footer present, getAdapter returns a wrapper whose count includes
                    // footers, so subtracting them gives data rows. E.g. totalCount 45 with 45
                    // rows removes the footer, shows the toast once, and fires no event.
                    if(totalCount!=0&&this.getAdapter().getCount()-getFooterViewsCount()>=totalCount)
                    {
//                        这里已经全部加载完毕,假如需要加 需要判断totalCount这个属性设置的值
                        if (getFooterViewsCount() > 0) {
                            removeFooterView(loadingLayout);
                            ToastUtil3.showToast(context,"全部加载完毕");
                        }
                        return;
                    }
                    else
                    {
                        if(pageIndex > 1)
                        {
                            // totalItemCount 1 means only the footer is in the list, so no event
                            // is fired for an empty list.
                            if (totalItemCount!=1&&this.getAdapter().getCount()<=totalItemCount) {
                                    PageChangedEventArg arg = new PageChangedEventArg(this.getAdapter(),pageIndex,pageSize,totalCount);
                                    OnPageChangedPro(this, arg);
                            }
                        }
                        else
                        {
                            // On the first page the event also needs fewer data rows than
                            // totalCount; when totalCount is 0 this never holds, so no event
                            // fires.
                            if (totalItemCount!=1&&this.getAdapter().getCount()<=totalItemCount&&this.getAdapter().getCount()-getFooterViewsCount()<totalCount) {
                                PageChangedEventArg arg = new PageChangedEventArg(this.getAdapter(),pageIndex,pageSize,totalCount);
                                OnPageChangedPro(this, arg);
                            }
                        }
                    }
                }
                break;
        }
    }

}
