package genetics.lib.data.sequences.bam;

import genetics.lib.data.sequences.fastq.FastqRecord;
import genetics.lib.data.sequences.fastq.RawDataReader;

import htsjdk.samtools.SAMRecord;
import htsjdk.samtools.SAMRecordIterator;
import htsjdk.samtools.SamInputResource;
import htsjdk.samtools.SamReader;
import htsjdk.samtools.SamReaderFactory;
import htsjdk.samtools.ValidationStringency;
import htsjdk.samtools.util.SequenceUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import com.google.common.io.CountingInputStream;

/**
 * Reads the sequences of a BAM file (aligned or not) as records, one per read, and always holds
 * one record ahead so hasNext can answer without reading. Secondary and supplementary alignments
 * are skipped, so each read comes once. Reads aligned to the reverse strand are turned back into
 * the orientation they were sequenced in.
 */
public class BamSequenceReader implements RawDataReader
{
	/**
	 * Phred 30 at offset 33, used for reads stored without quality.
	 */
	private static final char DEFAULT_QUALITY = '?';

	private final File file;
	private final CountingInputStream counter;
	private final SamReader reader;
	private final SAMRecordIterator iterator;
	private final long total;
	private FastqRecord next;

	public BamSequenceReader(File file) throws IOException
	{
		this.file = file;
		this.total = file.length();
		this.counter = new CountingInputStream(new BufferedInputStream(new FileInputStream(file)));
		SamReaderFactory factory = SamReaderFactory.makeDefault().validationStringency(ValidationStringency.SILENT);
		try
		{
			reader = factory.open(SamInputResource.of(counter));
		}
		catch (RuntimeException e)
		{
			counter.close();
			throw e;
		}
		iterator = reader.iterator();

		next = readNext();
	}

	private FastqRecord readNext()
	{
		FastqRecord record = new FastqRecord();
		record.setValid(false);

		while (iterator.hasNext())
		{
			SAMRecord sam = iterator.next();
			// Records without bases (stored as "*") have nothing to return.
			if (sam.isSecondaryOrSupplementary() || sam.getReadLength() == 0)
			{
				continue;
			}

			String read = sam.getReadString();
			String quality;
			if (sam.getBaseQualities().length == 0)
			{
				StringBuilder temp = new StringBuilder();
				for (int i = 0; i < read.length(); i++)
				{
					temp.append(DEFAULT_QUALITY);
				}
				quality = temp.toString();
			}
			else
			{
				quality = sam.getBaseQualityString();
			}

			if (sam.getReadNegativeStrandFlag())
			{
				read = SequenceUtil.reverseComplement(read);
				quality = new StringBuilder(quality).reverse().toString();
			}

			record.setHeader(sam.getReadName());
			record.setRead(read);
			record.setQuality(quality);
			record.setValid(true);
			break;
		}

		return record;
	}

	@Override
	public synchronized FastqRecord next() throws IOException
	{
		// Check hasNext first, because past the end an invalid record is returned.
		FastqRecord temp = next;
		next = readNext();
		return temp;
	}

	@Override
	public synchronized boolean hasNext()
	{
		return next != null && next.isValid();
	}

	@Override
	public boolean hasErrors()
	{
		return false;
	}

	@Override
	public synchronized void close() throws IOException
	{
		iterator.close();
		reader.close();
	}

	@Override
	public File getFile()
	{
		return file;
	}

	/**
	 * Compressed bytes consumed divided by the file size.
	 */
	@Override
	public double getAdvancement()
	{
		if (total <= 0)
		{
			return 0;
		}
		return Math.min(1, (double) counter.getCount() / total);
	}
}
