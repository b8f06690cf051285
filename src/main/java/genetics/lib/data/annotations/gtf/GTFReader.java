/*
 * Reads GTF or GFF-style annotation lines from a path, File or open InputStream into GTFEntry
 * objects, one per kept line. Every constructor leads to the InputStream one, which stores the
 * options and reads the first entry ahead. hasNext checks that buffered entry, and next returns it
 * while parsing the following one. Lines starting with "#" or "track" are skipped, and an optional
 * chromosome filter keeps only lines that begin with the given text.
 */
package genetics.lib.data.annotations.gtf;

import genetics.lib.data.annotations.IGeneAnnotationReader;
import genetics.lib.tools.FileTools;
import genetics.lib.tools.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashMap;

public class GTFReader implements IGeneAnnotationReader{
		
	private final boolean readAttributes;
	
	private GTFEntry next;
	private final BufferedReader in;
	/**
	 * Null keeps every line; otherwise the value is matched as a prefix of the whole raw line, so
	 * "chr1" also admits lines for "chr10".
	 */
	private final String chromosomeFilter;
	
    public GTFReader(String file) throws IOException{
    	this(file, null, true);
    }

    public GTFReader(File file, boolean readAttributes) throws IOException{
    	this(file.getAbsolutePath(), null, readAttributes);
    }

    public GTFReader(String file, boolean readAttributes) throws IOException{
    	this(FileTools.getFileInputStream(file), null, readAttributes);
    }

    public GTFReader(File file, String chromosomeFilter, boolean readAttributes) throws IOException{
    	this(file.getAbsolutePath(), chromosomeFilter, readAttributes);
    }

    public GTFReader(String file, String chromosomeFilter, boolean readAttributes) throws IOException{
    	this(FileTools.getFileInputStream(file), chromosomeFilter, readAttributes);
    }

    public GTFReader(InputStream input, String chromosomeFilter, boolean readAttributes) throws IOException{
    	this.readAttributes = readAttributes;
    	this.chromosomeFilter = chromosomeFilter;
    	in = new BufferedReader(new InputStreamReader(input));
    	// Reading ahead here makes hasNext accurate before the first call to next.
    	next = readNext();    	
    }
    
    private GTFEntry readNext() throws IOException{
    	String line = null;
        while ( (line=in.readLine()) != null ) {
            if (!line.startsWith("#") && !line.startsWith("track") && (chromosomeFilter == null || line.startsWith(chromosomeFilter))) {            	
                String[] parts = line.split("\t", -1);
                // Positions are shifted to 0-based, e.g. 1-based 100 and 250 become 99 and 249,
                // the inverse of what GTFWriter adds back.
                GTFEntry tmpEntry = new GTFEntry(parts[0], Utils.parseInt(parts[3], -1)-1, Utils.parseInt(parts[4], -1)-1);
                tmpEntry.setSource(parts[1]);
                tmpEntry.setFeatureType(parts[2]);
            	if (!parts[5].equals(".")) tmpEntry.setScore(Utils.parseDouble(parts[5], Double.NaN));
            	else tmpEntry.setScore(Double.NaN);
            	
            	if (parts[6].equals("+")) tmpEntry.setDirection(GTFEntry.Direction.Forward);
            	else if (parts[6].equals("-")) tmpEntry.setDirection(GTFEntry.Direction.Reverse);
            	else tmpEntry.setDirection(GTFEntry.Direction.None);
            	
            	if (!parts[7].equals(".")) tmpEntry.setFrame(Utils.parseInt(parts[7], -1));
            	else tmpEntry.setFrame(-1);
            	
            	// The ninth column is optional: without it the entry gets an immutable empty map,
            	// and with it a new HashMap sized to the number of pieces.
            	if (parts.length >= 9){
                // attribut str. Pattern: att1 "val1";att2 "val2";....
            		String[] attributes = parts[8].split(";");
                    tmpEntry.setAttributes(new HashMap<String, String>(attributes.length));
                	for (String att : attributes){
    					att = att.trim();
    					boolean sep2 = false;
    					// An "=" marks a key=value pair. Otherwise the first space splits a GTF
    					// pair such as gene_id "ABC", whose quotes are removed by cutting the
    					// first and last characters. Keys are lowercased, and a repeated key keeps
    					// its last value.
    					int c = att.indexOf("=");
    					if (c < 0){
    						c = att.indexOf(" ");
    						sep2 = true;
    					}
    					// Pieces with no separator or nothing after it, such as the empty piece
    					// after a trailing ";", are dropped.
    					if (c >= 0 && c+1 < att.length()){
    						String attName = att.substring(0, c).trim().toLowerCase();
    						String attValue = att.substring(c+1).trim();
    						if (sep2){
    							if (attValue.startsWith("\"")) attValue = attValue.substring(1, attValue.length()-1);
    						}											
    						tmpEntry.getAttributes().put(attName, attValue);
    					}
                	}
                }else{
                	tmpEntry.setAttributes(Collections.<String, String> emptyMap());
                }
            	return tmpEntry;
            }
        }
        return null;    	    	
    }
    
    @Override
    public boolean hasNext(){
    	return next != null;
    }
    
    @Override
    public GTFEntry next() throws IOException{
    	GTFEntry temp = next;
    	next = readNext();
    	return temp;
    }
    
    @Override
    public void close() throws IOException{
    	in.close();
    }
}
