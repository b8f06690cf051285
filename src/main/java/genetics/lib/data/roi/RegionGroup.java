/*
 * Extends Region with a list of subregions of type V, kept in insertion order. Queries scan that
 * list linearly and return the first match. The overlap queries first require the range to overlap
 * the group's own bounds, so a subregion lying outside those bounds is never reported, whereas
 * isPointInsideSubregion checks the subregions directly.
 */
package genetics.lib.data.roi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RegionGroup<V extends Region> extends Region
{
	protected List<V> subRegions = new ArrayList<V>();

	public RegionGroup(int start, int stop)
	{
		super(start, stop);
	}

	public RegionGroup(int start, int stop, String name)
	{
		super(start, stop, name);
	}

	public List<V> getSubRegions()
	{
		// Read-only view over the live list, so later additions show through it.
		return Collections.unmodifiableList(subRegions);
	}

	public int getSubregionCount()
	{
		return subRegions.size();
	}

	public void addSubregion(V region)
	{
		subRegions.add(region);
	}

	public V getSubregion(int index)
	{
		return subRegions.get(index);
	}

	public boolean isPointInsideSubregion(int position)
	{
		for (V region : subRegions)
		{
			if (region.isPointInside(position))
			{
				return true;
			}
		}

		return false;
	}

	public boolean isOverlappingSubregion(Region region)
	{
		return isOverlappingSubregion(region.getStart(), region.getStop());
	}

	public boolean isOverlappingSubregion(int start, int end)
	{
		if (isOverlapping(start, end))
		{
			for (V subRegion : subRegions)
			{
				if (subRegion.isOverlapping(start, end))
				{
					return true;
				}
			}
		}

		return false;
	}

	public V getOverlappingSubregion(Region region)
	{
		return getOverlappingSubregion(region.getStart(), region.getStop());
	}

	public V getOverlappingSubregion(int start, int end)
	{
		if (isOverlapping(start, end))
		{
			for (V subRegion : subRegions)
			{
				if (subRegion.isOverlapping(start, end))
				{
					return subRegion;
				}
			}
		}

		return null;
	}

	public int getSubRegionsLength()
	{
		int total = 0;
		for (V subregion : subRegions)
		{
			// Plain sum of stop - start, so overlapping subregions are counted more than once.
			total += subregion.getStop() - subregion.getStart();
		}

		return total;
	}

	public boolean equalsRegionGroup(RegionGroup<Region> region)
	{
		if (!equalsRegion(region))
		{
			return false;
		}

		if (region.getSubregionCount() != getSubregionCount())
		{
			return false;
		}

		// Pairs subregions by index, so the same regions in a different order compare unequal.
		for (int i = 0; i < getSubregionCount(); i++)
		{
			Region a = getSubregion(i);
			Region b = region.getSubregion(i);

			if (!a.equalsRegion(b))
			{
				return false;
			}
		}

		return true;
	}

}
