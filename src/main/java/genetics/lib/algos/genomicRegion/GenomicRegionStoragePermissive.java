/*
 * Stores data items against intervals on chromosomes, keeping one RegionTree of RegionBean
 * wrappers per chromosome in a list of pairs that is searched linearly with equals. addRegion
 * creates a tree on first use, so chromosomes() counts only chromosomes that received at least one
 * region, and clear drops every tree. Each query finds the chromosome's tree, asks it for the
 * beans overlapping the range and copies their data into a new list; an unknown chromosome gives
 * an empty list or false.
 */
package genetics.lib.algos.genomicRegion;

import genetics.lib.algos.RegionTree;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.GenomicPosition;
import genetics.lib.tools.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GenomicRegionStoragePermissive<E> implements GenomicRegionStorage<E> {
	private List<Pair<Chromosome,RegionTree<RegionBean<E>>>> chromosomes = new ArrayList<Pair<Chromosome,RegionTree<RegionBean<E>>>>();
	/**
	 * Scans the pairs in insertion order and compares chromosomes with equals; returns null when
	 * the chromosome has no tree yet, a case each caller checks or prevents.
	 */
	private RegionTree<RegionBean<E>> getChromosome(Chromosome chromosome){
		for(Pair<Chromosome,RegionTree<RegionBean<E>>> temp : chromosomes) {
			if(temp.a.equals(chromosome))return temp.b;
		}
		return null;
	}
	@Override
	public List<E> getRegions(Chromosome chr, int position) {
		// A single position is queried as the one-base range from position to position.
		return getRegions(chr, position, position);
	}

	@Override
	public List<E> getRegions(GenomicPosition position) {
		return getRegions(position.getChromosome(),position.getPosition());
	}

	@Override
	public List<E> getRegions(Chromosome chr, int start, int stop) {
		RegionTree<RegionBean<E>> tree = getChromosome(chr);
		List<E> results = new ArrayList<E>();
		if(tree!=null)for(RegionBean<E> temp: tree.get(start, stop)) {
			results.add(temp.data);
		}
		return results;
	}

	@Override
	public boolean hasRegion(Chromosome chr, int start, int stop) {
		RegionTree<RegionBean<E>> tree = getChromosome(chr);
		// The tree returns every overlapping bean, so only one with exactly the same start and
		// stop counts; a stored region 10-50 does not satisfy a query for 20-30.
		if(tree!=null)for(RegionBean<E> temp: tree.get(start, stop)) {
			if(temp.getStart()==start&&temp.getStop()==stop)return true;
		}
		return false;
	}

	@Override
	public void addRegion(Chromosome chr, int start, int stop, E data) {
		// The tree is created before the second lookup, so that lookup cannot return null.
		if(getChromosome(chr)==null) {
			chromosomes.add(new Pair<Chromosome,RegionTree<RegionBean<E>>>(chr,new RegionTree<RegionBean<E>>()));
		}
		RegionTree<RegionBean<E>> tree = getChromosome(chr);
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
		for(Pair<Chromosome,RegionTree<RegionBean<E>>> chromosome: chromosomes){
			// Data comes out grouped by chromosome, in the order the chromosomes were first added.
			for(RegionBean<E> bean: chromosome.b.getAll()){
				all.add(bean.data);
			}
		}
		return all;
	}
}
