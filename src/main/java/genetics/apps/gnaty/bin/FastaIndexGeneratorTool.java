package genetics.apps.gnaty.bin;

import genetics.apps.framework.data.internal.config.ConfigOption.Type;
import genetics.lib.data.reference.fasta.FastaIndexGenerator;
import genetics.lib.data.reference.fasta.FastaIndexReader;
import genetics.lib.tools.CLITools;
import genetics.lib.tools.Config;

import java.io.File;
import java.io.IOException;

/**
 * Writes the .fai index of a FASTA reference next to it and reports how many sequences it holds.
 */
public class FastaIndexGeneratorTool {

    private static void printHelp() {
        System.out.println("GNATY fasta index " + Config.getVersionString());
        System.out.println("Usage: index -ref reference.fasta");
        System.out.println();
        System.out.println("General Options:");
        System.out.println(" -ref\tFASTA file to index, the index is written to reference.fasta.fai");
    }

    public static void main(String[] args) throws IOException {

        boolean printHelp = CLITools.getOption(args, "--help", "false", Type.BOOLEAN).equals("true");

        if (args.length < 2 || printHelp) {
            if (!printHelp) {
                System.err.println("Not enough parameters");
            }
            printHelp();
            return;
        }

        final long start = System.currentTimeMillis();

        final String reference = CLITools.getOption(args, "-ref", "", Type.STRING);

        if (reference.isEmpty() || (!new File(reference).exists())) {
            System.err.println("No valid reference file was specified: " + reference);
            return;
        }

        // The index always goes next to the reference, where the readers look for it. An existing
        // index is overwritten.
        File index = new File(FastaIndexGenerator.getIndexFile(reference));
        System.out.println("Writing index " + index);

        FastaIndexGenerator generator = new FastaIndexGenerator(new File(reference), index);
        generator.generate();

        // The written index is read back, so the count is what later readers will see.
        FastaIndexReader indexReader = new FastaIndexReader(index);
        System.out.println("Indexed " + indexReader.getSize() + " sequences");

        System.out.println("Total time " + (System.currentTimeMillis() - start) + " ms");
    }
}
