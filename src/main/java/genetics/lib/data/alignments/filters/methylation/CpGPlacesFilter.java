package genetics.lib.data.alignments.filters.methylation;

import genetics.apps.visualization.viewer.controller.interfaces.GenomeView;
import genetics.lib.algos.methylation.MethylationTools;
import genetics.lib.data.alignments.AlignedRead;
import genetics.lib.data.alignments.filters.ReadFilter;
import genetics.lib.data.reference.Reference;
import genetics.lib.tools.Utils;

/**
 * Filter to keep only reads which contain a given amount of CpG methylation
 * places.
 */
public class CpGPlacesFilter implements ReadFilter {

	/**
	 * True makes this a minimum filter ("at least"), false a maximum filter.
	 */
	private final boolean upper;

	private final Reference reference;

	private final GenomeView view;

	/**
	 * Default limit of 5 places, also used by setConfigOption.
	 */
	private int cpgLimit = 5;

	/**
	 * Creates a new filter checking for a minimal or maximum amount of CpG
	 * methylation places on reads.
	 * 
	 * @param reference
	 *            reference to extract sequence from for comparison
	 * @param upper
	 *            defines filter as minimum or maximum
	 * @param view
	 *            view telling whether the reads are shown reversed
	 */
	public CpGPlacesFilter(final Reference reference, final boolean upper,
			final GenomeView view) {
		this.reference = reference;
		this.upper = upper;
		this.view = view;
	}

	@Override
	public boolean isValid(final AlignedRead read) {
		// The methylation status is recomputed on every call, using the orientation the view
		// reports at that moment.
		final MethylationTools.MethylationInfoBean meth = MethylationTools.getMethylationStatus(
				reference, read, view.isReverse());
		if (upper) {
			// Both comparisons are inclusive: with the limit 5, a read with exactly 5 places
			// passes the minimum and the maximum filter.
			return (cpgLimit <= meth.CpGPlaces);
		} else {
			return (cpgLimit >= meth.CpGPlaces);
		}
	}

	@Override
	public String getName() {
		if (upper)
			return "At least X CpG places on read";
		else
			return "At most X places on read";
	}

	@Override
	public String getConfigName() {
		if (upper)
			return "Minimum CpG places";
		else
			return "Maximum CpG places";
	}

	@Override
	public void setConfigOption(String value) throws Exception {
		// The limit is read from text, and getConfigOption returns it in the same form.
		cpgLimit = Utils.parseInt(value, 5);
	}

	@Override
	public String getConfigOption() {
		return cpgLimit + "";
	}

	@Override
	public String getCurrentName() {
		if (upper)
			return "At least " + cpgLimit + " CpG places on read";
		else
			return "At most " + cpgLimit + " CpG places on read";
	}

}
