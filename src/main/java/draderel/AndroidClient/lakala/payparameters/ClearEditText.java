/*
 * Shows an edit box that displays a clear icon on the right only while it has the focus and holds
 * text, and empties the text when that icon is tapped. Focus changes and text changes both call
 * setClearIconVisible, and hasFocus links the two so typing never shows the icon in an unfocused
 * box.
 */
package draderel.AndroidClient.lakala.payparameters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import draderel.AndroidClient.R;

/**
 * @Description:带清除按钮的输入框：获得焦点且有内容时右侧显示清除图标，点击图标清空内容
 */
public class ClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {
	private Drawable mClearDrawable;
	private boolean hasFocus;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 布局中设置了drawableRight时用它作清除图标，否则用默认图标
		mClearDrawable = getCompoundDrawables()[2];
		// The default icon is used only when the layout gives no right drawable.
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(R.drawable.emotionstore_progresscancelbtn);
		}
		// setCompoundDrawables draws a drawable at its bounds, so without them the icon would have
		// no size.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		setClearIconVisible(false);
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}

	/**
	 * A touch that ends on the clear icon (between the right padding and the icon's left edge)
	 * empties the text, unless the box is disabled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The icon counts only while it is shown, so a tap on the right edge of a box without it
		// clears nothing.
		if (event.getAction() == MotionEvent.ACTION_UP && isEnabled() && getCompoundDrawables()[2] != null) {
			// For example, width 300, right padding 10 and a total right padding of 50 (padding
			// plus icon) accept only x between 250 and 290.
			boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
					&& event.getX() < (getWidth() - getPaddingRight());
			if (touchable) {
				setText("");
			}
		}
		// The event still goes to EditText, so normal cursor and focus handling go on.
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		this.hasFocus = hasFocus;
		if (hasFocus) {
			setClearIconVisible(getText().length() > 0);
		} else {
			setClearIconVisible(false);
		}
	}

	private void setClearIconVisible(boolean visible) {
		Drawable right = visible ? mClearDrawable : null;
		// The left, top and bottom drawables are kept; only the right one changes.
		setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int count, int after) {
		if (hasFocus) {
			setClearIconVisible(s.length() > 0);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
