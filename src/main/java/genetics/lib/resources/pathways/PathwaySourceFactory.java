package genetics.lib.resources.pathways;

import genetics.lib.resources.genome.GenomeAssembly;
import genetics.lib.resources.genome.Species;

import java.io.IOException;

/**
 * Factory that creates links between genes and pathways.
 *
 */
public class PathwaySourceFactory {

	private static PathwaySource pathway = null;
	private static Species speciesCached = null;
	
	/**
	 * Current pathways, one assembly is supported only at same time
	 */
	public static synchronized PathwaySource createPathway(GenomeAssembly assembly) {
		return createPathway(assembly.getSpecies(), assembly.getVersion());
	}
	
	/**
	 * Current pathways, one assembly is supported only at same time
	 */
	public static synchronized PathwaySource createPathway(Species species, int version) {
		// Cached on species only, so a call with the same species but a different version returns
		// the previously built source.
		if (pathway == null || !speciesCached.equals(species)) {
			try {
				pathway = new MetaPathwaySource(species, version);
			} catch (IOException e) {
				e.printStackTrace();
				// The fallback is cached too, so loading is not retried until a different species
				// is requested.
				pathway = new FakePathway();
			}
			speciesCached = species;
		}
		return pathway;
	}
	
}
