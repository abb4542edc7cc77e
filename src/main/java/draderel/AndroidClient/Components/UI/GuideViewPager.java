/*
 * A ViewPager that turns single taps into performClick calls by passing each touch event to a
 * GestureDetector before normal dispatch.
 */
package draderel.AndroidClient.Components.UI;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 定义一个吞噬点击Event的viewpager，并处理OnClick 事件
 */
public class GuideViewPager extends ViewPager {


    private GestureDetector mGestureDetector;

    public GuideViewPager(Context context) {
        this(context, null);
    }

    public GuideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GuideGestureListener());
    }

    private class GuideGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            //在这里处理onClick
            performClick();
            return true;
        }

    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector returns true on a tap's up event, and that event is rewritten to
        // ACTION_CANCEL, so the pager and its pages see the gesture cancelled rather than the tap.
        boolean result = mGestureDetector.onTouchEvent(ev);
        if (result) {
            ev.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(ev);
    }

}
