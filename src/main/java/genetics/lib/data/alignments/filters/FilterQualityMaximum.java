package genetics.lib.data.alignments.filters;

import genetics.lib.data.alignments.AlignedRead;
import genetics.lib.tools.Utils;

/**
 * Implementation of the ReadFilter interface checking the quality of the
 * whole read for a given maximum value.
 */
public class FilterQualityMaximum implements ReadFilter {

	/* maximum allowed phred quality */
	private int quality;

	public FilterQualityMaximum() {
		// Default upper limit of 20. Because FilterQualityMinimum also defaults to 20, enabling
		// both keeps only reads of quality exactly 20.
		quality = 20;
	}

	@Override
	public boolean isValid(AlignedRead snippet) {
		if (quality > 1) {
			// Inclusive: a read whose quality equals the limit is kept.
			return (snippet.getSequenceQuality() <= quality);
		} else {
			return (snippet.getSequenceQuality() <= quality);
		}
	}

	@Override
	public String getName() {
		return "Maximum quality filter";
	}

	@Override
	public String getConfigName() {
		return "Maximum quality";
	}

	@Override
	public void setConfigOption(String value) throws Exception {
		quality = Utils.parseInt(value, 20);
	}

	@Override
	public String getConfigOption() {
		return quality + "";
	}

	@Override
	public String getCurrentName() {
		return "Maximum " + quality + " quality filter";
	}

}
