/*
 * Downloads the yeast phenotype table through Cache and indexes it in the constructor, then
 * attaches phenotypes to genes by lowercase gene name. Each table row links one gene to one
 * phenotype. One YeastPhenotype is created for each distinct name in the tenth column and is
 * shared by every gene that lists it.
 */
package genetics.lib.resources.phenotypes.yeast;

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

/**
 * Provides yeast phenotypes read from a tab-separated phenotype data file.
 */
public class YeastService implements PhenotypeProvider{
	private static String URL = "http://downloads.yeastgenome.org/curation/literature/phenotype_data.tab";

	public YeastService() throws IOException {
		loadData();
	}
	
	/**
	 * Both maps are filled by field initialisers before the constructor body runs loadData.
	 */
	private Map<String, Set<Phenotype>> geneToPhenotypes = new HashMap<String, Set<Phenotype>>();
	private Map<String, YeastPhenotype> phenotypes = new HashMap<String, YeastPhenotype>();
	
	private void loadData() throws IOException{
		File data = Cache.getLocalFile(URL, true, false, "YGP");
		
		BufferedReader reader = new BufferedReader(new FileReader(data));
		String line = null;
		
		// Because the maps are cleared first, a second loadData call rebuilds them instead of
		// adding to them.
		phenotypes.clear();
		geneToPhenotypes.clear();
		
		try {
		while((line = reader.readLine()) != null){
			// Every line is taken as data and must have at least ten tab-separated fields, or the
			// indexing below throws.
			String[] tokens = line.split("\t");
					
			String phenotypeName = tokens[9];
			
			String name = tokens[2]; 
			
			// fall back to the first column when the third is empty
			if (name.isEmpty())
				name = tokens[0];
			
			// Keys are lowercased here and in annotateGene, so lookups ignore case.
			name = name.toLowerCase();
			
			String description = "";
			
			if (!phenotypes.containsKey(phenotypeName))
				phenotypes.put(phenotypeName, new YeastPhenotype(phenotypeName, description));
				
			YeastPhenotype phenotype = phenotypes.get(phenotypeName);

			if (!geneToPhenotypes.containsKey(name))
				geneToPhenotypes.put(name, new HashSet<Phenotype>());
			
			geneToPhenotypes.get(name).add(phenotype);
		}
		
		} finally {
			reader.close();
		}
	}	
	
	@Override
	public void annotateGene(Gene gene) {
		// A gene with no rows is left unchanged; any other gene receives a fresh list copied from
		// the shared set.
		Set<Phenotype> temp = geneToPhenotypes.get(gene.getName().toLowerCase());
		
		if (temp != null){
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
		return "YPG";
	}

	@Override
	public List<Phenotype> getPhenotypes() {
		return new ArrayList<Phenotype>(phenotypes.values());
	}

	public static void main(String[] args) throws IOException {
		YeastService service = new YeastService();
		
		System.out.println("Phenotypes " + service.getPhenotypes().size());
		
		int count = 0;
		for (Phenotype phenotype : service.getPhenotypes()){
			// Since loadData gives every phenotype an empty description, this loop prints nothing
			// and the count stays zero.
			if (!phenotype.getDescription().isEmpty()){
				System.out.println(phenotype.getDescription());
				count++;
			}
		}
		
		System.out.println("Descriptions " + count);
	}

}
