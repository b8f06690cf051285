package genetics.lib.data.alignments.filters;

import genetics.lib.data.alignments.AlignedRead;
import genetics.lib.tools.Utils;

/**
 * Implementation of the ReadFilter interface checking the quality of the
 * whole read for a given minimum value.
 */
public class FilterQualityMinimum implements ReadFilter {

	/* minimum phred quality allowed */
	private int quality;

	/**
	 * Creates a minimum quality filter with a phred quality of 20.
	 */
	public FilterQualityMinimum() {
		// Same default as FilterQualityMaximum, so with both enabled unchanged, only quality 20
		// passes.
		this(20);
	}

	/**
	 * Creates a new minimum quality filter with a given phred quality value.
	 * 
	 * @param phred
	 *            phred quality for the filter
	 */
	public FilterQualityMinimum(final int phred) {
		this.quality = phred;
	}

	@Override
	public boolean isValid(AlignedRead snippet) {
		// Inclusive: with the default 20, a read of quality 20 passes and one of 19 is rejected.
		return (snippet.getSequenceQuality() >= quality);
	}

	@Override
	public String getName() {
		return "Minimum quality filter";
	}

	@Override
	public String getConfigName() {
		return "Minimum quality";
	}

	@Override
	public void setConfigOption(String value) throws Exception {
		// Reads the limit from text; getConfigOption returns it in the same decimal form.
		quality = Utils.parseInt(value, 20);
	}

	@Override
	public String getConfigOption() {
		return quality + "";
	}

	@Override
	public String getCurrentName() {
		return "Minimum " + quality + " quality filter";
	}

}
