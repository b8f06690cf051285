package genetics.lib.tools;

import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * A set that keeps only the most recently added elements. Once it holds its capacity, adding a
 * new element drops the oldest one. Not synchronized.
 */
public class PileSet<E> {

	private final int capacity;

	private final LinkedHashSet<E> elements = new LinkedHashSet<E>();

	/**
	 * @param capacity largest number of elements kept
	 */
	public PileSet(int capacity) {
		this.capacity = capacity;
	}

	/**
	 * Adds the element as the newest one. An element already present moves to the top instead of
	 * being stored twice.
	 */
	public void add(E element) {
		elements.remove(element);
		elements.add(element);
		while (elements.size() > capacity) {
			Iterator<E> oldest = elements.iterator();
			oldest.next();
			oldest.remove();
		}
	}

	public boolean contains(E element) {
		return elements.contains(element);
	}
}
