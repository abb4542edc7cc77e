/*
 * Callback whose method gets the old pot value first, then the new one.
 */
package draderel.AndroidClient.Components;

import java.util.EventListener;

/**
 * 池位改变事件监听类
 * 
 */
public interface SelectedPotChangedListener extends EventListener {
	public void onSelectedPotChanged(int oldPot, int newPot);
}
