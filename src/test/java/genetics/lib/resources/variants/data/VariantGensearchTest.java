package genetics.lib.resources.variants.data;

import static org.junit.Assert.assertTrue;

import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.genome.species.Human;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class VariantGensearchTest {

	@Test
	public void variantsThatAreEqualFindEachOtherInAHashSet() {
		// insertions that differ only in the base before the inserted ones
		assertFound(variant("A", "AGT", null), variant("C", "CGT", null));
		// deletions of the same length from different references
		assertFound(variant("ACG", "A", null), variant("ATT", "A", null));
		// a variant without a chromosome and the same one on chr1
		assertFound(variant("A", "G", null), variant("A", "G", new Chromosome(Species.getSpecies("Human"), 0, Human.Version.HG19.id)));
	}

	private static void assertFound(VariantGensearch stored, VariantGensearch searched) {
		assertTrue(searched.equals(stored));
		assertTrue(new HashSet<>(Arrays.asList(stored)).contains(searched));
	}

	private static VariantGensearch variant(String reference, String reality, Chromosome chromosome) {
		VariantGensearch variant = new VariantGensearch(100);
		variant.setReference(reference);
		variant.setReality(reality);
		if (chromosome != null) {
			variant.setChromosome(chromosome);
		}
		return variant;
	}
}
