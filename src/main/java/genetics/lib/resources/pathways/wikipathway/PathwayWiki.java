/*
 * Holds one WikiPathways pathway: its name, string ID, numeric ID and a gene list that the source
 * fills through addGene. The lowercase name is computed once in the constructor. Both URL methods
 * ignore the genes given and link to the pathway page by ID. The description is empty and never
 * searched.
 */
package genetics.lib.resources.pathways.wikipathway;

import genetics.lib.data.genes.Gene;
import genetics.lib.resources.pathways.Pathway;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PathwayWiki implements Pathway
{
	private final String id;
	private final int number;
	private final String name, lowercaseName;
	/**
	 * addGene appends without checking for duplicates, and getGenes returns this live list.
	 */
	private List<PathwayGene> genes = new ArrayList<PathwayGene>();

	public PathwayWiki(String name, String id, final int number)
	{
		this.id = id;
		this.name = name;
		this.number = number;
		// The name must be non-null here; lowercasing uses the default locale.
		this.lowercaseName = name.toLowerCase();
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public String getDescription()
	{
		return "";
	}

	@Override
	public String getLowercaseDescription()
	{
		return null;
	}

	@Override
	public String getLowercaseName()
	{
		return lowercaseName;
	}

	@Override
	public String getURL(Gene gene)
	{
		return "http://www.wikipathways.org/index.php/Pathway:" + id;
	}
	
	@Override
	public String getURLMultiple(Collection<Gene> gene)
	{
		return "http://www.wikipathways.org/index.php/Pathway:" + id;
	}

	@Override
	public String getID()
	{
		return id;
	}

	public int getWPID()
	{
		return number;
	}

	@Override
	public List<PathwayGene> getGenes()
	{
		return genes;
	}

	public void addGene(PathwayGene gene)
	{
		genes.add(gene);
	}

	@Override
	public String getSourceName()
	{
		return "WikiPathways";
	}

	@Override
	public boolean searchDescription()
	{
		return false;
	}

	@Override
	public int getAssociatedGenesCount()
	{
		// Counts list entries, so any duplicates added are included.
		return genes.size();
	}

}
