/*
 * A complete VEP record for one variant ID, parsed by Gson. The transient fields are ignored
 * during parsing and are filled only by finalize. finalize reduces the transcript consequences and
 * colocated variants to a single SIFT score, PolyPhen-2 score, frequency and clinical significance
 * for one allele.
 */
package genetics.lib.resources.variants.info.ensemblRest.json;

import genetics.lib.resources.variants.data.ClinicalSignificance;
import genetics.lib.resources.variants.data.PolyPhen2;
import genetics.lib.resources.variants.data.SIFT;
import genetics.lib.resources.variants.data.Variant.MAFSource;

public class VariantsVEP {
	private VariantVEP[] transcript_consequences;
	private ColocatedVariantVEP[] colocated_variants;

	/**
	 * These start as "none" values; they hold a result only after finalize has been called.
	 */
	private transient double polyPhen2Score = -1;
	private transient PolyPhen2 polyphen2 = PolyPhen2.Unchecked;
	private transient double siftScore = -1;
	private transient SIFT sift = SIFT.Unchecked;
	private transient ClinicalSignificance clinical = ClinicalSignificance.UNTESTED;
	private transient double maf = -1;
	private transient MAFSource mafSource = MAFSource.None;


	public void finalize(String id, String allele) {
		// Drops the leading base of a multi-base allele, so "AG" becomes "G"; single bases and the
		// empty string are left unchanged.
		if (allele.length() > 1) {
			allele = allele.substring(1);
		}
		if (transcript_consequences != null) {
			for (VariantVEP variant : transcript_consequences) {
				// Keeps the lowest non-negative score across transcripts, with the prediction
				// from that same transcript.
				if (variant.getSiftScore() >= 0 && (siftScore < 0 || variant.getSiftScore() < siftScore)) {
					siftScore = variant.getSiftScore();
					sift = variant.getSiftPrediction();
				}
				// PolyPhen-2 keeps the highest non-negative score, paired with the prediction from
				// that transcript.
				if (polyPhen2Score < variant.getPolyphen2Score() && variant.getPolyphen2Score() >= 0) {
					polyphen2 = variant.getPolyphen2Prediction();
					polyPhen2Score = variant.getPolyphen2Score();
				}

				// gnomAD is used when present, otherwise ExAC, and a later matching transcript
				// overwrites an earlier one.
				if (isSameAlelle(allele, variant.getAlelle())) {
					maf = variant.getGnomadMAF();
					mafSource = MAFSource.Gnomad;
					if (maf < 0) {
						maf = variant.getExacMAF();
						mafSource = MAFSource.Exac;
					}
				}
			}
		}
		// Only entries whose ID equals the given ID are used. Because the checks run in order, a
		// matching Ensembl frequency wins over gnomAD, which wins over ExAC, which wins over the
		// European value.
		if (colocated_variants != null) {
			for (ColocatedVariantVEP variant : colocated_variants) {
				if (variant.getId().equals(id)) {
					double euroMAF = variant.getEuropeanMAF();
					if (euroMAF >= 0 && isSameAlelle(allele, variant.getEuropeanAllele())) {
						maf = euroMAF;
						mafSource = MAFSource.Ensembl;
					}
					double exac = variant.getExacMAF();
					if (exac >= 0 && isSameAlelle(allele, variant.getExacAllele())) {
						maf = exac;
						mafSource = MAFSource.Exac;
					}

					double gnomad = variant.getGnomadMAF();
					if (gnomad >= 0 && isSameAlelle(allele, variant.getGnomadAllele())) {
						maf = variant.getGnomadMAF();
						mafSource = MAFSource.Gnomad;
					}

					double ensembl = variant.getEnsemblMAF();
					if (ensembl >= 0 && isSameAlelle(allele, variant.getMAFAllele())) {
						maf = variant.getEnsemblMAF();
						mafSource = MAFSource.Ensembl;
					}

					clinical = variant.getClinicalSignificance();
				}
			}
		}
	}

	private boolean isSameAlelle(String allele, String variant) {
		// A null variant allele counts as a match, and an empty allele also matches "-". The
		// allele argument must not be null.
		return allele.equals(variant) || (variant == null) || (allele.isEmpty() && variant.equals("-"));
	}

	public ClinicalSignificance getClinicalSignificance() {
		return clinical;
	}

	public double getPolyPhen2Score() {
		return polyPhen2Score;
	}

	public PolyPhen2 getPolyphen2() {
		return polyphen2;
	}

	public double getSIFTScore() {
		return siftScore;
	}

	public SIFT getSift() {
		return sift;
	}

	public double getMAF() {
		return maf;
	}

	public MAFSource getMAFSource() {
		return mafSource;
	}
}
