/*
 * Loads variant calls from a tab-separated text file into a sorted list of VariantGensearch
 * objects. load reads the first line as an optional "##version=N" marker. Each later line then
 * goes to readLine for versions 0 and 1, or to readLineCompact for version 2 and up, the layout
 * GensearchVariantsWriter produces. Only non-null results that pass isValid are kept. When a
 * specific chromosome is requested, lines on other chromosomes are dropped and kept variants are
 * bound to that object. Otherwise each variant gets a per-name Chromosome from a cache, and the
 * list and ready flag mean something only after load.
 */
package genetics.lib.data.variants.gensearch;

import genetics.lib.data.variants.Variants;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.variants.data.ClinicalSignificance;
import genetics.lib.resources.variants.data.PolyPhen2;
import genetics.lib.resources.variants.data.SIFT;
import genetics.lib.resources.variants.data.Variant;
import genetics.lib.resources.variants.data.VariantGensearch;
import genetics.lib.tools.Cache;
import genetics.lib.tools.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class VariantsGensearch extends Variants {

    /**
     * Filled by loadFile and sorted after a successful read; getAll hands out this same list
     * rather than a copy.
     */
    private final ArrayList<VariantGensearch> variants = new ArrayList<VariantGensearch>();
    /**
     * Set true only when the file was found and fully read; a missing file or any exception during
     * loading sets it false.
     */
    private boolean valid = false;
    private final Chromosome chromosome;
    /**
     * Filter used by both parsers; an empty string accepts every chromosome. It is set at the
     * start of loadFile.
     */
    private String chromosomeName;
    private final String sourceFile;
    /**
     * Added to positions only for version-0 files, in readLine.
     */
    private final int offset;
    /**
     * Taken from the header marker; stays 0 when the first line has no marker, which selects the
     * legacy parser.
     */
    private int version = 0;
    /**
     * Ensures variants on the same chromosome name share one Chromosome instance, created lazily
     * by getCachedChromosome.
     */
    private final Map<String, Chromosome> chromosomeCache = new HashMap<String, Chromosome>();

    public VariantsGensearch(File file, Chromosome chromosome, int offset) {
        this(file.getAbsolutePath(), chromosome, offset);
    }

    public VariantsGensearch(String file, Chromosome chromosome, int offset) {
        this.chromosome = chromosome;
        this.sourceFile = file;
        this.offset = offset;
    }

    @Override
    public void load() {
        loadFile(sourceFile, chromosome);
    }

    private Chromosome getCachedChromosome(String name) {
        if (!chromosomeCache.containsKey(name)) {
            chromosomeCache.put(name, new Chromosome(name));
        }
        return chromosomeCache.get(name);
    }

    /**
     * Parses the legacy layout, which needs at least 12 columns. The first column is lowercased
     * and "chr" is removed, so "Chr7" compares as "7". It returns null for short lines, other
     * chromosomes or any parse error.
     */
    public VariantGensearch readLine(String line, String chromosomeName, int version, int offset) {
        String[] tokens = tabPattern.split(line, -1);
        tokens[0] = tokens[0].toLowerCase().replace("chr", "");
        if ((tokens.length >= 12) && (chromosomeName.isEmpty() || chromosomeName.equals(tokens[0]))) {
            try {
                for (int i = 0; i < tokens.length; i++) {
                    // A field made of a single NUL character rejects the whole line; this is
                    // checked before trimming.
                    if (tokens[i].length() == 1 && tokens[i].charAt(0) == 0) {
                        return null;
                    }
                    tokens[i] = tokens[i].trim();
                }
                VariantGensearch var;
                // The file is 1-based and variants are 0-based; version-0 files are also shifted,
                // so column 100 with offset 5 becomes 104.
                int position = Integer.parseInt(tokens[1]) - 1;
                if (version == 0) {
                    position += offset;
                }
                var = new VariantGensearch(position);

                if (chromosomeName.isEmpty()) {
                    var.setChromosome(getCachedChromosome(tokens[0]));
                }

                // probability in percentage
                String probability = tokens[6].substring(0, tokens[6].length() - 1);
                // The last character of column 6 is dropped, so "25%" gives a frequency of 0.25.
                var.setFrequency(Double.parseDouble(probability) / 100.0);

                int reads = Integer.parseInt(tokens[5]);
                // A -1 in column 4 selects the strand-split columns 7 to 11. Otherwise column 5 is
                // a total read count and coverage is worked back from frequency: 10 reads at 0.25
                // gives 40. A zero frequency gives Integer.MAX_VALUE, or 0 if reads are also 0.
                if (Integer.parseInt(tokens[4]) == -1) {
                    var.setReads(1, Integer.parseInt(tokens[9]));
                    var.setReads(2, Integer.parseInt(tokens[10]));
                    var.setCoverage(1, Integer.parseInt(tokens[7]));
                    var.setCoverage(2, Integer.parseInt(tokens[8]));
                    var.setQuality(Double.parseDouble(tokens[11]));
                } else {
                    var.setReads(0, reads);
                    var.setCoverage(0, (int) Math.floor(reads / var.getFrequency()));
                }

                // For "A/B" genotypes only the part after the slash is kept.
                if (tokens[3].contains("/")) {
                    tokens[3] = tokens[3].substring(tokens[3].indexOf("/") + 1);
                }
                // deletion
                if (tokens[3].startsWith("-")) {
                    // A deletion such as "-AT" becomes reference "NAT" and variant "N", and the
                    // position moves forward by one.
                    tokens[2] = "N" + tokens[3].substring(1);
                    tokens[3] = "N";
                    var.setPosition(var.getPosition() + 1);
                } // insert
                else if (tokens[3].startsWith("+")) {
                    // An insertion such as "+GC" over reference "A" becomes variant "AGC".
                    tokens[3] = tokens[2] + tokens[3].substring(1);
                }

                var.setReference(tokens[2]);
                var.setReality(tokens[3]);
                return var;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
    // cache the pattern for efficiency
    private static final Pattern tabPattern = Pattern.compile("\\t");

    private VariantGensearch readLineCompact(String line) {
        //<table>	<position>	<reference>	<variant>	<var_coverage_forward>	<var_coverage_backward>	<var_reads_forward>	<var_reads_backward>	<quality>

        String[] tokens = tabPattern.split(line, -1);
        // Matches the filter exactly, or case-insensitively after removing "chr" from the token,
        // so filter "X" accepts "chrX" and "x". Only 9 columns are required, and a missing later
        // column throws and drops the line.
        if ((tokens.length >= 9) && (chromosomeName.isEmpty()
                                     || chromosomeName.equals(tokens[0])
                                     || chromosomeName.toLowerCase().equals(tokens[0].toLowerCase().replace("chr", "")))) {
            try {
                for (int i = 0; i < tokens.length; i++) {
                    if (tokens[i].length() == 1 && tokens[i].charAt(0) == 0) {
                        return null;
                    }
                    tokens[i] = tokens[i].trim();
                }
                int position = Integer.parseInt(tokens[1]) - 1;

                VariantGensearch var = new VariantGensearch(position);
                var.setReads(1, Integer.parseInt(tokens[6]));
                var.setReads(2, Integer.parseInt(tokens[7]));
                var.setCoverage(1, Integer.parseInt(tokens[4]));
                var.setCoverage(2, Integer.parseInt(tokens[5]));
                var.setQuality(Double.parseDouble(tokens[8]));
                // The optional columns are nested: ID from version 4, Pato from version 5, and
                // SIFT, Poly2 and MAF from version 6. All of them are read only when the ID column
                // is non-empty.
                if (version >= 4) {
                    String id = tokens[9];
                    if (!id.isEmpty()) {
                        if (id.equals(".")) {
                            id = "";
                        }
                        var.setID(id);
                        if (version >= 5) {
                            // A value that cannot be parsed, or the EMPTY code, leaves the
                            // clinical significance at its default.
                            int clinSig = Utils.parseInt(tokens[10], ClinicalSignificance.EMPTY.clinsig);
                            if (clinSig != ClinicalSignificance.EMPTY.clinsig) {
                                var.setClinicalSignificance(ClinicalSignificance.getByClinSig(clinSig));
                            }
                            if (version >= 6) {
                                String siftString = tokens[11];
                                if (!siftString.isEmpty()) {
                                    if (siftString.equals(".")) {
                                        var.setSiftPrediction(SIFT.Unknown);
                                    }
                                    else {
                                        // The packed score/prediction short is stored as it is;
                                        // text that cannot be parsed stores -1.
                                        var.sift = Utils.parseShort(siftString, (short) -1);
                                    }
                                }
                                String poly2String = tokens[12];
                                if (!poly2String.isEmpty()) {
                                    if (poly2String.equals(".")) {
                                        var.setPolyPhen2Prediction(PolyPhen2.Unknown);
                                    }
                                    else {
                                        var.polyphen2 = Utils.parseShort(poly2String, (short) -1);
                                    }
                                }
                                // "." restores NEGATIVE_INFINITY (unknown); otherwise the value is
                                // parsed with -1 as fallback, and the source is tagged Ensembl.
                                double maf = -1;
                                if (tokens[13].equals(".")) {
                                    maf = Double.NEGATIVE_INFINITY;
                                }
                                else {
                                    maf = Utils.parseDouble(tokens[13], (double) -1);
                                }
                                var.setPopulationFrequency(maf, Variant.MAFSource.Ensembl);
                            }
                        }
                    }
                }

                // Computed in double arithmetic from slot 0, so zero coverage gives NaN or
                // Infinity rather than an exception.
                var.setFrequency((double) var.getReads(0) / (double) var.getCoverage(0));

                int slashIndex = tokens[3].indexOf('/');
                if (slashIndex > -1) {
                    tokens[3] = tokens[3].substring(slashIndex + 1);
                }

                // Only files before version 3 use the "+"/"-" notation. A deletion moves forward
                // by 2 here, and the isDeletion check below takes one back, a net +1 as in
                // readLine.
                if (version < 3) {
                    // deletion
                    if (tokens[3].startsWith("-")) {
                        tokens[2] = "N" + tokens[3].substring(1);
                        tokens[3] = "N";
                        var.setPosition(var.getPosition() + 2);
                    } // insert
                    else if (tokens[3].startsWith("+")) {
                        tokens[3] = tokens[2] + tokens[3].substring(1);
                    }
                }

                var.setReference(tokens[2]);
                var.setReality(tokens[3]);
                if (version < 3 && var.isDeletion()) {
                    var.setPosition(var.getPosition() - 1);
                }

                // With no filter, the chromosome comes from the cache under the lowercased name
                // with "chr" removed.
                if (chromosomeName.isEmpty()) {
                    var.setChromosome(getCachedChromosome(tokens[0].toLowerCase().replace("chr", "")));
                }

                return var;
            } catch (Exception e) {
                // The writer's "Chrom" header row fails number parsing and is dropped quietly;
                // other failures are logged together with the line.
                if (!line.startsWith("Chrom")) {
                    Utils.logException(e);
                    Utils.info(line);
                }
                return null;
            }
        }
        return null;
    }

    /**
     * A chromosome name is used as the filter only when the chromosome is valid and not unique;
     * otherwise every chromosome is accepted. A name of "null" also counts as no filter.
     */
    private void loadFile(String file, Chromosome chromosome) {
        if (chromosome != null && chromosome.isValid() && !chromosome.isUnique()) {
            this.chromosomeName = chromosome.getName();
        } else {
            this.chromosomeName = "";
        }
        if (this.chromosomeName.equals("null")) {
            this.chromosomeName = "";
        }

        try {
            // A null result marks the data as not ready without raising an exception.
            File temp = Cache.getLocalFile(file, false, false, "");
            if (temp != null) {
                BufferedReader in = new BufferedReader(new FileReader(temp));
                try {

                // The first line is always consumed here; when it lacks the marker it is neither a
                // version nor a variant.
                String start = in.readLine();
                if (start != null && start.startsWith("##version=")) {
                    this.version = Integer.parseInt(start.replace("##version=", ""));
                }

                String line = "";
                while ((line = in.readLine()) != null) {
                    VariantGensearch var = null;
                    // Versions 0 and 1 use the legacy parser with the offset; later versions use
                    // the compact parser.
                    if (this.version <= 1) {
                        var = readLine(line, chromosomeName, this.version, this.offset);
                    } else {
                        var = readLineCompact(line);
                    }
                    if (var != null && isValid(var)) {
                        // With a filter active, each kept variant is bound to the caller's
                        // Chromosome object instead of a cached one.
                        if (!chromosomeName.isEmpty()) {
                            var.setChromosome(chromosome);
                        }
                        this.variants.add(var);
                    }
                }

                } finally {
                    // Closes the reader even when the loop throws.
                    in.close();
                }
                this.valid = true;
                // Sorting happens only after a full read and relies on VariantGensearch's natural
                // ordering.
                Collections.sort(this.variants);
            } else {
                this.valid = false;
            }
        } catch (Exception e) {
            // Variants added before the failure stay in the list even though the ready flag is
            // false.
            Utils.logException(e);
            this.valid = false;
        }
    }

    @Override
    public int getCount() {
        return this.variants.size();
    }

    @Override
    public ArrayList<VariantGensearch> getAll() {
        // Returns the live list, so later calls to clear or load change what callers hold.
        return this.variants;
    }

    @Override
    public boolean isReady() {
        return this.valid;
    }

    @Override
    public String getName() {
        return "Varscan Variants";
    }

    @Override
    public Chromosome getChromosome() {
        return this.chromosome;
    }

    @Override
    public void clear() {
        // Empties the list but leaves the ready flag unchanged, so isReady can still return true.
        this.variants.clear();
    }

    @Override
    public File getSource() {
        // When built through the File constructor, the stored path is absolute.
        return new File(sourceFile);
    }

    @Override
    public boolean isUpdateable() {
        return true;
    }
}
