package app.settings;

import java.util.ArrayList;
import java.util.List;

/**
 * A thread-safe list whose content is taken out all at once by drain().
 */
public class DrainableList<T> {
	private List<T> items = new ArrayList<T>();

	public synchronized void add(T item) {
		items.add(item);
	}

	/**
	 * The items added so far, in order; the list is empty afterwards.
	 */
	public synchronized List<T> drain() {
		List<T> out = items;
		items = new ArrayList<T>();
		return out;
	}

	public synchronized boolean isEmpty() {
		return items.isEmpty();
	}
}
