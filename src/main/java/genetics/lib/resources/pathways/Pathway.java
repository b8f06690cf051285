package genetics.lib.resources.pathways;

import genetics.lib.resources.annnotations.GeneAnnotation;

import java.util.List;

/**
 * Biological pathway data.
 * 
 */
public interface Pathway extends GeneAnnotation {
	
	/**
	 * Pathway gene. Uses entrez id as gene identifier. Sometimes entrez id may be unknown, for instance WikiPathways do not have direct link
	 * to entrez gene ids. In that case only gene name is provided.
	 */
	public static class PathwayGene {
		
		/** List of gene name, may be symbol, name or other gene name */
		public List<String> names;
		/** Entrez ID, can be -1 if unknown */
		public int id;
		
		@Override
		public String toString() {
			// Prints the name list and then the Entrez id, e.g. "[TP53] # 7157".
			return names + " # " + id;
		}
		
	}
	
	/**
	 * List of pathway genes.
	 */
	public List<PathwayGene> getGenes();

}
