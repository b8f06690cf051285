/*
 * Holds an HGVS location as a coding position plus an intronic offset, both fixed at construction;
 * equality and hashing compare both numbers, so equal positions match as map keys or set members.
 */
package genetics.lib.tools.variants;

public class HGVSPosition {

	public final int codingPosition;
	//Intronic offset relative to the coding position
	public final int intronicPosition;
	
	public HGVSPosition(int codingPosition, int intronicPosition) {
		this.codingPosition = codingPosition;
		this.intronicPosition = intronicPosition;
	}
	
	/**
	 * Example: codingPosition 1 and intronicPosition 0 give 31*(31*1+1)+0 = 992.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + codingPosition;
		result = prime * result + intronicPosition;
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing getClass means a subclass instance never equals an HGVSPosition.
		if (getClass() != obj.getClass())
			return false;
		HGVSPosition other = (HGVSPosition) obj;
		if (codingPosition != other.codingPosition)
			return false;
		if (intronicPosition != other.intronicPosition)
			return false;
		return true;
	}
}
