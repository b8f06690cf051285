package genetics.lib.resources.geneinfo;

import genetics.lib.resources.genome.Species;

import java.io.IOException;
import java.util.Objects;

/**
 * This keeps only the most recently requested genome. Species, version, source and file form the
 * key.
 */
public class GenesCache {

	private static GenesFactory.Genesource source;

	private static GenesGenome cache;

	private static String cacheFile;

	private static boolean detailsLoaded;

	public synchronized static GenesGenome getGenome(GenesFactory.Genesource geneSource, Species species,
			int version, boolean loadDetails, String file) throws IOException {
		if (cache == null || cache.getSpecies() != species || cache.getVersion() != version
				|| geneSource != source || !Objects.equals(file, cacheFile)) {
			source = geneSource;
			cacheFile = file;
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
