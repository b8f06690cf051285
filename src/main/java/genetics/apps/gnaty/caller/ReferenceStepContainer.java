package genetics.apps.gnaty.caller;

import genetics.lib.data.alignments.Quality;

/**
 * Helper class to pass one block of base calls from the read collector to the next stage (the
 * reference reader or the coverage collector). A zero-length array of containers is the end
 * marker of such a queue.
 */
public class ReferenceStepContainer {
	/** Base calls of the block, one entry per position; uncovered positions are null */
	private final Quality[] qualities;
	/** Position on which this block begins */
	private final int start;
	/** Position after the last base of this block */
	private final int stop;

	/**
	 * Creates a new container
	 * 
	 * @param qualities Base calls for each position of the block
	 * @param start First position of the block
	 * @param stop Position after the last base of the block
	 */
	public ReferenceStepContainer(Quality[] qualities, int start, int stop) {
		// The array is stored as given, not copied.
		this.qualities = qualities;
		this.start = start;
		this.stop = stop;
	}

	/**
	 * @return Base calls of the block, index 0 belongs to {@link #getStart()}
	 */
	public Quality[] getQuality() {
		return qualities;
	}

	/**
	 * @return First position of the block
	 */
	public int getStart() {
		return start;
	}

	/**
	 * @return Position after the last base of the block (exclusive)
	 */
	public int getStop() {
		return stop;
	}
}
