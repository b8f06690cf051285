package genetics.lib.data.alignments.filters;

import genetics.lib.data.alignments.AlignedRead;
import genetics.lib.resources.variants.data.VariantGensearch;
import genetics.lib.tools.variants.HGVSDNA;

/**
 * Filter returning all alignments which hold a certain given variant.
 */
public class VariantSequenceFilter implements ReadFilter {

	/* Listed variant for all reads to have or not have */
	private final VariantGensearch variant;

	/* Offset this filter handles with, to adapt to the viewed region */
	private final int offset;

	/*
	 * True means, that the variant should not occurs at the specified position
	 * of the read alignment.
	 */
	private boolean inverted = false;

	/**
	 * Creates a new variant sequence filter, which compares the reads with a
	 * given variant.
	 * 
	 * @param variant
	 *            variant object with start position/base reality
	 * @param offset
	 *            offset to add to the variant positions to adjust them to the
	 *            viewed reference
	 */
	public VariantSequenceFilter(final VariantGensearch variant, final int offset) {
		this.variant = variant;
		this.offset = offset;
	}

	@Override
	public boolean isValid(final AlignedRead read) {
		// The window is half-open, [start + offset, stop + offset). Reads not covering the variant
		// fail, even when the filter is inverted.
		if (variant.getPosition() >= (read.getStart() + offset)
				&& variant.getPosition() < (read.getStop() + offset)) {
			// Example: variant at 1050, read start 1000, offset 20 gives array index 30.
			final int readPos = variant.getPosition() - read.getStart()
					- offset;
			// Only the first character of the variant's reality string is compared with the
			// aligned base.
			if (read.getAlignedSequenceArray()[readPos] == variant.getReality()
					.charAt(0)) {
				return !inverted;
			} else {
				return inverted;
			}
		} else {
			return false;
		}
	}

	/**
	 * Toggles whether the filter returns the reads with or without the variant.
	 */
	public void invertFilter() {
		// Calling this twice restores the original behaviour.
		inverted = !inverted;
	}

	@Override
	public String getName() {
		return "Variant filter";
	}

	@Override
	public String getConfigName() {
		// Unlike other filters, the name is non-null even though there is no option to set.
		return "Variant filter";
	}

	@Override
	public void setConfigOption(String value) throws Exception {
		// no option to be set.
	}

	@Override
	public String getConfigOption() {
		return null; // no option
	}

	@Override
	public String getCurrentName() {
		if (this.inverted)
			return "Inverted filter on " + HGVSDNA.getGenomicName(variant);
		else
			return "Filter on " + HGVSDNA.getGenomicName(variant);
	}

}
