package genetics.lib.data.alignments.filters;

import genetics.lib.data.alignments.AlignedRead;

/**
 * Filters all reads which are unpaired and store no friend's start. This adds
 * the filter to keep only paired reads.
 */
public class FilterUnpaired implements ReadFilter {

	@Override
	public boolean isValid(final AlignedRead snippet) {
		// Any friend start of 0 or more counts as paired, including position 0.
		return (snippet.getFriendStart() >= 0);
	}

	@Override
	public String getName() {
		return "Filter unpaired reads";
	}

	@Override
	public String getConfigName() {
		// No parameter; setConfigOption ignores its value.
		return null;
	}

	@Override
	public void setConfigOption(String value) throws Exception {
		// no options
	}

	@Override
	public String getConfigOption() {
		return null;
	}

	@Override
	public String getCurrentName() {
		return getName();
	}

}
