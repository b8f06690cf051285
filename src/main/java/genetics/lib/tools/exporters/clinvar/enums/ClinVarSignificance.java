package genetics.lib.tools.exporters.clinvar.enums;

import genetics.lib.resources.variants.data.VariantGensearch;

/**
 * ><b>clinical_significance/type</b><br>
 * Required element<br>
 * <br>
 * Allowed values include Benign, Likely benign, Uncertain significance, Likely
 * pathogenic, Pathogenic, Drug response, Association, Risk factor, Protective,
 * Affects, Other, and Not provided.<br>
 * 
 * <ul>
 * <li>Benign: As recommended by ACMG/AMP for variants interpreted for Mendelian
 * disorders.</li>
 * <li>Likely benign: As recommended by ACMG/AMP for variants interpreted for
 * Mendelian disorders.</li>
 * <li>Uncertain significance: As recommended by ACMG/AMP for variants
 * interpreted for Mendelian disorders.</li>
 * <li>Likely pathogenic: As recommended by ACMG/AMP for variants interpreted
 * for Mendelian disorders.</li>
 * <li>Pathogenic: As recommended by ACMG/AMP for variants interpreted for
 * Mendelian disorders.</li>
 * <li>Drug response: For variants identified in a GWAS study and further
 * interpreted for their clinical significance.</li>
 * <li>Association: For variants identified in a GWAS study and further
 * interpreted for their clinical significance.</li>
 * <li>Risk factor: For variants that are interpreted not to cause a disorder
 * but to increase the risk.</li>
 * <li>Protective: For variants that decrease the risk of a disorder, including
 * infections.</li>
 * <li>Affects: For variants that cause a non-disease phenotype, such as lactose
 * intolerance.</li>
 * <li>Other: If not other clinical significance fits.</li>
 * <li>Not provided: For submissions without an interpretation of clinical
 * significance.</li>
 * </ul>
 */
public enum ClinVarSignificance {
	/**
	 * Each constant's name string is the text getName returns. The ids run 0 to 11 in declaration
	 * order.
	 */
	Benign(0, "Benign", "As recommended by ACMG/AMP for variants interpreted for Mendelian disorders."), 
	LikelyBenign(1, "Likely benign", "As recommended by ACMG/AMP for variants interpreted for Mendelian disorders."), 
	Uncertain(2, "Uncertain significance", "As recommended by ACMG/AMP for variants interpreted for Mendelian disorders."), 
	LikelyPathogenic(3, "Likely pathogenic", "As recommended by ACMG/AMP for variants interpreted for Mendelian disorders."), 
	Pathogenic(4, "Pathogenic", " As recommended by ACMG/AMP for variants interpreted for Mendelian disorders."), 
	DrugResponse(5, "Drug response", "For variants identified in a GWAS study and further interpreted for their clinical significance."), 
	Association(6, "Association", "For variants identified in a GWAS study and further interpreted for their clinical significance."),
	RiskFactor(7, "Risk factor", "For variants that are interpreted not to cause a disorder but to increase the risk."), 
	Protective(8, "Protective", "For variants that decrease the risk of a disorder, including infections."), 
	Affects(9, "Affects", "For variants that cause a non-disease phenotype, such as lactose intolerance."), 
	Other(10, "Other", "If not other clinical significance fits."), 
	NotProvided(11, "Not provided", "For submissions without an interpretation of clinical significance");

	private final int id;
	private final String name;
	private final String description;

	ClinVarSignificance(int id, String name, String description) {
		this.id = id;
		this.name = name;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	/**
	 * Maps an internal variant mark to a ClinVar significance. False, FalseReference, NotMarked
	 * and Undefined all become NotProvided, so the mapping cannot be reversed. Any constant not
	 * listed falls to Other. A null type throws NullPointerException at the switch.
	 */
	public static ClinVarSignificance fromMarkedType(VariantGensearch.MarkedType type) {
		switch (type) {
		case False:
			return NotProvided;
		case FalseReference:
			return NotProvided;
		case Mutation:
			return Pathogenic;
		case Neutral:
			return Benign;
		case NotMarked:
			return NotProvided;
		case Other:
			return Other;
		// Probable_Mutation and Probaly_Neutral map to the "Likely" grades, not the definite ones.
		case Probable_Mutation:
			return LikelyPathogenic;
		case Probaly_Neutral:
			return LikelyBenign;
		case UncertainImportant:
			return Uncertain;
		case Undefined:
			return NotProvided;
		default:
			return Other;
		}
	}

}
