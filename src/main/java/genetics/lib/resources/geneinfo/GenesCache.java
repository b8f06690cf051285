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

	private static boolean detailsLoaded;

	public synchronized static GenesGenome getGenome(GenesFactory.Genesource geneSource, Species species,
			int version, boolean loadDetails, String file) throws IOException {
		if (cache == null || cache.getSpecies() != species || cache.getVersion() != version
				|| geneSource != source) {
			source = geneSource;
			cache = GenesGenome.getSpeciesGenes(geneSource, species, version, file);
			detailsLoaded = false;
		}
		// Details are loaded once per cached genome, the first time they are requested.
		if (loadDetails && !detailsLoaded) {
			cache.loadDetails(false);
			detailsLoaded = true;
		}
		return cache;
	}

}
