package genetics.lib.data.reference.fasta;

import genetics.lib.data.reference.ReferenceBase;
import genetics.lib.tools.Cache;
import genetics.lib.tools.FileTools;
import genetics.lib.tools.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.channels.ClosedChannelException;

/**
 * FastaRandomAccess implements the ReferenceBase class to read FastA Files.
 * It is also possible to read FastA files without a reference index, i.e.
 * the FAI file.
 */
public class FastaRandomAccess extends ReferenceBase
{
	private long fileLength;
	private long fastaLength;
	private File fastaFile;
	private BufferedReader in;
	private FileInputStream fis;
	private int lineEnd = -1;
	private static final int BUFFER_SIZE = 8192;
	
	private String referenceName = "";
	private String geneName = "";
	
	/**
	 * Create a reference object.
	 * 
	 * @param offset
	 */
	public FastaRandomAccess(int offset)
	{
		super(offset);
	}
	
	@Override
	public void setup(String file, String reference, String geneName) throws IOException
	{
		loadFile(file, reference, geneName);
	}
	
	/**
	 * Load the file.
	 * 
	 * @param file File that contains the data. If its a valid FastA file it will be
	 * the sequence reference.
	 * @param reference Name of the sequence to load, if the file is in fact a FastA file.
	 * @param geneName If the chromosome name can't be matched this mRNA/gene name will be tried.
	 * @throws IOException
	 */
	private void loadFile(String file, String reference, String geneName) throws IOException
	{
		valid = false;
		fastaFile = null;
		referenceName = reference;
		this.geneName = geneName;
		
		// Without a sequence name the whole file is one sequence starting after its header, and no
		// index is used.
		if (reference == null || reference.isEmpty())
		{
			fastaFile = Cache.getLocalFile(file, false, false, "FASTA");
			if (fastaFile == null || !FileTools.exists(fastaFile))
				throw new IOException("Invalid input");
			
			try
			{
				fis = new FileInputStream(fastaFile);
				parseHeader();
				
				fileLength = fastaFile.length();
				if (FileTools.exists(fastaFile))
				{
					fastaLength = fileLength;
					fastaLength -= fastaStart;
					// Removes one character per full line. Example: 610 bytes after the header in
					// 60-base lines with "\n" gives 610 - 610/61 = 600 bases.
					fastaLength -= fastaLength / (fastaLineLength + newLineLength);
				}
			}
			catch (FileNotFoundException e)
			{
				Utils.logException(e);
				return;
			}
		}
		else
		{
			fastaFile = Cache.getLocalFile(file, false, false, "FASTA");
			
			// With a name, the index is generated next to the file when missing. An unmatched name
			// falls back on the first sequence, with a warning only when the chromosome differs.
			FastaIndexReader index = FastaIndexGenerator.generateIndexIfNeeded(file);
			int indexId = index.getIndexByName(reference, geneName);
			if (indexId == -1)
			{
				indexId = 0;
				String newRef = index.getName(indexId);
				if (!Utils.isSameChromosome(reference, newRef))
					Utils.warning("Could not find sequence " + reference + " / " + geneName + " in file " + file + ", fall back on " + newRef);
			}
			
			// Ending bytes per line, e.g. a width of 61 minus 60 bases gives 1.
			newLineLength = index.getLineWidth(indexId) - index.getLineBases(indexId);
			fastaStart = index.getOffset(indexId);
			fastaLength = index.getLength(indexId);
			
			fileLength = fastaStart + fastaLength;
			// Adds one ending per started line plus one. Example: start 11, 1000 bases, 60 per
			// line, ending 1 gives 11 + 1000 + 17 = 1028.
			fileLength += (fastaLength / index.getLineBases(indexId) + 1) * newLineLength;
			fastaLineLength = index.getLineBases(indexId);

			// Leaves the start unchanged for a one-byte ending and moves it one byte back for
			// "\r\n".
			fastaStart -= newLineLength - 1;
			
			fis = new FileInputStream(fastaFile);
		}
		
		valid = true;
	}
	
	/**
	 * Setup using the filename provided earlier.
	 * 
	 * @throws IOException
	 */
	@Override
	protected void resetup() throws IOException
	{
		// Reloads from the cached local path, not the name originally passed in.
		loadFile(fastaFile.getAbsolutePath(), referenceName, geneName);
	}

	@Override
	protected int lineEnd()
	{
		// Measured once from the first line and cached. An I/O error leaves it at 0.
		if (lineEnd == -1)
		{
			lineEnd = 0;
			try 
			{
				RandomAccessFile fastaAccessor = new RandomAccessFile(fastaFile, "r");
				fastaAccessor.seek(0);
				String line = fastaAccessor.readLine();
				
				int length = 0;
				if (line == null)
				{
					lineEnd = 1;
					fastaAccessor.close();
					return lineEnd;
				}
				else
				{
					length = line.length();
				}
				
				// Seeking by character count lands on the line ending only when characters are
				// single bytes.
				fastaAccessor.seek(length);
				
				int temp = fastaAccessor.read();
				while (temp == 13 || temp == 10)
				{
					lineEnd++;
					temp = fastaAccessor.read();
				}
				
				fastaAccessor.close();
			}
			catch (FileNotFoundException e)
			{
				Utils.logException(e);
			}
			catch (IOException e)
			{
				Utils.logException(e);
			}
		}
		return lineEnd;
	}

	@Override
	protected void setDataLocation(long start, int length) throws IOException, ClosedChannelException
	{
		// A fresh reader is needed because the old one may hold bytes read ahead from the previous
		// position. The old one is not closed, since that would close fis.
		fis.getChannel().position(start);
		
		InputStreamReader isr = new InputStreamReader(fis);
		in = new BufferedReader(isr, BUFFER_SIZE);
	}

	@Override
	protected String readLine() throws IOException 
	{
		return in.readLine();
	}

	/**
	 * Nothing to do here. fis stays open for the next setDataLocation and is released by close().
	 */
	@Override
	protected void closeData() throws IOException 
	{
	}

	@Override
	public String getName()
	{
		return "Fasta Reference";
	}

	@Override
	public int getLength()
	{
		return (int)fastaLength;
	}
	
	@Override
	protected long fileSize()
	{
		return fileLength;
	}

	@Override
	public void close() 
	{
		if (fis != null)
		{
			try
			{
				fis.close();
			} 
			catch (IOException e)
			{
				Utils.logException(e);
			}
		}
		fis = null;
		in = null;
	}
}
