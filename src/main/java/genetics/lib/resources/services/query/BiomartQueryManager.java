/*
 * Chooses BioMart dataset suffixes and schema names by whether the species is a plant. It runs a
 * BiomartQuery by URL-encoding its XML and handing it, with the query's cache flags, species and
 * release, to Biomart.makeBioMartQuery.
 */
package genetics.lib.resources.services.query;

import genetics.lib.resources.genome.Species;
import genetics.lib.resources.services.Biomart;
import genetics.lib.tools.Utils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class BiomartQueryManager {
	
	public final static String getGenesDBSuffix(Species species) {
		if(Biomart.isPlant(species)) return "_eg_gene";
		return "_gene_ensembl";
	}

	public static String getGenesDatabaseName(Species species) {
		if(Biomart.isPlant(species)) return Biomart.getSpeciesName(species)+getGenesDBSuffix(species);
		return Biomart.getSpeciesName(species)+getGenesDBSuffix(species);
	}
	
	public final static String getSchemaName(Species species) {
		if(Biomart.isPlant(species)) return "plants_mart";
		return "default";
	}
	
	private static String encodeQuery(BiomartQuery query) {
		return encodeQuery(query.getXML());
	}
	
	/**
	 * UTF-8 is a charset every Java platform must support, so the empty-string fallback after
	 * logging is not expected to be reached.
	 */
	public static String encodeQuery(String xml) {
		try {
			return URLEncoder.encode(xml, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Utils.logException(e);
		}
		return "";
	}
	
	
	
	public static BiomartResponse queryBiomart(BiomartQuery query) throws IOException {
		String xml = encodeQuery(query);
		File result = Biomart.makeBioMartQuery(query.getSpecies(), xml, query.cacheQuery(), query.useOnlineArchiveCache(), query.getReferenceVersion(), query.isOnlyUseLocalCache(), query.getQuerySource());
		// A null file from Biomart becomes an IOException, so callers get either a readable
		// response or an exception.
		if(result == null)
			throw new IOException("Ensembl query returned null");
		
		return new BiomartResponse(query, result);
	}
}
