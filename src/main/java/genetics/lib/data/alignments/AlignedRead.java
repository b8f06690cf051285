/*
 * Holds one aligned read: its aligned bases, where '-' and ' ' mark gaps, a per-base unsigned
 * quality array, insertions kept apart from the aligned sequence, and mapping, mate and strand
 * details. addInsert moves qualities out of the quality array into an insertion, and
 * addQualityPadding widens the array, so bases and qualities stay index-aligned as the alignment
 * is edited. getRawRead and getRealLength rebuild the read as sequenced by splicing the insertions
 * back in and dropping gap characters.
 */
package genetics.lib.data.alignments;

import genetics.lib.tools.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlignedRead {
	/**
	 * One run of inserted bases anchored at an aligned index, together with the qualities taken
	 * out of the main quality array for those bases.
	 */
	private static class Insertion {
		byte[] data;
		ArrayList<Integer> quality;
		int position;
	}

	private int start, end;
	private String name = "";
	protected byte[] sequence;
	private int sequenceQuality;
	private byte[] quality;
	private int deletions = 0, inserts = 0, differences = 0;
	private boolean forward = true;
	/**
	 * A value of -1 means no mate start is known, and getMateDistance then returns -1.
	 */
	private int friendStart = -1;
	private int mappedStart = 0, mappedStop = 0;

	private final List<Insertion> insertions = new ArrayList<Insertion>();

	public enum BisulfiteMode {
		Unknown, Forward, Reverse;
	};

	private BisulfiteMode bisulfiteMode = BisulfiteMode.Unknown;

	public int getSequenceQuality() {
		return sequenceQuality;
	}

	public int getMappedStart() {
		return mappedStart;
	}

	public void setMappedStart(final int mappedStart) {
		this.mappedStart = mappedStart;
	}

	public int getMappedStop() {
		return mappedStop;
	}

	public void setMappedStop(final int mappedStop) {
		this.mappedStop = mappedStop;
	}

	public int getStart() {
		return start;
	}

	public int getStop() {
		return end;
	}

	public byte[] getAlignedSequenceArray() {
		return sequence;
	}

	public byte getBase(final int index) {
		return sequence[index];
	}

	public int getAlignedSequnceLength() {
		return sequence.length;
	}

	/**
	 * Quality bytes are read unsigned through & 0xFF, giving 0 to 255. A missing array, or an
	 * index past its end, reports 255.
	 */
	public int getQuality(final int index) {
		if ((quality == null) || (quality.length <= index)) {
			return 255; // no quality..
		} else {
			return quality[index] & 0xFF;
		}
	}

	public int getInsertsGrouped() {
		return insertions.size();
	}

	public String getInsertString(final int index) {
		return new String(insertions.get(index).data);
	}

	public List<Integer> getInsertQuality(final int index) {
		return insertions.get(index).quality;
	}

	public int getInsertPos(final int index) {
		return insertions.get(index).position;
	}

	/**
	 * Returns the position in the insertion list of the insertion anchored at the given aligned
	 * index, or -1 when there is none.
	 */
	public int getInsertionAtPosIndex(final int index) {
		final int length = insertions.size();
		for (int i = 0; i < length; i++) {
			if (insertions.get(i).position == index) {
				return i;
			}
		}
		return -1;
	}

	public int getDeletions() {
		return deletions;
	}

	public String getName() {
		return name;
	}

	public int getDifferences() {
		return differences;
	}

	public int getInserts() {
		return inserts;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public void setSequenceQuality(final int sequenceQuality) {
		this.sequenceQuality = sequenceQuality;
	}

	public void setStart(final int start) {
		this.start = start;
	}

	public void setStop(final int end) {
		this.end = end;
	}

	public void setSequence(final byte[] sequence) {
		this.sequence = sequence;
	}

	/**
	 * Copies into a fresh array sized to the sequence when one is set, so setSequence should come
	 * first. Tail positions left unfilled get -1, which getQuality reads as 255.
	 */
	public void setQuality(final byte[] quality) {
		if (sequence == null) {
			this.quality = new byte[quality.length];
		} else {
			this.quality = new byte[sequence.length];
		}
		int i;
		for (i = 0; i < quality.length; i++) {
			this.quality[i] = quality[i];
		}
		for (; i < this.quality.length; i++) {
			this.quality[i] = -1;
		}
	}

	public void setQuality(final int index, final byte quality) {
		this.quality[index] = quality;
	}

	public void setDeletions(final int deletions) {
		this.deletions = deletions;
	}

	public void setDifferences(final int differences) {
		this.differences = differences;
	}

	public void setInserts(final int inserts) {
		this.inserts = inserts;
	}

	public void setIsForward(final boolean forward) {
		this.forward = forward;
	}

	public boolean isForward() {
		return forward;
	}

	/**
	 * Insertions are spliced in list order, and offset shifts each later position by the bases
	 * already inserted. Gap characters are then removed from the end backwards, so a deletion
	 * never shifts an index not yet visited. For example, "AC-G" with "TT" at position 2 becomes
	 * "ACTT-G" and then "ACTTG".
	 */
	public String getRawRead() {
		final StringBuilder buffer = new StringBuilder(new String(sequence));
		int offset = 0;
		for (int i = 0; i < insertions.size(); i++) {
			final Insertion insertion = insertions.get(i);
			buffer.insert(insertion.position + offset, new String(insertion.data));
			offset += insertion.data.length;
		}

		for (int i = buffer.length() - 1; i >= 0; i--) {
			final char c = buffer.charAt(i);
			if ((c == '-') || (c == ' ')) {
				buffer.deleteCharAt(i);
			}
		}

		return buffer.toString();
	}

	/**
	 * Adds the aligned length and all inserted bases, then subtracts the gap characters. For
	 * "AC-G" with "TT" inserted that is 4 + 2 - 1 = 5, which matches getRawRead as the assert
	 * checks when assertions are enabled.
	 */
	public int getRealLength() {
		int length = sequence.length;
		for (int i = 0; i < insertions.size(); i++) {
			final Insertion insertion = insertions.get(i);
			length += insertion.data.length;
		}
		for (int i = 0; i < sequence.length; i++) {
			if ((sequence[i] == '-') || (sequence[i] == ' ')) {
				length--;
			}
		}
		assert getRawRead().length() == length;
		return length;
	}

	/**
	 * Inserts count copies of one quality byte at index and shifts later entries right. With
	 * useWorstQuality and index > 0, the byte is the lower of the unsigned qualities at index-1
	 * and index; otherwise it is the quality at index, or 0 when index is at or past the end. For
	 * example, [30,20,40] padded at 2 by 1 with the worst quality gives [30,20,20,40].
	 */
	public void addQualityPadding(final int index, final int count, final boolean useWorstQuality) {
		if (quality == null) {
			return;
		}
		byte worst = 0;
		if (index < quality.length) {
			worst = quality[index];
			if (index > 0) {
				if (useWorstQuality) {
					worst = (byte) Math.min(quality[index - 1] & 0xFF, quality[index] & 0xFF);
				} else {
					worst = quality[index];
				}
			}
		}

		final byte[] temp = new byte[quality.length + count];
		System.arraycopy(quality, 0, temp, 0, index);
		Arrays.fill(temp, index, index + count, worst);
		System.arraycopy(quality, index, temp, index + count, quality.length - index);
		quality = temp;
	}

	/**
	 * Each inserted character takes the quality currently at pos and removes it, so the next
	 * quality slides into pos; a two-character str at pos 5 consumes the qualities at 5 and 6. A
	 * second insert at the same pos appends to the existing insertion instead of adding a new one.
	 */
	public void addInsert(final int pos, final String str) {
		final ArrayList<Integer> q = new ArrayList<Integer>(str.length());
		for (int loop = 0, l = str.length(); loop < l; loop++) {
			q.add(getQuality(pos));
			removeQuality(pos);
		}

		int index = -1;
		for (int i = 0, l = insertions.size(); i < l; i++) {
			if (insertions.get(i).position == pos) {
				index = i;
				break;
			}
		}
		if (index >= 0) {
			insertions.get(index).data = (new String(insertions.get(index).data) + str).getBytes();
			insertions.get(index).quality.addAll(q);
		} else {
			final Insertion insert = new Insertion();
			insert.position = pos;
			insert.data = Utils.stringToBytesASCII(str);
			insert.quality = q;
			insertions.add(insert);
		}
	}

	public int getFriendStart() {
		return friendStart;
	}

	public void setFriendStart(final int friendStart) {
		this.friendStart = friendStart;
	}

	/**
	 * This does nothing when there is no quality array, it is empty, or index is past its end.
	 */
	private void removeQuality(final int index) {
		if ((quality == null) || (quality.length == 0) || (quality.length <= index)) {
			return;
		}

		final byte[] temp = new byte[quality.length - 1];
		System.arraycopy(quality, 0, temp, 0, index);
		System.arraycopy(quality, index + 1, temp, index, temp.length - index);
		quality = temp;
	}

	public int getLength() {
		return sequence.length;
	}

	public int getMappedLength() {
		return getMappedStop() - getMappedStart();
	}

	/**
	 * Returns the smallest gap between this read's ends and the mate start; when the mate starts
	 * earlier, its end is estimated from this read's length. For example, with start 100, end 150,
	 * mate 20 and length 50, min(129, 80) = 80, then |100 - 70| = 30.
	 */
	public int getMateDistance() {
		if (friendStart == -1) {
			return friendStart;
		}

		int distance = Math.abs(end - friendStart) - 1;
		distance = Math.min(Math.abs(start - friendStart), distance);
		if (friendStart < start) {
			distance = Math.min(Math.abs(start - (friendStart + getLength())), distance);
		}

		return distance;
	}

	/**
	 * Counts consecutive '-' bytes from index rightwards, stopping at the first other byte or at
	 * the end of the sequence.
	 */
	public int getDeletionLengthRight(final int index) {
		int count = 0;
		for (int i = index; (i < sequence.length) && (sequence[i] == '-'); i++) {
			count++;
		}
		return count;
	}

	private boolean paired = false;

	public void setPaired(final boolean paired) {
		this.paired = paired;
	}

	public boolean isPaired() {
		return paired;
	}

	public BisulfiteMode getBisulfiteMode() {
		return bisulfiteMode;
	}

	public void setBisulfiteMode(final BisulfiteMode bisulfiteMode) {
		this.bisulfiteMode = bisulfiteMode;
	}

	public int getSpliceLength(final int position) {
		return 0;
	}

	/**
	 * Returns the bases between the read start and the mapped start; getSkippedRight likewise
	 * measures from the mapped stop to the read end.
	 */
	public int getSkippedLeft() {
		return mappedStart - start;
	}

	public int getSkippedRight() {
		return end - mappedStop;
	}

	/**
	 * Prints positions shifted up by one, so a stored start of 0 shows as 1.
	 */
	@Override
	public String toString() {
		return (start + 1) + " - " + (end + 1);
	}
}
