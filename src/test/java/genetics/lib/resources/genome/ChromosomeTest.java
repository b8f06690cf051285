/*
 * Checks that Chromosome equality and hashing treat a chromosome alike whether it is built from a
 * species and index or from a name.
 */
package genetics.lib.resources.genome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import genetics.lib.resources.genome.species.Human;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class ChromosomeTest {

	@Test
	public void aChromosomeKnownByNameFindsTheSameOneKnownById() {
		Chromosome byId = new Chromosome(Species.getSpecies("Human"), 0, Human.Version.HG19.id);
		Chromosome byName = new Chromosome(Species.getSpecies("Human"), -1, "chr1");
		assertEquals(byId, byName);
		// The HashSet lookup needs hashCode to agree with equals, not just equals on its own.
		assertTrue(new HashSet<>(Arrays.asList(byId)).contains(byName));
		// mitochondrial names differ, yet name the same chromosome
		assertTrue(new HashSet<>(Arrays.asList(new Chromosome(Species.getSpecies("Human"), 24, Human.Version.HG19.id))).contains(new Chromosome("chrM")));
	}
}
