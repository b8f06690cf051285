/*
 * Command-line entry that checks the merge arguments and passes the BAM and reference lists to
 * AlignmentMerger, which writes the merged file. Each failed check prints to standard error and
 * returns from main. The merger therefore runs only when every input path exists and the output is
 * new or -f is given.
 */
package genetics.apps.gnaty.merger;

import genetics.apps.framework.data.internal.config.ConfigOption;
import genetics.lib.algos.merger.AlignmentMerger;
import genetics.lib.tools.CLITools;
import genetics.lib.tools.Config;
import genetics.lib.tools.Utils;
import genetics.lib.tools.exceptions.InvalidParameterException;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class BAMMerger {
    /**
     * Lists the options, but not -c, which main reads to keep the merger cache.
     */
    private static void printHelp (){
        System.out.println("GNATY bam merger " + Config.getVersionString());
        System.out.println("Usage: -bam BAM1.bam" + File.pathSeparatorChar + "BAM2.bam -ref REF1.fasta" + File.pathSeparatorChar + "REF2.fasta -out output.bam");
        System.out.println("");
        System.out.println("General options");
        System.out.println(" -bam\tSpecify alignment (BAM) files, separated with "+ File.pathSeparatorChar + "");
        System.out.println(" -ref\tSpecify reference (FASTA) files, separated with "+ File.pathSeparatorChar + "");
        System.out.println(" -out\tSpecify output file");
        System.out.println(" -a\tRequired amount of consensus alignments per sequence");
        System.out.println(" -f\tOverride existing output file");
        System.out.println(" -help\tDisplay this help information");
    }
    
    public static void main(String[] args) {
        boolean printHelp = CLITools.getOption(args, "-help", "false",ConfigOption.Type.BOOLEAN).equals("true")
                || CLITools.getOption(args, "--help", "false",ConfigOption.Type.BOOLEAN).equals("true");
        // With no arguments, an error line is printed before the help; -help or --help prints the
        // help alone.
        if (args.length == 0 || printHelp) {
            if (args.length == 0)
                System.err.println("Not enough parameters");
            printHelp();
            return;
        }
        
        String bamsRaw = CLITools.getOption(args, "-bam", "",ConfigOption.Type.STRING);
        // File.pathSeparator is a colon on Unix and a semicolon on Windows, so a single path
        // without it is refused. For example, a.bam:b.bam splits into two files.
        if (bamsRaw.isEmpty()|| !bamsRaw.contains(File.pathSeparator)) {
            System.err.println("You need to specify at least 2 BAM files with -bam BAM1.bam"+ File.pathSeparatorChar + "BAM2.bam");
            return;
        }
        String [] bams = bamsRaw.split(File.pathSeparator);
        // Validate files
        for (String bam : bams)
            if (!new File(bam).exists())
            {
                System.err.println("Could not find file: " + bam);
                return;
            }
        String refsRaw = CLITools.getOption(args, "-ref", "",ConfigOption.Type.STRING);
        if (refsRaw.isEmpty())
        {
            System.err.println("No references specified with -ref");
            return;
        }
        // References are split the same way, but one is enough, and their count is not checked
        // against the BAM count.
        String [] references = refsRaw.split(File.pathSeparator);
        for (String ref : references)
            if (!new File(ref).exists())
            {
                System.err.println("Could not find file: " + ref);
                return;
            }
        String output = CLITools.getOption(args, "-out", "",ConfigOption.Type.STRING);
        if (output.isEmpty()){
            System.err.println("No output file specified with -out");
            return;
        }
            
        if (new File(output).exists() && !CLITools.getOption(args, "-f", "false",ConfigOption.Type.BOOLEAN).equals("true")){
            System.err.println("Output file " + output + " already exists");
            System.err.println("Use the -f option to override it");
            return;
        }
            
        boolean keepCache = CLITools.getOption(args, "-c", "false",ConfigOption.Type.BOOLEAN).equals("true");
        // The -a option is read with the text false as its default and passed to Utils.parseInt
        // with 0 as the second argument.
        int minAlignments = Utils.parseInt(CLITools.getOption(args, "-a", "false",ConfigOption.Type.INTEGER),0);
        
        AlignmentMerger merger;
        // Invalid parameters or I/O failures inside the merger are printed as stack traces, after
        // which main returns.
        try {
            merger = new AlignmentMerger(Arrays.asList(references), Arrays.asList(bams));
            merger.keepCache(keepCache);
            merger.setMinimumAlignments(minAlignments);
            merger.merge(output);
        } catch (InvalidParameterException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
