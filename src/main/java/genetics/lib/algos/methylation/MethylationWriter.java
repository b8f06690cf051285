/*
 * Writes methylation results as text: a "#Version:" header line and then one tab-separated line
 * per writeEntry call. The column order is name, gene id, start, stop, CpG, methylated,
 * unmethylated and non-CpG counts, and the average, followed by the class counts and a "D" or "R"
 * flag. MethylationReader reads the columns back in this order and skips the header line.
 */
package genetics.lib.algos.methylation;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Methylation writer.
 */
public class MethylationWriter implements Closeable {
    private final BufferedWriter out;

    /**
     * Appears only in the header, which the reader skips without checking.
     */
    public final int FILE_VERSION = 2;

    public MethylationWriter(File file) throws IOException {
        out = new BufferedWriter(new FileWriter(file));
        out.write("#Version:" + FILE_VERSION + "\n");
    }

    public void writeEntry(String regionName, String geneId, int start, int stop,
                           long cpg, long meth, long normal, long others, double avgMethylation,
                           long[] binnedCount, boolean isDetail) throws IOException {
        out.write(regionName + "\t" + geneId);
        out.write("\t" + start + "\t" + stop);
        out.write("\t" + cpg + "\t" + meth + "\t" + normal + "\t" + others + "\t" + avgMethylation);
        // Every element is written, so the reader's fixed four bins and the flag position hold
        // only when four counts are passed.
        for (int i=0; i<binnedCount.length; i++)
            out.write("\t" + binnedCount[i]);
        out.write("\t" + (isDetail ? "D" : "R"));
        out.write("\n");
    }

    @Override
    public void close() throws IOException {
        out.close();
    }
}
