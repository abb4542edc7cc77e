package draderel.AndroidClient.Components.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯文本: a TextView that always reports focus, so text too long for it keeps scrolling as a
 * marquee (the layout sets singleLine and ellipsize="marquee").
 */
public class Lamp_TextView extends TextView {

	public Lamp_TextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
