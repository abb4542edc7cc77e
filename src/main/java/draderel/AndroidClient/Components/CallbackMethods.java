/*
 * Argument-less callback that setMenuListener passes to the parent's menu through addMenuListener.
 */
package draderel.AndroidClient.Components;

public interface CallbackMethods {
	
	public void Callback();

}
