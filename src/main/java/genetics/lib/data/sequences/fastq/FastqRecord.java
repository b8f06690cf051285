package genetics.lib.data.sequences.fastq;

import java.nio.charset.StandardCharsets;

/**
 * One sequence record: header, read and quality (Phred+33 characters, one per base). Read and
 * quality are kept as ASCII bytes. A record stays invalid until its reader has read it completely.
 */
public class FastqRecord
{
	private static final byte[] EMPTY = new byte[0];

	private String header = null;
	private byte[] read = EMPTY;
	private byte[] quality = EMPTY;
	private boolean valid = false;
	/**
	 * Where the reader found the record in its input.
	 */
	private long filePosition = -1;

	public boolean isValid()
	{
		return valid;
	}

	public void setValid(boolean valid)
	{
		this.valid = valid;
	}

	public void setFilePosition(long filePosition)
	{
		this.filePosition = filePosition;
	}

	/**
	 * @param header The header line without its leading '@' or '>'
	 */
	public void setHeader(String header)
	{
		this.header = header;
	}

	public String getRead()
	{
		return new String(read, StandardCharsets.US_ASCII);
	}

	public void setRead(String read)
	{
		this.read = read.getBytes(StandardCharsets.US_ASCII);
	}

	/**
	 * @return The bases as ASCII bytes
	 */
	public byte[] getReadRaw()
	{
		return read;
	}

	/**
	 * @return The quality as Phred+33 characters
	 */
	public String getQuality()
	{
		return new String(quality, StandardCharsets.US_ASCII);
	}

	public void setQuality(String quality)
	{
		this.quality = quality.getBytes(StandardCharsets.US_ASCII);
	}

	/**
	 * @return The quality as Phred+33 ASCII bytes
	 */
	public byte[] getQualityRaw()
	{
		return quality;
	}
}
