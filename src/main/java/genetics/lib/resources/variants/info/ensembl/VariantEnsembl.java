package genetics.lib.resources.variants.info.ensembl;

import genetics.lib.resources.variants.data.Variant;

/**
 * Variant as read from one line of Ensembl Biomart variation result.
 */
public class VariantEnsembl extends Variant {

	/** Ensembl ID of variant (e.g. rs number) */
	private String id = null;

	/** Line of the result this variant was parsed from */
	private String line = null;

	/** Strand of variant */
	private boolean forward = true;

	/** Minor allele */
	private String minorAllele = null;

	/**
	 * Creates variant without position, set later by parser.
	 */
	public VariantEnsembl() {
		super(-1);
	}

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	public String getLine() {
		return line;
	}

	public void setLine(String line) {
		this.line = line;
	}

	public boolean isForward() {
		return forward;
	}

	public void setForward(boolean forward) {
		this.forward = forward;
	}

	public String getMinorAlelle() {
		return minorAllele;
	}

	public void setMinorAlelle(String minorAllele) {
		this.minorAllele = minorAllele;
	}

	@Override
	public String toString() {
		return id + " " + getPosition() + " " + getReference() + "/" + getReality() + " (" + line + ")";
	}
}
