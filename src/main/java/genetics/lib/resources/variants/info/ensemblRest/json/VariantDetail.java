package genetics.lib.resources.variants.info.ensemblRest.json;

/**
 * Response of the Ensembl REST variation endpoint, filled by Gson reflection; field names must
 * match the JSON keys.
 */
public class VariantDetail {
	private String name;
	private String source;
	private String var_class;
	private String most_severe_consequence;
	private String minor_allele;
	private double MAF = -1;
	private String[] synonyms;
	private String[] clinical_significance;
}
