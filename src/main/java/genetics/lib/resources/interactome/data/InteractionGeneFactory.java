package genetics.lib.resources.interactome.data;

/**
 * Both methods use constructors that upper-case the name, so callers may pass any case.
 */
public class InteractionGeneFactory {
	/**
	 * Creates a gene with the given name and entrez ID
	 */
	public InteractomeGene createGene(String name, int entrezID) {
		InteractomeGene gene = new InteractomeGene(name, entrezID);
		return gene;
	}

	/**
	 * Creates a gene with the given name and gene ID
	 */
	public InteractomeGene createGene(String name, String id) {
		InteractomeGene gene = new InteractomeGene(name, id);
		return gene;
	}
}
