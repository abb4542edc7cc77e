package draderel.AndroidClient.Components.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ListView;

import draderel.AndroidClient.R;

/**
 * ListView drawn as a rounded box: when a row is pressed the selector is swapped for the one that
 * matches its place, so the first and last rows keep the rounded corners (a single row gets both).
 */
public class CornerListView extends ListView {

	public CornerListView(Context context) {
		super(context);
	}

	public CornerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CornerListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && getAdapter() != null) {
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (position != AdapterView.INVALID_POSITION) {
				int last = getAdapter().getCount() - 1;
				if (position == 0) {
					if (position == last) {
						setSelector(R.drawable.corner_list_single_item);
					} else {
						setSelector(R.drawable.corner_list_first_item);
					}
				} else if (position == last) {
					setSelector(R.drawable.corner_list_last_item);
				} else {
					setSelector(R.drawable.corner_list_item);
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
}
