/*
 * Returns a PhenotypeProvider chosen by species and provider type, keeping one instance in static
 * fields and handing it back unchanged while species, version and type all match the previous
 * call. Human species get an HPO-based or ClinVar service depending on the type, yeast gets the
 * yeast service, and any other species, or a load that throws IOException, gets a
 * FakePhenotypeProvider. The method is synchronized because the cached provider and its three key
 * fields are shared by every caller.
 */
package genetics.lib.resources.phenotypes;

import genetics.lib.resources.genome.Species;
import genetics.lib.resources.genome.species.Human;
import genetics.lib.resources.genome.species.Yeast;
import genetics.lib.resources.phenotypes.clinvar.ClinVarService;
import genetics.lib.resources.phenotypes.hpo.HPOService;
import genetics.lib.resources.phenotypes.yeast.YeastService;

import java.io.IOException;

/**
 * This Factory should be used to get a PhenotypeProvider
 * (according to the selected Species and version of the Resources).
 * This method return a PhenotypeProvider.
 */
public class PhenotypeProviderFactory {

	/**
	 * Cached provider plus the key it was built for; the method below writes all four together
	 * under its lock.
	 */
	private static PhenotypeProvider provider = null;
	private static Species cacheSpecies = null;
	private static int cacheVersion = -1;
	private static PhenotypeProvidertype cachetype = null;
	
	public enum PhenotypeProvidertype {
		Mixed("HPO, Orphanet and OMIM"), HPO("Human Phenotype Ontology (HPO)"), ClinVar("ClinVar");
		
		private final String name;
		
		PhenotypeProvidertype(String name) {
			this.name = name;
		}
		
		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * Return the matching PhenotypeProvider
	 * @param species
	 * @param version
	 * @return
	 */
	public static synchronized PhenotypeProvider getPhenotypeProvider(PhenotypeProvidertype type, Species species, int version) {
		// Rebuild when any key part differs; species is compared with equals on the argument, so a
		// null species throws NullPointerException here. The version only takes part in the cache
		// key and does not pick a service.
		if (provider == null || !species.equals(cacheSpecies) || cacheVersion != version || cachetype != type) {
			try {
				if (species instanceof Human) {
					switch (type) {
						case Mixed:
							// Mixed builds HPOService with false and HPO with true, so the two
							// types share one service class.
							provider = new HPOService(false);
							break;
						case HPO:
							provider = new HPOService(true);
							break;
						case ClinVar:
							provider = new ClinVarService();
							break;
					}
				} else if (species instanceof Yeast) {
					// For yeast the requested type is ignored.
					provider = new YeastService();
				} else
					provider = new FakePhenotypeProvider();
			} catch (IOException e) {
				// The fake provider is still cached under the requested key below, so later calls
				// with the same arguments return it without retrying the load.
				e.printStackTrace();
				provider = new FakePhenotypeProvider();
			}
			cacheSpecies = species;
			cacheVersion = version;
			cachetype = type;
		}
		return provider;
	}

}
