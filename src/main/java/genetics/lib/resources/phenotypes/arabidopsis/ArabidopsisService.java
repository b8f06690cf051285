/*
 * Loads TAIR's locus-to-phenotype table in the constructor and serves it as a PhenotypeProvider.
 * loadFile gets the file through Cache, skips the header line and, for each tab-separated row with
 * at least three columns, takes column 0 as the gene and column 2 as the phenotype description,
 * reusing one ArabidopsisPhenotype per distinct description key. Two maps hold the result: gene id
 * to its phenotype set, and key to phenotype. annotateGene then looks a gene up by getID and hands
 * its phenotypes to setPhenotypesHPO.
 */
package genetics.lib.resources.phenotypes.arabidopsis;

import genetics.lib.data.genes.Gene;
import genetics.lib.resources.phenotypes.Phenotype;
import genetics.lib.resources.phenotypes.PhenotypeProvider;
import genetics.lib.tools.Cache;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ArabidopsisService implements PhenotypeProvider {

	private static final String URL = "http://www.arabidopsis.org/download_files/Polymorphisms_and_Phenotypes/Locus_Germplasm_Phenotype_20130122";

	private Map<String, Set<Phenotype>> geneToPhenotypes = new HashMap<String, Set<Phenotype>>();
	private Map<String, ArabidopsisPhenotype> phenotypes = new HashMap<String, ArabidopsisPhenotype>();

	public ArabidopsisService() throws IOException {
		loadFile();
	}

	/**
	 * Downloads and reads the phenotype file from TAIR
	 * 
	 * @throws IOException
	 */
	private void loadFile() throws IOException {
		File data = Cache.getLocalFile(URL, true, false, "Arabi");
		BufferedReader reader = new BufferedReader(new FileReader(data));
		try {

		phenotypes.clear();
		geneToPhenotypes.clear();

		// The first line is read and discarded as a header.
		String line = reader.readLine();
		while ((line = reader.readLine()) != null) {
			// Limit -1 keeps trailing empty fields, so rows ending in tabs still count their
			// columns.
			String[] parts = line.split("\t", -1);
			if (parts.length >= 3) {
				String geneName = parts[0];
				// Key is up to the first ten characters plus the hashCode, e.g. "dwarf" gives
				// "dwarf " followed by its hash.
				String name = parts[2].substring(0, Math.min(10, parts[2].length())) + " " + parts[2].hashCode();
				if (!phenotypes.containsKey(name))
					phenotypes.put(name, new ArabidopsisPhenotype(createName(parts[2]), parts[2]));
				ArabidopsisPhenotype phenotype = phenotypes.get(name);

				if (!geneToPhenotypes.containsKey(geneName))
					geneToPhenotypes.put(geneName, new HashSet<Phenotype>());
				geneToPhenotypes.get(geneName).add(phenotype);
				phenotype.addGeneAssociation();
			}
		}
		} finally {
			reader.close();
		}
	}

	/**
	 * Joins the first letters of up to the first eight space-separated words, skipping empty
	 * tokens from double spaces, e.g. "short root hair" gives "srh".
	 */
	private String createName(String description) {
		String[] parts = description.split(" ");
		String name = "";
		for (int i = 0; i < 8; i++) {
			if (i < parts.length && parts[i].length() > 0)
				name += parts[i].charAt(0);
		}

		return name;
	}

	@Override
	public void annotateGene(Gene gene) {
		// Genes with no rows in the file are left untouched.
		Set<Phenotype> temp = geneToPhenotypes.get(gene.getID());
		if (temp != null) {
			List<Phenotype> phenotypes = new ArrayList<Phenotype>(temp);
			gene.setPhenotypesHPO(phenotypes);
		}
	}

	@Override
	public boolean hasPhenotypes() {
		return phenotypes.size() > 0;
	}

	@Override
	public String getPhenotypeSource() {
		return "TAIR";
	}

	@Override
	public List<Phenotype> getPhenotypes() {
		return new ArrayList<Phenotype>(phenotypes.values());
	}
	
	/**
	 * Loads the table and prints each phenotype's name and description, then the total count.
	 */
	public static void main(String[] args) throws IOException {
		ArabidopsisService service = new ArabidopsisService();
		for (Phenotype phenotye : service.getPhenotypes()) {
			System.out.println(phenotye.getName() + " " + phenotye.getDescription());
		}
		System.out.println(service.getPhenotypes().size() + " phenotypes");
	}

}
