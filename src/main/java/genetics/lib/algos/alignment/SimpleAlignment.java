package genetics.lib.algos.alignment;

/**
 * Result of a Gotoh alignment of a sequence against a reference window.
 */
public class SimpleAlignment {
	/**
	 * One character per base from start to end: M match, X mismatch, I insertion, D deletion and
	 * S soft-clipped sequence base.
	 */
	public String cigar;
	/** Offset of the first aligned reference base from the refStart given to the aligner */
	public int refStart;
	/** Number of mismatching bases */
	public int misMatches;
	/** Number of inserted and deleted bases */
	public int indels;
	/** Number of sequence bases soft-clipped at the start */
	public int skippedLeft;
	/** Number of sequence bases soft-clipped at the end */
	public int skippedRight;
}
