package genetics.lib.data.reference.fasta;

import genetics.lib.tools.Cache;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * Generates a FastA index.
 * 
 * This is typically a *.fasta.fai file.
 */
public class FastaIndexGenerator
{
	private final FileReader reference;
	private final OutputStream index;
		
	public FastaIndexGenerator(File reference) throws FileNotFoundException
	{
		this(reference, new File(getIndexFile(reference.getAbsolutePath())));
	}
	
	public FastaIndexGenerator(File reference, File index) throws FileNotFoundException
	{
		this(new FileReader(reference), new FileOutputStream(index));
	}
	
	public FastaIndexGenerator(FileReader reference, OutputStream index)
	{
		this.reference = reference;
		this.index = index;
	}
	
	public static String getIndexFile(String reference)
	{
		return reference + ".fai";
	}
	
	/**
	 * Generate an index file if we need it.
	 * 
	 * @param reference location of the reference, either path or web address.
	 * @return
	 * @throws IOException
	 */
	public static FastaIndexReader generateIndexIfNeeded(File reference) throws IOException
	{
		return generateIndexIfNeeded(reference.getAbsolutePath());
	}
	
	/**
	 * Generate an index file if we need it.
	 * 
	 * @param reference location of the reference, either path or web address.
	 * @return
	 * @throws IOException
	 */
	public static FastaIndexReader generateIndexIfNeeded(String reference) throws IOException
	{
		String indexLocation = getIndexFile(reference);
		FastaIndexReader index = null;
		
		// Remote references are never indexed here. Only the index file next to them is fetched
		// through the cache, so it must already exist there.
		if (reference.toLowerCase().startsWith("http:/") || reference.toLowerCase().startsWith("ftp:/"))
		{
			return new FastaIndexReader(Cache.getLocalFile(indexLocation, false, false, "FASTA"));
		}
		
		boolean generate = false;
		
		try
		{
			// A missing or unparsable index throws and is regenerated. An index with no entries is
			// regenerated too.
			index = new FastaIndexReader(new File(indexLocation));
			if (index.getSize() == 0 && reference.length() > 0)
				generate = true;
		}
		catch (Exception e)
		{
			generate = true;
		}
		
		if (generate)
		{
			FastaIndexGenerator indexGenerator = new FastaIndexGenerator(new File(reference), new File(indexLocation));
			indexGenerator.generate();
			
			index = new FastaIndexReader(new File(indexLocation));
		}
		
		return index;
	}
	
	/**
	 * Generate the file.
	 * 
	 * @throws IOException
	 */
	public void generate() throws IOException
	{
		String line;
		String header = null;
		long offset = 0;
		long currentOffset = 0;
		int length = 0;
		int lineLength = 0;
		int lineBases = 0;
		boolean justReadHeader = false;
		
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(index));
		BufferedReader reader = new BufferedReader(reference);
		try
		{
		
		// This must run before the loop, because it peeks at the first line and then resets the
		// reader to the start. Every line is assumed to use the same ending.
		int lineEnd = getLineEndingLength(reader);
		
		do
		{
			line = reader.readLine();
			
			// The first line after a header fixes the record's start offset and bases per line. At
			// this point offset already counts the header and its ending.
			if (justReadHeader && line != null)
			{
				justReadHeader = false;
				currentOffset = offset;
				lineLength = line.length();
			}
			
			// End of input also closes the last record, which is why the loop runs once more with
			// a null line.
			if (line == null || (line.length() > 0 && line.charAt(0) == '>'))
			{
				if (header != null)
				{
					// The fai columns are name, bases, offset of first base, bases per line and
					// bytes per line. Example: ">chr1 x" followed by 60-base lines ending in "\n"
					// gives "chr1 ... 8 60 61".
					String output = header + 
							"\t" + length + 
							"\t" + currentOffset + 
							"\t" + lineLength + 
							"\t" + (lineLength + lineEnd) + "\n";
					
					writer.write(output);
				}
				
				if (line != null)
				{
					header = line.substring(1);
					int spaceIndex = header.indexOf(' ');
					if (spaceIndex >= 0)
						header = header.substring(0, spaceIndex);
					
					length = 0;
					justReadHeader = true;
				}
			}
			else
				length += line.length();
			
			// offset counts characters, so it equals the byte offset only when each character is
			// one byte.
			if (line != null)
				offset += line.length() + lineEnd;
		} while (line != null);
		}
		finally
		{
			try
			{
				reader.close();
			}
			finally
			{
				writer.close();
			}
		}
	}
	
	/**
	 * Uses the buffer in reader to count the bytes of the line endings.
	 * 
	 * @param reader Reader to check
	 * @return The number of bytes commonly seen at line endings
	 * @throws IOException
	 */
	private int getLineEndingLength(BufferedReader reader) throws IOException
	{
		// The first line and its ending must fit in 8000 characters, or reset() throws.
		reader.mark(8000);
		
		int lineEnd = 0;
		String line = reader.readLine();
		
		int length = 0;
		if (line == null)
		{
			// With empty input, a one-character ending is assumed.
			lineEnd = 1;
		}
		else
		{
			length = line.length();
		
			reader.reset();
			reader.skip(length);
		
			int temp = reader.read();
			// Counts consecutive CR (13) and LF (10) characters, so "\r\n" gives 2.
			while (temp == 13 || temp == 10)
			{
				lineEnd++;
				temp = reader.read();
			}
			
			reader.reset();
		}
		
		return lineEnd;
	}
	
	public static void main(String[] args) throws IOException
	{
		long start = System.currentTimeMillis();
		
		FastaIndexGenerator test = new FastaIndexGenerator(new File("/home/sampleuser/Data/references/-1820924.fasta"));
		test.generate();
		
		System.out.println("Total " + (System.currentTimeMillis() - start));
	}
}
