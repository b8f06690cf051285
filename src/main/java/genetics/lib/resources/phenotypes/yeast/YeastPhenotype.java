/*
 * Represents a yeast phenotype whose identifier, hash and page URL all come from a normalised form
 * of its name built by generateID.
 */
package genetics.lib.resources.phenotypes.yeast;

import genetics.lib.data.genes.Gene;
import genetics.lib.resources.phenotypes.AbstractPhenotype;

import java.util.Collection;

public class YeastPhenotype extends AbstractPhenotype{
	private String id;
	private final String description;
		
	protected YeastPhenotype(String name, String description) {
		super(name);
		id = generateID(name);
		this.description = description;
	}
	
	/**
	 * Lowercases, moves any text before the first colon to the end, trims, turns spaces into
	 * underscores and drops the remaining colons: "Resistance: Cold" becomes " cold resistance",
	 * then "cold_resistance".
	 */
	public static String generateID(String name){
		String id = name.toLowerCase();
		if (id.contains(":")){
			id = id.substring(id.indexOf(":")+1) + " " + id.substring(0,id.indexOf(":"));
		}
		
		id = id.trim().replaceAll(" ","_").replaceAll(":","");
		
		return id;
	}
	
	@Override
	public int getUniqueId() {
		// Names that normalise to the same id share this value.
		return id.hashCode();
	}

	@Override
	public String getDescription() {
		return description;
	}
	
	@Override
	public String getURL(Gene gene){
		return "http://www.yeastgenome.org/phenotype/" + id + "/overview";
	}
	
	@Override
	public String getURLMultiple(Collection<Gene> genes){
		return "http://www.yeastgenome.org/phenotype/" + id + "/overview";
	}
	
	@Override
	public String getID() {
		return id;
	}

	@Override
	public String getSourceName() {
		return "YPG";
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
