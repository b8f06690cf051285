/*
 * Static helpers for region handling: one collects the regions of interest on a chromosome and
 * merges them into a single RegionGroup, and the other joins region names into one space-separated
 * string.
 */
package genetics.apps.gnaty;

import genetics.apps.framework.data.internal.roi.RegionGroupContainer;
import genetics.apps.framework.data.internal.roi.RegionsOfInterestCollectionXML;
import genetics.lib.data.roi.ROITools;
import genetics.lib.data.roi.Region;
import genetics.lib.data.roi.RegionGroup;
import genetics.lib.data.roi.RegionOfInterest;
import genetics.lib.resources.genome.Chromosome;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class GNATYTools
{
	public static final int BAM_INPUT_BUFFER = 700;

	/**
	 * Returns null when there is no manager or when the manager returns null for the chromosome,
	 * so callers must check for null.
	 */
	public static RegionGroup<Region> loadRoiRegions(RegionsOfInterestCollectionXML roiManager, Set<String> activeRegions, Chromosome chromosome)
	{
		if (roiManager != null)
		{
			List<RegionGroup<? extends Region>> filtered = new ArrayList<>();
			List<RegionOfInterest<? extends Region>> regionsOnChr = roiManager.getRegionsOnChromosome(chromosome, RegionGroupContainer.RoIType.Any,
					activeRegions);
			if (regionsOnChr != null)
			{
				// Each region is copied into a list of RegionGroup so that ROITools.mergeRegions
				// can combine them all into one group.
				for (RegionOfInterest<? extends Region> region : regionsOnChr)
					filtered.add(region);
				return ROITools.mergeRegions(filtered);
			}
		}
		return null;
	}

	public static String getRoINamesString(List<String> names)
	{
		String roiRestriction = "";
		// A space goes between names but not after the last one, so ["a","b","c"] gives "a b c"
		// and an empty list gives "".
		for (int i = 0; i < names.size(); i++)
		{
			roiRestriction += names.get(i);
			if (i != names.size() - 1)
				roiRestriction += " ";
		}
		return roiRestriction;
	}
}
