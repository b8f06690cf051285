/*
 * Holds one KEGG pathway: its display name, its text ID, its numeric ID, a description and the
 * genes added through addGene. It builds KEGG web links from the text ID. Equality and the hash
 * code depend only on the numeric ID, so two objects with the same number but different names
 * count as equal.
 */
package genetics.lib.resources.pathways.kegg;

import genetics.lib.data.genes.Gene;
import genetics.lib.resources.pathways.Pathway;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Kegg pathway description.
 */
public class PathwayKegg implements Pathway {

	/** Pathway name */
	private final String name;
	/**
	 * Lower-cased once in the constructor, so a null name throws there.
	 */
	private final String lowercaseName;
	/** Pathway text ID */
	private final String id;
	/** Pathway number ID */
	private final int number;
	private String description = "";
	private final List<PathwayGene> genes = new ArrayList<>();

	private final static String URL = "http://www.kegg.jp/kegg-bin/show_pathway?";
	private final static String URL_MULTI = "http://www.kegg.jp/pathway/";

	public PathwayKegg(String name, String id, int number) {
		this.name = name;
		this.id = id;
		this.number = number;
		lowercaseName = name.toLowerCase();
	}
	
	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String getName() {
		return name; 
	}

	@Override
	public String getURL(Gene gene) {
		// A null gene or one with a negative Entrez ID gets the plain pathway link. Otherwise the
		// gene name is the query, for example URL + "map=hsa04110&query=TP53".
		if(gene == null || gene.getEntrezId() < 0) {
			return URL + id;
		}
		return URL + "map=" + id + "&query=" + gene.getName();
	}
	
	@Override
	public String getURLMultiple(Collection<Gene> genes) {
		if(genes.isEmpty()) {
			return URL_MULTI + id;
		}
		// Genes with a negative Entrez ID are left out. For example, genes with IDs 7157 and -1
		// give URL_MULTI + id + "+7157".
		String url = URL_MULTI + id; 
		for(Gene gene : genes) {
			if(gene.getEntrezId() >= 0) {				
				url += "+" + gene.getEntrezId();
			}
		}
		return url;
	}

	@Override
	public String getID() {
		return id;
	}
	
	public int getKeggID() {
		return number;
	}

	/**
	 * The given list is stored as the gene's names without copying, and id -1 marks an unknown
	 * Entrez ID.
	 */
	public void addGene(List<String> name, int id) {
		PathwayGene gene = new PathwayGene();
		gene.names = name;
		gene.id = id;
		genes.add(gene);
	}

	/**
	 * Returns the internal list, so changes to it change this pathway.
	 */
	@Override
	public List<PathwayGene> getGenes() {
		return genes;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Equals 31 + number, which matches equals comparing only number.
		result = prime * result + number;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		PathwayKegg other = (PathwayKegg) obj;
		if (number != other.number) {
			return false;
		}
		return true;
	}
	
	@Override
	public String getLowercaseName() {
		return lowercaseName;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public String getSourceName() {
		return "KEGG";
	}

	@Override
	public int getAssociatedGenesCount() {
		return genes.size();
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
