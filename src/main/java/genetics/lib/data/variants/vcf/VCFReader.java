/*
 * Parses VCF text into VariantGensearch objects, reading the header first and then buffering the
 * variants of one data line at a time. The stream constructor runs readHeader, which sets format
 * and source flags, picks the patient's sample column and decides the sorted state. Those flags
 * then steer parseVariant, which splits the columns, converts positions and calls source-specific
 * loaders for coverage, read counts, frequency and clinical significance. readNext skips lines
 * that yield nothing, so next and hasNext work off a buffer that is empty only at the end of
 * input, and progress compares characters consumed with the input size.
 */
package genetics.lib.data.variants.vcf;

import genetics.lib.data.variants.VariantReader;
import genetics.lib.data.variants.VariantsCollection;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.variants.data.ClinicalSignificance;
import genetics.lib.resources.variants.data.Variant;
import genetics.lib.resources.variants.data.VariantGensearch;
import genetics.lib.tools.FileTools;
import genetics.lib.tools.Utils;
import genetics.lib.tools.compressed.CompressedFileInputStreamFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VCFReader implements VariantReader {
    private final BufferedReader reader;
    private String sourceName;
    private String fileFormat;

    /**
     * Holds the variants of the most recent productive data line; next consumes them from the
     * front.
     */
    private List<VariantGensearch> next = new ArrayList<>();

    /**
     * Set from ##INFO header lines. If any of the four is true, parseVariant reads the INFO column
     * through setAdditionalInfo.
     */
    private boolean hasCoverage = false, hasFrequency = false, hasGensearchInfos = false, hasClinSig = false;
    /**
     * Derived from header lines or the ##source value; each one enables a source-specific loader
     * in parseVariant.
     */
    private boolean fromVarscan2 = false, fromSamtools = false, fromGATK = false, fromFlossies = false, fromGnomad = false, fromClinVar = false;

    /**
     * read counts the characters consumed from data lines, plus one per line ending; totalLength
     * is the input size that getProgress divides by.
     */
    private long read = 0, totalLength;

    private boolean isSorted = false;

    // Position des Suchpatizenten für GATK und VarScan2 in der Chromosome-Zeile -- entspricht einem Index für einen Wert in der Zeile.
    private int patientPosition = 9;

    /**
     * Maps normalised chromosome names to whatever the lookup returned, null included, so each
     * name is resolved only once.
     */
    private Map<String, Chromosome> chromosomeCache = new HashMap<>();

    private final Species species;
    private final int version;
    private final Chromosome chromosomeFilter;
    private final List<String> sampleNames = new ArrayList<>();

    private Chromosome getCachedChromosome(String name) {
        // The containsKey test, rather than a null check, keeps a name that resolved to null from
        // being looked up again.
        if (!this.chromosomeCache.containsKey(name)) {
            Chromosome chromosome;
            if (this.species != null) {
                chromosome = this.species.getChromosome(name, this.version);
            } else {
                chromosome = new Chromosome(name);
            }
            this.chromosomeCache.put(name, chromosome);
        }
        return this.chromosomeCache.get(name);
    }

    private boolean loadMatches = false;

    /**
     * Source names whose files count as sorted, matched exactly against the ##source value in
     * isSourceSorted.
     */
    private final String[] SORTED_SOURCES = {
            "IlluminaPlatinumGenomes", // Patienten- und 23andMe VCFs von Illumina
            "intersection_dbSNP_23andme",
            "ClinVar and dbSNP",
            "Flossies",
            "SelectVariants" // GATK
    };


    /**
     * Builds a reader with no stream: next stays empty, so hasNext is false, and close tolerates
     * the null reader. parseVariant and the static helpers still work, using the species "Human"
     * at its default version.
     */
    public VCFReader() {
        this.reader = null;
        this.chromosomeFilter = null;

        this.species = Species.getSpecies("Human");
        this.version = species.getDefaultVersion().getID();
    }

    public VCFReader(File source, String patientID, Species species, int speciesVersion, Chromosome chromosomeFilter, boolean loadMatches) throws IOException {
        this(FileTools.createInputStream(source), source.length(), patientID, species, speciesVersion, chromosomeFilter, loadMatches);

        // read counts decompressed characters while source.length() is the compressed size, so the
        // total is scaled by eight as an estimate; a 1000-byte compressed file counts as 8000.
        if (CompressedFileInputStreamFactory.isCompressedFile(source)) {
            this.totalLength *= 8;
        }
    }

    public VCFReader(InputStream input, long size, String patientID, Species species, int speciesVersion, Chromosome chromosomeFilter, boolean loadMatches) throws IOException {
        this.reader = new BufferedReader(new InputStreamReader(input));

        this.species = species;
        this.version = speciesVersion;

        this.loadMatches = loadMatches;
        this.chromosomeFilter = chromosomeFilter;

        this.totalLength = size;

        // An empty id makes readHeader skip the sample match and keep the first sample column.
        if (patientID == null) {
            patientID = "";
        }

        // readHeader must run first, because readNext depends on the flags and sample position it
        // sets. On any failure the stream is closed before rethrowing, so it does not stay open.
        try {
            readHeader(patientID);
            this.next = readNext();
        } catch (IOException | RuntimeException e) {
            this.reader.close();
            throw e;
        }
    }

    private final void readHeader(String patientID) throws IOException {
        String line = null;
        // The loop consumes every line starting with "##"; the first other line stays in line and
        // is expected to be the #CHROM column header.
        while ((line = this.reader.readLine()) != null && line.startsWith("##")) {
            if (line.startsWith("##source=")) {// Example: ##source=VarSeq v1.2.0
                this.sourceName = line.substring("##source=".length());
            } else if (line.startsWith("##fileformat=")) {
                this.fileFormat = line.substring("##fileformat=".length());
            } else if (line.startsWith("##INFO=")) {
                // The INFO tests form one else-if chain, so each header line sets at most one
                // flag: the first match in this order.
                if (line.contains("INFO=<ID=DP")) {
                    this.hasCoverage = true;
                } else if (line.contains("INFO=<ID=AF")) {
                    this.hasFrequency = true;
                } else if (line.contains("INFO=<ID=AFR")) {
                    this.hasGensearchInfos = true;
                } else if (line.contains("INFO=<ID=CLNSIG")) {
                    this.hasClinSig = true;
                } else if (line.startsWith("##INFO=<ID=AC_SAS_Female")) {
                    this.fromGnomad = true;
                }
            } else if (line.startsWith("##bcftools")) {
                this.fromSamtools = true;
            } else if (line.startsWith("##GATKCommandLine")) {
                this.fromGATK = true;
                // ##unifiedGenotyperArgs="[...]" -V genetics/test/data/variants/mendelian/father.bam.list [...]
            } else if (line.startsWith("##sorted=")) {// Example:     ##sorted=true
                this.isSorted = true;
            } else if (line.startsWith("##FLOSSIES")) {
                this.fromFlossies = true;
            }
        }

        // Flossies files without a ##source line get this name, which also makes them count as
        // sorted through SORTED_SOURCES.
        if (this.fromFlossies && sourceName == null) {
            this.sourceName = "Flossies";
        }

        if (line != null && line.startsWith("#CHROM")) {
            String[] tokens = line.split("\t");

            // Columns from index 9 on are samples, and names are collected until the patient
            // matches case-insensitively. For example, with samples A, B, C and patient "b",
            // sampleNames becomes [A, B] and patientPosition becomes 10. With no match or an empty
            // id, all names are collected and the position stays 9.
            this.patientPosition = 9;
            boolean foundSample = false;
            for (int i = this.patientPosition; i < tokens.length && !foundSample; i++) {
                this.sampleNames.add(tokens[i]);

                if (!patientID.isEmpty() && tokens[i].equalsIgnoreCase(patientID)) {
                    this.patientPosition = i;
                    foundSample = true;
                }

            }
        }

        // These are exact, case-sensitive comparisons.
        if (this.sourceName != null) {
            this.fromVarscan2 = this.sourceName.equals("VarScan2");
            this.fromClinVar = this.sourceName.equals("ClinVar");
        }

        // The file counts as sorted if a ##sorted= line appeared or the source name is listed in
        // SORTED_SOURCES.
        this.isSorted = this.isSorted || isSourceSorted(this.sourceName);
    }

    private boolean isSourceSorted(String sourceName) {
        if (sourceName == null) {
            return false;
        }

        for (String sorted : this.SORTED_SOURCES) {
            if (sourceName.equals(sorted)) {
                return true;
            }
        }

        return false;
    }

    public List<String> getSampleNames() throws IOException {
        return Collections.unmodifiableList(this.sampleNames);
    }

    private List<VariantGensearch> readNext() throws IOException {
        String line = null;

        while ((line = this.reader.readLine()) != null) {
            if (!line.isEmpty()) {
                // Progress is counted in characters, assuming a one-character line ending.
                read += line.length() + 1;

                // Lines that produce null (a filtered chromosome) or an empty list (all alleles
                // dropped, or a parse error) are skipped, so a returned list is empty only at the
                // end of input.
                List<VariantGensearch> vars = parseVariant(line, this.hasCoverage || this.hasFrequency || this.hasGensearchInfos || this.hasClinSig,
                        this.fromVarscan2, this.fromSamtools, this.fromGATK,
                        this.fromGnomad, this.fromClinVar);

                if (vars != null && !vars.isEmpty()) {
                    return vars;
                }
            } else {
                Utils.warning("Empty line in VCF file");
            }
        }

        return Collections.emptyList();
    }

    private boolean lastPassedFilter = true;

    /**
     * Remembers the previous line's chromosome, so consecutive lines on the same chromosome skip
     * the cache lookup and the filter check.
     */
    private String lastChromosomeName = null;
    private Chromosome lastChromosome = null;
    private boolean lastChromosomeFilterd = false;

    /**
     * Turns one data line into one variant per kept ALT allele. parseGensearchInfos enables INFO
     * parsing, and the other flags enable the VarScan2, samtools, GATK, gnomAD and ClinVar
     * handling. Returns null for a line on a filtered-out chromosome, an empty list for a null or
     * empty line, and, after any exception, the variants built before it.
     */
    public List<VariantGensearch> parseVariant(String line, boolean parseGensearchInfos,
                                               boolean parseVarscan2Infos, boolean parseSamtoolsInfos,
                                               boolean parseGATKInfos, boolean fromGnomad, boolean fromClinVar) {
        if (line != null && !line.isEmpty()) {
            List<VariantGensearch> vars = new ArrayList<>();// Can have multiple variants in one line (comma separated)
            try {
                // Skip further lines of a chromosome that was filtered out
                if (lastChromosomeFilterd && line.startsWith(this.lastChromosomeName + "\t")) {
                    return null;
                }

                String[] parts = line.split("\t");

                Chromosome chromosome;
                if (parts[0].equals(this.lastChromosomeName)) {
                    chromosome = this.lastChromosome;
                } else {
                    // Names are lower-cased and every "chr" is removed before the lookup, so
                    // "Chr7" and "7" share an entry; lastChromosomeName keeps the raw column text.
                    chromosome = getCachedChromosome(parts[0].toLowerCase().replaceAll("chr", ""));
                    this.lastChromosome = chromosome;
                    this.lastChromosomeName = parts[0];

                    // When a filter is set, a chromosome that resolved to null is always filtered
                    // out.
                    if (this.chromosomeFilter != null && (chromosome == null || !VariantsCollection.isSameChromosome(this.chromosomeFilter.getName(), chromosome.getName()))) {
                        this.lastChromosomeFilterd = true;
                    } else {
                        this.lastChromosomeFilterd = false;
                    }
                }

                // vcf: 1-based
                // la-internal: 0-based
                String reference = cleanId(parts[3]).toUpperCase();
                // Several ALT alleles are comma-separated, and their index i picks the matching AF
                // entry and AD count. An ALT of "." becomes a single empty entry.
                String[] realities = cleanId(parts[4]).split(",");
                // VCF positions are 1-based and internal ones 0-based, so POS 100 gives 99 before
                // the offset is added.
                int basePosition = Integer.parseInt(parts[1]) - 1;

                for (int i = 0; i < realities.length; i++) {
                    String reality = realities[i];

                    // The allele is skipped, but i still advances, so later alleles keep their
                    // index into the AF and AD lists.
                    if (reality.equals("<NON_REF>")) { // Special GATK thing
                        // Ignore
                    } else {
                        if (reality.isEmpty() && parts[4].equals(".")) {// Cheat for information variants with no real nucleotide code
                            reality = reference;
                        }

                        // getOffset moves indels past shared bases; for example, REF "ATG" and ALT
                        // "A" at POS 100 give 99 + 1 = 100.
                        int position = basePosition + getOffset(reference, reality);

                        VariantGensearch var = new VariantGensearch(position);

                        var.setChromosome(chromosome);

                        if (!cleanId(parts[2]).isEmpty()) {
                            var.setID(cleanId(parts[2]));
                        }

                        var.setReference(reference);
                        var.setReality(reality.toUpperCase());

                        // An empty, ".", unparsable or negative QUAL leaves quality unset.
                        if (!parts[5].isEmpty() && !parts[5].equals(".")) {
                            double qualityPhred = Utils.parseDouble(parts[5], -1);
                            if (qualityPhred >= 0) {
                                var.setQuality(Utils.slowPhredProbability(qualityPhred));
                            }
                        }

                        // A reality with no bases is stored as dashes, one per reference base;
                        // reference "AT" gives "--".
                        if (var.getRawReality().length == 0) {
                            var.setReality(createFilledString(var.getReality(), var.getReference().length()));
                        }

                        // Requires the INFO column (index 7); i selects this allele's AF value.
                        if (parseGensearchInfos || fromClinVar) {// ClinVar, gnomAD
                            if (parts.length >= 8) {
                                setAdditionalInfo(var, parts[7], i);

                                // For gnomAD data, the allele frequency read from INFO becomes the
                                // population frequency when the minor allele frequency is not yet
                                // positive.
                                if (fromGnomad && var.getMinorAlleleFrequency() <= 0) {// use gnomAD info as fallback
                                    var.setPopulationFrequency(var.getFrequency(), Variant.MAFSource.Gnomad);
                                }
                            }
                        }

                        if (parseVarscan2Infos && parts.length >= 10) {
                            loadVarscan2Infos(var, parts[8], parts[this.patientPosition]);
                        }

                        if (parseSamtoolsInfos && parts.length >= 8) {
                            loadSamtoolsInfos(var, parts[7]);
                        }

                        // The GATK loader runs after INFO parsing and resets frequency to 0
                        // whenever it sees DP or AD, so the fallback below then recomputes it from
                        // reads and coverage.
                        if (parseGATKInfos && parts.length >= 10) {
                            loadGATKnfos(var, parts[8], parts[this.patientPosition], i);
                        }

                        if (this.fromFlossies) {
                            loadFlossiesInformation(var, parts[7]);
                        }


                        // This fallback applies when no loader set a frequency. With sample
                        // columns, reads over coverage in slot 0 is used if both are positive (4
                        // of 41 gives about 0.098). Otherwise the patient's genotype decides:
                        // homozygous reference or "./." gives 0, homozygous alternate gives 1,
                        // heterozygous with the reference gives 0.5, a leading "0" or "1" decides
                        // the remaining calls (so "1/2" gives 1), and anything else gives NaN.
                        if (var.getFrequency() == 0) {// Zero or not set
                            if (parts.length >= 10) {
                                if (var.getCoverage(0) > 0 && var.getReads(0) > 0) {
                                    var.setFrequency(var.getReads(0) / (double) var.getCoverage(0));
                                } else {
                                    String token = parts[this.patientPosition];

                                    if (token.startsWith("0/0")) {
                                        var.setFrequency(0);
                                    } else if (token.startsWith("1/1") || token.startsWith("2/2") || token.startsWith("3/3") || token.startsWith("4/4")) {
                                        var.setFrequency(1);
                                    } else if (token.startsWith("0/1") || token.startsWith("0/2") || token.startsWith("0/3") || token.startsWith("0/4")) {
                                        var.setFrequency(0.5);// ambigious case
                                    } else if (token.startsWith("0")) {
                                        var.setFrequency(0);
                                    } else if (token.startsWith("1")) {
                                        var.setFrequency(1);
                                    } else if (token.startsWith("./.")) {// No Value available
                                        var.setFrequency(0);
                                    } else {
                                        var.setFrequency(Double.NaN);
                                    }
                                }
                            } else {
                                // Without sample columns, reads over coverage is used directly;
                                // with zero coverage, this division yields NaN or infinity rather
                                // than 0.
                                var.setFrequency(var.getReads(0) / (double) var.getCoverage(0));
                            }
                        }

                        // Variants with frequency 0, such as a 0/0 genotype, are dropped unless
                        // loadMatches is set; NaN is kept because it never equals 0.
                        if (this.loadMatches || var.getFrequency() != 0) {
                            vars.add(var);
                        }
                    }
                }
            } catch (Exception e) {
                Utils.logException(e, false);
            }
            return vars;
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Pairs FORMAT keys with the sample's values by position: SDP sets coverage and AD sets the
     * alternate reads in slot 0, with unparsable values becoming 0. The example sample gives
     * coverage 41 and 4 reads.
     */
    private static void loadVarscan2Infos(VariantGensearch var, String desc, String info) {
        // desc:    GT:GQ:SDP:DP:RD:AD:FREQ:PVAL:RBQ:ABQ:RDF:RDR:ADF:ADR
        // info:    0/0:.:41::37:4:10%:1.0000:.:.:19:18:4:0

        String[] variables = desc.split(":");
        String[] values = info.split(":");

        for (int i = 0; i < variables.length && i < values.length; i++) {
            if (variables[i].equals("SDP")) {
                var.setCoverage(0, Utils.parseInt(values[i], 0));
            } else if (variables[i].equals("AD")) {
                var.setReads(0, Utils.parseInt(values[i], 0));
            }
            // (VarScan: RD = Read Depth, AD = Alt Depth, FREQ = MAF)
        }
    }

    /**
     * Takes the text between "FlossieFreq=" and the next ";" (0.213829 in the example) as the
     * population frequency. If the key or a following ";" is missing, substring throws and the
     * exception is handled by parseVariant's catch; a negative or unparsable value is ignored.
     */
    private static void loadFlossiesInformation(VariantGensearch var, String info) {
        // ##FLOSSIES=<Strand=Forwards, Freq=0.473454, AC=1225, DP=2403, freq_male=0.581136, freq_female=0.385523, les_10=0.282238, les_beta=0.345517>
        // [...]
        // 1       11862062        1       A       G       84.41   .       BETA=-1.3385;FlossieFreq=0.213829;FlossieN=1163;SE=0.298956;pval_beta=8.12736e-06;Strand=Forwards
        int index = info.indexOf("FlossieFreq=");
        String freq = info.substring(index, info.indexOf(";", index));
        freq = freq.substring(freq.indexOf("=") + 1);
        double maf = Utils.parseDouble(freq, -1);
        if (maf >= 0) {
            var.setPopulationFrequency(maf, Variant.MAFSource.Flossies);
        }
    }

    /**
     * Reads DP as coverage and, from the comma list in AD (reference first, then the alternates),
     * takes entry index+1 as this allele's reads. In the example, allele 0 gets coverage 28 and 10
     * reads. Frequency is zeroed on either key, so parseVariant recomputes it, here 10/28 ≈ 0.36.
     */
    private static void loadGATKnfos(VariantGensearch var, String desc, String info, int index) {
        // desc:    GT:AD:DP:GQ:PL
        // info:    0/0:18,10:28:28:0,28,448

        String[] variables = desc.split(":");
        String[] values = info.split(":");

        for (int i = 0; i < variables.length && i < values.length; i++) {
            if (variables[i].equals("DP")) {
                var.setCoverage(0, Utils.parseInt(values[i], 0));
                var.setFrequency(0);
            } else if (variables[i].equals("AD")) {
                String[] parts = values[i].split(",");
                if (parts.length > index + 1) {
                    var.setReads(0, Utils.parseInt(parts[index + 1], 0));// LODO Index+1 & Source
                }

                var.setFrequency(0);// TODO remove
                // ##FORMAT=<ID=AD,Number=R,Type=Integer,Description="Allelic depths for the ref and alt alleles in the order listed">
            }
        }
    }

    /**
     * Uses DP4 (reference forward, reference reverse, alternate forward, alternate reverse) to
     * fill strand slots 1 (forward) and 2 (reverse); DP4=3,2,4,0 gives coverages 7 and 2 and reads
     * 4 and 0. Only key=value entries with exactly four values are used.
     */
    private static void loadSamtoolsInfos(VariantGensearch var, String info) {
        // 01234;DP4=3,2,4,0;MQ=35
        String[] infos = info.split(";");

        for (String attribute : infos) {
            String[] tokens = attribute.split("=");
            if (tokens.length == 2) {
                if (tokens[0].equals("DP4")) {
                    String[] values = tokens[1].split(",");
                    if (values.length == 4) {
                        int forwardRef = Utils.parseInt(values[0], 0);
                        int backwardRef = Utils.parseInt(values[1], 0);
                        int forwardAllele = Utils.parseInt(values[2], 0);
                        int backwardAllele = Utils.parseInt(values[3], 0);

                        var.setCoverage(1, forwardRef + forwardAllele);
                        var.setCoverage(2, backwardRef + backwardAllele);
                        var.setReads(1, forwardAllele);
                        var.setReads(2, backwardAllele);

                        // ##INFO=<ID=DP4,Number=4,Type=Integer,Description="Counts for ref-forward bases, ref-reverse, alt-forward and alt-reverse bases">
                    }
                }
            }
        }

    }

    /**
     * Counts the positions within the shorter string where both strings have the same character
     * (not only a common prefix), then subtracts one for insertions. Equal lengths or a null
     * argument give 0. REF "ATG" with ALT "A" gives 1, REF "A" with ALT "AT" gives 0, and REF "AC"
     * with ALT "ACGT" gives 1.
     */
    public static int getOffset(String reference, String reality) {
        if (reference == null || reality == null) {
            return 0;
        }

        if (reference.length() == reality.length()) {
            return 0;
        }

        int offset = 0;

        for (int i = 0; i < reference.length() && i < reality.length(); i++) {
            if (reference.charAt(i) == reality.charAt(i)) {
                offset++;
            }
        }

        if (reference.length() < reality.length()) {
            offset = Math.max(0, offset - 1);
        }

        return offset;
    }

    /**
     * Maps the VCF missing value "." to an empty string; other values pass through unchanged.
     */
    private static String cleanId(String id) {
        if (id.equals(".")) {
            return "";
        }
        return id;
    }

    /**
     * VCFType is ExAC
     * <p>
     * 1       878314  rs146927256     A       G       662.77  AC_Adj=1,AC_Het=1,AC_Hom=0,AC_Hemi=0,
     * AC=1,AN_Adj=136,AN=138,AF=0.007246,GQ_MEAN=25.07,CLNSIG=255,DEPTH_MEAN=239.72
     * <p>
     * DP: Depth of sequence coverage at site of variation (SNiPs).
     * 23andMe:
     * <p>
     * 22      18526111        rs79992178      C       T       .       .       RS=79992178;RSPOS=18526111;AF=0.0236619833583519;DP=101426
     * <p>
     * [...]
     * <p>
     * 22      18567282        rs116510874     A       G       .       .       RS=116510874;RSPOS=18567282;AF=0.382155226666225;DP=95952;ISFREQ_A
     * 0.618,0.235,0.118,0.816;ISLESS_A=0,0.000114249,0.002,0.048;CSLESS_A=1,0,0,0;CSFREQ_A=0,1,0,0;NORAA=255
     */
    private static void setAdditionalInfo(VariantGensearch var, String info, int index) {
        // Each ;-separated entry is parsed in its own try, so one malformed value is reported and
        // the rest still apply. Keys are matched by prefix, and an "RS=" entry overrides the ID
        // column with "rs" plus its number.
        String[] infos = info.split(";");

        for (String infoPart : infos) {
            try {
                if (infoPart.startsWith("DP=")) {
                    var.setCoverage(0, Integer.parseInt(infoPart.substring("DP=".length())));
                } else if (infoPart.startsWith("AF=")) {
                    String temp = infoPart.substring("AF=".length());// Can have multiple values if more than one ALT at chromosomal position
                    String[] frequencies = temp.split(",");

                    // AF holds one value per ALT; index picks this allele's value, and a "." entry
                    // leaves the frequency unchanged.
                    if (frequencies.length > index) {
                        if (!frequencies[index].equals(".")) {// Can have values like: "AF=0.000173,."
                            double freq = Double.parseDouble(frequencies[index]);
                            var.setFrequency(freq);
                        }
                    }
                } else if (infoPart.startsWith("AFR=")) {
                    // Slots 1 and 2 hold forward and reverse strand values, and slot 0 holds the
                    // totals.
                    var.setReads(1, Integer.parseInt(infoPart.substring("AFR=".length())));
                } else if (infoPart.startsWith("ARR=")) {
                    var.setReads(2, Integer.parseInt(infoPart.substring("ARR=".length())));
                } else if (infoPart.startsWith("CF=")) {
                    var.setCoverage(1, Integer.parseInt(infoPart.substring("CF=".length())));
                } else if (infoPart.startsWith("CR=")) {
                    var.setCoverage(2, Integer.parseInt(infoPart.substring("CR=".length())));
                } else if (infoPart.startsWith("CLNSIG=")) {
                    String clinsig = infoPart.substring("CLNSIG=".length());
                    ClinicalSignificance sig = parseClinsig(clinsig);

                    if (sig != ClinicalSignificance.EMPTY) {
                        var.setClinicalSignificance(sig);
                    }
                } else if (infoPart.startsWith("MT=")) {
                    String typeName = infoPart.substring("MT=".length());


                    VariantGensearch.MarkedType type = VariantGensearch.MarkedType.parseShortName(typeName);
                    if (type != null) {
                        var.setMarked(type);
                    }
                } else if (infoPart.startsWith("RS=")) {
                    String id = infoPart.substring("RS=".length());
                    if (!id.isEmpty()) {
                        var.setID("rs" + id);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // If nothing set the total reads, they are derived as coverage times frequency, truncated;
        // DP=100 and AF=0.25 give 25.
        if (var.getReads(0) == 0) {
            var.setReads(0, (int) (var.getCoverage(0) * var.getFrequency()));
        }
    }

    /**
     * Returns EMPTY if nothing is recognised. A value without '|' that parses as an integer maps
     * directly. Otherwise '|' separates the parts, and each part is a code, a comma list of codes,
     * or '/'-separated names with underscores read as spaces, all combined with getWorst. So
     * "Benign/Likely_benign" is compared as "Benign" and "Likely benign".
     */
    public static ClinicalSignificance parseClinsig(String clinsig) {
        ClinicalSignificance sig = ClinicalSignificance.EMPTY;

        // Only one value expected
        int value = -1;
        if (clinsig.length() == 1 || clinsig.indexOf('|') < 0) {
            value = Utils.parseInt(clinsig, -1);
        }

        if (value >= 0) {
            sig = ClinicalSignificance.getByClinSig(value);
        } else {// Multiple (multiple alleles, each with multiple CLNSIGs)
            String[] parts = clinsig.split("\\|");
            for (String part : parts) {
                value = Utils.parseInt(part, -1);
                if (value >= 0) {
                    sig = ClinicalSignificance.getWorst(sig, ClinicalSignificance.getByClinSig(value));
                } else {
                    String[] parts2;
                    if (part.contains(",")) {
                        parts2 = part.split(",");

                        for (String part2 : parts2) {
                            value = Utils.parseInt(part2, -1);
                            sig = ClinicalSignificance.getWorst(sig, ClinicalSignificance.getByClinSig(value));
                        }
                    } else { // Named ClinvarCodes
                        parts2 = part.split("/");
                        for (String part2 : parts2) {
                            part2 = part2.replaceAll("_", " ");
                            sig = ClinicalSignificance.getWorst(sig, ClinicalSignificance.getByName(part2));
                        }
                    }
                }
            }
        }

        return sig;
    }

    /**
     * Returns length dashes; the content of base does not affect the result.
     */
    public static String createFilledString(String base, int length) {
        StringBuilder builder = new StringBuilder(length);

        for (int i = 0; i < length; i++) {
            builder.append("-");
        }

        return builder.toString();
    }

    /**
     * Call only while hasNext is true. Removing the head, and refilling once the buffer empties,
     * keeps hasNext a plain emptiness check.
     */
    @Override
    public VariantGensearch next() throws IOException {
        VariantGensearch temp = this.next.remove(0);

        if (this.next.isEmpty()) {
            this.next.addAll(readNext());
        }

        return temp;
    }

    @Override
    public boolean hasNext() {
        return !this.next.isEmpty();
    }

    public String getSourceName() {
        return this.sourceName;
    }

    public String getFileFormat() {
        return this.fileFormat;
    }

    @Override
    public void close() throws IOException {
        if (this.reader != null) {
            this.reader.close();
        }
    }

    /**
     * Divides characters read by totalLength, so 500 of 1000 gives 0.5; for compressed files,
     * totalLength is only an estimate.
     */
    @Override
    public double getProgress() {
        return this.read / (double) this.totalLength;
    }

    @Override
    public boolean isSorted() {
        return this.isSorted;
    }
}
