/*
 * Accepts a read only when its length reaches a minimum, 100 by default. The minimum can be read
 * and set as text through the config methods, and the display name includes it.
 */
package genetics.lib.data.alignments.filters.methylation;

import genetics.lib.data.alignments.AlignedRead;
import genetics.lib.data.alignments.filters.ReadFilter;
import genetics.lib.tools.Utils;

/**
 * A filter that excludes all reads smaller than a certain size.
 */
public class LengthFilter implements ReadFilter {

	private int minLength = 100;

	public LengthFilter() {

	}

	public LengthFilter(final int length) {
		minLength = length;
	}

	@Override
	public String getName() {
		return "Minimum length";
	}

	@Override
	public String getCurrentName() {
		return "Read is at least " + minLength + " bp long";
	}

	@Override
	public String getConfigName() {
		// Reuses the general filter name as the parameter label.
		return this.getName();
	}

	@Override
	public void setConfigOption(String value) throws Exception {
		minLength = Utils.parseInt(value, -1);
	}

	@Override
	public String getConfigOption() {
		return minLength + "";
	}

	@Override
	public boolean isValid(final AlignedRead read) {
		// The comparison includes the bound, so with the default of 100 a read exactly 100 long
		// passes.
		if (read.getLength() >= minLength)
			return true;
		else
			return false;
	}

}
