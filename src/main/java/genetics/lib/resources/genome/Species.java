package genetics.lib.resources.genome;

import genetics.apps.framework.data.internal.patients.Patient;
import genetics.lib.resources.genome.species.ArabidopsisThaliana;
import genetics.lib.resources.genome.species.EColi;
import genetics.lib.resources.genome.species.Elegans;
import genetics.lib.resources.genome.species.Human;
import genetics.lib.resources.genome.species.Mouse;
import genetics.lib.resources.genome.species.OtherSpecies;
import genetics.lib.resources.genome.species.PseudomonasAeruginosa;
import genetics.lib.resources.genome.species.StaphylococcusAgnetis;
import genetics.lib.resources.genome.species.UnknownSpecies;
import genetics.lib.resources.genome.species.Yeast;
import genetics.lib.tools.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class will represent the species of a patient or gene/chromosome
 * (e.g. human, mouse).
 *
 *
 */
public abstract class Species {
	
	/** a default species to indicate the data is not related to a species (genomic) */
	public final static Species UNKNOWN = new UnknownSpecies();
	
	/** a default species to indicate the data is related to another species (genomic) than the defined ones */
	public final static Species OTHER = new OtherSpecies();
	
	
	/** the list of all species objects (the first one is considered to be the default species) */
	private final static List<Species> SPECIES;
	/**
	 * The number of the species in the initial list (when Species was created). These should
	 * always be supported.
	 */
	private final static int ORIGINAL_SPECIES_COUNT;
	/** the code to use to express an invalid chromosome of this species (for gene annotation) */
	public final static String INVALID_CHROMSOME = "Invalid";

	/**
	 * Initialize species.
	 */
	static {
		// Order matters. getSpecies(String) returns fixed indexes 0 to 7, and index 0 is the
		// default species.
		SPECIES = new ArrayList<>();
		
		SPECIES.add(new Human()); // first one should be the default
		SPECIES.add(new Mouse());
		SPECIES.add(new Elegans());
		SPECIES.add(new EColi());
		SPECIES.add(new Yeast());
		SPECIES.add(new StaphylococcusAgnetis());
		SPECIES.add(new ArabidopsisThaliana());
		SPECIES.add(new PseudomonasAeruginosa());
		
		// Species added later with addSpecies sit at or above this index and are matched only by
		// exact name.
		ORIGINAL_SPECIES_COUNT = SPECIES.size();
	}
	
	
	/**
	 * Return the id of this species. The id should be equal to 0 for the
	 * default (human species) and then counted until Species.getSpeciesCount()-1.
	 * @return the id of the species
	 */
	public abstract int getId();
	
	/**
	 * Get the clear name of this species (e.g. "Human")
	 * @return the clear name of this species
	 */
	public abstract String getName();
	
	/**
	 * The number of chromosomes of this species.
	 * @return the number of chromosomes supported
	 */
	public abstract int getChromosomes();

	/**
	 * Get the name of the chromosome based on the index of the chromosome. This
	 * index should range from 0 to getChromosomes()-1 inclusive.
	 * @param number the index of the chromosome should be >= 0 and < getChromosomes()
	 * @return the name of the chromosome, if the id is invalid null is returned
	 */
	public abstract String getChromosomeName(int number);
	
	
	/**
	 * Get the name of the chromosome as used in the NCBI databases (e.g. NC_006166.3).
	 * @param chromosome the chromosome
	 * @return the NCBI name or null if it does not exist
	 */
	public abstract String getChromosomeNCBIName(Chromosome chromosome);
	
	
	/**
	 * Attempt to get a chromosome based on an NCBI name. It will only check the beginning
	 * of the name.
	 * @param chromosome the (name of the) chromosome in ncbi encoding (e.g. NC_06166.3)
	 * @param version the version to use
	 * @return the chromosome index in this species (0 based) or -1 if it could not be found
	 */
	public int getChromosomeByNCBIName(String chromosome, int version) {
		// Drops the version suffix, so "NC_006166.3" becomes "NC_006166". A dot at position 0
		// leaves the input unchanged.
		int pointIndex = chromosome.indexOf(".");
		if (pointIndex > 0) {
			chromosome = chromosome.substring(0, pointIndex);
		}
		
		for (int i = 0; i < getChromosomes(); i++) {
			Chromosome temp = getChromosome(i, version);
			String name = temp.getNCBIName();
			// Chromosomes without an NCBI name are never matched. The first stored name that
			// starts with the input wins.
			if (!name.isEmpty()) {
				if (temp.getNCBIName().startsWith(chromosome)) {
					return i;
				}
			}
		}
		
		return -1;

	}
	
	/**
	 * Get the kegg id of the pathway for the species. This is used for KeggView
	 * 
	 * @param version the id of the genome version to get the kegg id for
	 * @return a kegg id for this species or null if it was invalid
	 */
	public abstract String getKeggID(int version);
	
	
	/**
	 * Return a name for the wikipathway for the species. This is used to organise pathways in different
	 * organisms on Wikipathways.
	 * 
	 * @param version the id of the genome version to get the wiki id for
	 * @return a wiki id for this species or null if it was invalid
	 */
	public abstract String getWikipathwayName(int version);
	
	
	/**
	 * Get the index number of the chromosome based on the name (returns -1 for invalid).
	 * @param name the name of the chromosome (can either be the chromosome number, or a version that needs native encoding)
	 * @return the index of the chromosome based on the species, or -1 if it was invalid
	 */
	public abstract int getChromosomeId(String name);
	
	/**
	 * List the versions of the reference genomes that are supported.
	 * @return the list of versions. By convention the most
	 * recent versions (or the most employed) should be listed first. The 
	 * version at the 0 position will be considered to be the default (standard) version.
	 */
	public abstract GenomeVersion[] getVersions();
	
	
	/**
	 * Retrieve the default version of the genome.
	 * @return the default genome version 
	 */
	public abstract GenomeVersion getDefaultVersion();

	/**
	 * Return a name for a the given version.
	 * @param version the version to get te name from
	 * @return the name of the version (e.g. hg19)
	 */
	public abstract String getVersionName(int version);
	
	/**
	 * An unknown id falls back to the default version, never to null.
	 */
	public GenomeVersion getVersionByID(int id) {
		for (GenomeVersion version : getVersions()) {
			if (version.getID() == id) return version;
		}
		
		return getDefaultVersion();
	}
	
	
	/**
	 * Return a name for a the given version.
	 * @param version the version to get te name from
	 * @return the name of the version (e.g. hg19)
	 */
	public String getVersionName(GenomeVersion version) {
		return getVersionName(version.getID());
	}

	/**
	 * Retrieve the id of a version based on the name of the version.
	 * @param name the name of a version
	 * @return the id of the version, -1 if the version is not valid
	 */
	public abstract int getVersionId(String name);

	/**
	 * Return the copy number of a chromosome based on the gender of the patient (e.g. mouse has id 1 in case of XY and 2 in case
	 * of XX).
	 * @param gender the gender of the patient
	 * @param chromosome the id of the chromosome
	 * @return the ploidy of the chromosome, or -1 if the chromosome is invalid
	 */
	public abstract int getChromosomePloidy(Patient.Gender gender, int chromosome);
	
	/**
	 * Get the length of a chromosome based on the version of the genome.
	 * @param versionId the version of the reference genome
	 * @param chromosome the chromosome to get the length from
	 * @return the actual length of the chromosome
	 */
	public abstract int getChromosomeLength(int versionId, int chromosome);
	
	/**
	 * Return a chromosome for the species based on the name of the chromosome. The name
	 * should be the commonly used name (e.g. "human" could have "17" or "chr17") rather than
	 * NCBI names.
	 * 
	 * @param name the name of the chromosome
	 * @param version the version of the reference genome
	 * @return the chromosome if it is valid, or a generic invalid chromosome representing
	 * this species (whith the name for easy identification)
	 */
	public Chromosome getChromosome(String name, GenomeVersion version) {
		return getChromosome(name, version.getID());
	}
	
	/**
	 * Return a chromosome for the species based on the name of the chromosome. The name
	 * should be the commonly used name (e.g. "human" could have "17" or "chr17") rather than
	 * NCBI names.
	 * 
	 * @param name the name of the chromosome
	 * @param version the name of the version of the reference genome
	 * @return the chromosome if it is valid, or a generic invalid chromosome representing
	 * this species (whith the name for easy identification)
	 */
	public Chromosome getChromosome(String name, String version) {
		return getChromosome(name, getVersionId(version));
	}
	
	/**
	 * Return a chromosome for the species based on the name of the chromosome. The name
	 * should be the commonly used name (e.g. "human" could have "17" or "chr17") rather than
	 * NCBI names.
	 * @param name the name of the chromosome
	 * @param version the id of the version of the reference genome
	 * @return the chromosome if it is valid, or a generic invalid chromosome representing
	 * this species (whith the name for easy identification)
	 */
	public Chromosome getChromosome(String name, int version) {
		
		// When lookup by name fails, the result keeps the name with id -1, so equals and compareTo
		// can still match by name.
		if (hasDefinedChromosomes()) {
			int id = getChromosomeId(name);
			if (id >= 0) {
				return getChromosome(getChromosomeId(name), version);
			}
		}
		
		return new Chromosome(this, version, name); // manual
	}
	
	/**
	 * Some species have a define number of chromosomes and none novel contigs should
     * be generated, while others can only be retrieved by name due to the level of
	 * depth at which they are sequenced.
	 * 
	 * @return true if all the chromosomes for this species are all defined.
	 */
	protected boolean hasDefinedChromosomes() {
		return true;
	}

	/**
	 * Get a chromosome based on NCBI encoding
	 * @param name the chromosome in NCBI encodeing
	 * @param version the genome version id
	 * @return the chromosome
	 */
	public Chromosome getChromosomeNCBI(String name, int version) {
		// An unmatched name passes index -1, which gives a chromosome whose isValid is false.
		return getChromosome(getChromosomeByNCBIName(name, version), version);
	}

	/**
	 * Get the the chromosome of the species based on the id of the chromosome.
	 * @param index the id of the chromosome, should be larger or equal to 0
	 * and smaller than getChromosomes()
	 * @param version the genome version
	 * @return a chromosome, or a new chromosome if it was not found
	 */
	public Chromosome getChromosome(int index, GenomeVersion version) {
		return getChromosome(index, version.getID());
	}
	
	
	/**
	 * Get the the chromosome of the species based on the id of the chromosome.
	 * @param index the id of the chromosome, should be >= 0 and < getChromosomes()
	 * @param version the genome version id
	 * @return a chromosome, or a new chromosome if it was not found
	 */
	public Chromosome getChromosome(int index, int version) {
		// The index is not range-checked here.
		return new Chromosome(this, index, version);
	}
	
	/**
	 * Get the the chromosome of the species based on the id of the chromosome of
	 * the default genome version
	 * @param index the id of the chromosome, should be larger or equal to 0
	 * and smaller than getChromosomes()
	 * @return a chromosome, or a new chromosome if it was not found
	 */
	public Chromosome getChromosome(int index) {
		return getChromosome(index, getDefaultVersion().getID());
	}
	
	/**
	 * Get the species based on a number id
	 * @param id the id of the species that should be loaded. If the id is invalid
	 * it will return the default species.
	 * @return the species matching the id or the default species if it was not found.
	 */
	public static Species getSpecies(int id) {
		// Registered species are checked first, then OTHER and UNKNOWN. Any other id gives the
		// default species.
		for (Species candidate : SPECIES) {
			if (candidate.getId() == id) {
				return candidate;
			}
		}
		
		if (id == OTHER.getId()) {
			return OTHER;
		}
		
		if (id == UNKNOWN.getId()) {
			return UNKNOWN;
		}
		
		return SPECIES.get(0);
	}
	
	/**
	 * List all species supported by this class.
	 * @return a list with all the supported species
	 */
	public static List<Species> getAllSpecies() {
		// A read-only view of the live list, so it reflects later addSpecies calls.
		return Collections.unmodifiableList(SPECIES);
	}
	
	/**
	 * Get number of species supported, this will never be below 1 as there is always
	 * at least one species.
	 * @return the number of species
	 */
	public static int getSpeciesCount() {
		return SPECIES.size();
	}

	/**
	 * Return the name for this species. 
	 * @return a clear name for this species
	 */
	public String toString() {
		return getName();
	}
	
	/**
	 * Get the species based on a given string. If the species could not be found, it
	 * will return the human species by default.
	 * @param name the name of the species to load
	 * @return the species if it was found (it will try to do partial linkage) or default (human) if it could not be found
	 */
	public static Species getSpecies(String name) {
		// First match wins, so "unknown" is tested before the yeast words. "other" must match
		// exactly, while the rest only need to be contained.
		String nameLower;
		
		if (name != null) {
			nameLower = name.toLowerCase();

			if (nameLower.contains ("human") || nameLower.contains("sapiens")) {
				return SPECIES.get(0);
			} else if (nameLower.contains("elegans")) {
				return SPECIES.get(2);
			} else if (nameLower.contains("ecoli")) {
				return SPECIES.get(3);
			} else if (nameLower.contains("mouse")) {
				return SPECIES.get(1);
			} else if (nameLower.contains("staphylococcus")) {
				return SPECIES.get(5);
			} else if (nameLower.contains("thaliana") || nameLower.contains("arabidopsis")) {
				return SPECIES.get(6);
			} else if (nameLower.contains("unknown")) {
				return UNKNOWN;
			} else if (nameLower.contains("yeast") || nameLower.contains("saccharomyces") || nameLower.contains("cerevisiae")) {
				return SPECIES.get(4);
			} else if (nameLower.equals("other")) {
				return OTHER;
			} else if (nameLower.contains("pseudomonas") || nameLower.contains("aeruginosa")) {
				return SPECIES.get(7);
			}
			
			// Species added later are matched by full name, ignoring case.
			for (int i = ORIGINAL_SPECIES_COUNT; i < SPECIES.size(); i++) {
				if (SPECIES.get(i).getName().equalsIgnoreCase(name)) {
					return SPECIES.get(i);
				}
			}
		}
		
		// Null or unmatched names get a new Human instance, not the registered one, so identity
		// checks against SPECIES fail.
		return new Human();
	}
	
	/**
	 * Get the default species to use (typically human).
	 * @return the default species
	 */
	public static Species getDefaultSpecies() {
		return SPECIES.get(0);
	}

	/**
	 * Get the identifier of the codon that represents the given triplet. It will be unique. 
	 * @param triplet A,C,G,T
	 * @return a unique identifier for the triplet
	 */
	public abstract int getCodonId(String triplet);

	/**
	 * Get the identifier of the codon that represents the given triplet in mitochondrial encoding. For most species
	 * this will just return the same code as Species.getCodonId, but for some it will be different. This method will assume
	 * the input codon was already part of the mitochondrial chromosome.
	 * 
	 * @param triplet A,C,G,T
	 * @return a unique identifier for the triplet
	 */
	public abstract int getCodonIdMitochondrial(String triplet);

	
	/**
	 * Only "NC_" names with a dot are handled, and always as human HG19. For example,
	 * "NC_000001.10" parses to 1, which gives index 0.
	 */
	public static Chromosome getChromosomeNCBI(String name) {
		int pos = name.indexOf(".");
		if (pos >= 0 && name.startsWith("NC_")) {
			String ncbiID = name.substring(0, name.indexOf("."));
			Species human = Species.getSpecies("Human");
			int id = Utils.parseInt(ncbiID.substring(3), -1);
			
			// A parsed value below 0 returns null. A parsed 0 gives index -1.
			if (id >= 0) {
				return human.getChromosome(id - 1, Human.Version.HG19.id);
			}
		}
		
		return null;
	}
	
	/**
	 * A species with the UNKNOWN id equals every species. Otherwise species are equal only when
	 * their ids match.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof Species) {
			Species other = (Species) obj;
			if (other.getId() != UNKNOWN.getId() && getId() != UNKNOWN.getId()){
				return other.getId() == this.getId();
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Hashes on the id, the same field equals compares.
	 */
	public int hashCode() {
		return getId();
	}

	/**
	 * Check whenever the chromosome is circulair.
	 * @param chromosome the chromosome to check
	 * @return true, if it is circulair
	 */
	public boolean isChromosomeCircular(Chromosome chromosome) {
		return false;
	}
	
	/**
	 * Add a new species to the list. It will make sure existing species are not overwritten.
	 * 
	 * @param species the new species to add
	 */
	public static synchronized void addSpecies(Species species) {
		// contains uses equals, which compares ids. A species whose id is already registered is
		// therefore reported as already added and is not appended.
		if (!SPECIES.contains(species)) {
			for (Species temp : SPECIES) {
				if (temp.getId() == species.getId()) {
					Utils.warning("Can not add " + species + " as it has the same id as " + temp + " (" + species.getId() +")");
				}
			}
			
			SPECIES.add(species);
		} else {
			Utils.warning("Species " +species + " was already added");
		}
	}
}
