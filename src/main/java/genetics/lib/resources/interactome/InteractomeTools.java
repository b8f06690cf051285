/*
 * Offers a static annotateGenes hook for a Genes collection; its body is empty.
 */
package genetics.lib.resources.interactome;

import genetics.lib.resources.geneinfo.Genes;

public class InteractomeTools {
	
	
	public static void annotateGenes(Genes genes) {
		
	}
}
