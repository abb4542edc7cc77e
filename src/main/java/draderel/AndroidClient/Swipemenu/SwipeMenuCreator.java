/*
 * Callback that fills a given SwipeMenu with its items.
 */
package draderel.AndroidClient.Swipemenu;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
