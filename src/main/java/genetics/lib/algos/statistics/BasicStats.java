package genetics.lib.algos.statistics;

/**
 * Collects integer values in a histogram covering a fixed range, so that any number of values can
 * be added without keeping them. Values outside the range are counted at the nearest bound.
 */
public class BasicStats {
	private final int min;
	private final long[] counts;
	private long total = 0;

	/**
	 * @param min Smallest value of the histogram
	 * @param max Largest value of the histogram
	 */
	public BasicStats(int min, int max) {
		this.min = min;
		this.counts = new long[Math.max(1, max - min + 1)];
	}

	/**
	 * Adds one value
	 * 
	 * @param value Value to add
	 */
	public void addValue(int value) {
		int index = Math.max(0, Math.min(counts.length - 1, value - min));
		counts[index]++;
		total++;
	}

	/**
	 * For an even number of values, the median is the mean of the two middle values.
	 * 
	 * @return Median of all added values, NaN if none was added
	 */
	public double getMedian() {
		if (total == 0) {
			return Double.NaN;
		}
		// zero-based ranks of the two middle values (equal for an odd number of values)
		long lowerRank = (total - 1) / 2;
		long upperRank = total / 2;
		int lower = getValueAtRank(lowerRank);
		int upper = getValueAtRank(upperRank);
		return (lower + upper) / 2.0;
	}

	/**
	 * @param rank Zero-based rank in the sorted values
	 * @return Value at this rank
	 */
	private int getValueAtRank(long rank) {
		long seen = 0;
		for (int i = 0; i < counts.length; i++) {
			seen += counts[i];
			if (seen > rank) {
				return min + i;
			}
		}
		return min + counts.length - 1;
	}
}
