/*
 * Holds one gene-to-term association read from a mapping file: the GO id, protein id, gene name,
 * gene id and alternative names that annotateGenes tries as lookup keys.
 */
package genetics.lib.resources.ontology.go;

public class GeneOntologyMapping {
	private final String goID;
	private final String geneName;

	private final String proteinId;
	private final String geneID;
	private final String[] alternatives;

	/**
	 * The protein id comes before the gene name in the parameter order, unlike the field order.
	 */
	public GeneOntologyMapping(String goID, String proteinId, String geneName, String geneId,
			String[] alternatives) {
		this.goID = goID;
		this.geneName = geneName;

		this.proteinId = proteinId;
		this.alternatives = alternatives;

		this.geneID = geneId;
	}

	public String getGoID() {
		return goID;
	}

	public String getGeneName() {
		return geneName;
	}

	public String getProteinId() {
		return proteinId;
	}

	public String[] getAlternatives() {
		return this.alternatives;
	}

	public String getgeneID() {
		return this.geneID;
	}

	@Override
	public String toString() {
		return geneName + " " + goID;
	}
}
