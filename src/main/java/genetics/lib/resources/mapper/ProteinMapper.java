/*
 * Builds a lookup from Ensembl peptide IDs, prefixed by the caller's string, to gene names using
 * one cached BioMart query over the species' gene dataset.
 */
package genetics.lib.resources.mapper;

import genetics.lib.resources.genome.GenomeAssembly;
import genetics.lib.resources.services.query.BiomartQuery;
import genetics.lib.resources.services.query.BiomartQueryManager;
import genetics.lib.resources.services.query.BiomartResponse;
import genetics.lib.resources.services.query.BiomartUtilities;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ProteinMapper {

	private static final String PROTEIN = "Prot";
	private static final String NAME = "Name";
	private static final String ID = "ID";

	public static Map<String, String> getProteinToGeneNameMapping(GenomeAssembly assembly, String proteinPrefix) throws IOException {

		Map<String, String> map = new HashMap<>();

		BiomartQuery query = new BiomartQuery(assembly, BiomartQueryManager.getGenesDBSuffix(assembly.getSpecies()), "MAP_PROTEINS");
		query.setCacheQuery(true);
		query.addAttribute(PROTEIN, "ensembl_peptide_id");
		query.addAttribute(NAME, BiomartUtilities.Field.GeneName);
		query.addAttribute(ID, BiomartUtilities.Field.GeneId);
		BiomartResponse response = BiomartQueryManager.queryBiomart(query);

		int prorteinIndex = response.getAttributeIndexByName(PROTEIN);
		int geneNameIndex = response.getAttributeIndexByName(NAME);
		int geneIDIndex = response.getAttributeIndexByName(ID);

		while (response.hasNext()) {
			String parts[] = response.next();
			String proteinID = parts[prorteinIndex];
			String nameID = parts[geneNameIndex];
			// Rows without a gene name fall back to the gene ID; rows still lacking a protein or a
			// name are dropped.
			if (nameID.isEmpty())
				nameID = parts[geneIDIndex];
			if (!proteinID.isEmpty() && !nameID.isEmpty())
				map.put(proteinPrefix + proteinID, nameID);
		}
		response.close();

		return map;
	}

}
