package genetics.apps.framework.data.external.quality;

import genetics.apps.framework.data.internal.interfaces.tasks.QualityChecker;
import genetics.lib.data.sequences.RawDataReaderFactory;
import genetics.lib.data.sequences.fastq.FastqRecord;
import genetics.lib.data.sequences.fastq.RawDataReader;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Quality characteristics of a raw read file: read lengths, base and quality distributions per
 * position, GC and N content and KMers overrepresented at the start and end of the reads. The
 * values are available after check.
 */
public class RawDataReaderQualityChecker implements QualityChecker {

	/**
	 * Length of the KMers counted at the start and end of the reads.
	 */
	public static final int KMER_LENGTH = 5;
	/**
	 * A KMer is overrepresented when it is this many times more frequent than the 1 in 4^5 a
	 * random sequence gives, i.e. in more than about 1% of the reads.
	 */
	public static final double KMER_OVERREPRESENTATION = 10.0;
	/**
	 * Offset of the quality characters of FASTQ files (Sanger, phred + 33).
	 */
	private static final int QUALITY_OFFSET = 33;

	/**
	 * KMer found at the start or end of reads, with the share of reads that have it there.
	 */
	public static class KMer {
		private static final DecimalFormat DF = new DecimalFormat("##.##");

		private final String sequence;
		private final long count;
		private final double fraction;

		public KMer(String sequence, long count, double fraction) {
			this.sequence = sequence;
			this.count = count;
			this.fraction = fraction;
		}

		public String getSequence() {
			return sequence;
		}

		public long getCount() {
			return count;
		}

		/**
		 * @return share of the reads, from 0 to 1
		 */
		public double getFraction() {
			return fraction;
		}

		/**
		 * E.g. "AGATC 12.5% (1250 reads)".
		 */
		@Override
		public String toString() {
			return sequence + " " + DF.format(fraction * 100) + "% (" + count + " reads)";
		}
	}

	private final File rawData;

	private long sequences = 0;
	private int maxLength = 0;
	private int[] lengths = new int[0];
	private final int[] gcContent = new int[101];
	private int[] qualities = new int[0];
	/**
	 * Per read position: counts of A, C, T, G and N, summed base quality and bases with a quality.
	 */
	private long[][] bases = new long[5][0];
	private double[] qualitySum = new double[0];
	private long[] qualityBases = new long[0];
	private KMer[] startingKMers = new KMer[0];
	private KMer[] endingKMers = new KMer[0];

	/**
	 * @param rawData FASTQ, SFF or BAM file with the reads
	 */
	public RawDataReaderQualityChecker(File rawData) {
		this.rawData = rawData;
	}

	/**
	 * Reads the whole file and gathers the values.
	 * 
	 * @throws IOException if the file cannot be read or its format is not known
	 */
	public void check() throws IOException {
		RawDataReader reader = RawDataReaderFactory.createReader(rawData, null);
		if (reader == null) throw new IOException("Unknown raw data format " + rawData.getName());
		Map<String, Long> starts = new HashMap<>();
		Map<String, Long> ends = new HashMap<>();
		try {
			while (reader.hasNext()) {
				FastqRecord record = reader.next();
				String read = record.getRead();
				if (read == null) continue;
				read = read.toUpperCase();
				addRead(read, record.getQuality());
				if (read.length() >= KMER_LENGTH) {
					starts.merge(read.substring(0, KMER_LENGTH), 1L, Long::sum);
					ends.merge(read.substring(read.length() - KMER_LENGTH), 1L, Long::sum);
				}
			}
		} finally {
			reader.close();
		}
		startingKMers = getOverrepresented(starts);
		endingKMers = getOverrepresented(ends);
	}

	private void addRead(String read, String quality) {
		sequences++;
		int length = read.length();
		maxLength = Math.max(maxLength, length);
		ensureLength(length);
		lengths[length]++;

		int gc = 0;
		for (int i = 0; i < length; i++) {
			char base = read.charAt(i);
			switch (base) {
				case 'A': bases[0][i]++; break;
				case 'C': bases[1][i]++; gc++; break;
				case 'T': bases[2][i]++; break;
				case 'G': bases[3][i]++; gc++; break;
				default: bases[4][i]++;
			}
			if (quality != null && i < quality.length()) {
				int phred = Math.max(0, quality.charAt(i) - QUALITY_OFFSET);
				if (phred >= qualities.length) qualities = Arrays.copyOf(qualities, phred + 1);
				qualities[phred]++;
				qualitySum[i] += phred;
				qualityBases[i]++;
			}
		}
		if (length > 0) {
			gcContent[(int) Math.round(100.0 * gc / length)]++;
		}
	}

	/**
	 * Grows the per position arrays to hold reads of the given length.
	 */
	private void ensureLength(int length) {
		if (length < lengths.length) return;
		int size = Math.max(length + 1, lengths.length * 2);
		lengths = Arrays.copyOf(lengths, size);
		for (int i = 0; i < bases.length; i++) {
			bases[i] = Arrays.copyOf(bases[i], size);
		}
		qualitySum = Arrays.copyOf(qualitySum, size);
		qualityBases = Arrays.copyOf(qualityBases, size);
	}

	private KMer[] getOverrepresented(Map<String, Long> counts) {
		double limit = KMER_OVERREPRESENTATION / Math.pow(4, KMER_LENGTH);
		List<KMer> kmers = new ArrayList<>();
		for (Map.Entry<String, Long> entry : counts.entrySet()) {
			double fraction = entry.getValue() / (double) sequences;
			if (fraction > limit) {
				kmers.add(new KMer(entry.getKey(), entry.getValue(), fraction));
			}
		}
		// most frequent first
		kmers.sort((a, b) -> Long.compare(b.getCount(), a.getCount()));
		return kmers.toArray(new KMer[0]);
	}

	public File getRawDataFile() {
		return rawData;
	}

	public long getSequences() {
		return sequences;
	}

	public int getMaxLength() {
		return maxLength;
	}

	/**
	 * @return number of reads of each length, indexed by length
	 */
	public int[] getSequenceLengthDistribution() {
		return Arrays.copyOf(lengths, maxLength + 1);
	}

	/**
	 * @return number of reads of each GC content, indexed by percent from 0 to 100
	 */
	public int[] getGCContentDistribution() {
		return gcContent.clone();
	}

	/**
	 * @return number of bases of each phred quality, indexed by quality
	 */
	public int[] getQualityDistribution() {
		return qualities.clone();
	}

	/**
	 * @return average phred quality of the bases at each read position
	 */
	public double[] getQualityDistributionPerBase() {
		double[] result = new double[maxLength];
		for (int i = 0; i < maxLength; i++) {
			result[i] = qualityBases[i] > 0 ? qualitySum[i] / qualityBases[i] : 0;
		}
		return result;
	}

	/**
	 * @return number of unknown bases (N or other) at each read position
	 */
	public int[] getNContentDistribution() {
		int[] result = new int[maxLength];
		for (int i = 0; i < maxLength; i++) {
			result[i] = (int) bases[4][i];
		}
		return result;
	}

	public double[] getADistrbution() {
		return getBaseDistribution(0);
	}

	public double[] getCDistrbution() {
		return getBaseDistribution(1);
	}

	public double[] getTDistrbution() {
		return getBaseDistribution(2);
	}

	public double[] getGDistrbution() {
		return getBaseDistribution(3);
	}

	/**
	 * Share of one base among all bases read at each position, from 0 to 1.
	 */
	private double[] getBaseDistribution(int base) {
		double[] result = new double[maxLength];
		for (int i = 0; i < maxLength; i++) {
			long total = 0;
			for (long[] counts : bases) total += counts[i];
			result[i] = total > 0 ? bases[base][i] / (double) total : 0;
		}
		return result;
	}

	@Override
	public KMer[] getStartingKMers() {
		return startingKMers;
	}

	@Override
	public KMer[] getEndingKMers() {
		return endingKMers;
	}
}
