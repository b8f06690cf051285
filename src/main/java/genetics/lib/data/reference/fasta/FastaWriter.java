package genetics.lib.data.reference.fasta;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Writes sequences into a new FastA file. close() must be called to flush the output.
 */
public class FastaWriter implements Closeable
{
	/**
	 * Bases per line when lines are split
	 */
	private static final int LINE_LENGTH = 60;

	private final BufferedWriter writer;
	private final boolean splitLines;

	/**
	 * @param file file to write, replaced if it exists
	 * @param splitLines true to write 60 bases per line, false to write each sequence on one line
	 * @throws IOException
	 */
	public FastaWriter(File file, boolean splitLines) throws IOException
	{
		this.writer = new BufferedWriter(new FileWriter(file));
		this.splitLines = splitLines;
	}

	/**
	 * Writes one sequence after a header line made of '>' and the name.
	 * 
	 * @param name header of the sequence
	 * @param sequence bases
	 * @throws IOException
	 */
	public void addSequence(String name, String sequence) throws IOException
	{
		writer.write(">" + name);
		writer.newLine();
		if (!splitLines)
		{
			writer.write(sequence);
			writer.newLine();
			return;
		}
		for (int start = 0; start < sequence.length(); start += LINE_LENGTH)
		{
			writer.write(sequence, start, Math.min(LINE_LENGTH, sequence.length() - start));
			writer.newLine();
		}
	}

	@Override
	public void close() throws IOException
	{
		writer.close();
	}
}
