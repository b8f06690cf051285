/*
 * Holds a list of regions and an IntervalNode tree built from it lazily: add only appends to the
 * list and clears inSync, and every query first calls build, which replaces the tree with a new
 * node over the whole list when out of sync. The list-taking constructor sorts its copy before
 * building, while build passes the list in its current order. currentSize reports the count at the
 * last build, and size reports the list length.
 */
package genetics.lib.algos;

import genetics.lib.data.roi.Region;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @param <G> the genes type
 */
public class RegionTree<G extends Region> {
	private IntervalNode<G> head;
	private List<G> genesList;
	private boolean inSync;
	/**
	 * Count of regions in the tree as last built; after an add and before the next query it is
	 * smaller than size().
	 */
	private int size;
	
	
	public RegionTree() {
		head = new IntervalNode<G>();
		genesList = new ArrayList<>();
		inSync = true;
		size = 0;
	}
	
	
	public RegionTree(List<? extends G> intervalList) {
		genesList = new ArrayList<>();
		genesList.addAll(intervalList);
		Collections.sort(genesList);
		head =  new IntervalNode<G> (genesList);
		inSync = true;
		size = genesList.size();
	}
	
	
	public List<G> get(int position){
		List<G> intervals = getIntervals(position);
		return(intervals);
	}
	
	
	public List<G> getIntervals(int position) {
		build();
		List<G> result = new ArrayList<>();

		head.stab(position, result);
		
		return(result);
	}
	
	
	public List<G> get(int start, int end) {
		List<G> intervals = getIntervals(start, end);
		return(intervals);
	}
	
	
	public boolean hasOverlapingRegion( int start, int end) {
		build();
		return(head.hasRegion(start, end));
	}
	
	
	public List<G> getIntervals( int start, int end) {
		build();
		return head.query(start, end);
	}
	
	
	public void add( G interval) {
		genesList.add(interval);
		inSync = false;
	}
	
	
	public boolean inSync() {
		return(inSync);
	}
	
	
	public void build() {
		if(!inSync) {
			head =  new IntervalNode<G> (genesList);		
			inSync = true;
			size = genesList.size();
		}
	}
	
	
	public int currentSize() {
		return(size);
	}
	
	
	public int size() {
		return(genesList.size());
	}
	
	
	public List<G> getAll() {
		// Returns the backing list itself, so changes made through it do not clear inSync and are
		// not seen by queries until a later add forces a rebuild.
		return(genesList);
	}
	
	
	@Override
	public String toString() {
		return(nodeString(head, 0));
	}
	
	
	private String  nodeString(  IntervalNode<G> node, int level) {
		if(node == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < level; i++) {
			sb.append("\t");
		}
		sb.append( node + "\n");
		sb.append( nodeString( node.getLeft(),  level + 1));
		sb.append( nodeString( node.getRight(),  level + 1));
		return(sb.toString());
	}

}
