package genetics.apps.framework.data.external.coverage;

import genetics.apps.framework.data.internal.config.FrameWorkConfig;
import genetics.apps.framework.data.internal.interfaces.FrameWorkPlugin;
import genetics.apps.framework.data.internal.jobs.AbstractJob;
import genetics.apps.framework.data.internal.patients.Patient;
import genetics.apps.framework.data.internal.patients.ngs.ReferenceAlignment;
import genetics.apps.framework.data.internal.roi.RegionGroupContainer;
import genetics.apps.framework.data.internal.roi.RegionsOfInterestCollectionXML;
import genetics.apps.gnaty.GNATYTools;
import genetics.apps.gnaty.coverage.CoverageCalculator;
import genetics.lib.data.roi.Region;
import genetics.lib.data.roi.RegionGroup;
import genetics.lib.interfaces.ProgressListener;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.tools.FileTools;
import genetics.lib.tools.Utils;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Coverage calculation for the alignments of a patient. Each alignment per reference gets a
 * binary coverage file (".cov") in the data folder of its patient, and its maximum, average,
 * median and most frequent depth and its reads on and off the regions of interest are stored with
 * it. The static helpers evaluate a coverage histogram, an array indexed by depth that counts the
 * positions having that depth (as collected by the coverage collector of the command-line tools).
 */
public class CoverageCalculatorPlugin extends AbstractJob implements Runnable {

	private final RegionsOfInterestCollectionXML rois;
	private final List<ReferenceAlignment> alignments;
	private final List<String> roiRestrictions;

	/**
	 * @param rois
	 *            regions of interest of the project
	 * @param alignments
	 *            alignments to calculate the coverage for
	 * @param roiRestrictions
	 *            ids of the region groups to use; empty to use the groups activated in the
	 *            project
	 */
	public CoverageCalculatorPlugin(RegionsOfInterestCollectionXML rois, List<ReferenceAlignment> alignments, List<String> roiRestrictions) {
		this.rois = rois;
		this.alignments = alignments;
		this.roiRestrictions = roiRestrictions;
		valid = true;
	}

	@Override
	public boolean isAvailable(FrameWorkConfig config) {
		return true;
	}

	@Override
	public void run() {
		runJob();
	}

	/**
	 * Calculates the alignments one after another. An alignment that fails is reported at the end
	 * and keeps its previous coverage; the others are calculated all the same.
	 */
	@Override
	public void runJob() {
		setProgress(0);
		Set<String> activeRegions = roiRestrictions.isEmpty() ? null : new HashSet<String>(roiRestrictions);
		// Without any region of interest the reads on and off target are not counted.
		RegionsOfInterestCollectionXML usedRois = rois != null && rois.hasUseableRegions(activeRegions, RegionGroupContainer.RoIType.Any) ? rois : null;
		String errors = "";
		for (int i = 0; i < alignments.size() && !stop; i++) {
			final int done = i;
			ReferenceAlignment alignment = alignments.get(i);
			// A single-sequence reference without a chromosome name gets it on the first call
			Chromosome chromosome = alignment.getReferenceChromosome();
			if (chromosome == null) {
				chromosome = alignment.getReferenceChromosome();
			}
			if (chromosome == null) {
				errors += " No chromosome for " + alignment.getName();
				continue;
			}
			int referenceLength = -1;
			try {
				referenceLength = alignment.getReferenceLength();
			} catch (IOException e) {
				// without the reference the whole sequence of the BAM is read
				Utils.logException(e);
			}
			String output;
			try {
				output = getOutputFile(alignment);
			} catch (IOException e) {
				errors += " " + e.getMessage();
				continue;
			}

			RegionGroup<Region> regions = GNATYTools.loadRoiRegions(usedRois, activeRegions, chromosome);
			CoverageCalculator calculator = new CoverageCalculator(regions, alignment.getRawAlignment().getAlignmentFile(), alignment.getReferenceChromosomeName(),
					output, chromosome, alignment.getReferenceOffset(), referenceLength, alignment.getReferenceGene());
			calculator.addJobProgressListener(new ProgressListener<FrameWorkPlugin>() {
				@Override
				public void progressChanged(FrameWorkPlugin source, int progress) {
					setProgress((100 * done + progress) / alignments.size());
				}

				@Override
				public void jobFinished(FrameWorkPlugin source) {
				}

				@Override
				public void jobFailed(FrameWorkPlugin source, String error) {
				}
			});
			calculator.runJob();
			if (calculator.getFailMessage() != null) {
				errors += " " + alignment.getName() + ": " + calculator.getFailMessage();
				continue;
			}
			alignment.setCoverage(output, calculator.getMaxCoverage(), calculator.getAverage(), calculator.getFastMedian(), calculator.getMode(),
					calculator.getOnTargetReads(), calculator.getOffTargetReads(), GNATYTools.getRoINamesString(roiRestrictions));
		}

		if (stop) {
			failed("Aborted");
		} else if (!errors.isEmpty()) {
			failed(errors.trim());
		} else {
			finished();
		}
	}

	/**
	 * The coverage file lies in the data folder of the patient, named after the BAM and the
	 * reference, e.g. "a.bam_chr7.cov" for the reference "chr7". The file of an earlier
	 * calculation of the alignment is replaced; a file of another alignment is not.
	 */
	private static String getOutputFile(ReferenceAlignment alignment) throws IOException {
		File folder = new File(alignment.getPatient().getDataFolder());
		if (!folder.isDirectory() && !folder.mkdirs()) {
			throw new IOException("Could not create folder " + folder);
		}
		String base = folder.getAbsolutePath() + File.separatorChar + new File(alignment.getRawAlignment().getAlignmentFile()).getName() + "_"
				+ alignment.getReferenceChromosomeName();
		if (!alignment.getReferenceGene().isEmpty()) {
			base += "_" + alignment.getReferenceGene();
		}
		String previous = alignment.getCoverage();
		if (previous != null && (previous.equals(base + ".cov") || previous.matches(Pattern.quote(base) + "_\\d+\\.cov"))) {
			return previous;
		}
		return FileTools.findUniqueFile(base, ".cov");
	}

	@Override
	public String getName() {
		return "Coverage";
	}

	@Override
	public String getContextName() {
		Patient patient = ReferenceAlignment.getCommonPatient(alignments);
		return patient == null ? "" : patient.getName();
	}

	/**
	 * Sums all bins of the histogram.
	 * 
	 * @param coverageCounter Number of positions per depth
	 * @return Number of positions counted in the histogram
	 */
	public static int getCoverageTotalCounter(int[] coverageCounter) {
		int total = 0;
		for (int count : coverageCounter) {
			total += count;
		}
		return total;
	}

	/**
	 * Reads the median depth from the histogram without sorting any values: the bins are summed up
	 * until they hold at least half of all positions. Example: counts {2, 3, 5} (total 10) give 1,
	 * since depths 0 and 1 already hold 5 of the 10 positions.
	 * 
	 * @param coverageCounter Number of positions per depth
	 * @param coverageCounterTotal Number of positions in the histogram, see
	 *            {@link #getCoverageTotalCounter(int[])}
	 * @return Median depth, 0 for an empty histogram
	 */
	public static int calculateFastMedian(int[] coverageCounter, int coverageCounterTotal) {
		long sum = 0;
		for (int depth = 0; depth < coverageCounter.length; depth++) {
			sum += coverageCounter[depth];
			// The lower median is taken when the total is even.
			if (sum > 0 && sum * 2 >= coverageCounterTotal) {
				return depth;
			}
		}
		return 0;
	}

	/**
	 * @param coverageCounter Number of positions per depth
	 * @return Depth shared by the most positions; the lowest such depth on a tie and 0 for an empty
	 *         histogram
	 */
	public static int calculateMode(int[] coverageCounter) {
		int mode = 0;
		for (int depth = 1; depth < coverageCounter.length; depth++) {
			if (coverageCounter[depth] > coverageCounter[mode]) {
				mode = depth;
			}
		}
		return mode;
	}
}
