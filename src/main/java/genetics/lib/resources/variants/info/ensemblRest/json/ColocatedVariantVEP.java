/*
 * One entry from a VEP colocated_variants list, filled field by field by
 * ColocatedVariantVEPAdapter. Frequencies are kept as the raw strings from the response and parsed
 * into numbers only when a getter asks for them.
 */
package genetics.lib.resources.variants.info.ensemblRest.json;

import genetics.lib.resources.variants.data.ClinicalSignificance;
import genetics.lib.resources.variants.info.ensembl.VariantInfoEnsembl;
import genetics.lib.tools.Utils;

public class ColocatedVariantVEP {
    String id;

    String minor_allele;
    String minor_allele_freq;
    String exac_allele;
    String exac_maf;
    String gnomad_allele;
    String gnomad_maf;
    String eur_allele;
    String eur_maf;
    String[] clin_sig;

    /**
     * A null list gives EMPTY. Otherwise each term is mapped separately and the most severe one is
     * returned.
     */
    public ClinicalSignificance getClinicalSignificance() {
        if (clin_sig == null) {
            return ClinicalSignificance.EMPTY;
        }
		ClinicalSignificance[] temp = new ClinicalSignificance[clin_sig.length];
		for (int i = 0; i < temp.length; i++) {
            temp[i] = VariantInfoEnsembl.getClinicalSignificance(clin_sig[i]);
        }
		return ClinicalSignificance.getWorst(temp);
    }

    /**
     * "A:0.25" returns 0.25 and "0.25" also returns 0.25. For "A:", with nothing after the colon,
     * the whole string is parsed instead. A null value gives -1.
     */
    private double parseMAF(String maf) {
        if (maf == null) {
            return -1;
        }
        int splitIndex = maf.indexOf(":");
        if (splitIndex >= 0 && splitIndex + 1 < maf.length()) {
            String temp = maf.substring(splitIndex + 1);
            return Utils.parseDouble(temp, -1);
        }
        return Utils.parseDouble(maf, -1);
    }

    public double getEnsemblMAF() {
        return parseMAF(minor_allele_freq);
    }

    public String getMAFAllele() {
        return minor_allele;
    }

    public String getGnomadAllele() {
        return gnomad_allele;
    }

    public double getGnomadMAF() {
        return parseMAF(gnomad_maf);
    }

    public String getExacAllele() {
        return exac_allele;
    }

    public double getExacMAF() {
        return parseMAF(exac_maf);
    }

    public String getEuropeanAllele() {
        return eur_allele;
    }

    public double getEuropeanMAF() {
        return parseMAF(eur_maf);
    }

    public String getId() {
        return id;
    }
}
