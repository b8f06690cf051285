package genetics.lib.resources.variants.info.ensemblRest.json;

import genetics.lib.tools.variants.VariantTools;

/**
 * Variation entry of an Ensembl REST overlap response, filled by Gson reflection; field names must
 * match the JSON keys. Ensembl positions are 1-based, the getters return 0-based positions.
 * Insertions have start one past end, e.g. an insertion after base 100 has start 101 and end 100.
 */
public class Variant {
	private String id;
	private int start = -1;
	private int end = -1;
	/** Reference allele first, then alternatives; "-" stands for no base */
	private String[] alleles;

	public String getId() {
		return id;
	}

	/**
	 * @return 0-based position of the first base, the first deleted base for deletions
	 */
	public int getStart() {
		return start - 1;
	}

	/**
	 * @return 0-based position of the last base, the base before the inserted ones for insertions
	 */
	public int getStop() {
		return end - 1;
	}

	/**
	 * An entry is valid with an ID, a position and at least a reference and one alternative
	 * allele. Somatic entries without real alleles (e.g. "COSMIC_MUTATION") are not valid.
	 */
	public boolean isValid() {
		return id != null && start > 0 && end > 0 && alleles != null && alleles.length >= 2;
	}

	/**
	 * Compares alleles with a variant given as reference and reality. For indels, the bases shared
	 * at the start (e.g. "ATG" to "A" gives "TG" to "") are removed, as Ensembl lists them without.
	 * @param reference reference of variant
	 * @param reality reality of variant
	 * @return true if the reference matches and one of the alternatives matches reality
	 */
	public boolean isSame(String reference, String reality) {
		if (!isValid()) {
			return false;
		}
		String ref = reference.replace("-", "");
		String alt = reality.replace("-", "");
		if (ref.length() != alt.length()) {
			int common = 0;
			while (common < ref.length() && common < alt.length() && ref.charAt(common) == alt.charAt(common)) {
				common++;
			}
			ref = ref.substring(common);
			alt = alt.substring(common);
		}
		if (!VariantTools.isEqual(ref, alleles[0].replace("-", ""))) {
			return false;
		}
		for (int i = 1; i < alleles.length; i++) {
			if (VariantTools.isEqual(alt, alleles[i].replace("-", ""))) {
				return true;
			}
		}
		return false;
	}
}
