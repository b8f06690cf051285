/*
 * Reads alignments for one reference sequence from an indexed BAM file, local or over http, and
 * turns each htsjdk SAMRecord into an AlignedRead. The constructor resolves the index first
 * (found, built or fetched through the cache) and then opens the reader, picks the sequence and
 * sets size and valid. Reads come out through getRegion as a list or through iterator lazily, and
 * both pass each record through convertRecord and then applyCigar. The option flags are fields
 * that every conversion reads afresh, so a setter call affects all reads converted after it,
 * including those from iterators already open.
 */
package genetics.lib.data.alignments.bam;

import genetics.lib.data.alignments.AlignedRead;
import genetics.lib.data.alignments.SequenceBase;
import genetics.lib.data.alignments.SplicedAlignedRead;
import genetics.lib.data.bamtools.BamTools;
import genetics.lib.data.roi.Region;
import genetics.lib.tools.Cache;
import genetics.lib.tools.Utils;

import htsjdk.samtools.Cigar;
import htsjdk.samtools.CigarOperator;
import htsjdk.samtools.SAMFileHeader;
import htsjdk.samtools.SAMRecord;
import htsjdk.samtools.SAMRecordIterator;
import htsjdk.samtools.SamInputResource;
import htsjdk.samtools.SamReader;
import htsjdk.samtools.SamReaderFactory;
import htsjdk.samtools.ValidationStringency;
import htsjdk.samtools.seekablestream.SeekableBufferedStream;
import htsjdk.samtools.seekablestream.SeekableHTTPStream;
import htsjdk.samtools.util.CloseableIterator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds one open SamReader with its header; sequenceId picks the single reference sequence that
 * all queries run against.
 */
public class SequenceBAM extends SequenceBase {
	final private String source;
	private SAMFileHeader header;
	private SamReader inputSam;
	/**
	 * Index into the header's sequence dictionary, chosen by BamTools.findSequence in
	 * openAlignment; 0 until then.
	 */
	private int sequenceId = 0;
	private boolean samtoolsCompatible = false;
	private boolean ignoreBadPairs = false;
	private boolean reduceOverlappingQuality = false;
	/**
	 * Fixed at false, so reads converted here never take the vendor-quality and non-primary check;
	 * the static convertRecord lets other callers pass true.
	 */
	private final boolean ignoreBadReads = false;
	private boolean ignoreClones = false;
	private boolean readMetadata = false;
	private boolean readBisulfite = false;

	/**
	 * Leaves inputSam and header null and source empty, so a subclass must call openAlignment
	 * itself before any query.
	 */
	protected SequenceBAM(int offset) {
		super(offset);
		this.source = "";
	}

	/**
	 * Uses an empty chromosome and gene, which leaves the choice of sequence to
	 * BamTools.findSequence, and offset 0.
	 */
	public SequenceBAM(String samFile, String indexFile) throws IOException {
		this(samFile, indexFile, "", "", 0);
	}

	/**
	 * The index is resolved before opening because openAlignment attaches it to the input
	 * resource. If openAlignment returns early for a directory or a malformed URL, no exception is
	 * thrown and valid stays as the superclass set it.
	 */
	public SequenceBAM(String samFile, String indexFile, String chromosome, String gene, int offset) throws IOException {
		super(offset);
		if (samFile == null) {
			throw new IOException("BAM file not specified");
		}
		this.source = samFile;
		File index = setupIndex(samFile, indexFile);
		if (index == null) {
			throw new IOException("BAM index could not be loaded for " + samFile);
		}
		openAlignment(samFile, index, chromosome, gene);
	}

	/**
	 * Example: "reads.bam" with no index given and no index found becomes "reads.bam.bai", built
	 * if absent, then resolved through Cache.getLocalFile. An IOException is logged and gives
	 * null, which the constructor turns into an IOException.
	 */
	private File setupIndex(String samFile, String indexFile) {
		indexFile = getIndexFile(samFile, indexFile, ".bai");
		createIndex(samFile, indexFile);
		try {
			return Cache.getLocalFile(indexFile, false, false, "");
		} catch (IOException e) {
			Utils.logException(e);
		}
		return null;
	}

	private void createIndex(String samFile, String indexFile) {
		File temp = new File(indexFile);
		File baseFile = new File(samFile);
		// Builds an index only when the index path does not start with "http", does not exist yet,
		// and the BAM itself exists locally.
		if (!indexFile.startsWith("http") && !temp.exists() && baseFile.exists()) {
			Utils.info("create index");
			BamTools.createIndex(baseFile, temp);
			Utils.info("index created");
		}
	}

	protected String getIndexFile(String samFile, String indexFile, String ending) {
		// An explicit index path is returned unchanged; only a null or empty one triggers the
		// search and the fallback of samFile plus ending.
		if (indexFile == null || indexFile.isEmpty()) {
			indexFile = BamTools.findIndexFile(samFile, ending);
			if (indexFile.isEmpty()) {
				indexFile = samFile + ending;
			}
		}
		return indexFile;
	}

	protected void openAlignment(final String bam, File index, final String chromosome, String gene) throws IOException {
		if (gene == null) {
			gene = "";
		}
		// SILENT validation accepts records that break the SAM spec instead of failing on them.
		SamReaderFactory factory = SamReaderFactory.makeDefault().validationStringency(ValidationStringency.SILENT).enable(SamReaderFactory.Option.CACHE_FILE_BASED_INDEXES);
		SamInputResource sam = null;
		if (bam.startsWith("http://")) {
			// With EAGERLY_DECODE off, record fields are decoded only when read, which saves work
			// on remote data.
			factory = factory.disable(SamReaderFactory.Option.EAGERLY_DECODE);
			try {
				// Wraps the HTTP stream in a 250000-byte seekable buffer so that index-driven
				// seeks don't each cost a separate request.
				sam = SamInputResource.of(new SeekableBufferedStream(new SeekableHTTPStream(new URL(bam)), 250000));
				sam.index(index);
			} catch (MalformedURLException e) {
				Utils.logException(e);
			}
		} else {
			File temp = new File(bam);
			// A missing file throws FileNotFoundException, while a directory returns silently
			// without opening a reader.
			if (!temp.exists() || temp.isDirectory()) {
				if (!temp.exists()) {
					throw new FileNotFoundException(bam);
				}
				return;
			}
			sam = SamInputResource.of(temp);
			sam.index(index);
		}
		if (sam == null) {
			return;
		}
		inputSam = factory.open(sam);
		header = inputSam.getFileHeader();
		sequenceId = BamTools.findSequence(inputSam, chromosome, gene);
		size = header.getSequence(sequenceId).getSequenceLength();
		Utils.info("Open BAM: " + chromosome + " " + gene + " seq id: " + sequenceId + " " + header.getSequence(sequenceId).getSequenceName());
		Utils.info("" + header.getSequence(sequenceId).getSequenceIndex());
		Utils.info("" + header.getSequence(sequenceId).getSequenceName());
		Utils.info("BAM size is " + size);
		// The comment count is always logged, but the comment text is logged only when there are
		// 10 or fewer comments, and then only those shorter than 500 characters.
		if (header.getComments().size() > 0) {
			Utils.info("BAM comments: " + header.getComments().size() + " Lines");
			if (header.getComments().size() > 10) {
				Utils.info("Too many comments in BAM file");
			} else {
				for (String comment : header.getComments()) {
					if (comment.length() < 500) {
						Utils.info(comment);
					}
				}
			}
		}
		// Lowercases the name and removes every "chr", so "Chr7" and "chr7" both become "7" for
		// the comparison below.
		final String sequenceName = header.getSequence(sequenceId).getSequenceName().toLowerCase().replace("chr", "");
		// Resets the offset to 0 when the sequence is longer than the current offset and either no
		// gene was given or the sequence matches the requested chromosome.
		if (size > getOffset() && (gene.isEmpty() || sequenceName.equalsIgnoreCase(chromosome == null ? null : chromosome.toLowerCase().replace("chr", "")))) {
			setOffset(0);
		}
		// valid is set only on this path, after the reader, header, sequence and size are all in
		// place.
		valid = true;
	}

	@Override
	protected ArrayList<AlignedRead> getRegion(int start, int end) {
		ArrayList<AlignedRead> region = new ArrayList<AlignedRead>();
		// Negative bounds clamp to 0, so (-5, 0) becomes (0, 0) and gives an empty list.
		start = Math.max(0, start);
		end = Math.max(0, end);
		if (start >= end) {
			return region;
		}
		String sequenceName = header.getSequence(sequenceId).getSequenceName();
		CloseableIterator<SAMRecord> currentRegion = null;
		int lastStart = -1;
		// Holds the stops of kept reads that share lastStart. Clones are caught only when reads
		// with the same start arrive one after another: for reads (100,150), (100,150), (100,160),
		// the second is dropped and the third is kept.
		Set<Integer> lastEnd = new HashSet<Integer>();
		try {
			currentRegion = inputSam.queryOverlapping(sequenceName, start, end);
			// An exception during iteration, including a NullPointerException, is logged here, and
			// the reads gathered so far are returned. Only failures of queryOverlapping itself
			// reach the outer catches and are rethrown.
			try {
				while (currentRegion != null && currentRegion.hasNext()) {
					SAMRecord record = currentRegion.next();
					AlignedRead read = convertRecord(record, isCoverageOnly(), readMetadata, samtoolsCompatible, ignoreBadPairs,
							reduceOverlappingQuality, ignoreBadReads, readBisulfite);
					if (read != null) {
						if (filter(read)) {
							// skip reads with the same start and stop as an earlier one
							if (ignoreClones && lastStart == read.getStart() && lastEnd.contains(read.getStop())) {
								continue;
							}
							region.add(read);
							if (ignoreClones) {
								if (lastStart != read.getStart()) {
									lastEnd.clear();
								}
								lastStart = read.getStart();
								lastEnd.add(read.getStop());
							}
						}
					}
				}
			} catch (Exception e) {
				if (e.getCause() instanceof IOException) {
				}
				Utils.logException(e);
			} catch (OutOfMemoryError e) {
				Utils.logException(e);
			}
		} catch (NullPointerException e) {
			Utils.logException(e);
			Utils.logException(new Exception("BAM ERROR: " + sequenceName + " " + start + " " + end));
			throw e;
		} catch (IllegalStateException e) {
			Utils.logException(e);
			throw e;
		} finally {
			// The query iterator is always closed, because htsjdk lets a reader have only one open
			// iterator; without closing, the next query would fail.
			if (currentRegion != null) {
				currentRegion.close();
			}
		}
		return region;
	}

	/**
	 * True when the CIGAR has any N (skipped reference) element, for example 50M1000N50M.
	 */
	private static boolean isSpliced(SAMRecord record) {
		Cigar cigar = record.getCigar();
		for (int i = 0; i < cigar.numCigarElements(); i++) {
			if (cigar.getCigarElement(i).getOperator() == CigarOperator.N) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns null for a rejected record. Unmapped reads are always dropped; improper pairs only
	 * with ignoreBadPairs; and secondary, supplementary and duplicate reads only in samtools mode.
	 */
	public static AlignedRead convertRecord(SAMRecord record, boolean coverageOnly, boolean readMetadata, boolean samtoolsCompatibility,
			boolean ignoreBadPairs, boolean reduceOverlappingQuality, boolean ignoreBadReads, boolean readBisulfite) {
		if (record.getReadUnmappedFlag()) {
			return null;
		}
		if (ignoreBadPairs && record.getReadPairedFlag() && !record.getProperPairFlag()) {
			return null;
		}
		if (ignoreBadReads && (record.getReadFailsVendorQualityCheckFlag() || record.getNotPrimaryAlignmentFlag())) {
			return null;
		}
		if (samtoolsCompatibility && record.isSecondaryOrSupplementary()) {
			return null;
		}
		if (samtoolsCompatibility) {
			if (record.getDuplicateReadFlag()) {
				return null;
			}
		}
		AlignedRead read = isSpliced(record) ? new SplicedAlignedRead() : new AlignedRead();
		if (!coverageOnly) {
			if (readMetadata) {
				read.setName(record.getReadName());
			}
		}
		read.setIsForward(!record.getReadNegativeStrandFlag());
		read.setSequence(record.getReadBases());
		if (!coverageOnly) {
			read.setQuality(record.getBaseQualities());
		}
		// htsjdk gives 1-based inclusive positions, so an alignment spanning 101..150 becomes
		// 100..149 here.
		int readStart = record.getAlignmentStart() - 1;
		int readStop = record.getAlignmentEnd() - 1;
		// Bisulfite strand comes from Bismark's XG tag when present, otherwise from BSMAP's ZS
		// tag. XG "CT" on a forward read, or anything but "GA" on a reverse read, gives Forward.
		// For ZS, a leading "+" on a forward read, or anything but "-" on a reverse read, gives
		// Forward.
		if (readBisulfite) {
			// Bismark
			String methylationGenome = record.getStringAttribute("XG");
			if (methylationGenome != null) {
				if (read.isForward()) {
					if (methylationGenome.equalsIgnoreCase("CT")) {
						read.setBisulfiteMode(AlignedRead.BisulfiteMode.Forward);
					} else {
						read.setBisulfiteMode(AlignedRead.BisulfiteMode.Reverse);
					}
				} else {
					if (methylationGenome.equalsIgnoreCase("GA")) {
						read.setBisulfiteMode(AlignedRead.BisulfiteMode.Reverse);
					} else {
						read.setBisulfiteMode(AlignedRead.BisulfiteMode.Forward);
					}
				}
			} else {
				// BSMAP
				String methylationBSMAP = record.getStringAttribute("ZS");
				if (methylationBSMAP != null) {
					if (read.isForward()) {
						if (methylationBSMAP.startsWith("+")) {
							read.setBisulfiteMode(AlignedRead.BisulfiteMode.Forward);
						} else {
							read.setBisulfiteMode(AlignedRead.BisulfiteMode.Reverse);
						}
					} else {
						if (methylationBSMAP.startsWith("-")) {
							read.setBisulfiteMode(AlignedRead.BisulfiteMode.Reverse);
						} else {
							read.setBisulfiteMode(AlignedRead.BisulfiteMode.Forward);
						}
					}
				}
			}
		}
		// Rejects alignments whose end is not after their start, so an alignment of a single
		// reference base (start equals end) is dropped.
		if (readStop <= readStart) {
			return null;
		}
		read.setStart(readStart);
		read.setMappedStart(readStart);
		read.setStop(readStop);
		read.setMappedStop(readStop);
		read.setSequenceQuality(record.getMappingQuality());
		// Marks the read as paired when its mate is mapped and it is flagged first or second of
		// pair. The mate start is recorded only when both lie on the same reference, and a
		// negative mate start is made positive before the shift to 0-based.
		if (record.getReadPairedFlag() && !record.getMateUnmappedFlag() && (record.getFirstOfPairFlag() || record.getSecondOfPairFlag())) {
			Integer mateRefIndex = record.getMateReferenceIndex();
			Integer refIndex = record.getReferenceIndex();
			if (mateRefIndex.equals(refIndex)) {
				int mateStart = record.getMateAlignmentStart();
				if (mateStart < 0) {
					mateStart *= -1;
				}
				read.setFriendStart(mateStart - 1);
			}
			read.setPaired(true);
		}
		// samtoolsCompatibility doubles as the flag for which side's quality pads deletions.
		read = applyCigar(read, record.getCigar(), samtoolsCompatibility);
		if (read == null) {
			return null;
		}
		// Example: read start 100 and mate at 1-based 151 gives mateStart 150. If the Region
		// reports 150 inside the mapped span, qualities from index 50 to the read's end are
		// zeroed, so overlapping bases of a pair aren't counted twice.
		if (reduceOverlappingQuality && record.getReadPairedFlag() && !record.getMateUnmappedFlag() && record.getMateReferenceIndex().equals(record.getReferenceIndex())) {
			Region first = new Region(read.getMappedStart(), read.getMappedStop());
			int mateStart = record.getMateAlignmentStart() - 1;
			if (mateStart >= 0) {
				if (first.isPointInside(mateStart)) {
					// set quality of the part overlapping the mate to 0
					for (int i = mateStart - read.getStart(); i < read.getLength(); i++) {
						read.setQuality(i, (byte) 0);
					}
				}
			}
		}
		return read;
	}

	/**
	 * Apply a CIGAR to a read
	 * 
	 * @param read
	 *            AlignedRead
	 * @param cigar
	 *            Cigar of the record
	 * @param useRightQualityForDeletions
	 *            pad deletions with the quality on their right side
	 * @return AlignedRead, or null if the CIGAR could not be applied
	 */
	public static AlignedRead applyCigar(AlignedRead read, Cigar cigar, boolean useRightQualityForDeletions) {
		if (read.getLength() <= 0) {
			return null;
		}
		byte[] base = null;
		int inserts = 0;
		int deletions = 0;
		int different = 0;
		int cigarElements = cigar.numCigarElements();
		// a soft clip at the end of the read may be followed by a final hard clip
		boolean isLastHardClip = cigar.getCigarElement(cigarElements - 1).getOperator() == CigarOperator.H;
		int index = 0;
		boolean foundRealAlignment = false;
		try {
			for (int i = 0; i < cigarElements; i++) {
				CigarOperator operator = cigar.getCigarElement(i).getOperator();
				int cigarElementLength = cigar.getCigarElement(i).getLength();
				switch (operator) {
				// X counts mismatches, then falls through to advance index like the other
				// match-type elements.
				case X:
					different += cigarElementLength;
				case EQ:
				case M:
				case P:
					index += cigarElementLength;
					break;
				case D:
				case N:
					// For a SplicedAlignedRead, an N is recorded as a splice and leaves the
					// sequence unchanged. Otherwise both N and D are written into the sequence.
					if (operator == CigarOperator.N && read instanceof SplicedAlignedRead) {
						if (base == null) {
							base = read.getAlignedSequenceArray().clone();
						}
						SplicedAlignedRead split = (SplicedAlignedRead) read;
						split.addSplice(index, cigarElementLength);
						deletions += cigarElementLength;
					} else {
						if (base == null) {
							base = read.getAlignedSequenceArray().clone();
						}
						// set deletion
						byte[] newBase = new byte[base.length + cigarElementLength];
						System.arraycopy(base, 0, newBase, 0, index);
						System.arraycopy(base, index, newBase, index + cigarElementLength, base.length - index);
						Arrays.fill(newBase, index, index + cigarElementLength, (operator == CigarOperator.N ? (byte) ' ' : (byte) '-'));
						base = newBase;
						// The negated flag is passed, so samtools mode pads with the quality to
						// the right of the gap, as the javadoc says.
						read.addQualityPadding(index, cigarElementLength, !useRightQualityForDeletions);
						index += cigarElementLength;
						deletions += cigarElementLength;
					}
					break;
				case I:
					// set insert
					if (base == null) {
						base = read.getAlignedSequenceArray().clone();
					}
					// Inserted bases are stored with the read and cut from the sequence without
					// advancing index. Example: "ACGGT", index 2, 1I stores "G" and leaves "ACGT".
					String inserted = new String(Arrays.copyOfRange(base, index, index + cigarElementLength));
					read.addInsert(index, inserted);
					inserts += cigarElementLength;
					byte[] newBase = new byte[base.length - cigarElementLength];
					System.arraycopy(base, 0, newBase, 0, index);
					System.arraycopy(base, index + cigarElementLength, newBase, index, base.length - index - cigarElementLength);
					base = newBase;
					break;
				case S:
					// softclip at beginning of the read
					if (!foundRealAlignment) {
						read.setStart(read.getStart() - cigarElementLength);
						index += cigarElementLength;
					} else {
						// softclip at end of read
						if (i == (cigarElements - (isLastHardClip ? 2 : 1))) {
							read.setStop(read.getStop() + cigarElementLength);
						}
						index += cigarElementLength;
					}
					break;
				default:
					break;
				}
				// Leading hard clips don't count as alignment, so an S right after a leading H is
				// still treated as a start clip.
				if (!foundRealAlignment) {
					if (operator != CigarOperator.H) {
						foundRealAlignment = true;
					}
				}
			}
			read.setDeletions(deletions);
			read.setDifferences(different);
			read.setInserts(inserts);
			if (base != null) {
				read.setSequence(base);
			}
			return read;
		} catch (Exception e) {
			Utils.warning("Exception while parsing CIGAR");
			Utils.warning(read.getName());
			Utils.warning(cigar.toString());
			Utils.warning(new String(read.getAlignedSequenceArray()));
			Utils.warning("Start: " + read.getStart());
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public boolean hasDirection() {
		return true;
	}

	@Override
	public String getName() {
		return "BAM Sequence";
	}

	@Override
	public void setCache(boolean cache) {
		// A value of 1000 or 0 for the inherited margin; how it is used lies in SequenceBase.
		if (cache) {
			margin = 1000;
		} else {
			margin = 0;
		}
	}

	@Override
	public void close() {
		// An IOException on close is printed, not rethrown.
		try {
			inputSam.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public CloseableIterator<AlignedRead> iterator() {
		return iterator(0, Integer.MAX_VALUE);
	}

	/**
	 * Requested coordinates are shifted down by offset for the query, and each kept read is
	 * shifted back with convertCoordinates, so callers work in offset coordinates. next returns
	 * null for a rejected record instead of skipping it, so callers must handle null. The caller
	 * must close the iterator to free the reader for other queries.
	 */
	public CloseableIterator<AlignedRead> iterator(int start, int end) {
		final String sequenceName = header.getSequence(sequenceId).getSequenceName();
		final SAMRecordIterator originalIterator = inputSam.queryOverlapping(sequenceName, start - offset, end - offset);
		CloseableIterator<AlignedRead> iterator = new CloseableIterator<AlignedRead>() {
			private int lastStart = -1;
			Set<Integer> lastEnd = new HashSet<Integer>();

			@Override
			public boolean hasNext() {
				return originalIterator.hasNext();
			}

			@Override
			public AlignedRead next() {
				AlignedRead read = convertRecord(originalIterator.next(), isCoverageOnly(), readMetadata, samtoolsCompatible, ignoreBadPairs,
						reduceOverlappingQuality, ignoreBadReads, readBisulfite);
				if (read != null) {
					if (filter(read)) {
						convertCoordinates(read, offset);
						if (ignoreClones) {
							// Clone detection runs on the converted coordinates and, as in
							// getRegion, catches only repeats among consecutive reads that share a
							// start.
							if (lastStart == read.getStart()) {
								if (lastEnd.contains(read.getStop())) {
									read = null;
								} else {
									lastEnd.add(read.getStop());
								}
							} else {
								lastStart = read.getStart();
								lastEnd.clear();
								lastEnd.add(read.getStop());
							}
						}
					} else {
						read = null;
					}
				}
				return read;
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}

			@Override
			public void close() {
				originalIterator.close();
			}
		};
		return iterator;
	}

	/**
	 * Samtools mode drops secondary, supplementary and duplicate reads, and pads deletions with
	 * right-side quality.
	 */
	public void setSamtoolsCompatibility(boolean compatible) {
		samtoolsCompatible = compatible;
	}

	/**
	 * Controls only the rejection of paired reads that are not flagged as a proper pair.
	 */
	public void setRemoveBadReads(boolean remove) {
		ignoreBadPairs = remove;
	}

	public void setReducedOverlappingReads(boolean reduceOverlappingQuality) {
		this.reduceOverlappingQuality = reduceOverlappingQuality;
	}

	public void setIgnoreClones(boolean ignoreClones) {
		this.ignoreClones = ignoreClones;
	}

	public void setReadMetadata(boolean meta) {
		this.readMetadata = meta;
	}

	public void setLoadBisulfiteTags(boolean bisulfite) {
		this.readBisulfite = bisulfite;
	}

	@Override
	public String getDataFile() {
		return source;
	}

}
