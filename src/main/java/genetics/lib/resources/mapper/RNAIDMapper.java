/*
 * Holds two in-memory lookups loaded once from BioMart for a genome assembly: miRBase accession to
 * gene name and Swiss-Prot accession to gene name. The constructor runs both cached queries before
 * returning, so every later lookup is a plain map read. Keys are upper-cased both when stored and
 * when looked up, which makes matches case-insensitive.
 */
package genetics.lib.resources.mapper;

import genetics.lib.resources.genome.GenomeAssembly;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.genome.species.Human;
import genetics.lib.resources.services.query.BiomartQuery;
import genetics.lib.resources.services.query.BiomartQueryManager;
import genetics.lib.resources.services.query.BiomartResponse;
import genetics.lib.resources.services.query.BiomartUtilities;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class RNAIDMapper {

	private final GenomeAssembly assembly;
	private final Map<String, String> uniprotToGene = new HashMap<>();
	private final Map<String, String> mirnaToGene = new HashMap<>();

	private static final String GENE_NAME = "GENE_NAME";
	private static final String SWISSPROT_ID = "SWISSPROT_ID";
	private static final String MIR_ID = "MIR_ID";

	public RNAIDMapper(Species species, int version) throws IOException {
		super();
		assembly = new GenomeAssembly(species, version);
		loadMiRNAData();
		loadUniprotData();
	}

	private void loadMiRNAData() throws IOException {
		BiomartQuery query = new BiomartQuery(assembly, BiomartQueryManager.getGenesDBSuffix(assembly.getSpecies()), "MAP_UNIPROT");
		query.setCacheQuery(true);

		query.addAttribute(GENE_NAME, BiomartUtilities.Field.GeneName);
		query.addAttribute(MIR_ID, "mirbase_accession");
		BiomartResponse response = BiomartQueryManager.queryBiomart(query);

		int nameIndex = response.getAttributeIndexByName(GENE_NAME);
		int mirIndex = response.getAttributeIndexByName(MIR_ID);

		while (response.hasNext()) {
			String parts[] = response.next();
			String geneName = parts[nameIndex];
			String mirna = parts[mirIndex];
			// Rows without an accession are skipped, but the gene name is stored even if empty, so
			// lookups can return an empty string as well as null.
			if (!mirna.isEmpty())
				mirnaToGene.put(mirna.toUpperCase(), geneName);
		}
		response.close();
	}

	private void loadUniprotData() throws IOException {
		
		BiomartQuery query = new BiomartQuery(assembly, BiomartQueryManager.getGenesDBSuffix(assembly.getSpecies()), "MAP_UNIPROT");
		query.setCacheQuery(true);

		query.addAttribute(GENE_NAME, BiomartUtilities.Field.GeneName);
		query.addAttribute(SWISSPROT_ID, BiomartUtilities.Field.UniprotSwissprot);
		BiomartResponse response = BiomartQueryManager.queryBiomart(query);

		int nameIndex = response.getAttributeIndexByName(GENE_NAME);
		int proteinIndex = response.getAttributeIndexByName(SWISSPROT_ID);

		while (response.hasNext()) {
			String parts[] = response.next();
			String geneName = parts[nameIndex];
			String protein = parts[proteinIndex];
			if (!protein.isEmpty())
				uniprotToGene.put(protein.toUpperCase(), geneName);
		}
		response.close();
	}

	/**
	 * Both lookups return null for an unknown accession, and a null argument throws a
	 * NullPointerException from toUpperCase.
	 */
	public String getProteinGene(String protein) {
		return uniprotToGene.get(protein.toUpperCase());
	}

	public String getMiRNAGene(String mirna) {
		return mirnaToGene.get(mirna.toUpperCase());
	}

	/**
	 * Loads the human HG19 mappings and prints the gene for one Swiss-Prot accession.
	 */
	public static void main(String args[]) throws IOException {
		RNAIDMapper mapper = new RNAIDMapper(Species.getSpecies("Human"), Human.Version.HG19.id);
		System.out.println(mapper.getProteinGene("Q01844"));
	}

}
