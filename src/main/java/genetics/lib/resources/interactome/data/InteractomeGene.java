/*
 * Describes a gene by name plus either an Entrez ID or a free-form gene ID. Two genes are equal
 * when both name and Entrez ID match, and the gene ID plays no part in equality or hashing.
 */
package genetics.lib.resources.interactome.data;

public class InteractomeGene {

	private final String geneName;

	private final int entrezID;

	private final String geneID;

	/**
	 * The two short constructors upper-case the name and fill the unused identifier with null or
	 * -1, so "tp53" with ID 7157 becomes name "TP53" with gene ID null; the three-argument
	 * constructor stores the name exactly as given.
	 */
	public InteractomeGene(String geneName, int entrezID) {
		this(geneName.toUpperCase(), null, entrezID);
	}

	public InteractomeGene(String geneName, String geneID) {
		this(geneName.toUpperCase(), geneID, -1);
	}

	public InteractomeGene(String geneName, String geneID, int entrezID) {
		this.geneName = geneName;
		this.geneID = geneID;
		this.entrezID = entrezID;
	}

	public String getGeneName() {
		return geneName;
	}

	public int getEntrezID() {
		return entrezID;
	}

	public String getGeneId() {
		return geneID;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + entrezID;
		result = prime * result + ((geneName == null) ? 0 : geneName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		InteractomeGene other = (InteractomeGene) obj;
		if (entrezID != other.entrezID)
			return false;
		if (geneName == null) {
			if (other.geneName != null)
				return false;
		} else if (!geneName.equals(other.geneName))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return geneName + " " + entrezID + " " + geneID;
	}

}
