package genetics.lib.data.reference;

import genetics.lib.data.DataSource;

/**
 * A reference sequence addressed by position. Positions start at getStart() and every stop is
 * exclusive, so getRandomSequence(start, start + 3) gives three bases.
 */
public interface Reference extends DataSource
{
	/**
	 * Loads the region from start to stop so that getRegionSequence and getSequence can serve it.
	 */
	public void loadRegion(int start, int stop);

	/**
	 * Releases the loaded region.
	 */
	public void unloadRegion();

	/**
	 * @return the sequence of the region set by loadRegion
	 */
	public String getRegionSequence();

	/**
	 * @return the sequence from start to stop out of the loaded data
	 */
	public String getSequence(int start, int stop);

	/**
	 * @return the sequence from start to stop, read wherever it lies
	 */
	public String getRandomSequence(int start, int stop);

	/**
	 * @return the number of bases
	 */
	public int getLength();

	/**
	 * @return the position of the first base
	 */
	public int getStart();

	/**
	 * Sets how many bases are cached on either side of a loaded region.
	 */
	public void setMargin(int margin);

	/**
	 * When set, the cache margin is placed only after a loaded region.
	 */
	public void setForwardCacheOnly(boolean forward);
}
