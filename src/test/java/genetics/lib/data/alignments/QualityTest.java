/*
 * Checks the per-position pileup counter Quality: bases go in by base index and strand, deletions
 * by length, inserted sequences by their text, each with a quality. The getters then read back
 * per-base, per-strand and summed counts. Each test builds its own instance, so no state carries
 * between them.
 */
package genetics.lib.data.alignments;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The pileup counts the variant caller and the coverage rest on.
 */
public class QualityTest {

	@Test
	public void coverageCountsBasesDeletionsAndNButNotInsertions() {
		Quality q = new Quality();
		q.addOneBase(3, 1, 0.9); // G forward
		q.addOneBase(3, 2, 0.8); // G reverse
		q.addOneBase(2, 2, 0.7); // T reverse
		q.addOneBase(4, 1, 0.6); // deletion
		q.addOneBase(5, 2, 0.5); // N
		q.addToBase(6, 1, 1); // insertion after this position
		q.addToQuality(6, 1, 0.4);

		// The second index picks the strand: 0 sums both, 1 is forward and 2 reverse, the same
		// codes passed as the strand when adding.
		assertEquals(2, q.getBase(3, 0));
		assertEquals(1, q.getBase(3, 1));
		assertEquals(1, q.getBase(3, 2));
		assertEquals(1, q.getBase(6, 0));
		// Coverage sums the five bases added through addOneBase (G, G, T, deletion and N) but not
		// the insertion added through addToBase. That insertion's quality 0.4 is likewise left out
		// of the total 0.9+0.8+0.7+0.6+0.5 = 3.5.
		assertEquals(5, q.getCoverage(0));
		assertEquals(2, q.getCoverage(1));
		assertEquals(3, q.getCoverage(2));
		assertEquals(1.7, q.getQuality(3, 0), 1e-9);
		assertEquals(3.5, q.getTotalQuality(), 1e-9);
	}

	@Test
	public void deletionsAndInsertionsAreKeptByLengthSequenceAndStrand() {
		Quality q = new Quality();
		q.addDeletion(1, 0.9, true);
		q.addDeletion(3, 0.9, true);
		q.addDeletion(3, 0.8, false);
		q.addInsert("AG", 0.7, false);
		q.addInsert("AG", 0.6, false);

		// The first argument acts as a minimum length: all three deletions are at least 1 long,
		// only the two of length 3 reach 2, and of those only the one added with false lands on
		// index 2.
		assertEquals(3, q.getDeletions(1, 0));
		assertEquals(2, q.getDeletions(2, 0));
		assertEquals(1, q.getDeletions(2, 2));
		assertEquals(2, q.getDeletions().get(3).forward + q.getDeletions().get(3).backward);
		assertEquals(1.7, q.getDeletions().get(3).quality, 1e-9);
		assertEquals(2, q.getInserts().get("AG").backward);
		assertEquals(0, q.getInserts().get("AG").forward);
		// A fresh instance answers 0 instead of failing when nothing was added.
		assertEquals(0, new Quality().getDeletions(1, 0));
	}
}
