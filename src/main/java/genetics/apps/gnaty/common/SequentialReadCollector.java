package genetics.apps.gnaty.common;

import genetics.apps.gnaty.caller.ReferenceStepContainer;
import genetics.lib.algos.CircularRegionBuffer;
import genetics.lib.data.alignments.AlignedRead;
import genetics.lib.data.alignments.Quality;
import genetics.lib.data.roi.Region;
import genetics.lib.data.roi.RegionGroup;
import genetics.lib.interfaces.ProgressListener;
import genetics.lib.tools.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

/**
 * Collects reads in a sliding buffer and outputs variant probabilities. Variants will only be
 * output if at least one position has a coverage of more than the accepted minimum. This
 * accumulation of positions helps to reduce the proportion of non-relevant calls (no variant, only
 * reference). Usually, phasing of the resulting reads would not be possible as there is probably
 * always one base per read missing in order to get an unbroken chain of relevant positions. But by
 * reducing the breaks, we can greatly enhance the phasing capabilities.
 */
public class SequentialReadCollector implements Runnable {
	/**
	 * Margin added on each side of a read when checking whether it overlaps the regions of
	 * interest.
	 */
	private static final int ROI_MARGIN = 200;

	/** Input queue. Will be filled by the alignment reader thread. */
	private final BlockingQueue<AlignedRead[]> in;
	/** Output queue. Will be read by the phaser. */
	private final BlockingQueue<ReferenceStepContainer[]> out;
	/** Read buffer containing the base calls (represented as quality objects) for each position */
	private final CircularRegionBuffer<Quality> buffer;
	/** Optional list of ROI regions sorted by their position */
	private final RegionGroup<Region> roiRegions;
	/** Number of bases to ignore on each side of the read */
	private int trim = 0;
	/** Size of the underlying chromosome (used for the progress information) */
	private final int referenceLength;
	/** Offset used to transform positions in the chromosome into reads in the calculation buffer */
	private final int referenceOffset;

	/**
	 * Used to send information about the progress to any listening objects (e.g. the controlling
	 * process)
	 */
	private ProgressListener<SequentialReadCollector> listener;

	/**
	 * Minimum coverage on any position of the block in order to output the results of all positions
	 * (0 means no limitation, otherwise variants will only be reported on positions near a position
	 * with coverage having at least this number of reads)
	 */
	private int minCoverage = 0;
	/** Minimal accepted base quality for a variant position to be accepted */
	private double minBaseQuality = 0;

	/** Should we emulate the behaviour of varscan2 to get equal results? */
	private boolean varscan2Emulation = false;

	/** Position of the last block in which the depth exceeded the accepted minimum */
	private int lastBlockEnd = Integer.MIN_VALUE;

	/** Collector for statistics (number of reads inside and outside ROIs) */
	private int onTarget = 0;
	/**
	 * Both counters only change when regions of interest are set.
	 */
	private int offTarget = 0;

	/**
	 * Creates a new collector on the given input queue, internal buffer size and the output queue
	 * 
	 * @param in Input queue
	 * @param out Output queue
	 * @param roiRegions Optional list of ROI regions sorted by their position
	 * @param referenceOffset Position on the queried chromosome where the sequential reader starts
	 *            to read. This is used if we query only a given region (not the whole chromosome).
	 *            The offset will ensure that we don't create a buffer which has the size of the
	 *            whole chromosome while we just read the positions 10000000-10030000.
	 * @param bamLength Length of the whole chromosome (used only for progress information)
	 * @throws IOException Thrown if any file can not be read
	 */
	public SequentialReadCollector(BlockingQueue<AlignedRead[]> in,
			BlockingQueue<ReferenceStepContainer[]> out,
			RegionGroup<Region> roiRegions,
			int referenceOffset,
			int bamLength) throws IOException {
		this.in = in;
		this.out = out;
		this.referenceOffset = referenceOffset;
		this.roiRegions = roiRegions;
		// The buffer starts at referenceOffset with 500 positions and grows whenever a read
		// reaches past its end.
		buffer = new CircularRegionBuffer<>(INITIAL_BUFFER_SIZE, referenceOffset);
		referenceLength = bamLength;
	}

	/** Size of the initial buffer. Will be expanded if required. */
	private static final int INITIAL_BUFFER_SIZE = 500;
	/**
	 * Maximum number of blocks that should be sent as a group. This reduces the number of lock
	 * requests on the output queue.
	 */
	private static final int OUTPUT_BUFFER_SIZE = 200;

	/**
	 * Sets the progress listener that should be updated when querying the reads in the BAM file.
	 * 
	 * @param listener Listener that should be updated
	 */
	public void setProgressListener(ProgressListener<SequentialReadCollector> listener) {
		this.listener = listener;
	}

	/**
	 * Ignores the given number of bases on each side of a sequence
	 * 
	 * @param trim Number of bases that should be ignored on each side of the read
	 */
	public void setTrim(int trim) {
		this.trim = trim;
	}

	/**
	 * Sets the minimum coverage which has to be present on at least one base of the block that
	 * should be queried. Some of our analyses have shown that one should output ALL variant
	 * probabilities, even if they are very low (e.g. below 10%). This is due to the fact that a lot
	 * of variants will have some good probability but are ranked below high quality no-call
	 * positions. This leads to loosing some good variants. But on the other hand it would lead to
	 * far too many probabilities being saved. A good workaround for this problem is to limit the
	 * number of positions on which calls with low probability (or no call) should be retained.
	 * Therefore, we only look at blocks that have at least one position with high coverage and then
	 * add low coverage positions around this block. This way, we get less results but retain the
	 * potential to phase the variants one would get at high accuracy.
	 * 
	 * @param minCoverage Set minimum coverage to above zero to activate this extension or reset it
	 *            to zero if the whole genome should be processed (like covered by samtools for
	 *            example)
	 */
	public void setMinCoverage(int minCoverage) {
		this.minCoverage = minCoverage;
	}

	/**
	 * Sets the minimal accepted base quality. Any mutation with base quality below this threshold
	 * will not be considered for being a variant.
	 * 
	 * @param phred Minimal accepted base quality for all base calls to be counted as a variant call
	 */
	public void setMinQuality(int phred) {
		// The Phred value is converted once here. Later checks compare per-base values from the
		// same conversion against it with >=.
		this.minBaseQuality = Utils.phredProbability(phred);
	}

	/**
	 * Enables/Disables the emulation of the way VarScan2 counts insertions and deletions.
	 * 
	 * @param varscan2 True if varscan2 mode should be enabled
	 */
	public void setVarscan2Emulation(boolean varscan2) {
		this.varscan2Emulation = varscan2;
	}

	/**
	 * Starts the collection of reads and sends them through internal buffers to the output queue.
	 * Will terminate after receiving a poison pill without any reads.
	 */
	@Override
	public void run() {
		boolean poisonPill = false;
		boolean error = false;
		long sequences = 0;
		long lastProgress = 0;
		int regionStart = 0;
		while (!poisonPill && !Thread.currentThread().isInterrupted()) {
			try {
				AlignedRead[] reads = in.take();
				// A zero-length array ends all input. A single null element only ends the current
				// region: the buffer is flushed and reset, and collection continues.
				if (reads.length == 0 || (reads.length == 1 && reads[0] == null)) {
					// Every position still held in the buffer is emitted before the buffer is
					// finished or reset.
					detectVariants(buffer.getStartPosition(), buffer.getEndPosition());
					if (reads.length == 0) {
						poisonPill = true;
					} else {
						buffer.reset();
					}
				} else {
					processReads(reads);
					sequences += reads.length;
					// Progress is based on the start of the first read in the latest chunk.
					regionStart = reads[0].getStart();
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				e.printStackTrace();
			}
			if (listener != null
					&& sequences - lastProgress > PROGRESS_THRESHOLD) {
				// For example, regionStart 10500000, offset 10000000 and length 50000000 give
				// 500000 / 50000000 * 100 = 1 percent. The listener is only called after more than
				// 8000 new reads.
				listener.progressChanged(this,
						(int) ((double) (regionStart - referenceOffset)
								/ referenceLength * 100));
				lastProgress = sequences;
			}
		}
		// send termination notice to base redistribution
		if (!Thread.currentThread().isInterrupted()) {
			try {
				// Pending blocks are flushed before the zero-length end marker, so no block
				// arrives after the marker.
				sendContainer(null);
				out.put(new ReferenceStepContainer[0]);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Processes reads and adds base calls to internal buffer
	 * 
	 * @param reads Reads that should be processed
	 * @throws InterruptedException Thrown if someone cancels the thread execution
	 */
	private void processReads(AlignedRead[] reads) throws InterruptedException {
		int lastStart = 0;
		int lastStop = 0;
		boolean wasOnTarget = false;
		for (int i = 0; i < reads.length; i++) {
			AlignedRead read = reads[i];
			// The buffer must be moved before the bases are added, so that the read's positions
			// exist and earlier positions have already been emitted.
			moveBuffer(read);
			processRead(read);
			if (roiRegions != null) {
				boolean isOnTarget = false;
				// The call to roiRegions.isOverlapping() is rather expensive.
				// Therefore, we wants to reuse the calculated result for
				// each read if the boundaries are the same
				if (lastStart != read.getStart() || lastStop != read.getStop()) {
					// For example, a read at 1000..1100 is tested against 800..1300.
					isOnTarget = roiRegions.isOverlapping(read.getStart() - ROI_MARGIN, read.getStop()
							+ ROI_MARGIN);
					lastStart = read.getStart();
					lastStop = read.getStop();
					wasOnTarget = isOnTarget;
				} else {
					isOnTarget = wasOnTarget;
				}
				if (isOnTarget) {
					onTarget++;
				} else {
					offTarget++;
				}
			}
		}
	}

	/** Number of reads that should be processed before reporting a progress change to the listener */
	private final static int PROGRESS_THRESHOLD = 8000;

	/**
	 * Shifts the buffer (if required) and ensures that it has a size large enough to store this
	 * read's bases.
	 * 
	 * @param read Newly submitted alignment whose bases should be counted
	 * @throws InterruptedException Thrown if the output buffer is waiting for input and someone
	 *             cancels this thread
	 */
	private void moveBuffer(AlignedRead read) throws InterruptedException {
		// If the read starts at or after the buffer end, nothing in the buffer overlaps it, so the
		// buffer is flushed and restarted. If it starts before the buffer start, those positions
		// were already emitted and the buffer is only extended. Otherwise the buffer slides
		// forward.
		if (read.getMappedStart() >= buffer.getEndPosition()) {
			resetBuffer(read);
		} else if (read.getMappedStart() < buffer.getStartPosition()) {
			updateBuffer(read);
		} else {
			moveBufferNormal(read);
		}
	}

	/**
	 * Extends the buffer if it is currently smaller than the read
	 * 
	 * @param read Read that may be enlarging the buffer
	 */
	public void updateBuffer(AlignedRead read) {
		// A read lying entirely before the buffer adds nothing, because processRead skips
		// positions before the buffer start.
		if (read.getMappedStop() < buffer.getStartPosition()) {
			return;
		}
		if (read.getMappedStop() >= buffer.getEndPosition()) {
			// calculate target size and expand the buffer
			int oldStop = buffer.getEndPosition();
			// End positions are exclusive. For example, buffer end 1000 and read stop 1004 give
			// expand 5, which covers positions 1000..1004.
			int expand = read.getMappedStop() - buffer.getEndPosition() + 1;
			buffer.expand(expand);
			// nullify new elements
			for (int i = oldStop; i < buffer.getEndPosition(); i++) {
				// TODO optimize
				buffer.set(i, null);
			}
		}
	}

	/**
	 * Shifts the buffer by an amount taking care that all previous positions are considered for
	 * output before discarding them
	 * 
	 * @param read Newly submitted alignment
	 * @throws InterruptedException Thrown if someone cancels this thread
	 */
	public void moveBufferNormal(AlignedRead read) throws InterruptedException {
		// Detects variants for all positions that are behind the starting position of the next read
		detectVariants(buffer.getStartPosition(), read.getMappedStart());
		// calculate movement by the difference between the read start and the
		// previous start position
		int movingLength = read.getMappedStart() - buffer.getStartPosition();
		// "moving" is actually a deletion and an expansion at the same time
		// so we have to nullify all the new items
		buffer.remove(movingLength);
		// save old end (since we will move the end after expansion as well)
		int end = buffer.getEndPosition();
		// if we wouldn't expand, the code would be a bit shorter because we
		// could just care about the last element
		if (read.getMappedStop() >= end) {
			// Mapped stop is inclusive and the buffer end is exclusive, so growth is needed as
			// soon as the stop equals the end.
			int oldStop = end;
			// size to add to the buffer
			int expand = read.getMappedStop() - end + 1;
			// expand the buffer
			buffer.expand(expand);
			// The end is read again after expansion, so the loop clears exactly the new slots.
			end = buffer.getEndPosition();
			// nullify new elements only
			for (int i = oldStop; i < end; i++) {
				// TODO optimize
				buffer.set(i, null);
			}
		}
	}

	/**
	 * Sets all positions matching the reads range to null or replaces the buffer if the read starts
	 * outside the current buffer
	 * 
	 * @param read New read that will not overlap any other reads in the buffer
	 * @throws InterruptedException Cancellation request from outside
	 */
	public void resetBuffer(AlignedRead read) throws InterruptedException {
		// This is the easiest way. Read all remaining
		// variant results
		detectVariants(buffer.getStartPosition(), buffer.getEndPosition());
		// let the buffer start at the first mapped position of the read
		// and make it large enough to hold all of its bases
		buffer.reset(read.getMappedStart());
		// Stop is inclusive. For example, a read mapped to 100..149 needs 50 slots.
		buffer.expand(read.getMappedStop() - read.getMappedStart() + 1);
		// Every slot is set to null, so processRead creates fresh Quality objects for this read's
		// positions.
		for (int i = buffer.getStartPosition(); i < buffer.getEndPosition(); i++) {
			// TODO optimize. possible as well to return the first element
			// immediately after the expansion and not waste an access
			buffer.set(i, null);
		}
	}

	/** Base symbols as they appear in the aligned sequence of a read */
	private final byte A = 'A';
	private final byte C = 'C';
	private final byte T = 'T';
	private final byte G = 'G';
	private final byte D = '-';
	/**
	 * '-' marks a deleted base and ' ' a skipped (spliced) position in the aligned sequence.
	 */
	private final byte S = ' ';

	/**
	 * Adds all basecalls of a read to the internal buffer
	 * 
	 * @param read Read whose bases should be added
	 */
	@SuppressWarnings("deprecation")
	private void processRead(AlignedRead read) {
		byte[] alignedSequence = read.getAlignedSequenceArray();
		double sequenceQuality = Utils.phredProbability(read.getSequenceQuality());
		// The mapped length is inclusive. start is the index in the aligned sequence of the first
		// mapped base.
		int length = read.getMappedStop() - read.getMappedStart() + 1;
		int start = read.getMappedStart() - read.getStart();
		int readStart = read.getStart();
		int readStop = read.getStop();
		boolean hasInserts = read.getInserts() > 0;
		int bufferStart = buffer.getStartPosition();
		for (int index = start; index < start + length; index++) {
			// Trim applies to both ends. For example, readStart 100, readStop 199 and trim 5 skip
			// indices 0..4 and positions 195..199.
			if ((index < trim || readStart + index > readStop - trim)
					|| readStart + index < bufferStart) {
				// if the current position is inside the
				// trimmed part of the read or before the
				// buffer then skip it.
				continue;
			}

			// undocumented weakness of the Quality class: A = 0; C = 1; T = 2; G = 3; DELETION = 4;
			// SKIP (SPLICE) = 5; Insertion will be processed a bit further down
			int type = 5;

			// Make sure that the base calls fit into the container
			if (index >= alignedSequence.length) {
				// if we encounter a read outside bounds, there is no
				// read
				// after it
				Utils.warning("Tried to read base outside sequence " + index + " / "
						+ alignedSequence.length);
				// Later indices are larger and would also be out of bounds, so the rest of the
				// read is dropped.
				return;
			}
			// Get current base of sequence for further analyses
			byte base = alignedSequence[index];
			// if base is deletion check how long it lasts (to support
			// variants
			// spanning more than this single base)
			int deletionLength = 0;
			switch (base) {
				case T:
					type = 2;
					break;
				case A:
					type = 0;
					break;
				case C:
					type = 1;
					break;
				case G:
					type = 3;
					break;
				case D:
					type = 4;
					// count deletion symbols
					if (index > 0 && alignedSequence[index - 1] != D) {
						for (int tempIndex = 0; index + tempIndex < alignedSequence.length
								&& alignedSequence[index + tempIndex] == D; tempIndex++) {
							deletionLength++;
						}
					}
					break;
				case S:
					int spliceLength = read.getSpliceLength(index);
					// skip the whole spliced part of the read
					if (spliceLength > 0) {
						// The loop's own increment adds one more, so together they move past the
						// whole spliced part. Spliced positions get no Quality object.
						index += read.getSpliceLength(index) - 1;
					}
					continue;
				default:
					type = 5;
			}

			double qualityBase = Utils.phredProbability(read.getQuality(index));
			// Direction code 1 means a forward read and 2 a reverse read.
			int direction = read.isForward() ? 1 : 2;

			// Quality objects are created lazily, so uncovered positions stay null.
			Quality q = buffer.get(readStart + index);
			if (q == null) {
				q = new Quality();
				buffer.set(readStart + index, q);
			}

			if (hasInserts && (index + 1 <= alignedSequence.length)) {
				// Insertions are looked up at index + 1, so an insertion is counted on the base it
				// follows.
				handleInsertion(read, sequenceQuality, index, qualityBase, direction, q);
			}

			if (qualityBase >= minBaseQuality && type != 4 && type != 6) {
				// Deletions are counted through handleDeletion instead of here.
				q.addOneBase(type, direction, sequenceQuality * qualityBase);
			}

			if (type == 4) {
				// A deletion length above zero marks the first '-' of a run, which is passed on as
				// the first flag.
				handleDeletion(read, sequenceQuality, index, type, deletionLength, qualityBase,
						direction, q, deletionLength > 0, readStart);
			}
		}
	}

	/**
	 * Adds a deletion to the buffer at the correct position (which depends on the implementation
	 * used in VarScan2)
	 * 
	 * @param read Read whose deletion should be added
	 * @param sequenceQuality Overall quality of the deletion in this read
	 * @param index Start position of the deletion
	 * @param type Number representing the type of deletion (type 4 is used here)
	 * @param deletionLength Length of the deletion
	 * @param qualityBase Base quality of the current deletion
	 * @param direction Flag telling us the direction of the read
	 * @param q Quality object containing counts for relevant base calls
	 * @param first True if this is the first position of the deletion; in VarScan2 emulation the
	 *            base before it then has to reach the minimal base quality
	 * @param readStart Offset of this read since position 0 of the request
	 */
	public void handleDeletion(AlignedRead read,
			double sequenceQuality,
			int index,
			int type,
			int deletionLength,
			double qualityBase,
			int direction,
			Quality q,
			boolean first,
			int readStart) {
		// VarScan2 transforms the last base before a deletion into a deletion.
		// This is
		// probably also the most sensible way to model the deletion. But it
		// delivers different results and therefore needs to be emulated (e.g.
		// in order to reproduce analyses).
		if (varscan2Emulation) {
			// varscan seems to only outputs values for deletion only (without
			// ref or variant) if the base before the deletion
			// does not have high enough quality. Given this exclusion, we
			// may also safely omit the addOneBase() call in this iteration
			// as base qualities would be underestimated
			if (index > 0
					&& (!first || Utils.phredProbability(read.getQuality(index - 1)) >= minBaseQuality)) {
				// if deletionLength is zero we just reached the end
				if (deletionLength > 0) {
					// this is somehow wrong as the quality of a
					// deletion is just zero (or better, the object
					// itself contains no quality value).
					Quality q2 = buffer.get(readStart + index - 1);
					// In VarScan2 emulation the deletion is recorded on the base before it, whose
					// Quality object may not exist yet.
					if (q2 == null) {
						q2 = new Quality();
						buffer.set(readStart + index - 1, q2);
					}
					q2.addDeletion(deletionLength, sequenceQuality * qualityBase,
							read.isForward());
				}
			}
		} else {
			// if deletionLength is zero we just reached the end
			if (qualityBase >= minBaseQuality && deletionLength > 0) {
				// this is somehow wrong as the quality of a
				// deletion is just zero (or better, the object
				// itself contains no quality value).
				q.addDeletion(deletionLength,
						sequenceQuality * qualityBase,
						read.isForward());
			}

		}
		// Now, if the quality is OK, we may also add the current base depending
		// on the implementation used here. This is not related to varscan2
		// emulation mode
		if (qualityBase >= minBaseQuality) {
			// The deletion is counted for the current position once per '-', in both modes.
			q.addToBase(type, direction, 1);
			q.addToQuality(type, direction, sequenceQuality * qualityBase);
		}
	}

	/**
	 * Inserts one or more elements into the current buffer
	 * 
	 * @param read New read read which either using varscan2 compatibility or a bit more intuitive
	 *            behaviour
	 * @param sequenceQuality Overall quality of the sequence
	 * @param index Position where the insertion should be placed
	 * @param qualityBase Quality of the base in the reference sequence
	 * @param direction Flag storing the direction of the current read
	 * @param q Quality object at the position where the insertion should be inserted
	 */
	public void handleInsertion(AlignedRead read,
			double sequenceQuality,
			int index,
			double qualityBase,
			int direction,
			Quality q) {
		// Querying and adding possible insertions
		int insertionIndex = read.getInsertionAtPosIndex(index + 1);
		// The insertion has to be at the correct position and also read at
		// least with the minimum
		// base quality if in varscan2 emulation mode
		// TODO fix this differentiation for varscan2 rather not with a zero
		// which would mean that it is a quality of 1 (i.e. 100% chance of being
		// wrong) but during the following function create two different
		// functions for that mode
		if (insertionIndex >= 0 && (!varscan2Emulation || qualityBase >= minBaseQuality)) {
			// The average uses integer division and truncates. For example, 30 and 31 average to
			// 30.
			int quality = 0;
			// it seems to be just average quality during insertion
			// and not the single probabilities combined
			List<Integer> qualities = read.getInsertQuality(insertionIndex);
			for (int temp : qualities) {
				quality += temp;
			}
			quality /= qualities.size();
			// transform quality into probability afterwards
			double insertionQuality = Utils.phredProbability(quality);
			// TODO here might be the difference then for the quality of
			// low quality variants. During insertion we check the average
			// if the read quality and not the base quality as used by varscan2
			if (varscan2Emulation || insertionQuality >= minBaseQuality) {
				// varscan 2 uses the position instead of the first base
				// as we asume that the insertion occurs AFTER the current
				// base (starting at an index which is least possible by one
				// too low).
				q.addInsert(read.getInsertString(insertionIndex),
						sequenceQuality * insertionQuality, read.isForward());
				// Type 6 holds insertion counts, separate from the base and deletion types.
				q.addToBase(6, direction, 1);
				q.addToQuality(6, direction, sequenceQuality * insertionQuality);
			}
		}
	}

	/**
	 * Polls possible variants in the specified region
	 * 
	 * @param start First base in the buffer which will be evaluated
	 * @param end Position after the last base of the buffer that will be evaluated
	 * @throws InterruptedException Thrown if this thread is cancelled in the meantime
	 */
	private void detectVariants(int start, int end) throws InterruptedException {
		// An empty range sends nothing.
		if (start == end) {
			return;
		}
		// End is exclusive. Uncovered positions stay null in the block.
		Quality[] qualities = new Quality[end - start];
		int index = 0;
		int maxCoverage = 0;
		for (int i = start; i < end; i++) {
			Quality quality = buffer.get(i);
			qualities[index++] = quality;
			// Coverage is only scanned when a minimum is set. Otherwise maxCoverage stays 0, which
			// passes 0 >= 0, so every block is sent.
			if (minCoverage > 0 && quality != null) {
				maxCoverage = Math.max(maxCoverage, quality.getCoverage(0));
			}
		}
		// only output blocks having at least one position with enough coverage
		if (maxCoverage >= minCoverage) {
			sendContainer(new ReferenceStepContainer(qualities, start, end));
			if (maxCoverage >= minCoverage) {
				lastBlockEnd = end;
			}
		}
	}

	/** Temporary list storing reference steps as long as the buffer is not full */
	private final List<ReferenceStepContainer> containerBuffer =
			new ArrayList<>(OUTPUT_BUFFER_SIZE);

	/**
	 * Adds the given block to the buffered objects and sends all of them to the output queue if the
	 * buffer contains at least {@code OUTPUT_BUFFER_SIZE} elements or if no block was given. It
	 * also clears the buffer afterwards.
	 * 
	 * @param container Block that should be buffered or null to flush the buffer
	 * @throws InterruptedException Thrown if this thread is cancelled in the meantime
	 */
	private void sendContainer(ReferenceStepContainer container) throws InterruptedException {
		if (container != null) {
			containerBuffer.add(container);
		}
		if (containerBuffer.size() >= OUTPUT_BUFFER_SIZE || container == null) {
			// toArray copies the list, so clearing it afterwards does not affect the sent array.
			out.put(containerBuffer.toArray(new ReferenceStepContainer[0]));
			containerBuffer.clear();
		}
	}

	/**
	 * Retrieves the number of reads that overlap the regions of interest (including the margin) of
	 * this target
	 * 
	 * @return Number of on target reads
	 */
	public int getOnTargetReads() {
		// The counters are plain fields, so another thread only sees final values after run has
		// ended and the thread was joined.
		return onTarget;
	}

	/**
	 * Retrieves the number of reads that are not overlapping the region of interest (including the
	 * margin) of this target at all
	 * 
	 * @return Number of off target reads
	 */
	public int getOffTargetReads() {
		return offTarget;
	}
}
