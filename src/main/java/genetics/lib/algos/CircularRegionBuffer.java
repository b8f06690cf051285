package genetics.lib.algos;

/**
 * Buffer holding one element per position of a window that slides along a sequence. The window
 * runs from the start position (inclusive) to the end position (exclusive). Elements are kept in
 * a ring, so removing positions at the start and adding positions at the end does not move any
 * element. The ring is enlarged when the window grows beyond its capacity.
 *
 * @param <E> type of the element stored per position
 */
public class CircularRegionBuffer<E> {
	/** Ring holding the elements of the window */
	private Object[] data;
	/** Index in the ring of the element at the start position */
	private int head = 0;
	/** Number of positions in the window */
	private int size = 0;
	/** First position of the window */
	private int startPosition;
	/** Start position the buffer was created with, restored by {@link #reset()} */
	private final int initialStartPosition;

	/**
	 * Creates an empty buffer whose window starts at the given position
	 * 
	 * @param capacity Initial number of positions the ring can hold before it is enlarged
	 * @param startPosition First position of the window
	 */
	public CircularRegionBuffer(int capacity, int startPosition) {
		this.data = new Object[Math.max(1, capacity)];
		this.startPosition = startPosition;
		this.initialStartPosition = startPosition;
	}

	/**
	 * @return First position of the window
	 */
	public int getStartPosition() {
		return startPosition;
	}

	/**
	 * @return Position after the last position of the window
	 */
	public int getEndPosition() {
		return startPosition + size;
	}

	/**
	 * Returns the element stored at the given position
	 * 
	 * @param position Position inside the window
	 * @return Element at this position (null if none was set)
	 */
	@SuppressWarnings("unchecked")
	public E get(int position) {
		return (E) data[index(position)];
	}

	/**
	 * Stores an element at the given position
	 * 
	 * @param position Position inside the window
	 * @param element Element to store (may be null)
	 */
	public void set(int position, E element) {
		data[index(position)] = element;
	}

	/**
	 * Adds the given number of positions at the end of the window. The new positions hold no
	 * element.
	 * 
	 * @param length Number of positions to add
	 */
	public void expand(int length) {
		if (length <= 0) {
			return;
		}
		ensureCapacity(size + length);
		for (int i = size; i < size + length; i++) {
			data[(head + i) % data.length] = null;
		}
		size += length;
	}

	/**
	 * Removes the given number of positions from the start of the window, which moves the start
	 * position forward by this amount.
	 * 
	 * @param length Number of positions to remove
	 */
	public void remove(int length) {
		if (length <= 0) {
			return;
		}
		int removed = Math.min(length, size);
		for (int i = 0; i < removed; i++) {
			data[(head + i) % data.length] = null;
		}
		head = (head + removed) % data.length;
		size -= removed;
		startPosition += length;
	}

	/**
	 * Empties the buffer and moves its window back to the start position it was created with.
	 */
	public void reset() {
		reset(initialStartPosition);
	}

	/**
	 * Empties the buffer and lets the window start at the given position
	 * 
	 * @param startPosition New first position of the window
	 */
	public void reset(int startPosition) {
		for (int i = 0; i < size; i++) {
			data[(head + i) % data.length] = null;
		}
		head = 0;
		size = 0;
		this.startPosition = startPosition;
	}

	/**
	 * Translates a position into an index of the ring
	 * 
	 * @param position Position inside the window
	 * @return Index in the ring
	 */
	private int index(int position) {
		int offset = position - startPosition;
		if (offset < 0 || offset >= size) {
			throw new IndexOutOfBoundsException("Position " + position + " outside buffer "
					+ startPosition + "-" + getEndPosition());
		}
		return (head + offset) % data.length;
	}

	/**
	 * Enlarges the ring (at least doubling it) so that it holds the given number of positions. The
	 * elements are copied in window order, so the start position is at index 0 afterwards.
	 * 
	 * @param capacity Number of positions the ring has to hold
	 */
	private void ensureCapacity(int capacity) {
		if (capacity <= data.length) {
			return;
		}
		Object[] larger = new Object[Math.max(capacity, data.length * 2)];
		for (int i = 0; i < size; i++) {
			larger[i] = data[(head + i) % data.length];
		}
		data = larger;
		head = 0;
	}
}
