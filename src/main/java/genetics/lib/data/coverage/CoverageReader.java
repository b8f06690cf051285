/*
 * Reads per-position coverage for one reference from a binary file and summarises it in a single
 * pass at construction. It builds a histogram of how many positions have each depth, plus the
 * minimum, maximum and average depth of every subregion that overlaps the reference. Public
 * accessors take an index counted from the first overlapping subregion, which getRealIndex shifts
 * into the group's own numbering. If loading fails, the exception is logged and getCoverage
 * returns null.
 */
package genetics.lib.data.coverage;

import genetics.lib.data.binaryamount.BinaryAmountFactory;
import genetics.lib.data.binaryamount.interfaces.BinaryRandomAccess;
import genetics.lib.data.roi.Region;
import genetics.lib.data.roi.RegionGroup;
import genetics.lib.tools.Utils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class CoverageReader {

	private final static int MAX_COVERAGE = 1000;
	private final RegionGroup<? extends Region> regions;
	private int[] coverage;
	/**
	 * Indexed by the group's subregion index; entries for subregions outside the reference stay
	 * zero.
	 */
	private int[] mediumCoveragePerRegion; 
	private int[] minimalCoveragePerRegion;
	private int[] maximalCoveragePerRegion;
	
	private final int referenceOffset;
	private int referenceEnd;
	
	private int coveredRegions = 0;
	private int firstCoveredRegion = -1;
	
	public CoverageReader(File binary, RegionGroup<? extends Region> regions, int offset) {
		this(binary, regions, offset, MAX_COVERAGE);
	}
	
	public CoverageReader(File binary, RegionGroup<? extends Region> regions, int offset, int maxCoverage) {
		this.regions = regions;
		this.referenceOffset = offset;
		
		// Non-positive limits fall back to 1000 and larger ones are capped at 0xFFFF, which bounds
		// the size of the histogram array.
		if(maxCoverage <= 0) {
			maxCoverage = MAX_COVERAGE;
		}
		
		if(maxCoverage > 0xFFFF) {
			maxCoverage = 0xFFFF;
		}
		
		try {
			coverage = loadCoverageData(binary,maxCoverage);
		} catch (IOException e) {
			Utils.logException(e);
		}
	}
	
	private int[] loadCoverageData(File binary, int maxValue) throws IOException {
		int[] coverage = new int[maxValue];

		long start = System.currentTimeMillis();
		
		int maximum = 0;
		BinaryRandomAccess reader = BinaryAmountFactory.createRandomAccessReader(binary.getAbsolutePath(), referenceOffset);
		referenceEnd = (int) reader.getLength();
		
		mediumCoveragePerRegion = new int[regions.getSubregionCount()];
		minimalCoveragePerRegion = new int[regions.getSubregionCount()];
		maximalCoveragePerRegion = new int[regions.getSubregionCount()];
		
		for(int i=0;i<regions.getSubregionCount();i++) {
			Region region = regions.getSubregion(i);
			if(!region.isOverlapping(referenceOffset,referenceEnd)) {
				continue;
			}
			
			if(firstCoveredRegion == -1)
				firstCoveredRegion = i;
			
			coveredRegions++;
			
			int length = region.getStop() - (Math.max(0, region.getStart()))+1;
			int[] amount = reader.getRegion(Math.max(0, region.getStart()), length);

			long total = 0;
			int min = Integer.MAX_VALUE;
			int max = 0;
			
			// Min and max use the raw depth, while the histogram clamps it to the last bin, so
			// with a limit of 1000 a depth of 5000 is counted in bin 999.
			for(int value : amount) {
				total+=value;
				
				min = Math.min(min, value);
				max = Math.max(max, value);

				value = Math.max(Math.min(coverage.length-1, value),0);
				coverage[value]++;
				maximum = Math.max(maximum, value);
			}
			
			minimalCoveragePerRegion[i] = min;
			maximalCoveragePerRegion[i] = max;
			
			// Integer division truncates, so a total of 350 over 100 positions stores 3.
			int regionLength = region.getStop()-region.getStart()+1;
			if(regionLength > 0)
				mediumCoveragePerRegion[i] = (int)(total/ regionLength);
			else
				mediumCoveragePerRegion[i] = 0;
		}
		
		System.out.println("Loaded coverage in "+(System.currentTimeMillis()-start)/1000+"s");
		
		// Trims bins above the highest depth seen, so a top depth of 42 leaves 43 bins; with no
		// overlapping subregion one bin remains.
		return Arrays.copyOfRange(coverage,0,maximum+1); //Cut off empty space
	}
	
	public int[] getCoverage() { 
		return coverage;
	}
	
	public int getAverageCoveragePerRegion(int index) {
		return mediumCoveragePerRegion[getRealIndex(index)];
	}
	
	public int getMinimumCoveragePerRegion(int index) {
		return minimalCoveragePerRegion[getRealIndex(index)];
	}
	
	public int getMaximalCoveragePerRegion(int index) {
		return maximalCoveragePerRegion[getRealIndex(index)];
	}
	
	public int getRegions() {
		return coveredRegions;
	}
	
	public int getRegionStart(int index) {
		return regions.getSubregion(getRealIndex(index)).getStart();
	}
	
	public int getRegionStop(int index) {
		return regions.getSubregion(getRealIndex(index)).getStop();
	}
	
	public String getRegionName(int index) {
		return regions.getSubregion(getRealIndex(index)).getName();
	}
	
	public Region getRegion(int index) {
		return regions.getSubregion(getRealIndex(index));
	}
	
	/**
	 * Index 0 maps to the first subregion that overlapped the reference; with firstCoveredRegion
	 * at 4, index 2 reads subregion 6.
	 */
	private int getRealIndex(int index) {
		return firstCoveredRegion + index;
	}
	
}
