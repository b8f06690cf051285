/*
 * Holds everything recorded about one alignment against one reference sequence: paths of result
 * files (aligned sequence, variants, coverage, expression, anomaly, methylation), their summary
 * numbers, and reference metadata (file, species, chromosome, version, gene, offset). It is a leaf
 * tree element whose parent is expected to be a RawDataAlignment, through which the read data and
 * the patient are reached. Setters store their values and then call informChange, except where
 * setKnownVariants skips the update. The chromosome and the reference length are looked up on
 * first use and cached in fields, and the FASTA index is consulted when no chromosome name is set.
 */
package genetics.apps.framework.data.internal.patients.ngs;

import genetics.apps.framework.data.internal.patients.FrameWorkBaseElement;
import genetics.apps.framework.data.internal.patients.Patient;
import genetics.apps.framework.data.internal.references.FrameWorkReference;
import genetics.lib.data.bamtools.BamTools;
import genetics.lib.data.reference.fasta.FastaIndexGenerator;
import genetics.lib.data.reference.fasta.FastaIndexReader;
import genetics.lib.data.reference.fasta.FastaRandomAccess;
import genetics.lib.data.roi.Region;
import genetics.lib.gui.Icons;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.Species;
import genetics.lib.tools.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

/**
 * Ordered through compareTo by chromosome id, then by gene name.
 */
@SuppressWarnings("unused")
public class ReferenceAlignment extends FrameWorkBaseElement
		implements Comparable<ReferenceAlignment> {

	/**
	 * Path handed to BamTools.findIndexFileBAM by getContent, which lists it first.
	 */
	private String sequence = "";
	/**
	 * isItalic renders the element in italics while this stays 0.
	 */
	private int sequences = 0;

	// combined variants with known variants
	private String variants = "";
	/**
	 * Both counts start at -1, and setVariants(String) puts them back to -1 when given a null or
	 * empty path.
	 */
	private int variantsCount = -1;
	private int knownVariants = -1;
	/**
	 * setKnownVariants replaces this with the caller's list object itself, so later changes to
	 * that list show here; only the copy constructor makes a new list.
	 */
	private List<String> knownPhenotypes = new ArrayList<String>();

	private String coverage = "";
	private String uniqueness = "";

	/**
	 * Path of the reference FASTA, read for the length and for a single-sequence chromosome name,
	 * and checked on disk by isOpenPossible.
	 */
	private String reference = "";

	private String metaSpecies = "";
	private String metaChromosome = "";
	private String metaVersion = "";

	private String gene = "";

	private int id = -1;
	private boolean transcriptome = false;

	// expression analysis
	private String expressionAnalysis = "";
	private long missedExpressionReads = -1;

	// anomaly analysis
	private String anomalyAnalysis = "";
	private int anomalies = -1;

	// options
	private String options = "";
	private String variantOptions = "";
	private String variantRoIRestrictions = "";

	private String aligner = "";

	/**
	 * Start of the reference on its chromosome; getReferenceRegion adds the length to it.
	 */
	private int offset = 0;
	private int maxCoverage = -1;
	private int averageCoverage = -1;
	private long alignmentTime = -1;
	private int coverageMode = -1;
	private int medianCoverage = -1;
	private int onTarget = -1;
	private int offTarget = -1;
	private String coverageRoiRestrictions = "";

	private String methylationFile = "";
	private long cpgRef = -1;
	private long methCpG = -1;
	private long normCpG = -1;
	private long methOther = -1;
	private double avgMethylation = -1;
	/**
	 * Four bins expected by setMethylation, which replaces this array with the caller's own.
	 */
	private long[] binnedMethylationCount = new long[4];

	// cached reference length, -1 until read from the reference
	private int length = -1;

	public ReferenceAlignment(String name) {
		super(name);
	}

	/**
	 * Copies the reference metadata, coverage, expression and option fields under the base name
	 * plus " duplicate", so "chr7" becomes "chr7 duplicate". Variant results, known-variant count,
	 * RoI restrictions, anomaly, methylation, internal id and missed-read count keep their
	 * defaults. The base then passes its listeners to the copy through inheritListeners.
	 */
	public ReferenceAlignment(ReferenceAlignment base) {
		this(base.getName() + " duplicate");
		sequence = base.sequence;
		sequences = base.sequences;
		knownPhenotypes = new ArrayList<>(base.knownPhenotypes);
		coverage = base.coverage;
		uniqueness = base.uniqueness;
		reference = base.reference;
		metaSpecies = base.metaSpecies;
		metaChromosome = base.metaChromosome;
		metaVersion = base.metaVersion;
		gene = base.gene;
		expressionAnalysis = base.expressionAnalysis;
		options = base.options;
		variantOptions = base.variantOptions;
		aligner = base.aligner;
		offset = base.offset;
		maxCoverage = base.maxCoverage;
		averageCoverage = base.averageCoverage;
		alignmentTime = base.alignmentTime;
		coverageMode = base.coverageMode;
		medianCoverage = base.medianCoverage;
		onTarget = base.onTarget;
		offTarget = base.offTarget;
		coverageRoiRestrictions = base.coverageRoiRestrictions;
		transcriptome = base.transcriptome;
		base.inheritListeners(this);
	}

	/**
	 * Fills every reference field from the given reference; each setter fires its own
	 * informChange.
	 */
	public ReferenceAlignment(FrameWorkReference ref) {
		this(ref.getBestName());
		setReference(ref.getAbsoluteFile());
		setReferenceChromosomeName(ref.getChromosomeName());
		setReferenceVersion(ref.getVersion());
		setReferenceOffset(ref.getOffset());
		setReferenceGene(ref.getGene());
		setReferenceSpecies(ref.getSpecies());
		setTranscriptome(ref.isTranscriptome());
	}

	public String getReferenceGene() {
		return gene;
	}

	public void setReferenceGene(String gene) {
		this.gene = gene;
		informChange();
	}

	/**
	 * Returns null when the parent is missing or of another type, so every caller of this must
	 * handle null.
	 */
	public RawDataAlignment getRawAlignment() {
		if (getParent() instanceof RawDataAlignment) {
			return (RawDataAlignment) getParent();
		} else {
			return null;
		}
	}

	/**
	 * Null when there is no RawDataAlignment parent; otherwise asks that parent for its raw data.
	 */
	public PatientRawData getRead() {
		if (getRawAlignment() != null) {
			return getRawAlignment().getRawData();
		} else {
			return null;
		}
	}

	public String getUniqueness() {
		return uniqueness;
	}

	public void setUniqueness(String uniqueness) {
		this.uniqueness = uniqueness;
		informChange();
	}

	@Override
	public boolean isLeaf() {
		return true;
	}

	@Deprecated
	public String getSequenceOld() {
		return sequence;
	}

	@Deprecated
	public void setSequenceOld(String sequence) {
		this.sequence = sequence;
		informChange();
	}

	public String getVariants() {
		return variants;
	}

	public String getReference() {
		return reference;
	}

	/**
	 * When no uniqueness path is set and read data is reachable, derives it from the reference:
	 * "/ref/x.fa" with average read length 100 gives "/ref/x.fa.100.unq". An existing uniqueness
	 * path is never overwritten here.
	 */
	public void setReference(String reference) {
		this.reference = reference;
		if (uniqueness.isEmpty() && (getRead() != null)) {
			uniqueness = reference + "." + getRead().getAverageReadLength()
					+ ".unq";
		}
		informChange();
	}

	/**
	 * Sets file, options, count and known count together; the RoI restrictions keep their previous
	 * value.
	 */
	public void setCombinedVariants(String file, String options, int count,
			int known) {
		variantOptions = options;
		variants = file;
		variantsCount = count;
		knownVariants = known;
		informChange();
	}

	/**
	 * Replaces file, count, options and RoI restrictions but leaves knownVariants unchanged. A
	 * null roiRestrictions is stored as null, which getVariantRoIRestrictions reads back as an
	 * empty string.
	 */
	public void setVariants(String variants, int count, String options,
			String roiRestrictions) {
		this.variants = variants;
		variantsCount = count;
		variantOptions = options;
		this.variantRoIRestrictions = roiRestrictions;
		if (roiRestrictions == null) {
			roiRestrictions = "";
		}
		informChange();
	}

	/**
	 * A null path is stored as "", and null or empty also resets count, known count and options,
	 * so getIcon falls back to the plain alignment icon.
	 */
	public void setVariants(String variants) {
		this.variants = (variants == null) ? "" : variants;
		if (variants == null || variants.isEmpty()) {
			variantsCount = -1;
			variantOptions = "";
			knownVariants = -1;
		}
		informChange();
	}

	public String getCoverage() {
		return coverage;
	}

	public void setCoverage(String coverage, int maxCoverage,
			int averageCoverage, int medianCoverage, int coverageMode,
			int onTarget, int offTarget, String coverageRoiRestrictions) {
		this.coverage = coverage;
		this.maxCoverage = maxCoverage;
		this.averageCoverage = averageCoverage;
		this.medianCoverage = medianCoverage;
		this.coverageMode = coverageMode;
		this.onTarget = onTarget;
		this.offTarget = offTarget;
		this.coverageRoiRestrictions = coverageRoiRestrictions;
		informChange();

	}

	public String getReferenceChromosomeName() {
		return metaChromosome;
	}

	public void setReferenceChromosomeName(String metaChromosome) {
		this.metaChromosome = metaChromosome;
		informChange();
	}

	public String getReferenceSpecies() {
		return metaSpecies;
	}

	public void setReferenceSpecies(String metaSpecies) {
		this.metaSpecies = metaSpecies;
		informChange();
	}

	/**
	 * Spans from the offset to offset plus length, e.g. offset 1000 and length 500 give 1000 to
	 * 1500; the length may require reading the FASTA file.
	 */
	public Region getReferenceRegion() throws IOException {
		return new Region(getReferenceOffset(),
				getReferenceOffset() + getReferenceLength(),
				getReferenceChromosomeName());
	}

	/**
	 * Cache filled by getReferenceChromosome; once set it is returned without looking at the
	 * current name, species or version.
	 */
	private Chromosome chromosome = null;

	/**
	 * With a chromosome name set, resolves it in the species for the stored version and caches the
	 * result. Without a name, a transcriptome reference resolves chromosome -1 and caches it.
	 * Otherwise the FASTA index is read, and a single-sequence file supplies the chromosome name
	 * and, if none is set, the species' default version. That call still returns null, and a later
	 * call resolves by the new name. Neither filled field fires informChange.
	 */
	public Chromosome getReferenceChromosome() {

		if (chromosome != null)
			return chromosome;

		Species species = getSpecies();

		if (getReferenceChromosomeName().isEmpty()) {

			if (species != null && reference != null && !reference.isEmpty()) {
				if (isTranscriptome()) {
					chromosome = species.getChromosome(-1,
							species.getVersionId(getReferenceVersion()));
					return chromosome;
				} else {
					try {
						FastaIndexReader reader = FastaIndexGenerator
								.generateIndexIfNeeded(reference);
						// Only a FASTA with exactly one sequence gives an unambiguous chromosome
						// name; with more sequences nothing is filled in.
						if (reader.getSize() == 1) {
							metaChromosome = reader.getName(0);
							if (metaVersion == null || metaVersion.isEmpty()) {
								metaVersion = species.getVersionName(
										species.getDefaultVersion());
							}
						}
					} catch (IOException e) {
						// An index failure is logged and the method falls through to return null.
						Utils.logException(e);
					}
				}
			}

			return null;
		}

		chromosome = species.getChromosome(getReferenceChromosomeName(),
				species.getVersionId(getReferenceVersion()));
		return chromosome;

	}

	public Species getSpecies() {
		return Species.getSpecies(metaSpecies);
	}

	public int getReferenceOffset() {
		return offset;
	}

	/**
	 * Reads the length once and caches it in length. If setup or getLength throws, length stays -1
	 * and the next call tries again.
	 */
	public int getReferenceLength() throws IOException {

		if (length <= -1) {
			FastaRandomAccess randomReference = new FastaRandomAccess(0);
			int referenceLength;
			try {
				randomReference.setup(reference, getReferenceChromosomeName(), gene);
				referenceLength = randomReference.getLength();
			} finally {
				randomReference.close();
			}

			length = referenceLength;
		}

		return length;
	}

	public void setReferenceOffset(int offset) {
		this.offset = offset;
		informChange();
	}

	public String getReferenceVersion() {
		return metaVersion;
	}

	public void setReferenceVersion(String metaVersion) {
		this.metaVersion = metaVersion;
		informChange();
	}

	public int getMaxCoverage() {
		return maxCoverage;
	}

	public int getAverageCoverage() {
		return averageCoverage;
	}

	public int getCoverageMode() {
		return coverageMode;
	}

	public int getMedianCoverage() {
		return medianCoverage;
	}

	public int getOnTargetReads() {
		return onTarget;
	}

	public int getOffTargetReads() {
		return offTarget;
	}

	public String getCoverageRoIRestrictions() {
		return coverageRoiRestrictions;
	}

	/**
	 * Needs both the reference file and the parent's alignment file on disk, and refuses
	 * transcriptome references.
	 */
	public boolean isOpenPossible() {
		return (new File(reference).exists()
				&& (new File(getRawAlignment().getAlignmentFile()).exists())
				&& !isTranscriptome());
	}

	/**
	 * An empty variants path gives the plain icon. A set path gives the with-variants icon only
	 * for a count above 0, so a count of 0 or -1 gives the without-variants icon.
	 */
	@Override
	public Icon getIcon() {
		if (variants.isEmpty()) {
			return Icons.getAlignmentIcon();
		} else {
			if (variantsCount > 0) {
				return Icons.getAlignmentIconWithVariants();
			} else {
				return Icons.getAlignmentIconWithoutVariants();
			}
		}
	}

	@Deprecated
	public String getAlignerOld() {
		return aligner;
	}

	@Deprecated
	public void setAlignerOld(String aligner) {
		this.aligner = aligner;
		informChange();
	}

	public int getSequences() {
		return sequences;
	}

	public void setSequences(int sequences) {
		this.sequences = sequences;
		informChange();
	}

	public int getInternalID() {
		return id;
	}

	public void setInternalID(int id) {
		this.id = id;
		informChange();
	}

	@Deprecated
	public String getOptionsOld() {
		return options;
	}

	@Deprecated
	public void setOptionsOld(String options) {
		this.options = options;
		informChange();
	}

	public String getVariantOptions() {
		return variantOptions;
	}

	public void setVariantOptions(String variantOptions) {
		this.variantOptions = variantOptions;
		informChange();
	}

	public String getVariantRoIRestrictions() {
		if (variantRoIRestrictions == null) {
			return "";
		} else {
			return variantRoIRestrictions;
		}
	}

	/**
	 * Splits on single spaces: "a b" gives ["a", "b"], while an empty string gives one empty
	 * element, not an empty array.
	 */
	public String[] getVariantRoIRestrictionsArray() {
		return getVariantRoIRestrictions().split(" ");
	}

	public void setVariantRoIRestrictions(String variantRoIRestrictions) {
		this.variantRoIRestrictions = variantRoIRestrictions;
		informChange();
	}

	public int getVariantsCount() {
		return variantsCount;
	}

	public void setVariantsCount(int variantsCount) {
		this.variantsCount = variantsCount;
		informChange();
	}

	public boolean isTranscriptome() {
		return transcriptome;
	}

	public void setTranscriptome(boolean transcriptome) {
		this.transcriptome = transcriptome;
		informChange();
	}

	public List<String> getKnownPhenotypes() {
		return knownPhenotypes;
	}

	public int getKnownVariants() {
		return knownVariants;
	}

	public String getExpressionAnalysis() {
		return expressionAnalysis;
	}

	public long getMissedExpressionReads() {
		return missedExpressionReads;
	}

	public void setExpressionAnalysis(String expressionAnalysis,
			long missedExpressionReads) {
		this.expressionAnalysis = expressionAnalysis;
		this.missedExpressionReads = missedExpressionReads;
		informChange();
	}

	@Deprecated
	public long getAlignmentTimeOld() {
		return alignmentTime;
	}

	@Deprecated
	public void setAlignmentTimeOld(long alignmentTime) {
		this.alignmentTime = alignmentTime;
		informChange();
	}

	/**
	 * Updates only when the count differs and at least one of the old and new phenotype lists is
	 * non-empty. Moving from -1 to 0 with both lists empty therefore keeps -1 and fires no change.
	 */
	public void setKnownVariants(int knownVariants,
			List<String> knownPhenotypes) {
		if (this.knownVariants != knownVariants) {
			if ((this.knownPhenotypes.size() != 0)
					|| (knownPhenotypes.size() != 0)) {
				this.knownVariants = knownVariants;
				this.knownPhenotypes = knownPhenotypes;
				informChange();
			}
		}
	}

	/**
	 * Deletion uses the same paths as getContent.
	 */
	@Override
	protected List<String> getContentToDeleteList() {
		return this.getContent();
	}

	/**
	 * Lists the sequence path, its BAM index when one is found, and then the variants, coverage
	 * and expression paths, which may be empty strings. Methylation, anomaly and uniqueness files
	 * are not in the list.
	 */
	@Override
	public List<String> getContent() {
		ArrayList<String> content = new ArrayList<String>();
		content.add(sequence);
		String index = BamTools.findIndexFileBAM(sequence);
		if (index.length() > 0) {
			content.add(index);
		}
		content.add(variants);
		content.add(coverage);
		content.add(expressionAnalysis);
		return content;
	}

	@Override
	public int getType() {
		return 2;
	}

	@Override
	public boolean getAllowsChildren() {
		return false;
	}

	/**
	 * Compares chromosome ids by subtraction (ids 3 and 1 give 2, so this sorts after) and falls
	 * back to gene names only for equal ids. Both elements must resolve a chromosome.
	 */
	@Override
	public int compareTo(ReferenceAlignment o) {
		if (getReferenceChromosome().getId() != o.getReferenceChromosome()
				.getId()) {
			return getReferenceChromosome().getId()
					- o.getReferenceChromosome().getId();
		} else {
			return getReferenceGene().compareTo(o.getReferenceGene());
		}
	}

	/**
	 * The length check only runs with assertions enabled; the array is kept as given.
	 */
	public void setMethylation(String methFile, long cpgRef, long methCpG,
			long normCpG, long methOther, double avgMethylation,
			long[] binnedCpgMethylation) {
		assert binnedCpgMethylation.length == 4;
		this.methylationFile = methFile;
		this.cpgRef = cpgRef;
		this.methCpG = methCpG;
		this.normCpG = normCpG;
		this.avgMethylation = avgMethylation;
		this.methOther = methOther;
		this.binnedMethylationCount = binnedCpgMethylation;
		informChange();
	}

	public String getMethylationFile() {
		return methylationFile;
	}

	public long getCpgRef() {
		return cpgRef;
	}

	public long getMethCpG() {
		return methCpG;
	}

	public long getNormCpG() {
		return normCpG;
	}

	public long getMethOther() {
		return methOther;
	}

	public double getAverageMethylation() {
		return avgMethylation;
	}

	public long[] getBinnedMethylatedReads() {
		return binnedMethylationCount;
	}

	public void setAnomalyAnalysis(String anomalyAnalysis, int anomalies) {
		this.anomalyAnalysis = anomalyAnalysis;
		this.anomalies = anomalies;
		informChange();
	}

	public String getAnomalyAnalysis() {
		return anomalyAnalysis;
	}

	public int getAnomalies() {
		return anomalies;
	}

	@Override
	public boolean isItalic() {
		return (sequences == 0);
	}

	/**
	 * Returns the patient shared by every element, and null for a null or empty list or as soon as
	 * two patients differ by equals. Each element must have a RawDataAlignment parent.
	 */
	public static Patient getCommonPatient(List<ReferenceAlignment> l) {
		Patient p = null;
		if (l != null) {
			for (ReferenceAlignment aln : l) {
				Patient newP = aln.getRawAlignment().getRawData().getPatient();
				if (p == null) {
					p = newP;
				} else if (!p.equals(newP)) {
					return null;
				}
			}
		}
		return p;
	}

	/**
	 * Walks parent, raw data and patient, returning null if either of the first two is missing.
	 */
	@Override
	public Patient getPatient() {
		if (getRawAlignment() != null)
			if (getRawAlignment().getRawData() != null)
				return getRawAlignment().getRawData().getPatient();

		return null;
	}

}
