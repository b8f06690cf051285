package genetics.lib.resources.genome;

import java.util.ArrayList;
import java.util.List;

/**
 * Genome Assembly is species including of the reference genome assembly (version).
 *
 *
 */
public class GenomeAssembly {

	/** the species used on this assembly */
	private final Species species;
	
	/** the version of the assembly */
	private final int version;

	/**
	 * Get a new instance of a Genome based on the species and version.
	 * @param species the species for this assembly
	 * @param version the version id from the species
	 */
	public GenomeAssembly(Species species, int version) {
		this.species = species;
		this.version = version;
	}

	/**
	 * Get the species of the genome (e.g. human, mouse).
	 * @return the species
	 */
	public Species getSpecies() {
		return species;
	}
	
	/**
	 * Get the id of the version of the reference genome.
	 * @return the version id
	 */
	public int getVersion() {
		return version;
	}
	
	/**
	 * Get the name of the version for this assembly (e.g. for Human HG19)
	 * @return the name of the version
	 */
	public String getVersionName() {
		return species.getVersionName(version);
	}
	
	
	/**
	 * Get a list of all the chromosomes in this assembly.
	 * @return the list with chromosomes
	 */
	public List<Chromosome> getChromosomes() {
		List<Chromosome> chromosomes = new ArrayList<>();
		// One chromosome per index, from 0 to getChromosomes()-1, all on this assembly's version.
		for (int i = 0; i < species.getChromosomes(); i++) {
			chromosomes.add(species.getChromosome(i, version));
		}
		return chromosomes;
	}
	
	/**
	 * Get the chromosome by name (there is no order assumption of the chromosomes)
	 * @param name the name of the chromosomes
	 * @return the chromosome part of the genome, or a chromosome carrying only the name if it was not found
	 */
	public Chromosome getChromosome(String name) {
		// A name the species does not know gives a name-only chromosome with id -1.
		return species.getChromosome(name, version);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((species == null) ? 0 : species.hashCode());
		result = prime * result + version;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		GenomeAssembly other = (GenomeAssembly) obj;
		if (species == null) {
			if (other.species != null)
				return false;
		} else if (!species.equals(other.species))
			return false;
		if (version != other.version)
			return false;
		return true;
	}

	/**
	 * Get the default assembly (default species with its default version).
	 * @return the assembly
	 */
	public static GenomeAssembly getDefaultGenome() {
		// The default species is the first registered one, paired with its own default version.
		return new GenomeAssembly(Species.getDefaultSpecies(), Species.getDefaultSpecies().getDefaultVersion().getID());
	}
}
