package genetics.lib.algos.statistics;

import static org.junit.Assert.assertEquals;

import genetics.lib.data.alignments.Quality;

import java.util.Arrays;

import org.junit.Test;

/**
 * The genotype call of the variant caller's Bayes mode.
 */
public class BayesTest {

	/** A position with the given numbers of T (type 2) and G (type 3) calls of good quality */
	private static Quality pileup(int t, int g) {
		Quality q = new Quality();
		for (int i = 0; i < t; i++) {
			q.addOneBase(2, 1 + i % 2, 0.999);
		}
		for (int i = 0; i < g; i++) {
			q.addOneBase(3, 1 + i % 2, 0.999);
		}
		return q;
	}

	@Test
	public void mostProbableGenotypeFollowsTheReads() {
		assertEquals("GG", Bayes.getProbableGenotypes(pileup(0, 12), 0, 'T').get(0));
		// a genotype holding the reference base names it first
		assertEquals("TG", Bayes.getProbableGenotypes(pileup(6, 6), 0, 't').get(0));
		assertEquals("TT", Bayes.getProbableGenotypes(pileup(12, 0), 0, 'T').get(0));
	}

	@Test
	public void minimumProbabilityKeepsOnlyLikelyGenotypes() {
		assertEquals(Arrays.asList("TT"), Bayes.getProbableGenotypes(pileup(12, 0), 0.5, 'T'));
		assertEquals(10, Bayes.getProbableGenotypes(pileup(12, 0), 0, 'T').size());
		// one G among many T is taken as an error, not as a heterozygous call
		assertEquals(Arrays.asList("TT"), Bayes.getProbableGenotypes(pileup(20, 1), 0.5, 'T'));
	}
}
