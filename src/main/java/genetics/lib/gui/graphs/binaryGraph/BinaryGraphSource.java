package genetics.lib.gui.graphs.binaryGraph;

/**
 * Source of the values of a binary graph. A region is loaded first and can then be read as an
 * array of data points.
 */
public interface BinaryGraphSource {

	/**
	 * Loads the values of the region.
	 * 
	 * @param start
	 *            first base of the region
	 * @param end
	 *            end of the region, not before start
	 */
	void loadRegion(int start, int end);

	/**
	 * Loads the last requested region again.
	 */
	void reloadRegion();

	/**
	 * @return the data points of the loaded region, null if none was loaded
	 */
	int[] getRegion();

	/**
	 * @return length in bases of the last requested region
	 */
	int getRegionLength();

	/**
	 * @return true if the source can deliver data
	 */
	boolean isReady();

	/**
	 * @return name of the source, shown with the graph
	 */
	String getName();

	/**
	 * @param x
	 *            number of data points a region is divided into, -1 for one data point per base
	 */
	void setResolution(int x);

	/**
	 * @param enabled
	 *            whether the source is displayed and loads data
	 */
	void setEnabled(boolean enabled);

	/**
	 * @return total length of the source, -1 if not known
	 */
	long getLength();

	/**
	 * Releases the resources of the source.
	 */
	void close();
}
