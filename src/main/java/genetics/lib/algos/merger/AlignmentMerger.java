/*
 * Merges two or more BAM files aligned against the same FASTA references into one
 * coordinate-sorted, indexed BAM. merge first makes a query-name-ordered copy of each input not
 * already in that order and opens one random-access reader per reference sequence. mergeBams then
 * walks all inputs in step, taking the smallest read name each round and gathering the records
 * with that name and the same mate flags. A lone record is written as is, identical alignments
 * collapse to one with the lowest mapping quality, and disagreeing ones are scored against the
 * reference by getRecordScore so the best is kept. The minimum agreement filters what is written,
 * and sorted copies are deleted afterwards unless keepCache(true) was called.
 */
package genetics.lib.algos.merger;

import genetics.lib.data.alignments.AlignedRead;
import genetics.lib.data.alignments.bam.SequenceBAM;
import genetics.lib.data.bamtools.BamTools;
import genetics.lib.data.reference.Reference;
import genetics.lib.data.reference.fasta.FastaIndexGenerator;
import genetics.lib.data.reference.fasta.FastaIndexReader;
import genetics.lib.data.reference.fasta.FastaRandomAccess;
import genetics.lib.tools.Triplet;
import genetics.lib.tools.Utils;
import genetics.lib.tools.exceptions.InvalidParameterException;

import htsjdk.samtools.CigarElement;
import htsjdk.samtools.SAMFileHeader;
import htsjdk.samtools.SAMFileWriter;
import htsjdk.samtools.SAMFileWriterFactory;
import htsjdk.samtools.SAMReadGroupRecord;
import htsjdk.samtools.SAMRecord;
import htsjdk.samtools.SAMRecordIterator;
import htsjdk.samtools.SAMSequenceDictionary;
import htsjdk.samtools.SamFileHeaderMerger;
import htsjdk.samtools.SamInputResource;
import htsjdk.samtools.SamReader;
import htsjdk.samtools.SamReaderFactory;
import htsjdk.samtools.ValidationStringency;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Alignment merger perform a merge of 2 or more BAM file. BAM can be different aligners but at the end of the process, they should have the same list of reference sequences.
 * If an alignment is present in 2 or more aligner, the alignment with the highest alignment score will be selected. If two alignment scores are the same, the mapping quality of the selected alignment is set to 0.
 *
 */
public class AlignmentMerger {
	private final List<String> references;
	private final List<String> bams;
	private boolean deleteCache = true;
	/**
	 * Scoring weights for getRecordScore: a matching base adds 2, a mismatch subtracts 3, each
	 * clipped, skipped or padded base subtracts 1, and an insertion or deletion costs 5 plus 1 per
	 * base; SKIP is also the score of a record that cannot be converted.
	 */
	public static final int MATCH = 2;
	private static final int MISMATCH = -3;
	private static final int SKIP = -1;
	private static final int INDEL_START = -5;
	private static final int INDEL_EXT = -1;
	/**
	 * With the default of zero every chosen record is written, since each one has at least one
	 * agreement.
	 */
	private int minAgreement = 0;
	/**
	 * Constructor of the AlignmentMerger
	 * @param references FASTA file used for the alignment of every read or pair of reads
	 * @param bams list of BAM files. BAM files not in query name order are sorted first; they must have the same reference sequences.
	 * @throws InvalidParameterException 
	 */
	public AlignmentMerger(List<String> references,List<String> bams) throws InvalidParameterException {
		this.references = references;
		this.bams = bams;
		// At least one reference and at least two alignment files are required; the fields are
		// assigned before these checks.
		if(references==null||references.size()==0)throw new InvalidParameterException("No references where specified.");
		if(bams==null||bams.size()<=1)throw new InvalidParameterException("At least 2 alignment files have to be specified.");
	}
	/**
	 * Set the minimum amounts of tools that must agree on an alignment to be recorded.
	 * @param minAgreement minimum agreement
	 */
	public void setMinimumAlignments(int minAgreement) {
		this.minAgreement = minAgreement;
	}
	/**
	 * The system requires a disk cache to operate. Cache file are save next to the BAM files using the following naming convention: $BAMname_SBN_merge.bam
	 * @param keepCache input true to keep the cache
	 */
	public void keepCache(boolean keepCache) {
		// Stored inverted; deletion only touches the query-name-sorted copies that sortBam
		// created, never the inputs.
		this.deleteCache = !keepCache;
	}
	private Map<String,Reference> createReferenceMap(List<String> references) throws IOException{
		Map<String,Reference> referenceMap = new HashMap<String,Reference>();
		try {
		for(String reference: references) {
			// The FASTA index is built when needed, then each sequence in it gets its own
			// random-access reader keyed by sequence name.
			FastaIndexReader indexReader = FastaIndexGenerator.generateIndexIfNeeded(reference);
			for(int i=0;i<indexReader.getSize();i++) {
				String name = indexReader.getName(i);
				// A name already seen in an earlier FASTA is reported and its entry replaced by
				// the later file's reader.
				if(referenceMap.containsKey(name))System.err.println("Reference "+name+" was found twice");
				FastaRandomAccess ref = new FastaRandomAccess(0);
				ref.setup(reference, name, "");
				referenceMap.put(name, ref);
			}
		}
		} catch(IOException | RuntimeException e) {
			// Readers opened so far are closed before the failure propagates, since the caller
			// never receives the map.
			closeReferences(referenceMap);
			throw e;
		}
		System.out.println("Found "+referenceMap.size()+" refs");;
		return referenceMap;
	}
	/**
	 * Merge the BAM files given as parameter to the constructor 
	 * @throws IOException
	 */
	public void merge(String output) throws IOException {
		// Sorting runs before any reference is opened, so a sorting failure leaves no readers to
		// close.
		List<File> bamFiles = sortBamsByName(bams);
		Map<String,Reference> refMap = createReferenceMap(references);
		try {
			mergeBams(refMap,bamFiles,output);
		} finally {
			closeReferences(refMap);
		}
		// Only the sorted copies are cache files; an input already in query name order is kept.
		if(deleteCache)for(File bam :bamFiles) {
			if(!bams.contains(bam.getPath()))bam.delete();
		}
	}
	/**
	 * Names match when equal or when the longer one is the shorter plus a mate suffix, so "read1"
	 * matches "read1/1" but not "read10".
	 */
	private boolean readNameEquals(String a,String b) {
		if(a.length()>b.length())return a.equals(b+"/1")||a.equals(b+"/2");
		else if(b.length()>a.length())return b.equals(a+"/1")||b.equals(a+"/2");
		else return a.equals(b);
	}
	private void mergeBams(Map<String,Reference> refMap,List<File> bams,String output) {
		SamReaderFactory factory = SamReaderFactory.makeDefault().validationStringency(ValidationStringency.SILENT);
		List<SamReader> readers = new ArrayList<SamReader>();
		List<SAMRecordIterator> iterators = new ArrayList<SAMRecordIterator>();
		List<SAMRecord> nextRecord = new ArrayList<SAMRecord>();
		String[] indexNames = null;
		// indexMap[i][j] is the position of input i's reference j in the first input's sequence
		// dictionary, which the output header uses.
		int[][] indexMap = new int[bams.size()][];
		int counter[] = new int[bams.size()];
		int sequences[] = new int[bams.size()];
		SAMFileHeader header = null;
		for(int i=0;i<bams.size();i++) {
			File bam = bams.get(i);
			SamInputResource sam = SamInputResource.of(bam);
			SamReader reader = factory.open(sam);
			readers.add(reader);
			SAMRecordIterator iterator = reader.iterator();
			iterators.add(iterator);
			if(iterator.hasNext()) {
				// counter[i] counts the records read from input i; nextRecord holds one lookahead
				// record per input, null once that input is exhausted.
				counter[nextRecord.size()]++;
				nextRecord.add(iterator.next());
			}else {
				nextRecord.add(null);
			}
			System.out.println(BamTools.getAlignerName(bam.getAbsolutePath()));
			SAMSequenceDictionary dict = reader.getFileHeader().getSequenceDictionary();
			if(header==null) {
				// The first input's header is reused: its sort order is set to coordinate and its
				// read groups replaced by the single group "D" that every kept record is tagged
				// with.
				header = reader.getFileHeader();
				header.setSortOrder(SAMFileHeader.SortOrder.coordinate);
				SAMReadGroupRecord group = new SAMReadGroupRecord("D");
				group.setDescription("default");
				group.setAttribute("SM", "default");
				header.setReadGroups(Arrays.asList(new SAMReadGroupRecord[] {group}));
			}
			if(indexNames==null) {
				indexNames = new String[dict.getSequences().size()];
				for(int j=0;j<indexNames.length;j++) {
					indexNames[j] = dict.getSequence(j).getSequenceName();
				}
			}
			indexMap[i] = new int[dict.getSequences().size()];
			for(int loop=0;loop<dict.getSequences().size();loop++) {
				int index = -1;
				String name = dict.getSequence(loop).getSequenceName();
				for(int j=0;j<indexNames.length;j++) {
					// Names match when equal, or when both pass BamTools.isMT after lowercasing
					// and removing "chr"; if several positions match, the last one wins.
					if(indexNames[j].equals(name)||(BamTools.isMT(indexNames[j].toLowerCase().replace("chr",""))&&BamTools.isMT(name.toLowerCase().replace("chr", ""))))index = j;
				}
				if(index==-1) {
					closeReaders(readers);
					// A reference absent from the first input's dictionary aborts the merge,
					// because its records could not be renumbered.
					throw new RuntimeException("Alignment files do not have the same references, example "+name);
				}
				indexMap[i][loop]=index;
			}
		}
		int cloned = 0;
		int single = 0;
		int match = 0;
		int mismatch = 0;
		int multiclone = 0;
		SAMFileWriterFactory factoryWriter = new SAMFileWriterFactory();
		factoryWriter.setCreateIndex(true);
		// The writer is told the records are not presorted, so htsjdk sorts them into coordinate
		// order itself and also writes an index.
		SAMFileWriter writer = factoryWriter.makeBAMWriter(header, false,new File(output),1);
		// Each round consumes at least the lowest-named lookahead record, so the loop ends once
		// every input is exhausted.
		while(hasNext(nextRecord)) {
			SAMRecord lowest = null;
			for(int i=0;i<nextRecord.size();i++) {
				SAMRecord record = nextRecord.get(i);
				// As every input is in query name order, the smallest lookahead name across inputs
				// is the next name to process.
				if(record!=null&&(lowest==null||lowest.getReadName().compareTo(record.getReadName())>0)) {
					lowest = record;
				}
			}
			if(lowest!=null) {
				List<SAMRecord> clones = new ArrayList<SAMRecord>();
				List<Integer> cloneSource = new ArrayList<Integer>();
				for(int i=0;i<nextRecord.size();i++) {
					SAMRecord record = nextRecord.get(i);
					// found clones; the two mates of a pair share the name and are told apart by their
					// first/second-of-pair flags
					while(record!=null&&readNameEquals(record.getReadName(),lowest.getReadName())&&(record.getFlags()&0xC0)==(lowest.getFlags()&0xC0)) {
						// The tag matches the single read group in the output header.
						record.setAttribute("RG", "D");
						clones.add(record);
						cloneSource.add(i);
						// The loop stays on the same input, so consecutive records sharing the
						// name and pair flags are all gathered, and clones can outnumber inputs.
						record=null;
						// get next record in iterator
						if(iterators.get(i).hasNext()) {
							record = iterators.get(i).next();
							counter[i]++;
						}
						nextRecord.set(i, record);
					}
				}
				SAMRecord record = null;
				int agreements= 0;
				if(clones.size()==1) {
					// A record found in only one input is kept with one agreement, its reference
					// indices renumbered and its duplicate and secondary flags cleared.
					record = clones.get(0);
					int readerIndex = cloneSource.get(0);
					record.setHeader(header);
					if(record.getReferenceIndex()!=-1)record.setReferenceIndex(indexMap[readerIndex][record.getReferenceIndex()]); // set the correct reference index number
					if(record.getMateReferenceIndex()!=-1)record.setMateReferenceIndex(indexMap[readerIndex][record.getMateReferenceIndex()]); // same for mates
					single++;
					record.setDuplicateReadFlag(false);
					record.setNotPrimaryAlignmentFlag(false);
					agreements = 1;
				}else if(clones.size()>0) {
					int readerIndex = cloneSource.get(0);
					// When all clones share start, reference name and CIGAR, the first is kept
					// with the lowest mapping quality among them (60 and 37 give 37), and every
					// clone counts as agreeing.
					if(areClonesUnique(clones)) {
						record = clones.get(0);
						match++;
						boolean dup = false;
						for(SAMRecord recordTemp:clones) {
							record.setMappingQuality(Math.min(record.getMappingQuality(),recordTemp.getMappingQuality()));
						}
						agreements = clones.size();
					}else {
						mismatch++;
						List<Triplet<Integer,Integer,SAMRecord>> candidates = new ArrayList<Triplet<Integer,Integer,SAMRecord>>();
						int best = Integer.MIN_VALUE;
						int bestIndex=0;
						int bestCount = 0;
						int bestQuality = Integer.MAX_VALUE;
						SAMRecord recordBest= null;
						boolean allCorrectChr = true;
						boolean oneCorrectChr = false;
						for(int i=0;i<clones.size();i++) {
							SAMRecord recordTemp = clones.get(i);
							int score = getRecordScore(refMap, recordTemp);
							// A higher score replaces the best and resets bestCount; an equal
							// score increments bestCount and lowers bestQuality.
							if(score >best) {
								best= score;
								bestIndex = i;
								bestCount = 0;
								recordBest = recordTemp;
								bestQuality = recordTemp.getMappingQuality();
							}else if(score == best&&recordBest!=null) {
								bestCount++;
								bestQuality = Math.min(bestQuality, recordTemp.getMappingQuality());
								if(sequences[candidates.get(bestIndex).first]<sequences[cloneSource.get(i)]) {
									bestIndex = i;
									recordBest = recordTemp;
									bestQuality = recordTemp.getMappingQuality();
								}
							}
							Triplet<Integer,Integer,SAMRecord> candidate = new Triplet<Integer,Integer,SAMRecord>(cloneSource.get(i),score,recordTemp);
							candidates.add(candidate);
							if(!recordTemp.getReferenceName().equals("chr19"))allCorrectChr=false;
							else oneCorrectChr = true;
						}
						record = candidates.get(bestIndex).third;
						// Any tie on the best score zeroes the mapping quality: scores 190, 190
						// and 150 give 0, while 190 and 183 keep the chosen record's own quality.
						if(bestCount>0)record.setMappingQuality(0);
						else record.setMappingQuality(bestQuality);
						// Renumbering below must use the index map of the input the chosen record
						// came from.
						readerIndex = candidates.get(bestIndex).first;
						for(SAMRecord temp : clones) {
							// A clone agrees when its start lies within 40% of its read length of
							// the chosen start: for 100-base reads a clone 30 bases away counts
							// and one 50 away does not; the chosen record counts itself.
							if(Math.abs(temp.getAlignmentStart()-record.getAlignmentStart())<temp.getReadLength()*0.4) {
								agreements++;
							}
						}
					}
					// More clones than inputs means some input contributed several records for
					// this name.
					if(clones.size()>readers.size())multiclone++;
					record.setHeader(header);
					if(record.getReferenceIndex()!=-1)record.setReferenceIndex(indexMap[readerIndex][record.getReferenceIndex()]); // set the correct reference index number
					if(record.getMateReferenceIndex()!=-1)record.setMateReferenceIndex(indexMap[readerIndex][record.getMateReferenceIndex()]); // same for mates
					record.setDuplicateReadFlag(false);
					record.setNotPrimaryAlignmentFlag(false);
					cloned++;
				}
				// Records with fewer agreements than the minimum are dropped, though they are
				// still counted in the statistics.
				if(record!=null&&agreements>=minAgreement) {
					writer.addAlignment(record);
				}
			}
		}
		// Closing the writer completes the coordinate sort and writes the BAM and its index.
		writer.close();
		closeReaders(readers);
		System.out.println("Found "+cloned+" clones, "+single+" singles, "+multiclone+" multiclones");
		System.out.println("Found "+match+" matches, "+mismatch+" mismatches");
		for(int i=0;i<counter.length;i++)System.out.println(i+": "+counter[i]);
		System.out.println("Result saved to "+output);
	}
	private boolean areClonesUnique(List<SAMRecord> clones) {
		// Each clone is compared with the first; any difference in start, reference name or CIGAR
		// marks the group as a disagreement.
		SAMRecord test = clones.get(0);
		boolean unique = true;
		for(int i=1;i<clones.size();i++) {
			SAMRecord record = clones.get(i);
			if(test.getStart()!=record.getStart()||!test.getReferenceName().equals(record.getReferenceName())||!test.getCigarString().equals(record.getCigarString())) {
				unique=false;
			}
		}
		return unique;
		
	}
	private int getRecordScore(Map<String,Reference> refMap,SAMRecord record) {
		// Unmapped records get a fixed -2 and records on a reference missing from the FASTA files
		// a fixed -3, without comparing any bases.
		if(record.getReferenceIndex().equals(-1))return -2;
		int score = 0;
		Reference ref = refMap.get(record.getReferenceName());
		if(ref==null) {
			System.err.println("Could not find ref "+record.getReferenceName());
			return -3;
		}
		AlignedRead aligned = SequenceBAM.convertRecord(record, true, false, false,false,false,false,false);
		if(aligned==null)return SKIP;
		// The reference is fetched for the mapped span only; start is the offset of that span
		// inside the aligned read array, so both are walked together.
		byte[] refSeq = Utils.stringToBytesASCII(ref.getRandomSequence(aligned.getMappedStart(), aligned.getMappedStop()+1));
		byte[] read = aligned.getAlignedSequenceArray();
		int start = aligned.getMappedStart()-aligned.getStart();
		int length = aligned.getMappedStop()-aligned.getMappedStart()+1;
		int refIndex=0;
		for(int i=start;i<start+length;i++) {
			char readBase = (char) read[i];
			char refBase = (char)refSeq[refIndex++];
			// A '-' in the aligned read adds nothing; other bases add 2 when equal to the
			// reference and subtract 3 otherwise, so 100 bases with 2 mismatches give 98*2-2*3 =
			// 190.
			if(readBase!=refBase&&readBase!='-') {
				score+=MISMATCH;
			}else if(readBase!='-') {
				score+=MATCH;
			}
		}
		// CIGAR penalties come on top: a 2-base deletion subtracts 5+2 = 7 and 5 soft-clipped
		// bases subtract 5, turning the 190 above into 178.
		for(CigarElement element : record.getCigar().getCigarElements()) {
			switch(element.getOperator()) {
			case D:
			case I:
				score+=INDEL_START;
				score+=element.getLength()*INDEL_EXT;
				break;
			case S:
			case H:
			case N:
			case P:
				score+=element.getLength()*SKIP;
				break;
			default:
				break;
			}
		}
		return score;
	}
	private void closeReaders(List<SamReader> readers) {
		for(SamReader reader : readers) {
			try {
				reader.close();
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
	}
	private void closeReferences(Map<String,Reference> refMap) {
		for(Reference ref : refMap.values())ref.close();
	}
	/**
	 * True while any input still has a lookahead record.
	 */
	private boolean hasNext(List<SAMRecord> nextRecord) {
		for(SAMRecord next :nextRecord) {
			if(next!=null)return true;
		}
		return false;
	}
	/**
	 * Return the filename of the temp file used by the system.
	 * @param input A BAM file
	 * @return
	 * @throws IOException
	 */
	public static String getTempFile(String input) throws IOException{
		// The cache file sits next to the input, named by appending "_SBN_merge.bam" to its path.
		return input+"_SBN_merge.bam";
	}
	private List<File> sortBamsByName(List<String> bams) throws IOException{
		List<File> files = new ArrayList<File>();
		for(String bam:bams) {
			SamReaderFactory factory = SamReaderFactory.makeDefault().validationStringency(ValidationStringency.LENIENT);
			SamInputResource sam = SamInputResource.of(new File(bam));
			SamReader reader = factory.open(sam);
			// Only inputs whose header does not declare query name order are copied; the rest are
			// read in place.
			if(reader.getFileHeader().getSortOrder()!=SAMFileHeader.SortOrder.queryname) {
				File sorted = sortBam(reader,bam);
				files.add(sorted);
			}else {
				files.add(new File(bam));
			}
			reader.close();
		}
		return files;
	}
	private File sortBam(SamReader reader,String input) throws IOException{
		File outputFile = new File(getTempFile(input));
		// An existing cache file is reused as is, so with keepCache(true) later runs skip the
		// sorting.
		if(!outputFile.exists()) {
			// The merged header is a copy of the input header declaring query name order; since
			// the writer is not told the records are presorted, it sorts them by name before
			// writing.
			SamFileHeaderMerger headermerger = new SamFileHeaderMerger(SAMFileHeader.SortOrder.queryname,Arrays.asList(new SAMFileHeader[] {reader.getFileHeader()}),true);
			SAMFileWriterFactory factory = new SAMFileWriterFactory();
			factory.setCreateIndex(false);
			SAMFileWriter writer = factory.makeBAMWriter(headermerger.getMergedHeader(), false, outputFile,1);
			SAMRecordIterator iterator = reader.iterator();
			while(iterator.hasNext()) {
				SAMRecord record = iterator.next();
				writer.addAlignment(record);
			}
			iterator.close();
			writer.close();
		}
		return outputFile;
	}
	
}
