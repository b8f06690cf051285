/*
 * Loads the ontology terms and a species-specific gene association file, links the terms into a
 * graph and attaches terms to genes. The constructor does all the loading: it picks the
 * association file for the species, builds and links the terms, reads the associations, indexes
 * terms by primary and alternative ids, and totals how many genes each term and its is-a
 * descendants cover. annotateGenes then matches each association to a gene by protein id or by
 * gene name and id. mergeLists is a standalone helper that ranks annotations shared by several
 * genes.
 */
package genetics.lib.resources.ontology.go;

import genetics.lib.data.genes.Gene;
import genetics.lib.data.genes.Transcript;
import genetics.lib.resources.annnotations.GeneAnnotation;
import genetics.lib.resources.geneinfo.GenesFactory;
import genetics.lib.resources.geneinfo.GenesGenome;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.genome.species.ArabidopsisThaliana;
import genetics.lib.resources.genome.species.Human;
import genetics.lib.resources.genome.species.PseudomonasAeruginosa;
import genetics.lib.resources.genome.species.custom.CustomSpecies;
import genetics.lib.resources.ontology.GeneOntology;
import genetics.lib.resources.ontology.GeneOntologyElement;
import genetics.lib.resources.services.Biomart;
import genetics.lib.tools.Cache;
import genetics.lib.tools.Triplet;
import genetics.lib.tools.Utils;

import htsjdk.samtools.util.Tuple;

import java.io.File;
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
 * Object to manage all the gene ontology
 */
public class GeneOntologyImpl implements GeneOntology {

	public static String BASE_URL = "http://geneontology.org/";
	public static final String ONLINE_RESOURCE_BASE = BASE_URL + "ontology/";
	private static final String ONLINE_RESOURCE = ONLINE_RESOURCE_BASE + "go-basic.obo";
	
	public static final String MAPPING_BASE = BASE_URL + "gene-associations/";
	private static final String HUMAN_MAPPING = MAPPING_BASE + "goa_human.gaf.gz";
	private static final String MOUSE_MAPPING = MAPPING_BASE + "gene_association.mgi.gz";
	private static final String ELEGANS_MAPPING = MAPPING_BASE + "gene_association.wb.gz";
	private static final String YEAST_MAPPING = MAPPING_BASE + "gene_association.sgd.gz";
	private static final String THALIANA_MAPPING = MAPPING_BASE + "gene_association.tair.gz";
	private static final String PSEUDOMAS_MAPPING = MAPPING_BASE + "gene_association.pseudocap.gz";

	/**
	 * Lookup by primary and alternative id, filled in the constructor and used by annotateGenes.
	 */
	private final Map<String, GeneOntologyElement> ontologyMap = new HashMap<>();
	/**
	 * GO id to the set of distinct gene names the associations give for it.
	 */
	private final Map<String, Set<String>> totalConnections = new HashMap<>();
	private final Map<String, Set<String>> partOfConnections = new HashMap<>();

	private final List<GeneOntologyElement> ontologies;
	private final List<GeneOntologyMapping> mappings;

	private final Species species;

	public GeneOntologyImpl(Species species) throws IOException {
		this.species = species;

		String mappingUrl = getMappingURL(species);
		// An empty URL marks a species without an association file; then neither the ontology nor
		// the associations are loaded, and every later step works on empty lists.
		if (!mappingUrl.isEmpty()) {
			ontologies = buildGeneOntology();
			mappings = getMappings(mappingUrl);

		} else {
			ontologies = Collections.emptyList();
			mappings = Collections.emptyList();
		}

		// Compute number of genes that are affected by a given GO term
		for (GeneOntologyElement element : ontologies) {
			ontologyMap.put(element.getID(), element);
			for (String alternative : element.getAlternativeIDs()) {
				ontologyMap.put(alternative, element);
			}
		}

		// Duplicate lines count once: lines for term X with genes A, A and B give X a set of size
		// 2.
		for (GeneOntologyMapping mapping : mappings) {
			Set<String> set = totalConnections.get(mapping.getGoID());

			if (set == null) {
				set = new HashSet<>();
				totalConnections.put(mapping.getGoID(), set);
			}

			set.add(mapping.getGeneName());
		}

		// Terms with no association lines keep a total of 0.
		for (GeneOntologyMapping mapping : mappings) {
			GeneOntologyElement element = ontologyMap.get(mapping.getGoID());
			if (element != null) {
				Set<String> connectionSet = totalConnections.get(mapping.getGoID());
				int total = connectionSet != null ? connectionSet.size() : 0;
				element.setTotalAffected(total);
			}
		}

		// Needs the direct totals above to be set first. The set is cleared for each term, which
		// adds its own count to itself and once to each is-a ancestor, even one reached by several
		// paths: with C (5 genes) is-a B (2) is-a A (0), A ends with 7, B with 7 and C with 5.
		Set<GeneOntologyElement> temp = new HashSet<>();
		for (GeneOntologyElement element : ontologies) {
			temp.clear();
			element.getAllParents(temp);

			temp.add(element);// Add myself

			for (GeneOntologyElement parent : temp) {
				parent.setTotalAffectedWithParents(parent.getTotalAffectedWithParents() + element.getAssociatedGenesCount());
			}
		}
	}

	/**
	 * Human, Mouse, Elegans and Yeast are matched by equality with the named species, the next two
	 * by type, and a custom species builds the file name from its own GO id; any other species
	 * gets an empty string.
	 */
	private static String getMappingURL(Species species) {
		String mappingUrl = "";
		if (species.equals(Species.getSpecies("Human"))) {
			mappingUrl = HUMAN_MAPPING;
		} else if (species.equals(Species.getSpecies("Mouse"))) {
			mappingUrl = MOUSE_MAPPING;
		} else if (species.equals(Species.getSpecies("Elegans"))) {
			mappingUrl = ELEGANS_MAPPING;
		} else if (species.equals(Species.getSpecies("Yeast"))) {
			mappingUrl = YEAST_MAPPING;
		} else if (species instanceof ArabidopsisThaliana) {
			mappingUrl = THALIANA_MAPPING;
		} else if (species instanceof PseudomonasAeruginosa) {
			mappingUrl = PSEUDOMAS_MAPPING;
		} else if (species instanceof CustomSpecies && !(((CustomSpecies) species).getGoID().isEmpty())) {
			mappingUrl = MAPPING_BASE + "gene_association." + ((CustomSpecies) species).getGoID() + ".gz";
		}
		return mappingUrl;
	}

	/**
	 * Terms are keyed by primary id, so a later term with the same id replaces an earlier one, and
	 * the map's value order, not file order, sets the order of the returned list.
	 */
	private static List<GeneOntologyElement> buildGeneOntology() throws IOException {
		/* Build ontology using a file */
		File file = Cache.getLocalFile(ONLINE_RESOURCE, true, false, "GO");
		GeneOntologyReader reader = new GeneOntologyReader(file.getAbsolutePath());

		Map<String, GeneOntologyElement> ontologyMap = new HashMap<>();
		try {
			while(reader.hasNext()) {
				GeneOntologyElement element = reader.next();
				ontologyMap.put(element.getID(), element);
			}
		} finally {
			reader.close();
		}

		List<GeneOntologyElement> entries = new ArrayList<>();
		for (GeneOntologyElement element : ontologyMap.values()) {
			// Create a link between the term and its parent term
			for (String isA : element.getRelationIds()) {
				GeneOntologyElement temp = ontologyMap.get(isA);

				if (temp != null) {
					element.getRelations().add(temp);
				} else {
					Utils.warning(isA + " is a null ontology (A)");
					Cache.deleteCache(ONLINE_RESOURCE, "GO");
				}
			}

			for (String partOf : element.getPartOfIds()) {
				GeneOntologyElement temp = ontologyMap.get(partOf);

				if (temp != null) {
					element.getPartsOf().add(temp);
				} else {
					Utils.warning(partOf + " is a null ontology (B)");
				}
			}

			for (String regulates : element.getRegulatesIds()) {
				GeneOntologyElement temp = ontologyMap.get(regulates);

				if (temp != null) {
					element.getRegulates().add(temp);
				} else {
					Utils.warning(regulates + " is a null ontology (B)");
				}
			}

			// Runs only after all three id sets are resolved, since it drops id sets.
			element.clearTemporaryData();
			entries.add(element);
		}

		// Roots and depths need the links of every term, hence a second pass after all linking.
		for (GeneOntologyElement entry : entries) {
			// Compute the root
			List<GeneOntologyElement> roots = getRoot(entry);
			if (roots.size() == 1) {
				entry.setRoot(roots.get(0));
			} else {
				// Zero or several roots leave the term's root null.
				Utils.warning("Entry " + entry.getID() + " has incorrect root count: " + roots.size());
			}

			// Compute the depth
			entry.setDepth(getDepth(entry));
		}

		return entries;
	}

	private static List<GeneOntologyMapping> getMappings(String mappingUrl) throws IOException {
		/* Read the gene/GO mapping */
		File mapping = Cache.getLocalFile(mappingUrl, mappingUrl, true, false, false, false, "GO");
		// All associations are held in memory for use by both the constructor and annotateGenes.
		GeneOntologyMappingReader reader = new GeneOntologyMappingReader(mapping.getAbsolutePath());

		List<GeneOntologyMapping> mappings = new ArrayList<>();
		while (reader.hasNext()) {
			mappings.add(reader.next());
		}
		reader.close();

		return mappings;
	}

	@Override
	public void annotateGenes(List<Gene> genes) {
		// Also guards the genes.get(0) call below.
		if (genes.size() == 0) {
			return;
		}

		long start = System.currentTimeMillis();

		Map<String, Gene> proteinToGene = new HashMap<>();
		Map<String, Gene> geneIDToGene = new HashMap<>();

		// For these sources the mapping goes through gene names instead of protein IDs
		boolean useGeneNameToGene = species.equals(Species.getSpecies("Mouse")) || species.equals(Species.getSpecies("Yeast")) || genes.get(0).getSource() == GenesFactory.Genesource.Refseq || Biomart.isPlant(species) || species instanceof CustomSpecies;

		// Name mode is decided once for all genes, and the RefSeq test looks only at the first
		// gene. In name mode genes are keyed by name and by id; otherwise by each transcript's
		// non-empty SwissProt id, so one gene can have several keys and a later gene with the same
		// key replaces an earlier one.
		for (Gene gene : genes) {
			if (useGeneNameToGene) {
				proteinToGene.put(gene.getName(), gene);
				geneIDToGene.put(gene.getID(), gene);
			} else {
				for (int i = 0; i < gene.getTranscripts(); i++) {
					Transcript transcript = gene.getTranscript(i);
					if (!transcript.getUniProtSwissProtID().isEmpty()) {
						proteinToGene.put(transcript.getUniProtSwissProtID(), gene); // SWISS
					}
				}
			}
		}
		// Now we know key is either the gene name or a UniProt name

		int counter = 0;
		int noGO = 0;
		int noProt = 0;

		boolean error = false;

		// Unknown GO ids only set the error flag; counter grows once per matched line, so one gene
		// can be counted several times.
		for (GeneOntologyMapping mapping : mappings) {
			GeneOntologyElement element = ontologyMap.get(mapping.getGoID());
			if (element != null) {
				String key = mapping.getProteinId();
				if (useGeneNameToGene) {
					key = mapping.getGeneName();
				}

				Gene gene = proteinToGene.get(key);

				// In name mode the association's gene id, or its gene name when the id is empty,
				// is then looked up among gene ids.
				if (gene == null && useGeneNameToGene) {
					key = mapping.getgeneID();
					if (key.isEmpty()) {
						key = mapping.getGeneName();
					}

					gene = geneIDToGene.get(key);
				}

				if (gene != null) {
					counter++;
					// Besides the term, its direct part-of and regulates targets are attached.
					gene.addOntology(element);
					for (GeneOntologyElement partOf : element.getPartsOf()) {
						gene.addOntology(partOf);
					}
					for (GeneOntologyElement regulates : element.getRegulates()) {
						gene.addOntology(regulates);
					}
				} else if (useGeneNameToGene) {
					// Last resort: the first alternative name that matches a gene name; here only
					// part-of targets are attached with the term.
					for (String alternative : mapping.getAlternatives()) {
						gene = proteinToGene.get(alternative);
						if (gene != null) {
							break;
						}
					}
					if (gene != null) {
						counter++;
						gene.addOntology(element);
						for (GeneOntologyElement partOf : element.getPartsOf()) {
							gene.addOntology(partOf);
						}
					} else {
						noProt++;
					}
				} else {
					noProt++;
				}
			} else {
				// Unknown GO term: the cached files are likely out of date
				error = true;
			}
		}

		// Both cached files are dropped when any association names a term missing from the
		// ontology.
		if (error) {
			Cache.deleteCache(ONLINE_RESOURCE, "GO");
			Cache.deleteCache(getMappingURL(species), "GO");
		}

		System.out.println("Annotated " + counter + " " + (noGO) + " " + noProt + " genes with GO in "
				+ (System.currentTimeMillis() - start) + " ms");
	}

	/**
	 * Groups genes by annotation across all input pairs and scores each annotation by the share of
	 * pairs carrying it: 3 of 4 gives 0.75. A gene is listed again each time the annotation
	 * appears in its list. Sorted by score descending, with scores within 0.00001 ordered by name
	 * ascending; empty input yields an empty list.
	 */
	public static List<Triplet<Double, List<Gene>, GeneAnnotation>> mergeLists(List<Tuple<Gene, List<? extends GeneAnnotation>>> all) {
		Map<GeneAnnotation, Triplet<Double, List<Gene>, GeneAnnotation>> mergedSet = new HashMap<>();
		for (Tuple<Gene, List<? extends GeneAnnotation>> annotations : all) {
			for (GeneAnnotation annotation : annotations.b) {
				if (!mergedSet.containsKey(annotation)) {
					Triplet<Double, List<Gene>, GeneAnnotation> entry = new Triplet<>(0.0, new ArrayList<>(),
							annotation);
					mergedSet.put(annotation, entry);
				}
				Triplet<Double, List<Gene>, GeneAnnotation> entry = mergedSet.get(annotation);
				entry.second.add(annotations.a);
			}
		}

		List<Triplet<Double, List<Gene>, GeneAnnotation>> merged = new ArrayList<>();
		for (Triplet<Double, List<Gene>, GeneAnnotation> entry : mergedSet.values()) {
			entry.first = (double) entry.second.size() / all.size();
			merged.add(entry);
		}

		Collections.sort(merged, new Comparator<Triplet<Double, List<Gene>, GeneAnnotation>>() {
			@Override
			public int compare(Triplet<Double, List<Gene>, GeneAnnotation> o1,
					Triplet<Double, List<Gene>, GeneAnnotation> o2) {
				if (Math.abs(o1.first - o2.first) < 0.00001) {
					return o1.third.getName().compareTo(o2.third.getName());
				} else {
					return Double.compare(o2.first, o1.first);
				}
			}
		});

		return merged;
	}

	/**
	 * Returns the distinct parentless terms reached through is-a links; a term without is-a
	 * parents is its own root, and two paths to the same top term yield one root.
	 */
	private static List<GeneOntologyElement> getRoot(GeneOntologyElement ontology) {
		if (ontology.getRelations().size() == 0) {
			return Arrays.asList(ontology);
		} else {
			Set<GeneOntologyElement> elements = new HashSet<>();
			for (GeneOntologyElement ont : ontology.getRelations()) {
				elements.addAll(getRoot(ont));
			}
			return new ArrayList<>(elements);
		}
	}

	/**
	 * Length of the shortest is-a path to a parentless term: parents at depth 2 and 4 give 3. A
	 * depth already set is reused, so terms handled earlier in the loop are not walked again.
	 */
	private static int getDepth(GeneOntologyElement ontology) {
		if (ontology.getDepth() >= 0) {
			return ontology.getDepth();
		} else if (ontology.getRelations().size() == 0) {
			return 0;
		} else {
			int min = Integer.MAX_VALUE;
			for (GeneOntologyElement element : ontology.getRelations()) {
				min = Math.min(min, getDepth(element) + 1);
			}
			return min;
		}
	}

	/**
	 * Loads human genes, builds the ontology and annotates the genes, printing the time of each
	 * step.
	 */
	public static void main(String[] args) throws IOException {
		long start = System.currentTimeMillis();

		Species human = Species.getSpecies("Human");
		
		// Compile the gene list
		GenesGenome genes = GenesGenome.getSpeciesGenes(GenesFactory.Genesource.Ensembl, human, Human.Version.HG19.id, "");
		genes.loadDetails(false);

		System.out.println("Created genes in " + (System.currentTimeMillis() - start));
		start = System.currentTimeMillis();

		// Create GO
		GeneOntologyImpl ontology = new GeneOntologyImpl(human);

		System.out.println("Loaded ontology " + (System.currentTimeMillis() - start));
		start = System.currentTimeMillis();

		ontology.annotateGenes(genes.getAll());

		System.out.println("Annotated in " + (System.currentTimeMillis() - start));
	}

	@Override
	public List<GeneOntologyElement> getOntologies() {
		// Read-only view of the list built in the constructor.
		return Collections.unmodifiableList(ontologies);
	}

	@Override
	public GeneOntologyElement getOntology(String id) {
		// Linear scan rather than the id map: the primary id matches case-insensitively,
		// alternative ids only exactly; null when nothing matches.
		for (GeneOntologyElement ontology : ontologies) {
			if (ontology.getID().equalsIgnoreCase(id)) {
				return ontology;
			}

			for (String alternativeID : ontology.getAlternativeIDs()) {
				if (alternativeID.equals(id)) {
					return ontology;
				}
			}
		}

		return null;
	}
}
