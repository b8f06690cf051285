package genetics.lib.data.sequences.sff;

import genetics.lib.data.sequences.fastq.FastqRecord;
import genetics.lib.data.sequences.fastq.RawDataReader;
import genetics.lib.tools.Utils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Reads the reads of an SFF file (Standard Flowgram Format, big-endian) and always holds one
 * record ahead so hasNext can answer without reading. The common header gives the number of reads
 * and flows; each read then has a header (name and clip points) and its data (flowgram, flow
 * indices, bases, qualities), every section padded to a multiple of 8 bytes. Reads are cut to
 * their clip points, and the index section is skipped wherever it lies.
 */
public class SFFReader implements RawDataReader
{
	private static final int MAGIC_NUMBER = 0x2E736666; // ".sff"

	private final File file;
	private final DataInputStream in;
	private final long total;
	/**
	 * Bytes read so far.
	 */
	private long position = 0;

	private long indexOffset;
	private long indexLength;
	private long numberOfReads;
	private int numberOfFlows;
	private long readsDone = 0;

	private boolean errors = false;
	private FastqRecord next;

	public SFFReader(File file) throws IOException
	{
		this.file = file;
		this.total = file.length();
		in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));

		try
		{
			readHeader();
		}
		catch (IOException e)
		{
			in.close();
			throw e;
		}

		next = readNext();
	}

	private void readHeader() throws IOException
	{
		if (readInt() != MAGIC_NUMBER)
		{
			in.close();
			throw new IOException("Not a SFF file: " + file);
		}
		// Version, 4 bytes
		skip(4);
		indexOffset = readLong();
		indexLength = readUnsignedInt();
		numberOfReads = readUnsignedInt();
		int headerLength = readUnsignedShort();
		int keyLength = readUnsignedShort();
		numberOfFlows = readUnsignedShort();
		// Flowgram format code, only format 1 (2 bytes per flow value) is defined.
		skip(1);
		// Flow characters and key sequence, then padding up to the header length.
		skip(numberOfFlows + keyLength);
		skip(headerLength - position);
	}

	private FastqRecord readNext()
	{
		FastqRecord record = new FastqRecord();
		record.setValid(false);

		if (readsDone >= numberOfReads)
		{
			return record;
		}

		try
		{
			if (indexLength > 0 && position == indexOffset)
			{
				skip(indexLength);
				skipPadding();
			}

			long start = position;
			record.setFilePosition(start);

			int readHeaderLength = readUnsignedShort();
			int nameLength = readUnsignedShort();
			int bases = (int) readUnsignedInt();
			int clipQualityLeft = readUnsignedShort();
			int clipQualityRight = readUnsignedShort();
			int clipAdapterLeft = readUnsignedShort();
			int clipAdapterRight = readUnsignedShort();
			byte[] name = new byte[nameLength];
			readFully(name);
			skip(start + readHeaderLength - position);

			// Flowgram values
			skip(numberOfFlows * 2L);
			// Flow index per base
			skip(bases);
			byte[] read = new byte[bases];
			readFully(read);
			byte[] quality = new byte[bases];
			readFully(quality);
			skipPadding();
			readsDone++;

			// Clip points are 1-based and inclusive, 0 means no clipping.
			int left = Math.max(1, Math.max(clipQualityLeft, clipAdapterLeft));
			int right = bases;
			if (clipQualityRight > 0)
			{
				right = Math.min(right, clipQualityRight);
			}
			if (clipAdapterRight > 0)
			{
				right = Math.min(right, clipAdapterRight);
			}

			StringBuilder readString = new StringBuilder();
			StringBuilder qualityString = new StringBuilder();
			for (int i = left - 1; i < right; i++)
			{
				readString.append(Character.toUpperCase((char) read[i]));
				// Phred+33
				qualityString.append((char) (Math.min(93, quality[i] & 0xff) + 33));
			}

			record.setHeader(new String(name, StandardCharsets.US_ASCII));
			record.setRead(readString.toString());
			record.setQuality(qualityString.toString());
			record.setValid(true);
		}
		catch (IOException e)
		{
			Utils.logException(e);
			errors = true;
		}

		return record;
	}

	private void skipPadding() throws IOException
	{
		skip((8 - position % 8) % 8);
	}

	private void skip(long bytes) throws IOException
	{
		if (bytes > 0)
		{
			in.skipNBytes(bytes);
			position += bytes;
		}
	}

	private void readFully(byte[] buffer) throws IOException
	{
		in.readFully(buffer);
		position += buffer.length;
	}

	private int readUnsignedShort() throws IOException
	{
		position += 2;
		return in.readUnsignedShort();
	}

	private int readInt() throws IOException
	{
		position += 4;
		return in.readInt();
	}

	private long readUnsignedInt() throws IOException
	{
		return readInt() & 0xffffffffL;
	}

	private long readLong() throws IOException
	{
		position += 8;
		return in.readLong();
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
		return errors;
	}

	@Override
	public synchronized void close() throws IOException
	{
		in.close();
	}

	@Override
	public File getFile()
	{
		return file;
	}

	@Override
	public double getAdvancement()
	{
		if (total <= 0)
		{
			return 0;
		}
		return Math.min(1, (double) position / total);
	}
}
