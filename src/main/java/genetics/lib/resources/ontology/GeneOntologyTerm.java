/*
 * Subclass of GeneOntologyElement that adds no fields or behaviour.
 */
package genetics.lib.resources.ontology;

public class GeneOntologyTerm extends GeneOntologyElement {

	public GeneOntologyTerm() {
		super();
	}

}
