package genetics.lib.algos.methylation;

import genetics.lib.data.alignments.AlignedRead;
import genetics.lib.data.reference.Reference;
import genetics.lib.tools.Utils;

/**
 * Methylation status of single bisulfite reads, counted the same way as in
 * {@link MethylationCalculator}: a C retained at a CpG of the reference is methylated, a T there is
 * unmethylated. Cytosines outside CpGs should always be converted, so a C retained there counts as
 * non CpG ("wrong") methylation.
 */
public class MethylationTools {

	/**
	 * Counts of one read
	 */
	public static class MethylationInfoBean {
		/** Number of CpG positions of the reference covered by the read */
		public int CpGPlaces = 0;
		/** CpG positions where the read shows a C */
		private int methylated = 0;
		/** Cytosines outside CpGs covered by the read */
		private int nonCpGPlaces = 0;
		/** Cytosines outside CpGs where the read shows a C */
		private int nonCpGMethylated = 0;

		/**
		 * @return Fraction (0 to 1) of the CpG positions that are methylated, 0 without any CpG
		 */
		public double getMethylationPercentage() {
			if (CpGPlaces == 0) {
				return 0;
			}
			return methylated / (double) CpGPlaces;
		}

		/**
		 * @return Fraction (0 to 1) of the cytosines outside CpGs that were not converted, 0
		 *         without any such cytosine
		 */
		public double getWrongMethylationPercentage() {
			if (nonCpGPlaces == 0) {
				return 0;
			}
			return nonCpGMethylated / (double) nonCpGPlaces;
		}
	}

	/**
	 * Compares a read with the reference and counts its methylated and unmethylated cytosines.
	 * 
	 * @param reference Reference the read was aligned to
	 * @param read Read to check
	 * @param reverse True if the read is shown for the reverse strand. The read is then
	 *            complemented and the G of a CpG (the C of the other strand) is checked.
	 * @return Counts of the read
	 */
	public static MethylationInfoBean getMethylationStatus(Reference reference, AlignedRead read,
			boolean reverse) {
		MethylationInfoBean bean = new MethylationInfoBean();
		byte[] sequence = read.getAlignedSequenceArray();
		if (sequence == null || sequence.length == 0) {
			return bean;
		}
		String bases = new String(sequence);
		if (reverse) {
			bases = Utils.complement(bases);
		}
		// one base of context on each side to recognise CpGs at the ends of the read
		int referenceStart = reference.getStart();
		int referenceEnd = referenceStart + reference.getLength();
		int from = Math.max(referenceStart, read.getStart() - 1);
		int to = Math.min(referenceEnd, read.getStart() + bases.length() + 1);
		if (from >= to) {
			return bean;
		}
		String referenceSequence = reference.getRandomSequence(from, to).toUpperCase();

		for (int i = 0; i < bases.length(); i++) {
			int index = read.getStart() + i - from;
			// the neighbour on both sides has to be known
			if (index < 1 || index >= referenceSequence.length() - 1) {
				continue;
			}
			char baseRead = bases.charAt(i);
			char baseReference = referenceSequence.charAt(index);
			boolean isCytosine;
			boolean isCpG;
			if (reverse) {
				isCytosine = baseReference == 'G';
				isCpG = isCytosine && referenceSequence.charAt(index - 1) == 'C';
			} else {
				isCytosine = baseReference == 'C';
				isCpG = isCytosine && referenceSequence.charAt(index + 1) == 'G';
			}
			if (!isCytosine) {
				continue;
			}
			if (isCpG) {
				// every covered CpG counts, as in the methylation calculator
				bean.CpGPlaces++;
				if (baseRead == 'C') {
					bean.methylated++;
				}
			} else if (baseRead == 'C' || baseRead == 'T') {
				// only a retained C or a converted T tells anything about the methylation
				bean.nonCpGPlaces++;
				if (baseRead == 'C') {
					bean.nonCpGMethylated++;
				}
			}
		}
		return bean;
	}
}
