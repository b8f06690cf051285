package genetics.lib.data.alignments.filters;

import genetics.lib.data.alignments.AlignedRead;

/**
 * Keeps only snippets which have no stored friend start, i.e. removes all
 * paired reads.
 */
public class FilterPaired implements ReadFilter {

	@Override
	public boolean isValid(final AlignedRead snippet) {
		// Only a friend start of exactly -1 passes. FilterUnpaired needs values >= 0, so a value
		// below -1 fails both filters.
		return (snippet.getFriendStart() == -1);
	}

	@Override
	public String getName() {
		return "Filter paired reads";
	}

	/**
	 * No parameter; any value given to setConfigOption is ignored.
	 */
	@Override
	public String getConfigName() {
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
