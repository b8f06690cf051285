/*
 * Describes the mouse genome for Species with 22 chromosome indices (autosomes 1-19 at 0-18, then
 * X at 19, Y at 20 and MT at 21) and the two assemblies in Version. Name parsing and name building
 * share that layout. getChromosomeLength returns -1 for every input, so this class supplies no
 * size table.
 */
package genetics.lib.resources.genome.species;

import genetics.apps.framework.data.internal.patients.Patient;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.GenomeVersion;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.genome.geneticcode.StandardCode;
import genetics.lib.tools.Utils;

public class Mouse extends Species {
	
	/**
	 * UNKNOWN must stay last because getVersions drops the final constant of values().
	 */
	public enum Version implements GenomeVersion {

		MM9(0, "GRCm37", "mm9"),
		MM10(1, "GRCm38", "mm10"),
		UNKNOWN(-1, "UNKNOWN", "UNKNOWN");

		public int id;
		public String longName, shortName;

		private Version(int id, String longName, String shortName) {
			this.id = id;
			this.longName = longName;
			this.shortName = shortName;
		}

		public static Version getById(int id) {
			for (Version version : values()) {
				if (version.id == id) {
					return version;
				}
			}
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
		return 4;
	}

	@Override
	public String getName() {
		return "Mouse";
	}

	@Override
	public int getChromosomes() {
		return 22; // 1-19, X, Y and M
	}

	@Override
	public String getChromosomeName(int index) {
		if (index <= 18) {
			return "" + (index + 1);
		}
		switch (index) {
			case 19:
				return "X";
			case 20:
				return "Y";
			case 21:
				return "MT";
			default:
				return "Invalid";
		}
	}
	
	/**
	 * Adds 67 to the index to form the accession digits, so index 0 gives "NC_000067." and indices
	 * 1, 19 and 20 give 68, 86 and 87. MM10 appends 7 for those three and 6 for the rest, while
	 * MM9 appends one less in each case; any other version keeps only the trailing dot.
	 */
	@Override
	public String getChromosomeNCBIName(final Chromosome chr) {
		final int chrId = chr.getId() + 67;
		String name = "NC_0000" + chrId + ".";
		if (chr.getVersion() == Version.MM10.id) {
			// chromosomes 2, X and Y
			if (chrId == 68 || chrId == 86 || chrId == 87) {
				name += "7";
			} else {
				name += "6";
			}
		} else if (chr.getVersion() == Version.MM9.id) {
			if (chrId == 68 || chrId == 86 || chrId == 87) {
				name += "6";
			} else {
				name += "5";
			}
		}
		return name;
	}

	/**
	 * Parses the same way as Human, but accepts numbers only up to 22: "chr19" gives 18, "x" gives
	 * 19, "y" gives 20, "m" or "mt" gives 21, and anything else gives -1.
	 */
	@Override
	public int getChromosomeId(String chromosome) {
		chromosome = chromosome.toLowerCase().replace("chr", "");
		int id = Utils.parseInt(chromosome, -1);
		if (id > 0 && id <= getChromosomes()) {
			return id - 1;
		}
		if (chromosome.equals("x")) {
			return 19;
		}
		if (chromosome.equals("y")) {
			return 20;
		}
		if (chromosome.equals("mt") || chromosome.equals("m")) {
			return 21;
		}
		return -1;
	}

	@Override
	public GenomeVersion[] getVersions() {
		GenomeVersion[] versions = new GenomeVersion[Version.values().length - 1];
		for (int i = 0; i < versions.length; i++) {
			versions[i] = Version.values()[i];
		}
		return versions;
	}

	@Override
	public GenomeVersion getDefaultVersion() {
		return Version.MM10;
	}

	/**
	 * An unmatched id resolves to UNKNOWN, so the result is "UNKNOWN" rather than an empty string.
	 */
	@Override
	public String getVersionName(int index) {
		return Version.getById(index).shortName;
	}
	
	/**
	 * Needs an exact, case-insensitive match on either name, so "mm10" or "grcm38" gives 1; no
	 * match returns -1, the UNKNOWN id.
	 */
	@Override
	public int getVersionId(String versionName) {
		for(Version version : Version.values()) {
			if (version.shortName.equalsIgnoreCase(versionName) || version.longName.equalsIgnoreCase(versionName)) {
				return version.id;
			}
		}
		return Version.UNKNOWN.id;
	}

	/**
	 * Y gets 1 copy only for males and 0 for every other gender value, whereas Human gives 0 only
	 * to females.
	 */
	@Override
	public int getChromosomePloidy(Patient.Gender gender, int chrIndex) {
		if (chrIndex == 19) { // X
			if (gender == Patient.Gender.Male) {
				return 1;
			}
			return 2;
		}
		if (chrIndex == 20) { // Y
			if (gender == Patient.Gender.Male) {
				return 1;
			}
			return 0;
		}
		if (chrIndex == 21) { // M
			return 100;
		}
		return 2;
	}

	@Override
	public int getChromosomeLength(int version, int chromosomeId) {
		return -1;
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
		return "mmu";
	}

	@Override
	public String getWikipathwayName(int version) {
		return "Mus musculus";
	}
}
