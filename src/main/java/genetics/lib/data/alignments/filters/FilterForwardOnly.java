package genetics.lib.data.alignments.filters;

import genetics.lib.data.alignments.AlignedRead;

/* Class checking, if an aligned read has a forward alignment. */
/**
 * Keeps only snippets which correspond with the reference sequence without
 * having to reverse its direction.
 */
public class FilterForwardOnly implements ReadFilter {

	@Override
	public boolean isValid(AlignedRead snippet) {
		// Reads whose isForward() is true are kept; FilterReverseOnly keeps exactly the rest.
		return snippet.isForward();
	}

	@Override
	public String getName() {
		return "Remove reverse sequences";
	}

	/**
	 * Null tells callers there is no parameter, so setConfigOption ignores its value.
	 */
	@Override
	public String getConfigName() {
		return null;
	}

	@Override
	public void setConfigOption(String value) {
		// no config options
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
