package genetics.lib.resources.ontology;

import genetics.lib.data.genes.Gene;

import java.util.List;

/**
 * Provides interface for the Gene Ontology
 */
public interface GeneOntology {
    /**
     * Adds matching annotations to the genes in the given list
     *
     * @param genes genes to annotate
     */
    void annotateGenes(List<Gene> genes);

    /**
     * Lists every loaded term.
     */
    List<GeneOntologyElement> getOntologies();

    /**
     * Looks up a term by its GO ID, or null when no term matches.
     */
    GeneOntologyElement getOntology(String goID);
}
