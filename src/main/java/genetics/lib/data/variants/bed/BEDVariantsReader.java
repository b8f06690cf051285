/*
 * Reads tab-separated BED lines into VariantGensearch objects and keeps one parsed variant ahead
 * of the caller, so hasNext only checks whether that buffered variant exists. The constructor
 * skips lines until it finds one that starts with "chr" and parses. After that, each next()
 * returns the buffered variant and parses the following line. A line that fails to parse leaves
 * nothing buffered, so iteration stops there. Chromosome objects come from a per-reader cache, so
 * variants on the same chromosome share one instance.
 */
package genetics.lib.data.variants.bed;

import genetics.lib.data.variants.VariantReader;
import genetics.lib.data.variants.vcf.VCFReader;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.variants.data.VariantGensearch;
import genetics.lib.tools.Utils;
import genetics.lib.tools.variants.HGVSDNA;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * BED format reader.
 * <p> Not sorted!
 */
public class BEDVariantsReader implements VariantReader {
  private VariantGensearch         next              = null;
  private BufferedReader           reader;
  private Map<String, Chromosome>  chromosomeCache   = new HashMap<>();
  
  
  /**
   * Creates at most one Chromosome per name for this reader, and later calls with that name return
   * the same object.
   */
  private Chromosome getCachedChromosome(String name) {
    if(!chromosomeCache.containsKey(name)) {
      chromosomeCache.put(name, new Chromosome(name));
    }
    return chromosomeCache.get(name);
  }
  
  public BEDVariantsReader(File file) throws IOException {
    if(file != null) {
      reader = new BufferedReader(new FileReader(file));
      String line = null;
      // Header or track lines that don't start with "chr" are skipped. If no line parses, next
      // stays null and hasNext is false from the start. A null file leaves reader null.
      while(next == null && (line = reader.readLine()) != null) {
        if(line.startsWith("chr")) {
          next = parseVariant(line);
        }
      }
    }
  }
  
  /**
   * Uses column 0 as the chromosome, 1 as the start, 2 as the end and 3 as a "gene:HGVS" name.
   * Returns null for empty lines, fewer than four fields, coordinates that don't parse or are
   * negative, or a name without a colon or with nothing after it.
   */
  public VariantGensearch parseVariant(String line) {
    if(line == null || line.isEmpty()) return null;
    String[] parts = line.split("\\t", -1);
    if(parts.length < 4) return null;
    
    int position = Utils.parseInt(parts[1], -1);
    int positionEnd = Utils.parseInt(parts[2], -1);
    if(position <= -1) return null;
    if(positionEnd <= -1) return null;
    // Stores the start minus one, so a start of 100 becomes 99. VariantsCSVWriter adds one back
    // when it prints the position.
    VariantGensearch variant = new VariantGensearch(position - 1);
    // replaceAll removes every "chr" in the name, so "chrX" is cached as "X".
    variant.setChromosome(getCachedChromosome(parts[0].replaceAll("chr", "")));
    String name = toHGVS(parts[3]);
    if(name == null) return null;
    variant.setReference(HGVSDNA.getReference(name));
    variant.setReality(HGVSDNA.getReality(name));
    
    // The HGVS name carries no bases here, so N placeholders are sized from the coordinates. With
    // start 100 and end 105, a del gets reference "NNNNN" (5). A dup gets reference "N" and a
    // reality of 6 Ns (end minus start plus one). An inv gets 5 Ns on both sides.
    if(variant.getReference().isEmpty() && variant.getReality().isEmpty()) {
      if((name.contains("del"))) {
        StringBuilder reference = new StringBuilder();
        for(int i = 0; i < (positionEnd - position); i++) {
          reference.append("N");
        }
        variant.setReference(reference.toString());
      }
      else if(name.contains("dup")) {
        StringBuilder reality = new StringBuilder();
        for(int i = 0; i < (positionEnd - position + 1); i++) {
          reality.append("N");
        }
        variant.setReference("N");
        variant.setReality(reality.toString());
      }
      else if(name.contains("inv")) {
        StringBuilder tmp = new StringBuilder();
        for(int i = 0; i < (positionEnd - position); i++) {
          tmp.append("N");
        }
        variant.setReference(tmp.toString());
        variant.setReality(tmp.toString());
      }
    }
    
    // An empty reality, for example after the del branch, is replaced by a string that
    // VCFReader.createFilledString builds from the reference length.
    if(variant.getReality().isEmpty()) {
      variant.setReality(VCFReader.createFilledString(variant.getReality(), variant.getReference().length()));
    }
    
    return variant;
  }
  
  /**
   * Keeps the text after the first colon and strips every parenthesis, so "GENE:c.(123)del"
   * becomes "c.123del".
   */
  public static String toHGVS(String name) {
    if(name == null) return null;
    int geneEnd = name.indexOf(':');
    if(geneEnd == -1) return null;
    final String converted = name.substring(geneEnd + 1);
    if(converted.isEmpty()) return null;
    String result = converted.replaceAll("\\(", "");
    result = result.replaceAll("\\)", "");
    return result;
  }
  
  private VariantGensearch readVariant() throws IOException {
    return parseVariant(reader.readLine());
  }
  
  /**
   * An IOException is logged and ends iteration instead of propagating. Lines read after the
   * constructor skip the "chr" check, so any unparsable line ends iteration too.
   */
  @Override
  public VariantGensearch next() {
    VariantGensearch temp = next;
    
    try {
      next = readVariant();
    }
    catch(IOException e) {
      Utils.logException(e);
      next = null;
    }
    
    return temp;
  }
  
  @Override
  public boolean hasNext() {
    return next != null;
  }
  
  @Override
  public void close() throws IOException {
    if(reader != null) reader.close();
  }
  
  @Override
  public double getProgress() {
    return 0;
  }
  
  @Override
  public boolean isSorted() {
    return false;
  }
}
