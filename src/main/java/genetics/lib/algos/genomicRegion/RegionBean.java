/*
 * Attaches one data item to a Region's start and stop so interval trees can hold it.
 */
package genetics.lib.algos.genomicRegion;

import genetics.lib.data.roi.Region;

public class RegionBean<E> extends Region {
	E data;
	public RegionBean(int start, int stop, E data) {
		super(start, stop);
		this.data = data;
	}
}
