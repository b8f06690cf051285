package genetics.lib.data.alignments.filters.methylation;

import genetics.apps.visualization.viewer.controller.ViewerController;
import genetics.lib.algos.methylation.MethylationTools;
import genetics.lib.data.alignments.AlignedRead;
import genetics.lib.data.alignments.filters.ReadFilter;
import genetics.lib.data.reference.Reference;
import genetics.lib.tools.Utils;

/**
 * Filter class checking the methylation level of reads against a minimum or
 * maximum limit.
 */
public class MethylationFilter implements ReadFilter {

	/**
	 * True makes this a minimum filter ("at least"), false a maximum filter.
	 */
	private final boolean upper;

	private final Reference reference;

	private final ViewerController controller;

	/**
	 * The limit is compared directly with getMethylationPercentage(), so both must be on the same
	 * scale. It is shown through Utils.probabilityString.
	 */
	private double percentageLimit = 0.5;

	/**
	 * 
	 * Creates a new filter checking for the minimum or maximum methylation
	 * percentage.
	 * 
	 * @param reference
	 *            reference to extract sequence from for comparison
	 * @param upper
	 *            defines filter as minimum or maximum
	 * @param controller
	 *            controller telling whether the reads are shown reversed
	 */
	public MethylationFilter(final Reference reference, final boolean upper,
			final ViewerController controller) {
		this.reference = reference;
		this.upper = upper;
		this.controller = controller;
	}

	@Override
	public boolean isValid(final AlignedRead read) {
		// Recomputed for every read, using the orientation the controller reports at that moment.
		final MethylationTools.MethylationInfoBean meth = MethylationTools.getMethylationStatus(
				reference, read, controller.isReverse());
		final double percentage = meth.getMethylationPercentage();

		// Both bounds are inclusive: with the default 0.5, a read at exactly 0.5 passes either
		// direction.
		if (upper)
			return percentage >= percentageLimit;
		else
			return percentage <= percentageLimit;
	}

	@Override
	public String getName() {
		if (upper)
			return "At least X% methylation";
		else
			return "At most X% methylation";
	}

	@Override
	public String getConfigName() {
		if (upper)
			return "Minimum methylation";
		else
			return "Maximum methylation";
	}

	@Override
	public void setConfigOption(String value) throws Exception {
		// Reads the limit from text; getConfigOption returns it in the same decimal form.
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
					+ " methylation";
		else
			return "At most " + Utils.probabilityString(percentageLimit)
					+ " methylation";
	}
}
