/*
 * Holds how one swipe menu button looks: SwipeMenuView reads its width, background, icon and title
 * when it builds the button, adding the icon only when set and the title only when non-empty.
 */
package draderel.AndroidClient.Swipemenu;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 滑动菜单中的一项：宽度、背景，以及图标和/或标题
 */
public class SwipeMenuItem {

	private Context context;
	private String title;
	private Drawable icon;
	private Drawable background;
	private int width;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Drawable getIcon() {
		return icon;
	}

	/**
	 * Loads the drawable right away, so resId must name an existing drawable.
	 */
	public void setIcon(int resId) {
		this.icon = context.getResources().getDrawable(resId);
	}

	public Drawable getBackground() {
		return background;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	/**
	 * Width in pixels.
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * Defaults to 0; SwipeMenuView uses this value directly as the button's layout width.
	 */
	public void setWidth(int width) {
		this.width = width;
	}
}
