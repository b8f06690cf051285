/*
 * Contract for a gene annotation: names, descriptions with lowercase forms used for substring
 * matching, gene links, source and gene counts.
 */
package genetics.lib.resources.annnotations;

import genetics.lib.data.genes.Gene;

import java.util.Collection;

public interface GeneAnnotation {
    String getName();
    String getDescription();
    String getLowercaseDescription();
    String getLowercaseName();
    String getURL(Gene gene);
    String getURLMultiple(Collection<Gene> gene);
    String getID();
    String getSourceName();
    int getAssociatedGenesCount();
    /**
     * Tells name matchers whether to also search the description.
     */
    boolean searchDescription();
}
