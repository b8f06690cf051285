package genetics.lib.data.alignments.filters;

import genetics.lib.data.alignments.AlignedRead;

/**
 * Filter interface for aligned reads. Implementations may check for features
 * like methylation status. The general settings of this class may be
 * configured, as well as controlled by a graphical representation.
 */
public interface ReadFilter {

	/**
	 * Compares a given read with the filter.
	 * 
	 * @param snippet
	 *            read to check if it fits in the filter.
	 * @return true if the read occurs in the filter
	 */
	public boolean isValid(final AlignedRead snippet);

	/**
	 * Returns the name of the filter. This should be the general name of all
	 * similar filters.
	 * 
	 * @return the name of the filter.
	 */
	public String getName();

	/**
	 * Gets the concrete name of this filter. This could be a static name or a
	 * dynamic representation depending on the current configuration.
	 * 
	 * @return descriptive name for this filter
	 */
	public String getCurrentName();

	/**
	 * Returns the name of the used parameters. For some filters it may be
	 * useful to have parameters to keep e.g. the minimum quality. Those should
	 * be named in this method.
	 * 
	 * @return the parameter name of the filter or null if there is no parameter
	 */
	public String getConfigName();

	/**
	 * Sets the configuration/parameters of this method.
	 * 
	 * @param value
	 *            configuration value to set for this filter.
	 * @throws Exception
	 *             if value does not fit the filter parameter
	 */
	public void setConfigOption(String value) throws Exception;

	/**
	 * Returns the configuration value of this filter.
	 * 
	 * @return config value for this filter
	 */
	public String getConfigOption();
}
