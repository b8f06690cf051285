/*
 * Dispatches the GNATY tools. The first argument names a tool, and the rest of the arguments go
 * unchanged to that tool's main. Unless --no-track is given, it registers a bug-report file
 * through OnlineLogger before dispatch. It also sends usage statistics afterwards. Unknown
 * commands print the list of valid names.
 */
package genetics.apps.gnaty.bin;

import genetics.apps.framework.data.internal.config.ConfigOption.Type;
import genetics.apps.gnaty.merger.BAMMerger;
import genetics.lib.tools.CLITools;
import genetics.lib.tools.Config;
import genetics.lib.tools.OnlineLogger;
import genetics.lib.tools.Utils;

import java.io.IOException;

public class Gnaty {

    public static final String APP_NAME = "GNATY";
    /**
     * These are the tool names matched against the first argument. The first four compare
     * case-insensitively, while "meta" and "counter" must match exactly.
     */
    private static final String VARIANTS = "caller";
    private static final String COVERAGE = "coverage";
    private static final String VARIANT_STATS = "variant_stats";
    private static final String FASTA_INDEX = "index";
    private static final String META_ALIGNER = "meta";
    private static final String SEQ_COUNTER = "counter";


    private static void printHelp() {
        System.out.println(APP_NAME + " tools " + Config.getVersionString());
        System.out.println("Use " + VARIANTS + ", " + COVERAGE + ", " + VARIANT_STATS + ", " + FASTA_INDEX + ", " + META_ALIGNER + " or " + SEQ_COUNTER + " as parameter to activate the corresponding tool");
    }

    public static void main(String... args) throws IOException, InterruptedException {

        boolean printHelp = CLITools.getOption(args, "--help", "false", Type.BOOLEAN).equals("true");

        // With no arguments an error line comes before the help; a --help request prints only the
        // help.
        if(args.length == 0 || printHelp) {
            if(!printHelp) {
                System.err.println("No parameters specified");
            }
            printHelp();
            return;
        }

        // The flag is read once here, so registration and the final statistics call are always
        // both made or both skipped.
        boolean track = !CLITools.getOption(args, "--no-track", "false", Type.BOOLEAN).equals("true");
        if(track) {
            OnlineLogger.setBugFile("gnatyBugs.php");
        }

        try {

            String command = args[0];
            // The command word is dropped, e.g. ["caller","-bam","a.bam"] becomes
            // ["-bam","a.bam"], so each tool parses only its own options.
            String newArgs[] = new String[args.length - 1];
            System.arraycopy(args, 1, newArgs, 0, newArgs.length);

            if (command.equalsIgnoreCase(VARIANTS)) {
                VariantCaller.main(newArgs);
            } else if (command.equalsIgnoreCase(COVERAGE)) {
                CoverageCaller.main(newArgs);
            } else if (command.equalsIgnoreCase(VARIANT_STATS)) {
                VariantStatistics.main(newArgs);
            } else if (command.equalsIgnoreCase(FASTA_INDEX)) {
                FastaIndexGeneratorTool.main(newArgs);
            } else if (command.equals(META_ALIGNER)) {
                BAMMerger.main(newArgs);
            } else if (command.equals(SEQ_COUNTER)) {
                ExpressionCounter.main(newArgs);
            } else {
                System.err.println("Command " + command + " not recognized. Use " + VARIANTS + ", " + COVERAGE + ", " + VARIANT_STATS + ", " + FASTA_INDEX + ", " + META_ALIGNER + " or " + SEQ_COUNTER);
            }



        } catch (IOException e) {
            // An IOException from a tool is logged, not rethrown, so the statistics below are
            // still sent; InterruptedException and unchecked exceptions leave main and skip them.
            Utils.logException(e);
        }

        if(track) {
            OnlineLogger.sendUserStats("gnaty.php", "");
        }
    }
}
