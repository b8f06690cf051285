/*
 * Loads, for one species, a map from each WikiPathways pathway ID to the genes listed in it. It
 * pages a SPARQL query against the WikiPathways endpoint, 50000 rows at a time. Each page is
 * fetched into a local file through Cache and parsed with Gson into PathwayDetails, and each
 * result row adds its gene to its pathway's set. Paging ends on a short page, or on a JSON parse
 * error, which also deletes that cached page. The constructor runs the whole load, after which
 * getPathwayNames and getPathwayGenes only read the map.
 */
package genetics.lib.resources.pathways.wikipathway;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import genetics.lib.resources.geneinfo.ensembl.GenesEnsembl;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.pathways.Pathway;
import genetics.lib.resources.pathways.wikipathway.json.details.PathwayDetails;
import genetics.lib.resources.pathways.wikipathway.json.details.PathwayResultPathways;
import genetics.lib.tools.Cache;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PathwayDetailWiki
{

	/**
	 * Used as the LIMIT of each page and as the step of the OFFSET; a page returning fewer rows
	 * than this ends the loop.
	 */
	private final static int QUERY_SIZE = 50000;

	/**
	 * Keyed by the short pathway ID taken from the pathway URI, which is what PathwaySourceWiki
	 * looks genes up by.
	 */
	private final Map<String, Set<Pathway.PathwayGene>> pathwayMap;

	private final static String QUERY_URL = "http://sparql.wikipathways.org/?default-graph-uri=&query=";

	/**
	 * Builds the SPARQL text and URL-encodes it with GenesEnsembl.encodeQuery; for example, offset
	 * 100000 requests the third page of rows.
	 */
	private static String createQuery(String organism, int offset)
	{
		String query = "PREFIX wp:      <http://vocabularies.wikipathways.org/wp#>\n";
		query += "PREFIX rdfs:    <http://www.w3.org/2000/01/rdf-schema#>\n";
		query += "PREFIX dcterms: <http://purl.org/dc/terms/>\n";
		query += "select distinct ?pathway str(?label) as ?name ?entrez ?hgncId where {\n";
		query += "{ ?geneProduct a wp:GeneProduct } UNION { ?geneProduct a wp:Protein } . \n";
		query += "?geneProduct rdfs:label ?label . \n";
		query += "?geneProduct dcterms:isPartOf ?pathway . \n";
		query += "?geneProduct wp:bdbEntrezGene ?entrez . \n";
		query += "Optional { ?geneProduct wp:bdbHgncSymbol ?hgncId . } \n";
		query += "?pathway a wp:Pathway . \n";

		// The organism must equal the endpoint's wp:organismName string exactly, as returned by
		// PathwaySourceWiki.getOrganism.
		query += "?pathway wp:organismName \"" + organism + "\"^^xsd:string . \n";
		query += "}\n";
		query += "LIMIT " + QUERY_SIZE + "\n";
		query += "OFFSET " + offset;

		// Appended after encoding because this suffix is already percent-encoded and asks for JSON
		// results.
		final String str = "&format=application%2Fsparql-results%2Bjson&timeout=0&debug=on";
		return GenesEnsembl.encodeQuery(query) + str;
	}

	public PathwayDetailWiki(Species species) throws IOException
	{
		pathwayMap = new HashMap<String, Set<Pathway.PathwayGene>>();
		String organism = PathwaySourceWiki.getOrganism(species);
		loadPathways(organism);

	}

	/**
	 * Each page's full query URL is its cache key, so a later run reads the stored pages instead
	 * of querying again. Calling this again adds rows into the same map.
	 */
	public void loadPathways(String organism) throws IOException
	{
		int offset = 0;
		while (true)
		{
			String query = QUERY_URL + createQuery(organism, offset);
			final File file = Cache.getLocalFile(query, true, false, "WIKIPW");
			final BufferedReader reader = new BufferedReader(new FileReader(file));
			try
			{
				Gson gson = new Gson();
				PathwayDetails pathwayDetails = gson.fromJson(reader, PathwayDetails.class);
				System.out.println("Bindings " + pathwayDetails.getBindings().length + " " + organism);
				for (PathwayResultPathways pathway : pathwayDetails.getBindings())
				{
					String pathwayID = pathway.getPathway();
					// The set is created the first time a pathway ID appears.
					if (!pathwayMap.containsKey(pathwayID))
						pathwayMap.put(pathwayID, new HashSet<Pathway.PathwayGene>());
					Set<Pathway.PathwayGene> genes = pathwayMap.get(pathwayID);
					genes.add(pathway.getGene());
				}
				// a page smaller than the query size is the last one
				if (pathwayDetails.getBindings().length < QUERY_SIZE)
					return;
			}
			catch (JsonSyntaxException e)
			{
				e.printStackTrace();
				// The malformed cached page is removed so the next run fetches it again; rows from
				// earlier pages stay in the map.
				Cache.deleteCache(query, "WIKIPW");
				return;
			}
			finally
			{
				reader.close();
			}
			// Reached only after a full page, so the next query starts where this one ended.
			offset += QUERY_SIZE;
		}
	}

	/**
	 * Returns the map's live key view, not a copy.
	 */
	public Set<String> getPathwayNames()
	{
		return pathwayMap.keySet();
	}

	/**
	 * Returns null for an ID that had no rows; PathwaySourceWiki checks for that.
	 */
	public Set<Pathway.PathwayGene> getPathwayGenes(String pathwayName)
	{
		return pathwayMap.get(pathwayName);
	}

	/**
	 * Loads the default species and walks every gene without output, exercising the load.
	 */
	public static void main(String[] args) throws IOException
	{
		final PathwayDetailWiki detailWiki = new PathwayDetailWiki(Species.getDefaultSpecies());
		for (String pathwayName : detailWiki.getPathwayNames())
		{
			for (Pathway.PathwayGene gene : detailWiki.getPathwayGenes(pathwayName))
			{
			}
		}

	}

}
