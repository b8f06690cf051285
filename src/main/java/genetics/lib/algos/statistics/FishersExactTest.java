package genetics.lib.algos.statistics;

import org.apache.commons.math3.distribution.HypergeometricDistribution;

/**
 * Two-sided Fisher's exact test on a 2x2 table, suited for small counts.
 */
public class FishersExactTest implements StatisticalTest {
	/** Relative tolerance when comparing table probabilities with the observed one */
	private static final double TOLERANCE = 1e-7;

	/**
	 * Sums the probabilities of all tables with the same margins that are at most as likely as
	 * the observed table.
	 */
	@Override
	public double isEqual(int val1A, int val2A, int val1B, int val2B) {
		final int total = val1A + val2A + val1B + val2B;
		final int rowA = val1A + val2A;
		final int column1 = val1A + val1B;
		if (total == 0) {
			return 1;
		}
		// number of class 1 counts in group A follows a hypergeometric distribution
		final HypergeometricDistribution distribution = new HypergeometricDistribution(null, total, column1, rowA);
		final double observed = distribution.probability(val1A);
		final int min = Math.max(0, rowA + column1 - total);
		final int max = Math.min(rowA, column1);
		double pValue = 0;
		for (int k = min; k <= max; k++) {
			final double probability = distribution.probability(k);
			if (probability <= observed * (1 + TOLERANCE)) {
				pValue += probability;
			}
		}
		return Math.min(1, pValue);
	}
}
