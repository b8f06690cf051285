package genetics.lib.data.alignments;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A read whose alignment skips parts of the reference (CIGAR N, e.g. introns). The skipped parts
 * are not stored in the sequence; they are kept as splices and shown as ' ' in the aligned
 * sequence. Indexes given to this class are indexes of the aligned sequence, splices included.
 * Example: "ACGT" with a splice of 3 after "AC" reads "AC   GT", and index 5 is the stored G.
 */
public class SplicedAlignedRead extends AlignedRead {
	private static class Splice {
		/** Index in the aligned sequence, splices before it included */
		int position;
		int length;
	}

	private final List<Splice> splices = new ArrayList<Splice>(1);
	private int splicedLength = 0;
	/** Set while an insert is cut out, which reads qualities by stored index */
	private boolean storedIndexes = false;

	/**
	 * Adds a splice. Splices are added from left to right, with index counting the stored bases
	 * only.
	 * 
	 * @param index number of stored bases before the splice
	 * @param length number of skipped reference bases
	 */
	public void addSplice(final int index, final int length) {
		final Splice splice = new Splice();
		splice.position = index + splicedLength;
		splice.length = length;
		splices.add(splice);
		splicedLength += length;
	}

	/**
	 * @param position index in the aligned sequence
	 * @return the number of skipped bases from position to the end of its splice, 0 if position
	 *         is not inside a splice
	 */
	@Override
	public int getSpliceLength(final int position) {
		for (final Splice splice : splices) {
			if (position >= splice.position && position < splice.position + splice.length) {
				return splice.position + splice.length - position;
			}
		}
		return 0;
	}

	/**
	 * @param index index in the aligned sequence
	 * @return index of the stored base, or -1 inside a splice
	 */
	private int getStoredIndex(final int index) {
		if (storedIndexes) {
			return index;
		}
		int skipped = 0;
		for (final Splice splice : splices) {
			if (index < splice.position) {
				break;
			}
			if (index < splice.position + splice.length) {
				return -1;
			}
			skipped += splice.length;
		}
		return index - skipped;
	}

	@Override
	public byte[] getAlignedSequenceArray() {
		if (splices.isEmpty() || sequence == null) {
			return sequence;
		}
		final byte[] aligned = new byte[sequence.length + splicedLength];
		int stored = 0;
		int alignedIndex = 0;
		for (final Splice splice : splices) {
			final int count = splice.position - alignedIndex;
			System.arraycopy(sequence, stored, aligned, alignedIndex, count);
			stored += count;
			alignedIndex += count;
			Arrays.fill(aligned, alignedIndex, alignedIndex + splice.length, (byte) ' ');
			alignedIndex += splice.length;
		}
		System.arraycopy(sequence, stored, aligned, alignedIndex, sequence.length - stored);
		return aligned;
	}

	@Override
	public byte getBase(final int index) {
		final int stored = getStoredIndex(index);
		return stored < 0 ? (byte) ' ' : sequence[stored];
	}

	@Override
	public int getAlignedSequnceLength() {
		return sequence.length + splicedLength;
	}

	@Override
	public int getLength() {
		return sequence.length + splicedLength;
	}

	/**
	 * Spliced positions have no quality and read as 255.
	 */
	@Override
	public int getQuality(final int index) {
		final int stored = getStoredIndex(index);
		return stored < 0 ? 255 : super.getQuality(stored);
	}

	/**
	 * Spliced positions have no quality, so setting one does nothing.
	 */
	@Override
	public void setQuality(final int index, final byte quality) {
		final int stored = getStoredIndex(index);
		if (stored >= 0) {
			super.setQuality(stored, quality);
		}
	}

	/**
	 * Here pos counts the stored bases, as when the CIGAR is applied.
	 */
	@Override
	public void addInsert(final int pos, final String str) {
		storedIndexes = true;
		try {
			super.addInsert(pos, str);
		} finally {
			storedIndexes = false;
		}
	}

	@Override
	public int getInsertionAtPosIndex(final int index) {
		final int stored = getStoredIndex(index);
		return stored < 0 ? -1 : super.getInsertionAtPosIndex(stored);
	}

	@Override
	public int getDeletionLengthRight(final int index) {
		final int stored = getStoredIndex(index);
		return stored < 0 ? 0 : super.getDeletionLengthRight(stored);
	}
}
