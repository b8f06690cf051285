/*
 * Built-in species with a single chromosome, one version named "default" and ploidy 1. It uses the
 * standard genetic code for both nuclear and mitochondrial lookups. Most methods ignore their
 * arguments and return fixed values.
 */
package genetics.lib.resources.genome.species;

import genetics.apps.framework.data.internal.patients.Patient;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.GenomeVersion;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.genome.geneticcode.StandardCode;

public class EColi extends Species {

	/**
	 * Private, so other code reaches the single constant only through getVersions and
	 * getDefaultVersion.
	 */
	private enum Version implements GenomeVersion {
		Default(0, "default");
		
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
		return 3;
	}

	@Override
	public String getName() {
		return "E.coli";
	}

	@Override
	public int getChromosomes() {
		return 1;
	}

	@Override
	public String getChromosomeName(int index) {
		// Any index becomes its 1-based name, so 0 gives "1" and 4 gives "5".
		return ""+(index+1);
	}

	@Override
	public String getChromosomeNCBIName(Chromosome chr) {
		// No accession is given; callers get an empty string here, unlike ArabidopsisThaliana,
		// which returns null for an unknown id.
		return "";
	}

	@Override
	public int getChromosomeId(String chromosome) {
		// Every name, known or not, maps to the one chromosome at index 0, so -1 is never
		// returned.
		return 0;
	}

	@Override
	public GenomeVersion[] getVersions() {
		return Version.values();
	}

	@Override
	public String getVersionName(int index) {
		return "default";
	}

	@Override
	public int getVersionId(String version) {
		return 0;
	}

	@Override
	public GenomeVersion getDefaultVersion() {
		return Version.Default;
	}

	@Override
	public int getChromosomePloidy(Patient.Gender gender, int chrIndex) {
		// Ploidy 1 for any gender and index.
		return 1;
	}

	/**
	 * The same length for any version and chromosome id: the chromosome of strain 536, the one
	 * whose STRING taxonomy id StringDBReader uses.
	 */
	@Override
	public int getChromosomeLength(int version, int chromosomeId) {
		return 4938920;
	}
	@Override
	public int getCodonId(String codon) {
		return StandardCode.getCodonId(codon);
	}
	@Override
	public int getCodonIdMitochondrial(String codon) {
		// Goes through this class's getCodonId rather than StandardCode directly, so an override
		// of getCodonId in a subclass would change mitochondrial results too.
		return getCodonId(codon);
	}

	@Override
	public String getKeggID(int version) {
		return "ecol";
	}

	@Override
	public String getWikipathwayName(int version) {
		return "Escherichia coli";
	}

}
