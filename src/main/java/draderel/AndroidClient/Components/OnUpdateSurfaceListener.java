package draderel.AndroidClient.Components;

import android.content.Context;

/**
 * 界面更新监听器;
 * 
 */
public interface OnUpdateSurfaceListener {
	/**
	 * 界面更新之时;
	 * 
	 * @param ctx
	 */
	void onUpdateSurface(Context ctx);
}
