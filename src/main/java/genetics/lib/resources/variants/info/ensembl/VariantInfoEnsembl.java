/*
 * Annotates one variant from an Ensembl BioMart variation dataset: getInformation builds an XML
 * query for a small window around the position, runs it through Biomart, parses each TSV line with
 * parseVarianLine, merges records that share an ID with simplifyVariantList, then picks the
 * matching record with findVariant and copies its SIFT, PolyPhen2, ID, clinical significance and
 * minor allele frequency onto the caller's variant. Calls with local false remember failed
 * positions in failedCache and retry once only if the last success was recent. getInformationFast
 * passes local as true and swallows IOExceptions, while getInformationSlow passes false and lets
 * them propagate.
 */
package genetics.lib.resources.variants.info.ensembl;

import com.google.common.net.UrlEscapers;

import genetics.lib.data.genes.Transcript;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.species.Human;
import genetics.lib.resources.services.Biomart;
import genetics.lib.resources.services.BiomartMirrorManager;
import genetics.lib.resources.services.query.BiomartQueryManager;
import genetics.lib.resources.variants.data.ClinicalSignificance;
import genetics.lib.resources.variants.data.PolyPhen2;
import genetics.lib.resources.variants.data.SIFT;
import genetics.lib.resources.variants.data.Variant;
import genetics.lib.resources.variants.data.VariantGensearch;
import genetics.lib.resources.variants.info.VariantInfo;
import genetics.lib.tools.PileSet;
import genetics.lib.tools.Utils;
import genetics.lib.tools.variants.VariantTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VariantInfoEnsembl implements VariantInfo {

	private final Chromosome chromosome;
	private final String speciesName;
	/**
	 * Time in milliseconds of the last query that returned a file. Starting at -1 makes the
	 * elapsed time huge, so no retry happens before the first success. It is read and written
	 * without locking.
	 */
	private long lastSuccessfulConnection = -1;
	/**
	 * Retry window in milliseconds. For example, after a success at t=5000 a failure at t=5600
	 * gets a second attempt, but one at t=6200 does not.
	 */
	private static final int MAX_RETRY_TIME = 1000;
	/**
	 * Positions whose lookup with local false failed, so that they are not queried again. Every
	 * access synchronizes on the set itself, and it stores the position after the insertion shift
	 * in getInformation.
	 */
	private final PileSet<Integer> failedCache = new PileSet<>(200);

	public VariantInfoEnsembl(Chromosome chromosome) {
		this.chromosome = chromosome;
		this.speciesName = Biomart.getSpeciesName(chromosome.getSpecies());
	}

	@Override
	public void getInformationSlow(int position, VariantGensearch base, List<Transcript> transcripts) throws IOException {
		// Runs with local false, so connection failures are cached and rethrown; the boolean
		// result is dropped.
		getInformation(position, base, transcripts, false);
	}

	/**
	 * Plant species get the "_eg_snp" suffix and all other species get "_snp"; the name goes into
	 * the Dataset element of the query.
	 */
	protected String getDataSetName() {
		if (Biomart.isPlant(chromosome.getSpecies())) {
			return speciesName + "_eg_snp";
		}
		return speciesName + "_snp";
	}

	/**
	 * Returns false when base is null, already has an ID source, has a cached failed position
	 * (local false only) or gets no result file. Otherwise it returns true, even when no record
	 * matched.
	 */
	public boolean getInformation(int position, VariantGensearch base, List<Transcript> transcripts, boolean local) throws IOException {
		// An ID source other than -1 means some source already annotated this variant, so it is
		// left alone.
		if (base == null || base.getIdSource() != -1) {
			return false;
		}

		// Example: reference "A" with reality "AT" moves the position from 100 to 101 before both
		// the cache check and the query.
		if (base.getReference().length() < base.getReality().length()) {
			// variants where MAF and ID information is associated with the SNV
			// position, not with indel, MNP or deletion position
			position++;
		}
		// Local lookups neither consult nor fill the failure cache.
		if (!local) {
			// dont try if try was unsuccesful before
			synchronized (failedCache) {
				if (failedCache.contains(position)) {
					return false;
				}
			}
		}
		// SNVs and same-length changes query a one-base window, while indels widen it by getLength
		// (see getVariantInfoQuery).
		int length = 1;
		if (base.isInsertion() || base.isDeletion()) {
			length = base.getLength();
		}

		String query = getVariantInfoQuery(position, length);
		File result = null;
		try {
			// When local is true an IOException is swallowed here, result stays null and the
			// method returns false without caching the position.
			result = Biomart.makeBioMartQuery(chromosome.getSpecies(), query, true, false, chromosome.getVersion(), local, "EnsVar");
		} catch (IOException e) {
			// 2nd chance only if the last successful connection was not too long ago
			if (!local) {
				// A second attempt is made only within MAX_RETRY_TIME of the last success. Either
				// way a final failure caches the position before the exception is rethrown.
				if (System.currentTimeMillis() - lastSuccessfulConnection < MAX_RETRY_TIME) {
					Utils.warning("Retry connection to biomart");
					try {
						result = Biomart.makeBioMartQuery(chromosome.getSpecies(), query, true, false, chromosome.getVersion(), local, "EnsVar");
					} catch (IOException e2) {
						Utils.warning("Biomart could not be contacted");
						synchronized (failedCache) {
							failedCache.add(position);
						}
						throw e2;
					}
				} else {
					synchronized (failedCache) {
						failedCache.add(position);
					}
					throw e;
				}
			}
		}
		// A null result without an exception also counts as a failure for remote lookups.
		if (result == null) {
			// not succesful
			if (!local) {
				synchronized (failedCache) {
					failedCache.add(position);
				}
			}
			return false;

		} else {
			// everything OK
			lastSuccessfulConnection = System.currentTimeMillis();
		}
		// Decodes the file with the platform default charset. Closing the BufferedReader in
		// finally also closes the underlying stream.
		InputStreamReader reader = new InputStreamReader(new FileInputStream(result));
		BufferedReader in = new BufferedReader(reader);
		String line = "";
		List<VariantEnsembl> ensembl = new ArrayList<>();
		try {
			while ((line = in.readLine()) != null) {
				// Malformed, incomplete or other-source lines come back as null and are dropped.
				VariantEnsembl remote = parseVarianLine(chromosome, line, transcripts);
				if (remote != null) {
					ensembl.add(remote);
				}
			}
		} finally {
			in.close();
		}

		// Collapses duplicate IDs first, so findVariant sees one merged record per ID with the
		// worst predictions.
		ensembl = simplifyVariantList(ensembl);
		VariantGensearch var = base;
		VariantEnsembl remote = findVariant(chromosome, ensembl, var);
		if (remote != null) {
			// Prediction fields are copied from any matching record, whether or not the ID rule
			// below accepts it.
			var.setSiftScore(remote.getSiftScore());
			var.setSiftPrediction(remote.getSiftPrediction());
			var.setPolyPhen2Score(remote.getPolyPhen2Score());
			var.setPolyPhen2Prediction(remote.getPolyPhen2Prediction());
			var.setPredictionSource(getId());

			// hope that variant with ID is the right variant
			if (var.getID() == null || var.getID().isEmpty() || var.getClinicalSignificance().clinsig < remote.getClinicalSignificance().clinsig || var.getID().equals(remote.getID()) || var.getMinorAlleleFrequency() == -1) {
				// Reached only when base has no ID, has a lower clinsig than the remote record,
				// has the same ID, or still has MAF -1. In all of these cases the remote ID and
				// this source's id replace the current ones.
				var.setID(remote.getID());
				var.setIdSource(getId());
				// An UNTESTED remote value does not overwrite a known significance, but it does
				// fill an EMPTY one.
				if (remote.getClinicalSignificance() != ClinicalSignificance.UNTESTED || var.getClinicalSignificance() == ClinicalSignificance.EMPTY) {
					var.setClinicalSignificance(remote.getClinicalSignificance());
				}
				// -1 marks an unknown frequency. When the remote record has none either, negative
				// infinity is stored, which differs from -1 and keeps this branch from running
				// again.
				if (var.getMinorAlleleFrequency() == -1) {
					if (remote.getMinorAlleleFrequency() == -1) {
						var.setPopulationFrequency(Double.NEGATIVE_INFINITY, Variant.MAFSource.Ensembl);
					} else {
						// If the reported minor allele is the reference, the frequency is flipped
						// to the alternative allele: remote 0.2 becomes 0.8.
						if (isReferenceMinorVariant(var, remote.getMinorAlelle())) {
							var.setPopulationFrequency(1.0 - remote.getMinorAlleleFrequency(), Variant.MAFSource.Ensembl);
						} else {
							var.setPopulationFrequency(remote.getMinorAlleleFrequency(), Variant.MAFSource.Ensembl);
						}
					}
				}
			}
		}
		// Here base and var are the same object. A remote lookup that left no ID gets neutral
		// defaults: score 1 and Unknown for both predictors.
		if (!local && base.getID() == null) {
			// no prediction data
			base.setSiftScore(1);
			base.setSiftPrediction(SIFT.Unknown);
			base.setPolyPhen2Score(1);
			base.setPolyPhen2Prediction(PolyPhen2.Unknown);
		}
		return true;
	}

	/**
	 * True when the minor allele equals the reference exactly or, for deletions, equals the
	 * deleted tail case-insensitively. Example: reference "ACT" with reality "A" compares "CT".
	 */
	private boolean isReferenceMinorVariant(VariantGensearch var, String minorAllele) {
		if (minorAllele == null || minorAllele.isEmpty()) {
			return false;
		}
		if (var.getReference().equals(minorAllele)) {
			return true;
		}
		if (var.isDeletion() && var.getReference().substring(var.getReality().length()).equalsIgnoreCase(minorAllele)) {
			return true;
		}
		return false;
	}

	/**
	 * Each fragment is pre-escaped with form-parameter encoding, so the concatenated query forms
	 * one form value. This header ends at the opening quote of virtualSchemaName, and the schema
	 * name is appended between it and QUERY_HEADER_2.
	 */
	private static final String QUERY_HEADER_1 = UrlEscapers.urlFormParameterEscaper().escape("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE Query><Query  virtualSchemaName = \"");
	private static final String QUERY_HEADER_2 = UrlEscapers.urlFormParameterEscaper().escape("\" formatter = \"TSV\" header = \"0\" uniqueRows = \"1\" count = \"\" datasetConfigVersion = \"0.6\" >");
	/**
	 * Attribute order fixes the TSV columns that parseVarianLine reads: 0 start, 1 ID, 2 allele, 3
	 * strand, 4 frequency, 5 minor allele.
	 */
	private static final String QUERY_ATTRIBUTES = UrlEscapers.urlFormParameterEscaper().escape("<Attribute name = \"chrom_start\" /><Attribute name = \"refsnp_id\" /><Attribute name = \"allele\" /><Attribute name = \"chrom_strand\" /><Attribute name = \"minor_allele_freq\" /><Attribute name = \"minor_allele\" />");
	/**
	 * Columns 6 to 9 are the PolyPhen2 score and prediction, then the SIFT score and prediction.
	 * They are requested only for versions at or above HG19.
	 */
	private static final String QUERY_ATTRIBUTES_HG19 = UrlEscapers.urlFormParameterEscaper().escape(
			"<Attribute name = \"polyphen_score\" /><Attribute name = \"polyphen_prediction\" /><Attribute name = \"sift_score\" /><Attribute name = \"sift_prediction\" />");
	/**
	 * Becomes column 10, which parseVarianLine reads only when a line has at least 11 fields.
	 */
	private static final String QUERY_ATTRIBUTES_CLINICAL = UrlEscapers.urlFormParameterEscaper().escape(
			"<Attribute name = \"clinical_significance\" />");

	private static final String QUERY_FOOTER = UrlEscapers.urlFormParameterEscaper().escape("</Dataset></Query>");

	/**
	 * Window runs from position-length to position+1. Example: position 100 with length 1 queries
	 * 99..101, and a deletion of length 3 queries 97..101. Mirror versions 78 and later use the
	 * filter names start/end instead of chrom_start/chrom_end.
	 */
	private String getVariantInfoQuery(int position, int length) {
		StringBuilder builder = new StringBuilder();
		builder.append(QUERY_HEADER_1);
		builder.append(BiomartQueryManager.getSchemaName(chromosome.getSpecies()));
		builder.append(QUERY_HEADER_2);
		builder.append(UrlEscapers.urlFormParameterEscaper().escape("<Dataset name = \"" + getDataSetName() + "\" interface = \"default\" >"));

		if (BiomartMirrorManager.getVersion(chromosome.getSpecies(), chromosome.getVersion()) >= 78) {
			// last snp position for deleted sequence (then plus 1 enum length)
			builder.append(UrlEscapers.urlFormParameterEscaper().escape("<Filter name = \"end\" value = \"" + (position + 1) + "\"/><Filter name = \"start\" value = \"" + (position + 1 - length - 1) + "\"/>"));
		} else {
			// last snp position for deleted sequence (then plus 1 enum length)
			builder.append(UrlEscapers.urlFormParameterEscaper().escape("<Filter name = \"chrom_end\" value = \"" + (position + 1) + "\"/><Filter name = \"chrom_start\" value = \"" + (position + 1 - length - 1) + "\"/>"));
		}
		builder.append(UrlEscapers.urlFormParameterEscaper().escape("<Filter name = \"chr_name\" value = \"" + chromosome.getName() + "\"/>"));
		builder.append(QUERY_ATTRIBUTES);
		if (chromosome.getVersion() >= Human.Version.HG19.id) {
			builder.append(QUERY_ATTRIBUTES_HG19);
			if (clinicalPredictionPresent()) {
				builder.append(QUERY_ATTRIBUTES_CLINICAL);
			}
		}
		builder.append(QUERY_FOOTER);
		try {
			return builder.toString();
		} catch (Exception e) {
			Utils.logException(e);
			return null;
		}
	}

	/**
	 * Overriding this to return false drops the clinical column, so parsed lines have 10 fields
	 * and no clinical significance is set.
	 */
	protected boolean clinicalPredictionPresent() {
		return true;
	}

	/**
	 * Keeps the first record per ID and folds later duplicates into it; null entries are skipped.
	 * The result follows HashMap iteration order, not input order, which can affect which "rs"
	 * record findVariant returns first.
	 */
	public static List<VariantEnsembl> simplifyVariantList(List<VariantEnsembl> list) {
		Map<String, VariantEnsembl> variantMap = new HashMap<>();
		for (VariantEnsembl variant : list) {
			if (variant == null) {
				continue;
			}
			if (variantMap.containsKey(variant.getID())) {
				VariantEnsembl base = variantMap.get(variant.getID());
				// SIFT score: take the worse one, or the new one if none was known before
				if (variant.getSiftPrediction() != SIFT.Unchecked && variant.getSiftPrediction() != SIFT.Unknown) {
					if (base.getSiftPrediction() == SIFT.Unknown || base.getSiftPrediction() == SIFT.Unchecked) {
						base.setSiftScore(variant.getSiftScore());
					} else {
						base.setSiftScore(SIFT.getWorseScore(base.getSiftScore(), variant.getSiftScore()));
					}
				}
				base.setSiftPrediction(SIFT.getWorsePrediction(base.getSiftPrediction(), variant.getSiftPrediction()));

				// PolyPhen2 score: take the worse one, or the new one if none was known before
				if (variant.getPolyPhen2Prediction() != PolyPhen2.Unchecked && variant.getPolyPhen2Prediction() != PolyPhen2.Unknown) {
					if (base.getPolyPhen2Prediction() == PolyPhen2.Unchecked || base.getPolyPhen2Prediction() == PolyPhen2.Unknown) {
						base.setPolyPhen2Score(variant.getPolyPhen2Score());
					} else {
						base.setPolyPhen2Score(PolyPhen2.getWorseScore(base.getPolyPhen2Score(), variant.getPolyPhen2Score()));
					}
				}

				// the worse PolyPhen2 prediction wins
				base.setPolyPhen2Prediction(PolyPhen2.getWorsePrediction(base.getPolyPhen2Prediction(), variant.getPolyPhen2Prediction()));

				base.setClinicalSignificance(ClinicalSignificance.getWorst(base.getClinicalSignificance(), variant.getClinicalSignificance()));
				// The larger frequency wins, so a known value always replaces the -1 unknown
				// marker.
				base.setPopulationFrequency(Math.max(base.getMinorAlleleFrequency(), variant.getMinorAlleleFrequency()), Variant.MAFSource.Ensembl);
			} else {
				variantMap.put(variant.getID(), variant);
			}
		}
		return new ArrayList<>(variantMap.values());
	}

	/**
	 * Splitting with limit -1 keeps trailing empty fields, so column indexes stay fixed. Lines
	 * with fewer than 4 or 12 and more fields are rejected, as is any strand other than "1" or
	 * "0". The stored position is one less than the reported start.
	 */
	public static VariantEnsembl parseVarianLine(Chromosome chromosome, String line, List<Transcript> transcripts) {
		VariantEnsembl variant = new VariantEnsembl();
		variant.setLine(line);
		String[] tokens = line.split("\t", -1);

		if (tokens.length >= 12) {
			// not correct
			return null;
		} else if (tokens.length >= 4) {
			variant.setID(tokens[1]);
			if (tokens[3].equals("1")) {
				variant.setForward(true);
			} else if (tokens[3].equals("0")) {
				variant.setForward(false);
			} else {
				// not correct
				return null;
			}
			int pos = Utils.parseInt(tokens[0], -1) - 1;
			variant.setPosition(pos);
			String allele = tokens[2];
			// Alleles are normalised as in these examples: "A/G" gives reference A and reality G;
			// "A/G/T" gives A and the combined IUPAC code of G and T; "-/AT" gives N and NAT;
			// "AT/-" gives AT and "--". Three or more slashes give a run of N as long as the
			// reference.
			if (allele.contains("/")) {
				String ref = allele.substring(0, allele.indexOf("/"));
				int countSlashes = 0;
				for (char c : allele.toCharArray()) {
					if (c == '/') {
						countSlashes++;
					}
				}
				String var = null;
				if (countSlashes == 1) {
					var = allele.substring(allele.indexOf("/") + 1);
				} else if (countSlashes == 2) {
					String first = (allele.substring(allele.indexOf("/") + 1,
							allele.lastIndexOf("/")));
					String second = allele.substring(allele.lastIndexOf("/") + 1);
					if (first.length() == second.length() && first.length() == 1) {
						// two alternative single-base alleles - combined IUPAC code
						int baseID = VariantTools.getBaseId(first.charAt(0)) | VariantTools.getBaseId(second.charAt(0));
						var = "" + VariantTools.getBaseById(baseID);
					} else {
						var = first;
					}

				} else {
					// More than two alternatives cannot be represented, so an N is used for every
					// reference base.
					var = Utils.fillString('N', ref.length());
				}
				if (ref.length() != (var).length()) {
					// something is missing
					if (ref.contains("-")) {
						// insertion
						ref = Utils.fillString('-', var.length());
					} else if (var.contains("-")) {
						var = Utils.fillString('-', ref.length());
					}
				}
				// After padding, an insertion's reference is all dashes. It becomes a single N
				// anchor, and the anchor is prefixed to the inserted bases.
				if (ref.contains("-")) {
					// for inserts is '-' base line
					ref = "N";
					var = ref + var;
				}
				variant.setReality(var);
				variant.setReference(ref);
			} else if (allele.equals("HGMD_MUTATION")) {
				// other source
				return null;
			}
			// Prediction columns are read only when the HG19 attributes were returned. Frequencies
			// above 0.001 are normalised with precision 3, and smaller ones, including the -1
			// fallback, are kept as parsed.
			if (tokens.length >= 10) {
				double popFreq = Utils.parseDouble(tokens[4], -1);
				if (popFreq > 0.001) {
					popFreq = Utils.normalizeDouble(popFreq, 3);
				}
				variant.setPopulationFrequency(popFreq, Variant.MAFSource.Ensembl);
				variant.setMinorAlelle(tokens[5]);
				variant.setPolyPhen2Score(Utils.parseDouble(tokens[6], -1));
				variant.setPolyPhen2Prediction(getPolyPhen2Prediction(tokens[7]));
				variant.setSiftScore(Utils.parseDouble(tokens[8], -1));
				variant.setSiftPrediction(getSIFTPrediction(tokens[9]));
				if (tokens.length >= 11) {
					variant.setClinicalSignificance(getWorstClinicalSignificance(tokens[10]));
				}
			} else {
				// Without prediction columns the predictions are Unknown rather than Unchecked, so
				// later merges treat them as having no data.
				variant.setPolyPhen2Prediction(PolyPhen2.Unknown);
				variant.setSiftPrediction(SIFT.Unknown);
			}

			// For mirror versions 78 and later, insertions are moved back one more position.
			if (BiomartMirrorManager.getVersion(chromosome.getSpecies(), chromosome.getVersion()) >= 78) {

				if (variant.isInsertion()) {
					// for ensembl chromosome starts position is minus 1
					variant.setPosition(pos - 1);
				}
			}
			return variant;
		} else {
			// something is missing
			return null;
		}
	}

	/**
	 * Starts from UNTESTED and folds each comma-separated label through getWorst, so a record
	 * listing several labels keeps the worst one.
	 */
	private static ClinicalSignificance getWorstClinicalSignificance(String type) {
		ClinicalSignificance worst = ClinicalSignificance.UNTESTED;
		for (String token : type.split(",")) {
			ClinicalSignificance temp = getClinicalSignificance(token);
			worst = ClinicalSignificance.getWorst(worst, temp);
		}
		return worst;
	}

	/**
	 * Labels are matched exactly and case-sensitively; anything not listed maps to EMPTY.
	 */
	public static ClinicalSignificance getClinicalSignificance(String type) {
		if (type.equals("unknown")) {
			return ClinicalSignificance.UNKNOWN;
		} else if (type.equals("untested")) {
			return ClinicalSignificance.UNTESTED;
		} else if (type.equals("non-pathogenic") || type.equals("benign")) {
			return ClinicalSignificance.BENIGN;
		} else if (type.equals("pathogenic")) {
			return ClinicalSignificance.PATHOGENIC;
		} else if (type.equals("probable-pathogenic")) {
			return ClinicalSignificance.PROBABLE_PATHOGENIC;
		} else if (type.equals("other") || type.equals("risk_factor")) {
			return ClinicalSignificance.OTHER;
		} else if (type.equals("probable-non-pathogenic")) {
			return ClinicalSignificance.PROBABLE_NON_PATHOGENIC;
		} else if (type.equals("drug-response")) {
			return ClinicalSignificance.DRUGRESPONSE;
		} else if (type.equals("histocompatibility")) {
			return ClinicalSignificance.HISTOCOMPATIBILITY;
		} else {
			return ClinicalSignificance.EMPTY;
		}
	}

	/**
	 * Matching is exact, so any other text maps to Unknown.
	 */
	public static PolyPhen2 getPolyPhen2Prediction(String type) {
		if (type.equals("probably damaging")) {
			return PolyPhen2.Probably_damaging;
		}
		if (type.equals("possibly damaging")) {
			return PolyPhen2.Possibly_damaging;
		} else if (type.equals("benign")) {
			return PolyPhen2.Benign;
		}
		return PolyPhen2.Unknown;
	}

	/**
	 * Only exact "tolerated" and "deleterious" are recognised.
	 */
	public static SIFT getSIFTPrediction(String type) {
		if (type.equals("tolerated")) {
			return SIFT.Tolerated;
		} else if (type.equals("deleterious")) {
			return SIFT.Deleterious;
		} else {
			return SIFT.Unknown;
		}
	}

	/**
	 * Exact positions always match. SNVs need an exact match, while indels accept a distance up to
	 * the allele length difference: a base at 100 with reference "ACG" and reality "A" accepts
	 * 98..102.
	 */
	private static boolean isPositionCorrect(VariantGensearch base, int position) {
		if (base.getPosition() == position) {
			return true;
		}
		int posDistance = Math.abs(base.getPosition() - position);
		int varLength = Math.abs(base.getReference().length() - base.getReality().length());
		if (!base.isDeletion() && !base.isInsertion()) {
			// it is SNV
			return false;
		}
		if (posDistance <= varLength) {
			return true;
		}
		return false;
	}

	/**
	 * Records without alleles or outside the position tolerance are skipped. For matching
	 * non-indel alleles, the first "rs" ID returns at once, and otherwise the last non-rs match is
	 * kept. Matching indels never return early: the first match is kept unless a later one sits
	 * exactly at base's position.
	 */
	public static VariantEnsembl findVariant(Chromosome chromosome, List<VariantEnsembl> variants, VariantGensearch base) {
		VariantEnsembl best = null;
		for (VariantEnsembl var : variants) {
			if (var.getReality() == null || var.getReference() == null) {
				Utils.warning("Not correct variant: " + var);
				continue;
			}
			if (!isPositionCorrect(base, var.getPosition())) {
				// shift in reference genome
				continue;
			}

			if (VariantTools.isEqual(base.getReality(), var.getReality()) && VariantTools.isEqual(base.getReference(), var.getReference())) {
				if (base.isInsertion() || base.isDeletion()) {
					// new position is always better
					if (best == null || (best.getPosition() != base.getPosition() && var.getPosition() == base.getPosition())) {
						best = var;
					}
					continue;
				}
				if (var.getID().toLowerCase().startsWith("rs")) {
					return var;
				} else {
					best = var;
				}

			} else if (base.getReality().length() > base.getReference().length()) {
				// Strips base's reference prefix from its reality. Example: reference A with
				// reality AT leaves T, which must equal a record reality whose reference starts
				// with a dash.
				String reality = base.getReality().substring(base.getReference().length());
				// base reality is insertion to reference
				if (VariantTools.isEqual(reality, var.getReality()) && var.getReference().startsWith("-")) {
					if (var.getPosition() == base.getPosition() && var.getID().toLowerCase().startsWith("rs")) {
						return var;
					}
					if (best == null || (best.getPosition() != base.getPosition() && var.getPosition() == base.getPosition())) {
						best = var;
					}
				}
			} else if ((base.getReality().length() == var.getReality().length() && base.getReference().length() == var.getReference().length())) {
				// do not repair indel or deletion if reference length if same
				continue;
			} else {
				// sometimes is there difference in first letter
				String tempRef = base.getReference().substring(1);
				String tempReality = base.getReality().substring(1);
				// some times reference has more letters
				if (VariantTools.isStartEqual(tempReality, var.getReality()) && VariantTools.isStartEqual(tempRef, var.getReference())) {
					if (var.getID().toLowerCase().startsWith("rs")) {
						return var;
					} else {
						best = var;
					}
				}
			}
		}
		return best;
	}

	/**
	 * The URL ends with "v=", so the caller appends a variant ID. Plant sites also add the
	 * vdb=variation parameter.
	 */
	public static String createDetailsUrl(Chromosome chromosome, final String ensemblSpeciesName){
		String baseUrl = BiomartMirrorManager.getEnsemblWebsite(chromosome.getSpecies(), chromosome.getVersion());
		if (Biomart.isPlant(chromosome.getSpecies())) {
			return baseUrl + "/" + (ensemblSpeciesName) + "/Variation/Summary?vdb=variation;v=";
		}
		return baseUrl + "/" + (ensemblSpeciesName) + "/Variation/Summary?v=";
	}
	@Override
	public String getDetailsUrl() {
		return createDetailsUrl(chromosome, speciesName);
	}

	@Override
	public String getName() {
		return "Ensembl";
	}

	@Override
	public boolean isReady() {
		return true;
	}

	/**
	 * Uses local mode: failures are not cached, and exceptions are logged and reported as false.
	 */
	@Override
	public boolean getInformationFast(int position, VariantGensearch base, List<Transcript> transcripts) {
		try {
			return getInformation(position, base, transcripts, true);
		} catch (IOException e) {
			Utils.logException(e);
			return false;
		}
	}

	/**
	 * This id is written as the prediction and ID source in getInformation. It is distinct from
	 * the -1 that marks an unannotated variant.
	 */
	@Override
	public byte getId() {
		return 0;
	}

	@Override
	public void close() {
		//no opened conection
	}
}
