/*
 * Implementors receive the changed content as a raw Editable, not as a parsed number.
 */
package draderel.AndroidClient.Components;

import android.text.Editable;

import java.util.EventListener;

/**
 * 数字框内容改变事件监听类
 */
public interface NumericChangedListener extends EventListener {
	public void onNumericChanged(Editable value);
}
