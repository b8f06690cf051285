/*
 * Models a transcript as an ordered group of exons whose overall start and stop widen to cover
 * every exon added. Exons enter through addExon, which keeps the subregion list ordered and clears
 * the cached exon length, so later calls to getExonLength, getCodingPosition, getCodonPosition,
 * getHGVSPosition and getCodingLength read the current list. Those mapping methods turn a genomic
 * position into a coding-sequence position using each exon's coding bounds and its CDS offsets,
 * with the strand flag choosing which end counts from. The nested Type enum supplies a display
 * label, color and RNA flag per biotype, and identifiers from several sources are held alongside.
 */
package genetics.lib.data.genes;

import genetics.lib.data.roi.RegionGroup;
import genetics.lib.tools.variants.HGVSPosition;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Transcript extends RegionGroup<Exon> {
	/**
	 * Each constant carries a display label, a drawing color and whether it counts as an RNA gene;
	 * toString returns the label, so constants sharing a label, such as MicroRNA and PreMicroRNA,
	 * print the same.
	 */
	public static enum Type {
		Unchecked("", Color.black, false),
		Protein("Protein coding", new Color(0xc3d9ff), false),
		IG_C("Immunoglobulin C", new Color(0xcbc3ff), false),
		IG_D("Immunoglobulin D", new Color(0xaea6e7), false),
		IG_J("Immunoglobulin J", new Color(0xa799fe), false),
		IG_LV("Immunoglobulin LV", new Color(0xc4c0df), false),
		IG_V("Immunoglobulin V", new Color(0xbfa2e4), false),
		TR_C("T-cell receptor C", new Color(0xc3e4ff), false),
		TR_J("T-cell receptor J", new Color(0x93c4ec), false),
		TR_V("T-cell receptor V", new Color(0x8aacc9), false),
		TR_D("T-cell receptor D", new Color(0x6197d3), false),
		PseudoGene("Pseudogene", new Color(0xffc3d9), false),
		NonTranslatingCDS("Nontranslating CDS", new Color(0xffc3d9), false),
		UnprocessedPseudoGene("Unprocessed pseudogene", new Color(0xfd98a9), false),
		ProcessedPseudoGene("Processed pseudogene", new Color(0xfd98a9), false),
		TranscribedUnitaryPseudoGene("Transcribed unitary pseudogene", new Color(0xfd98a9), false),
		TranscribedUnprocessedPseudoGene("Transcribed unprocessed pseudogene", new Color(0xfd98a9), false),
		TranscribedProcessedPseudoGene("Transcribed rocessed pseudogene", new Color(0xfd98a9), false),
		NonsenseMediatedDecay("Nonsense mediated decay", new Color(0xfd98a9), false),
		NonStopDecay("Non-stop decay", new Color(0xfd98a9), false),
		IG_C_PseudoGene("Immunoglobulin C pseudeogene", new Color(0xffaeeb), false),
		IG_D_PseudoGene("Immunoglobulin D pseudeogene", new Color(0xffaeeb), false),
		IG_J_PseudoGene("Immunoglobulin J pseudeogene", new Color(0xffaeeb), false),
		IG_LV_PseudoGene("Immunoglobulin LV pseudeogene", new Color(0xffaeeb), false),
		IG_V_PseudoGene("Immunoglobulin V pseudeogene", new Color(0xffaeeb), false),
		TR_C_PseudoGene("T-cell receptor C pseudeogene", new Color(0xffc4cd), false),
		TR_J_PseudoGene("T-cell receptor J pseudeogene", new Color(0xffc4cd), false),
		TR_V_PseudoGene("T-cell receptor V pseudeogene", new Color(0xffc4cd), false),
		TR_D_PseudoGene("T-cell receptor D pseudeogene", new Color(0xffc4cd), false),
		tRNA_pseudogene("tRNA pseudogene", new Color(0xffc4cd), false),
		ProcessedTranscript("Processed Transcript", new Color(0xbcbcbc), false),
		TranslatedProcessedTranscript("Translated Processed Transcript", new Color(0xbcbcbc), false),
		RetainedIntron("Retained intron", new Color(0xbcbcbc), false),
		Retrotransposed("Retrotransposed", new Color(0xbcbcbc), false),
		SenseOverlap("Sense overlapping", new Color(0xbcbcbc), false),
		SenseIntronic("Sense intronic", new Color(0xbcbcbc), false),
		NonCoding("Non coding", new Color(0xbcbcbc), false),
		PolymorphicPseudogene("Polymorphic pseudogene", new Color(0xbcbcbc), false),
		UnitaryPseudogene("Unitary pseudogene", new Color(0xbcbcbc), false),
		Antisense("Antisense", new Color(0xbcbcbc), false),
		Prime3OverlappingNCRNA("Experimental noncoding short 3prime transcript", new Color(0xbcbcbc), false),
		NcRNA("ncRNA", new Color(0xcdeb8b), true),
		MicroRNA("microRNA", new Color(0xcdeb8b), true),
		PreMicroRNA("microRNA", new Color(0xcdeb8b), true),
		LincRNA("lincRNA", new Color(0xa1c849), true),
		AntisenseLincRNA("Antisense lincRNA", new Color(0xa1c849), true),
		SignalRecognitionRNA("Signal recognition particle RNA", new Color(0xa1c849), true),
		SmallRNA("small nuclear RNA", new Color(0xa4eb83), true),
		MiscRNA("Misc RNA", new Color(0x9ceb58), true),
		SmallNuRNA("small nucleolar RNA", new Color(0xabe52c), true),
		RiboRNA("ribosomal RNA", new Color(0xe4f836), true),
		T_MtRNA("transfer mitochondrial RNA", new Color(0xe9eb8b), true),
		MtRNA("Mitochondrial RNA", new Color(0xe9eb8b), true),
		ScaRNA("Small Cajal body-specific RNA", new Color(0xe9eb8b), true),
		SRNA("small RNA", new Color(0xe9eb8b), true),
		tRNA("tRNA", new Color(0xe9eb8b), true),
		tmRNA("tmRNA", new Color(0xe9eb8b), true),
		piRNA("piRNA", new Color(0xe9eb8b), true),
		AntisenseRNA("anitsense RNA", new Color(0xe9eb8b), true),
		BidirectionalPromoterLncRNA("Bidirectional promoter lncRNA", new Color(0xe9eb8b), true),
		RNaseMRPRNA("RNase MRP RNA", new Color(0xe9eb8b), true),
		TEC("To be Experimentally Confirmed", Color.orange, false),
		Experimental("Experimental", Color.orange, false),
		Other("Other", Color.gray, false),
		Rybozyme("Rybozyme", Color.orange, false);

		private final String name;
		private final Color color;
		private final boolean rna;

		private Type(final String name, final Color color, final boolean rna) {
			this.name = name;
			this.color = color;
			this.rna = rna;
		}

		public Color getColor() {
			return color;
		}

		public String getName() {
			return name;
		}

		public boolean isRNA() {
			return rna;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * RefSeq accessions in insertion order, kept free of empty strings and duplicates by
	 * addRefSeqID.
	 */
	private final List<String> refSeqName = new ArrayList<>(0);
	private String ensemblID = "";
	private String lrgID = "";
	/**
	 * Null means unset; the getter turns it into an empty string.
	 */
	private String swissProtId = null;
	private boolean reverse = false;// minus strand
	private boolean visible = true;
	private String description = "";
	private Type type = Type.Unchecked;
	private final Gene gene;
	private Status status = Status.Unknown;
	/**
	 * Cached sum from getExonLength, reset to -1 whenever an exon is added.
	 */
	private int exonLength = -1;

	public static enum Status {
		Known("Known"), Novel("Novel"), Experimental("Experimental"), Unknown("Unknown");

		private String name;

		private Status(final String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * The owning gene is fixed for the life of the transcript.
	 */
	public Transcript(final Gene gene) {
		super(Integer.MAX_VALUE, Integer.MAX_VALUE);
		this.gene = gene;
	}

	/**
	 * Prefers a non-empty Ensembl ID, then a non-empty LRG ID, and otherwise returns the inherited
	 * name as it stands.
	 */
	public String getID() {
		if (ensemblID != null && !ensemblID.isEmpty()) {
			return ensemblID;
		}
		if (lrgID != null && !lrgID.isEmpty()) {
			return lrgID;
		}
		return name;
	}

	public String getEnsemblId() {
		return ensemblID;
	}

	public void setEnsemblId(final String id) {
		this.ensemblID = id;
	}

	public String getLRGId() {
		return lrgID;
	}

	public void setLRGId(final String id) {
		this.lrgID = id;
	}

	public boolean isReverse() {
		return reverse;
	}

	public void setReverse(final boolean reverse) {
		this.reverse = reverse;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(final boolean visible) {
		this.visible = visible;
	}

	public int getExons() {
		return getSubregionCount();
	}

	public Exon getExon(final int index) {
		// Out-of-range indexes return null instead of throwing, so callers must check the result.
		if (index >= getExons() || index < 0) {
			return null;
		}
		return getSubregion(index);
	}

	public void addExon(final Exon exon) {
		// Fast path: a reverse-strand transcript tries to prepend at index 0 and a forward one to
		// append at the end, which holds when exons arrive in strand order.
		int index = 0;
		if (!isReverse()) {
			index = subRegions.size();
		}
		if (subRegions.size() > 0) {
			// If the new exon does not sort strictly before the first exon (reverse) or strictly
			// after the last exon (forward), fall back to a binary search for its place.
			if (isReverse() && exon.compareTo(subRegions.get(index)) >= 0) {
				index = -1;
			} else if (!isReverse() && exon.compareTo(subRegions.get(index - 1)) <= 0) {
				index = -1;
			}
			if (index == -1) {
				index = Collections.binarySearch(subRegions, exon);
				// binarySearch returns -(insertion point) - 1 for a missing key, so negating and
				// subtracting one recovers the insertion point, e.g. -3 becomes 2; an equal exon
				// already present gives its own index, and the new one is inserted before it.
				if (index < 0) {
					index *= -1;
					index--;
				}
			}
		}
		if (index >= subRegions.size()) {
			subRegions.add(exon);
		} else {
			subRegions.add(index, exon);
		}
		// Invalidate the cached length so the next getExonLength recomputes it with this exon.
		exonLength = -1;
		// The first exon sets the bounds outright; later exons only widen them, so the bounds
		// never shrink.
		if (subRegions.size() == 1) {
			start = exon.getStart();
			stop = exon.getStop();
		} else {
			start = Math.min(start, exon.getStart());
			stop = Math.max(stop, exon.getStop());
		}
	}

	@Override
	public void addSubregion(final Exon region) {
		addExon(region);
	}

	public Type getType() {
		return type;
	}

	public void setType(final Type type) {
		this.type = type;
	}

	/**
	 * -1 means not yet computed. The total is kept until another exon is added.
	 */
	public int getExonLength() {
		if (exonLength != -1) {
			return exonLength;
		}
		exonLength = 0;
		// Coordinates are inclusive, so an exon from 100 to 199 adds 100; with no exons the cached
		// total is 0.
		for (final Exon exon : subRegions) {
			exonLength += Math.abs(exon.getStop() - exon.getStart()) + 1;
		}
		return exonLength;
	}

	public Gene getGene() {
		return gene;
	}

	public void addRefSeqID(final String name) {
		// Empty names and repeats are dropped; a null name throws NullPointerException on isEmpty.
		if (!name.isEmpty() && !refSeqName.contains(name)) {
			refSeqName.add(name);
		}
	}

	/**
	 * Returns the internal list itself, so changes made by the caller bypass the checks in
	 * addRefSeqID.
	 */
	public List<String> getRefSeqIDs() {
		return refSeqName;
	}

	/**
	 * Joins the IDs with ", " when there are at most maxNumbers of them, otherwise returns only
	 * the count; with three IDs and maxNumbers 2 the result is "3 NM IDs", and an empty list gives
	 * "".
	 */
	public String getBestRefSeqID(final int maxNumbers) {
		if (refSeqName.size() <= maxNumbers) {
			String name = "";
			for (int loop = 0; loop < refSeqName.size(); loop++) {
				if (loop != 0) {
					name += ", ";
				}
				name += refSeqName.get(loop);
			}
			return name;
		}
		return refSeqName.size() + " NM IDs";
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(final Status status) {
		this.status = status;
	}

	public void setName(final String name) {
		this.name = name;
	}

	/**
	 * True for RNA biotypes and for protein-coding transcripts; every other type, including
	 * Unchecked, gives false.
	 */
	public boolean codesForRNA() {
		return getType().isRNA() || getType().equals(Type.Protein);
	}

	/**
	 * @param position
	 * @return the position in the coding sequence, or -1 when the position is not inside an exon
	 */
	public int getCodingPosition(final int position) {
		// A one-base query range finds the exon covering the position; isPointInside then confirms
		// the position lies within it.
		final Exon exon = getOverlappingSubregion(position, position);
		if (exon == null || !exon.isPointInside(position)) {
			return -1;
		}
		int codingPos;
		// On the minus strand coding runs downward, so the offset is measured from the exon's
		// coding stop; on the plus strand from its coding start. The exon's cdsStart then shifts
		// the offset into transcript coordinates: forward, codingStart 1000, cdsStart 150,
		// position 1010 gives 160.
		if (isReverse()) {
			codingPos = exon.getCodingStop() - position;
		} else {
			codingPos = position - exon.getCodingStart();
		}
		return codingPos + exon.getCdsStart();
	}

	/**
	 * Finds the exon nearest to the position and returns the coding position of its boundary
	 * together with the offset to it; the offset is negative when the position lies before the
	 * coding start of that exon.
	 * 
	 * @param position
	 * @return the HGVS position, or null when the transcript has no exons
	 */
	public HGVSPosition getHGVSPosition(final int position) {
		int distance = Integer.MAX_VALUE;
		Exon closestExon = null;
		final List<Exon> exons = getSubRegions();
		// Keeps the first exon with the smallest distance, since ties do not replace it.
		for (int i = 0; i < exons.size(); i++) {
			final Exon exon = exons.get(i);
			final int d = exon.getDistance(position);
			if (d < distance) {
				distance = d;
				closestExon = exon;
			}
		}
		if (closestExon == null) {
			return null;
		}
		// Distance to the nearer coding boundary of the chosen exon.
		distance = Math.max(0, Math
				.min(Math.abs(position - closestExon.getCodingStart()), Math.abs(position - closestExon.getCodingStop())));
		// After the exon the result is its cdsStop with a positive offset; before its coding start
		// it is its cdsStart with a negative offset. With coding start 1000, coding stop 1100,
		// cdsStart 0 and cdsStop 100, position 995 gives (0, -5) and position 1105 gives (100, 5).
		int codingPos = closestExon.getCdsStop();
		if (position < closestExon.getCodingStart()) {
			distance *= -1;
			codingPos = closestExon.getCdsStart();
		}

		return new HGVSPosition(codingPos, distance);
	}

	public int getCodonPosition(final int position) {
		final int coding = getCodingPosition(position);
		if (coding == -1) {
			return -1;
		}
		// Codons are numbered from 1 with three bases each, so coding positions 0 to 2 give codon
		// 1 and position 160 gives codon 54.
		return (coding / 3) + 1;
	}

	/**
	 * The coding length is taken as the largest cdsStop among the exons, not a sum of lengths;
	 * with no exons it stays -1.
	 */
	public int getCodingLength() {
		int length = -1;
		for (final Exon exon : subRegions) {
			if (exon.getCdsStop() > length) {
				length = exon.getCdsStop();
			}
		}
		return length;
	}

	public void setUniProtSwissProtID(final String protein) {
		swissProtId = protein;
	}

	public String getUniProtSwissProtID() {
		if (swissProtId == null) {
			return "";
		}
		return swissProtId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(final String description) {
		this.description = description;
	}
}
