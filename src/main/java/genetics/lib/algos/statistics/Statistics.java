/*
 * Static helpers for counts and probabilities: binomial terms built on a double combination count,
 * a chi-square check of a coverage and allele split against a fixed 2% error split, and a chooser
 * between Fisher's exact and chi-square testing. getProbability and artefactProbabilityHomozygous
 * both go through getTest, so its threshold of 200 applies to the sum of all four cells they pass.
 */
package genetics.lib.algos.statistics;

import org.apache.commons.math3.stat.inference.ChiSquareTest;

public class Statistics {
	public static final double PRIOR = 0.02;

	/**
	 * Sums 1/i for i from 1 to n-1 by starting at 1 and adding terms from 2 upward. For n = 4 that
	 * is 1 + 1/2 + 1/3 ≈ 1.833, and any n of 2 or less returns 1.
	 */
	public static double getWattersonFactor(final int n) {
		double value = 1;
		for (int i = 2; i < n; i++) {
			value += 1.0 / i;
		}
		return value;
	}

	/**
	 * Adds binomialProbability for every i from success up to samples, giving P(X >= success); a
	 * success above samples skips the loop and returns 0.
	 */
	public static double cumulativeBinomialProbability(final int samples, final int success, final double probability) {
		double total = 0;
		for (int i = success; i <= samples; i++) {
			final double temp = binomialProbability(samples, i, probability);
			total += temp;
		}
		return total;
	}

	public static double binomialProbability(final int samples, final int success, final double probability) {
		double temp = Statistics.combinationsDouble(samples, success);
		temp *= Math.pow(probability, success);
		temp *= Math.pow(1 - probability, samples - success);
		return temp;
	}

	/**
	 * Each factor is multiplied and then divided in turn, so every intermediate value is a whole
	 * binomial coefficient. For example, C(5,2) is 4/1 = 4, then 4*5/2 gives 10.
	 */
	public static long combinations(final int n, final int k) {
		long coeff = 1;
		for (int i = 1; i <= k; i++) {
			coeff = coeff * (n - k + i) / i;
		}
		return coeff;
	}

	/**
	 * Runs the same multiply-then-divide loop as combinations but in double, so a large n gives an
	 * approximate value rather than overflowing a long; binomialProbability uses this version.
	 */
	private static double combinationsDouble(final int n, final int k) {
		double coeff = 1;
		for (int i = 1; i <= k; i++) {
			coeff = coeff * (n - k + i) / i;
		}
		return coeff;
	}

	public static double chiSquareBase(final int cov, final int freq) {
		final ChiSquareTest test = new ChiSquareTest();
		final int read2 = freq;
		final int read1 = cov - read2;

		// The expected error-allele count is cov * PRIOR truncated toward zero, so cov 120 gives 2
		// and 118 others, and any cov below 50 gives 0.
		final int errorAllele = (int) (cov * PRIOR);
		final int errorOthers = cov - errorAllele;

		return test.chiSquareTest(new long[][] { { read1, read2 }, { errorOthers, errorAllele } });
	}

	/**
	 * Totals under 200 get FishersExactTest and larger totals get ChiSquare.
	 */
	private static StatisticalTest getTest(final int cov) {
		if (cov < 200) {
			return new FishersExactTest();
		}
		return new ChiSquare();
	}

	public static double getProbability(final int val1A, final int val2A, final int val1B, final int val2B) {
		final StatisticalTest test = getTest(val1A + val2A + val1B + val2B);
		return test.isEqual(val1A, val2A, val1B, val2B);
	}

	/**
	 * Both the expected pair and the observed pair sum to cov, so the total passed to getTest is 2
	 * * cov and the Fisher path is taken for cov below 100.
	 */
	public static double artefactProbabilityHomozygous(final int cov, final int freq) {
		final int expectedA = (int) (cov * PRIOR);
		final int expectedB = cov - expectedA;
		final int actualA = freq;
		final int actualB = cov - freq;

		final StatisticalTest test = getTest(expectedA + expectedB + actualA + actualB);
		return test.isEqual(expectedA, expectedB, actualA, actualB);
	}
}
