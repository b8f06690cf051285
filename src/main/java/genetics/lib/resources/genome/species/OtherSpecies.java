/*
 * A catch-all species (id -2) with one chromosome and one version that answers every lookup with a
 * fixed value whatever its arguments: chromosome index 0, version id 0, ploidy 2 and length 0.
 * hasDefinedChromosomes returns false. Mitochondrial codons go through the same StandardCode
 * lookup as nuclear ones.
 */
package genetics.lib.resources.genome.species;

import genetics.apps.framework.data.internal.patients.Patient;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.GenomeVersion;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.genome.geneticcode.StandardCode;

public class OtherSpecies extends Species {

	/**
	 * DEFAULT reports id 0, which is also what getVersionId returns for any input.
	 */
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
		return -2;
	}

	@Override
	public String getName() {
		return "Other";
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

	/**
	 * Returns every constant, so with only DEFAULT declared the result is a one-element array.
	 */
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

	@Override
	public int getChromosomePloidy(Patient.Gender gender, int chrIndex) {
		return 2;
	}

	@Override
	public int getChromosomeLength(int version, int chromosomeId) {
		return 0;
	}

	@Override
	public int getCodonId(String codon) {
		return StandardCode.getCodonId(codon);
	}

	@Override
	protected boolean hasDefinedChromosomes() {
		return false;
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
