/*
 * Reads 454 output from a FASTA file and an optional file of space-separated quality numbers,
 * yielding records of header, read and Phred+33 quality string. The constructor reads one record
 * ahead, and next() hands back that record and then reads the following one, so hasNext and
 * hasErrors look at the record still to be returned. Both readers use mark and reset so the line
 * that ends a block is read again as the next header.
 */
package genetics.lib.data.sequences.raw454;

import genetics.lib.data.sequences.fastq.RawDataReader;
import genetics.lib.tools.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class Raw454Reader implements RawDataReader
{
    /**
     * Look-ahead record; hasNext is true only while its read is non-empty.
     */
    private Raw454Record next;
    private BufferedReader inFasta;
    private BufferedReader inQuality;
    
    private long totalLength = 0;
    private long readCharacters = 0;
    
    boolean endOfFile = false;
    
    private static final int BUFFER_SIZE = 8192;
    private static final int DEFAULT_QUALITY = 30;

    public Raw454Reader(String fasta, String quality) throws IOException
    {
    	this(new File(fasta), new File(quality));
    
    }
    public Raw454Reader(File fasta, File quality) throws IOException
    {
        // Size in bytes of the FASTA file, used as the denominator in getAdvancement.
        totalLength = fasta.length();
        
        inFasta = new BufferedReader(new FileReader(fasta), BUFFER_SIZE);
        try { inQuality = new BufferedReader(new FileReader(quality), BUFFER_SIZE); } catch(Exception e) { inQuality = null; } // Quality is optional
        
        next = readEntry();
    }
    
    @Override
    public void close() throws IOException
    {
        inFasta.close();
        if(inQuality != null) inQuality.close();
    }
	
    private boolean isCharacter(char c) {
    	return (c>='A' && c<='Z') || (c>='a' && c<='z');
    }

    private boolean isNumber(char c) {
    	return (c>='0' && c<='9');
    }

    private void updateReadCharacters(String line) {
        if(line != null)
            readCharacters += line.length();
    }
    
    private Raw454Record readEntry()
    {
    	Raw454Record record = new Raw454Record();
    	record.setValid(false);
    	try {
        	// Repeats until a record with a non-empty read is built or the FASTA end was reached,
        	// so headers with no sequence lines are skipped.
        	while(true) {
        		if(record.isValid() || endOfFile)
        			break;
        		
	        	// Read sequence
	        	String fastaHeader = null;
	        	// Discards every line before the next '>' header; a null result means no record
	        	// remains.
	        	while((fastaHeader = inFasta.readLine()) != null && (fastaHeader.isEmpty() || fastaHeader.charAt(0)!='>')) {
	        		updateReadCharacters(fastaHeader);
	        	}
	        	if(fastaHeader == null)
	        		break;
	        	updateReadCharacters(fastaHeader);
	        	fastaHeader = fastaHeader.substring(1);
	        	
	        	
	        	String read = "";
		        String line = null;
	        	// Re-marked before every line so that reset returns to just before the first line
	        	// that is not sequence, normally the next header.
	        	inFasta.mark(1000);
	        	while((line = inFasta.readLine()) != null && (line.isEmpty() || isCharacter(line.charAt(0)))) {
	        		inFasta.mark(1000);
	        		read += line;
	        		updateReadCharacters(line);
	        	}
            	if(line == null) {
            		endOfFile = true;
            	}
        		inFasta.reset();
	        	
	        	// Read quality
	        	String qualHeader = "";
	        	int maxSequences = 50; // Limit on the number of quality headers skipped while searching
	        	StringBuilder quality = new StringBuilder();
	        	if(inQuality != null)
	        	{
		        	// The mark must hold across the up to 50 records the search below may skip, so a
		        	// header that is not found rewinds to here.
		        	inQuality.mark(1 << 20);
	        		// Scans for a header ending with the FASTA header text and counts the '>'
	        		// lines passed; after 51 non-matching headers maxSequences is -1, which also
	        		// stops the quality loop below. An empty line ends the scan too.
	        		while((qualHeader = inQuality.readLine()) != null && !qualHeader.endsWith(fastaHeader) && maxSequences>=0 && qualHeader.length()>0) {
	        			if(qualHeader.charAt(0) == '>')
	        				maxSequences--;
	        		}
	        		
	        		while(maxSequences>=0 &&  (line = inQuality.readLine()) != null && !line.isEmpty() && isNumber(line.charAt(0))) {
	        			quality.append(convertQuality(line));
	        			inQuality.mark(1000);
	        		}
	        		// Rewinds to just after the last quality line used, or to the start of the
	        		// search when no quality line was read; a failed reset is ignored.
	        		try { inQuality.reset(); } catch(Exception e) {};
	        	}
	        	
	        	
	        	// Pads with '?' (Phred 30) up to the read length, e.g. a 10-base read with 7
	        	// quality values gets 3; a longer quality string is kept as is.
	        	int missing = read.length()-quality.length();
	        	for(int i=0; i<missing; i++)
	        		quality.append('?');
	        	
	        	record.setRead(read);
	        	record.setQuality(quality.toString());
	        	record.setHeader(fastaHeader);
	        	record.setValid(read.length() > 0);
        	}
    	} catch (Exception  e) {
    		Utils.logException(e);
    	}
    	return record;
    }
    
    public static String convertQuality(String line)
    {
    	StringBuilder quality = new StringBuilder();
		// Each space-separated value becomes its score plus 33, capped at 73: "20 40 45" gives
		// '5', 'I', 'I'.
		String[] numb3rs = line.split("[ ]+");
		for(String number : numb3rs) {
			quality.append((char) Math.min(73, Utils.parseInt(number, DEFAULT_QUALITY)+33));
		}
		
		return quality.toString();
    }
    
	@Override
	public Raw454Record next()
	{
		Raw454Record temp = next;
		next = readEntry();
		return temp;
	}

	@Override
	public boolean hasNext() 
	{
		return next != null && next.isValid();
	}

	@Override
	public double getAdvancement() 
	{
		// Counts characters of consumed lines, without line terminators, against the file size in
		// bytes.
		return (double) readCharacters / (double) totalLength;
	}
	
    @Override
    public boolean hasErrors()
    {
        // Reports the look-ahead record's incomplete flag, so it concerns the record the next call
        // to next() will return.
        if(next == null)
            return false;
        
        return next.isIncomplete();
    }
	@Override
	public File getFile()
	{
		return null;
	}
}
