/*
 * Counts reads of a BAM file per gene. It checks the BAM path and parses strandedness, counting
 * mode and minimum alignment quality. It then builds a GenesGenome either from a GTF file or from
 * a species, assembly version and gene source. It hands the BAM, the output path and the genome to
 * ExpressionCounterCore, sets its options and then calls analyse. A GTF and a gene source exclude
 * each other. An unknown strand or mode ends the run with a message before any genes are loaded.
 */
package genetics.apps.gnaty.bin;

import genetics.apps.framework.data.internal.config.ConfigOption.Type;
import genetics.apps.gnaty.expression.ExpressionCounterCore;
import genetics.apps.gnaty.expression.ExpressionCounterCore.Mode;
import genetics.apps.gnaty.expression.ExpressionCounterCore.Stranded;
import genetics.lib.data.annotations.GeneAnnotationReaderFactory;
import genetics.lib.resources.geneinfo.GenesFactory.Genesource;
import genetics.lib.resources.geneinfo.GenesGenome;
import genetics.lib.resources.geneinfo.gtf.GTFGeneReader;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.genome.species.Human;
import genetics.lib.tools.CLITools;
import genetics.lib.tools.Config;
import genetics.lib.tools.Utils;

import java.io.File;
import java.io.IOException;

public class ExpressionCounter {

    private static void printHelp() {
        System.out.println("GNATY gene expression counter " + Config.getVersionString() + "");
        System.out.println("Usage: counter -bam alignment.bam -gtf genes.gtf -out counts.txt");
        System.out.println();
        System.out.println("General Options:");
        System.out.println(" -species\tSpecies name (Default, human)");
        System.out.println(" -version\tSpecies version (Default, hg19)");
        System.out.println(" -genes\tGene source (Default, ensembl) (LRG, Ensembl)");
        System.out.println(" -s\tStranded data (Default, yes)");
        System.out.println(" -gtf\tGTF gene source");
        System.out.println(" -a\tMinimum alignment quality (Default, 0)");
        System.out.println(" -rna\tUse only genes associated with RNA coding (Default, off)");
        System.out.println(" -bam\tSorted BAM file to calculate expression for");
        System.out.println(" -out\tOutput file");
    }

    public static void main(String[] args) throws IOException {

        // With fewer than two arguments no option can have a value, so only help is shown.
        if (args.length < 2) {
            printHelp();
            return;
        }

        final long start = System.currentTimeMillis();

        final String bam = CLITools.getOption(args, "-bam", "", Type.STRING);
        String output = CLITools.getOption(args, "-out", "", Type.STRING);

        // An empty or nonexistent BAM path ends the run before any gene data is read.
        if (bam.isEmpty() || (!new File(bam).exists())) {
            System.err.println("No valid bam file was specified: " + bam);
            return;
        }

        String speciesName = CLITools.getOption(args, "-species", "", Type.STRING);
        String speciesversion = CLITools.getOption(args, "-version", "", Type.STRING);
        String genes = CLITools.getOption(args, "-genes", "", Type.STRING);
        String gtf = CLITools.getOption(args, "-gtf", "", Type.STRING);
        // Only the exact lowercase string "true" turns RNA-only filtering on; "TRUE" or "yes"
        // leave it off.
        boolean onlyRNA = CLITools.getOption(args, "-rna", "false", Type.STRING).equals("true");
        
        // The GTF branch below relies on this check, so its else branch only sees a gene source or
        // neither option.
        if (!gtf.isEmpty() && !genes.isEmpty()) {
            System.err.println("Can't use both a GTF and an online gene source");
            return;
        }

        // The option defaults to "0", and Utils.parseInt is given 0 as its fallback as well.
        int minQuality = Utils.parseInt(CLITools.getOption(args, "-a", "0", Type.INTEGER), 0);

        // Matching is case-insensitive: "no" gives No and "reverse" gives Reverse, while "yes" or
        // an empty value keeps Yes. Any other value, e.g. "forward", prints an error and stops.
        String strandedOption = CLITools.getOption(args, "-s", "yes", Type.STRING);
        Stranded stranded = Stranded.Yes;
        if (strandedOption.equalsIgnoreCase("no")) {
            stranded = Stranded.No;
        } else if (strandedOption.equalsIgnoreCase("reverse")) {
            stranded = Stranded.Reverse;
        } else if (!strandedOption.isEmpty() && (!strandedOption.equalsIgnoreCase("yes"))) {
            System.err.println("Unknown strand: " + strandedOption);
            return;
        }

        // Mode parsing works like the strand parsing: "intersection-strict" and
        // "intersection-nonempty" pick their modes, "union" or empty keeps Union, and anything
        // else stops the run.
        String modeOption = CLITools.getOption(args, "-m", "union", Type.STRING);
        Mode mode = Mode.Union;
        if (modeOption.equalsIgnoreCase("intersection-strict")) {
            mode = Mode.IntersectionStrict;
        } else if (modeOption.equalsIgnoreCase("intersection-nonempty")) {
            mode = Mode.IntersectionNonEmpty;
        } else if (!modeOption.isEmpty() && (!modeOption.equalsIgnoreCase("union"))) {
            System.err.println("Unknown mode: " + modeOption);
            return;
        }

        GenesGenome genome;

        // A GTF path is read into a genome with Species.UNKNOWN and -1 as arguments, with no
        // species or version lookup.
        if (genes.isEmpty() && !gtf.isEmpty()) {
            genome = GTFGeneReader.createGenome(gtf, GeneAnnotationReaderFactory.SourceType.GTF, Species.UNKNOWN, -1);
        } else {
            // Species defaults to human and the version to the HG19 id; a given version string is
            // resolved through the selected species.
            Species species = Species.getSpecies("Human");
            if (!speciesName.isEmpty()) {
                species = Species.getSpecies(speciesName);
            }

            int version = Human.Version.HG19.id;
            if (!speciesversion.isEmpty()) {
                version = species.getVersionId(speciesversion);
            }

            // Ensembl is the default; "lrg" and "UCSC" match case-insensitively, and any other
            // name silently keeps Ensembl.
            Genesource geneSource = Genesource.Ensembl;

            if (!genes.isEmpty()) {
                if (genes.equalsIgnoreCase("lrg")) {
                    geneSource = Genesource.LRG;
                } else if (genes.equalsIgnoreCase("UCSC")) {
                    geneSource = Genesource.UCSC;
                }
            }

            genome = GenesGenome.getSpeciesGenes(geneSource, species, version, "");
            // Only genomes from this branch get loadDetails; the GTF-built genome is used as
            // returned.
            genome.loadDetails(false);
        }
        ExpressionCounterCore core = new ExpressionCounterCore(new File(bam), new File(output), genome);
        core.setMode(mode);
        core.setStranded(stranded);
        core.setMinQuality(minQuality);
        core.useOnlyRNA(onlyRNA);
        // Ignoring the second read of a pair is always on; no option changes it.
        core.setIgnoreSecondPair(true);
        core.analyse();
        // Integer division truncates, so 1999 ms prints as 0s.
        System.out.println("Finsihed in " + ((System.currentTimeMillis() - start) / 1000) + "s");
    }
}
