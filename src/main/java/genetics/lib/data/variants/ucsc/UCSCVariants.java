/*
 * Reads tab-separated UCSC variant rows and turns each one into a VariantGensearch. It keeps one
 * parsed row ahead so that hasNext can answer without reading. The constructor parses the first
 * line, and each call to next returns the buffered variant and parses the following line. Progress
 * is the number of characters consumed divided by the size passed in. Chromosome objects are
 * shared per name through a cache.
 */
package genetics.lib.data.variants.ucsc;

import genetics.lib.data.variants.VariantReader;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.variants.data.VariantGensearch;
import genetics.lib.tools.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class UCSCVariants implements VariantReader {

    private final BufferedReader in;
    private VariantGensearch next;

    private final long length;
    private long readBytes = 0;

    /**
     * Holds one Chromosome instance per name, so all variants on the same chromosome share the
     * same object.
     */
    private Map<String, Chromosome> chromosomeCache = new HashMap<String, Chromosome>();

    private Chromosome getCachedChromosome(String name) {
        if (!chromosomeCache.containsKey(name)) {
            chromosomeCache.put(name, new Chromosome(name));
        }
        return chromosomeCache.get(name);
    }

    /**
     * Leaves the reader without input: hasNext reports false and close does nothing, while
     * parseLine can still be called directly.
     */
    public UCSCVariants() {
        in = null;
        length = -1;
    }

    public UCSCVariants(InputStream input, long size) throws IOException {
        in = new BufferedReader(new InputStreamReader(input));
        length = size;
        // If the first line fails to parse, the stream is closed before the exception is rethrown.
        try {
            final String firstLine = in.readLine();
            next = firstLine != null ? parseLine(firstLine) : null;
        } catch (IOException | RuntimeException e) {
            in.close();
            throw e;
        }
    }

    /**
     * Uses columns 1 (chromosome), 2 (position), 4 (id), 8 (reference) and 9 (slash-separated
     * alleles). Fewer than ten columns throws NoSuchElementException. The -1 limit keeps trailing
     * empty fields, so an empty last column still counts.
     */
    public final VariantGensearch parseLine(String line) throws NoSuchElementException {

        String[] fields = line.split("\t", -1);
        String chromosome;
        String position;
        String id;
        String reference;
        String realities;

        if (fields.length < 10) {
            throw new NoSuchElementException();
        }
        chromosome = fields[1];
        position = fields[2];
        id = fields[4];
        reference = fields[8];

        realities = fields[9];

        // A reference of - marks an insertion. Its position is moved back by one and both alleles
        // get an N anchor base. For example, position 100 with reference - and alleles -/AT gives
        // position 99, reference N and reality NAT.
        boolean insertion = reference.equals("-");

        VariantGensearch variant = new VariantGensearch(Integer.parseInt(position, 10) - (insertion?1:0));

        // TODO only a temp solution until we have an effective algrithm
        StringTokenizer tokenizer = new StringTokenizer(realities, "/");
        // Only the first allele that differs from the reference is used. A deletion allele -
        // becomes N, and the reference is prefixed with N, so reference A with alleles A/- yields
        // reference NA and reality N.
        while (tokenizer.hasMoreTokens()) {
            String reality = tokenizer.nextToken();
            if (reality.equals(reference)) {
                continue;
            }
            if (insertion) {
                reality = "N" + reality;
            } else if (reality.equals("-")) {
                reality = "N";
                reference = "N" + reference;
            }
            variant.setReality(reality);
            break;
        }

        // Drops the first three characters, expecting a chr prefix, so chr7 becomes 7.
        chromosome = chromosome.substring(3);
        variant.setChromosome(getCachedChromosome(chromosome));
        // An empty id column leaves the variant's id unset.
        if (!id.isEmpty()) {
            variant.setID(id);
        }
        variant.setReference(insertion?"N":reference);

        return variant;
    }

    /**
     * An alternative parser that differs from parseLine in several ways. It keeps the position and
     * reference exactly as given and removes every occurrence of chr from the chromosome name. It
     * returns null instead of throwing on short lines, and it sets the reality to the last allele
     * that differs from the reference.
     */
    public final VariantGensearch parseLineSplit(String line) {
        String tokens[] = line.split("\\t", -1);

        if (tokens.length < 10) {
            Utils.log("Not enough tokens " + tokens.length);
            return null;
        }

        VariantGensearch variant = new VariantGensearch(Integer.parseInt(tokens[2], 10));

        String chromosome = tokens[1].replace("chr", "");
        variant.setChromosome(getCachedChromosome(chromosome));

        String id = tokens[4];
        if (!id.isEmpty()) {
            variant.setID(id);
        }

        String reference = tokens[8];
        variant.setReference(reference);

        String realities = tokens[9];

        for (String reality : realities.split("/", -1)) {
            if (!reality.equals(reference)) {
                // ok we have it
                variant.setReality(reality);
            }
        }

        return variant;
    }

    /**
     * Hands back the buffered variant and refills the buffer from the next line. Once readLine
     * returns null the buffer stays empty and hasNext becomes false. Called after that point, next
     * returns null.
     */
    @Override
    public VariantGensearch next() throws IOException {
        final VariantGensearch temp = next;
        next = null;
        try {
            final String line = in.readLine();
            if (line != null) {
               next = parseLine(line);
               // Counts the characters of each line after the first, excluding the line
               // terminator.
               readBytes += line.length();
            }
        } catch (IOException ex) {
            Utils.logException(ex);
            throw ex;
        }
        return temp;
    }

    @Override
    public boolean hasNext() {
        return next != null;
    }

    @Override
    public void close() throws IOException {
        if (in != null) in.close();
    }

    @Override
    public double getProgress() {
        // Returns the fraction of the constructor's size that next has counted so far.
        return (double) readBytes / (double) length;
    }

    @Override
    public boolean isSorted() {
        // Reports that rows may arrive out of position order.
        return false;
    }


}
