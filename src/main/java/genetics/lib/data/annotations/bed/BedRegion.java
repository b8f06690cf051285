package genetics.lib.data.annotations.bed;

import genetics.lib.data.roi.Region;

/**
 * One region of a BED line: the whole line or one of its blocks.
 */
public class BedRegion extends Region {
	public BedRegion(int start, int stop, String name) {
		super(start, stop, name);
	}
}
