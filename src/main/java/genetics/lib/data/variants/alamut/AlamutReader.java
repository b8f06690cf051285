/*
 * Streams variants from a tab-separated Alamut export. The constructor reads the header to find
 * columns by name and a version from its prefix, then reads one variant ahead. next returns that
 * buffered variant and reads the following line, so hasNext only tests whether a variant is
 * buffered. Each line becomes a VariantGensearch with position, ID, chromosome, alleles, ClinVar
 * significance, coverage, genotype frequency, population frequency and an optional quality.
 */
package genetics.lib.data.variants.alamut;

import genetics.lib.data.variants.VariantReader;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.variants.data.ClinicalSignificance;
import genetics.lib.resources.variants.data.Variant;
import genetics.lib.resources.variants.data.VariantGensearch;
import genetics.lib.tools.Utils;
import genetics.lib.tools.variants.HGVSDNA;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class AlamutReader implements VariantReader {

	private final BufferedReader input;
	private VariantGensearch next = null;

	private static final String HEADER_143 = "#id\tchrom\tpos";
	private static final String HEADER_144 = "#id\tchrom\tinputPos";
	private int version = 0;

	private int hgvsIndex;
	private int delIndex;
	private int insIndex;
	private int clinvarIndex;
	private int qualityIndex = -1;
	private int coverageIndex;
	private int frequencyIndex = -1;
	private int maf1k = -1;
	private int mafExacEnd = -1;
	private int idIndex = -1;
	/**
	 * Largest column index any parsed field uses. readVariant returns null for a line with no more
	 * fields than this, and hasNext reports that as the end of data.
	 */
	private int highestIndex = POS_INDEX; //min chrom pos
	private static final int CHR_INDEX = 1;
	private static final int POS_INDEX = 2;

	/**
	 * One Chromosome per distinct name, so repeated rows share the same object.
	 */
	private Map<String, Chromosome> chromosomeCache = new HashMap<>();

	private Chromosome getCachedChromosome(String name) {
		if (!chromosomeCache.containsKey(name)) {
			chromosomeCache.put(name, new Chromosome(name));
		}
		return chromosomeCache.get(name);
	}

	public AlamutReader(File file) throws IOException {
		input = new BufferedReader(new FileReader(file));
		try {
			version = readHeader();
			next = readVariant();
		} catch (IOException | RuntimeException e) {
			input.close();
			throw e;
		}
	}

	public AlamutReader(String file) throws IOException {
		this(new File(file));
	}

	/**
	 * Finds columns in the first line: gNomen, delNucs, insNucs, clinVarClinSignifs and DP must
	 * match exactly (ignoring case), and the others match by prefix. Columns not found keep their
	 * defaults, which is -1 for the optional ones and 0 for the rest.
	 */
	private int readHeader() throws IOException {
		String header = input.readLine();
		String[] parts = header.split("\t");
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].equalsIgnoreCase("gNomen")) {
				hgvsIndex = i;
				highestIndex = Math.max(i, highestIndex);
			} else if (parts[i].equalsIgnoreCase("delNucs")) {
				delIndex = i;
				highestIndex = Math.max(i, highestIndex);
			} else if (parts[i].equalsIgnoreCase("insNucs")) {
				insIndex = i;
				highestIndex = Math.max(i, highestIndex);
			} else if (parts[i].equalsIgnoreCase("clinVarClinSignifs")) {
				clinvarIndex = i;
				highestIndex = Math.max(i, highestIndex);
			} else if (parts[i].equalsIgnoreCase("DP")) {
				coverageIndex = i;
				highestIndex = Math.max(i, highestIndex);
			} else if (parts[i].startsWith("GT (")) {
				frequencyIndex = i;
				highestIndex = Math.max(i, highestIndex);
			} else if (parts[i].startsWith("1000g_AF")) {
				maf1k = i;
				highestIndex = Math.max(i, highestIndex);
			} else if (parts[i].startsWith("exacOTHHmz")) {
				mafExacEnd = i;
				highestIndex = Math.max(i, highestIndex);
			} else if (parts[i].startsWith("rsId")) {
				idIndex = i;
				highestIndex = Math.max(i, highestIndex);
			} else if (parts[i].startsWith("Quality (VCF)")) {
				qualityIndex = i;
				highestIndex = Math.max(i, highestIndex);
			}
		}
		return getVersion(header);
	}

	/**
	 * Returns 143 or 144 depending on which fixed prefix the header starts with, or -1 otherwise.
	 */
	private static int getVersion(String header) {
		if (header.startsWith(HEADER_143)) {
			return 143;
		} else if (header.startsWith(HEADER_144)) {
			return 144;
		}
		return -1;
	}

	private VariantGensearch readVariant() throws IOException {
		String line = input.readLine();
		VariantGensearch variant = null;

		if (line != null) {
			String[] parts = line.split("\t", -1);
			if (parts.length > highestIndex) {
				// The pos column is reduced by one, so an unparsable value gives -1 and then a
				// position of -2.
				variant = new VariantGensearch(Utils.parseInt(parts[POS_INDEX], -1) - 1);
				// A missing rsId column or a '.' value leaves the ID empty.
				String id = idIndex != -1 ? parts[idIndex] : ".";
				if (id.equals("."))
					id = "";
				variant.setID(id);
				variant.setChromosome(getCachedChromosome(parts[CHR_INDEX]));

				String hgvs = parts[hgvsIndex];
				String ref = null;
				String allele = null;
				// Indels use N as an anchor base. Insertions and duplications take N as the
				// reference and N plus the inserted bases as the allele, and deletions do the
				// reverse, so delNucs AG gives reference NAG and allele N.
				if (hgvs.contains("dup")) {
					//duplication is assumed at base before duplication!
					String insertion = parts[insIndex];
					ref = "N";
					allele = "N" + insertion;
				} else if (hgvs.contains("ins")) {
					String insertion = parts[insIndex];
					ref = "N";
					allele = "N" + insertion;
				} else if (hgvs.contains("del")) {
					String deletion = parts[delIndex];
					ref = "N" + deletion;
					allele = "N";
					if (version >= 144) //fix position!
					{
						variant.setPosition(variant.getPosition() + 1);
					}
				} else {
					ref = HGVSDNA.getReference(hgvs);
					allele = HGVSDNA.getReality(hgvs);
				}

				variant.setReference(ref);
				variant.setReality(allele);

				// Values separated by | are reduced with ClinicalSignificance.getWorst, starting
				// from EMPTY. Values that parseClinvar cannot map are printed to standard output.
				String clinvar = parts[clinvarIndex];
				if (!clinvar.isEmpty()) {
					ClinicalSignificance worst = ClinicalSignificance.EMPTY;
					for (String clin : clinvar.split("\\|")) {
						ClinicalSignificance temp = parseClinvar(clin);
						if (temp == ClinicalSignificance.UNKNOWN) {
							System.out.println(clin);
						}
						worst = ClinicalSignificance.getWorst(worst, temp);
					}
					variant.setClinicalSignificance(worst);
				}
				int coverage = Utils.parseInt(parts[coverageIndex], -1);
				if (coverage >= 0) {
					variant.setCoverage(0, coverage);
				}
				// Genotype 0/1 sets frequency 0.5 and 1/1 sets 1. Any other value leaves the
				// frequency unset.
				if (frequencyIndex != -1) {
					if (parts[frequencyIndex].equals("0/1")) {
						variant.setFrequency(0.5);
					} else if (parts[frequencyIndex].equals("1/1")) {
						variant.setFrequency(1);
					}
				}

				//highest population frequency over the 1000g..ExAC columns
				double maf = -1;
				// Takes the maximum over the columns from 1000g_AF up to but not including
				// exacOTHHmz, with unparsable cells counting as -1. If no value is usable, the
				// frequency is set to negative infinity.
				for (int i = maf1k; maf1k != -1 && i < mafExacEnd; i++) {
					maf = Math.max(maf, Utils.parseDouble(parts[i], -1));
				}
				if (maf != -1) {
					variant.setPopulationFrequency(maf, Variant.MAFSource.Exac);
				} else {
					variant.setPopulationFrequency(Double.NEGATIVE_INFINITY, Variant.MAFSource.Exac);
				}

				if (qualityIndex != -1) {
					variant.setQuality(Utils.phredProbability(Utils.parseInt(parts[qualityIndex], 0)));
				}
			}
		}
		return variant;
	}

	/**
	 * Matches whole phrases ignoring case. VUS and any unrecognised phrase both give UNKNOWN.
	 */
	public static ClinicalSignificance parseClinvar(String name) {
		if (name.equalsIgnoreCase("Benign")) {
			return ClinicalSignificance.BENIGN;
		} else if (name.equalsIgnoreCase("Pathogenic")) {
			return ClinicalSignificance.PATHOGENIC;
		} else if (name.equalsIgnoreCase("Likely benign")) {
			return ClinicalSignificance.PROBABLE_NON_PATHOGENIC;
		} else if (name.equalsIgnoreCase("Risk factor")) {
			return ClinicalSignificance.OTHER;
		} else if (name.equalsIgnoreCase("Conflicting interpretations of pathogenicity")) {
			return ClinicalSignificance.OTHER;
		} else if (name.equalsIgnoreCase("Not provided")) {
			return ClinicalSignificance.EMPTY;
		} else if (name.equalsIgnoreCase("VUS")) {
			return ClinicalSignificance.UNKNOWN;
		}
		return ClinicalSignificance.UNKNOWN;
	}

	@Override
	public VariantGensearch next() throws IOException {
		VariantGensearch temp = next;
		next = readVariant();
		return temp;
	}

	@Override
	public boolean hasNext() {
		return next != null;
	}

	@Override
	public void close() throws IOException {
		input.close();
	}

	@Override
	public double getProgress() {
		return 0;
	}

	public static boolean supportsFile(File file) throws IOException {
		return supportsFile(file.getAbsolutePath());
	}

	/**
	 * Reads only the first line and accepts the file when it starts with one of the two header
	 * prefixes. An empty file returns false.
	 */
	public static boolean supportsFile(String file) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(file));
		String line = reader.readLine();
		reader.close();
		if (line != null && getVersion(line) > 0) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isSorted() {
		return false;
	}

}
