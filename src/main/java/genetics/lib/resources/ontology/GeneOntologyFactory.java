/*
 * Caches one ontology for the last requested species and rebuilds it when the species changes. On
 * a load failure an empty ontology is cached for that species, so later calls don't retry.
 */
package genetics.lib.resources.ontology;

import genetics.lib.resources.genome.Species;
import genetics.lib.resources.ontology.go.GeneOntologyImpl;

import java.io.IOException;

public class GeneOntologyFactory {
	private static GeneOntology ontology = null;	
	private static Species currentSpecies = Species.UNKNOWN;
	
	public static synchronized GeneOntology getGeneOntology(Species species) {
		if (ontology == null || !currentSpecies.equals(species)) {
			try {
				ontology = new GeneOntologyImpl(species);
			} catch (IOException e) {
				e.printStackTrace();
				
				// Fall back to an empty ontology
				ontology = new GeneOntologyFake();
			}
			
			currentSpecies = species;
		}
		
		return ontology;
	}
}
