/*
 * Streams FASTQ records from a plain or compressed text file, keeping one record read ahead. The
 * constructor opens a reader, choosing a charset from a byte order mark when there is one, then
 * prefetches the first record. next hands out that record and prefetches another, while hasNext
 * reports whether the prefetched one is valid. Malformed entries are logged, skipped where
 * possible and noted in the errors flag.
 */
package genetics.lib.data.sequences.fastq;

import genetics.lib.tools.Utils;
import genetics.lib.tools.compressed.CompressedFileInputStreamFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

public class FastqReader implements RawDataReader
{
	private File file;

	private BufferedReader bufferedIn;
	/**
	 * Prefetched record; it becomes invalid once input ends, which is how hasNext detects the end.
	 */
	private FastqRecord next;
	/**
	 * Characters consumed since open, not counting line terminators; record positions and progress
	 * both derive from it.
	 */
	private long read = 0;

	private long total = 0;

	private boolean errors = false;

	private static final boolean PRINT_ERRORS = true;

	public FastqReader(String file) throws IOException
	{
		this(new File(file));
	}

	/**
	 * Looks only at the first byte: EF, FE and FF begin the UTF-8, UTF-16BE and UTF-16LE byte
	 * order marks. Any other byte means no mark, and the platform default charset is used.
	 */
	private String getGuessedEncoding(byte start)
	{
		if (start == (byte) 0xef)
		{
			return "UTF-8";
		}
		if (start == (byte) 0xfe)
		{
			return "UTF-16BE";
		}
		if (start == (byte) 0xff)
		{
			return "UTF-16LE";
		}

		return null;
	}

	public FastqReader(File file) throws IOException
	{
		this.file = file;

		open();

		next = readNext();
	}

	private void setupCompressedFile()
	{
		String format = null;
		Utils.info("Compressed fastq reader");
		total = CompressedFileInputStreamFactory.fileSize(file);
		try
		{
			// A throwaway stream peeks at the first byte and a fresh stream is then opened, so
			// reading restarts from the first byte.
			InputStream in = CompressedFileInputStreamFactory.getStream(file);

			format = getGuessedEncoding((byte) in.read());
			in.close();
		}
		catch (FileNotFoundException e)
		{
			Utils.logException(e);
		}
		catch (IOException e)
		{
			Utils.logException(e);
		}
		try
		{
			if (format == null)
			{
				bufferedIn = new BufferedReader(new InputStreamReader(
						CompressedFileInputStreamFactory.getStream(file)));
			}
			else
			{
				InputStream in = CompressedFileInputStreamFactory.getStream(file);

				// Skip the byte order mark (3 bytes for UTF-8, 2 for UTF-16)
				in.skip("UTF-8".equals(format) ? 3 : 2);

				bufferedIn = new BufferedReader(new InputStreamReader(in, format));
			}
		}
		catch (Exception e)
		{
			Utils.logException(e);
		}
	}

	private void setupUncompressedFile()
	{
		Utils.info("Uncompressed fastq reader");
		total = file.length();

		String format = null;
		try
		{
			RandomAccessFile ra = new RandomAccessFile(file, "r");
			try
			{
				format = getGuessedEncoding(ra.readByte());
			}
			finally
			{
				ra.close();
			}
		}
		catch (Exception e)
		{
			Utils.logException(e);
		}

		try
		{
			if (format == null)
			{
				bufferedIn = new BufferedReader(new FileReader(file));
			}
			else
			{
				FileInputStream temp = new FileInputStream(file);
				// Skip the byte order mark (3 bytes for UTF-8, 2 for UTF-16)
				temp.skip("UTF-8".equals(format) ? 3 : 2);
				bufferedIn = new BufferedReader(new InputStreamReader(temp, format));
			}

		}
		catch (Exception e)
		{
			Utils.logException(e);
		}
	}

	@Override
	public double getAdvancement()
	{
		try
		{
			return Math.min(1, (double) getReadCharacters() / total);
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	private long getReadCharacters()
	{
		// getFilePointer returns -read, so for any read > 0 the test fails and read is returned;
		// with read = 0 both paths give 0, so the result is always read.
		long temp = getFilePointer();

		if (temp > -1)
		{
			return temp;
		}
		else
		{
			return read;
		}
	}

	/** Opens the file as the constructor does, from its first record. */
	private void open() throws IOException
	{
		if (CompressedFileInputStreamFactory.isCompressedFile(file))
		{
			setupCompressedFile();
		}
		else
		{
			setupUncompressedFile();
		}

		// Both setup methods only log their failures, so a null reader is the one sign that
		// opening failed.
		if (bufferedIn == null)
		{
			throw new IOException("Could not open " + file);
		}

		read = 0;
	}

	public synchronized void setPosition(long pos) throws IOException
	{
		// Only position zero reopens the file, in the same way as the constructor. Any other value
		// just advances one record.
		if (pos == 0)
		{
			close();
			open();
		}

		next = readNext();
	}

	@Override
	public File getFile()
	{
		return file;
	}

	@Override
	public synchronized void close() throws IOException
	{
		if (bufferedIn != null)
		{
			bufferedIn.close();
			bufferedIn = null;
		}
	}

	private long getFilePointer()
	{
		// Negated count: after 120 characters the pointer is -120, and records store this value as
		// their file position.
		return -read;
	}

	private String readLine() throws IOException
	{
		if (bufferedIn == null)
		{
			// After close this yields an empty line, which readNext treats as end of input.
			return "";
		}

		String line = bufferedIn.readLine();

		if (line != null)
		{
			read += line.length();
		}

		return line;
	}

	/*
	 * @ header 1 [<units of content characters>] ACACACACACGCGCGAGCGATATACGCGCGAGAGAGAGACGCGA + header 2 [<units of content characters>] (<encoded quality scores (same
	 * # of units as characters in the content list)>)
	 */
	private FastqRecord readNext() throws IOException
	{
		FastqRecord record = new FastqRecord();
		record.setValid(false);

		String line = "";
		// Loops until a full four-line entry is parsed. End of input, or an empty header or '+'
		// line, returns the record still invalid, which ends iteration.
		while (!record.isValid())
		{
			long pos = getFilePointer();
			record.setFilePosition(pos);

			line = readLine();
			if (line == null || line.isEmpty())
			{
				return record;
			}

			if (line.charAt(0) == '@')
			{
				record.setHeader(line.substring(1));
			}
			else
			{
				if (PRINT_ERRORS) Utils.warning("Fastq entry header error, trying to recover " + pos);
				if (PRINT_ERRORS) Utils.warning(line);
				errors = true;
				// Retries with the next line as a header, so stray lines are dropped one at a
				// time.
				continue;
			}

			line = readLine();

			if (line != null)
			{
				record.setRead(line);
			}
			else
			{
				if (PRINT_ERRORS) Utils.warning("Fastq entry read error, trying to recover " + pos);
				errors = true;
				return record;
			}

			line = readLine();

			if (line == null || line.isEmpty())
			{
				return record;
			}
			if (line.charAt(0) != '+')
			{
				if (PRINT_ERRORS) Utils.warning("Fastq entry second header error, trying to recover " + pos);
				errors = true;
				// Restarts at a header; the read already stored is overwritten by the next entry
				// found.
				continue;
			}

			line = readLine();
			if (line != null)
			{
				record.setQuality(line);
				record.setValid(true);
				// A length mismatch is reported, but the record stays valid and is still returned.
				if (record.getQualityRaw().length != record.getReadRaw().length)
				{
					if (PRINT_ERRORS) Utils.warning("Fastq entry quality was not same size as read "
							+ record.getQuality().length() + " " + record.getRead().length());
					if (PRINT_ERRORS) Utils.warning(record.getRead());
					if (PRINT_ERRORS) Utils.warning(record.getQuality());
					errors = true;
				}
			}
			else
			{
				errors = true;
				if (PRINT_ERRORS) Utils.warning("Fastq entry quality error, trying to recover");
				return record;
			}
		}

		return record;
	}

	@Override
	public synchronized FastqRecord next() throws IOException
	{
		// Once the input is spent this returns the invalid record rather than null, so callers
		// check hasNext first.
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
		return errors;
	}

}
