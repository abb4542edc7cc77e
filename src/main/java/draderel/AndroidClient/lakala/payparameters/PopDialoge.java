/*
 * Inflates the layout with no parent, so the root's layout params are dropped, and sets it as the
 * dialog content; callers find controls through getView.
 */
package draderel.AndroidClient.lakala.payparameters;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * @Description:以指定布局和样式显示的对话框，getView() 返回布局以便查找其中的控件
 */
public class PopDialoge extends Dialog {
	private View view;

	public PopDialoge(Context context, int layoutId, int themeResId) {
		super(context, themeResId);
		view = LayoutInflater.from(context).inflate(layoutId, null);
		setContentView(view);
	}

	public View getView() {
		return view;
	}
}
