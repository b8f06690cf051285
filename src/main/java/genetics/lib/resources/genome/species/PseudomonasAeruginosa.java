/*
 * Describes a haploid species with one circular chromosome (id 8) and a single strain version,
 * PA14. Version lookups match on the short strain name and fall back to PA14, so getVersionId
 * always returns 0. Codon ids for both nuclear and mitochondrial codons come from the standard
 * StandardCode lookup.
 */
package genetics.lib.resources.genome.species;

import genetics.apps.framework.data.internal.patients.Patient;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.GenomeVersion;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.genome.geneticcode.StandardCode;

public class PseudomonasAeruginosa extends Species {
	
	public enum Version implements GenomeVersion {
		PA14("PA14", "UCBPP-PA14", 0);
		
		private final int id;
		private final String name;
		private final String longName;
		/**
		 * The arguments run name, long name, id, the reverse of the other species' enums, so a new
		 * constant must put its id last.
		 */
		Version(String name, String longName, int id) {
			this.id = id;
			this.name = name;
			this.longName = longName;
		}
		
		public String getName() {
			return name;
		}
		
		@Override
		public int getID() {
			return id;
		}

		@Override
		public String getShortName() {
			return name;
		}

		@Override
		public String getLongName() {
			return longName;
		}
	}
	
	@Override
	public int getId() {
		return 8;
	}

	@Override
	public String getName() {
		return "Pseudomonas aeruginosa";
	}

	@Override
	public int getChromosomes() {
		return 1;
	}

	@Override
	public String getChromosomeName(int index) {
		return "1";
	}

	/**
	 * Only index 0 has an accession; any other index returns null, not an empty string.
	 */
	@Override
	public String getChromosomeNCBIName(final Chromosome chr) {
		if (chr.getId() == 0) {
			return "NC_008463.1";
		} else {
			return null;
		}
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
		return Version.PA14;
	}

	/**
	 * Searches by id, so 0 gives "PA14" and any other index gives an empty string.
	 */
	@Override
	public String getVersionName(int index) {
		for (Version version : Version.values()) {
			if (index == version.id) {
				return version.name;
			}
		}
		return "";
	}
	
	/**
	 * Matches the short name ignoring case; an unmatched string still returns PA14's id rather
	 * than an error value.
	 */
	@Override
	public int getVersionId(String version) {
		for(Version v: Version.values()){
			if(version.equalsIgnoreCase(v.getName())){
				return v.getID();
			}
		}
		return Version.PA14.id;
	}

	@Override
	public int getChromosomePloidy(Patient.Gender gender, int chrIndex) {
		return 1;
	}

	/**
	 * PA14's id selects 6537648; any other version id gets the second constant rather than -1.
	 */
	@Override
	public int getChromosomeLength(int version, int chromosomeId) {
		if (version == Version.PA14.id) {
			return 6537648;
		}
		return 6264404;
	}

	@Override
	public int getCodonId(String codon) {
		return StandardCode.getCodonId(codon);
	}

	@Override
	public int getCodonIdMitochondrial(String codon) {
		return getCodonId(codon);
	}
	
	/**
	 * Returns true for every chromosome passed in, without inspecting it.
	 */
	@Override
	public boolean isChromosomeCircular(Chromosome chromosome) {
		return true;
	}

	@Override
	public String getKeggID(int version) {
		return "pau";
	}

	@Override
	public String getWikipathwayName(int version) {
		return "";
	}
}
