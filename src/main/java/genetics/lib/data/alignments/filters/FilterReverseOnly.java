package genetics.lib.data.alignments.filters;

import genetics.lib.data.alignments.AlignedRead;

/**
 * Keeps only snippets which do not correspond with the reference sequence
 * without having to reverse its direction.
 */
public class FilterReverseOnly implements ReadFilter {

	@Override
	public boolean isValid(AlignedRead snippet) {
		// Exact complement of FilterForwardOnly, so enabling both rejects every read.
		return !snippet.isForward();
	}

	@Override
	public String getName() {
		return "Remove forward sequences";
	}

	@Override
	public String getConfigName() {
		// No parameter; setConfigOption below ignores any value.
		return null;
	}

	@Override
	public void setConfigOption(String value) {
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
