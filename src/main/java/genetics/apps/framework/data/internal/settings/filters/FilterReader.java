/*
 * Declares the source of a saved list of variant filters.
 */
package genetics.apps.framework.data.internal.settings.filters;

import genetics.lib.tools.variants.VariantFilter;

import java.util.List;

public interface FilterReader {
	public List<VariantFilter> getFilters();
}
