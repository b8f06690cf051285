/*
 * Reads a 23andMe-style genotype text file and turns each called genotype into one or two
 * VariantGensearch records, comparing it with reference sequence registered through addReference.
 * Lines starting with # are skipped. Each remaining line becomes a list of variants, and the first
 * non-empty list is buffered so that hasNext and next work one variant ahead. Because the buffer
 * is filled as soon as the file opens, each added reference reopens the file and resets the
 * counters. close prints counters for lines with no reference, skipped indels, reference matches
 * and no-calls.
 */
package genetics.lib.data.variants.v23andMe;

import genetics.lib.algos.genomicRegion.GenomicRegionStoragePermissive;
import genetics.lib.data.reference.Reference;
import genetics.lib.data.variants.VariantReader;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.variants.data.VariantGensearch;
import genetics.lib.tools.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Variants23AndMeReader implements VariantReader {

    private final String file;
    private BufferedReader reader;

    // we buffer all the values
    // a single line may yield 2 variants instead of a single one
    private final List<VariantGensearch> next = new ArrayList<>();

    /**
     * Stores reference sequences by chromosome region. parseLine uses the first one that covers a
     * position, and a line with no covering reference yields nothing.
     */
    private GenomicRegionStoragePermissive<Reference> references = new GenomicRegionStoragePermissive<>();
    /**
     * When readIndels is false, indel genotypes are dropped unless their id contains an
     * underscore. When discardRefMatches is true, genotypes equal to the reference are dropped.
     */
    private boolean readIndels = false;
    private boolean discardRefMatches = true;

    /**
     * These counts cover a single pass over the file: setupFile resets them and close prints them.
     */
    private int noRef = 0;
    private int indel = 0;
    private int refMatches = 0;
    private int noCall = 0;

    private Map<String, Chromosome> chromosomeCache = new HashMap<>();

    private Chromosome getCachedChromosome(String name) {
        if (!chromosomeCache.containsKey(name)) {
            chromosomeCache.put(name, new Chromosome(name));
        }
        return chromosomeCache.get(name);
    }





    public Variants23AndMeReader(File file) throws IOException {
        this(file.getAbsolutePath());
    }

    /**
     * Must have call addReference after this call!
     * @param file
     */
    public Variants23AndMeReader(String file) throws IOException {
        this.file = file;
        setupFile();
    }

    /**
     * Closes any earlier reader, reopens the file from the start, clears the counters and the
     * buffer, and preloads the first non-empty batch of variants. If that fails, the new reader is
     * closed before the exception is rethrown.
     */
    private void setupFile() throws IOException {
        if (reader != null) {
            reader.close();
        }
        reader = new BufferedReader(new FileReader(file));
        noRef = 0;
        indel = 0;
        refMatches = 0;
        noCall = 0;
        next.clear();
        try {
            next.addAll(readNext());
        } catch (IOException | RuntimeException e) {
            reader.close();
            throw e;
        }
    }

    /**
     * Registers the reference from its start to start plus length, then rereads the file so the
     * buffered variants are parsed again with this reference in place. Every call costs one full
     * reopen.
     */
    public void addReference(Chromosome chromosome, Reference reference) throws IOException {
        references.addRegion(chromosome, reference.getStart(), reference.getStart() + reference.getLength(), reference);
        // We have to re-open the file as we have an variant in the buffer before we have the reference
        // FIXE or do a look ahead
        setupFile();
    }

    /**
     * Returns the variants of the next data line that yields any, or an empty list at end of file.
     * next and setupFile treat the empty list as the end of input.
     */
    private List<VariantGensearch> readNext() throws IOException {
        String line;
        while ((line = reader.readLine()) != null) {
            if (!line.startsWith("#")) {
                List<VariantGensearch> variants = parseLine(line);
                if (!variants.isEmpty()) {
                    return variants;
                }
            }
        }
        return Collections.emptyList();
    }

    private boolean isIndel(char base) {
        return base == 'D' || base == 'I' || base == '-';
    }

    /**
     * Parses a single line of the file
     */
    private List<VariantGensearch> parseLine(String line) {

        // The columns are id, chromosome, 1-based position and a one- or two-letter genotype. A
        // single letter is used for both alleles.
        String[] parts = line.split("\t");
        String id = parts[0];
        String chromosome = parts[1];
        int position = Utils.parseInt(parts[2], -1) - 1; // we start at zero
        char allele1 = parts[3].charAt(0);

        char allele2 = allele1;
        if (parts[3].length() == 2) {
            allele2 = parts[3].charAt(1);
        }

        // skip completely unknown value
        if (allele1 == allele2 && allele1 == '-') {
            noCall++;
            return Collections.emptyList();
        }

        // skip indels
        boolean isIndel = isIndel(allele1) || isIndel(allele2);
        // Indel calls are kept only when their id contains an underscore, because the allele text
        // after the last underscore is needed below.
        if (!readIndels && isIndel && !id.contains("_")) {
            indel++;
            return Collections.emptyList();
        }

        VariantGensearch variant = new VariantGensearch(position);
        // Indel ids are kept even without an rs prefix; any other id that does not start with rs
        // leaves the id unset.
        if (isIndel || id.startsWith("rs")) {
            variant.setID(id);
        }
        variant.setChromosome(getCachedChromosome(chromosome));

        // TODO chromosome start
        List<Reference> refs = references.getRegions(variant.getChromosome(), position);
        if (refs.size() > 0) {
            Reference ref = refs.get(0);

            // Fetches the single reference base at the zero-based position.
            String referenceBase = ref.getRandomSequence(position, position + 1);
            variant.setReference(referenceBase);

            char refBase = referenceBase.charAt(0);

            // TODO perhaps more tests
            if (isIndel) {
                // The id suffix after the last underscore holds ref/alt text. For example, the id
                // x_A/- gives reference part A and reality -, which become reference NA and
                // reality N.
                String var  = id.substring(id.lastIndexOf("_") + 1);
                // who cares about multiple alternatives
                referenceBase = var.substring(0, var.indexOf("/"));
                String reality = var.substring(var.indexOf("/") + 1);
                // our variant uses always the N on the reality side
                if (reality.charAt(0) == '-') {
                    variant.setReference("N" + referenceBase);
                    variant.setReality("N");
                    // I is seems to be some kind of indel as well!
                    if (allele1 == allele2) {
                        if (allele1 == 'I') {
                            variant.setFrequency(0);
                            if (discardRefMatches) {
                                refMatches++;
                                return Collections.emptyList();
                            }
                        } else {
                            variant.setFrequency(1);
                        }
                    } else {
                        variant.setFrequency(0.5);
                    }
                } else {
                    variant.setReference(referenceBase);
                    variant.setReality(reality);

                    // In the insertion form the roles swap: DD counts as a reference match with
                    // frequency 0, other identical pairs get 1, and mixed pairs get 0.5.
                    if (allele1 == allele2) {
                        if (allele1 == 'D') {
                            variant.setFrequency(0);
                            if (discardRefMatches) {
                                refMatches++;
                                return Collections.emptyList();
                            }
                        } else {
                            variant.setFrequency(1);
                        }
                    } else {
                        variant.setFrequency(0.5);
                    }
                }
                // Indel lines return here and never reach the SNP logic below.
                return Arrays.asList(variant);
            }

            // Simple SNP

            // from here we assume SNPs
            if (allele1 == allele2) {
                // A homozygous call equal to the reference base is a reference match. It is
                // dropped while discardRefMatches is set and otherwise kept with frequency 0.
                if (allele1 == refBase) {
                    variant.setReality(referenceBase);
                    variant.setFrequency(0);
                    if (discardRefMatches) {
                        refMatches++;
                        return Collections.emptyList();
                    }
                } else { // Homozygous
                    variant.setReality("" + allele1);
                    variant.setFrequency(1);
                }
            } else {
                // For a heterozygous call, the allele that differs from the reference becomes the
                // reality, at frequency 0.5. If neither allele matches, for example reference A
                // with genotype CG, two variants are returned, C and G, each at 0.5 and both
                // carrying the id.
                if (allele1 == refBase) {
                    variant.setReality("" + allele2);
                    variant.setFrequency(0.5);
                } else if (allele2 == refBase) {
                    variant.setReality("" + allele1);
                    variant.setFrequency(0.5);
                } else {
                    variant.setReality("" + allele1);
                    variant.setFrequency(0.5);
                    VariantGensearch variant2 = new VariantGensearch(position);
                    variant2.setID(id);
                    variant2.setChromosome(getCachedChromosome(chromosome));
                    variant2.setReference(referenceBase);
                    variant2.setReality("" + allele2);
                    variant2.setFrequency(0.5);
                    return Arrays.asList(variant, variant2);
                }
            }
        } else {
            noRef++;
            return Collections.emptyList(); // no reference covers this position
        }

        return Arrays.asList(variant);
    }

    /**
     * Removes the buffered head and, once the buffer is empty, refills it from the following lines
     * so hasNext stays accurate. Called when hasNext is false, remove(0) on the empty list throws
     * IndexOutOfBoundsException.
     */
    @Override
    public VariantGensearch next() throws IOException {
        VariantGensearch temp = next.remove(0);
        if (next.isEmpty()) {
            next.addAll(readNext());
        }
        return temp;
    }

    @Override
    public boolean hasNext() {
        return !next.isEmpty();
    }

    @Override
    public void close() throws IOException {
        // Prints this pass's skip counters before closing the file.
        System.out.println("23&me noRef = " + noRef + " indel " + indel + " refMatch " + refMatches + " noCall " + noCall);
        reader.close();
    }

    @Override
    public double getProgress() {
        // TODO implement
        return 0;
    }

    /**
     * Reads a sample file to the end and prints how many variants it produced.
     */
    public static void main(String args[]) throws IOException {
        Variants23AndMeReader reader = new Variants23AndMeReader("/home/user/genomes/sample.23m");

        int count = 0;
        while (reader.hasNext()) {
            reader.next();
            count++;
        }
        reader.close();
        System.out.println("Has " + count + " variants");
    }

    @Override
    public boolean isSorted() {
        // Reports the input as already in position order.
        return true;
    }

}
