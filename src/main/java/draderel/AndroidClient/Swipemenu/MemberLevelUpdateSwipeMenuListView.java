/*
 * Lists swipe-menu rows and routes each touch gesture either to the list's own handling or to the
 * row under the finger. setAdapter installs an adapter whose menus come from the menu creator and
 * whose menu clicks reach the item-click listener before the touched row closes. onTouchEvent
 * picks the touched row on ACTION_DOWN and classifies the gesture as vertical or horizontal once a
 * move passes a small threshold. Only horizontal gestures have later events forwarded to the row,
 * while the list receives ACTION_CANCEL.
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

public class MemberLevelUpdateSwipeMenuListView extends ListView {
    /**
     * Both thresholds start as dp counts and are converted to pixels in init; at density 2 they
     * become 10px and 6px.
     */
    private int MAX_Y = 5;
    private int MAX_X = 3;
    
    private float downX;
    private float downY;
    /**
     * NONE until the first move past a threshold, then X or Y for the rest of the gesture; reset
     * on every down.
     */
    private int touchState;
    /**
     * Row receiving the current gesture, or null when the down did not land on a swipe row.
     */
    private MemberLevelUpdateSwipeMenuLayout touchView;
    private MemberLevelUpdateSwipeMenuListView.OnMemberLevelUpdateSwipeMenuItemClickListener onMemberLevelUpdateSwipeMenuItemClickListener;
    private SwipeMenuCreator menuCreator;

    /**
     * 菜单关闭和打开时使用的插值器
     */
    private Interpolator closeInterpolator;
    private Interpolator openInterpolator;

    private static final int TOUCH_STATE_NONE = 0;
    private static final int TOUCH_STATE_X = 1;
    private static final int TOUCH_STATE_Y = 2;

    /**
     * Static, so shared by every instance: the adapter position of the last down, or
     * INVALID_POSITION (-1) when no row lies under it.
     */
    public static int touchPosition;


    public MemberLevelUpdateSwipeMenuListView(Context context) {
        super(context);
        init();
    }

    public MemberLevelUpdateSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MemberLevelUpdateSwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
    	//将dp值转换为像素
        MAX_X = dp2px(MAX_X);
        MAX_Y = dp2px(MAX_Y);
        touchState = TOUCH_STATE_NONE;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(new MemberLevelUpdateSwipeMenuAdapter(getContext()) {

            @Override
            public void createMenu(SwipeMenu menu) {
                // Without a creator no items are added to the menu.
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
            }

            @Override
            public void onMemberLevelUpdateSwipeItemClick(MemberLevelUpdateSwipeMenuView view, SwipeMenu menu, int index) {
                if (onMemberLevelUpdateSwipeMenuItemClickListener != null) {
                    onMemberLevelUpdateSwipeMenuItemClickListener.onmemberLevelUpdateSwipeMenuItemClick(view
                            .getPosition(), menu, index);
                }
                // The touched row closes after the listener runs.
                if (touchView != null) {
                    touchView.smoothCloseMenu();
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            // Events after a down that found no swipe row skip swipe handling entirely.
            if(ev.getAction() != MotionEvent.ACTION_DOWN && touchView == null){
                return super.onTouchEvent(ev);
            }
            //取出动作类型
            int action = MotionEventCompat.getActionMasked(ev);
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    touchState = TOUCH_STATE_NONE;

                    // getChildAt indexes visible children, so the position is offset by the first
                    // visible one; an invalid position yields no child and touchView becomes null.
                    touchPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
                    //返回当前触摸位置所在Item的视图
                    View view = getChildAt(touchPosition - getFirstVisiblePosition());

                    //如果之前已经打开了SwipeMenu，接下来再点击，平滑收回按钮菜单
                    if (touchView != null && touchView.isOpen()) {
                        // A down while a row is open only closes it: touchView is cleared and this
                        // gesture is never forwarded to any row.
                        touchView.smoothCloseMenu();
                        touchView = null;
                        return super.onTouchEvent(ev);
                    }
                    //判断点击是否在SwipeMenuLayout的区域，是的话touchView指向该Layout
                    if (view instanceof MemberLevelUpdateSwipeMenuLayout) {
                        touchView = (MemberLevelUpdateSwipeMenuLayout) view;
                    } else {
                        touchView = null;
                    }
                    if (touchView != null) {
                        touchView.onSwipe(ev);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Only a horizontal gesture gives its release to the row; the list then gets
                    // ACTION_CANCEL so no item click fires.
                    if (touchState == TOUCH_STATE_X) {
                        if (touchView != null) {
                            touchView.onSwipe(ev);
                        }
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(ev);
                    } 
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = ev.getX() - downX;
                    float dy = Math.abs((ev.getY() - downY));
                    if (touchState == TOUCH_STATE_X) {
                        if (touchView != null) {
                            touchView.onSwipe(ev);
                        }
                        // Clears the selector's pressed state so the row is not highlighted while
                        // it slides.
                        getSelector().setState(new int[]{0});
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(ev);
                    } else if (touchState == TOUCH_STATE_NONE) {
                        // Vertical wins when both thresholds are crossed: at density 2, a move
                        // with dy 12 and dx 20 becomes Y, and the row sees none of the rest. The
                        // move that sets X is itself not forwarded.
                        if (dy > MAX_Y) {
                            touchState = TOUCH_STATE_Y;
                        } else if (Math.abs(dx) > MAX_X) {
                            touchState = TOUCH_STATE_X;
                        }
                    }
                    break;
                default:
                    break;
            }
            return super.onTouchEvent(ev);
        } catch (Exception e) {
            // After an exception the event still reaches the list.
            e.printStackTrace();
        }
        return super.onTouchEvent(ev);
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

    public void setOnMemberLevelUpdateSwipeMenuItemClickListener(OnMemberLevelUpdateSwipeMenuItemClickListener onMemberLevelUpdateSwipeMenuItemClickListener) {
        this.onMemberLevelUpdateSwipeMenuItemClickListener = onMemberLevelUpdateSwipeMenuItemClickListener;
    }

    public static interface OnMemberLevelUpdateSwipeMenuItemClickListener {
        /**
         * position is the row's, index the clicked menu item's.
         */
        void onmemberLevelUpdateSwipeMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private int dp2px(int dp) {
        // Converts dp to pixels by screen density, truncating.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                .getDisplayMetrics());
    }
}
