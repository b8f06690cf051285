/*
 * Computes per-exon and whole-transcript coverage statistics from an alignment source over one
 * transcript's exons. calculate(margin) loads each exon span, widened by margin on both sides and
 * cut to the coding part for protein transcripts unless UTRs are included, then walks the
 * per-position Quality values. From them it fills the mean, min, max, strand and quality arrays,
 * the fraction of positions reaching each MIN_COVERAGE_LEVELS threshold, and a list holding every
 * position. The getters only read those results, so calculate must run first, and again after
 * setIncludeUTR; the source's earlier region is reloaded at the end.
 */
package genetics.lib.tools.coverage;

import genetics.lib.data.alignments.AlignmentSource;
import genetics.lib.data.alignments.Quality;
import genetics.lib.data.genes.Exon;
import genetics.lib.data.genes.Transcript;
import genetics.lib.tools.Utils;
import genetics.lib.tools.variants.HGVSDNA;

import java.util.ArrayList;
import java.util.List;

/**
 * Caluclates coverage information of an alignment source within a transcript
 *
 */
public class TranscriptCoverage {

	public static final boolean DEFAULT_UTR_USAGE = false;

	public static final int DEFAULT_MARGIN = 0;
	
	private final Transcript transcript;

	private final AlignmentSource sequence;

	/**
	 * The medium values are integer means: summed coverage divided by position count, truncated.
	 */
	private int medium;
	private final int[] mediumCoverageExon;
	private final int[] mediumExonForward;
	private final int[] mediumExonBackward;

	private int min;
	private final int[] minExon;
	/**
	 * Genomic position of the first position holding the exon's lowest coverage.
	 */
	private final int[] minExonPos;
	
	private int max;
	private final int[] maxCoverageExon;
	private final int[] maxExonPos;

	private double averageQuality;
	private final double[] averageQualityExon;
	private final boolean[] codingExon;

	public static class PositionCoverage {

		private final Quality quality;
		private final Exon exon;
		private final int position;
		private final int exonNumber;
		private final String codingPosition;

		public PositionCoverage(Quality quality, Exon exon, int exonNumber, int position, String codinPosition) {
			this.quality = quality;
			this.exon = exon;
			this.position = position;
			this.exonNumber = exonNumber;
			this.codingPosition = codinPosition;
		}

		public Quality getQuality() {
			return quality;
		}

		public int getPosition() {
			return position;
		}

		public Exon getExon() {
			return exon;
		}

		public int getExonNumber() {
			return exonNumber;
		}

		public String getCodingPosition() {
			return codingPosition;
		}

	}

	// coverage that at least x percent of the transcript has
	public static final int[] MIN_COVERAGE_LEVELS = {1, 10, 20, 50, 100, 500, 1000, 10000};
	/**
	 * minCoverage[level][exon] is the fraction of the exon's expected positions whose total
	 * coverage reaches MIN_COVERAGE_LEVELS[level].
	 */
	private final double[][] minCoverage;
	// if coverage counts for utr regions
	private boolean includeUTR = DEFAULT_UTR_USAGE;

	private final double[] minCoverageTranscript = new double[MIN_COVERAGE_LEVELS.length];
	
	private List<PositionCoverage> rawCoverage = new ArrayList<>();

	
	/**
	 * All per-exon arrays are sized by the exon count at construction, which getExons reports.
	 */
	public TranscriptCoverage(AlignmentSource sequence, Transcript transcript) {
		this.sequence = sequence;
		this.transcript = transcript;
		int exons = transcript.getExons();
		mediumExonForward = new int[exons];
		mediumExonBackward = new int[exons];
		mediumCoverageExon = new int[exons];
		minExon = new int[exons];
		maxCoverageExon = new int[exons];
		minExonPos = new int[exons];
		maxExonPos = new int[exons];
		
		codingExon = new boolean[exons];

		minCoverage = new double[MIN_COVERAGE_LEVELS.length][exons];
		
		averageQualityExon = new double[exons];

	}

	public int getExons() {
		return mediumExonForward.length;
	}

	public Transcript getTranscript() {
		return transcript;
	}

	/**
	 * For protein transcripts with UTRs excluded the coding start is used, otherwise the genomic
	 * start; getExonStop follows the same rule.
	 */
	private int getExonStart(Exon e){
		if(!includeUTR && transcript.getType() == Transcript.Type.Protein){
			return e.getCodingStart();
		}
		return e.getStart();
	}

	private int getExonStop(Exon e){
		if(!includeUTR && transcript.getType() == Transcript.Type.Protein){
			return e.getCodingStop();
		}
		return e.getStop();
	}

	/**
	 * Calculates transcript coverage.
	 * @param margin margin around the exon
	 */
	public void calculate(int margin) {

		long total = 0;
		int read = 0;
		double totalQuality = 0;
		long qualityPositions = 0;
		min = Integer.MAX_VALUE;
		max = Integer.MIN_VALUE;
		// The current region is saved because loadRegion below replaces it for every exon, and it
		// is reloaded after the loop.
		int start = sequence.getRegionStart();
		int stop = sequence.getRegionEnd();

		int[] minTranscriptCoverage = new int[MIN_COVERAGE_LEVELS.length];
		
		rawCoverage.clear();

		for (int i = 0; i < transcript.getExons(); i++) {
			Exon exon = transcript.getExon(i);
			codingExon[i] = exon.getCodingStart()>0;
			int startPos = getExonStart(exon)-margin;
			// The end is passed as stop+margin+1; the size check further down expects stop − start
			// + 2·margin + 1 positions back.
			sequence.loadRegion(startPos, getExonStop(exon) + margin + 1);
			List<Quality> region = sequence.getRegionQuality();
			long exonTotalForward = 0; // exon coverage
			long exonTotalBackward = 0;
			double exonTotalQuality = 0;
			long qualityPositionsExon = 0;
			minExon[i] = Integer.MAX_VALUE;
			maxCoverageExon[i] = Integer.MIN_VALUE;
			int[] minExonCoverage = new int[MIN_COVERAGE_LEVELS.length];
			
			// if not using utrs but the start is not in the transcript, the region is empty
			if(getExonStart(exon)>=0) {
				for(int qualPos = 0; qualPos < region.size(); qualPos++) {
					Quality q = region.get(qualPos);
					rawCoverage.add(new PositionCoverage(q, exon, i, startPos + qualPos, HGVSDNA.getCodingPosition(transcript, startPos + qualPos)));
					// Index 0 is used as total coverage, while indexes 1 and 2 are summed into the
					// forward and backward totals.
					int coverage = q.getCoverage(0);
					total += coverage;
					read++;
					min = Math.min(min, coverage);
					max = Math.max(max, coverage);
					exonTotalForward += q.getCoverage(1);
					exonTotalBackward += q.getCoverage(2);
					// Mean quality per read at this position; only positions with coverage above
					// zero enter the quality sums.
					double quality = q.getTotalQuality() / q.getCoverage(0);
					if(coverage>0) {
						exonTotalQuality += quality;
						totalQuality += quality;
						qualityPositions++;
						qualityPositionsExon++;
					}
					// The strict comparisons keep the first position of a tie for both the minimum
					// and the maximum.
					if(minExon[i] > coverage) {
						minExon[i] = coverage;
						minExonPos[i] = getExonStart(exon)-margin+qualPos;
					}
					if(maxCoverageExon[i] < coverage) {
						maxCoverageExon[i] = coverage;
						maxExonPos[i] = getExonStart(exon)-margin+qualPos;
					}
					
					// Example: coverage 25 counts toward levels 1, 10 and 20 only.
					for(int levelIndex = 0; levelIndex < MIN_COVERAGE_LEVELS.length; levelIndex++) {
						if(coverage >= MIN_COVERAGE_LEVELS[levelIndex]) {
							minExonCoverage[levelIndex]++;
							minTranscriptCoverage[levelIndex]++;
						}
					}
				}
			}
				
			// initialize and calculate levels
			int length = getExonStop(exon) + margin - (getExonStart(exon)-margin)+1;
			// A mismatch is only warned about; the fractions and means below still divide by the
			// expected length.
			if(length != region.size()) {
				Utils.warning("Transcript coverage region wasnt right size");
				Utils.warning("Should be " + length + " but was " + region.size());
				Utils.warning("Start " + (getExonStart(exon)-margin) + " Stop " + (getExonStop(exon) + margin));
					
			}
			// A non-positive length sets the exon's values to zero instead of dividing by it.
			if(length>0) {
				for(int levelIndex = 0; levelIndex < MIN_COVERAGE_LEVELS.length; levelIndex++) {
					minCoverage[levelIndex][i] = (double) minExonCoverage[levelIndex] / length;
				}
				mediumExonForward[i] = (int) (exonTotalForward / length);
				mediumExonBackward[i] = (int) (exonTotalBackward / length);
				// Combined exon coverage is the forward plus backward sum, not the index-0 total
				// used for the transcript mean.
				mediumCoverageExon[i] = (int) ((exonTotalBackward + exonTotalForward) / length);
			} else {
				for(int levelIndex = 0; levelIndex < MIN_COVERAGE_LEVELS.length; levelIndex++) {
					minCoverage[levelIndex][i] = 0;
				}

				mediumExonForward[i] = 0;
				mediumExonBackward[i] = 0;
				mediumCoverageExon[i] = 0;
			}

			// mean
			if(qualityPositionsExon>0){
				averageQualityExon[i] = exonTotalQuality / qualityPositionsExon;
			} else {
				averageQualityExon[i] = 0;
			}
			// An exon with no positions would keep the sentinels, so they are reset to 0.
			if(minExon[i]==Integer.MAX_VALUE) {
				minExon[i] = 0;
			}
			if(maxCoverageExon[i]==Integer.MIN_VALUE) {
				maxCoverageExon[i] = 0;
			}
			
		}
		
		for(int levelIndex = 0; levelIndex < MIN_COVERAGE_LEVELS.length; levelIndex++) {
			// Transcript fractions are taken over all positions read across exons, e.g. 300 of 400
			// positions at 20 or more gives 0.75.
			minCoverageTranscript[levelIndex] = read > 0 ? minTranscriptCoverage[levelIndex] / (double)read : 0;
		}
		

		if(read>0) {
			medium = (int)(total / read);	
		} else {
			medium = 0;
			min = 0;
			max = 0;
			Utils.warning("Empty transcript " + transcript.getID());
		}
		if(qualityPositions>0) {
			averageQuality = totalQuality / qualityPositions;
		} else {
			averageQuality = 0;
		}
		sequence.loadRegion(start, stop);
	}

	public int getMediumCoverage(){
		return medium;
	}

	public int getMediumExonCoverageForward(int exon) {
		return mediumExonForward[exon];
	}

	public int getMediumExonCoverageBackward(int exon) {
		return mediumExonBackward[exon];
	}

	public int getMediumExonCoverage(int exon) {
		return mediumCoverageExon[exon];
	}

	public int getMaxCoverage() {
		return max;
	}

	public int getMaxExonCoverage(int exon) {
		return maxCoverageExon[exon];
	}

	public int getMaxExonPosition(int exon) {
		return maxExonPos[exon];
	}
	
	public int getMinCoverage(){
		return min;
	}

	public int getMinExonCoverage(int exon){
		return minExon[exon];
	}
	
	public int getMinExonPosition(int exon) {
		return minExonPos[exon];
	}

	public double getAverageQuality(int exon) {
		return averageQualityExon[exon];
	}

	public boolean isCodingExon(int index) {
		return codingExon[index];
	}

	public boolean isReverse(){
		return transcript.isReverse();
	}

	public int getMinCoverageLevels() {
		return MIN_COVERAGE_LEVELS.length;
	}

	public int getMinCoverageLevel(int index) {
		return MIN_COVERAGE_LEVELS[index];
	}

	/**
	 * Copies the exon's column out of minCoverage into a new array indexed by level.
	 */
	public double[] getMinCoverageExon(int exon) {
		double[] exonMinCoverage = new double[MIN_COVERAGE_LEVELS.length];
		for(int i = 0; i < exonMinCoverage.length; i++) {
			exonMinCoverage[i] = minCoverage[i][exon];
		}
		return exonMinCoverage;
	}

	/**
	 * Fails if any level at or below coverage has a fraction under minPercentage, which is
	 * compared directly with 0–1 fractions; e.g. coverage 20 checks levels 1, 10 and 20.
	 */
	public boolean hasMinCoverage(int exon, int coverage, double minPercentage) {
		for(int i = 0; i < MIN_COVERAGE_LEVELS.length; i++) {
			if(minCoverage[i][exon]<minPercentage && MIN_COVERAGE_LEVELS[i] <= coverage) {
				return false;
			}
		}
		return true;
	}
	
	public double getMinTranscriptCoverage(int level) {
		return minCoverageTranscript[level];
	}

	public boolean useUTR() {
		return includeUTR;
	}

	public void setIncludeUTR(boolean utr) {
		includeUTR = utr;

	}

	/**
	 * Returns the live list, which calculate clears and refills.
	 */
	public List<PositionCoverage> getRawCoverage(){
		return rawCoverage;
	}
}
