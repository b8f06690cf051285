/*
 * Satisfies the raw data reader contract with fixed results: next and getFile return null, hasNext
 * and hasErrors return false, progress is 0.0, and close and main do nothing.
 */
package genetics.lib.data.sequences.sra;

import genetics.lib.data.sequences.fastq.FastqRecord;
import genetics.lib.data.sequences.fastq.RawDataReader;

import java.io.File;
import java.io.IOException;

public class SRAReader implements RawDataReader
{

	public SRAReader (File file)
	{
	}

	@Override
	public FastqRecord next()
	{
		return null;
	}

	@Override
	public boolean hasNext()
	{
		return false;
	}

	@Override
	public boolean hasErrors()
	{
		return false;
	}

	@Override
	public void close() throws IOException
	{
		
	}

	@Override
	public File getFile()
	{
		return null;
	}

	@Override
	public double getAdvancement()
	{
		return 0.0;
	}
	
	public static void main(String[] args)
	{
		
	}

}
