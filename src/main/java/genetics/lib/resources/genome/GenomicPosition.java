package genetics.lib.resources.genome;

/**
 * A single position on a chromosome.
 */
public class GenomicPosition {

	/** the chromosome of the position */
	private final Chromosome chromosome;

	/** the position on the chromosome */
	private final int position;

	/**
	 * Get a new position on a chromosome.
	 * @param chromosome the chromosome
	 * @param position the position on the chromosome
	 */
	public GenomicPosition(Chromosome chromosome, int position) {
		this.chromosome = chromosome;
		this.position = position;
	}

	/**
	 * Get the chromosome of this position.
	 * @return the chromosome
	 */
	public Chromosome getChromosome() {
		return chromosome;
	}

	/**
	 * Get the position on the chromosome.
	 * @return the position
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * Hash and equality use the chromosome and the position, so equal positions can be used as
	 * map keys.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((chromosome == null) ? 0 : chromosome.hashCode());
		result = prime * result + position;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		GenomicPosition other = (GenomicPosition) obj;
		if (position != other.position) {
			return false;
		}
		if (chromosome == null) {
			return other.chromosome == null;
		}
		return chromosome.equals(other.chromosome);
	}

	@Override
	public String toString() {
		return chromosome + ":" + position;
	}
}
