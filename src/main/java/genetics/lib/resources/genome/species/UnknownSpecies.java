/*
 * Placeholder species (id -1, empty name) with one chromosome and one DEFAULT version. Each lookup
 * returns a fixed value whatever its arguments: chromosome index 0, version id 0, ploidy 1 and
 * length -1. Codon ids come from StandardCode, with its mitochondrial variant for mitochondrial
 * codons. getChromosome builds a new chromosome directly from whatever name it receives.
 */
package genetics.lib.resources.genome.species;

import genetics.apps.framework.data.internal.patients.Patient;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.GenomeVersion;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.genome.geneticcode.StandardCode;

public class UnknownSpecies extends Species {

	public enum Version implements GenomeVersion {
		DEFAULT;
		
		@Override
		public int getID() {
			return 0;
		}

		@Override
		public String getShortName() {
			return "";
		}

		@Override
		public String getLongName() {
			return "";
		}
	}
	
	@Override
	public int getId() {
		return -1;
	}

	@Override
	public String getName() {
		return "";
	}

	@Override
	public int getChromosomes() {
		return 1;
	}

	@Override
	public String getChromosomeName(int index) {
		return "";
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
		return Version.DEFAULT;
	}

	@Override
	public String getVersionName(int index) {
		return "";
	}

	@Override
	public int getVersionId(String version) {
		return 0;
	}

	/**
	 * Reports ploidy 1 here, whereas OtherSpecies reports 2.
	 */
	@Override
	public int getChromosomePloidy(Patient.Gender gender, int chrIndex) {
		return 1;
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
	
	/**
	 * Builds a new Chromosome from the raw name on every call and ignores version, so no name is
	 * checked against known chromosomes.
	 */
	@Override
	public Chromosome getChromosome(String name, int version) {
		return new Chromosome(name);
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
