package draderel.AndroidClient.Components.UI.gridview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The items of one grid page, in display order.
 */
public class Page {

	private List<Item> items = new ArrayList<Item>();

	public List<Item> getItems() {
		return items;
	}

	public void addItem(Item item) {
		items.add(item);
	}

	public void swapItems(int itemA, int itemB) {
		Collections.swap(items, itemA, itemB);
	}

	/**
	 * Takes the item out of the page and returns it.
	 */
	public Item removeItem(int itemIndex) {
		return items.remove(itemIndex);
	}

	public void deleteItem(int itemIndex) {
		items.remove(itemIndex);
	}
}
