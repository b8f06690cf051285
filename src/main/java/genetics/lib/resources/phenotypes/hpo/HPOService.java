/*
 * Builds an in-memory index from gene names to phenotypes, using cached HPO annotation tables and
 * the HPO ontology, and uses it to annotate genes. The constructor runs loadData, which reads the
 * gene–disease–phenotype table, then the cancer gene table, then the ontology. The ontology comes
 * last because it adds descriptions to HPO terms already created from annotation lines and links
 * each term to its parents. All loaders share two maps: phenotypes, keyed by unique id so that
 * repeated terms resolve to one object, and geneToPhenotype, keyed by lowercased gene name, which
 * annotateGene later splits by phenotype class.
 */
package genetics.lib.resources.phenotypes.hpo;

import genetics.lib.data.genes.Gene;
import genetics.lib.resources.phenotypes.AbstractPhenotype;
import genetics.lib.resources.phenotypes.Phenotype;
import genetics.lib.resources.phenotypes.PhenotypeProvider;
import genetics.lib.resources.phenotypes.medgen.MedGenLoader;
import genetics.lib.resources.phenotypes.omim.PhenotypeOMIM;
import genetics.lib.resources.phenotypes.orpha.OrphanetLoader;
import genetics.lib.resources.phenotypes.orpha.PhenotypeOrpha;
import genetics.lib.tools.Cache;
import genetics.lib.tools.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class implements the loading of HPO phenotypes
 * 
 * It loads phenotypes for genes
 *
 */
public class HPOService implements PhenotypeProvider {

	private static final boolean USE_LATEST = true;
	public static final String HPO_SERVER = "http://compbio.charite.de";
	public static final String HPO_ONTOLOGY ="http://purl.obolibrary.org/obo/hp.obo";
	private static final String HPO_PATH = "/hudson/job/hpo.annotations.monthly/lastStableBuild/artifact/annotation/";
	private static final String FULL_URL = HPO_SERVER + HPO_PATH + "ALL_SOURCES_ALL_FREQUENCIES_diseases_to_genes_to_phenotypes.txt";
	private static final String GENE_TO_PHENOTYPE_URL = HPO_SERVER + HPO_PATH + "ALL_SOURCES_ALL_FREQUENCIES_genes_to_phenotype.txt";
	private static final String CANCER_GENES_TO_PHENOTYPE_URL = "https://github.com/Human-Phenotype-Ontology/HPO-archive/raw/master/hpo.annotations.monthly/100/archive/annotation/_cancergenes_to_phenotype.txt.gz";
	
	/**
	 * Lowercased gene name to its HPO, OMIM and Orphanet phenotypes, with each unique id at most
	 * once per gene (see addPhenotypeToGene).
	 */
	private final Map<String, List<Phenotype>> geneToPhenotype = new HashMap<>();
	/**
	 * Every phenotype created so far, keyed by getUniqueId; lookups here make two lines that name
	 * the same term share one object.
	 */
	private final Map<Integer, AbstractPhenotype> phenotypes = new HashMap<>();

	/**
	 * Set from the ontology's data-version line; stays empty if that line is missing.
	 */
	private String version = "";
	
	/**
	 * When true, disease ids are never turned into OMIM or Orphanet phenotypes and the name
	 * loaders are not created.
	 */
	private final boolean pureHPO;
	
	public HPOService(boolean pureHPO) throws IOException {
		this.pureHPO = pureHPO;
		loadData(pureHPO);
	}
	
	private void loadData(boolean pureHPO) throws IOException {
		long start = System.currentTimeMillis();
		
		MedGenLoader medgen = null;
		OrphanetLoader orphanet = null;
		
		// The name loaders are optional: a failed load is logged and leaves null, and addDisease
		// then builds phenotypes from ids alone.
		if (!pureHPO) {
			try {
				medgen = new MedGenLoader();
			} catch (IOException e) {
				Utils.logException(e);
			}
			try {
				orphanet = new OrphanetLoader();
			} catch (IOException e) {
				Utils.logException(e);
			}
		}
		
		// Unlike the cancer file, a failure to get the main table propagates out of the
		// constructor.
		File full = Cache.getLocalFile(FULL_URL, true, false, "HBO");
		loadFileFull(full, medgen, orphanet);
		
		// Cancer file
		try {
			File cancer = Cache.getLocalFile(CANCER_GENES_TO_PHENOTYPE_URL, true, false, "HBO");
			loadFileCompact(cancer);
		} catch (IOException e) {
			e.printStackTrace();
			Utils.warning("Could not download cancer genes HPO data");
		}
		
		File ontology = Cache.getLocalFile(HPO_ONTOLOGY, true, false, "HBO");
		// A cached HTML page makes loadOntology return false; the cache entry is deleted and
		// fetched once more, and the second result is not checked.
		if (!loadOntology(ontology)) {
			Cache.deleteCache(HPO_ONTOLOGY, "HBO");			
			ontology = Cache.getLocalFile(HPO_ONTOLOGY, true, false, "HBO");			
			loadOntology(ontology);
		}
		
		System.out.println("Loaded HPO data in " + (System.currentTimeMillis() - start) + " ms");
	}
		
	private boolean loadOntology(File data) throws IOException {
		if (data != null) {
			BufferedReader reader = new BufferedReader(new FileReader(data));
			String line = null;
			Map<Integer, List<Integer>> relations = new HashMap<>();
			Map<Integer, String> names = new HashMap<>();
			Map<Integer, String> descriptions = new HashMap<>();
			List<Integer> current = new ArrayList<>();
			int currentId = -1;
			try {
			while ((line = reader.readLine()) != null) {
				// An HTML page saved in place of the ontology; returning false lets loadData
				// refetch it.
				if (line.startsWith("<!DOCTYPE HTML")) {
					return false;
				}
				if (line.startsWith("[")) {
					// Stanzas without a valid HP id, such as the header before the first term, are
					// dropped here.
					if (currentId > 0) {
						relations.put(currentId, current);
					}
					current = new ArrayList<>();
					currentId = -1;
				} else if (line.startsWith("id: HP:")) {
					// Strips the 7-character prefix "id: HP:"; "id: HP:0000118" gives 118.
					String id = line.substring(7);
					if (id != null) {
						int intId = Utils.parseInt(id, -1);
						currentId = intId;
					}
				} else if (line.startsWith("name: ")) {
					if (currentId > 0) {
						names.put(currentId, line.substring(6));
					}
				} else if (line.startsWith("is_a: ") || (line.startsWith("relationship: part_of"))) {
					// For "is_a: HP:0000118 ! Phenotypic abnormality" the id is the text between
					// "HP:" and " ! ", here 118. Ids of 0 or 1 are not kept as parents.
					int idStart = line.indexOf("HP:") + 3;
					int idEnd = line.indexOf(" ! ");
					if (idStart >= 0 && idEnd >= 0) {
						String otherId = line.substring(idStart, idEnd);
						int id = Utils.parseInt(otherId, -1);
						if (id > 1) {
							current.add(id);
						}
					}
				} else if (line.equals("is_obsolete: true")) {
					// An obsolete term resets the stanza, so its id and parents are never stored
					// and no phenotype is created for it below.
					current = new ArrayList<>();
					currentId = -1;
				} else if (line.startsWith("def: ")) {
					// The description is the text between the first and last double quotes, so
					// references after the closing quote are left out.
					int start = line.indexOf("\"");
					int end = line.lastIndexOf("\"");
					if (start >= 0 && start + 1 < line.length() && start != end) {
						String description = line.substring(start + 1, end);
						if (currentId > 0) {
							descriptions.put(currentId, description);
						}
					}
				} else if (line.startsWith("data-version:")) {
					// Keeps only the text after the last '/' of the data-version value.
					int slashIndex = line.lastIndexOf("/");
					if (slashIndex >= 0 && slashIndex + 1 < line.length()) {
						version = line.substring((slashIndex + 1));
					}
				}
			}
			} finally {
				reader.close();
			}
			// Stores the final stanza, which no following '[' line closes.
			if (currentId > 1) {
				relations.put(currentId, current);
			}
			
			PhenotypeHPO superRoot = null;
			
			Map<Integer, PhenotypeHPO> phenotypeHPO = new HashMap<>();
			// Update descriptions for known phenotypes
			for (AbstractPhenotype phenotype : phenotypes.values()) {
				if (phenotype instanceof PhenotypeHPO) {
					PhenotypeHPO temp = (PhenotypeHPO)phenotype;
					String description = descriptions.get(temp.getHPOId());
					if (description != null) {
						temp.setDescription(description);
					}
					phenotypeHPO.put(temp.getHPOId(), temp);
				}
			}
			
			// Create phenotypes
			for (int id : relations.keySet()) {
				if (phenotypeHPO.get(id) == null) {
					String name = names.get(id);
					String description = descriptions.get(id);
					PhenotypeHPO phenotype = new PhenotypeHPO(name, id);
					if (description != null) {
						phenotype.setDescription(description);
					}
					phenotypeHPO.put(id, phenotype);
					phenotypes.put(phenotype.getUniqueId(), phenotype);
					if (superRoot == null && phenotype.getID().equals("HP:0000001")) {						
						superRoot = phenotype;
					}
				}
			}
			
			boolean hasError = false;
			
			// Assign this relations
			for (int id : relations.keySet()) {
				AbstractPhenotype child = phenotypeHPO.get(id);
				if (child == null) {
					if (!hasError) {
						Utils.warning("Phenotype HP:" + id + " is unknown");
						hasError = true;
					}					
				} else {
					List<Phenotype> parents = new ArrayList<>();
					for (int parent : relations.get(id)) {
						Phenotype parentPhenotype = phenotypeHPO.get(parent);
						if (parentPhenotype != null) {
							parents.add(parentPhenotype);
						} else {
							if (!hasError) {
								Utils.warning("parent phenotype HP:" + parent + " is unknown");
								hasError = true;
							}
						}
					}
					child.setRelations(parents);
				}
			}
			
			// Update root and depth for all known phenotypes
			for (AbstractPhenotype phenotype : phenotypeHPO.values()) {
				List<Phenotype> roots = getRoot(phenotype);
				if (roots.size() == 1) {
					phenotype.setRoot(roots.get(0));
				} else {
					Utils.info("Entry " + phenotype.getID() + " has more than one root, " + roots.size() +
							", using super root " + superRoot);
					phenotype.setRoot(superRoot);
				}
				phenotype.setDepth(getDepth(phenotype));				
			}			
			
		}
		return true;
	}
		
	/**
	 * Collects the parentless terms reached by following parents upward; a term with no parents is
	 * its own root. The set merges shared ancestors, but each path is still walked again.
	 */
	private static List<Phenotype> getRoot(Phenotype phenotype) {
		if (phenotype.getRelations().size() == 0) {
			return Arrays.asList(phenotype);
		}
		Set<Phenotype> elements = new HashSet<>();
		for (Phenotype entry : phenotype.getRelations()) {
			elements.addAll(getRoot(entry));
		}
		return new ArrayList<Phenotype>(elements);		
	}
	
	/**
	 * Shortest number of parent steps to a parentless term; a stored depth of zero or more is
	 * reused. Example: a term whose parents have depths 2 and 4 gets 3.
	 */
	private static int getDepth(Phenotype ontology) {
		if (ontology.getDepth() >= 0) {
			return ontology.getDepth();
		}
		if (ontology.getRelations().size() == 0) {
			return 0;
		}
		int min = Integer.MAX_VALUE;
		for (Phenotype element : ontology.getRelations()) {
			min = Math.min(min, getDepth(element) + 1);
		}
		return min;
	}
	
	/**
	 * Reads the four-column cancer gene table, which links HPO terms to genes with no disease
	 * phenotypes.
	 */
	private void loadFileCompact(File data) throws IOException {
		if (data != null) {
			BufferedReader reader = new BufferedReader(new FileReader(data));
			try {
			String line = null;
			while ((line = reader.readLine()) != null) {
				parseLineCompact(line);
			}
			} finally {
				reader.close();
			}
		}
	}
	
	private void loadFileFull(File data, MedGenLoader medgen, OrphanetLoader orphanet) throws IOException {
		if (data != null) {
			BufferedReader reader = new BufferedReader(new FileReader(data));
			try {
			String line = null;
			while ((line = reader.readLine()) != null) {
				parseLineFull(line, medgen, orphanet);
			}
			} finally {
				reader.close();
			}
		}
	}
	
	/**
	 * Handles one tab-separated line with exactly five columns: disease id, gene symbol, gene id,
	 * HPO id, HPO name. Comments, empty lines and other column counts are skipped. The HPO term is
	 * linked first, and a disease is linked only if addDisease resolves it.
	 */
	private void parseLineFull(String line, MedGenLoader medgen, OrphanetLoader orphanet) {
		if (line != null && line.length() > 0 && (line.charAt(0) != '#')) {
			String[] tokens = line.split("\t", -1);
			if (tokens.length == 5) {
				// Lowercasing lets addDisease match the "omim" and "orpha" prefixes; the gene key
				// matches annotateGene's lowercased lookup.
				String diseaseID = tokens[0].toLowerCase();
				String geneEntrezId = tokens[2];
				String geneName = tokens[1].toLowerCase();
				String phenotypeName = tokens[4];
				String phenotypeId = tokens[3];
				if (!addHPOPhenotype(line, geneName, phenotypeName, phenotypeId)) {
					Utils.warning("Error while parsing phenotype: " + line);
					return;
				}
				Phenotype phenotype = addDisease(medgen, orphanet, diseaseID, geneName);
				if (phenotype == null) {
					if (!pureHPO) {
						Utils.warning("Could not identify disease source for : " + diseaseID);
					}
					return;
				}
				addPhenotypeToGene(geneName, phenotype);
			}
		}
	}
	
	/**
	 * Returns the number after the first colon, e.g. "omim:600001" gives 600001. It returns -1
	 * when there is no colon, and -1 is also the fallback given to Utils.parseInt.
	 */
	private int getId(String phenotypeId) {
		int charIndex = phenotypeId.indexOf(":");
		if (charIndex < 0) {
			return -1;
		}
		return Utils.parseInt(phenotypeId.substring(charIndex + 1), -1);
	}
	
	/**
	 * Builds an Orphanet or OMIM phenotype from the lowercased disease id, named by the matching
	 * loader when that loader has a non-empty name. If the shared map already holds the same
	 * unique id, that instance is returned instead. Returns null in pure mode or for any other
	 * prefix.
	 */
	private Phenotype addDisease(MedGenLoader medgen, OrphanetLoader orphanet, String diseaseID, String geneName) {
		AbstractPhenotype phenotype = null;
		if (!pureHPO) {
			if (diseaseID.startsWith("orphanet") || diseaseID.startsWith("orpha")) {
				int id = getId(diseaseID);
				String name = "";
				if (orphanet != null) {
					name = orphanet.getName("" + id);
				}
				if (name != null && !name.isEmpty()) {
					phenotype = new PhenotypeOrpha(id, name);
				} else {
					phenotype = new PhenotypeOrpha(id);
				}
			} else if (diseaseID.startsWith("omim")) {
				int id = getId(diseaseID);
				String name = "";
				if (medgen != null) {
					name = medgen.getName("" + id);
				}
				if (name != null && !name.isEmpty()) {
					phenotype = new PhenotypeOMIM(id, name);
				} else {
					phenotype = new PhenotypeOMIM(id);
				}
			}
		}
		if (phenotype != null) {
			if (this.phenotypes.containsKey(phenotype.getUniqueId())) {
				phenotype = this.phenotypes.get(phenotype.getUniqueId());
			} else {
				this.phenotypes.put(phenotype.getUniqueId(), phenotype);
			}
		}
		return phenotype;
	}
	
	/**
	 * Four columns: gene id, gene symbol, HPO name, HPO id.
	 */
	private void parseLineCompact(String line) {
		if (line != null && line.length() > 0 && (line.charAt(0) != '#')) {
			String[] tokens = line.split("\t", -1);
			if (tokens.length == 4) {
				String geneEntrezId = tokens[0];
				String geneName = tokens[1].toLowerCase();
				String phenotypeName = tokens[2];
				String phenotypeId = tokens[3];
				if (!addHPOPhenotype(line, geneName, phenotypeName, phenotypeId)) {
					Utils.warning("Error while parsing phenotype: " + line);
				}
			}
		}		
	}
	
	/**
	 * Registers the HPO term once in the shared map and links it to the gene; returns false only
	 * when getId finds no usable number.
	 */
	public boolean addHPOPhenotype(String line, String geneName, String phenotypeName, String phenotypeId) {
		int phenoId = getId(phenotypeId);
		if (phenoId < 0) {	// return -1 if error
			System.out.println(phenotypeId);
			return false;
		}
		AbstractPhenotype phenotype = new PhenotypeHPO(phenotypeName, phenoId);
		// A later line with the same term reuses the first object, so the name comes from the
		// first line seen.
		if (this.phenotypes.containsKey(phenotype.getUniqueId())) {
			phenotype = this.phenotypes.get(phenotype.getUniqueId());
		} else {
			this.phenotypes.put(phenotype.getUniqueId(), phenotype);
		}
		addPhenotypeToGene(geneName, phenotype);
		return true;
	}

	/**
	 * Appends the phenotype unless one with the same unique id is already in the gene's list,
	 * creating the list on first use. The check is a linear scan.
	 */
	public void addPhenotypeToGene(String geneName, Phenotype phenotype) {
		List<Phenotype> genePhenotypes = this.geneToPhenotype.get(geneName);
		if (genePhenotypes == null) {
			genePhenotypes = new ArrayList<>();
			this.geneToPhenotype.put(geneName, genePhenotypes);
		}
		boolean present = false;
		for (Phenotype phenotypeTemp : genePhenotypes) {
			if (phenotypeTemp.getUniqueId() == phenotype.getUniqueId()) {
				present = true;
			}
		}
		if (!present) {
			genePhenotypes.add(phenotype);
		}
	}
	
	@Override
	public void annotateGene(Gene gene) {
		// Gene names are lowercased to match the keys; a gene with no entries keeps its phenotype
		// lists unchanged.
		List<Phenotype> phenotypes = this.geneToPhenotype.get(gene.getName().toLowerCase());
		if (phenotypes == null) {
			return;
		}
		gene.setPhenotypesHPO(extractPhenotypesByType(phenotypes, PhenotypeHPO.class));
		gene.setPhenotypesOMIM(extractPhenotypesByType(phenotypes, PhenotypeOMIM.class));
		gene.setPhenotypesORPHA(extractPhenotypesByType(phenotypes, PhenotypeOrpha.class));		
	}
	
	/**
	 * Extract a subset of the phenotypes that match the type
	 * @param phenotypes	the phenotypes
	 * @param type	the type to match
	 * @return	the resulting phenotypes
	 */
	private List<Phenotype> extractPhenotypesByType(List<Phenotype> phenotypes, Class<? extends Phenotype> type) {
		List<Phenotype> result = new ArrayList<>();
		for (Phenotype phenotype : phenotypes) {
			if (phenotype.getClass().isAssignableFrom(type)) {
				result.add(phenotype);
			}
		}
		// Sorted by name with String ordering, so upper-case initials come before lower-case ones.
		Collections.sort(result, new Comparator<Phenotype>() {
			@Override
			public int compare(Phenotype first, Phenotype second) {
				return first.getName().compareTo(second.getName());		
			}
		});
		
		return result;
	}

	@Override
	public boolean hasPhenotypes() {
		// True once any line has linked a phenotype to a gene.
		return this.geneToPhenotype.size() > 0;
	}

	@Override
	public String getPhenotypeSource() {
		return "HPO, version: releases/" + version;
	}	
	
	@Override
	public List<Phenotype> getPhenotypes() {
		// Returns a new list on each call, in hash map order.
		return new ArrayList<>(this.phenotypes.values());
	}
	
	/**
	 * Loads the data with disease sources, then prints the version and one fixed term's
	 * description.
	 */
	public static void main(String[] args) throws IOException {
		HPOService service = new HPOService(false);
		System.out.println(service.getPhenotypeSource());
		for (Phenotype phenotype : service.getPhenotypes()) {
			if (phenotype.getID().equals("HP:0012210")) {
				System.out.println("HP:0012210 : " + phenotype.getDescription());
			}
		}
	}

}
