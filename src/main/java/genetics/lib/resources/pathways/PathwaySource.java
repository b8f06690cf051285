package genetics.lib.resources.pathways;

import genetics.lib.data.genes.Gene;
import genetics.lib.resources.geneinfo.GenesFactory;
import genetics.lib.resources.genome.Chromosome;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Source of information about biological pathways.
 * Also, allows connection between pathways and genes.
 * 
 */
public abstract class PathwaySource {
	
	/** Comparator to compare using entrez id, used when the pathway gene has no names */
	private static final Comparator<Gene> ENTREZ_COMPARATOR = new Comparator<Gene>() {
		@Override
		public int compare(Gene first, Gene second) {
			// Relies on Entrez ids being small enough that their difference does not overflow int.
			return first.getEntrezId() - second.getEntrezId(); 
		}
	};
	
	/** Comparator to compare using gene name, this is the first search step */
	private static final Comparator<Gene> NAME_COMPARATOR = new Comparator<Gene>() {
		@Override
		public int compare(Gene first, Gene second) {
			return first.getName().compareToIgnoreCase(second.getName());
		}
	};
	
	/** Comparator to compare using id, used if gene name comparison failed */
	private static final Comparator<Gene> ID_COMPARATOR = new Comparator<Gene>() {
		@Override
		public int compare(Gene first, Gene second) {
			return first.getID().compareToIgnoreCase(second.getID());
		}
	};
	
	/**
	 * List of genome pathways.
	 */
	public abstract List<Pathway> getPathways();
	
	/**
	 * Source name.
	 */
	public abstract String getName();
	
	/**
	 * Annotate gene with pathway information.
	 */
	public void annotateGenes(List<Gene> genes) {
		// Per pathway gene, each name is tried first against gene names and then against gene IDs,
		// both ignoring case, and the search stops at the first hit. The Entrez id is used only
		// when the gene has no names.
		long start = System.currentTimeMillis();

		//create sorted clone of genes
		List<Gene> entrezList = new ArrayList<>(genes);
		// Each list is sorted with the same comparator later passed to binarySearch; a mismatch
		// would make the search results undefined.
		Collections.sort(entrezList, ENTREZ_COMPARATOR);
		List<Gene> nameList = new ArrayList<>(genes);
		Collections.sort(nameList, NAME_COMPARATOR);
		List<Gene> idList = new ArrayList<>(genes);
		Collections.sort(idList, ID_COMPARATOR);
		// Maps a lookup name to its matched gene, or to FAKE_GENE when both searches failed, so
		// each name is searched only once across all pathways.
		Map<String, Gene> geneNameCache = new HashMap<>();
		Gene FAKE_GENE = new Gene(GenesFactory.Genesource.Manual, Chromosome.FAKE_CHROMOSOME, "", "", -1, -1);

		int genesCount = 0;
		int missedGene = 0;
		for (Pathway pathway : getPathways()) {
				
			for (Pathway.PathwayGene pathwayGene : pathway.getGenes()) {
				Gene gene = null;
				for (String name : pathwayGene.names) {
				//search by gene name and gene ID
					Gene cachedGene = geneNameCache.get(name);
					if (cachedGene == null) {
						Gene tempGene = new Gene(GenesFactory.Genesource.Manual, Chromosome.FAKE_CHROMOSOME, "", name, -1, -1);
						int index = -1;
						index = Collections.binarySearch(nameList, tempGene, NAME_COMPARATOR);
						if (index >= 0) {
							gene = nameList.get(index);
							geneNameCache.put(name, gene);
						} else {
							//search by gene ID
							tempGene = new Gene(GenesFactory.Genesource.Manual, Chromosome.FAKE_CHROMOSOME, "", name, -1, -1);
							index = -1;
							index = Collections.binarySearch(idList, tempGene, ID_COMPARATOR);
							if (index >= 0) {
								gene = idList.get(index);
								geneNameCache.put(name, gene);
							} else {
								geneNameCache.put(name, FAKE_GENE); //indicate the gene was not found
							}
						}
					} else {
						// Identity check against the sentinel. A cached miss leaves gene null and
						// moves on to the next name.
						if (cachedGene != FAKE_GENE) {
							gene = cachedGene;
						}
					}
					if (gene != null) {
						break;
					}
				}

				//if gene was not found, try to search by entrez id
				if (gene == null && pathwayGene.names.size() == 0) {
					Gene tempGene = new Gene(GenesFactory.Genesource.Manual, Chromosome.FAKE_CHROMOSOME, "", "", -1, -1);
					tempGene.setEntrezId(pathwayGene.id);
					int index = -1;						
					if (pathwayGene.id >= 0) {
						index = Collections.binarySearch(entrezList, tempGene, ENTREZ_COMPARATOR);
					}
					if (index >= 0) {
						gene = entrezList.get(index);
					}
				}
				
				// genesCount counts matches, not distinct genes: a gene found in three pathways
				// adds 3.
				if (gene != null) {
					gene.addPathway(pathway);
					genesCount++;
				} else {
					missedGene++;
				}
			}
		}
		
		System.out.println("Annotated pathways in " + (System.currentTimeMillis() - start) + " ms, genes: " + genesCount + ", cache size: " + (geneNameCache.size()) + " missed " + missedGene );
	}
	
	
}
