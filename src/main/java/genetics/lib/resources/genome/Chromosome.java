package genetics.lib.resources.genome;

import genetics.apps.framework.data.internal.patients.Patient;
import genetics.lib.data.bamtools.BamTools;
import genetics.lib.resources.genome.species.UnknownSpecies;
import genetics.lib.tools.Utils;

/**
 * Storage of a Chromosome
 *
 *
 */
public class Chromosome implements Comparable<Chromosome> {

	/** the species of this chromosome */
	private final Species species;
	
	/** the id of the chromosome, -1 for invalid */
	private final int number;
	
	/** the genome version of the chromosome */
	private final int version;
	
	/** the name of the chromosome */
	private String name = null;

	/** a chromosome if something is unknown */
	public static final Chromosome FAKE_CHROMOSOME = new Chromosome(new UnknownSpecies(), -1, 0);


	public Chromosome(Species species, int number, GenomeVersion version) {
		this(species, number, version.getID());
	}
	/**
	 * An id of -1 marks a chromosome that is known only by its name.
	 */
	public Chromosome(Species species, int number, int version) {
		this.species = species;
		this.number = number;
		this.version = version;
	}
	
	/**
	 * Load a chromosome of an unknown species from a string
	 * @param name the chromosome name (e.g. chr1, 1, etc)
	 */
	public Chromosome(String name) {
		this(Species.UNKNOWN, -1, name);
	}
	/**
	 * Name-only chromosome with id -1. The name is lower-cased and every "chr" is removed, so
	 * "Chr17" becomes "17".
	 */
	public Chromosome(Species species, int version, String name) {
		this(species, -1, version);
		this.name = name.toLowerCase().replace("chr", "");
	}
	
	/**
	 * @return the species the chromosome is part of
	 */
	public Species getSpecies() {
		return species;
	}
	
	/**
	 * @return the id of the chromosome (0 based)
	 */
	public int getId() {
		return number;
	}
	
	/**
	 * get the version ID of the chromosome
	 */
	public int getVersion() {
		return version;
	}

	/**
	 * The name of the chromosome (typically the official chromosome name).
	 * @return the chromosome name
	 */
	public String getName() {
		// An explicit name always wins over the species lookup by id.
		if (name != null) {
			return name;
		}
		
		return species.getChromosomeName(number);
	}
	
	/**
	 * get the name of the chromosome as defined by NCBI
	 * @return the ncbi name of the chromosome
	 */
	public String getNCBIName() {
		return species.getChromosomeNCBIName(this);
	}

	/**
	 * A hash code based on the chromosome name. equals takes an unknown id, version or species as
	 * a wildcard and then compares names ignoring case, with every mitochondrial name the same, so
	 * only the name is hashed.
	 * @return the hash based on the name
	 */
	@Override
	public int hashCode() {
		String lowerName = getName().toLowerCase();
		return BamTools.isMT(lowerName) ? 0 : lowerName.hashCode();
	}
	
	/**
	 * Checks whether a given chromosome object is equal to this one. This will
	 * also check for rare case where a chromosome was loaded with an invalid
	 * chromosome (such as "other") so these can be compared on the chromosome name. 
	 * If same name or same id and same version and species.
	 * @return true, if the object represents the same chromosome (same species,
	 * same chromosome id, same version)
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) return false;
		if (!(obj instanceof Chromosome)) return false;
		
		Chromosome o = (Chromosome)obj;
		
		// Id -1 on either side acts as a wildcard for the id check.
		if (!(number == o.number || number == -1 || o.number == -1)) { // both numbers are known but different
			return false;
		}
		// When either id is -1, the names must match instead.
		if (((o.number == -1 || number == -1)) && !Utils.isSameChromosomeFast(o.getName(), getName())) { // one is unknown, so then check by name
			return false;
		}
		// Version -1 on either side matches any version.
		if ((!(version == o.version || (version == -1 || o.version == -1)))) {
			return false;
		}
		// Species are compared by name. Species.UNKNOWN on either side matches any species.
		if ((!o.species.getName().equals(species.getName()) && (o.species != Species.UNKNOWN && this.species != Species.UNKNOWN))) {
			return false;
		}
		
		return true;
	}
	
	
	/**
	 * Return the name as an identifier of the chromosome.
	 */
	public String toString() {
		return getName();
	}
	
	/**
	 * Compares a chromosome based on the chromosome id, or on the name if one of the ids
	 * is unknown. Thus two chromosomes with the same
	 * id but different genomes/ reference versions will result in 0.
	 * @param o the other chromosome to compare to, can be from a different species
	 * @return negative if it occurs before o, positive after o, 0 if they represent the same position.
	 */
	@Override
	public int compareTo(Chromosome o) {
		// && binds before ||, so ids are compared when both are known or when this name is null.
		// Otherwise names are compared as text, so "10" sorts before "2".
		if (number != -1 && o.number != -1 || getName() == null) {
			return number - o.number;
		} else {
			return getName().compareTo(o.getName());
		}
	}

	/**
	 * Is the chromosome containing a valid chromosome identifier.
	 * @return true, if it represents a valid chromosome
	 */
	public boolean isValid() {
		return number != -1;
	}

	/**
	 * Returns a readable (could be abbreviated) name of the version.
	 * @return the version
	 */
	public String getVersionName() {
		return species.getVersionName(version);
	}
	
	/**
	 * Get the ploidy for this chromosome in a patient with this gender.
	 * @param gender the gender of the patient
	 * @return the ploidy of the chromosome in this sample
	 */
	public int getPloidy(Patient.Gender gender) {
		return species.getChromosomePloidy(gender, number);
	}
	
	/**
	 * Get the length of the chromosome based on the version of the reference genome.
	 * @return length in basepairs
	 */
	public int getLength() {
		return species.getChromosomeLength(version, number);
	}

	
	/**
	 * Get the starting position of the chromosome in a combined genome view of
	 * all chromosome appended on each other.
	 * 
	 * @return start position of the genome on a combined scale (including position from chromosome 0)
	 */
	public long getGenomePosition() {
		long offset = 0;
		// Sums the lengths of all lower-numbered chromosomes, so chromosome 2 starts at
		// len(0)+len(1). A long avoids int overflow, and ids of 0 or -1 give 0.
		for (int i = 0; i < number; i++) {
			offset += species.getChromosomeLength(version, i);
		}
		return offset;
	}

	
	/**
	 * Return the genome assembly for the chromosome.
	 * @return the assembly including this chromosome.
	 */
	public GenomeAssembly getGenomeAssembly() {
		return new GenomeAssembly(species, version);
	}


	/**
	 * Checks if the chromosome is unique (not other, not unknown and only referring to one chromosome)
	 */
	public boolean isUnique() {
		// True only for species with exactly one chromosome.
		return species != Species.OTHER && species != Species.UNKNOWN 
				&& species.getChromosomes() == 1;
	}

}
