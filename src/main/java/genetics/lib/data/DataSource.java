package genetics.lib.data;

/**
 * A source of data, such as genes, variants, alignments or a reference, that is opened, checked
 * for readiness and released.
 */
public interface DataSource {
	/**
	 * @return true when the data can be read
	 */
	public boolean isReady();

	/**
	 * @return a name for the kind of source
	 */
	public String getName();

	/**
	 * Releases the underlying data.
	 */
	public void close();
}
