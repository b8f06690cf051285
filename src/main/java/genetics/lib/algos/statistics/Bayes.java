package genetics.lib.algos.statistics;

import genetics.lib.data.alignments.Quality;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Bayesian genotype calling on the base counts of one position. Each of the ten diploid genotypes
 * of A, C, G and T gets the likelihood of the observed bases, weighted with a prior favouring the
 * reference, and the posteriors are normalised to sum up to one.
 */
public class Bayes {
	/** Bases forming the genotypes */
	private static final char[] BASES = { 'A', 'C', 'G', 'T' };
	/** Base types as counted in {@link Quality}: A = 0, C = 1, T = 2, G = 3 */
	private static final int[] TYPES = { 0, 1, 3, 2 };
	/** Expected rate of heterozygous differences to the reference */
	private static final double HETEROZYGOSITY = 0.001;
	/** Error rates are kept in this range so that no base call is taken as certain */
	private static final double MIN_ERROR = 1e-4;
	private static final double MAX_ERROR = 0.75;

	/**
	 * Returns the genotypes whose posterior probability reaches the given minimum, most probable
	 * first. Each genotype is given by its two alleles, e.g. "AG"; a genotype containing the
	 * reference base starts with it.
	 * 
	 * @param q Base counts of the position
	 * @param minProbability Minimal posterior probability of a genotype
	 * @param referenceBase Base of the reference at this position
	 * @return Probable genotypes, empty if none reaches the minimum
	 */
	public static List<String> getProbableGenotypes(Quality q, double minProbability, char referenceBase) {
		referenceBase = Character.toUpperCase(referenceBase);
		// average error rate of the calls of each base
		final int[] counts = new int[BASES.length];
		final double[] errors = new double[BASES.length];
		for (int i = 0; i < BASES.length; i++) {
			counts[i] = q.getBase(TYPES[i], 0);
			double error = MIN_ERROR;
			if (counts[i] > 0) {
				error = 1 - q.getQuality(TYPES[i], 0) / counts[i];
			}
			errors[i] = Math.min(MAX_ERROR, Math.max(MIN_ERROR, error));
		}

		final List<String> genotypes = new ArrayList<>();
		final List<Double> logPosteriors = new ArrayList<>();
		double maxLog = Double.NEGATIVE_INFINITY;
		for (int a = 0; a < BASES.length; a++) {
			for (int b = a; b < BASES.length; b++) {
				double log = Math.log(getPrior(BASES[a], BASES[b], referenceBase));
				for (int observed = 0; observed < BASES.length; observed++) {
					if (counts[observed] == 0) {
						continue;
					}
					final double likelihood = (getBaseProbability(observed, a, errors[observed])
							+ getBaseProbability(observed, b, errors[observed])) / 2;
					log += counts[observed] * Math.log(likelihood);
				}
				String genotype = "" + BASES[a] + BASES[b];
				if (BASES[b] == referenceBase && BASES[a] != referenceBase) {
					genotype = "" + BASES[b] + BASES[a];
				}
				genotypes.add(genotype);
				logPosteriors.add(log);
				maxLog = Math.max(maxLog, log);
			}
		}

		// normalise in log space to avoid underflow at high coverage
		double sum = 0;
		final double[] posteriors = new double[genotypes.size()];
		for (int i = 0; i < posteriors.length; i++) {
			posteriors[i] = Math.exp(logPosteriors.get(i) - maxLog);
			sum += posteriors[i];
		}
		final List<Integer> accepted = new ArrayList<>();
		for (int i = 0; i < posteriors.length; i++) {
			posteriors[i] /= sum;
			if (posteriors[i] >= minProbability) {
				accepted.add(i);
			}
		}
		Collections.sort(accepted, new Comparator<Integer>() {
			@Override
			public int compare(Integer o1, Integer o2) {
				return Double.compare(posteriors[o2], posteriors[o1]);
			}
		});
		final List<String> result = new ArrayList<>();
		for (int index : accepted) {
			result.add(genotypes.get(index));
		}
		return result;
	}

	/**
	 * @return Probability to observe the base with index observed if the true base has index
	 *         allele, given the error rate of the call
	 */
	private static double getBaseProbability(int observed, int allele, double error) {
		if (observed == allele) {
			return 1 - error;
		}
		return error / 3;
	}

	/**
	 * Prior of a genotype: heterozygous with the reference at the heterozygosity rate, homozygous
	 * alternative at half of it, two alternative alleles at its square and the rest for the
	 * homozygous reference. Without a known reference base all genotypes are equally likely.
	 */
	private static double getPrior(char alleleA, char alleleB, char referenceBase) {
		final boolean knownReference = referenceBase == 'A' || referenceBase == 'C'
				|| referenceBase == 'G' || referenceBase == 'T';
		if (!knownReference) {
			return 0.1;
		}
		final boolean refA = alleleA == referenceBase;
		final boolean refB = alleleB == referenceBase;
		if (refA && refB) {
			// three heterozygous, three homozygous alternative and three double alternative
			// genotypes share the remaining probability
			return 1 - 3 * HETEROZYGOSITY - 3 * HETEROZYGOSITY / 2 - 3 * HETEROZYGOSITY * HETEROZYGOSITY;
		} else if (refA || refB) {
			return HETEROZYGOSITY;
		} else if (alleleA == alleleB) {
			return HETEROZYGOSITY / 2;
		}
		return HETEROZYGOSITY * HETEROZYGOSITY;
	}
}
