/*
 * Prints SNP and indel counts of a variant file, overall and per chromosome. It reads every
 * variant once through a reader built for the human species at its default version. A deletion or
 * insertion counts as an indel and any other variant as an SNP, and both go into totals and
 * per-chromosome maps. Chromosomes are then listed with numeric names first in numeric order, then
 * the other names in string order.
 */
package genetics.apps.gnaty.bin;

import genetics.apps.framework.data.internal.config.ConfigOption.Type;
import genetics.lib.data.variants.VariantReader;
import genetics.lib.data.variants.VariantsReaderFactory;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.variants.data.VariantGensearch;
import genetics.lib.tools.CLITools;
import genetics.lib.tools.Config;
import genetics.lib.tools.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VariantStatistics {

    private static void printHelp() {
        System.out.println("GNATY variant statistics " + Config.getVersionString());
        System.out.println("Usage: -var variants.vcf");
        System.out.println("");
        System.out.println("General options");
        System.out.println(" -id\tSpecify sample ID, falls back to first sample if ID is not found");
    }

    /**
     * @param args
     * the command line parameters
     * @throws FileNotFoundException
     * when variant file cannot be found
     * @throws IOException
     * when a file error occurs
     */
    public static void main(String[] args) throws FileNotFoundException, IOException {

        boolean printHelp = CLITools.getOption(args, "--help", "false", Type.BOOLEAN).equals("true");

        // A single argument passes here, unlike the other tools; the error line is only printed
        // when there are no arguments.
        if (args.length == 0 || printHelp) {
            if(args.length == 0) {
                System.err.println("Not enough parameters");
            }
            printHelp();
            return;
        }

        String variantFile = CLITools.getOption(args, "-var", "", Type.STRING);

        if (variantFile == null || variantFile.isEmpty() || !new File(variantFile).exists()) {
            System.err.println("Invalid variant file specified");
            return;
        }

        // The -id value goes to the reader, which selects that sample.
        String patientID = CLITools.getOption(args, "-id", "", Type.STRING);

        getVariantStatistics(variantFile, patientID);
    }

    private static void getVariantStatistics(String file, String patientID) throws FileNotFoundException, IOException {

        System.out.println("Searching for variants in " + file);

        Species species = Species.getSpecies("Human");
        // The species is fixed to human at its default version, whatever the file holds.
        VariantReader variants = VariantsReaderFactory.createReader(new File(file), patientID, species, species.getDefaultVersion().getID());
        long total = 0;
        long indel = 0;
        long snp = 0;

        Map<String, Integer> indelPerChromosome = new HashMap<String, Integer>();
        Map<String, Integer> snpPerChromosome = new HashMap<String, Integer>();

        while (variants.hasNext()) {
            VariantGensearch variant = variants.next();

            // Every variant that is neither a deletion nor an insertion is counted as an SNP.
            if (variant.isDeletion() || variant.isInsertion()) {
                indel++;

                // A first indel on chromosome "1" stores 1 and a second one stores 2, keyed by the
                // name exactly as the variant gives it.
                Integer indels = indelPerChromosome.get(variant.getChromosomeName());
                if (indels == null) {
                    indels = 0;
                }
                indels = indels + 1;
                indelPerChromosome.put(variant.getChromosomeName(), indels);
            } else {
                snp++;

                Integer snps = snpPerChromosome.get(variant.getChromosomeName());
                if (snps == null) {
                    snps = 0;
                }
                snps = snps + 1;
                snpPerChromosome.put(variant.getChromosomeName(), snps);
            }
            total++;
        }

        variants.close();

        // The union of keys lists a chromosome even when it has only SNPs or only indels.
        Set<String> keys = new HashSet<String>();

        keys.addAll(snpPerChromosome.keySet());
        keys.addAll(indelPerChromosome.keySet());

        // Totals print only when more than one chromosome is seen; with a single chromosome the
        // per-chromosome block already holds the same numbers, and with no variants nothing
        // follows the search line.
        if (keys.size() > 1) {
            System.out.println("Total variants " + total);
            System.out.println("SNPs " + snp);
            System.out.println("Indels " + indel);
        }

        List<String> contigs = new ArrayList<String>(keys);

        // Numeric names sort by value, so "1", "2", "10" stay in that order rather than the "1",
        // "10", "2" of string order. Names that parse to the MAX_VALUE fallback sort after them
        // and compare among themselves as strings.
        Collections.sort(contigs, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                int numberA = Utils.parseInt(o1, Integer.MAX_VALUE);
                int numberB = Utils.parseInt(o2, Integer.MAX_VALUE);

                if (numberA == Integer.MAX_VALUE && numberB == Integer.MAX_VALUE) {
                    return o1.compareTo(o2);
                } else {
                    return numberA - numberB;
                }
            }
        });

        for (String chromosome : contigs) {
            // Missing entries become 0, since a chromosome can be in only one of the two maps.
            Integer indels = indelPerChromosome.get(chromosome);
            Integer snps = snpPerChromosome.get(chromosome);
            if (indels == null) {
                indels = 0;
            }

            if (snps == null) {
                snps = 0;
            }

            System.out.println();
            // Upper-casing happens after both lookups, so it changes only the printed name, not
            // the map keys.
            chromosome = chromosome.toUpperCase();
            System.out.println("Total variants on " + chromosome + ": " + (indels + snps));
            System.out.println("SNPs on " + chromosome + ": " + snps);
            System.out.println("Indels on " + chromosome + ": " + indels);
        }
    }
}
