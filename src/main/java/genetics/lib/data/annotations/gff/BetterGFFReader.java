/*
 * Reads a tab-separated gene annotation file, in GFF3 or GTF layout, into one GTFEntry per
 * non-comment line. The constructor opens the stream through FileTools and reads the first entry
 * ahead. hasNext only checks that buffered entry, and next hands it out while parsing the
 * following line. Callers loop over hasNext and next, then call close.
 */
package genetics.lib.data.annotations.gff;

import genetics.lib.data.annotations.IGeneAnnotationReader;
import genetics.lib.data.annotations.gtf.GTFEntry;
import genetics.lib.tools.Cache;
import genetics.lib.tools.FileTools;
import genetics.lib.tools.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class BetterGFFReader implements IGeneAnnotationReader{
		
	private final BufferedReader reader;
	private GTFEntry next = null;

	public BetterGFFReader(String file) throws IOException{
		reader = new BufferedReader(
			new InputStreamReader(FileTools.getFileInputStream(file))
		);
                // The flag also catches runtime exceptions, such as a NumberFormatException from
                // the first data line, so the stream is closed on any failure before the
                // constructor exits.
                boolean ok = false;
                try {
                    next = readNext();
                    ok = true;
                } finally {
                    if (!ok) {
                        try { reader.close(); } catch (IOException ignored) { }
                    }
                }
	}

	public BetterGFFReader(File file) throws IOException{
            this(file.getAbsolutePath());
	}
	
	private GTFEntry readNext() throws IOException{
		String line = null;
		while ((line = reader.readLine()) != null){
			if (!line.startsWith("#")){
				String[] parts = line.split("\t", -1);
				// Positions move from the file's 1-based values to 0-based ones, e.g. 100 and 250
				// become 99 and 249; a non-numeric position makes Integer.parseInt throw.
				GTFEntry tmpEntry = new GTFEntry(parts[0], Integer.parseInt(parts[3])-1, Integer.parseInt(parts[4])-1);
                                tmpEntry.setFeatureType(parts[2]);
                            
				if (!parts[5].equals(".")) tmpEntry.setScore(Utils.parseDouble(parts[5], Double.NaN));
				else tmpEntry.setScore(Double.NaN);
				
				GTFEntry.Direction dir = GTFEntry.Direction.None;
				if (parts[6].equals("+")) dir = GTFEntry.Direction.Forward;
				else if (parts[6].equals("-")) dir = GTFEntry.Direction.Reverse;				
				tmpEntry.setDirection(dir);
				
				tmpEntry.setSource(parts[1]);
				
				if (!parts[7].equals(".")) tmpEntry.setFrame(Utils.parseInt(parts[7], -1));
				else tmpEntry.setFrame(-1);
				
				if (parts.length >= 9){
					// Each piece is split at "=" (as in ID=gene0) or, if there is none, at the
					// first space (as in gene_id "ABC"). Keys are lowercased, and a repeated key
					// keeps its last value. Pieces with no separator, or with nothing after it,
					// are dropped.
					String[] attributes = parts[8].split(";");
					tmpEntry.setAttributes(new HashMap<String, String>(attributes.length));
					for (String att : attributes){
						att = att.trim();
						boolean sep2 = false;
						int c = att.indexOf("=");
						if (c < 0){
							c = att.indexOf(" ");
							sep2 = true;
						}
						if (c >= 0 && c+1 < att.length()){
							String attName = att.substring(0, c).trim().toLowerCase();
							String attValue = att.substring(c+1).trim();
							if (sep2){
								// Only space-separated values lose their quotes: the first and
								// last characters are cut, so "ABC" in quotes becomes ABC.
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
            // The returned entry was parsed on the previous call, so a read error on the following
            // line is thrown here and that entry is not returned.
            GTFEntry temp = next;
            next = readNext();
            return temp;
	}
	
	@Override
	public void close() throws IOException{
		reader.close();		
	}
	
	public static void main(String[] args) throws FileNotFoundException, IOException{
            BetterGFFReader reader = new BetterGFFReader(Cache.getLocalFile("ftp://ftp.ncbi.nlm.nih.gov/genomes/H_sapiens/ARCHIVE/ANNOTATION_RELEASE.105/GFF/ref_GRCh37.p13_top_level.gff3.gz", true, false, "RefSeq"));
            Set<String> chrs = new HashSet<String>();
            while (reader.hasNext()){
		GTFEntry e = reader.next();
		chrs.add(e.getChromosome());
            }
            for (String s : chrs) System.out.println(s);
            reader.close();
	}
}
