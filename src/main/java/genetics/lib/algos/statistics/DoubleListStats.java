package genetics.lib.algos.statistics;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

import java.util.List;

/**
 * Descriptive statistics (median, quartiles, extremes and average) of a list of values. The
 * values are copied, so later changes of the list are not reflected.
 */
public class DoubleListStats {
	private final DescriptiveStatistics stats;

	/**
	 * @param values Values to describe
	 */
	public DoubleListStats(List<Double> values) {
		stats = new DescriptiveStatistics();
		for (Double value : values) {
			stats.addValue(value);
		}
	}

	/**
	 * @param values Values to describe
	 */
	public DoubleListStats(double[] values) {
		stats = new DescriptiveStatistics(values);
	}

	/**
	 * @return Median, NaN for no values
	 */
	public double getMedian() {
		return stats.getPercentile(50);
	}

	/**
	 * @return First quartile, NaN for no values
	 */
	public double getQ1() {
		return stats.getPercentile(25);
	}

	/**
	 * @return Third quartile, NaN for no values
	 */
	public double getQ3() {
		return stats.getPercentile(75);
	}

	/**
	 * @return Smallest value, NaN for no values
	 */
	public double getMin() {
		return stats.getMin();
	}

	/**
	 * @return Largest value, NaN for no values
	 */
	public double getMax() {
		return stats.getMax();
	}

	/**
	 * @return Arithmetic mean, NaN for no values
	 */
	public double getAverage() {
		return stats.getMean();
	}
}
