package genetics.lib.data.alignments.filters;

import genetics.apps.visualization.viewer.controller.ViewerController;
import genetics.lib.data.alignments.AlignedRead;
import genetics.lib.data.alignments.filters.methylation.CpGPlacesFilter;
import genetics.lib.data.alignments.filters.methylation.LengthFilter;
import genetics.lib.data.alignments.filters.methylation.MethylationFilter;
import genetics.lib.data.alignments.filters.methylation.WrongMethylationFilter;
import genetics.lib.data.reference.Reference;
import genetics.lib.data.sequences.SequencingType;

import java.util.ArrayList;

/**
 * Collection of different read filters for a viewer. The filters can be
 * enabled/disabled at runtime.
 */
public class FilterCollection {

	/* List of all available/configured filters. */
	private ArrayList<ReadFilter> filterList;

	/* Flag whether a filter should be used or not. */
	private ArrayList<Boolean> active;

	/**
	 * Creates a new collection of filters for a viewer. Several often used
	 * filters are added. Depending on the type for the sequences, some
	 * additional filters are offered. All filters start inactive.
	 * 
	 * @param view
	 *            viewer instance to which the filter list belongs
	 * @param reference
	 *            reference within the viewer to create methylation filters
	 * @param dataType
	 *            type of the alignments while certain filters hold other
	 *            parameters than "only min/max" comparison
	 */
	public FilterCollection(final ViewerController view, final Reference reference,
			final SequencingType dataType) {
		// The list order is the index that setActive and getFilter use, and it is the order in
		// which isValid queries the filters. Indices 0 to 3 are always the quality and pairing
		// filters.
		filterList = new ArrayList<ReadFilter>();
		filterList.add(new FilterQualityMaximum());
		filterList.add(new FilterQualityMinimum());
		filterList.add(new FilterUnpaired());
		filterList.add(new FilterPaired());

		// Only methylation data gets the six extra filters, so the collection has 10 entries for
		// DNA_Meth and 4 otherwise.
		if (dataType == SequencingType.DNA_Meth) {
			filterList.add(new MethylationFilter(reference, true, view));
			filterList.add(new MethylationFilter(reference, false, view));
			filterList.add(new WrongMethylationFilter(reference, true, view));
			filterList.add(new WrongMethylationFilter(reference, false, view));
			filterList.add(new CpGPlacesFilter(reference, true, view));
			filterList.add(new LengthFilter());
		}
		// Runs parallel to filterList: entry i switches filter i. Both lists must stay the same
		// size.
		active = new ArrayList<Boolean>();
		for (int i = 0; i < filterList.size(); i++) {
			active.add(Boolean.valueOf(false));
		}
	}

	/**
	 * Checks, whether a snippet is valid with respect to all active filters in
	 * this list. If a only single filter disapproves a snippet, no other
	 * filters are queried. This way the filter should start with the cheapest
	 * operations first (e.g. simple quality check) and end with more complicated
	 * ones (e.g. methylation checks).
	 * 
	 * @param snippet
	 *            the read to check for
	 * @return true if all filters are satisfied
	 */
	public boolean isValid(final AlignedRead snippet) {
		// Inactive filters are skipped without being queried. With none active, every read passes.
		for (int i = 0; i < filterList.size(); i++) {
			final ReadFilter filter = filterList.get(i);
			if (active.get(i) && !filter.isValid(snippet))
				return false;
		}

		return true;
	}

	/**
	 * Creates an array of all filters which are currently active.
	 * 
	 * @return array of active filters
	 */
	public ReadFilter[] getActiveFilters() {
		// First pass sizes the array; the second fills it in list order. The result is empty when
		// nothing is active.
		int activeCount = 0;
		for (final boolean isActive : active) {
			if (isActive)
				activeCount++;
		}
		int index = 0;
		final ReadFilter[] filters = new ReadFilter[activeCount];
		for (int i = 0; i < filterList.size(); i++) {
			final ReadFilter filter = filterList.get(i);
			if (active.get(i))
				filters[index++] = filter;
		}
		return filters;
	}

	/**
	 * Sets the active state for a filter with given index. The enabled filters
	 * are always used for the isValid method.
	 * 
	 * @param index
	 *            filter index to change the active state
	 * @param active
	 *            true if the filter shall be active
	 */
	public void setActive(final int index, final boolean active) {
		// Only flips the flag. An index outside 0 to getFiltersCount() - 1 makes ArrayList.set
		// throw IndexOutOfBoundsException.
		this.active.set(index, active);
	}

	/**
	 * Returns the amount of filters currently in the collection.
	 * 
	 * @return number of filters
	 */
	public int getFiltersCount() {
		return this.filterList.size();
	}

	/**
	 * Returns the read filter at the given index of the filter list.
	 * 
	 * @param index
	 *            filter index to return
	 * @return read filter implementation at the given index
	 */
	public ReadFilter getFilter(final int index) {
		return this.filterList.get(index);
	}
}
