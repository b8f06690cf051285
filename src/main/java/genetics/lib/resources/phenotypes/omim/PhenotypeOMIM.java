/*
 * Represents one OMIM phenotype by its numeric id, from which it builds a fixed "OMIM:" identifier
 * and an entry URL, whatever display name it is given.
 */
package genetics.lib.resources.phenotypes.omim;

import genetics.lib.data.genes.Gene;
import genetics.lib.resources.phenotypes.AbstractPhenotype;

import java.util.Collection;

public class PhenotypeOMIM extends AbstractPhenotype{
	private static final String URL = "http://www.omim.org/entry/";
	
	private static final String NAME = "OMIM:";
	private static final int NAME_HASH = NAME.hashCode();
	
	private final int id;
	private final String ID_NAME;
	
	public PhenotypeOMIM(int id){
		this(id, NAME + id);
	}
	
	public PhenotypeOMIM(int id, String name){
		super(name);
		this.id = id;
		ID_NAME = NAME + id;
	}
	
	@Override
	public String getURL(Gene g) {
		return URL + id;
	}
	
	@Override
	public String getURLMultiple(Collection<Gene> g){
		return URL + id;
	}
	
	public int getOMIMID(){
		return id;
	}

	@Override
	public String getID() {
		return ID_NAME;
	}

	@Override
	public int getUniqueId() {
		// Offsets the id by the prefix hash, so id 2 gives NAME_HASH + 62; equal numbers from a
		// source with a different prefix hash get different values.
		return NAME_HASH + 31 * id;
	}

	@Override
	public String getSourceName() {
		return "OMIM";
	}

	@Override
	public String getDescription() {
		return "";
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
