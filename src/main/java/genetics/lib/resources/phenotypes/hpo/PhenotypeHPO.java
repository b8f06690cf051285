/*
 * Represents one HPO term by its numeric id, formats it as a seven-digit "HP:" identifier for
 * display and links, and holds a description that HPOService fills in from the ontology.
 */
package genetics.lib.resources.phenotypes.hpo;

import genetics.lib.data.genes.Gene;
import genetics.lib.resources.phenotypes.AbstractPhenotype;

import java.util.Collection;

/**
 * This class implements a HPO phenotype 
 *
 */
public class PhenotypeHPO extends AbstractPhenotype {

	private static final String URL = "http://www.human-phenotype-ontology.org/hpoweb/showterm?id=";
	private static final String NAME = "HP:";
	private static final int NAME_HASH = NAME.hashCode();
	
	private String description = "";
	
	private final int HPOId;
		
	public PhenotypeHPO(String name, int HPOId) {
		super(name);
		this.HPOId = HPOId;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public int getHPOId() {
		return this.HPOId;
	}
	
	@Override
	public String getID() {
		// Zero-pads to seven digits: 118 gives "HP:0000118".
		return String.format(NAME + "%07d", this.HPOId);
	}
	
	@Override
	public String toString() {
		return getName() + " " + this.HPOId;
	}
	
	@Override
	public String getURL(Gene gene) {
		return URL + getID();
	}

	@Override
	public String getURLMultiple(Collection<Gene> gene) {
		return URL + getID();
	}
	
	@Override
	public int getUniqueId() {
		// Depends only on the id, so separate objects for the same term share one key in
		// HPOService's phenotype map.
		return NAME_HASH + 31 * this.HPOId;
	}

	@Override
	public String getSourceName() {
		return "HPO";
	}

	@Override
	public String getDescription() {
		return this.description;
	}

	@Override
	public String getLowercaseDescription() {
		return null;
	}

	@Override
	public boolean searchDescription() {
		return false;
	}

}
