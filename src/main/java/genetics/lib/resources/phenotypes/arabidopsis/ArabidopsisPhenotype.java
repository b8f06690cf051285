/*
 * A phenotype from TAIR data whose identity comes from its free-text description: the unique id is
 * the description's hashCode and the string id is "TAIR:" followed by that hash. It counts gene
 * associations through addGeneAssociation, starting at zero rather than the -1 default, and
 * returns null for both URLs.
 */
package genetics.lib.resources.phenotypes.arabidopsis;

import genetics.lib.data.genes.Gene;
import genetics.lib.resources.phenotypes.AbstractPhenotype;

import java.util.Collection;

public class ArabidopsisPhenotype extends AbstractPhenotype {

	private final String description;
	private final String lowercaseDescription;
	private final String id;
	private int associatedGenesCount = 0;

	protected ArabidopsisPhenotype(String name, String description) {
		super(name);
		this.description = description;
		lowercaseDescription = description.toLowerCase();
		// Two descriptions with the same hashCode end up with the same id.
		id = "TAIR:" + description.hashCode();
	}


	@Override
	public int getUniqueId() {
		return description.hashCode();
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public String getURL(Gene gene) {
		return null;
	}

	@Override
	public String getURLMultiple(Collection<Gene> gene) {
		return null;
	}

	@Override
	public String getID() {
		return id;
	}

	@Override
	public String getSourceName() {
		return "TAIR";
	}

	/**
	 * The service calls this once per data row, so repeated rows for the same gene raise the count
	 * again.
	 */
	public void addGeneAssociation() {
		associatedGenesCount++;
	}

	@Override
	public int getAssociatedGenesCount() {
		return associatedGenesCount;
	}

	@Override
	public String getLowercaseDescription() {
		return lowercaseDescription;
	}

	@Override
	public boolean searchDescription() {
		return true;
	}
}
