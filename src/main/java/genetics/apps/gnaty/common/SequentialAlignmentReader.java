package genetics.apps.gnaty.common;

import genetics.lib.data.alignments.AlignedRead;
import genetics.lib.data.alignments.bam.SequenceBAM;
import genetics.lib.data.alignments.filters.FilterQualityMinimum;
import genetics.lib.data.alignments.filters.FilterSkippedReads;
import genetics.lib.data.alignments.filters.ReadFilter;
import genetics.lib.data.roi.Region;
import genetics.lib.data.roi.RegionGroup;
import genetics.lib.tools.Utils;

import htsjdk.samtools.util.CloseableIterator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Semaphore;

/**
 * Reads the results from a BAM reader using a BlockingQueue. Technically this would not be
 * required since the iterator is extremely fast. It is nevertheless beneficial to decouple the
 * reading from the base redistribution on multi-threaded machines. Also, there are not enough
 * methods in the BAM reader API to allow for single base access on one end and a BlockingQueue on
 * the other. So this thread might read a few hundred reads from the disk and output them in one
 * chunk. This way we only need to do few, thread-safe operations on the queue, reducing locking
 * overhead.
 */
public class SequentialAlignmentReader implements Runnable {
	/** Number of reads that should be gathered before writing a chunk to the queue */
	private static final int READ_GROUP_SIZE = 3000;

	/** All chunks of reads ready for processing */
	private final BlockingQueue<AlignedRead[]> out;
	/** Iterator to read BAM file */
	private final SequenceBAM bam;
	/**
	 * Offset between real data and all positions (useful when analyzing only a part of a
	 * chromosome)
	 */
	private final int offset;

	/** Minimal accepted Phred scaled mapping quality */
	private int minQuality = 0;
	/** Maximum percentage of softclipped bases in a read */
	private double maxSkipped = 1;

	/**
	 * Reduces the buffer size by omitting the first N bases. Might be faster for many reads with
	 * large flanking regions
	 */
	private int regionStart = -1;
	/** Limits the buffer size to max (N + regionStart) bases */
	private int regionStop = -1;

	/** Stops reading of reads upon next loop */
	private volatile boolean stop = false;
	/** Semaphore to pause reading of the reads */
	private final Semaphore pause = new Semaphore(1);

	/** Regions of interest. This parameters is mostly used during exome sequencing */
	private final RegionGroup<Region> regions;

	/**
	 * Creates a new reader
	 * 
	 * @param alignment Path to binary BAM file
	 * @param referenceName Chromosome on which this read should be queried (e.g. chr1, chrX)
	 * @param gene Gene passed on to the BAM reader
	 * @param offset Offset used to transform positions in the calculation buffer to positions on the
	 *            reference genome (used during calculations on a part of a chromosome)
	 * @param out Queue on which the reads should be placed
	 * @param varscan2Compatibility Decides how much accuracy should be sacrificed to get the same
	 *            results as VarScan2
	 * @param regions Optional list of regions. If set, only reads between the first and the last
	 *            position of these regions are read.
	 * @throws IOException Thrown if any file can not be read
	 */
	public SequentialAlignmentReader(String alignment,
			String referenceName,
			String gene,
			int offset,
			BlockingQueue<AlignedRead[]> out,
			boolean varscan2Compatibility,
			RegionGroup<Region> regions) throws IOException {
		this.out = out;
		this.offset = offset;
		this.regions = regions;
		this.bam = new SequenceBAM(alignment, null, referenceName, gene, offset);
		this.bam.setSamtoolsCompatibility(varscan2Compatibility);
		bam.setReadMetadata(false);
	}

	/**
	 * Starts reading reads from BAM file and putting them in queue
	 */
	@Override
	public void run() {
		// Filters are built from the current settings when reading starts, so setMinQuality and
		// setMaxSkipped only take effect if called before run.
		bam.setFilters(createFilters());
		// regionStart and regionStop are relative to the offset, and -1 means unset. For example,
		// offset 10000000 and regionStart 500 start the query at 10000500.
		int startPos = offset;
		if (regionStart != -1) {
			startPos = regionStart + offset;
		}
		// Without a stop limit the query runs to the end of the chromosome.
		int stopPos = Integer.MAX_VALUE;
		if (regionStop != -1) {
			stopPos = regionStop + offset;
		}
		// Regions of interest override both limits, and their bounds are used as absolute
		// positions without adding the offset.
		if (regions != null) {
			startPos = regions.getStart();
			stopPos = regions.getStop();
		}

		// Any failure during the scan is only logged, so the end marker below is still sent and
		// the collector does not wait forever.
		try {
			scanRegion(startPos, stopPos);
		} catch (Exception e) {
			Utils.logException(e);
		}

		// Signal to the collector that we reached the end of the file
		if (!Thread.currentThread().isInterrupted()) {
			try {
				// A zero-length array is the end marker; the collector stops on it and keeps
				// running on any non-empty chunk.
				out.put(EMPTY_READS_ARRAY);
			} catch (InterruptedException e) {
			}
		}

	}

	/** Array used to signal to the collector thread that we reached the end */
	private static final AlignedRead[] EMPTY_READS_ARRAY = new AlignedRead[0];

	/**
	 * Reads all reads in the specified region
	 * 
	 * @param startPos Leftmost position where reads should be included
	 * @param stopPos Rightmost position where reads should be included
	 */
	public void scanRegion(int startPos, int stopPos) {
		// A negative bound reads nothing, but run still sends the end marker afterwards.
		if (startPos < 0 || stopPos < 0) {
			return;
		}
		CloseableIterator<AlignedRead> iterator = bam.iterator(startPos, stopPos);
		List<AlignedRead> buffer = new ArrayList<>(READ_GROUP_SIZE);
		try {
		// The stop flag is checked once per read, so abort takes effect before the next read is
		// fetched.
		while (!stop && iterator.hasNext()) {
			if (Thread.currentThread().isInterrupted()) {
				break;
			}
			try {
				AlignedRead read = iterator.next();
				if (read != null) {
					buffer.add(read);
					// Check if we gathered enough reads.
					if (buffer.size() >= READ_GROUP_SIZE) {
						// We have enough. Let's output them.
						pause.acquire();
						// The pause permit is held only while a full chunk is handed over, so a
						// paused reader keeps reading until the next 3000 reads are ready and then
						// blocks. The put call also blocks while the queue is full. toArray
						// allocates a new array of the right size, so the shared end marker is
						// never filled.
						out.put(buffer.toArray(EMPTY_READS_ARRAY));
						buffer.clear();
						pause.release();
					}
				}
			} catch (InterruptedException e) {
				// The interrupt flag is restored so that the loop ends at its next check.
				Thread.currentThread().interrupt();
			}
		}
		} finally {
			iterator.close();
		}
		// Output remaining reads if any left at the end
		if (!stop && !Thread.currentThread().isInterrupted() && buffer.size() > 0) {
			try {
				// These are the last reads, fewer than 3000.
				out.put(buffer.toArray(EMPTY_READS_ARRAY));
			} catch (InterruptedException e) {
			}
			buffer.clear();
		}
		if (stop) {
			// if the thread was cancelled from outside sending the marker
			// might fail if the output queue is full. Therefore we need to
			// empty
			// the queue first (which was probably the reason why we stopped).
			// This is not required if the thread ran through all reads
			// and blocks at the put call because the collector thread will
			// eventually catch up (which might not be true if we stopped it
			// early)
			out.clear();
			try {
				out.put(EMPTY_READS_ARRAY);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Creates and returns a list of filters
	 * 
	 * @return All active filters
	 */
	private ReadFilter[] createFilters() {
		// Every read must pass both the mapping quality filter and the softclip filter.
		ReadFilter[] filters = new ReadFilter[2];
		filters[0] = new FilterQualityMinimum(minQuality);
		filters[1] = new FilterSkippedReads(maxSkipped);
		return filters;
	}

	/**
	 * Updates the minimum accepted mapping quality. Takes effect when the reading starts.
	 * 
	 * @param quality Minimal accepted mapping quality
	 */
	public void setMinQuality(int quality) {
		this.minQuality = quality;
	}

	/**
	 * Updates the maximum percentage of softclipped bases in a read. Takes effect when the reading
	 * starts.
	 * 
	 * @param maxSkipped Maximum percentage of softclipped bases; 0..1
	 */
	public void setMaxSkipped(double maxSkipped) {
		this.maxSkipped = maxSkipped;
	}

	/**
	 * Tells the read collection process to pause
	 */
	public void pause() {
		try {
			// This takes the single permit, so the reader blocks at its next chunk output until
			// resume is called. If interrupted while waiting, it returns without pausing.
			pause.acquire();
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Resumes the thread if paused
	 */
	public void resume() {
		// Each call should match one earlier pause call.
		pause.release();
	}

	/**
	 * Stops reading based on next iteration
	 */
	public void abort() {
		// The flag is volatile, so the reader thread sees the change at its next loop check.
		stop = true;
	}

	/**
	 * Retrieves size of the chromosome
	 * 
	 * @return Size of the chromosome
	 */
	public int getLength() {
		return bam.getLength();
	}

	/**
	 * Only queries the region between start and stop (in this order)
	 * 
	 * @param start First position of the buffer
	 * @param stop Last position of the buffer
	 */
	public void setRegionLimitation(int start, int stop) {
		// Both values are relative to the offset, and -1 disables a limit. Regions passed to the
		// constructor take precedence.
		this.regionStart = start;
		this.regionStop = stop;
	}

	/**
	 * Enables/Disables removal of reads having at least one inconsistent mate
	 * 
	 * @param remove True if we should remove inconsistent mates
	 */
	public void setRemoveBadReads(boolean remove) {
		bam.setRemoveBadReads(remove);
	}

	/**
	 * Enables/disables reduction of mate quality if both mates support the same alternative base
	 * call
	 * 
	 * @param reduce Decides if we want to use this reduction of mate pair quality scores
	 */
	public void setReduceOverlappingReads(boolean reduce) {
		bam.setReducedOverlappingReads(reduce);
	}

	/**
	 * Completely excludes the mate pair having the lowest quality (or any of their bases if they all
	 * have the same quality)
	 * 
	 * @param ignoreClones Decides whether we should ignore mate pairs having two or more mates
	 *            supporting the same alternative base
	 */
	public void setIgnoreClones(boolean ignoreClones) {
		bam.setIgnoreClones(ignoreClones);
	}
}
