package genetics.apps.gnaty.expression;

import genetics.lib.data.bamtools.BamTools;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.tools.Utils;

import htsjdk.samtools.SAMRecord;
import htsjdk.samtools.SAMRecordIterator;
import htsjdk.samtools.SAMSequenceRecord;
import htsjdk.samtools.SamInputResource;
import htsjdk.samtools.SamReader;
import htsjdk.samtools.SamReaderFactory;
import htsjdk.samtools.ValidationStringency;
import htsjdk.samtools.util.CloserUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

/**
 * Reads the alignments of one chromosome, or of the whole file in transcriptome mode. It filters
 * them and sends them in batches. An empty array is always sent last as the end marker.
 */
public class ExpressionSequenceReader implements Runnable {
	private final BlockingQueue<SAMRecord[]> out;
	private final Chromosome chromosome;
	private final File alignmentFile;
	private boolean ignoreLonePair = false;
	private int minQuality = ExpressionCounterCore.MIN_QUALITY;

	private final int RECORD_GROUP_SIZE = 200;

	private int total = 0;
	private int duplicateAlignment = 0;
	private int lowQual = 0;
	private boolean transcriptome = false;
	@SuppressWarnings("unused")
	private boolean filterSecondaryAlignments = true;

	public ExpressionSequenceReader(File file, Chromosome chromosome, BlockingQueue<SAMRecord[]> out) {
		this.out = out;
		this.alignmentFile = file;
		this.chromosome = chromosome;
	}

	public void setTranscriptome(boolean transcriptome) {
		this.transcriptome = transcriptome;
	}

	@Override
	public void run() {
		SamReaderFactory factory = SamReaderFactory.makeDefault().validationStringency(ValidationStringency.SILENT)
				.enable(SamReaderFactory.Option.CACHE_FILE_BASED_INDEXES);

		List<SAMRecord> recordsBuffer = new ArrayList<SAMRecord>();
		// A file that cannot be read ends in the finally block below, so the end marker is still
		// sent and the analyser does not wait forever.
		SamReader reader = null;
		SAMRecordIterator it = null;
		try {
			SamInputResource sam = SamInputResource.of(this.alignmentFile);
			// The index file is looked up next to the alignment file with a .bai extension.
			sam.index(new File(BamTools.findIndexFile(this.alignmentFile.getAbsolutePath(), ".bai")));

			reader = factory.open(sam);
			if (this.transcriptome)
				it = reader.iterator();
			else {
				int sequence = BamTools.findSequence(reader, chromosome.getName(), "");
				SAMSequenceRecord sequenceRecord = reader.getFileHeader().getSequence(sequence);
				// findSequence falls back to the sequence with the most reads, so a chromosome
				// the file does not hold is read as empty instead.
				if (!Utils.isSameChromosome(sequenceRecord.getSequenceName(), chromosome.getName()))
					return;
				// The range 0 to Integer.MAX_VALUE covers the entire reference, keeping only
				// alignments contained in it.
				it = reader.queryContained(sequenceRecord.getSequenceName(), 0, Integer.MAX_VALUE);
			}

			while (it.hasNext()) {
				total++;
				final SAMRecord record = it.next();

				// Count secondary, supplementary and multi-mapped alignments
				Object NHTag = record.getAttribute("NH");
				// Such records are only counted here and not dropped. They still pass through the
				// quality checks below.
				if (record.isSecondaryOrSupplementary() || (NHTag != null && (Integer) NHTag > 1)) {
					duplicateAlignment++;
				}

				// Remove low quality alignments
				if (record.getMappingQuality() < minQuality) {
					lowQual++;
					continue;
				}

				// Remove pairs whose mate is unmapped or on another reference
				if (((this.ignoreLonePair)) && (record.getReadPairedFlag())
						&& (record.getMateUnmappedFlag() || !record.getReferenceIndex().equals(record.getMateReferenceIndex()))) {
					// Lone pairs are added to the low-quality count.
					lowQual++;
					continue;
				}

				// Group records into array for faster queue
				recordsBuffer.add(record);
				// A batch is sent once it exceeds 200, so full batches hold 201 records.
				if (recordsBuffer.size() > RECORD_GROUP_SIZE) {
					this.out.put(recordsBuffer.toArray(new SAMRecord[0]));
					recordsBuffer.clear();
				}
			}
			// The size check keeps an empty array from being sent early, where it would be taken
			// as the end marker.
			if (recordsBuffer.size() > 0)
				this.out.put(recordsBuffer.toArray(new SAMRecord[0]));
		} catch (InterruptedException e) {
			// Program is exiting
		} finally {
			if (it != null)
				it.close();
			CloserUtil.close(reader);
			try {
				// The end marker is sent even after an interruption.
				out.put(new SAMRecord[0]);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}// Stop queue
		}
	}

	public void setMinQuality(int min) {
		this.minQuality = min;
	}

	public void setIngoreLonePair(boolean ignore) {
		this.ignoreLonePair = ignore;
	}

	public int getLowQualityReads() {
		return lowQual;
	}

	public int getDuplicateReads() {
		return duplicateAlignment;
	}

	public int getTotalReads() {
		return total;
	}
}
