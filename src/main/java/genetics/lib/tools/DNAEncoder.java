package genetics.lib.tools;

/**
 * Encodes bases as 4-bit flags, one bit per base: A is 1, C is 2, G is 4 and T is 8, as in the
 * BAM format. Codes of several bases can thus be ORed into one set. Any other character, such as
 * N, gives 0.
 */
public class DNAEncoder {

	private static final byte A = 1;
	private static final byte C = 2;
	private static final byte G = 4;
	private static final byte T = 8;
	private static final byte UNKNOWN = 0;

	/**
	 * @param sequence bases in upper or lower case
	 * @return one code per base
	 */
	public static byte[] fromString(String sequence) {
		byte[] encoded = new byte[sequence.length()];
		for (int i = 0; i < encoded.length; i++) {
			switch (sequence.charAt(i)) {
			case 'A':
			case 'a':
				encoded[i] = A;
				break;
			case 'C':
			case 'c':
				encoded[i] = C;
				break;
			case 'G':
			case 'g':
				encoded[i] = G;
				break;
			case 'T':
			case 't':
				encoded[i] = T;
				break;
			default:
				encoded[i] = UNKNOWN;
			}
		}
		return encoded;
	}
}
