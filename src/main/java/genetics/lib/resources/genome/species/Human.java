/*
 * Describes the human genome for the shared Species interface: 25 chromosome indices (autosomes
 * 1-22 at 0-21, then X at 22, Y at 23 and MT at 24) and the assemblies in the nested Version enum.
 * Every lookup that takes an assembly compares a plain int against Version.id, so the ids 0, 1, 2
 * and -1 must stay stable. Name parsing (getChromosomeId, getVersionId) and name building
 * (getChromosomeName, getChromosomeNCBIName) share that index layout, and the ploidy and length
 * lookups rely on it too.
 */
package genetics.lib.resources.genome.species;

import genetics.apps.framework.data.internal.patients.Patient;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.GenomeVersion;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.genome.geneticcode.StandardCode;
import genetics.lib.tools.Utils;

public class Human extends Species {

	/**
	 * UNKNOWN must stay the last constant because getVersions copies every entry of values()
	 * except the final one.
	 */
	public enum Version implements GenomeVersion {
		HG18(0, "GRCh36", "hg18"),
		HG19(1, "GRCh37", "hg19"),
		HG38(2, "GRCh38", "hg38"),
		UNKNOWN(-1, "Unknown", "Unknown");

		public final int id;
		public final String longName, shortName;

		private Version(int id, String longName, String shortName) {
			this.id = id;
			this.longName = longName;
			this.shortName = shortName;
		}

		/**
		 * An unmatched id yields UNKNOWN rather than null, so getLongVersionName can read longName
		 * without a null check.
		 */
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
		return 0;
	}

	@Override
	public String getName() {
		return "Human";
	}

	@Override
	public int getChromosomes() {
		return 25; // 1-22, X, Y and M
	}

	/**
	 * Indices up to 21 become the numbers "1" to "22", and 22, 23 and 24 become X, Y and MT;
	 * anything above 24 gives "Invalid".
	 */
	@Override
	public String getChromosomeName(int index) {
		if (index <= 21) {
			return "" + (index + 1);
		}
		switch (index) {
			case 22:
				return "X";
			case 23:
				return "Y";
			case 24:
				return "MT";
			default:
				return "Invalid";
		}
	}
	
	/**
	 * Pads the one-based number to six digits, then appends a suffix chosen by assembly and
	 * chromosome group; for example, index 0 on HG19 gives chrId 1, so the result is "NC_000001."
	 * plus "10". Each group's suffix rises by one from HG18 to HG19 to HG38. An assembly outside
	 * these three, or chrId 25 (MT), keeps only the trailing dot.
	 */
	@Override
	public String getChromosomeNCBIName(final Chromosome chr) {
		int chrId = chr.getId() + 1;
		String name;
		if (chrId < 10) {
			name = "NC_00000" + chrId + ".";
		} else {
			name = "NC_0000" + chrId + ".";
		}
		if (chr.getVersion() == Version.HG18.id) {
			switch (chrId) {
				case 1:
				case 8:
				case 10:
				case 13:
				case 17:
				case 20:
				case 22:
				case 23:
					name += '9';
					break;
				case 2:
				case 3:
				case 4:
				case 6:
				case 9:
				case 12:
					name += "10";
					break;
				case 5:
				case 11:
				case 15:
				case 16:
				case 18:
				case 19:
				case 24:
					name += '8';
					break;
				case 7:
					name += "12";
					break;
				case 14:
				case 21:
					name += '7';
					break;
				default:
					break;
			}
		} else if (chr.getVersion() == Version.HG19.id) {
			switch (chrId) {
				case 1:
				case 8:
				case 10:
				case 13:
				case 17:
				case 20:
				case 22:
				case 23:
					name += "10";
					break;
				case 2:
				case 3:
				case 4:
				case 6:
				case 9:
				case 12:
					name += "11";
					break;
				case 5:
				case 11:
				case 15:
				case 16:
				case 18:
				case 19:
				case 24:
					name += '9';
					break;
				case 7:
					name += "13";
					break;
				case 14:
				case 21:
					name += '8';
					break;
				default:
					break;
			}
		} else if (chr.getVersion() == Version.HG38.id) {
			switch (chrId) {
				case 1:
				case 8:
				case 10:
				case 13:
				case 17:
				case 20:
				case 22:
				case 23:
					name += "11";
					break;
				case 2:
				case 3:
				case 4:
				case 6:
				case 9:
				case 12:
					name += "12";
					break;
				case 5:
				case 11:
				case 15:
				case 16:
				case 18:
				case 19:
				case 24:
					name += "10";
					break;
				case 7:
					name += "14";
					break;
				case 14:
				case 21:
					name += '9';
					break;
				default:
					break;
			}
		}
		return name;
	}

	/**
	 * Copies values() without its last element, so UNKNOWN is left out and HG18, HG19 and HG38
	 * stay in declaration order.
	 */
	@Override
	public GenomeVersion[] getVersions() {
		GenomeVersion[] versions = new GenomeVersion[Version.values().length - 1];
		for (int i = 0; i < versions.length; i++) {
			versions[i] = Version.values()[i];
		}
		return versions;
	}

	/**
	 * Every constant is searched, so -1 returns "Unknown"; any other unmatched id returns an empty
	 * string.
	 */
	@Override
	public String getVersionName(int index) {
		for (Version version : Version.values()) {
			if (index == version.id) {
				return version.shortName;
			}
		}
		return "";
	}

	/**
	 * Lowercases the name and strips every "chr", then accepts a number from 1 to 25 before trying
	 * letter names: "chr7" gives 6, "chrX" gives 22, and "M" or "MT" gives 24. Any other name
	 * returns -1.
	 */
	@Override
	public int getChromosomeId(String chromosome) {
		chromosome = chromosome.toLowerCase().replace("chr", "");
		int id = Utils.parseInt(chromosome, -1);
		if (id > 0 && id <= getChromosomes()) {
			return id - 1;
		}
		if (chromosome.equals("x")) {
			return 22;
		}
		if (chromosome.equals("y")) {
			return 23;
		}
		if (chromosome.equals("mt") || chromosome.equals("m")) {
			return 24;
		}
		return -1;
	}
	
	/**
	 * Matching works on substrings, not exact names: 18 or 36 means HG18, then 20 or 38 means
	 * HG38, and every other string falls back to HG19. Because the HG18 test runs first, a string
	 * holding both 18 and 38 resolves to HG18.
	 */
	@Override
	public int getVersionId(String version) {
		if (version.contains("18") || version.contains("36")) {
			return Version.HG18.id;
		}
		
		if (version.contains("20") || version.contains("38")) {
			return Version.HG38.id;
		}
		
		return Version.HG19.id;
	}

	@Override
	public GenomeVersion getDefaultVersion() {
		return Version.HG19;
	}

	/**
	 * X gets 1 copy for males and 2 otherwise. Y gets 0 only for females, so any other gender
	 * value gets 1. MT gets a fixed 100, and every other index gets 2.
	 */
	@Override
	public int getChromosomePloidy(Patient.Gender gender, int chrIndex) {
		if (chrIndex == 22) { // X
			if (gender == Patient.Gender.Male) {
				return 1;
			}
			return 2;
		}
		if (chrIndex == 23) { // Y
			if (gender == Patient.Gender.Female) {
				return 0;
			}
			return 1;
		}
		if (chrIndex == 24) { // M
			return 100;
		}
		return 2;
	}

	/**
	 * HG19 and HG38 each have a fixed table, where an index outside 0..24 yields 250000000; any
	 * other assembly id, HG18 included, yields -1.
	 */
	@Override
	public int getChromosomeLength(int version, int chromosomeId) {
		if (version == Version.HG19.id) {
			switch (chromosomeId) {
				case 0: // One
					return 249250621;
				case 1:
					return 243199373;
				case 2:
					return 198022430;
				case 3:
					return 191154276;
				case 4:
					return 180915260;
				case 5:
					return 171115067;
				case 6:
					return 159138663;
				case 7:
					return 146364022;
				case 8:
					return 141213431;
				case 9:
					return 135534747;
				case 10:
					return 135006516;
				case 11:
					return 133851895;
				case 12:
					return 115169878;
				case 13:
					return 107349540;
				case 14:
					return 102531392;
				case 15:
					return 90354753;
				case 16:
					return 81195210;
				case 17:
					return 78077248;
				case 18:
					return 59128983;
				case 19:
					return 63025520;
				case 20:
					return 48129895;
				case 21:
					return 51304566;
				case 22: // X
					return 155270560;
				case 23: // Y
					return 59373566;
				case 24: // mt
					return 16571;
				default:
					return 250000000;
			}
		}
		if (version == Version.HG38.id) {
			switch (chromosomeId) {
				case 0: // One
					return 248956422;
				case 1:
					return 242193529;
				case 2:
					return 198295559;
				case 3:
					return 190214555;
				case 4:
					return 181538259;
				case 5:
					return 170805979;
				case 6:
					return 159345973;
				case 7:
					return 145138636;
				case 8:
					return 138394717;
				case 9:
					return 133797422;
				case 10:
					return 135086622;
				case 11:
					return 133275309;
				case 12:
					return 114364328;
				case 13:
					return 107043718;
				case 14:
					return 101991189;
				case 15:
					return 90338345;
				case 16:
					return 83257441;
				case 17:
					return 80373285;
				case 18:
					return 58617616;
				case 19:
					return 64444167;
				case 20:
					return 46709983;
				case 21:
					return 50818468;
				case 22: // X
					return 156040895;
				case 23: // Y
					return 57227415;
				case 24: // mt
					return 16569;
				default:
					return 250000000;
			}
		}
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

	/**
	 * Goes through Version.getById, so an unknown id returns "Unknown" instead of failing.
	 */
	public static String getLongVersionName(final int version) {
		Version v = Version.getById(version);
		return v.longName;
	}

	/**
	 * KEGG and WikiPathways identifiers are the same for every assembly, so the version argument
	 * is ignored.
	 */
	@Override
	public String getKeggID(int version) {
		return "hsa";
	}

	@Override
	public String getWikipathwayName(int version) {
		return "Homo sapiens";
	}

}
