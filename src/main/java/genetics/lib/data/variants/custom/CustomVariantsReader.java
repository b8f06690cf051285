/*
 * Reads a tab-separated variant list whose second column is a genomic HGVS name on an "NC_"
 * accession, producing VariantStored objects one line ahead of the caller. readNext skips comment
 * lines and lines it can't use, printing or warning about most of them, and returns null at end of
 * file. The constructor buffers the first variant. next returns it and reads the following one.
 * Other columns supply zygosity (2), the transcript HGVS (0), an evaluation date (4) and a
 * classification (8). A variant needs a non-empty reference or reality to be returned.
 */
package genetics.lib.data.variants.custom;

import genetics.lib.data.variants.VariantReader;
import genetics.lib.data.variants.VariantStored;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.variants.data.VariantGensearch;
import genetics.lib.tools.Utils;
import genetics.lib.tools.variants.HGVSDNA;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class CustomVariantsReader implements VariantReader {
  
  private final BufferedReader  in;

  private VariantStored next;
  
  /**
   * English day and month names with hour field kk (1–24), matching text such as "Tue Mar 05
   * 14:07:09 CET ..." in column 4.
   */
  final DateFormat df = new SimpleDateFormat("EEE MMM dd kk:mm:ss z yyyy", Locale.ENGLISH);
  
  public CustomVariantsReader(String file) throws IOException {
    this.in = new BufferedReader(new FileReader(file));
    try {
      // The caller gets no reader if this throws, so the file is closed here to avoid leaking the
      // handle.
      next = readNext();
    } catch (IOException | RuntimeException e) {
      in.close();
      throw e;
    }
  }
  
  private VariantStored readNext() throws IOException{
    String line = null;
    while((line = in.readLine()) != null) {
      if(line.startsWith("#")) {
        continue;
      }
      String[] parts = line.split("\t", -1);
      // Only lines with fewer than two fields are skipped here. Columns up to index 8 are read
      // later, so a line with fewer than nine fields throws ArrayIndexOutOfBoundsException.
      if(parts.length < 2) {
        continue;
      }
      String hgvsName = parts[1];
      if(!hgvsName.startsWith("NC_")) {
        System.out.println(hgvsName);
        continue;
      }
      int split = hgvsName.indexOf(":");
      // Needs a colon that is not the first character, so both the accession and the variant part
      // are non-empty.
      if(split <= 0) {
        System.out.println(hgvsName);
        continue;
      }
      String variantShort = hgvsName.substring(split + 1);

      int position = HGVSDNA.parseGlobalHGVS(variantShort);
      // The text before the colon, the NC_ accession, is looked up as a chromosome. Unknown
      // accessions are printed and the line is skipped.
      Chromosome chromosome = Species.getChromosomeNCBI(hgvsName.substring(0, split));
      
      if(chromosome == null) {
        System.out.println(hgvsName.substring(0, split));
        continue;
      }
      VariantStored variant = new VariantStored(position - 1);
      variant.setChromosome(chromosome);
      // Any zygosity other than these two values leaves the frequency unset.
      if(parts[2].equals("heterozygous")) {
        variant.setFrequency(0.5);
      }
      else if(parts[2].equals("homozygous")) {
        variant.setFrequency(1);
      }

      String type = parts[8];
      // Only "pathogenic", in any case, marks the variant. Other classifications leave it
      // unmarked.
      if(type.equalsIgnoreCase("pathogenic")) {
        variant.setMarked(VariantGensearch.MarkedType.Mutation);
      }

      // hgvs coding
      int codingTemp = parts[0].indexOf(":");
      // Keeps the text after the first colon of column 0, so "NM_1:c.100A>G" becomes "c.100A>G".
      if(codingTemp >= 0) {
        final String transcriptHGVS = parts[0].substring(codingTemp + 1);
        variant.setCodingHGVS(transcriptHGVS);
      }

      // Date last evaluated.
      String date = parts[4];
      if(!date.isEmpty()) {
        try {
          // A date that fails to parse prints a stack trace and leaves the save time unset, but
          // the variant is still returned.
          Date result = df.parse(date);
          variant.setSaveTime(result.getTime());
        } catch (ParseException e) {
          e.printStackTrace();
        }
      }
      String phenotype = parts[3];


      // if a variant is not dup
      if(variantShort.lastIndexOf("dup") < 0) {
        variant.setReference(HGVSDNA.getReference(variantShort));
        variant.setReality(HGVSDNA.getReality(variantShort));

        // if a variant is del, there is no reference and reality.
        int delPos = variantShort.indexOf("del");
        // For "g.100_105del" the digits between '.' and '_' give start 100, and those between '_'
        // and "del" give end 105. The reference becomes 5 Ns. "g.100del" has no underscore, so its
        // reference stays empty.
        if(delPos >= 0 && variant.getReality().isEmpty() && variant.getReference().isEmpty()) {
          int point = variantShort.indexOf(".");
          int underScore = variantShort.indexOf("_");
          if(point >= 0 && underScore >= 0) {
            int start = Utils.parseInt(variantShort.substring(point + 1, underScore), -1);
            int end = Utils.parseInt(variantShort.substring(underScore + 1, delPos), -1);
            if(start != -1 && end != -1) {
              if(end > start) {
                byte[] filler = new byte[end - start];
                Arrays.fill(filler, (byte) 'N');
                variant.setReference(new String(filler));
              }
            }
          }
        }
      }
      else {
        // CNV duplicates do not have variant.getReference()
        String customName = parts[0];
        // Spaces are removed first, and the reality is the text after the last "dup" in column 0.
        // "NM_1:c.10_12dupACG" gives "ACG".
        customName = customName.replaceAll(" ", "");
        int dupIndex = customName.lastIndexOf("dup");
        variant.setReality(customName.substring(dupIndex + 3));
      }

      // Lines left with no bases on either side, such as a single-position del, are warned about
      // and skipped, and reading continues.
      if(variant.getReality().isEmpty() && variant.getReference().isEmpty()) {
        Utils.warning("Variant parsing error:");
        Utils.warning(line);
        continue;
      }
      return variant;
    }
    return null;
  }
  
  @Override
  public VariantStored next() throws IOException {
    // Unlike the BED reader, an IOException from reading ahead propagates to the caller.
    VariantStored temp = next;
    next = readNext();
    return temp;
  }

  @Override
  public boolean hasNext() {
    return next != null;
  }

  @Override
  public void close() throws IOException {
    in.close();
  }

  @Override
  public double getProgress() {
    return 0;
  }
  
  /**
   * Demo that reads a fixed relative path and prints each variant's genomic HGVS name.
   */
  public static void main(String[] args) throws IOException {
    CustomVariantsReader reader = new CustomVariantsReader("data/customFile/LDLR-test-variants-list1mutation.txt");
    while (reader.hasNext()){
      VariantGensearch variant = reader.next();
      System.out.println(HGVSDNA.getGenomicName(variant));
    }
    reader.close();
  }

  @Override
  public boolean isSorted() {
    return false;
  }
}
