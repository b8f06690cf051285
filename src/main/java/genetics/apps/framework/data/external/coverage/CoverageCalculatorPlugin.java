package genetics.apps.framework.data.external.coverage;

/**
 * Coverage calculation for the alignments of a patient. The static helpers evaluate a coverage
 * histogram, an array indexed by depth that counts the positions having that depth (as collected
 * by the coverage collector of the command-line tools).
 */
public class CoverageCalculatorPlugin {

	/**
	 * Sums all bins of the histogram.
	 * 
	 * @param coverageCounter Number of positions per depth
	 * @return Number of positions counted in the histogram
	 */
	public static int getCoverageTotalCounter(int[] coverageCounter) {
		int total = 0;
		for (int count : coverageCounter) {
			total += count;
		}
		return total;
	}

	/**
	 * Reads the median depth from the histogram without sorting any values: the bins are summed up
	 * until they hold at least half of all positions. Example: counts {2, 3, 5} (total 10) give 1,
	 * since depths 0 and 1 already hold 5 of the 10 positions.
	 * 
	 * @param coverageCounter Number of positions per depth
	 * @param coverageCounterTotal Number of positions in the histogram, see
	 *            {@link #getCoverageTotalCounter(int[])}
	 * @return Median depth, 0 for an empty histogram
	 */
	public static int calculateFastMedian(int[] coverageCounter, int coverageCounterTotal) {
		long sum = 0;
		for (int depth = 0; depth < coverageCounter.length; depth++) {
			sum += coverageCounter[depth];
			// The lower median is taken when the total is even.
			if (sum > 0 && sum * 2 >= coverageCounterTotal) {
				return depth;
			}
		}
		return 0;
	}

	/**
	 * @param coverageCounter Number of positions per depth
	 * @return Depth shared by the most positions; the lowest such depth on a tie and 0 for an empty
	 *         histogram
	 */
	public static int calculateMode(int[] coverageCounter) {
		int mode = 0;
		for (int depth = 1; depth < coverageCounter.length; depth++) {
			if (coverageCounter[depth] > coverageCounter[mode]) {
				mode = depth;
			}
		}
		return mode;
	}
}
