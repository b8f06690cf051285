/*
 * Mutable record of one allele at a chromosome position, with counts of heterozygous and
 * homozygous calls and the patients carrying it; FileArchiveBackend fills it when loading a part
 * file and writes it back field by field.
 */
package genetics.lib.resources.variants.archive;

import genetics.lib.resources.genome.Chromosome;

import java.util.List;

public class ArchivedVariant {
	
	private Chromosome chromosome;
	private int position;
	private String reference;
	private String variant;
	private int homzygous;
	private int heterozygous;
	
	/**
	 * Holds one entry per patient listed for this allele; when loaded from a part file, an id
	 * missing from the patients list becomes a null entry.
	 */
	private List<ArchivedPatient> patients;

	public Chromosome getChromosome() {
		return chromosome;
	}

	public void setChromosome(Chromosome chromosome) {
		this.chromosome = chromosome;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getVariant() {
		return variant;
	}

	public void setVariant(String variant) {
		this.variant = variant;
	}

	public int getHomzygous() {
		return homzygous;
	}

	public void setHomzygous(int homzygous) {
		this.homzygous = homzygous;
	}

	public int getHeterozygous() {
		return heterozygous;
	}

	public void setHeterozygous(int heterozygous) {
		this.heterozygous = heterozygous;
	}

	public List<ArchivedPatient> getPatients() {
		return patients;
	}

	public void setPatients(List<ArchivedPatient> patients) {
		this.patients = patients;
	}
	
	@Override
	public String toString() {
		// Prints the chromosome's own string, then for example "100 A>G" for position 100,
		// reference A and variant G.
		return chromosome+" "+position+" "+reference+">"+variant;
	}
}
