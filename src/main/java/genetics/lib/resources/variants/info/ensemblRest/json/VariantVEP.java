/*
 * One transcript_consequences entry of a VEP response, read by Gson's field mapping. Its getters
 * turn the prediction text into SIFT and PolyPhen-2 values and return -1 for absent scores or
 * frequencies.
 */
package genetics.lib.resources.variants.info.ensemblRest.json;

import genetics.lib.resources.variants.data.PolyPhen2;
import genetics.lib.resources.variants.data.SIFT;
import genetics.lib.resources.variants.info.ensembl.VariantInfoEnsembl;

public class VariantVEP {
	/**
	 * Gson builds the object through the implicit no-argument constructor, so these -1 defaults
	 * remain when a score is missing from the JSON.
	 */
	private double sift_score = -1;
	private double polyphen_score = -1;

	private String sift_prediction;
	private String polyphen_prediction;

	private String variant_allele;

	private double exac_af = -1;
	private double gnomad_af = -1;

	public PolyPhen2 getPolyphen2Prediction() {
		if (polyphen_prediction != null) {
			// Underscores become spaces before lookup, so "probably_damaging" is matched as
			// "probably damaging".
			return VariantInfoEnsembl.getPolyPhen2Prediction(polyphen_prediction.replaceAll("_"," "));
		}
		return PolyPhen2.Unchecked;
	}

	public SIFT getSiftPrediction() {
		if (sift_prediction != null) {
			return VariantInfoEnsembl.getSIFTPrediction(sift_prediction);
		}
		return SIFT.Unchecked;
	}

	public double getSiftScore() {
		return sift_score;
	}

	public double getPolyphen2Score() {
		return polyphen_score;
	}

	public String getAlelle() {
		return variant_allele;
	}

	public double getExacMAF() {
		return exac_af;
	}

	public double getGnomadMAF() {
		return gnomad_af;
	}
}
