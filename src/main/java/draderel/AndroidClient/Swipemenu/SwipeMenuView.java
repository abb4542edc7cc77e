/*
 * Builds a row's menu as a horizontal LinearLayout with one vertical button per SwipeMenuItem in
 * menu order, and turns button clicks into OnSwipeItemClickListener calls carrying the button's
 * index. A click is passed on only while isMenuOpen is true, which by default asks the
 * SwipeMenuLayout given through setLayout. position is the list row index the adapter stamps on
 * each bind, for listeners to read.
 */
package draderel.AndroidClient.Swipemenu;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 滑动列表Item右侧的菜单视图：每个SwipeMenuItem一个按钮，按钮的id就是它在菜单中的下标。
 * The family menu views extend it with their own listener type (and their own row where that
 * is not a SwipeMenuLayout).
 */
public class SwipeMenuView extends LinearLayout implements View.OnClickListener {

	private SwipeMenuLayout layout;
	private SwipeMenu menu;
	private OnSwipeItemClickListener onSwipeItemClickListener;
	private int position;

	public SwipeMenuView(SwipeMenu menu) {
		super(menu.getContext());
		this.menu = menu;
		List<SwipeMenuItem> items = menu.getMenuItems();
		// Ids start at 0 so onClick can pass the button id as the item's index; e.g. the third
		// item gets id 2.
		int id = 0;
		for (SwipeMenuItem item : items) {
			addItem(item, id++);
		}
	}

	private void addItem(SwipeMenuItem item, int id) {
		LinearLayout parent = new LinearLayout(getContext());
		parent.setId(id);
		parent.setGravity(Gravity.CENTER);
		parent.setOrientation(LinearLayout.VERTICAL);
		// The item's pixel width sets the button width; its height fills the menu, whose height
		// SwipeMenuLayout matches to the content.
		parent.setLayoutParams(new LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
		parent.setBackgroundDrawable(item.getBackground());
		parent.setOnClickListener(this);
		addView(parent);

		// Icon goes above the title; with neither set the button shows only its background.
		if (item.getIcon() != null) {
			ImageView iv = new ImageView(getContext());
			iv.setImageDrawable(item.getIcon());
			parent.addView(iv);
		}
		if (!TextUtils.isEmpty(item.getTitle())) {
			TextView tv = new TextView(getContext());
			tv.setText(item.getTitle());
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(Color.WHITE);
			parent.addView(tv);
		}
	}

	@Override
	public void onClick(View v) {
		// 只有菜单完全打开时点击才有效
		if (onSwipeItemClickListener != null && isMenuOpen()) {
			// Only buttons built by addItem register this listener, so v.getId() is always a menu
			// index.
			onSwipeItemClickListener.onSwipeItemClick(this, menu, v.getId());
		}
	}

	/**
	 * Whether the row holding this menu is open. Family views whose row is not a SwipeMenuLayout
	 * answer from their own row.
	 */
	protected boolean isMenuOpen() {
		// The SwipeMenuLayout constructor sets layout, so the click is checked against that row's
		// open state.
		return layout.isOpen();
	}

	public void setOnSwipeItemClickListener(OnSwipeItemClickListener onSwipeItemClickListener) {
		this.onSwipeItemClickListener = onSwipeItemClickListener;
	}

	public void setLayout(SwipeMenuLayout layout) {
		this.layout = layout;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public static interface OnSwipeItemClickListener {
		void onSwipeItemClick(SwipeMenuView view, SwipeMenu menu, int index);
	}
}
