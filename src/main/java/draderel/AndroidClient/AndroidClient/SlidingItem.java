package draderel.AndroidClient.AndroidClient;

import android.graphics.drawable.Drawable;

/**
 * One row of the main screen's sliding menu: an icon and its text.
 */
public class SlidingItem {

	private Drawable icon;
	private String text;

	public SlidingItem(Drawable icon, String text) {
		this.icon = icon;
		this.text = text;
	}

	public Drawable getIcon() {
		return icon;
	}

	public String getText() {
		return text;
	}
}
