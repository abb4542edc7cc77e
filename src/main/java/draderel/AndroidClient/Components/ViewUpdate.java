/*
 * Callback whose OnUpdate carries UI changes, as DownFile passes to UpdateView.
 */
package draderel.AndroidClient.Components;

public interface ViewUpdate {
	public void OnUpdate();
}
