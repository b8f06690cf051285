package genetics.lib.tools.variants;

import genetics.lib.data.genes.Gene;
import genetics.lib.data.genes.Transcript;
import genetics.lib.tools.variants.VariantTools.ConsequenceType;

/**
 * Consequence is direct implication of variant on protein.
 */
public class Consequence implements Comparable<Consequence>{

	private final Transcript transcript;
	private final short exon;
	private final ConsequenceType type;
	private String baseTriple;
	private String variantTriple;
	private boolean onRoITranscript;
	
	public static final Consequence UNKNOWN = new ImmutableConsequence(ConsequenceType.UNKNOWN, null);

	public Consequence(Consequence o, ConsequenceType type) {
		this(type, o.transcript, o.exon);
		baseTriple = o.baseTriple;
		variantTriple = o.variantTriple;
		onRoITranscript = o.onRoITranscript;
	}

	/**
	 * Creates consequence without transcript reference
	 * @param type
	 */
	public Consequence(ConsequenceType type) {
		this(type, null);
	}

	/**
	 * Creates consequence with transcript reference
	 * @param type
	 * @param trans
	 */
	public Consequence(ConsequenceType type, Transcript trans) {
		this(type, trans, (short)0);
	}

	/**
	 * Creates consequence with transcript reference and exon info
	 * @param type
	 * @param trans 
	 * @param exon
	 */
	public Consequence(ConsequenceType type, Transcript trans, short exon) {
		this.type = type;
		transcript = trans;
		this.exon = exon;
	}

	/**
	 * Get type of the consequence
	 * @return
	 */
	public ConsequenceType getType()
	{
		return type;
	}

	/**
	 * Gets reference codon
	 * @return String containing 3 bases
	 */
	public String getBaseCodon() {
		return baseTriple;
	}

	/**
	 * Sets reference codon
	 * @param baseTriple String containing 3 bases
	 */
	public void setBaseTriple(String baseTriple) {
		this.baseTriple = baseTriple;
	}

	/**
	 * Gets variant codon
	 * @return String containing 3 bases
	 */
	public String getVariantCodon() {
		return variantTriple;
	}

	/**
	 * Sets variant codon
	 * @param variantTriple String containing 3 bases
	 */
	public void setVariantTriple(String variantTriple) {
		this.variantTriple = variantTriple;
	}

	/**
	 * Sets if affected transcript is ROI
	 * @param onRoITranscript
	 */
	public void setOnRoiTranscript(boolean onRoITranscript) {
		this.onRoITranscript = onRoITranscript;
	}

	/**
	 * Is affected transcript on ROI
	 * @return
	 */
	public boolean isOnRoITranscript() {
		return onRoITranscript;
	}

	/**
	 * Gets affected transcript or null if no transcript is associated
	 * @return
	 */
	public Transcript getAffectedTranscript() {
		return transcript;
	}

	/**
	 * Returns affected gene or null if no details are available
	 * @return
	 */
	public Gene getAffectedGene() {
		if (transcript == null)
			return null;
		return transcript.getGene();
	}

	public short getExon() {
		return exon;
	}

	@Override
	public String toString() {
		return getType().getName();
	}

	@Override
	public int compareTo(Consequence o) {
		return Double.compare(o.type.severity, this.type.severity);
	}

	public static int getConsequenceType(Consequence cons) {
		if (cons != null && cons.getType() != null)
			return cons.getType().type;
		return ConsequenceType.NO_CONSEQUENCE.type;
	}

	public boolean isConsequenceMorePrecise(Consequence a) {
		if (a == null || a.getType().type <= 0)
			return false;
		if (getType().type <= 0)
			return getType() != a.getType();
		if (a.getType() == ConsequenceType.FRAMESHIFT
				&& (getType() == ConsequenceType.INFRAME_DELETION || getType() == ConsequenceType.INFRAME_INSERTION))
			return false;
		if (getType() == ConsequenceType.FRAMESHIFT
				&& (a.getType() == ConsequenceType.INFRAME_DELETION || a.getType() == ConsequenceType.INFRAME_INSERTION))
			return getType() != a.getType();
		if (a.getType().severity > getType().severity)
			return getType() != a.getType();
		return false;
	}
}
