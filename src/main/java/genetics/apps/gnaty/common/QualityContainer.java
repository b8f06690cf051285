package genetics.apps.gnaty.common;

import genetics.lib.data.alignments.Quality;

/**
 * Helper class to pass information from the read collector to the phaser.
 */
public class QualityContainer {
	/** Genomic sequence used as reference */
	final byte[] referenceArray;
	/** Array of quality objects with all information about each base on the genome */
	final Quality[][] qualities;
	/** Position on which this block begins */
	final int start;

	/**
	 * Creates a new quality container
	 * 
	 * @param referenceArray Reference sequence
	 * @param qualities All information about each base of the sequence
	 * @param start Genomic position of this block
	 */
	public QualityContainer(byte[] referenceArray, Quality[][] qualities, int start) {
		// The arrays are stored as given, not copied, so later writes by the caller are visible
		// through this container.
		this.referenceArray = referenceArray;
		this.qualities = qualities;
		this.start = start;
	}

	/**
	 * @return Current reference sequence
	 */
	public byte[] getReference() {
		// The stored array itself is returned, so writes to it change what every other user of
		// this container sees.
		return referenceArray;
	}

	/**
	 * @param sample Index of the target sample
	 * @return Information about each base of the specified sample
	 */
	public Quality[] getQualities(int sample) {
		// The first index is the sample; an index outside the array throws
		// ArrayIndexOutOfBoundsException.
		return qualities[sample];
	}

	/**
	 * @return Genomic position of this block
	 */
	public int getStart() {
		return start;
	}
}
