/*
 * Stand-in for the paged drag-and-drop grid library that this package extends, which no registry
 * serves. Nothing in the app shows this grid yet; only the members its adapter uses.
 */
package zalnorix.graggableGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import zalnorix.bll.lancher.Component;

/** One page of the grid: its components in order. */
public class Page {

	private List<Component> items = new ArrayList<Component>();

	public List<Component> getItems() {
		return items;
	}

	public void setItems(List<Component> items) {
		this.items = items;
	}

	public void addItem(Component item) {
		items.add(item);
	}

	public Component getItem(int index) {
		return items.get(index);
	}

	public Component removeItem(int index) {
		return items.remove(index);
	}

	public void deleteItem(int index) {
		items.remove(index);
	}

	public void swapItems(int indexA, int indexB) {
		Collections.swap(items, indexA, indexB);
	}
}
