/*
 * Reads a tab-separated index, one sequence per line with five columns, into an in-memory list,
 * then answers per-entry queries by list position. Loading happens once, inside either
 * constructor, and the reader is closed even when parsing throws. Name lookup turns a sequence
 * name, and optionally a fallback gene name, into that position by trying looser matches in turn.
 */
package genetics.lib.data.reference.fasta;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

public class FastaIndexReader
{
	/**
	 * Entries stay in file order; a position in this list is the index every getter takes.
	 */
	private final List<IndexEntry> entries = new ArrayList<>();
	/**
	 * Stays null when the reader was built from a stream.
	 */
	private final File source;
	
	/**
	 * Object representing a single entry in a fai file.
	 */
	private class IndexEntry
	{
		private String name; // Offset: 0
		private int length; // Offset: 1
		private long offset; // Offset: 2
		private int lineBases; // Offset: 3
		private int lineWidth; // Offset: 4
		
		@Override
		public String toString()
		{
			return name + " " + length;
		}
	}
	
	public FastaIndexReader(File file) throws IOException
	{
		source = file;
		load(new FileInputStream(file));
	}
	
	public FastaIndexReader(InputStream in) throws IOException
	{
		source = null;
		load(in);
	}
	
	private void load(InputStream in) throws IOException
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		
		String line = null;
		// Counts every line, blank ones included, so error messages give the real line of the
		// file.
		int currentLine = 1;
		boolean readFile = false;
		try
		{
		while ((line = reader.readLine()) != null)
		{
			readFile = true;
			
			if (!line.isEmpty())
			{
				// The -1 limit keeps trailing empty fields, so "a\t1\t2\t3\t4\t" yields 6 tokens
				// and is rejected.
				String[] tokens = line.split("\\t", -1);
				
				if (tokens.length != 5)
				{
					System.err.println(line);
					
					throw new InvalidParameterException("Line " + currentLine + " did not have the expected 5 tokens, but " + tokens.length);
				}
				
				IndexEntry entry = new IndexEntry();
				entry.name = tokens[0];
				
				try
				{
					entry.length = Integer.parseInt(tokens[1]);
				}
				catch (NumberFormatException e)
				{
					throw new InvalidParameterException("Line " + currentLine + " contains illegal length: " + tokens[1]);
				}
				
				try
				{
					entry.offset = Long.parseLong(tokens[2]);
				}
				catch (NumberFormatException e)
				{
					throw new InvalidParameterException("Line " + currentLine + " contains illegal offset: " + tokens[2]);
				}
				
				try
				{
					entry.lineBases = Integer.parseInt(tokens[3]);
				}
				catch (NumberFormatException e)
				{
					throw new InvalidParameterException("Line " + currentLine + " contains illegal number of bases per line: " + tokens[3]);
				}
				
				try
				{
					entry.lineWidth = Integer.parseInt(tokens[4]);
				}
				catch (NumberFormatException e)
				{
					throw new InvalidParameterException("Line " + currentLine + " contains illegal line width: " + tokens[4]);
				}
				
				entries.add(entry);
			}
			
			currentLine++;
		}
		}
		finally
		{
			reader.close();
		}
	}
	
	public int getSize()
	{
		return entries.size();
	}
	
	/**
	 * Like the other getters, an index outside 0 to getSize()-1 makes the list throw
	 * IndexOutOfBoundsException.
	 */
	public String getName(int index)
	{
		return entries.get(index).name;
	}
	
	public int getLength(int index)
	{
		return entries.get(index).length;
	}
	
	public long getOffset(int index)
	{
		return entries.get(index).offset;
	}
	
	public int getLineBases(int index)
	{
		return entries.get(index).lineBases;
	}
	
	public int getLineWidth(int index)
	{
		return entries.get(index).lineWidth;
	}
	
	/**
	 * As the name says. Searches the index for the given name. If no match it tries harder. If still nothing is found with gene.
	 * 
	 * @param name
	 * @param gene
	 * @return
	 */
	public int getIndexByName(String name, String gene)
	{
		// The gene is tried only when the name gives no match and the gene is non-empty; -1 still
		// means neither matched.
		int index = getIndexByName(name);
		
		if (index < 0 && gene != null && !gene.isEmpty())
		{
			index = getIndexByName(gene);
		}
		
		return index;
	}
	
	/**
	 * Passes run from strict to loose, and the first hit in file order wins.
	 */
	private int getIndexByName(String name)
	{
		IndexEntry entry;
		int index;
		
		for (index = 0; index < entries.size(); index++)
		{
			entry = entries.get(index);
			if (entry.name.equalsIgnoreCase(name))
				return index;
		}
		
		// Every "chr" is removed, not just a prefix, so "Chr1" and "1" both become "1" and match.
		String lowerCaseName = name.toLowerCase().replace("chr", "");
		
		for (index = 0; index < entries.size(); index++)
		{
			entry = entries.get(index);
			String lowerCaseEntry = entry.name.toLowerCase().replace("chr", "");
			
			if (lowerCaseEntry.equals(lowerCaseName))
				return index;
		}
		
		for (index = 0; index < entries.size(); index++)
		{
			entry = entries.get(index);
			// This pass is case-sensitive, and an empty name matches the first entry, since every
			// string contains "".
			if (entry.name.contains(name))
				return index;
		}
		
		return -1;
	}
	
	public File getSource()
	{
		return source;
	}
}
