package genetics.lib.data.alignments;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * Base calls of all reads at one position of a pileup, counted per base type and direction.
 * 
 * Base types: A = 0, C = 1, T = 2, G = 3, deletion = 4, other (N) = 5, insertion = 6. Directions:
 * 0 = both, 1 = forward, 2 = reverse. Qualities are summed probabilities of the calls being right.
 * Insertions (type 6) are counted on the base they follow, so they are not part of the coverage.
 * Deletions and insertions are also kept by length and by inserted sequence.
 */
public class Quality {
	/**
	 * Reads supporting one deletion length or one inserted sequence.
	 */
	public static class Feature {
		/** Number of forward reads */
		public int forward;
		/** Number of reverse reads */
		public int backward;
		/** Summed quality of all reads */
		public double quality;
	}

	private static final int TYPES = 7;

	/** Types 0 to 5 are bases read at this position and make up the coverage */
	private static final int COVERAGE_TYPES = 6;

	private final int[] forwardBases = new int[TYPES];
	private final int[] backwardBases = new int[TYPES];
	private final double[] forwardQuality = new double[TYPES];
	private final double[] backwardQuality = new double[TYPES];

	/** Created on the first deletion or insertion, as most positions have none */
	private Map<Integer, Feature> deletions;
	private Map<String, Feature> inserts;

	/**
	 * Counts one read of the given type and adds its quality.
	 * 
	 * @param type base type
	 * @param direction 1 forward, 2 reverse
	 * @param quality probability of the call
	 */
	public void addOneBase(int type, int direction, double quality) {
		addToBase(type, direction, 1);
		addToQuality(type, direction, quality);
	}

	/**
	 * @param type base type
	 * @param direction 1 forward, 2 reverse
	 * @param count number of reads to add
	 */
	public void addToBase(int type, int direction, int count) {
		if (direction == 2) {
			backwardBases[type] += count;
		} else {
			forwardBases[type] += count;
		}
	}

	/**
	 * @param type base type
	 * @param direction 1 forward, 2 reverse
	 * @param quality quality to add
	 */
	public void addToQuality(int type, int direction, double quality) {
		if (direction == 2) {
			backwardQuality[type] += quality;
		} else {
			forwardQuality[type] += quality;
		}
	}

	/**
	 * @param type base type
	 * @param direction 0 both, 1 forward, 2 reverse
	 * @return number of reads with this base type
	 */
	public int getBase(int type, int direction) {
		switch (direction) {
			case 1:
				return forwardBases[type];
			case 2:
				return backwardBases[type];
			default:
				return forwardBases[type] + backwardBases[type];
		}
	}

	/**
	 * @param type base type
	 * @param direction 0 both, 1 forward, 2 reverse
	 * @return summed quality of the reads with this base type
	 */
	public double getQuality(int type, int direction) {
		switch (direction) {
			case 1:
				return forwardQuality[type];
			case 2:
				return backwardQuality[type];
			default:
				return forwardQuality[type] + backwardQuality[type];
		}
	}

	/**
	 * @param direction 0 both, 1 forward, 2 reverse
	 * @return number of reads covering the position, deletions and N included
	 */
	public int getCoverage(int direction) {
		int coverage = 0;
		for (int type = 0; type < COVERAGE_TYPES; type++) {
			coverage += getBase(type, direction);
		}
		return coverage;
	}

	/**
	 * @return summed quality of all reads making up the coverage
	 */
	public double getTotalQuality() {
		double quality = 0;
		for (int type = 0; type < COVERAGE_TYPES; type++) {
			quality += getQuality(type, 0);
		}
		return quality;
	}

	/**
	 * Counts a deletion starting after this position.
	 * 
	 * @param length number of deleted bases
	 * @param quality quality of the read
	 * @param forward direction of the read
	 */
	public void addDeletion(int length, double quality, boolean forward) {
		if (deletions == null) {
			deletions = new TreeMap<Integer, Feature>();
		}
		addFeature(deletions, length, quality, forward);
	}

	/**
	 * Counts an insertion following this position.
	 * 
	 * @param insert inserted bases
	 * @param quality quality of the read
	 * @param forward direction of the read
	 */
	public void addInsert(String insert, double quality, boolean forward) {
		if (inserts == null) {
			inserts = new TreeMap<String, Feature>();
		}
		addFeature(inserts, insert, quality, forward);
	}

	private static <K> void addFeature(Map<K, Feature> features, K key, double quality, boolean forward) {
		Feature feature = features.get(key);
		if (feature == null) {
			feature = new Feature();
			features.put(key, feature);
		}
		if (forward) {
			feature.forward++;
		} else {
			feature.backward++;
		}
		feature.quality += quality;
	}

	/**
	 * @return deletions by their length, ordered by length
	 */
	public Map<Integer, Feature> getDeletions() {
		if (deletions == null) {
			return Collections.emptyMap();
		}
		return deletions;
	}

	/**
	 * @param minLength shortest deletion length counted, so 1 counts every deletion once
	 * @param direction 0 both, 1 forward, 2 reverse
	 * @return number of reads with a deletion of at least minLength bases
	 */
	public int getDeletions(int minLength, int direction) {
		int count = 0;
		for (Map.Entry<Integer, Feature> entry : getDeletions().entrySet()) {
			if (entry.getKey() < minLength) {
				continue;
			}
			Feature deletion = entry.getValue();
			switch (direction) {
				case 1:
					count += deletion.forward;
					break;
				case 2:
					count += deletion.backward;
					break;
				default:
					count += deletion.forward + deletion.backward;
			}
		}
		return count;
	}

	/**
	 * @return insertions by their inserted bases, ordered by sequence
	 */
	public Map<String, Feature> getInserts() {
		if (inserts == null) {
			return Collections.emptyMap();
		}
		return inserts;
	}
}
