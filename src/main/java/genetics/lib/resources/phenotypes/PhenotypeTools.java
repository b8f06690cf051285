/*
 * Static helpers: one counts how often each phenotype appears across several lists and returns
 * those frequencies sorted high to low; the other widens a gene list by the genes each one
 * directly interacts with.
 */
package genetics.lib.resources.phenotypes;

import genetics.lib.data.genes.Gene;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.math3.util.Pair;

/**
 * Util class for phenotypes
 *
 */
public class PhenotypeTools {

	/**
	 * Frequency is the count divided by the number of lists, e.g. a phenotype seen in 2 of 4 lists
	 * gives 0.5; a phenotype repeated within one list is counted each time, so the value can
	 * exceed 1. An empty outer list yields an empty result without dividing.
	 */
	public static List<Pair<Phenotype, Double>> mergeLists(List<List<Phenotype>> all) {
		Map<Phenotype, Integer> merged = new HashMap<Phenotype, Integer>();
		for (List<Phenotype> list : all) {
			for (Phenotype phenotype : list) {
				if (!merged.containsKey(phenotype))
					merged.put(phenotype, 0);
				Integer value = merged.get(phenotype);
				merged.put(phenotype, value + 1);
			}
		}
		List<Pair<Phenotype, Double>> result = new ArrayList<Pair<Phenotype, Double>>();
		for (Phenotype phenotype : merged.keySet()) {
			double frequency = (double) merged.get(phenotype) / (double) all.size();
			Pair<Phenotype, Double> pair = new Pair<Phenotype, Double>(phenotype, frequency);
			result.add(pair);
		}

		// Negating compareTo puts the highest frequency first; since the sort is stable, ties stay
		// in HashMap iteration order.
		Collections.sort(result, new Comparator<Pair<Phenotype, Double>>() {

			@Override
			public int compare(Pair<Phenotype, Double> arg0, Pair<Phenotype, Double> arg1) {
				return -arg0.getSecond().compareTo(arg1.getSecond());
			}
		});
		return result;
	}
	
	/**
	 * Get the neighbors of a gene (usually genes interacting directly)
	 * @param genes
	 * @param distance
	 * @return the neighbors of the genes
	 */
	public static List<Gene> getNeighbours(List<Gene> genes, int distance) {
		// Distance 0 returns the caller's own list; distance 1 merges each gene's interactions
		// through a set, dropping duplicates and losing order; a negative distance returns the
		// deduplicated input alone.
		if (distance == 0)
			return genes;
		Set<Gene> neighbours = new HashSet<Gene>();
		neighbours.addAll(genes);
		if (distance == 1) {
			for (Gene gene : genes)
				neighbours.addAll(gene.getInteractions());
		} else if (distance > 1)
			throw new UnsupportedOperationException();
		return new ArrayList<Gene>(neighbours);
	}
}
