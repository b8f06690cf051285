/*
 * Builds an undirected gene interaction graph from an InteractomeReader and answers neighbour
 * queries on it. The constructor drains the reader once, indexes each interaction under both of
 * its genes, optionally keeps a capped number per gene, and stores for each gene the set of genes
 * at the other end. Queries return fresh lists copied from that map. annotateGenes then maps
 * interactome genes onto a GenesGenome and links the matching Gene objects pairwise, recording
 * counts that the two getters read back.
 */
package genetics.lib.resources.interactome;

import genetics.lib.data.genes.Gene;
import genetics.lib.resources.geneinfo.GenesFactory;
import genetics.lib.resources.geneinfo.GenesGenome;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.genome.species.Human;
import genetics.lib.resources.interactome.data.Interaction;
import genetics.lib.resources.interactome.data.InteractomeGene;
import genetics.lib.resources.interactome.readers.rna.AlggenReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Interactome {

	/**
	 * Adjacency map from each gene to its partner genes; only load writes to it, once, during
	 * construction.
	 */
	private final HashMap<InteractomeGene,Set<InteractomeGene>> neighbours;
	/**
	 * Counts from the latest annotateGenes call; both stay 0 until it runs.
	 */
	private int annotated;
	private int discarded;
	
	public Interactome(InteractomeReader source, int topPicks) throws IOException {
		this.neighbours = new HashMap<>();
		load(source, topPicks);
	}
	
	private void load(InteractomeReader source, int topPicks) throws IOException {
		final HashMap<InteractomeGene,Set<Interaction>> neighbours = new HashMap<InteractomeGene,Set<Interaction>>();
		try {
			while(source.hasNext()) {
				final Interaction interaction = source.next();
				addInteraction(neighbours,interaction,interaction.getA());
				addInteraction(neighbours,interaction,interaction.getB());
			}
		} finally {
			// The reader is closed even when reading throws, and the exception still propagates to
			// the caller.
			source.close();
		}
		for(final InteractomeGene gene:neighbours.keySet()) {
			final Set<Interaction> interactions = neighbours.get(gene);
			// A negative topPicks disables the cap. Sorting uses Interaction's natural order and
			// removes from the front, so the last topPicks entries survive: with five interactions
			// and topPicks 3, the two lowest are dropped. The cap is applied per gene, so A can
			// keep an edge to B while B's capped set no longer lists A.
			if(topPicks >= 0 && interactions.size() > topPicks) {
				final List<Interaction> raw = new ArrayList<Interaction>(interactions);
				Collections.sort(raw);
				while(raw.size() > topPicks) {
					raw.remove(0);
				}
				interactions.clear();
				interactions.addAll(raw);
			}
			final Set<InteractomeGene> filtered = new HashSet<InteractomeGene>();
			for(final Interaction interaction:interactions) {
				// The partner is whichever end is not this gene; for a self-interaction both ends
				// match, so the gene lists itself.
				if(interaction.getA().equals(gene)) {
					filtered.add(interaction.getB());
				} else {
					filtered.add(interaction.getA());
				}
			}
			this.neighbours.put(gene,filtered);
		}
	}
	
	private void addInteraction(HashMap<InteractomeGene,Set<Interaction>> neighbours, Interaction interaction, InteractomeGene gene) {
		Set<Interaction> set = neighbours.get(gene);
		if(set == null) {
			set = new HashSet<Interaction>();
			neighbours.put(gene, set);
		}
		set.add(interaction);
	}
	
	/**
	 * Linear case-insensitive scan; if several genes share a name, the first in HashMap iteration
	 * order wins, and that order is unspecified.
	 */
	private InteractomeGene getGeneByName(String name) {
		for(final InteractomeGene gene:getGenes()) {
			if(gene.getGeneName().equalsIgnoreCase(name)) {
				return gene;
			}
		}
		return null;
	}
	
	/**
	 * Breadth expansion: level 1 holds direct neighbours, each further level the neighbours of the
	 * previous one, and the union of all levels is returned without duplicates. A level of 1 or
	 * below gives only direct neighbours. From level 2 on the start gene itself can appear: with
	 * A–B and B–C, level 2 from A yields A, B and C. An unknown name gives an empty immutable
	 * list.
	 */
	public List<InteractomeGene> getGeneInteractions(String geneName, int level) {
		final InteractomeGene gene = getGeneByName(geneName);
		if(gene == null) {
			return Collections.emptyList();			
		}
		final List<List<InteractomeGene>> levels = new ArrayList<List<InteractomeGene>>();
		levels.add(getGeneNeighbours(gene));
		for(int i = 1; i < level; i++) {
			final List<InteractomeGene> previous = levels.get(i - 1);
			final Set<InteractomeGene> currentLevel = new HashSet<InteractomeGene>();
			for(final InteractomeGene geneA:previous) {
				final List<InteractomeGene> temp = getGeneNeighbours(geneA);
				currentLevel.addAll(temp);
			}
			levels.add(new ArrayList<InteractomeGene>(currentLevel));
		}
		final Set<InteractomeGene> all = new HashSet<InteractomeGene>();
		for(final List<InteractomeGene> levelTemp:levels) {
			all.addAll(levelTemp);
		}
		return new ArrayList<InteractomeGene>(all);
	}
	
	/**
	 * An unknown gene gets an immutable empty list; a known one gets a copy the caller may change
	 * without touching the graph.
	 */
	public List<InteractomeGene> getGeneNeighbours(InteractomeGene gene) {
		final Set<InteractomeGene> temp = neighbours.get(gene);
		if(temp == null) {
			return Collections.emptyList();
		} else {
			return new ArrayList<InteractomeGene>(temp);
		}
	}
	
	public List<InteractomeGene> getGenes() {
		return new ArrayList<InteractomeGene>(neighbours.keySet());
	}
	
	/**
	 * Returns the largest neighbour count, and 0 when there are no genes.
	 */
	public int getHighestNeighbourCount() {
		int max = 0;
		for(final InteractomeGene gene:getGenes()) {
			final int neighbours = getGeneNeighbours(gene).size();
			if(max < neighbours) {
				max = neighbours;
			}
		}
		return max;
	}
	
	public int getAverageNeighbours() {
		final List<InteractomeGene> genes = getGenes();
		if(genes.size() == 0) {
			return 0;
		}
		// The sum is kept in a long, and the division truncates, so 7 neighbours over 3 genes
		// gives 2.
		long total = 0;
		for(final InteractomeGene gene:genes) {
			total += getGeneNeighbours(gene).size();
		}
		return (int) (total / genes.size());
	}
	
	/**
	 * An Entrez id of -1 means none is set; the gene id is then tried, then the gene name, both
	 * looked up as names on FAKE_CHROMOSOME.
	 */
	private Gene getGene(GenesGenome genes, InteractomeGene gene) {
		if(gene.getEntrezID() == -1) {
			if(gene.getGeneId() != null && !gene.getGeneId().isEmpty()) {
				return genes.getGeneByName(Chromosome.FAKE_CHROMOSOME, gene.getGeneId());
			} else if(gene.getGeneName() != null && !gene.getGeneName().isEmpty()) {
				return genes.getGeneByName(Chromosome.FAKE_CHROMOSOME, gene.getGeneName());
			} else {
				return null;
			}
		} else {
			return genes.getGeneByEntrezId(gene.getEntrezID());
		}
	}
	
	public void annotateGenes(GenesGenome genes) {
		final long start = System.currentTimeMillis();
		annotated = 0;
		discarded = 0;
		// Clearing first makes repeated calls replace earlier links instead of adding to them,
		// including on genes this interactome never touches.
		for(final Gene gene:genes.getAll()) {
			gene.getInteractions().clear();
		}
		for(final InteractomeGene gene:getGenes()) {
			Gene geneA = getGene(genes, gene);
			// Retries by gene name when the Entrez or gene-id lookup found nothing.
			if(geneA == null) {
				geneA = genes.getGeneByName(Chromosome.FAKE_CHROMOSOME,gene.getGeneName());
			}
			if(geneA != null) {
				final List<InteractomeGene> neighbours = getGeneNeighbours(gene);
				for(final InteractomeGene neighbour:neighbours) {
					Gene geneB = getGene(genes, neighbour);
					if(geneB == null) {
						geneB = genes.getGeneByName(Chromosome.FAKE_CHROMOSOME,neighbour.getGeneName());
					}
					if(geneB != null) {
						// Links are added in both directions, and an edge is usually visited from
						// both ends, so a pair can reach addInteraction more than once; annotated
						// counts visits, not distinct pairs.
						geneA.addInteraction(geneB);
						geneB.addInteraction(geneA);
						annotated++;
					} else {
						discarded++;
					}
				}
			} else {
				// An unmatched source gene counts as a single discard, however many neighbours it
				// has.
				discarded++;
			}
		}
		System.out.println("Annotated " + annotated + " gene interactions (discarded " + discarded + ") in " + (System.currentTimeMillis() - start) + " ms");
	}
	
	public int getAnnotatedInteractions() {
		return annotated;
	}
	
	public int getDiscardedInteractions() {
		return discarded;
	}
	
	/**
	 * Demo run: caps each gene at 20 partners, prints neighbour statistics, then prints the
	 * partners of one gene whose gene id equals TP53 ignoring case.
	 */
	public static void main(String[] args) throws IOException {
		System.out.println("Start");
		final Interactome inter = InteractomeFactory.createInteractome(InteractomeFactory.InteractomeType.Alggen,AlggenReader.DATA_SOURCE,Species.getSpecies("Human"),Human.Version.HG19.id,20,0.0);
		System.out.println("Max neighbours " + inter.getHighestNeighbourCount());
		System.out.println("Avg neighbours " + inter.getAverageNeighbours());
		
		final GenesGenome genome = GenesGenome.getSpeciesGenes(GenesFactory.Genesource.Ensembl, new Human(), Human.Version.HG19.id, "");
		inter.annotateGenes(genome);
		Gene targetGene = genome.getGeneByName(Chromosome.FAKE_CHROMOSOME,"MIR27B");
		System.out.println(targetGene.getName() + " interactions " + targetGene.getInteractionsCount());
		
		final List<InteractomeGene> interactions = inter.getGeneInteractions(targetGene.getName(), 1);
		for(final InteractomeGene interaction:interactions) {
			if(interaction.getGeneId().equalsIgnoreCase("TP53")) {
				System.out.println(interaction.getGeneName());
			}
		}
	}
}
