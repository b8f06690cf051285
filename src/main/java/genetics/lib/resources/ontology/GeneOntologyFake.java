/*
 * Empty ontology used when loading fails: annotation does nothing, the term list is empty and
 * every lookup returns null.
 */
package genetics.lib.resources.ontology;

import genetics.lib.data.genes.Gene;

import java.util.Collections;
import java.util.List;

public class GeneOntologyFake implements GeneOntology {
	@Override
	public void annotateGenes(List<Gene> genes) {
		
	}

	@Override
	public List<GeneOntologyElement> getOntologies() {
		return Collections.emptyList();
	}

	@Override
	public GeneOntologyElement getOntology(String goID) {	
		return null;
	}
}
