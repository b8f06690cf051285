/*
 * Keeps a running integer count for each distinct element in a HashMap.
 */
package genetics.lib.algos.statistics;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ElementCounter<E> {
	private final Map<E, Integer> counter;

	public ElementCounter() {
		counter = new HashMap<E, Integer>();
	}

	/**
	 * A missing key starts at zero, so the first call stores count itself, and a negative count
	 * lowers the total.
	 */
	public void addValue(final E name, final int count) {
		if (!counter.containsKey(name)) {
			counter.put(name, 0);
		}
		counter.put(name, counter.get(name) + count);
	}

	public Set<E> getElements() {
		return counter.keySet();
	}

	/**
	 * An element never added reads as zero, not null.
	 */
	public int getElementCount(final E name) {
		if (!counter.containsKey(name)) {
			return 0;
		}
		return counter.get(name);
	}

	public int getUniques() {
		return counter.size();
	}
}
