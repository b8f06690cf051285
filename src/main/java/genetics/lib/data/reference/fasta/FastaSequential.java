package genetics.lib.data.reference.fasta;

import genetics.lib.data.reference.ReferenceBase;
import genetics.lib.tools.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Can serial access a FastA file.
 * How to use, from first principles.
 * 
 * Create a reader for a reference.
 * FastaSequential reference = new FastaSequential("file.fasta", "1", null);
 * 
 * Go to position 500.
 * reference.skipBases(500);
 * 
 * Get the following 29 bases.
 * String bases = reference.getNextBases(29);
 */
public class FastaSequential
{
	private static final int BUFFER_SIZE = 8192;
	private BufferedReader in;
	private FileInputStream fis;
	private File file;
	private long fileOffset;
	/**
	 * leftOver holds the unread rest of the last partly used line, and leftOverOffset is how much
	 * of it is consumed. position counts bases, not bytes.
	 */
	private int leftOverOffset = 0;
	private String leftOver = "";
	private int length;
	private int position = 0;
	
	// Store in case we need to jump over large areas
	private int lineEndLength = -1;
	/**
	 * These stay -1 unless the sequence was opened by chromosome name through the index, and -1
	 * disables the jump in skipBases.
	 */
	private int lineBases = -1;
	
	/**
	 * Construct a Fasta object. If its a fasta file. The chromosome 
	 * is the name of the sequence to open. 
	 * 
	 * @param file
	 * @param chromosome
	 * @throws IOException 
	 */
	public FastaSequential(String file, String chromosome, String gene) throws IOException
	{
		this(new File(file), chromosome, gene);
	}
	
	/**
	 * Construct a Fasta object from a file and a Chromosome.
	 * 
	 * @param file
	 * @param chromosome
	 * @throws IOException
	 */
	public FastaSequential(File file, String chromosome, String gene) throws IOException
	{
		long offset = 0;
		
		// Without a chromosome only the length comes from FastaRandomAccess. Reading starts at
		// byte 0 and header lines are skipped as they come.
		if (chromosome == null || chromosome.isEmpty())
		{
			FastaRandomAccess fastaRandom = new FastaRandomAccess(0);
			try
			{
				fastaRandom.setup(file, null, gene);
				length = fastaRandom.getLength();
			}
			finally
			{
				fastaRandom.close();
			}
		}
		else
		{
			FastaIndexReader index = FastaIndexGenerator.generateIndexIfNeeded(file.getAbsolutePath());
			int indexId = index.getIndexByName(chromosome, gene);
			
			// An unknown chromosome silently falls back on the first sequence.
			if (indexId == -1)
				indexId = 0;
			
			length = index.getLength(indexId);
			offset = index.getOffset(indexId);
			lineBases = index.getLineBases(indexId);
			lineEndLength = index.getLineWidth(indexId) - lineBases;
		}

		setup(file, offset);
		
		this.file = file;
		this.fileOffset = offset;
	}
	
	/**
	 * Construct a Fasta object from a FastA File. 
	 * Seek straight to the given index.
	 * 
	 * @param file File to open
	 * @param sequence Index of the sequence to open
	 * @throws IOException
	 */
	public FastaSequential(File file, int sequence) throws IOException
	{
		// This constructor leaves lineBases and lineEndLength unset, so skipBases always reads
		// line by line.
		FastaIndexReader index = FastaIndexGenerator.generateIndexIfNeeded(file.getAbsolutePath());
		length = index.getLength(sequence);
		long offset = index.getOffset(sequence);
		
		setup(file, offset);
		
		this.file = file;
		this.fileOffset = offset;
	}
	
	private void setup(File file, long offset) throws IOException
	{
		fis = new FileInputStream(file);
		fis.skip(offset);
		
		in = new BufferedReader(new InputStreamReader(fis), BUFFER_SIZE);
	}
	
	public void close()
	{
		try
		{
			// Closing in also closes fis. Call reset() to read again.
			in.close();
		}
		catch (IOException e)
		{
			Utils.logException(e);
		}
		
		leftOver = "";
		leftOverOffset = 0;
	}
	
	/**
	 * Return the length of the reference.
	 * 
	 * @return
	 */
	public int getLength()
	{
		return length;
	}
	
	/**
	 * Get the current position.
	 * 
	 * @return
	 */
	public int getPosition()
	{
		return position;
	}
	
	/**
	 * Go to the given index.
	 * This is relative to the current position.
	 * 
	 * @param bases
	 * @throws IOException
	 */
	public void skipBases(int bases) throws IOException
	{
		int refIndex = 0;
		
		// Check if we have enough bases spare
		if (leftOver.length() - leftOverOffset >= bases)
		{
			position += bases;
			leftOverOffset += bases;
			return;
		}
		
		// And other wise use up what we've got
		if (leftOverOffset < leftOver.length())
		{
			refIndex += leftOver.length() - leftOverOffset;
		}
		
		leftOverOffset = 0;
		leftOver = "";
		
		// The jump happens only with a known line layout and more than BUFFER_SIZE bases still to
		// skip. The target comes from position + bases, so bases already taken from leftOver need
		// no separate handling.
		if (lineEndLength > 0 && bases - refIndex > BUFFER_SIZE)
		{
			// Ok, we can jump straight to the position required, we know
			// that our buffer at less than capacity points to the next
			// base to be read, and thereby we know where it is.
			int newPosition = position + bases;
			long newFilePosition = ReferenceBase.getFilePosition(newPosition, lineBases, lineEndLength, fileOffset, 0);
			fis.getChannel().position(newFilePosition);
			
			// The old buffer holds bytes from the previous position, so a new reader is built
			// after moving the channel.
			InputStreamReader isr = new InputStreamReader(fis);
			in = new BufferedReader(isr, BUFFER_SIZE);
		}
		else
		{
			String line;
			// Header lines are skipped without counting. An empty line or end of file ends the
			// skip early, yet position still advances by the full amount.
			while (bases > refIndex && (line = in.readLine()) != null && !line.isEmpty())
			{
				if (line.charAt(0) != '>')
				{
					if (refIndex + line.length() <= bases)
					{
						refIndex += line.length();
					}
					else
					{
						// Keeps the unused tail of the line for the next read. leftOverOffset is
						// already 0 here.
						leftOver = line.substring(bases - refIndex);
						refIndex = bases;
					}
				}
			}
		}
		
		// Apparently we have read bases
		position += bases;
	}
	
	/**
	 * Get the next N bases in capitals.
	 * 
	 * @param bases
	 * @return
	 * @throws IOException
	 */
	public byte[] getNextBasesArray(int bases) throws IOException
	{
		// Always returns exactly bases bytes. Anything past an empty line or end of file is filled
		// with '-'.
		byte[] ref = new byte[bases];
		int refIndex = 0;
		
		// Check if we have enough bases spare
		if (leftOver.length() - leftOverOffset >= bases)
		{
			String temp = leftOver.substring(leftOverOffset, leftOverOffset + bases); 
			position += bases;
			leftOverOffset += bases;
			return Utils.stringToBytesASCIIUpperCase(temp);
		}
		
		// And other wise use up what we've got
		if (leftOverOffset < leftOver.length())
		{
			// Copies only the unconsumed part of leftOver.
			System.arraycopy(Utils.stringToBytesASCIIUpperCase(leftOver), leftOverOffset, ref, refIndex, leftOver.length() - leftOverOffset);
			refIndex += leftOver.length() - leftOverOffset;
		}
		
		leftOver = "";
		leftOverOffset = 0;
		
		String line;
		while (bases > refIndex && (line = in.readLine()) != null && !line.isEmpty())
		{
			if (line.charAt(0) != '>')
			{
				if (refIndex + line.length() <= bases)
				{
					System.arraycopy(Utils.stringToBytesASCIIUpperCase(line), 0, ref, refIndex, line.length());
					refIndex += line.length();
				}
				else
				{
					// Splits the line so the head fills ref and the tail becomes leftOver.
					String use = line.substring(0, bases - refIndex);
					System.arraycopy(Utils.stringToBytesASCIIUpperCase(use), 0, ref, refIndex, use.length());
					
					leftOver = line.substring(bases - refIndex);
					refIndex = bases;
				}
			}
		}
		
		// In case that should run to the end
		while (refIndex < ref.length)
			ref[refIndex++] = '-';
		
		// Apparently we have read bases
		position += bases;
		
		return ref;
	}
	
	/**
	 * Return the next N bases from the FastA file as a String.
	 * Just used the byte[] method and cast it to a string.
	 * 
	 * @param bases
	 * @return
	 * @throws IOException
	 */
	public String getNextBases(int bases) throws IOException
	{
		return new String(getNextBasesArray(bases));
	}
	
	/**
	 * This is a short cut so that the FastA object does not have to
	 * be reopened each time we run through the genome. Instead calling
	 * this method will reset the internal buffers and relocate
	 * to the beginning of the file.
	 * @throws IOException 
	 */
	public void reset() throws IOException
	{
		// Returns to the start of this sequence, keeping the length and line layout.
		position = 0;
		leftOver = "";
		leftOverOffset = 0;
		
		in.close();
		setup(file, fileOffset);
	}
}
