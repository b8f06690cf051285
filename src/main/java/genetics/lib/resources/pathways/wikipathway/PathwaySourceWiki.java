/*
 * Supplies WikiPathways pathways for a species as a PathwaySource. The constructor turns the
 * species into its WikiPathways organism name. If that name is non-empty, it reads the
 * listPathways JSON through Cache and builds a PathwayWiki for each entry. Genes are filled in
 * from a PathwayDetailWiki loaded for the same species. Pathways left with no genes are dropped,
 * and an empty organism name leaves the list empty.
 */
package genetics.lib.resources.pathways.wikipathway;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import genetics.lib.data.genes.Gene;
import genetics.lib.resources.annnotations.id.AnnotationIDFactory;
import genetics.lib.resources.geneinfo.GenesFactory;
import genetics.lib.resources.geneinfo.GenesGenome;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.genome.species.ArabidopsisThaliana;
import genetics.lib.resources.pathways.Pathway;
import genetics.lib.resources.pathways.PathwaySource;
import genetics.lib.resources.pathways.wikipathway.json.PathwayWikiJson;
import genetics.lib.resources.pathways.wikipathway.json.PathwaysWikiJson;
import genetics.lib.tools.Cache;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PathwaySourceWiki extends PathwaySource
{
	private final static String PATHWAYS_URL = "http://webservice.wikipathways.org/listPathways?format=json&organism=";

	/**
	 * Starts as an empty list, so getPathways returns an empty list rather than null for an
	 * unsupported species.
	 */
	private List<Pathway> pathways = new ArrayList<Pathway>();

	public PathwaySourceWiki(Species species) throws IOException
	{
		String organism = getOrganism(species);
		if (!organism.isEmpty())
		{
			// Spaces become %20 so the organism fits in the query string, e.g. "Arabidopsis
			// thaliana" becomes "Arabidopsis%20thaliana".
			pathways = loadPathways(PATHWAYS_URL + organism.replaceAll(" ", "%20"), species);
		}
	}

	/**
	 * The content argument is the full listing URL, which also serves as the cache key.
	 */
	private List<Pathway> loadPathways(String content, Species species) throws IOException
	{
		List<Pathway> pathways = new ArrayList<Pathway>();
		final File file = Cache.getLocalFile(content, true, false, "WIKIPW");
		final BufferedReader reader = new BufferedReader(new FileReader(file));
		// The whole paged SPARQL load for the species runs here, before the listing is parsed.
		PathwayDetailWiki pathwayDetails = new PathwayDetailWiki(species);
		try
		{
			Gson gson = new Gson();
			PathwaysWikiJson pathwaysWikiJson = gson.fromJson(reader, PathwaysWikiJson.class);
			for (PathwayWikiJson pathwayWikiJson : pathwaysWikiJson.getPathways())
			{
				// The listing ID is also the key into the detail map, so it must match the form
				// produced by WikiPathwayDetail.getID.
				PathwayWiki pathway = new PathwayWiki(pathwayWikiJson.getName(), pathwayWikiJson.getId(), AnnotationIDFactory.getID(2, pathwayWikiJson.getId()));
				Set<Pathway.PathwayGene> genes = pathwayDetails.getPathwayGenes(pathway.getID());
				// Null means the SPARQL rows held no genes for this pathway; it is still added and
				// is removed by the loop below.
				if (genes != null)
				{
					for (Pathway.PathwayGene gene : genes)
					{
						pathway.addGene(gene);
					}
				}
				pathways.add(pathway);
			}
		}
		catch (JsonSyntaxException e)
		{
			e.printStackTrace();
			// A parse failure leaves the list empty and deletes the cached listing so it is
			// fetched again next time.
			Cache.deleteCache(content, "WIKIPW");
		}
		finally
		{
			reader.close();
		}
		int remove = 0;
		// Iterates from the end so that removing index i does not shift the entries still to be
		// visited.
		for (int i = pathways.size() - 1; i >= 0; i--)
		{
			if (pathways.get(i).getGenes().size() == 0)
			{
				pathways.remove(i);
				remove++;
			}
		}
		System.out.println("Removed " + remove + " empty WikiPathways");
		return pathways;
	}

	/**
	 * Resolves the name for the species' default version; an empty result is treated by the
	 * constructor as no WikiPathways data.
	 */
	protected static String getOrganism(Species species)
	{
		return species.getWikipathwayName(species.getDefaultVersion().getID());
	}

	@Override
	public String getName()
	{
		return "Wiki";
	}

	@Override
	public List<Pathway> getPathways()
	{
		return pathways;
	}

	/**
	 * Manual check on Arabidopsis: counts distinct first gene names across pathways, then
	 * annotates TAIR10 Ensembl genes and counts those that gained pathways.
	 */
	public static void main(String[] args) throws IOException
	{
		final Species plant = Species.getSpecies("thaliana");
		final PathwaySourceWiki wiki = new PathwaySourceWiki(plant);
		final GenesGenome genome = GenesGenome.getSpeciesGenes(GenesFactory.Genesource.Ensembl, plant,
				ArabidopsisThaliana.Version.TAIR10.getID(), "");

		Set<String> uniqueGenesA = new HashSet<String>();
		for (Pathway pathway : wiki.pathways)
		{
			for (Pathway.PathwayGene pathwayGene : pathway.getGenes())
			{
				// The first name is the HGNC symbol when the row had one, otherwise the label.
				uniqueGenesA.add(pathwayGene.names.get(0));
			}
		}
		System.out.println("Unique gene ids " + uniqueGenesA.size());

		wiki.annotateGenes(genome.getAll());
		int annotated = 0;
		for (Gene gene : genome.getAll())
		{
			if (gene.getPathways().size() > 0)
			{
				annotated++;
			}
		}
		System.out.println("Annotated genes " + annotated);
		System.out.println("Pathways " + wiki.getPathways().size());
		for (Pathway pathway : wiki.getPathways())
		{
			System.out.println(pathway.getName() + " " + pathway.getID());
		}
	}
}
