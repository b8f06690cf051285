/*
 * Checks ROITools.mergeRegions. It folds the subregions of several region groups into one group
 * whose bounds span all groups and whose subregions are the merged intervals, ordered by start.
 */
package genetics.lib.data.roi;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class ROIToolsTest {

	/**
	 * Subregions are added in the order given. The first group lists 40-60 before 10-20, so the
	 * result's order shows that the merge sorts by start.
	 */
	private static RegionGroup<Region> group(int start, int stop, Region... subregions) {
		RegionGroup<Region> group = new RegionGroup<Region>(start, stop, "");
		for (Region region : subregions) {
			group.addSubregion(region);
		}
		return group;
	}

	@Test
	public void mergesOverlappingAndTouchingSubregionsOfAllGroupsAndKeepsTheGaps() {
		RegionGroup<Region> first = group(10, 60, new Region(40, 60, "b"), new Region(10, 20, "a"));
		RegionGroup<Region> second = group(15, 100, new Region(15, 30, "c"), new Region(60, 70, "d"), new Region(90, 100, "e"));

		// A merged run keeps the name of its earliest subregion: 10-30 is named a although 15-30
		// came from c.
		RegionGroup<Region> merged = ROITools.mergeRegions(Arrays.asList(first, second));

		assertEquals(10, merged.getStart());
		assertEquals(100, merged.getStop());
		assertEquals(3, merged.getSubregionCount());
		// 10-20 and 15-30 overlap; 40-60 and 60-70 touch; 90-100 stands alone
		assertEquals("10-30 a", describe(merged.getSubregion(0)));
		assertEquals("40-70 b", describe(merged.getSubregion(1)));
		assertEquals("90-100 e", describe(merged.getSubregion(2)));
	}

	@Test
	public void noGroupsGiveAnEmptyGroupWithoutBounds() {
		RegionGroup<Region> merged = ROITools.mergeRegions(Collections.<RegionGroup<Region>>emptyList());

		// With no input, start and stop are -1, not 0.
		assertEquals(-1, merged.getStart());
		assertEquals(-1, merged.getStop());
		assertEquals(0, merged.getSubregionCount());
	}

	private static String describe(Region region) {
		return region.getStart() + "-" + region.getStop() + " " + region.getName();
	}
}
