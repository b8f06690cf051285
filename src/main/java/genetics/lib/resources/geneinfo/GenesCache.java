package genetics.lib.resources.geneinfo;

import genetics.lib.resources.genome.Species;

import java.io.IOException;

/**
 * This keeps only the most recently requested genome. Species, version and source form the key,
 * and the file argument does not.
 */
public class GenesCache {

	private static GenesFactory.Genesource source;

	private static GenesGenome cache;

	public synchronized static GenesGenome getGenome(GenesFactory.Genesource geneSource, Species species,
			int version, boolean loadDetails, String file) throws IOException {
		if (cache == null || cache.getSpecies() != species || cache.getVersion() != version
				|| geneSource != source) {
			source = geneSource;
			cache = GenesGenome.getSpeciesGenes(geneSource, species, version, file);
			// Details are loaded only when the genome is rebuilt, not when a cached genome is
			// returned.
			if (loadDetails) {
				cache.loadDetails(false);
			}
		}
		return cache;
	}

}
