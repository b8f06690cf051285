package genetics.lib.data.annotations.bed;

import genetics.lib.data.roi.RegionOfInterest;
import genetics.lib.resources.genome.Chromosome;

/**
 * One line of a BED file as a region of interest. Its subregions are the blocks of the line, or
 * the line itself when it has no blocks.
 */
public class BedRegionGroup extends RegionOfInterest<BedRegion> {
	public BedRegionGroup(int start, int stop, String name, Chromosome chromosome) {
		super(start, stop, name, chromosome, null);
	}
}
