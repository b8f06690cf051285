/*
 * Checks that a GenePlugin built from a PluginJSON whose gene list names one gene reports itself
 * available for a gene of that name and not for another.
 */
package genetics.lib.gui.variants.plugins;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import genetics.lib.data.genes.Gene;
import genetics.lib.gui.variants.plugins.json.PluginJSON;
import genetics.lib.resources.geneinfo.GenesFactory;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.genome.species.Human;

import org.junit.Test;

public class GenePluginTest {

	@Test
	public void aPluginWithAGeneListIsOfferedOnlyForThoseGenes() {
		PluginJSON json = new PluginJSON();
		json.getGenes().add("BRCA1");
		GenePlugin plugin = new GenePlugin(json);
		Chromosome chr17 = new Chromosome(Species.getSpecies("Human"), 16, Human.Version.HG19.id);

		// The two genes differ in Ensembl id, name and position, while the list holds only the
		// name BRCA1.
		assertTrue(plugin.isAvailable(new Gene(GenesFactory.Genesource.Manual, chr17, "ENSG00000012048", "BRCA1", 100, 200)));
		assertFalse(plugin.isAvailable(new Gene(GenesFactory.Genesource.Manual, chr17, "ENSG00000141510", "TP53", 300, 400)));
	}
}
