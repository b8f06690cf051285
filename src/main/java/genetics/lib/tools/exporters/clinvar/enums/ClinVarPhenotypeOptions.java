package genetics.lib.tools.exporters.clinvar.enums;

/**
 * Choice of the condition sent with a submission. Manual sends the HPO terms entered by the user;
 * the other constants send their ClinVar term, which getName returns, instead.
 */
public enum ClinVarPhenotypeOptions {

	Manual("HPO terms"),
	NotProvided("not provided"),
	NotSpecified("not specified");

	private final String name;

	ClinVarPhenotypeOptions(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * The submission dialog's JComboBox renders items through toString.
	 */
	@Override
	public String toString() {
		return name;
	}
}
