/*
 * Writes variants as tab-separated text in the compact version-6 layout that VariantsGensearch
 * reads back. The constructor opens the file and writes the version marker and column header, so
 * the header always comes before any row. Each single-variant write then adds one row, which
 * writeVariantCompact builds from the variant's getters. Empty strings and "." tell "not checked"
 * apart from "unknown". Rows stay in the buffer until close.
 */
package genetics.lib.data.variants.gensearch;

import genetics.lib.data.variants.writer.VariantsWriter;
import genetics.lib.resources.variants.data.ClinicalSignificance;
import genetics.lib.resources.variants.data.PolyPhen2;
import genetics.lib.resources.variants.data.SIFT;
import genetics.lib.resources.variants.data.Variant;
import genetics.lib.resources.variants.data.VariantGensearch;
import genetics.lib.tools.Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

public class GensearchVariantsWriter implements VariantsWriter {

    /**
     * Buffered writer owned by this instance; only close flushes and closes it, so a caller that
     * skips close can lose buffered rows.
     */
    private final PrintWriter out;

    public GensearchVariantsWriter(File output) throws FileNotFoundException {
        out = new PrintWriter(new BufferedOutputStream(new FileOutputStream(output)));
        writeHeader(out);
    }

    /**
     * The "##version=6" marker makes VariantsGensearch parse the rows with readLineCompact,
     * including the ID, Pato, SIFT, Poly2 and MAF columns.
     */
    private static void writeHeader(PrintWriter output) {
        output.println("##version=6");
        output.println("Chrom\tPosition\tRef\tVar\tCoverage+\tCoverage-\tReads+\tReads-\tQuality\tID\tPato\tSIFT\tPoly2\tMAF");
    }

    @Override
    public void write(String chr, VariantGensearch variant, String transcript) {
        String reference = variant.getReference();
        String read = variant.getReality();
        // Positions are 0-based inside the variant and 1-based in the file, so internal 99 is
        // written as 100; the reader subtracts 1 again.
        int position = variant.getPosition() + 1;

        // An empty chr means each row uses the variant's own chromosome name, so one file can hold
        // several chromosomes; strands 1 and 2 fill the forward and backward columns.
        writeVariantCompact(out, chr.isEmpty() ? variant.getChromosomeName() : chr, position, reference, read, variant.getCoverage(1), variant.getCoverage(2),
                                variant.getReads(1), variant.getReads(2), variant.getQuality(),
                                variant.getID(), variant.getClinicalSignificance().clinsig, variant.getSiftScore(),
                                variant.getSiftPrediction(), variant.getPolyPhen2Score(), variant.getPolyPhen2Prediction(),
                                variant.getMinorAlleleFrequency());
    }

    @Override
    public void write(String chr, VariantGensearch baseVariant, VariantGensearch[] variants, String transcript) throws IOException {
    }

    private static void writeVariantCompact(PrintWriter out, String chromosome, int position, String reference, String readString,
                                            int forwardCoverage, int backwardCoverage, int forwardRead, int backwardRead,
                                            double quality, String id, int clinsig, double siftScore, SIFT sift, double poly2Score, PolyPhen2 poly2, double maf) {

        if (position == 17313454) {
            System.out.println("DEBUG 0 " + maf);
        }

        // A null id gives an empty ID column and an empty id gives "."; the reader turns "." back
        // into an empty ID, but an empty column makes it skip the Pato, SIFT, Poly2 and MAF
        // columns of that row.
        if (id == null) {
            id = "";
        } else if (id.isEmpty()) {
            id = ".";
        }
		String qualityString = "" + Utils.normalizeDouble(quality, 4);
        String clingSigString = "";
        // Only codes above UNKNOWN's are written, so UNKNOWN and anything below it leave the Pato
        // column empty.
        if (clinsig > ClinicalSignificance.UNKNOWN.clinsig) {
            clingSigString = "" + clinsig;
        }
		String siftString = "";
		// Three states: Unchecked writes an empty column and Unknown writes ".". Anything else
		// packs score and prediction into one short, starting from -1; the reader stores that
		// short back into the sift field as it is.
		if (sift != SIFT.Unchecked) {
			if (sift == SIFT.Unknown) {
				siftString = ".";
			}
			else {
                short base = (short) -1;
                base = Variant.compressScore(base, siftScore);
                base = Variant.compressPrediction(base, sift.getCode());
				siftString = "" + base;
			}
		}
		String polyphen2String = "";
		// PolyPhen-2 uses the same three-way encoding and packing as SIFT, and the reader stores
		// the short in the polyphen2 field.
		if (poly2 != PolyPhen2.Unchecked) {
			if (poly2 == PolyPhen2.Unknown) {
                polyphen2String = ".";
			}
			else {
                short base = (short) -1;
                base = Variant.compressScore(base, poly2Score);
                base = Variant.compressPrediction(base, poly2.getCode());
                polyphen2String = "" + base;
			}
		}
        String mafString = "";
        // A non-negative MAF is written as a number, and NEGATIVE_INFINITY (unknown) becomes "."
        // so that the reader can restore it. Any other negative value, such as -1, leaves the
        // column empty.
        if (maf >= 0) {
            mafString = "" + Utils.normalizeDouble(maf, 5);
        }
        else if (maf == Double.NEGATIVE_INFINITY) {
            mafString = ".";
        }
        // Column order must match the header and the token indexes 0 to 13 used by
        // readLineCompact.
        out.println(chromosome + "\t" + position + "\t" + reference + "\t" + readString + "\t" + forwardCoverage + "\t" + backwardCoverage + "\t" + forwardRead + "\t" + backwardRead + "\t" + qualityString + "\t" + id + "\t" + clingSigString + "\t" + siftString + "\t" + polyphen2String + "\t" + mafString);
    }

    @Override
    public void close() {
        // Closing the PrintWriter flushes the buffered rows and then closes the underlying file
        // stream.
        this.out.close();
    }
}
