/*
 * Declares a closeable sink that receives a list of variant filters.
 */
package genetics.apps.framework.data.internal.settings.filters;

import genetics.lib.tools.variants.VariantFilter;

import java.io.Closeable;
import java.util.List;

public interface FilterWriter extends Closeable {

	public void setFilters(List<VariantFilter> filters);
}
