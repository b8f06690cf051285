package genetics.lib.algos.statistics;

import org.apache.commons.math3.stat.inference.ChiSquareTest;

/**
 * Pearson's chi-square test of independence on a 2x2 table, suited for large counts.
 */
public class ChiSquare implements StatisticalTest {

	/**
	 * A table with an empty row or column carries no evidence of a difference and gives 1.
	 */
	@Override
	public double isEqual(int val1A, int val2A, int val1B, int val2B) {
		if (val1A + val2A == 0 || val1B + val2B == 0 || val1A + val1B == 0 || val2A + val2B == 0) {
			return 1;
		}
		final ChiSquareTest test = new ChiSquareTest();
		return test.chiSquareTest(new long[][] { { val1A, val2A }, { val1B, val2B } });
	}
}
