/*
 * One SPARQL result row, whose fields match the query variables pathway, name, entrez and hgncId,
 * turned into a PathwayGene by getGene.
 */
package genetics.lib.resources.pathways.wikipathway.json.details;

import genetics.lib.resources.pathways.Pathway;

import java.util.Arrays;

public class PathwayResultPathways
{
	private WikiPathwayDetail pathway;
	private WikiPathwayGene name;
	private WikiPathwayEntrez entrez;
	private WikiPathwayHGNC hgncId;

	public String getPathway()
	{
		return pathway.getID();
	}
	
	/**
	 * Names list the HGNC symbol first, then the label if it differs, e.g. hgnc "TP53" with label
	 * "p53" gives [TP53, p53]. The id is -1 without an Entrez binding.
	 */
	public Pathway.PathwayGene getGene()
	{
		Pathway.PathwayGene gene = new Pathway.PathwayGene();
		if (hgncId != null)
		{
			if (!name.getGeneName().equals(hgncId.getName()))
				gene.names = Arrays.asList(hgncId.getName(), name.getGeneName());
			else
				gene.names = Arrays.asList(hgncId.getName());
		}
		else
		{
			gene.names = Arrays.asList(name.getGeneName());
		}
		
		if (entrez != null)
			gene.id = entrez.getID();
		else
			gene.id = -1;
		return gene;
	}

}
