/*
 * Static helpers around htsjdk for SAM/BAM files. They open readers with an optional index, locate
 * index files locally or over HTTP, and pick a header sequence by gene or chromosome name. They
 * also count records from index metadata, build an index, merge several alignments into one
 * coordinate-sorted BAM, and convert SAM to BAM. Merging relies on findSequence to choose one
 * sequence per input and on countSequences for the progress total. Conversion runs a reader thread
 * that feeds batches into a bounded queue drained by AsyncBAMWriter, and an empty batch marks the
 * end.
 */
package genetics.lib.data.bamtools;

import genetics.apps.framework.data.internal.patients.ngs.RawDataAlignment;
import genetics.apps.framework.data.internal.patients.ngs.ReferenceAlignment;
import genetics.lib.data.interfaces.BasicProgressListener;
import genetics.lib.tools.Cache;
import genetics.lib.tools.FileTools;
import genetics.lib.tools.Pair;
import genetics.lib.tools.Utils;

import htsjdk.samtools.BAMIndex;
import htsjdk.samtools.BAMIndexMetaData;
import htsjdk.samtools.BAMIndexer;
import htsjdk.samtools.SAMFileHeader;
import htsjdk.samtools.SAMFileWriter;
import htsjdk.samtools.SAMFileWriterFactory;
import htsjdk.samtools.SAMFileWriterImpl;
import htsjdk.samtools.SAMProgramRecord;
import htsjdk.samtools.SAMRecord;
import htsjdk.samtools.SAMRecordIterator;
import htsjdk.samtools.SAMSequenceDictionary;
import htsjdk.samtools.SAMSequenceRecord;
import htsjdk.samtools.SamInputResource;
import htsjdk.samtools.SamReader;
import htsjdk.samtools.SamReaderFactory;
import htsjdk.samtools.ValidationStringency;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class BamTools
{
	/**
	 * An index is attached only for a non-empty path, so the empty result of findIndexFileBAM
	 * gives a reader without an explicit index.
	 */
	public static SamReader openAlignment(String bam, String index)
	{
		SamReaderFactory factory = SamReaderFactory.makeDefault().validationStringency(ValidationStringency.LENIENT);
		SamInputResource sam = SamInputResource.of(new File(bam));
		if(index != null && !index.isEmpty())
		{
			sam = sam.index(new File(index));
		}
		return factory.open(sam);
	}

	/**
	 * A referenceStart of -1 always takes the index-metadata branch, which needs a readable index.
	 * Otherwise the count comes from iterating a window, which happens only when the lengths
	 * differ by more than 5%. The reader is closed in every case.
	 */
	public static int countSequences(String bam, String chromosome, String gene, final int referenceStart, final int referenceLength) throws Exception
	{
		String index = findIndexFileBAM(bam);
		SamReader reader = openAlignment(bam, index);
		try
		{
		int sequenceId = BamTools.findSequence(reader, chromosome, gene);
		int count = 0;
		int alignmentLength = reader.getFileHeader().getSequence(sequenceId).getSequenceLength();
		// Example: header length 10000 and reference length 9400 differ by 600, which is over 500
		// (5%), so the reads in the window are iterated. A reference length of 9600 (difference
		// 400) uses the index count instead.
		if(referenceStart != -1 && Math.abs(alignmentLength - referenceLength) > ((double) alignmentLength) * 0.05)
		{
			// Reference length and alignment length differ.
			// Count only reads in relevant region
			SAMRecordIterator iterator = reader.queryOverlapping(reader.getFileHeader().getSequence(sequenceId).getSequenceName(), referenceStart, referenceStart + referenceLength);
			while(iterator.hasNext())
			{
				iterator.next();
				count++;
			}
			iterator.close();
		}
		else
		{
			BAMIndexMetaData metaData = reader.indexing().getIndex().getMetaData(sequenceId);
			count = metaData.getAlignedRecordCount();
		}
		return count;
		}
		finally
		{
			reader.close();
		}
	}

	/**
	 * INCLUDE_SOURCE_IN_RECORDS gives each record its file source, which the indexer uses for file
	 * positions; records without a source are skipped. A failure on one record is logged and
	 * indexing goes on. The result is true only when the whole file was read without an
	 * IOException, and finish runs whenever an indexer was created.
	 */
	public static boolean createIndex(File baseFile, File indexFile)
	{
		BAMIndexer indexer = null;
		Utils.info("create bam index");
		boolean valid = false;
		try
		{
			SamReaderFactory factory = SamReaderFactory.makeDefault().validationStringency(ValidationStringency.LENIENT).enable(SamReaderFactory.Option.INCLUDE_SOURCE_IN_RECORDS);
			SamReader reader = factory.open(baseFile);

			indexFile.createNewFile();
			indexer = new BAMIndexer(indexFile, reader.getFileHeader());

			SAMRecordIterator it = reader.iterator();
			while(it.hasNext())
			{
				SAMRecord rec = it.next();
				if(rec.getFileSource() != null)
				{
					try
					{
						indexer.processAlignment(rec);
					}
					catch(Exception e)
					{
						Utils.logException(e);
					}
				}
			}
			valid = true;
			reader.close();
		}
		catch(IOException e)
		{
			Utils.logException(e);
		}
		if(indexer != null)
		{
			indexer.finish();
		}
		return valid;
	}

	public static String findIndexFileBAM(String bam)
	{
		return findIndexFile(bam, ".bai");
	}

	/**
	 * Opens a connection only to read the HTTP status; the connection is disconnected in every
	 * case.
	 */
	private static int getResponseCode(URL url) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try
		{
			return connection.getResponseCode();
		}
		finally
		{
			connection.disconnect();
		}
	}

	/**
	 * Tries candidates in order, for example for "dir/sample.bam" with ".bai":
	 * "dir/sample.bam.bai", then "dir/sample.bai", then (locally only) "dir/sample.BAI". Returns
	 * "" when every checked candidate is missing. In the HTTP branch an exception is swallowed and
	 * the last assigned candidate is returned. Locally, a name without a dot returns the first
	 * candidate unchecked.
	 */
	public static String findIndexFile(String bam, String ending)
	{
		String indexFile = bam + ending;
		if(indexFile.startsWith("http"))
		{
			try
			{
				URL temp = new URL(indexFile);
				if(getResponseCode(temp) != HttpURLConnection.HTTP_OK)
				{
					int pointIndex = bam.lastIndexOf(".");
					if(pointIndex >= 0)
					{
						indexFile = bam.substring(0, pointIndex);
						indexFile += ending;
					}
					temp = new URL(indexFile);
					if(getResponseCode(temp) != HttpURLConnection.HTTP_OK)
					{
						indexFile = "";
					}
				}
			}
			catch(Exception e)
			{
			}
		}
		else
		{
			File temp = new File(indexFile);
			if(!FileTools.exists(temp))
			{
				int pointIndex = bam.lastIndexOf(".");
				if(pointIndex >= 0)
				{
					indexFile = bam.substring(0, pointIndex);
					indexFile += ending;
					temp = new File(indexFile);
					if(!FileTools.exists(temp))
					{
						indexFile = bam.substring(0, pointIndex);
						indexFile += ending.toUpperCase();
						temp = new File(indexFile);
						if(!FileTools.exists(temp))
						{
							indexFile = "";
						}
					}
				}
			}
		}
		return indexFile;
	}

	public static boolean isMT(String name)
	{
		// Case-insensitive aliases for the mitochondrial sequence, so "MT", "chrM" after
		// stripping, and "Mitochondria" all match.
		return name.equalsIgnoreCase("mt") || name.equalsIgnoreCase("m") || name.equalsIgnoreCase("mitochondria");
	}

	/**
	 * Accepts only "chr" followed by one or two characters that are either a positive number or x,
	 * y, m, mt. "chr12" and "chrX" pass; "chr0", "chrUn" and "chr1_random" do not.
	 */
	public static boolean isChromosomeName(String name)
	{
		name = name.toLowerCase();
		if(name.startsWith("chr"))
		{
			if(name.length() > 3 && name.length() < 6)
			{
				// chr + 1-2 digits or letters
				name = name.substring(3);
				if(Utils.parseInt(name, -1) > 0)
				{
					// 1-N
					return true;
				}
				if(name.equals("x") || name.equals("y") || name.equals("mt") || name.equals("m"))
				{
					// X/Y/MT
					return true;
				}
			}
			return false;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Returns one (name, aligned count) pair per dictionary sequence, with -1 when there is no
	 * index, followed by an "Unaligned" pair that sums the unaligned counts (0 without an index).
	 * With 2000 or more sequences only the "Unaligned" pair is added. On an exception the list
	 * built so far is returned after logging.
	 */
	public static List<Pair<String, Integer>> getSequenceInfos(File source)
	{
		List<Pair<String, Integer>> sequences = new ArrayList<>();
		try
		{
			SamReaderFactory factory = SamReaderFactory.makeDefault().validationStringency(ValidationStringency.LENIENT);
			SamReader reader = factory.open(source);
			SAMSequenceDictionary dictionary = reader.getFileHeader().getSequenceDictionary();
			BAMIndex index = null;
			if(reader.hasIndex())
			{
				index = reader.indexing().getIndex();
			}
			int unaligned = 0;
			for(int i = 0; i < dictionary.size(); i++)
			{
				int count = -1;
				if(index != null)
				{
					count = index.getMetaData(i).getAlignedRecordCount();
					unaligned += index.getMetaData(i).getUnalignedRecordCount();
				}
				// Per-sequence entries are left out for very large dictionaries, but the unaligned
				// total is still summed over all of them.
				if(dictionary.size() < 2000)
				{
					Pair<String, Integer> temp = new Pair<>(dictionary.getSequence(i).getSequenceName(), count);
					sequences.add(temp);
				}
			}
			sequences.add(new Pair<>("Unaligned", unaligned));
			if(index != null)
			{
				index.close();
			}
			reader.close();
		}
		catch(FileNotFoundException e)
		{
			Utils.logException(e, false);
		}
		catch(Exception e)
		{
			Utils.logException(e);
		}
		return sequences;
	}

	/**
	 * Names follow dictionary order, so position i matches sequence index i; IOException from
	 * opening or closing reaches the caller.
	 */
	public static List<String> getReferenceNames(File source) throws IOException
	{
		List<String> sequences = new ArrayList<String>();
		SamReaderFactory factory = SamReaderFactory.makeDefault().validationStringency(ValidationStringency.LENIENT);
		SamReader reader = factory.open(source);
		SAMSequenceDictionary dictionary = reader.getFileHeader().getSequenceDictionary();
		for(int i = 0; i < dictionary.size(); i++)
		{
			sequences.add(dictionary.getSequence(i).getSequenceName());
		}
		reader.close();
		return sequences;
	}

	/**
	 * Sums aligned counts from index metadata; a file without an index yields 0 rather than an
	 * error.
	 */
	public static int countTotalSequenceCount(String source)
	{
		int totalCount = 0;
		SamReaderFactory factory = SamReaderFactory.makeDefault().validationStringency(ValidationStringency.LENIENT);
		SamReader reader = factory.open(new File(source));
		SAMSequenceDictionary dictionary = reader.getFileHeader().getSequenceDictionary();
		if(reader.hasIndex())
		{
			BAMIndex index = reader.indexing().getIndex();
			for(int i = 0; i < dictionary.size(); i++)
			{
				totalCount += index.getMetaData(i).getAlignedRecordCount();
			}
		}
		try
		{
			reader.close();
		}
		catch(IOException e)
		{
			Utils.logException(e);
		}
		return totalCount;
	}

	public static void printBAMInfo(File source)
	{
		SamReader reader = null;
		try
		{
			SamReaderFactory factory = SamReaderFactory.makeDefault().validationStringency(ValidationStringency.LENIENT);
			reader = factory.open(source);
			Utils.log("BAM sequences info");
			// The loop ends at the first index with no header sequence. An index is required here;
			// without one the exception is logged and the listing stops.
			for(int i = 0; reader.getFileHeader().getSequence(i) != null; i++)
			{
				SAMSequenceRecord record = reader.getFileHeader().getSequence(i);
				BAMIndexMetaData metaData = reader.indexing().getIndex().getMetaData(i);
				int count = metaData.getAlignedRecordCount();
				Utils.info(record.getSequenceName() + " L: " + record.getSequenceLength() + " R: " + count);
			}
		}
		catch(Exception e)
		{
			Utils.logException(e);
		}
		finally
		{
			if(reader != null)
			{
				try
				{
					reader.close();
				}
				catch(IOException e)
				{
					Utils.logException(e);
				}
			}
		}
	}

	/**
	 * Collects distinct program names, using the record ID when the name is empty, and appends "
	 * (version)" when a version is present. The names are joined with ", "; a HashSet holds them,
	 * so their order is not defined. Returns "" when no program has a name or ID.
	 */
	public static String getAlignerName(String file)
	{
		SamReaderFactory factory = SamReaderFactory.makeDefault().validationStringency(ValidationStringency.LENIENT);
		SamReader reader = factory.open(new File(file));
		SAMFileHeader header = reader.getFileHeader();
		Set<String> programs = new HashSet<String>();
		for(SAMProgramRecord record : header.getProgramRecords())
		{
			String pn = record.getProgramName();
			if(pn == null || pn.isEmpty())
			{
				pn = record.getId();
			}
			if(pn == null || pn.isEmpty())
			{
				continue;
			}
			String name = pn;
			if(record.getProgramVersion() != null && !record.getProgramVersion().isEmpty())
			{
				name += " (" + record.getProgramVersion() + ")";
			}
			programs.add(name);
		}
		try
		{
			reader.close();
		}
		catch(IOException e)
		{
			Utils.logException(e);
		}
		String name = "";
		List<String> list = new ArrayList<String>(programs);
		for(int i = 0; i < list.size(); i++)
		{
			name += list.get(i);
			if(i != list.size() - 1)
			{
				name += ", ";
			}
		}
		return name;
	}

	/**
	 * Resolution order: an exact, case-insensitive gene match; then the shortest non-chromosome
	 * name containing the gene; then a chromosome match after removing every "chr", with MT
	 * aliases treated as equal; and last, the sequence with the most aligned reads. The last step
	 * needs an index and falls back to 0 when all counts are 0.
	 */
	public static int findSequence(SamReader reader, String chromsome, String gene)
	{
		chromsome = chromsome.toLowerCase().replace("chr", "");
		gene = gene.toLowerCase();
		SAMFileHeader header = reader.getFileHeader();
		int totalSequences = header.getSequenceDictionary().getSequences().size();
		if(!gene.isEmpty())
		{
			for(int i = 0; i < totalSequences; i++)
			{
				String name = header.getSequence(i).getSequenceName().toLowerCase();
				if(name.equals(gene))
				{
					return i;
				}
			}
			int bestID = -1;
			int bestLength = Integer.MAX_VALUE;
			for(int i = 0; i < totalSequences; i++)
			{
				String name = header.getSequence(i).getSequenceName().toLowerCase();
				if(!BamTools.isChromosomeName(name))
				{
					// only search non chromosome sequences
					if(name.contains(gene))
					{
						// Shortest containing name wins, e.g. gene "abc" against "abc_ex2" (7) and
						// "xabc" (4) picks "xabc"; ties keep the earlier index.
						if(bestLength > name.length())
						{
							bestLength = name.length();
							bestID = i;
						}
					}
				}
			}
			if(bestID != -1)
			{
				return bestID;
			}
		}
		if(!chromsome.isEmpty())
		{
			for(int i = 0; i < totalSequences; i++)
			{
				String name = header.getSequence(i).getSequenceName().toLowerCase().replace("chr", "");
				if(name.equals(chromsome) || (isMT(name) && isMT(chromsome)))
				{
					return i;
				}
			}
		}

		// fall back: sequence with the most aligned reads
		int maxId = 0;
		int max = 0;
		for(int i = 0; i < header.getSequenceDictionary().getSequences().size(); i++)
		{
			BAMIndexMetaData meta = reader.indexing().getIndex().getMetaData(i);
			if(meta != null)
			{
				int temp = meta.getAlignedRecordCount();
				if(temp > max)
				{
					maxId = i;
					max = temp;
				}
			}
		}
		return maxId;
	}

	/**
	 * Performs a k-way merge: each input contributes records of one sequence chosen by
	 * findSequence, and on each round the record with the lowest alignment start is written.
	 * Records are rebased onto a new header holding only those sequences. Inputs are keyed by gene
	 * name, or chromosome when the gene is empty. Progress is counterTotal divided by the
	 * index-based total. An interrupt deletes the output and returns null. Otherwise one
	 * ReferenceAlignment per merged sequence is returned, copying reference data from its source
	 * entry.
	 */
	public static RawDataAlignment mergeBAMFiles(List<ReferenceAlignment> entries, BasicProgressListener progress) throws IOException
	{
		RawDataAlignment rawAlingment = new RawDataAlignment("Merged");
		double total = 0;
		Map<String, Integer> sequenceIndex = new HashMap<>();
		List<SamReader> readers = new ArrayList<>();
		List<SAMRecordIterator> iterators = new ArrayList<>();
		Map<String, SAMSequenceRecord> records = new HashMap<>();
		Map<String, ReferenceAlignment> baseAlignments = new HashMap<>();
		Map<String, String> recordAlignmentLink = new HashMap<>();
		for(ReferenceAlignment alignment : entries)
		{
			String name = alignment.getReferenceGene();
			if(name == null || name.isEmpty())
			{
				name = alignment.getReferenceChromosomeName();
			}
			sequenceIndex.put(alignment.getRawAlignment().getAlignmentFile(), readers.size());
			SamReaderFactory factory = SamReaderFactory.makeDefault().validationStringency(ValidationStringency.SILENT);
			SamReader reader = factory.open(new File(alignment.getRawAlignment().getAlignmentFile()));
			readers.add(reader);
			int referenceIndex = findSequence(reader, alignment.getReferenceChromosomeName(), alignment.getReferenceGene());
			SAMSequenceRecord record = reader.getFileHeader().getSequence(referenceIndex);
			if(record != null)
			{
				records.put(name, record);
				baseAlignments.put(name, alignment);
				// Only records fully contained in the chosen sequence are merged.
				iterators.add(reader.queryContained(record.getSequenceName(), 0, record.getSequenceLength()));
				try
				{
					total += BamTools.countSequences(alignment.getRawAlignment().getAlignmentFile(), alignment.getReferenceChromosomeName(), alignment.getReferenceGene(), -1, -1);
				}
				catch(Exception e)
				{
					Utils.logException(e);
				}
			}
		}
		SAMSequenceDictionary sequences = new SAMSequenceDictionary();
		// The new dictionary's order follows HashMap iteration, so output sequence indexes need
		// not match input order.
		for(String key : records.keySet())
		{
			SAMSequenceRecord record = records.get(key);
			sequences.addSequence(record);
			recordAlignmentLink.put(record.getSequenceName(), key);
		}
		SAMFileHeader header = new SAMFileHeader();
		header.setSortOrder(SAMFileHeader.SortOrder.coordinate);
		Set<String> comments = new HashSet<>();
		for(SamReader reader : readers)
		{
			comments.addAll(reader.getFileHeader().getComments());
		}
		header.setComments(comments);
		header.setSequenceDictionary(sequences);
		File outputFile = new File(FileTools.findUniqueFile(entries.get(0).getRawAlignment().getAlignmentFile(), ".merged.bam"));
		SAMFileWriterFactory factory = new SAMFileWriterFactory();
		factory.setCreateIndex(true);
		factory.setTempDirectory(getTempFolder(outputFile));
		getTempFolder(outputFile).mkdirs();
		// presorted is false, so the writer itself sorts records by coordinate before output,
		// spilling to the temp folder.
		SAMFileWriter writer = factory.makeBAMWriter(header, false, outputFile, 1);

		// counter is indexed by position in the merged dictionary, the same positions read back
		// when the alignments are built.
		int[] counter = new int[sequences.getSequences().size()];
		int counterTotal = 0;
		boolean hasMore = true;
		SAMRecord[] last = new SAMRecord[iterators.size()];
		Utils.log("Start merging");
		while(hasMore && !Thread.currentThread().isInterrupted())
		{
			hasMore = false;
			int coordinate = Integer.MAX_VALUE;
			int lowestIndex = -1;
			for(int i = 0; i < iterators.size(); i++)
			{
				if(last[i] == null)
				{
					SAMRecordIterator iterator = iterators.get(i);
					if(iterator.hasNext())
					{
						last[i] = iterator.next();
					}
				}
				if(last[i] != null)
				{
					hasMore = true;
					// Strict comparison sends ties on start position to the earliest input.
					if(coordinate > last[i].getAlignmentStart())
					{
						coordinate = last[i].getAlignmentStart();
						lowestIndex = i;
					}
				}
			}
			if(hasMore)
			{
				// Records whose reference name is not in the merged dictionary are discarded
				// without being written.
				int index = sequences.getSequenceIndex(last[lowestIndex].getReferenceName());
				if(index != -1)
				{
					// Becomes -1 when the mate's reference is not in the merged dictionary, as for
					// unpaired or unmapped mates.
					int indexMate = sequences.getSequenceIndex(last[lowestIndex].getMateReferenceName());
					// The header is set first because the reference index is resolved to a name
					// through the record's header dictionary.
					last[lowestIndex].setHeader(header);
					last[lowestIndex].setReferenceIndex(index);
					last[lowestIndex].setMateReferenceIndex(indexMate);
					writer.addAlignment(last[lowestIndex]);
					last[lowestIndex] = null;
					counter[index]++;
					counterTotal++;
					if(progress != null)
					{
						if(counterTotal % 500 == 0)
						{
							progress.setProgressChanged(counterTotal / total);
						}
					}
				}
				else
				{
					last[lowestIndex] = null;
				}
			}
		}
		for(SamReader reader : readers)
		{
			try
			{
				reader.close();
			}
			catch(IOException e)
			{
				Utils.logException(e);
			}
		}
		writer.close();
		getTempFolder(outputFile).delete();
		if(Thread.currentThread().isInterrupted())
		{
			outputFile.delete();
			return null;
		}
		rawAlingment.setAlignmentFile(outputFile.getAbsolutePath());
		rawAlingment.setAlignerName("Merger");
		List<ReferenceAlignment> alignments = new ArrayList<ReferenceAlignment>();
		for(int i = 0; i < sequences.size(); i++)
		{
			SAMSequenceRecord sequence = sequences.getSequence(i);
			ReferenceAlignment baseAlignment = baseAlignments.get(recordAlignmentLink.get(sequence.getSequenceName()));
			ReferenceAlignment alignment = new ReferenceAlignment(sequence.getSequenceName());
			alignment.setReference(baseAlignment.getReference());
			alignment.setReferenceChromosomeName(baseAlignment.getReferenceChromosomeName());
			alignment.setReferenceGene(baseAlignment.getReferenceGene());
			alignment.setReferenceVersion(baseAlignment.getReferenceVersion());
			alignment.setReferenceOffset(baseAlignment.getReferenceOffset());
			alignment.setSequences(counter[i]);
			alignments.add(alignment);
		}
		rawAlingment.addAlignments(alignments);
		return rawAlingment;
	}

	private static boolean isSAMHeaderInvalid(SAMFileHeader header)
	{
		// A header counts as invalid only when read groups, program records and sequences are all
		// absent.
		return header.getReadGroups().size() == 0 && header.getProgramRecords().size() == 0 && header.getSequenceDictionary().getSequences().size() == 0;
	}

	/**
	 * Uses a "tmp" folder next to the BAM; a path with no parent falls back to the application
	 * cache folder instead.
	 */
	private static File getTempFolder(File bamFile)
	{
		File parent = bamFile.getParentFile();
		if(parent == null)
		{
			try
			{
				parent = File.createTempFile("asdf", "asdf").getParentFile();
			}
			catch(IOException e)
			{
				Utils.logException(e);
			}
			return new File(Cache.getCacheFolder());
		}
		return new File(parent.getAbsolutePath() + File.separatorChar + "tmp");
	}

	/**
	 * Returns the writer's error count, or -1 for an invalid header, an empty file, any exception,
	 * or an interrupt. The first up to 200 records give an average record size, and file length
	 * divided by it is the expected total for progress. The file is then reopened and streamed
	 * through a reader thread into AsyncBAMWriter. The finally block closes both ends and removes
	 * the temp folder.
	 */
	public static int convertSamToBam(File samFile, final File bamFile, BasicProgressListener progress)
	{
		long start = System.currentTimeMillis();
		SamReaderFactory factory = SamReaderFactory.makeDefault().validationStringency(ValidationStringency.SILENT);
		SamReader reader = factory.open(SamInputResource.of(samFile));
		final File tmpFolder = getTempFolder(bamFile);
		final SAMRecordIterator iterator2;
		SAMFileWriter writer = null;
		try
		{
			SAMFileHeader header = reader.getFileHeader().clone();
			if(isSAMHeaderInvalid(header))
			{
				Utils.warning("SAM header invalid");
				reader.close();
				return -1;
			}
			// estimate the average record size from the first records
			int size = 0;
			int i;
			SAMRecordIterator iterator = reader.iterator();
			for(i = 0; i < 200 && iterator.hasNext();i++)
			{
				try
				{
					SAMRecord first = iterator.next();
					// Example: CIGAR length 1, 100 bases (counted twice) and a 20-character name
					// give 1 + 200 + 20 + 30 = 251 bytes. A 2,510,000-byte file then estimates
					// 10000 records.
					size += first.getCigarLength() + first.getReadString().length() * 2 + first.getReadNameLength() + 30;
				}
				catch(Exception e)
				{
					Utils.logException(e);
				}
			}
			// i counts attempts, including records that threw, so it is 0 only when the file had
			// no records at all.
			if(i == 0)
			{
				Utils.warning("SAM file empty");
				reader.close();
				return -1;
			}
			size /= i;
			reader.close();
			// The sampling iterator consumed records, so a fresh reader is needed to stream the
			// whole file.
			reader = factory.open(SamInputResource.of(samFile));
			header.setSortOrder(SAMFileHeader.SortOrder.coordinate);
			SAMFileWriterFactory writerFactory = new SAMFileWriterFactory();
			writerFactory.setUseAsyncIo(true);
			System.out.println("Max in memory records were " + SAMFileWriterImpl.getDefaultMaxRecordsInRam());
			int bufferSizes = SAMFileWriterImpl.getDefaultMaxRecordsInRam() * 5;

			// The temp folder is used only if it is, or can be made, a directory; otherwise the
			// writer keeps its default temp location.
			if((tmpFolder.exists() && tmpFolder.isDirectory()) || tmpFolder.mkdirs())
			{
				writerFactory.setTempDirectory(tmpFolder);
			}
			else if(!tmpFolder.exists())
			{
				Utils.warning("Could not create BAM temp folder " + tmpFolder.getAbsolutePath());
			}
			writerFactory.setCreateIndex(true);
			writer = writerFactory.makeBAMWriter(header, false, bamFile, 1);

			int total = (int) (samFile.length() / size);
			i = 0;
			iterator.close();

			final SAMRecordIterator iterator3 = reader.iterator();

			iterator2 = iterator3;
			// The bounded queue throttles the reader: put blocks once 5000 batches (up to 500,000
			// records) are waiting.
			final BlockingQueue<SAMRecord[]> records = new ArrayBlockingQueue<SAMRecord[]>(5000);
			Thread reader2 = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					List<SAMRecord> recordsBuffer = new ArrayList<SAMRecord>();
					try
					{
					while(iterator2.hasNext() && !Thread.currentThread().isInterrupted())
					{
						SAMRecord samRecord = iterator2.next();
						recordsBuffer.add(samRecord);
						if(recordsBuffer.size() >= 100)
						{
							try
							{
								records.put(recordsBuffer.toArray(new SAMRecord[0]));
							}
							catch(InterruptedException e)
							{
								// Restores the interrupt flag cleared by the exception so the loop
								// condition stops reading.
								Thread.currentThread().interrupt();
							}
							recordsBuffer.clear();
						}
					}
					}
					catch(RuntimeException e)
					{
						Utils.logException(e);
					}
					// A final partial batch of under 100 records is queued only when reading was
					// not interrupted.
					if(!Thread.currentThread().isInterrupted() && recordsBuffer.size() > 0)
					{
						try
						{
							records.put(recordsBuffer.toArray(new SAMRecord[0]));
						}
						catch(InterruptedException e)
						{
						}
					}
					// empty batch signals the writer that reading is done
					try
					{
						records.put(new SAMRecord[0]);
					}
					catch(InterruptedException e)
					{
					}
				}
			}, "SAM reader");
			AsyncBAMWriter bamWriter = new AsyncBAMWriter(writer, records, progress, total);
			Thread writerThread = new Thread(bamWriter, "BAM writer");
			reader2.start();
			writerThread.start();
			// Normally only the writer is joined. It ends after the sentinel, by which point the reader has
			// queued everything.
			try
			{
				writerThread.join();
			}
			catch(InterruptedException e)
			{
				// Catching the exception cleared this thread's flag, which lets the joins wait for
				// both workers. The flag is set again before returning.
				reader2.interrupt();
				writerThread.interrupt();
				reader2.join();
				writerThread.join();
				Thread.currentThread().interrupt();
				return -1;
			}

			System.out.println("Closing bam writer");

			return bamWriter.getErrors();
		}
		catch(Exception e)
		{
			Utils.logException(e);
			return -1;
		}
		finally
		{
			try
			{
				// Reader and writer are closed here on every path; closing the writer finishes the
				// sort and writes the BAM and its index.
				reader.close();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
			if(writer != null)
			{
				writer.close();
			}
			// File.delete removes the temp folder only when it is empty.
			tmpFolder.delete();
			System.out.println("Finished Sam2BAM " + (System.currentTimeMillis() - start));
		}
	}
}
