/*
 * Combines several region groups into one group whose bounds span all the inputs and whose
 * subregions are the union of theirs, with overlapping or touching subregions joined into one.
 */
package genetics.lib.data.roi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ROITools
{
	private static class RegionStartComparator implements Comparator<Region>
	{
		@Override
		public int compare(Region o1, Region o2)
		{
			// Orders by ascending start; Collections.sort is stable, so equal starts keep their
			// input order.
			return o1.start - o2.start;
		}
	}

	public static RegionGroup<Region> mergeRegions(List<? extends RegionGroup<? extends Region>> regions)
	{
		if (regions.isEmpty())
		{
			return new RegionGroup<Region>(-1, -1, "");
		}

		int start = Integer.MAX_VALUE;
		int stop = 0;
		for (RegionGroup<? extends Region> region : regions)
		{
			start = Math.min(start, region.getStart());
			stop = Math.max(stop, region.getStop());
		}

		List<Region> subRegions = new ArrayList<Region>();
		for (RegionGroup<? extends Region> region : regions)
		{
			for (int i = 0; i < region.getSubregionCount(); i++)
			{
				Region subRegion = region.getSubregion(i);
				subRegions.add(subRegion);
			}
		}

		Collections.sort(subRegions, new RegionStartComparator());

		if (subRegions.size() > 0)
		{
			int currentIndex = 0;
			// Sweeps the sorted list, folding in each piece that starts at or before the current
			// stop: [10,20], [15,30], [40,50] give [10,30], [40,50], and [10,20], [20,25] also
			// join.
			Region current = subRegions.get(0);
			for (int i = 1; i < subRegions.size(); i++)
			{
				Region testing = subRegions.get(i);
				if (testing.getStart() <= current.getStop())
				{
					// Built anew, so the input subregions are left unchanged; the joined piece
					// keeps the first piece's name.
					current = new Region(current.getStart(), Math.max(current.getStop(), testing.stop), current.name);
					subRegions.set(currentIndex, current);
					subRegions.remove(i);
					i--;
				}
				else
				{
					current = testing;
					currentIndex = i;
				}
			}
		}

		RegionGroup<Region> merged = new RegionGroup<Region>(start, stop, "");
		for (Region region : subRegions)
		{
			merged.addSubregion(region);
		}

		return merged;
	}

}
