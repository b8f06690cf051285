/*
 * Represents one Orphanet phenotype by its numeric id, and derives a fixed "ORPHANET:" identifier
 * and an expert-page URL from that id whatever display name is passed.
 */
package genetics.lib.resources.phenotypes.orpha;

import genetics.lib.data.genes.Gene;
import genetics.lib.resources.phenotypes.AbstractPhenotype;

import java.util.Collection;

public class PhenotypeOrpha extends AbstractPhenotype{
	private static final String URL = "http://www.orpha.net/consor/cgi-bin/OC_Exp.php?Expert=";
	
	private static final String NAME = "ORPHANET:";
	private static final int NAME_HASH = NAME.hashCode();
	
	private final int id;
	private final String ID_NAME;
	
	public PhenotypeOrpha(int id){
		this(id, NAME + id);
	}
	
	public PhenotypeOrpha(int id, String name){
		super(name);
		
		this.id = id;
		
		ID_NAME = NAME + id;
	}
	
	public int getOrphaId(){
		return id;
	}

	@Override
	public String getID() {
		return ID_NAME;
	}
	
	@Override
	public String getURL(Gene g) {
		return URL + id;
	}
	
	@Override
	public String getURLMultiple(Collection<Gene> g){
		return URL + id;
	}

	@Override
	public int getUniqueId() {
		// Uses the same scheme as the OMIM class: id 3 gives NAME_HASH + 93, and the different
		// prefix string separates the two sources' values in so far as the prefix hashes differ.
		return NAME_HASH + 31 * id;
	}

	@Override
	public String getSourceName() {
		return "Orphanet";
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
