package genetics.lib.data.alignments.filters;

import genetics.lib.data.alignments.AlignedRead;
import genetics.lib.tools.Utils;

/**
 * Filter class checking for the amount of skipped bases in an aligned read. It
 * is decided by a maximum percentage of alignment gaps being allowed by a
 * read's actual length.
 */
public class FilterSkippedReads implements ReadFilter {

	/* Maximum unmapped amount of sequences bases */
	private double max;

	/**
	 * Creates a new filter with maximum skipped of 100%.
	 */
	public FilterSkippedReads() {
		this(1d);
	}

	public FilterSkippedReads(final double maxSkipped) {
		max = maxSkipped;
	}

	@Override
	public boolean isValid(AlignedRead snippet) {
		// A limit of 1.0 accepts every read without measuring the spans.
		if (max == 1.0)
			return true;

		// The read span is stop - start, while the mapped span below counts both ends (+1).
		final double length = snippet.getStop() - snippet.getStart();
		final double realLength = snippet.getMappedStop()
				- snippet.getMappedStart() + 1;
		// Example: max 0.25, span 100, mapped span 70 gives 0.7 < 0.75, so the read is rejected.
		return (realLength / length >= (1 - max));
	}

	@Override
	public String getName() {
		return "Maximum skipped bases";
	}

	@Override
	public String getConfigName() {
		return "Maximum skipped";
	}

	@Override
	public void setConfigOption(String value) throws Exception {
		max = Utils.parseDouble(value, 1.0);
	}

	@Override
	public String getConfigOption() {
		return max + "";
	}

	@Override
	public String getCurrentName() {
		return "Maximum " + Utils.probabilityString(max) + " skipped bases";
	}

}
