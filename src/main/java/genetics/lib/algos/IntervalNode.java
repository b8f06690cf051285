package genetics.lib.algos;

import genetics.lib.data.roi.Region;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Node of a centered interval tree. Each node keeps the regions that contain its center position;
 * regions ending before the center go to the left subtree and regions starting after it go to the
 * right subtree. Start and stop of a region are both inclusive, as in {@link Region}.
 * 
 * @param <G> the region type
 */
public class IntervalNode<G extends Region> {
	/** Position every region of this node contains */
	private int center;
	/** Regions containing the center, sorted by ascending start */
	private final List<G> byStart = new ArrayList<>();
	/** The same regions, sorted by descending stop */
	private final List<G> byStop = new ArrayList<>();
	private IntervalNode<G> left;
	private IntervalNode<G> right;

	/**
	 * Creates an empty node
	 */
	public IntervalNode() {
	}

	/**
	 * Builds the tree for the given regions. The list itself is not changed.
	 * 
	 * @param regions Regions to store in the tree
	 */
	public IntervalNode(List<G> regions) {
		if (regions.isEmpty()) {
			return;
		}
		// the median of all bounds as center keeps the tree balanced
		int[] bounds = new int[regions.size() * 2];
		int i = 0;
		for (G region : regions) {
			bounds[i++] = region.getStart();
			bounds[i++] = region.getStop();
		}
		Arrays.sort(bounds);
		center = bounds[bounds.length / 2];

		List<G> leftRegions = new ArrayList<>();
		List<G> rightRegions = new ArrayList<>();
		for (G region : regions) {
			if (region.getStop() < center) {
				leftRegions.add(region);
			} else if (region.getStart() > center) {
				rightRegions.add(region);
			} else {
				byStart.add(region);
				byStop.add(region);
			}
		}
		Collections.sort(byStart, new Comparator<G>() {
			@Override
			public int compare(G o1, G o2) {
				return Integer.compare(o1.getStart(), o2.getStart());
			}
		});
		Collections.sort(byStop, new Comparator<G>() {
			@Override
			public int compare(G o1, G o2) {
				return Integer.compare(o2.getStop(), o1.getStop());
			}
		});
		if (!leftRegions.isEmpty()) {
			left = new IntervalNode<G>(leftRegions);
		}
		if (!rightRegions.isEmpty()) {
			right = new IntervalNode<G>(rightRegions);
		}
	}

	/**
	 * Adds all regions containing the given position to the result
	 * 
	 * @param position Position to look up
	 * @param result List receiving the regions
	 */
	public void stab(int position, List<G> result) {
		if (position < center) {
			for (G region : byStart) {
				if (region.getStart() > position) {
					break;
				}
				result.add(region);
			}
			if (left != null) {
				left.stab(position, result);
			}
		} else if (position > center) {
			for (G region : byStop) {
				if (region.getStop() < position) {
					break;
				}
				result.add(region);
			}
			if (right != null) {
				right.stab(position, result);
			}
		} else {
			result.addAll(byStart);
		}
	}

	/**
	 * Returns all regions overlapping the range from start to end (both inclusive)
	 * 
	 * @param start First position of the range
	 * @param end Last position of the range
	 * @return Overlapping regions
	 */
	public List<G> query(int start, int end) {
		List<G> result = new ArrayList<>();
		query(start, end, result);
		return result;
	}

	private void query(int start, int end, List<G> result) {
		if (end < center) {
			for (G region : byStart) {
				if (region.getStart() > end) {
					break;
				}
				result.add(region);
			}
		} else if (start > center) {
			for (G region : byStop) {
				if (region.getStop() < start) {
					break;
				}
				result.add(region);
			}
		} else {
			result.addAll(byStart);
		}
		if (left != null && start < center) {
			left.query(start, end, result);
		}
		if (right != null && end > center) {
			right.query(start, end, result);
		}
	}

	/**
	 * Checks whether any region overlaps the range from start to end (both inclusive)
	 * 
	 * @param start First position of the range
	 * @param end Last position of the range
	 * @return True if at least one region overlaps the range
	 */
	public boolean hasRegion(int start, int end) {
		if (!byStart.isEmpty()) {
			if (end < center) {
				if (byStart.get(0).getStart() <= end) {
					return true;
				}
			} else if (start > center) {
				if (byStop.get(0).getStop() >= start) {
					return true;
				}
			} else {
				return true;
			}
		}
		if (left != null && start < center && left.hasRegion(start, end)) {
			return true;
		}
		return right != null && end > center && right.hasRegion(start, end);
	}

	/**
	 * @return Subtree with the regions ending before the center, or null
	 */
	public IntervalNode<G> getLeft() {
		return left;
	}

	/**
	 * @return Subtree with the regions starting after the center, or null
	 */
	public IntervalNode<G> getRight() {
		return right;
	}

	@Override
	public String toString() {
		return center + ": " + byStart;
	}
}
