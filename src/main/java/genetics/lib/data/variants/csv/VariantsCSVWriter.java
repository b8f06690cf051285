/*
 * Writes variants as delimited text rows. The constructor opens the file and writes one header
 * line, each write call appends one row, and close flushes and releases the stream. The six
 * per-call statistics columns, Quality through Position balance, repeat once per sample when more
 * than one sample is given. This matches the per-entry block that write emits for the variants
 * array. Every field, including the last, is followed by the separator, and decimals use at most
 * three fraction digits with '.' regardless of locale.
 */
package genetics.lib.data.variants.csv;

import genetics.lib.data.genes.Gene;
import genetics.lib.data.variants.writer.VariantsWriter;
import genetics.lib.resources.variants.data.VariantGensearch;
import genetics.lib.tools.variants.Consequence;
import genetics.lib.tools.variants.HGVSDNA;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;

public class VariantsCSVWriter implements VariantsWriter {
  private char                  separator           = ',';
  /**
   * The "#.###" pattern prints 0.12345 as "0.123" and 2.0 as "2".
   */
  private final DecimalFormat   dF                  = new DecimalFormat("#.###");
  private final DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
  
  /**
   * Inclusive title indexes 5 (Quality) to 10 (Position balance), the six columns that write emits
   * per entry of the variants array.
   */
  private static final int      SPECIFIC_INDEX_START= 5;
  private static final int      SPECIFIC_INDEX_END  = 10;
  
  private final String[] titles = new String[]{"Chromosome",
                                               "Position",
                                               "Name",
                                               "HGVS_Coding",
                                               "HGVS_Protein",
                                               "Quality",
                                               "Frequency",
                                               "Coverage",
                                               "Reads",
                                               "Variant balance",
                                               "Position balance",
                                               "Genes",
                                               "Transcript",
                                               "Type",
                                               "Classification",
                                               "Known",
                                               "Prediction",
                                               "MAF"};
  
  private final OutputStreamWriter out;
  
  public VariantsCSVWriter(File output) throws IOException {
    // A single empty sample name means samples.length is 1, so the header has no per-sample
    // columns and no prefixes.
    this(output, new String[]{""});
  }
  
  public	VariantsCSVWriter(File output, String[] samples,char separator) throws IOException {
    this.separator = separator;
    // The symbols are changed before being handed to dF, so formatting ignores the default
    // locale's decimal separator.
    otherSymbols.setDecimalSeparator('.');
    dF.setDecimalFormatSymbols(otherSymbols);
    // Writes through FileOutputStream, so an existing file is overwritten, using the platform
    // default charset.
    out = new OutputStreamWriter(new FileOutputStream(output));

    for(int i = 0; i < titles.length; i++) {
      // With samples {"A","B"} the header has "A_Quality,B_Quality", then
      // "A_Frequency,B_Frequency", and so on. A sample with an empty name gets the bare title.
      if(i >= SPECIFIC_INDEX_START && i <= SPECIFIC_INDEX_END && samples.length > 1) {
        for(String sample: samples) {
          if(!sample.isEmpty()) {
            out.write(sample + "_");
          }
          out.write(titles[i]);
          out.write(separator);
        }
      }
      else {
        out.write(titles[i]);
        out.write(separator);
      }
    }
    // The header ends with a trailing separator after "MAF", like every data row.
    out.write("\n");
  }
  
  public VariantsCSVWriter(File output, String[] samples) throws IOException {
    this(output, samples, ',');
  }
  
  private void writeData(String data) throws IOException {
    out.write(data);
    out.write(separator);
  }
  
  /**
   * Joins gene names with single spaces. An empty list gives an empty string.
   */
  private String geneNames(List<Gene> genes) {
    String name = "";
    for(int i = 0; i < genes.size(); i++) {
      name += genes.get(i).getName();
      if(i != genes.size() - 1) {
        name += " ";
      }
    }
    return name;
  }
  
  @Override
  public void write(String chr, VariantGensearch variant, String transcript) throws IOException {
    write(chr, variant, new VariantGensearch[]{variant}, transcript);
  }
  
  @Override
  public void close() throws IOException {
    out.close();
  }
  
  @Override
  public void write(String chr, VariantGensearch variant, VariantGensearch[] variants, String transcript) throws IOException {
    writeData(chr);
    writeData((variant.getPosition() + 1) + "");
    writeData(HGVSDNA.getGenomicName(variant));
    writeData(variant.getCodingHGVS());
    writeData(variant.getProteinHGVS());
    for(VariantGensearch var : variants) {
      if(var != null) {
        writeData(this.dF.format(var.getQuality()));
        writeData(this.dF.format(var.getFrequency()));
        writeData(this.dF.format(var.getCoverage()));
        writeData(this.dF.format(var.getReads()));
        writeData(this.dF.format(var.getBalance()));
        writeData(this.dF.format(var.getPositionBalance()));
      }
      else {
        writeData("");
        writeData("");
        writeData("");
        writeData("");
        writeData("");
        writeData("");
      }
    }
    writeData(geneNames(variant.getGenes()));
    writeData(transcript);
    Consequence consequence = variant.getWorstConsequence();
    if(consequence != null) {
      writeData(consequence.getType().getName());
    }
    else {
      writeData("");
    }
    // NotMarked is written as an empty field instead of its name.
    if(variant.getMarkedType() != VariantGensearch.MarkedType.NotMarked) {
      writeData(variant.getMarkedType().name);
    }
    else {
      writeData("");
    }
    
    if(variant.getID() != null) {
      writeData(variant.getID());
    }
    else {
      writeData("");
    }
    writeData(variant.getPredictionName());
    
    // A negative minor allele frequency means none is known and is written as an empty field.
    if(variant.getMinorAlleleFrequency() >= 0) {
      writeData(this.dF.format(variant.getMinorAlleleFrequency()));
    }
    else {
      writeData("");
    }
    out.write("\n");
  }
}
