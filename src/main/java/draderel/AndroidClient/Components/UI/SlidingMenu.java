package draderel.AndroidClient.Components.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Main screen layout with a left menu that slides in. The first child is the menu, the second the
 * content. Closed, only the content shows; openMenu scrolls the menu in from the left and pushes
 * the content right. It opens and closes only through openMenu and closeMenu, so horizontal
 * swipes stay with the content.
 */
public class SlidingMenu extends ViewGroup {

	private static final int DURATION = 300;

	private Scroller scroller;
	private int menuWidth;
	private boolean open = false;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);

		View menu = getChildAt(0);
		View content = getChildAt(1);
		if (menu != null) {
			// An exact layout_width on the menu is kept; otherwise it takes three quarters.
			int lpWidth = menu.getLayoutParams() != null ? menu.getLayoutParams().width : 0;
			menuWidth = lpWidth > 0 ? Math.min(lpWidth, width) : width * 3 / 4;
			menu.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		if (content != null) {
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View menu = getChildAt(0);
		View content = getChildAt(1);
		if (menu != null) {
			menu.layout(0, 0, menuWidth, menu.getMeasuredHeight());
		}
		if (content != null) {
			content.layout(menuWidth, 0, menuWidth + content.getMeasuredWidth(),
					content.getMeasuredHeight());
		}
		if (scroller.isFinished()) {
			scrollTo(open ? 0 : menuWidth, 0);
		}
	}

	public void openMenu() {
		open = true;
		smoothScrollTo(0);
	}

	public void closeMenu() {
		open = false;
		smoothScrollTo(menuWidth);
	}

	private void smoothScrollTo(int x) {
		scroller.forceFinished(true);
		scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}
}
