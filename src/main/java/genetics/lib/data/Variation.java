/*
 * Declares an accessor for the Chromosome a variation lies on.
 */
package genetics.lib.data;

import genetics.lib.resources.genome.Chromosome;

public interface Variation {
	public Chromosome getChromosome();
}
