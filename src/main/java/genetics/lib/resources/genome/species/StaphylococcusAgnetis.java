/*
 * Describes a haploid, single-chromosome species (id 5) whose versions are strains. Each strain
 * pairs a strain name, used as the short name, with an accession string, used as the long name.
 * Version ids resolve through getById, name lookups match strain names ignoring case, and only COL
 * has a known length. getVersions returns all four constants, Unknown included, because nothing is
 * dropped here.
 */
package genetics.lib.resources.genome.species;

import genetics.apps.framework.data.internal.patients.Patient;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.GenomeVersion;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.genome.geneticcode.StandardCode;

public class StaphylococcusAgnetis extends Species {
	
	public enum Version implements GenomeVersion {
		COL(0, "COL", "NC_002951"),
		N315(1, "N315", "NC_002745"),
		NCTC_8325(2, "NCTC_8325", "NC_007795"),
		Unknown(-1, "UNKNOWN", "UNKNOWN");

		private final int id;
		private final String strain;
		private final String strainVersion;
		Version(int id, String strain, String strainVersion) {
			this.id = id;
			this.strain = strain;
			this.strainVersion = strainVersion;
		}

		/**
		 * An unmatched id yields Unknown, whose name strings are "UNKNOWN".
		 */
		public static Version getById(int id) {
			for (Version version : values()) {
				if (version.id == id) {
					return version;
				}
			}
			return Unknown;
		}

		@Override
		public int getID() {
			return id;
		}

		@Override
		public String getShortName() {
			return strain;
		}
		
		@Override
		public String getLongName() {
			return strainVersion;
		}
	}
	
	@Override
	public int getId() {
		return 5;
	}

	@Override
	public String getName() {
		return "Staphylococcus agnetis";
	}

	@Override
	public int getChromosomes() {
		return 1;
	}

	/**
	 * With one chromosome only index 0 is expected, giving "1"; other indices still format as
	 * index plus one.
	 */
	@Override
	public String getChromosomeName(int index) {
		return "" + (index + 1);
	}
	
	@Override
	public String getChromosomeNCBIName(final Chromosome chr) {
		return "";
	}

	@Override
	public int getChromosomeId(String chromosome) {
		return 0;
	}

	@Override
	public GenomeVersion[] getVersions() {
		return Version.values();
	}

	@Override
	public GenomeVersion getDefaultVersion() {
		return Version.COL;
	}

	@Override
	public String getVersionName(int index) {
		return Version.getById(index).strain;
	}

	/**
	 * Compares only strain names, ignoring case, so "n315" gives 1. The accession strings are not
	 * searched, and no match returns -1.
	 */
	@Override
	public int getVersionId(String name) {
		for(Version version : Version.values()) {
			if (version.strain.equalsIgnoreCase(name)) {
				return version.id;
			}
		}
		return -1;
	}

	/**
	 * Accessor outside the Species overrides; an unmatched index returns "UNKNOWN".
	 */
	public String getStrainVersion(int index){
		return Version.getById(index).strainVersion;
	}
	
	@Override
	public int getChromosomePloidy(Patient.Gender gender, int chrIndex) {
		return 1;
	}

	/**
	 * COL's id 0 gives 2809422; every other version, N315 and NCTC_8325 included, returns -1.
	 */
	@Override
	public int getChromosomeLength(int version, int chromosomeId) {
		if (version == Version.COL.id) {
			return 2809422;
		}
		return -1;
	}

	@Override
	public int getCodonId(String codon) {
		return StandardCode.getCodonId(codon);
	}

	@Override
	public int getCodonIdMitochondrial(String codon) {
		return getCodonId(codon);
	}

	@Override
	public String getKeggID(int version) {
		return "";
	}

	@Override
	public String getWikipathwayName(int version) {
		return "";
	}
}
