/*
 * Stores data items against chromosome intervals, holding one RegionTree of RegionBean wrappers
 * per chromosome in a HashMap keyed by Chromosome, so lookups rely on its hashCode and equals.
 * addRegion creates a tree on first use, so chromosomes() is the number of distinct chromosomes
 * added since the last clear. Queries fetch the tree, collect the data of beans overlapping the
 * range, and give an empty list or false when the chromosome is absent.
 */
package genetics.lib.algos.genomicRegion;

import genetics.lib.algos.RegionTree;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.GenomicPosition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GenomicRegionStorageStrict<E> implements GenomicRegionStorage<E> {
	private Map<Chromosome,RegionTree<RegionBean<E>>> chromosomes = new HashMap<Chromosome,RegionTree<RegionBean<E>>>();
	@Override
	public List<E> getRegions(Chromosome chr, int position) {
		// A point query is the one-base range from position to position.
		return getRegions(chr, position, position);
	}

	@Override
	public List<E> getRegions(GenomicPosition position) {
		return getRegions(position.getChromosome(),position.getPosition());
	}

	@Override
	public List<E> getRegions(Chromosome chr, int start, int stop) {
		RegionTree<RegionBean<E>> tree = chromosomes.get(chr);
		List<E> results = new ArrayList<E>();
		if(tree!=null)for(RegionBean<E> temp: tree.get(start, stop)) {
			results.add(temp.data);
		}
		return results;
	}

	@Override
	public boolean hasRegion(Chromosome chr, int start, int stop) {
		RegionTree<RegionBean<E>> tree = chromosomes.get(chr);
		// Only a bean with the exact same start and stop counts, not one that merely overlaps the
		// range.
		if(tree!=null)for(RegionBean<E> temp: tree.get(start, stop)) {
			if(temp.getStart()==start&&temp.getStop()==stop)return true;
		}
		return false;
	}

	@Override
	public void addRegion(Chromosome chr, int start, int stop, E data) {
		if(!chromosomes.containsKey(chr))chromosomes.put(chr,new RegionTree<RegionBean<E>>());
		RegionTree<RegionBean<E>> tree = chromosomes.get(chr);
		tree.add(new RegionBean<E>(start,stop,data));
	}

	@Override
	public void clear() {
		chromosomes.clear();
	}

	@Override
	public int chromosomes() {
		return chromosomes.size();
	}

	@Override
	public Collection<E> getAllRegions() {
		List<E> all = new ArrayList<>();
		// Iteration follows HashMap order, so chromosomes are grouped in no guaranteed order.
		for(RegionTree<RegionBean<E>> chromosome: chromosomes.values()){
			for(RegionBean<E> bean: chromosome.getAll()){
				all.add(bean.data);
			}
		}
		return all;
	}

}
