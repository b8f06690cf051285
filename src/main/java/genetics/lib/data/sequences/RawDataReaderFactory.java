package genetics.lib.data.sequences;

import genetics.lib.data.sequences.bam.BamSequenceReader;
import genetics.lib.data.sequences.fastq.FastqReader;
import genetics.lib.data.sequences.fastq.RawDataReader;
import genetics.lib.data.sequences.raw454.Raw454Reader;
import genetics.lib.data.sequences.sff.SFFReader;

import java.io.File;
import java.io.IOException;

public final class RawDataReaderFactory
{

	/**
	 * Creates an appropriate {@link RawDataReader} depending on the type of the input file(s).
	 *
	 * @param file the file in FASTQ/SFF/BAM (or gzipped FASTQ) format.
	 * @param quality null or the file in fasta format, which will be used to extract the qualities.
	 * @throws IOException When reading from the input file fails.
	 */
	public static RawDataReader createReader(File file, File quality) throws IOException
	{
		if (file == null)
		{
			return null;
		}

		// A quality file always selects the 454 reader, whatever the main file's extension.
		if (quality == null)
		{
			String name = file.getName().toLowerCase();

			// The extension match ignores case, and any .gz file goes to the FASTQ reader.
			if (name.endsWith(".fastq") || name.endsWith(".fq") || name.endsWith(".fasta") || name.endsWith(".gz"))
			{
				return new FastqReader(file);
			}
			else if (name.endsWith(".sff"))
			{
				return new SFFReader(file);
			}
			else if (name.endsWith(".bam"))
			{
				return new BamSequenceReader(file);
			}
		}
		else
		{
			return new Raw454Reader(file, quality);
		}

		// An unknown extension returns null rather than throwing, so callers must check for it.
		return null;
	}

}
