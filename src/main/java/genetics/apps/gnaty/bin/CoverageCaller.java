/*
 * Writes per-contig read coverage of one BAM file into a single BED file. It reads -bam and -out,
 * and uses the BAM path plus ".bed" when no output is given. It opens one writer, then builds a
 * CoverageCalculator for each contig in the BAM header order and calls runJob on it in turn, all
 * with that shared writer. The writer is closed once the loop ends.
 */
package genetics.apps.gnaty.bin;

import genetics.apps.framework.data.internal.config.ConfigOption.Type;
import genetics.apps.gnaty.coverage.CoverageBedWriter;
import genetics.apps.gnaty.coverage.CoverageCalculator;
import genetics.lib.data.bamtools.BamTools;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.tools.CLITools;
import genetics.lib.tools.Config;
import genetics.lib.tools.Pair;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.List;

public class CoverageCaller {

    private static void printHelp() {
        System.out.println("GNATY coverage analysis " + Config.getVersionString() + "");
        System.out.println("Usage: coverage -bam alignment.bam -out coverage.bed");
        System.out.println();
        System.out.println("General Options:");
        System.out.println(" -bam\tSorted BAM file to calculate coverage for");
        System.out.println(" -out\tOutput bed file");
    }

    public static void main(String[] args) throws IOException {


        // Fewer than two arguments cannot hold even one option with its value, so only the help
        // text is printed.
        if (args.length < 2) {
            printHelp();
            return;
        }

        final long start = System.currentTimeMillis();

        final String bam = CLITools.getOption(args, "-bam", "", Type.STRING);
        String output = CLITools.getOption(args, "-out", "", Type.STRING);

        // A missing or nonexistent BAM path stops the run before any output file is opened.
        if (bam.isEmpty() || (!new File(bam).exists())) {
            System.err.println("No valid bam file was specified: " + bam);
            return;
        }

        if (output.isEmpty()) {
            output = bam + ".bed";
            System.out.println("No output file specified, writing to " + output);
        }

        // Name/length pairs from the BAM header; a header with 3 contigs gives 4 entries and the
        // loop visits the first 3, while Math.max keeps an empty list from giving subList a
        // negative end index.
        List<Pair<String, Integer>> contigs = BamTools.getSequenceInfos(new File(bam));
        Writer outputWriter = CoverageBedWriter.createWriter(new File(output));

        // The last entry of the list counts the unaligned reads and is no contig.
        for (Pair<String, Integer> contig : contigs.subList(0, Math.max(0, contigs.size() - 1))) {
            Chromosome chromosome = new Chromosome(contig.a);
            // Each calculator covers one contig with start 0 and stop -1 and gets the shared
            // writer before runJob, so every contig lands in the same BED file.
            CoverageCalculator coverage = new CoverageCalculator(null, bam, contig.a, null, chromosome, 0, -1, "");
            coverage.setWriter(outputWriter);
            coverage.runJob();
        }

        // The writer is closed only after every contig has run; an IOException in the loop leaves
        // main before this line.
        outputWriter.close();

        System.out.println("Total time " + (System.currentTimeMillis() - start) + " ms");

    }
}
