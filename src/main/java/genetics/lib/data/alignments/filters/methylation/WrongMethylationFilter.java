/*
 * Accepts a read by its share of non-CpG methylation, which is computed on every call from the
 * reference and the read, using the controller's current reverse setting. A flag fixed at
 * construction makes the limit either a minimum or a maximum. The limit starts at 0.5 and can be
 * read and set as text through the config methods. The display names follow the same flag.
 */
package genetics.lib.data.alignments.filters.methylation;

import genetics.apps.visualization.viewer.controller.ViewerController;
import genetics.lib.algos.methylation.MethylationTools;
import genetics.lib.data.alignments.AlignedRead;
import genetics.lib.data.alignments.filters.ReadFilter;
import genetics.lib.data.reference.Reference;
import genetics.lib.tools.Utils;

/**
 * Filter checking the methylation level of non CpG motifs.
 */
public class WrongMethylationFilter implements ReadFilter {

	/**
	 * True makes the limit a minimum (keep reads at or above it); false makes it a maximum.
	 */
	private final boolean upper;

	private final Reference reference;

	private final ViewerController controller;

	private double percentageLimit = 0.5;

	public WrongMethylationFilter(final Reference reference,
			final boolean upper, final ViewerController controller) {
		this.reference = reference;
		this.upper = upper;
		this.controller = controller;
	}

	@Override
	public boolean isValid(final AlignedRead read) {
		// The status is recomputed on each check, so a change to the controller's reverse state
		// applies to the next read without creating a new filter.
		final MethylationTools.MethylationInfoBean meth = MethylationTools.getMethylationStatus(
				reference, read, controller.isReverse());
		final double percentage = meth.getWrongMethylationPercentage();

		// Both branches include the limit, so with 0.5 a read at exactly 0.5 passes both the
		// minimum and the maximum variant.
		if (upper)
			return percentage >= percentageLimit;
		else
			return percentage <= percentageLimit;
	}

	@Override
	public String getName() {
		if (upper)
			return "At least X% non CpG methylation";
		else
			return "At most X% non CpG methylation";
	}

	@Override
	public String getConfigName() {
		if (upper)
			return "Minimum non CpG methylation";
		else
			return "Maximum non CpG  methylation";
	}

	@Override
	public void setConfigOption(String value) throws Exception {
		percentageLimit = Utils.parseDouble(value, 0.5);
	}

	@Override
	public String getConfigOption() {
		return percentageLimit + "";
	}

	@Override
	public String getCurrentName() {
		if (upper)
			return "At least " + Utils.probabilityString(percentageLimit)
					+ " non CpG methylation";
		else
			return "At most " + Utils.probabilityString(percentageLimit)
					+ " non CpG methylation";
	}

}
