/*
 * Holds the context and an ordered list of menu items that a creator fills in. Items keep the
 * order they were added in, so the index given to getMenuItem follows that order.
 */
package draderel.AndroidClient.Swipemenu;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * SwipeMenu 是一个容器，具体的由 SwipeMenuItem 构成
 */
public class SwipeMenu {

	private Context context;
	private List<SwipeMenuItem> list;

	public SwipeMenu(Context context) {
		this.context = context;
		this.list = new ArrayList<SwipeMenuItem>();
	}

	public Context getContext() {
		return context;
	}

	public void addMenuItem(SwipeMenuItem item) {
		list.add(item);
	}

	public void removeMenuItem(SwipeMenuItem item) {
		list.remove(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return list;
	}

	public SwipeMenuItem getMenuItem(int index) {
		return list.get(index);
	}

}
