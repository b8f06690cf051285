package genetics.lib.data.alignments;

import genetics.lib.data.alignments.filters.ReadFilter;
import genetics.lib.tools.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base of the alignment sources. Subclasses read the reads of a region in their own coordinates;
 * this class shifts them by offset, applies the read filters, keeps the reads of the loaded region
 * and builds the pileup of it.
 * 
 * Read positions are inclusive, region stops are exclusive: loadRegion(100, 200) gives the reads
 * overlapping 100..199 and 100 Quality objects.
 */
public abstract class SequenceBase implements AlignmentSource {
	/** Length of the aligned sequence */
	protected int size = 0;
	/** Ready to be accessed */
	protected boolean valid = false;
	/** Bases read on either side of a requested region, so that nearby regions need no new read */
	protected int margin = 0;
	/** Position of the first base; subclass positions start at 0 */
	protected int offset;

	private ReadFilter[] filters = new ReadFilter[0];
	private boolean coverageOnly = false;
	private int trimQualityBorder = 0;

	/** Reads read last, with the bounds they were read for */
	private List<AlignedRead> cache = null;
	private int cacheStart = 0;
	private int cacheStop = 0;

	private List<AlignedRead> regionReads = Collections.emptyList();
	private int regionStart = 0;
	private int regionEnd = 0;
	/** Built on the first request, as most callers only want the reads */
	private List<Quality> regionQuality = null;

	public SequenceBase(int offset) {
		this.offset = offset;
	}

	/**
	 * Reads all reads overlapping a region, in the source's own coordinates (without offset).
	 * 
	 * @param start first position
	 * @param end position after the last one
	 * @return the reads, filtered
	 */
	protected abstract ArrayList<AlignedRead> getRegion(int start, int end);

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
		// cached reads were moved by the old offset
		cache = null;
	}

	public boolean isCoverageOnly() {
		return coverageOnly;
	}

	@Override
	public void setCoverageOnly(boolean coverageOnly) {
		this.coverageOnly = coverageOnly;
		// cached reads were read with the old setting
		cache = null;
	}

	@Override
	public void setFilters(ReadFilter[] filters) {
		this.filters = filters == null ? new ReadFilter[0] : filters;
		// cached reads were filtered with the old filters
		cache = null;
	}

	@Override
	public ReadFilter[] getFilters() {
		return filters;
	}

	/**
	 * @param read read to check
	 * @return true if every filter accepts the read
	 */
	protected boolean filter(AlignedRead read) {
		for (ReadFilter filter : filters) {
			if (!filter.isValid(read)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Moves a read from the source's coordinates into the offset coordinates.
	 * 
	 * @param read read to move
	 * @param offset added to every position of the read
	 */
	protected static void convertCoordinates(AlignedRead read, int offset) {
		if (offset == 0) {
			return;
		}
		read.setStart(read.getStart() + offset);
		read.setStop(read.getStop() + offset);
		read.setMappedStart(read.getMappedStart() + offset);
		read.setMappedStop(read.getMappedStop() + offset);
		if (read.getFriendStart() != -1) {
			read.setFriendStart(read.getFriendStart() + offset);
		}
	}

	@Override
	public void setTrimQualityBorder(int border) {
		this.trimQualityBorder = border;
		regionQuality = null;
	}

	@Override
	public boolean isReady() {
		return valid;
	}

	@Override
	public int getLength() {
		return size;
	}

	@Override
	public void loadRegion(int start, int stop) {
		if (cache == null || start < cacheStart || stop > cacheStop) {
			cacheStart = start - margin;
			cacheStop = stop + margin;
			ArrayList<AlignedRead> reads = getRegion(cacheStart - offset, cacheStop - offset);
			for (AlignedRead read : reads) {
				convertCoordinates(read, offset);
			}
			cache = reads;
		}
		List<AlignedRead> region = new ArrayList<AlignedRead>();
		for (AlignedRead read : cache) {
			if (read.getStop() >= start && read.getStart() < stop) {
				region.add(read);
			}
		}
		regionReads = region;
		regionStart = start;
		regionEnd = stop;
		regionQuality = null;
	}

	@Override
	public void unloadRegion() {
		cache = null;
		regionReads = Collections.emptyList();
		regionQuality = null;
	}

	@Override
	public int getRegionReads() {
		return regionReads.size();
	}

	@Override
	public int getRegionStart() {
		return regionStart;
	}

	@Override
	public int getRegionEnd() {
		return regionEnd;
	}

	@Override
	public List<AlignedRead> getAllRegionReads() {
		return regionReads;
	}

	@Override
	public AlignedRead getRead(int index) {
		return regionReads.get(index);
	}

	@Override
	public String getRegionReadSequence(int index) {
		return new String(regionReads.get(index).getAlignedSequenceArray());
	}

	/**
	 * The aligned bases of a read from position offset on, with a space where the read has no
	 * base. Example: a read "ACGT" at 100 gives "  AC" for offset 98 and length 4.
	 */
	@Override
	public String getRegionRead(int index, int offset, int length) {
		AlignedRead read = regionReads.get(index);
		byte[] sequence = read.getAlignedSequenceArray();
		StringBuilder result = new StringBuilder(Math.max(0, length));
		for (int position = offset; position < offset + length; position++) {
			int readIndex = position - read.getStart();
			if (readIndex >= 0 && readIndex < sequence.length) {
				result.append((char) sequence[readIndex]);
			} else {
				result.append(' ');
			}
		}
		return result.toString();
	}

	/**
	 * One Quality per position of the loaded region, also for positions without reads.
	 */
	@Override
	public List<Quality> getRegionQuality() {
		if (regionQuality == null) {
			int length = Math.max(0, regionEnd - regionStart);
			List<Quality> qualities = new ArrayList<Quality>(length);
			for (int i = 0; i < length; i++) {
				qualities.add(new Quality());
			}
			for (AlignedRead read : regionReads) {
				addRead(qualities, read);
			}
			regionQuality = qualities;
		}
		return regionQuality;
	}

	/**
	 * Counts the mapped bases of a read. Base types follow Quality: A, C, T, G, deletion and
	 * others; spliced positions (' ') are not counted and insertions count on the base before
	 * them.
	 */
	private void addRead(List<Quality> qualities, AlignedRead read) {
		byte[] sequence = read.getAlignedSequenceArray();
		double sequenceQuality = Utils.phredProbability(read.getSequenceQuality());
		int direction = read.isForward() ? 1 : 2;
		int from = Math.max(read.getMappedStart(), regionStart);
		int to = Math.min(read.getMappedStop(), regionEnd - 1);
		for (int position = from; position <= to; position++) {
			int index = position - read.getStart();
			if (index < 0 || index >= sequence.length) {
				continue;
			}
			// the trimmed borders of the read are ignored
			if (index < trimQualityBorder || position > read.getStop() - trimQualityBorder) {
				continue;
			}
			int type;
			switch (sequence[index]) {
				case 'A':
					type = 0;
					break;
				case 'C':
					type = 1;
					break;
				case 'T':
					type = 2;
					break;
				case 'G':
					type = 3;
					break;
				case '-':
					type = 4;
					break;
				case ' ':
					continue;
				default:
					type = 5;
			}
			double quality = sequenceQuality * Utils.phredProbability(read.getQuality(index));
			Quality q = qualities.get(position - regionStart);
			q.addOneBase(type, direction, quality);
			// a deletion is listed once, at its first position
			if (type == 4 && (index == 0 || sequence[index - 1] != '-')) {
				q.addDeletion(read.getDeletionLengthRight(index), quality, read.isForward());
			}
			if (read.getInserts() > 0) {
				int insertion = read.getInsertionAtPosIndex(index + 1);
				if (insertion >= 0) {
					q.addInsert(read.getInsertString(insertion), quality, read.isForward());
					q.addOneBase(6, direction, quality);
				}
			}
		}
	}
}
