package genetics.apps.framework.gui.tools.statistics.alignment.roi;

import genetics.apps.framework.data.internal.patients.Patient;
import genetics.apps.framework.data.internal.patients.ngs.ReferenceAlignment;
import genetics.lib.data.alignments.Quality;
import genetics.lib.data.alignments.bam.SequenceBAM;
import genetics.lib.data.roi.Region;
import genetics.lib.data.roi.RegionOfInterest;
import genetics.lib.tools.Utils;
import genetics.lib.tools.coverage.TranscriptCoverage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Gathers the coverage of alignments over regions of interest: one entry per alignment and RoI,
 * and one per alignment and subregion of a RoI.
 */
public class RoiStatisticsGatherer {

	/**
	 * Coverage of one alignment over one region. Coverage levels are those of
	 * TranscriptCoverage.MIN_COVERAGE_LEVELS.
	 */
	public static class RoiStatistics {
		private final ReferenceAlignment alignment;
		private final String name;
		private final int length;
		private final int average;
		private final int min;
		private final int max;
		/**
		 * Fraction of the positions with at least the coverage of each level.
		 */
		private final double[] levels;

		RoiStatistics(ReferenceAlignment alignment, String name, int length, int average, int min, int max, double[] levels) {
			this.alignment = alignment;
			this.name = name;
			this.length = length;
			this.average = average;
			this.min = min;
			this.max = max;
			this.levels = levels;
		}

		public ReferenceAlignment getAlignment() {
			return alignment;
		}

		/**
		 * Name of the patient of the alignment, "" without one.
		 */
		public String getPatientName() {
			Patient patient = alignment.getPatient();
			return patient == null ? "" : patient.getName();
		}

		public String getName() {
			return name;
		}

		public int getLength() {
			return length;
		}

		public int getAverageCoverage() {
			return average;
		}

		public int getMinCoverage() {
			return min;
		}

		public int getMaxCoverage() {
			return max;
		}

		/**
		 * @param level index into TranscriptCoverage.MIN_COVERAGE_LEVELS
		 * @return fraction of the positions with at least that coverage
		 */
		public double getLevelCoverage(int level) {
			return levels[level];
		}
	}

	private final List<ReferenceAlignment> alignments;
	private final List<RegionOfInterest<? extends Region>> regions;
	private final List<RoiStatistics> roiStatistics = new ArrayList<>();
	private final List<RoiStatistics> detailStatistics = new ArrayList<>();

	/**
	 * @param alignments alignments to read
	 * @param regions regions of interest; each alignment uses those on its chromosome
	 */
	public RoiStatisticsGatherer(List<ReferenceAlignment> alignments, List<RegionOfInterest<? extends Region>> regions) {
		this.alignments = alignments;
		this.regions = regions;
	}

	/**
	 * Reads the alignments and replaces the results of an earlier call.
	 * 
	 * @throws IOException if an alignment cannot be read
	 */
	public void gather() throws IOException {
		roiStatistics.clear();
		detailStatistics.clear();
		for (ReferenceAlignment alignment : alignments) {
			SequenceBAM bam = new SequenceBAM(alignment.getRawAlignment().getAlignmentFile(), null, alignment.getReferenceChromosomeName(),
					alignment.getReferenceGene(), alignment.getReferenceOffset());
			try {
				for (RegionOfInterest<? extends Region> roi : regions) {
					if (roi.getChromosome() == null || !Utils.isSameChromosome(roi.getChromosome().getName(), alignment.getReferenceChromosome().getName())) {
						continue;
					}
					// the RoI is covered by its subregions, or by its own span when it has none
					List<Region> parts = new ArrayList<>();
					for (int i = 0; i < roi.getSubregionCount(); i++) {
						parts.add(roi.getSubregion(i));
					}
					if (parts.isEmpty()) parts.add(roi);

					List<int[]> coverages = new ArrayList<>();
					for (int i = 0; i < parts.size(); i++) {
						Region part = parts.get(i);
						int[] coverage = readCoverage(bam, part);
						coverages.add(coverage);
						if (part != roi) {
							String name = roi.getName() + " " + (part.getName() == null || part.getName().isEmpty() ? "#" + (i + 1) : part.getName());
							detailStatistics.add(createStatistics(alignment, name, coverage));
						}
					}
					int total = 0;
					for (int[] coverage : coverages) total += coverage.length;
					int[] all = new int[total];
					int index = 0;
					for (int[] coverage : coverages) {
						System.arraycopy(coverage, 0, all, index, coverage.length);
						index += coverage.length;
					}
					roiStatistics.add(createStatistics(alignment, roi.getName(), all));
				}
			} finally {
				bam.close();
			}
		}
	}

	/**
	 * Coverage of every position of the region, stop included.
	 */
	private static int[] readCoverage(SequenceBAM bam, Region region) {
		bam.loadRegion(region.getStart(), region.getStop() + 1);
		List<Quality> qualities = bam.getRegionQuality();
		int[] coverage = new int[qualities.size()];
		for (int i = 0; i < coverage.length; i++) {
			coverage[i] = qualities.get(i).getCoverage(0);
		}
		return coverage;
	}

	private static RoiStatistics createStatistics(ReferenceAlignment alignment, String name, int[] coverage) {
		long sum = 0;
		int min = coverage.length > 0 ? Integer.MAX_VALUE : 0;
		int max = 0;
		int[] levelCounts = new int[TranscriptCoverage.MIN_COVERAGE_LEVELS.length];
		for (int value : coverage) {
			sum += value;
			min = Math.min(min, value);
			max = Math.max(max, value);
			for (int level = 0; level < levelCounts.length; level++) {
				if (value >= TranscriptCoverage.MIN_COVERAGE_LEVELS[level]) levelCounts[level]++;
			}
		}
		double[] levels = new double[levelCounts.length];
		for (int level = 0; level < levels.length; level++) {
			levels[level] = coverage.length > 0 ? levelCounts[level] / (double) coverage.length : 0;
		}
		int average = coverage.length > 0 ? (int) (sum / coverage.length) : 0;
		return new RoiStatistics(alignment, name, coverage.length, average, min, max, levels);
	}

	/**
	 * One entry per alignment and RoI, in the order of the alignments and RoIs.
	 */
	public List<RoiStatistics> getRoIStatistics() {
		return roiStatistics;
	}

	/**
	 * One entry per alignment and subregion of a RoI.
	 */
	public List<RoiStatistics> getDetailStatistics() {
		return detailStatistics;
	}
}
