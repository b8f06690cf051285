package genetics.lib.resources.genome.species;

import genetics.apps.framework.data.internal.patients.Patient;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.GenomeVersion;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.genome.geneticcode.StandardCode;

public class Elegans extends Species {
	
	public enum Version implements GenomeVersion {
		CE10(4, "WS220", "ce10"),
		WBcel235(5, "WBcel235", "WBcel235"),
		/**
		 * Must stay the last constant, because getVersions drops exactly the last element of
		 * values().
		 */
		UNKNOWN(-1, "Unknown", "Unknown");
		
		/**
		 * getById, getVersionName and getVersionId all compare against these public fields.
		 */
		public int id;
		public String longName, shortName;
		Version(int id, String longName, String shortName) {
		 this.id=id;
		 this.longName=longName;
		 this.shortName=shortName;
		}
		
		/**
		 * Returns UNKNOWN, id -1, for any id not declared above, for example 0.
		 */
		public static Version getById(int id) {
			for (Version version : values()) if (version.id == id) return version;
			return UNKNOWN;
		}

		@Override
		public int getID() {
			return id;
		}

		@Override
		public String getShortName() {
			return shortName;
		}

		@Override
		public String getLongName() {
			return longName;
		}
	}

	@Override
	public int getId() {
		return 1;
	}

	@Override
	public String getName() {
		return "C.elegans";
	}

	@Override
	public int getChromosomes() {
		return 6;//I, II, III, IV, V and X
	}

	@Override
	public String getChromosomeName(int index) {
		switch (index) {
		case 0 : return "I";
		case 1 : return "II";
		case 2 : return "III";
		case 3 : return "IV";
		case 4 : return "V";
		case 5 : return "X";
		default : return "Invalid";
		}
	}

	@Override
	public String getChromosomeNCBIName(Chromosome chr) {
		return "";
	}

	@Override
	public GenomeVersion[] getVersions() {
		// all versions except UNKNOWN
		GenomeVersion[] versions = new GenomeVersion[Version.values().length-1];
		for (int i = 0; i < versions.length; i++) versions[i] = Version.values()[i];
		return versions;
	}

	@Override
	public String getVersionName(int index) {
		// The index is compared with each version's id, not its position, so 5 gives "WBcel235", 0
		// gives "" and -1 gives "Unknown".
		for (Version version : Version.values()) if (index == version.id) return version.shortName;
		return "";
	}

	@Override
	public int getChromosomeId(String chromosome) {
		// "ChrIV" lowercases to "chriv", loses "chr" and returns 3; no mitochondrial name is
		// recognized, so those give -1.
		chromosome = chromosome.toLowerCase().replace("chr", "");
		if (chromosome.equals("i")) return 0;
		if (chromosome.equals("ii")) return 1;
		if (chromosome.equals("iii")) return 2;
		if (chromosome.equals("iv")) return 3;
		if (chromosome.equals("v")) return 4;
		if (chromosome.equals("x")) return 5;
		return -1;
	}

	@Override
	public int getVersionId(String versionName) {
		for (Version version : Version.values()) {
			// Either name matches ignoring case, so "ce10" and "WS220" both give 4, and "Unknown"
			// gives -1; any other name falls back to WBcel235's id 5.
			if (version.shortName.equalsIgnoreCase(versionName) || version.longName.equalsIgnoreCase(versionName)) return version.id;
		}
		return getDefaultVersion().getID();
	}

	@Override
	public GenomeVersion getDefaultVersion() {
		return Version.WBcel235;
	}

	@Override
	public int getChromosomePloidy(Patient.Gender gender, int chrIndex) {
		return 2;
	}

	@Override
	public int getChromosomeLength(int version, int chromosomeId) {
		// Every version and chromosome gives -1, unlike the positive base counts of
		// ArabidopsisThaliana.
		return -1;
	}
	@Override
	public int getCodonId(String codon) {
		return StandardCode.getCodonId(codon);
	}
	@Override
	public int getCodonIdMitochondrial(String codon) {
		// Unlike StandardCode.getCodonIdMitochondrial, which gives 19 for AGA and AGG, these exact
		// matches give 4; ATA and TGA get the same values there as here.
		if (codon.equals("AGA") || codon.equals("AGG")) return 4;// Ser
		if (codon.equals("ATA")) return 12;// Met
		if (codon.equals("TGA")) return 21;// Trp
		return StandardCode.getCodonId(codon);
	}

	@Override
	public String getKeggID(int version) {
		return "cel";
	}

	@Override
	public String getWikipathwayName(int version) {
		return "Caenorhabditis elegans";
	}

}
