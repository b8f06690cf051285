package genetics.apps.framework.data.external.align.gensearch2.workers;

/**
 * Base comparison of the methylation (bisulfite) aligners.
 */
public class MethylationAligner {

	/**
	 * Compares a reference base with a base of a bisulfite treated read. Besides equal bases, an
	 * unmethylated C read as T counts as a match, and so does the G read as A that the same
	 * conversion gives on the opposite strand.
	 * 
	 * @param reference base of the reference
	 * @param sequence base of the read
	 * @return true if the read base can come from the reference base
	 */
	public static boolean baseEquals(byte reference, byte sequence) {
		if (reference == sequence) return true;
		if (reference == 'C' && sequence == 'T') return true;
		return reference == 'G' && sequence == 'A';
	}
}
