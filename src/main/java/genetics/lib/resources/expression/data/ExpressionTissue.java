package genetics.lib.resources.expression.data;

import genetics.lib.data.genes.Gene;
import genetics.lib.resources.annnotations.GeneAnnotation;

import java.util.Collection;

/**
 * A tissue (or cell type) genes can be expressed in, with its parent tissue (if any) and the
 * number of genes reported for it.
 *
 */
public class ExpressionTissue implements GeneAnnotation {

	private final ExpressionTissue parent;
	private final String name;
	/**
	 * Lower case name to speed up searches
	 */
	private final String lowercaseName;
	private int expressedGenes = 0;

	/**
	 * Root tissue without a parent
	 * @param name name of the tissue
	 */
	public ExpressionTissue(String name) {
		this(null, name);
	}

	/**
	 * @param parent parent tissue, null for a root tissue
	 * @param name name of the tissue
	 */
	public ExpressionTissue(ExpressionTissue parent, String name) {
		this.parent = parent;
		this.name = name;
		this.lowercaseName = name.toLowerCase();
	}

	/**
	 * @return the parent tissue, null for a root tissue
	 */
	public ExpressionTissue getParent() {
		return parent;
	}

	/**
	 * Counts one more gene reported for this tissue
	 */
	public void addExpressedGene() {
		expressedGenes++;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getDescription() {
		return "";
	}

	/**
	 * searchDescription is false, so no lowercase description is offered for searching.
	 */
	@Override
	public String getLowercaseDescription() {
		return null;
	}

	@Override
	public String getLowercaseName() {
		return lowercaseName;
	}

	/**
	 * Links to the tissue page, named after the root tissue.
	 */
	@Override
	public String getURL(Gene gene) {
		ExpressionTissue root = parent == null ? this : parent;
		return "http://www.proteinatlas.org/humanproteome/" + root.getName();
	}

	@Override
	public String getURLMultiple(Collection<Gene> gene) {
		return getURL(null);
	}

	@Override
	public String getID() {
		return "";
	}

	@Override
	public String getSourceName() {
		return "Protein Atlas";
	}

	/**
	 * @return number of genes reported for this tissue by addExpressedGene
	 */
	@Override
	public int getAssociatedGenesCount() {
		return expressedGenes;
	}

	@Override
	public boolean searchDescription() {
		return false;
	}
}
