package genetics.lib.tools.generator;

import java.util.Random;

/**
 * Creates random data, e.g. DNA sequences.
 */
public class GeneratorTools {

	private static final char[] BASES = { 'A', 'C', 'G', 'T' };

	private static final Random RANDOM = new Random();

	/**
	 * @param length number of bases
	 * @return a sequence of A, C, G and T, each equally likely
	 */
	public static char[] getRandomDNA(int length) {
		char[] sequence = new char[length];
		for (int i = 0; i < length; i++) {
			sequence[i] = BASES[RANDOM.nextInt(BASES.length)];
		}
		return sequence;
	}
}
