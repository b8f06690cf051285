/*
 * Holds the species, reference version, alignment id and chromosome naming one alignment, each
 * starting as an empty string so a new instance returns no null before its setters are called.
 */
package genetics.lib.data.variants;

public class AlignmentStored
{
	private String species = "";
	private String version = "";
	private String alignmentId = "";
	private String chromosome = "";
	
	public AlignmentStored()
	{
		
	}
	
	/**
	 * Copies the four string references, giving a separate holder with the same values.
	 */
	public AlignmentStored(AlignmentStored original)
	{
		species = original.species;
		version = original.version;
		alignmentId = original.alignmentId;
		chromosome = original.chromosome;
	}

	public String getSpecies() {
		return species;
	}

	public void setSpecies(String species) {
		this.species = species;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getAlignmentId() {
		return alignmentId;
	}

	public void setAlignmentId(String alignmentId) {
		this.alignmentId = alignmentId;
	}

	public String getChromosome() {
		return chromosome;
	}

	public void setChromosome(String chromosome) {
		this.chromosome = chromosome;
	}
}
