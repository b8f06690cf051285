/*
 * Built-in species with one genome version, TAIR10, and seven chromosomes: five numbered nuclear
 * chromosomes, then Mt at index 5 and Pt at index 6. Names, NCBI accessions and lengths are all
 * keyed by the same 0-based chromosome index, and codon lookups delegate to StandardCode.
 */
package genetics.lib.resources.genome.species;

import genetics.apps.framework.data.internal.patients.Patient;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.GenomeVersion;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.genome.geneticcode.StandardCode;
import genetics.lib.tools.Utils;

public class ArabidopsisThaliana extends Species {
	
	public static final String NAME = "Arabidopsis thaliana";
	
	public enum Version implements GenomeVersion {
		/**
		 * Only one constant, so getVersions, getDefaultVersion, getVersionName and getVersionId
		 * all reduce to TAIR10 whatever index or name they are given.
		 */
		TAIR10(0,"TAIR10");
		
		private final int id;
		private final String name;
		Version(int id, String name) {
			this.id = id;
			this.name = name;
		}
		public int getID() {	
			return id;
		}

		@Override
		public String getShortName() {
			return name;
		}

		@Override
		public String getLongName() {
			return name;
		}

	}
	
	@Override
	public int getId() {
		return 7;
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public int getChromosomes() {
		return 7;
	}

	@Override
	public String getChromosomeName(int index) {
		// Indexes 0 to 4 become the 1-based names "1" to "5".
		if (index <= 4) return ""+(index+1);
		if (index == 5) return "Mt";
		if (index == 6) return "Pt";
		return "Invalid";
	}

	@Override
	public String getChromosomeNCBIName(Chromosome chr) {
		// One accession per 0-based index, in the same order as getChromosomeName; any other id
		// gives null rather than an empty string.
		switch (chr.getId()) {
		case 0 : return "NC_003070.9";
		case 1 : return "NC_003071.7";
		case 2 : return "NC_003074.8";
		case 3 : return "NC_003075.7";
		case 4 : return "NC_003076.8";
		case 5 : return "NC_001284.2";
		case 6 : return "NC_000932.1";
		default : return null;
		}
	}

	@Override
	public int getChromosomeId(String chromosome) {
		// Lowercasing first lets "Chr3", "CHR3" and "chr3" all reduce to "3".
		chromosome = chromosome.toLowerCase().replace("chr","");
		int index = Utils.parseInt(chromosome, -1);
		// A non-negative parse is taken as a 1-based number, so "3" gives 2, "5" gives 4 and "0"
		// gives -1.
		if (index >= 0) return (index-1);
		// These tests see the lowercased text with "chr" removed, so "chrM" becomes "m" and
		// returns 5.
		if (chromosome.equalsIgnoreCase("MT") || chromosome.equalsIgnoreCase("M") || chromosome.equalsIgnoreCase("mitochondria")) return 5;
		if (chromosome.equalsIgnoreCase("PT") || chromosome.equalsIgnoreCase("Pltd") || chromosome.equalsIgnoreCase("P") || chromosome.equalsIgnoreCase("chloroplast")) return 6;
		return -1;
	}

	@Override
	public GenomeVersion[] getVersions() {
		return Version.values();
	}

	@Override
	public GenomeVersion getDefaultVersion() {
		return Version.TAIR10;
	}

	@Override
	public String getVersionName(int index) {
		return "TAIR10";
	}

	@Override
	public int getVersionId(String version) {
		// Every name maps to 0, the id of TAIR10.
		return 0;
	}

	@Override
	public int getChromosomePloidy(Patient.Gender gender, int chrIndex) {
		// Every chromosome, Mt and Pt included, reports ploidy 2 for either gender.
		return 2;
	}

	@Override
	public int getChromosomeLength(int version, int chromosomeId) {
		// The version argument is not read; lengths are base counts per 0-based index, and unknown
		// ids give 0.
		switch (chromosomeId) {
		case 0 : return 30430000;//NC_003070.9	Reference sequence
		case 1 : return 19700000;//NC_003071.7	Reference sequence
		case 2 : return 23460000;//NC_003074.8	Reference sequence
		case 3 : return 18590000;// NC_003075.7	Reference sequence
		case 4 : return 26980000;//NC_003076.8 	Reference sequence
		case 5 : return 366924;//NC_001284.2 	Reference sequence
		case 6 : return 154478;//NC_000932.1 	Reference sequence
		default: return 0;
		}
	}
	@Override
	public int getCodonId(String codon) {
		return StandardCode.getCodonId(codon);
	}
	@Override
	public int getCodonIdMitochondrial(String codon) {
		return StandardCode.getCodonIdMitochondrial(codon);
	}

	@Override
	public String getKeggID(int version) {
		// The version argument is not read, here or in getWikipathwayName; both return fixed
		// identifiers.
		return "ath";
	}

	@Override
	public String getWikipathwayName(int version) {
		return "Arabidopsis thaliana";
	}

}
