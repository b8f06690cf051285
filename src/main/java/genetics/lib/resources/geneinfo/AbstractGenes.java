/*
 * Holds the genes of one chromosome in several orderings, built once in the constructor. A region
 * tree serves position queries and index access. Copies sorted by Entrez id and by
 * case-insensitive name serve binary-search lookups. getGeneById binary-searches genesList itself,
 * so that list must already be ordered by Ensembl id. Subclasses supply the genes through getGenes
 * and their own detail loading through loadDetails. On top of that, loadAllGeneDetails adds
 * phenotype, ontology, pathway and tissue-expression annotation once per instance, guarded by
 * flags.
 */
package genetics.lib.resources.geneinfo;

import genetics.lib.algos.RegionTree;
import genetics.lib.data.genes.Gene;
import genetics.lib.data.roi.Region;
import genetics.lib.resources.expression.ProteinExpressionFactory;
import genetics.lib.resources.expression.ProteinExpressionProvider;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.ontology.GeneOntology;
import genetics.lib.resources.ontology.GeneOntologyFactory;
import genetics.lib.resources.pathways.PathwaySource;
import genetics.lib.resources.pathways.PathwaySourceFactory;
import genetics.lib.resources.phenotypes.PhenotypeProvider;
import genetics.lib.resources.phenotypes.PhenotypeProviderFactory;
import genetics.lib.tools.Config;
import genetics.lib.tools.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Base implementation for class containing list of Genes
 */
public abstract class AbstractGenes implements Genes {

	protected final Chromosome chromosome;

	protected RegionTree<Gene> genesTree;

	protected List<Gene> genesList;

	protected final List<Gene> genesEntrezList;

	protected final List<Gene> geneNameList;

	/**
	 * Makes expression annotation happen at most once per instance, whether it starts from
	 * loadAllGeneDetails or from a direct call.
	 */
	private boolean tissueExpressionloaded = false;

	protected static final Comparator<Gene> ENTREZ_COMPARATOR = new Comparator<Gene>() {
		@Override
		public int compare(Gene o1, Gene o2) {
			return o1.getEntrezId() - o2.getEntrezId();
		}
	};

	/**
	 * Typed on Region so that a bare Region carrying only a name can serve as the search key in
	 * getGeneByName.
	 */
	protected static final Comparator<Region> NAME_COMPARATOR = new Comparator<Region>() {
		@Override
		public int compare(Region o1, Region o2) {
			return o1.getName().compareToIgnoreCase(o2.getName());
		}
	};

	protected static final Comparator<Gene> GENE_ID_COMPARATOR = new Comparator<Gene>() {
		@Override
		public int compare(Gene o1, Gene o2) {
			return o1.getEnsemblId().compareTo(o2.getEnsemblId());
		}
	};

	protected AbstractGenes(Chromosome chromosome) {
		this(chromosome, null);
	}

	/**
	 * getGenes is called here, before any subclass constructor body runs, so a subclass
	 * implementation cannot rely on its own instance fields being set.
	 */
	protected AbstractGenes(Chromosome chromosome, List<Gene> genes) {
		this.chromosome = chromosome;

		if (genes == null) {
			genesList = getGenes(chromosome);
		} else {
			genesList = genes;
		}

		// A null or empty result only logs a warning. It leaves an empty tree and list, so later
		// lookups return null or empty results instead of throwing.
		if (genesList == null || genesList.size() == 0) {
			Utils.warning("No gene data was loaded " + chromosome.getSpecies() + " " + chromosome.getName() + " "
					+ chromosome.getVersionName());
			this.genesTree = new RegionTree<Gene>();
			genesList = new ArrayList<Gene>();
		} else {
			this.genesTree = new RegionTree<Gene>(genesList);
		}

		// Sorting copies leaves genesList in its own order, which getGeneById depends on.
		genesEntrezList = new ArrayList<Gene>(genesList);
		Collections.sort(genesEntrezList, ENTREZ_COMPARATOR);

		geneNameList = new ArrayList<Gene>(genesList);
		Collections.sort(geneNameList, NAME_COMPARATOR);
	}

	/**
	 * Loads the genes of the given chromosome
	 * @param chromosome
	 * @return list of genes, may be null or empty
	 */
	protected abstract List<Gene> getGenes(Chromosome chromosome);

	@Override
	public Chromosome getChromosome() {
		return chromosome;
	}

	@Override
	public int getReferenceVersion() {
		return chromosome.getVersion();
	}

	@Override
	public int getSize() {
		return genesTree.size();
	}

	/**
	 * The index refers to the tree's ordering, not to genesList.
	 */
	@Override
	public Gene getGene(int index) {
		return genesTree.getAll().get(index);
	}

	@Override
	public List<Gene> getAll() {
		return genesTree.getAll();
	}

	@Override
	public List<Gene> getRegion(int start, int end) {
		return genesTree.getIntervals(start, end);
	}

	@Override
	public Gene getGeneByName(String name) {
		Region key = new Region(-1, -1, name);
		int index = Collections.binarySearch(geneNameList, key, NAME_COMPARATOR);
		if (index >= 0) {
			// Binary search may land on any of several equal names, so step back to the first one
			// before choosing among them.
			while (index > 0 && geneNameList.get(index - 1).getName().equalsIgnoreCase(name)) {
				index--;
			}
			Gene gene = geneNameList.get(index);

			// find best alternative
			while (++index < geneNameList.size() && geneNameList.get(index).getName().equalsIgnoreCase(name)) {
				Gene alternative = geneNameList.get(index);
				if (gene.isProteinCoding()
						&& (!alternative.isProteinCoding() || gene.getTranscripts() >= alternative.getTranscripts())) {
					continue;
				} else {
					gene = alternative;
				}
			}

			return gene;
		}
		return null;

	}

	@Override
	public Gene getGeneByEntrezId(int id) {
		Gene key = new Gene();
		key.setEntrezId(id);
		// If several genes share an Entrez id, whichever one the binary search hits is returned.
		int index = Collections.binarySearch(genesEntrezList, key, ENTREZ_COMPARATOR);

		if (index >= 0) {
			return genesEntrezList.get(index);
		}
		return null;
	}

	@Override
	public Gene getGeneById(String geneId) {
		// The key is built only for its Ensembl id; the other fields do not affect the comparison.
		Gene key = new Gene(GenesFactory.Genesource.Manual, chromosome, geneId, "", 0, 0);
		int index = Collections.binarySearch(genesList, key, GENE_ID_COMPARATOR);

		if (index >= 0) {
			return genesList.get(index);
		}
		return null;
	}

	@Override
	public void loadAllGeneDetails() {
		loadAllGeneDetails(false);
	}

	private boolean loadedDetails = false;

	@Override
	public void loadAllGeneDetails(boolean fast) {
		// Subclass details are loaded on every call; the shared annotations below run only the
		// first time.
		loadDetails(fast);

		if (!loadedDetails) {
			PhenotypeProvider phenotypes = PhenotypeProviderFactory.getPhenotypeProvider(Config.PHENOTYPE_PROVIDER,
					chromosome.getSpecies(), chromosome.getVersion());

			if (phenotypes != null) {
				for (Gene gene : genesList) {
					phenotypes.annotateGene(gene);
				}
			}

			GeneOntology ontology = GeneOntologyFactory.getGeneOntology(chromosome.getSpecies());
			ontology.annotateGenes(genesList);

			PathwaySource pathway = PathwaySourceFactory.createPathway(chromosome.getSpecies(),
					chromosome.getVersion());
			pathway.annotateGenes(genesList);

			// An expression load failure is printed and swallowed, and loadedDetails is still set.
			// A retry then needs a direct loadTissueExpressions call, since that flag stays unset
			// after a throw.
			try {
				loadTissueExpressions(Config.PROTEIN_EXPRESSION_PROVIDER);
			} catch (IOException e) {
				e.printStackTrace();
			}

			loadedDetails = true;
		}
	}

	@Override
	public void loadTissueExpressions(ProteinExpressionFactory.Provider source) throws IOException {
		// The flag is also set when no provider exists, so a missing provider is not requested
		// again.
		if (!tissueExpressionloaded) {
			ProteinExpressionProvider provider = ProteinExpressionFactory.getProteinExpressionProvider(
					chromosome.getSpecies(), source);
			if (provider != null) {
				provider.annotateGenes(genesList);
			}
			tissueExpressionloaded = true;
		}
	}

	protected abstract void loadDetails(boolean fast);

}
