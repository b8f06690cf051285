/*
 * Two score statistics compare the summed values of a disease group with those of a control group,
 * each scaled by the ratio of group sizes; both use the private sum helper.
 */
package genetics.lib.algos.statistics;

public class WaldTest {
	private static double sum(final double[] values) {
		double total = 0;
		for (final double val : values) {
			total += val;
		}
		return total;
	}

	/**
	 * Computes (Sd - r*Sc) / sqrt(r*(Sd + Sc)) with r = disease count / control count. For
	 * example, disease {3,5} and control {2,2,2,2} give r 0.5, top 8 - 4 = 4, bottom sqrt(8) ≈
	 * 2.83 and a result of ≈ 1.41.
	 */
	public static double waldTest(final double[] disease, final double[] control) {
		final double ratio = (double) disease.length / (double) control.length;
		final double sumDisease = sum(disease);
		final double sumControl = sum(control);
		final double top = sumDisease - (ratio * sumControl);
		final double bottom = Math.sqrt(ratio * (sumDisease + sumControl));
		return top / bottom;
	}

	/**
	 * Divides the log of the ratio of group means by sqrt((2 + r + 1/r) / (Sd + Sc)), so equal
	 * means give 0 whatever the group sizes.
	 */
	public static double waldLogTest(final double[] disease, final double[] control) {
		final double sumDisease = sum(disease);
		final double sumControl = sum(control);
		final double top = Math.log((sumDisease / disease.length) / (sumControl / control.length));
		final double bottomTop = 2 + ((double) disease.length / (double) control.length) + ((double) control.length / (double) disease.length);
		final double bottom = Math.sqrt(bottomTop / (sumDisease + sumControl));
		return top / bottom;
	}
}
