/*
 * Calls variants on one BAM file against a FASTA reference. It checks the inputs, gets a FASTA
 * index, reads the contigs from the BAM header and builds one writer plus optional BED and region
 * limits. It then submits one SequentialVariantCaller per contig to a fixed thread pool, but only
 * for contigs the index finds that match the region. The main thread waits on a semaphore that
 * each job releases once, then shuts the pool down and closes the writer, so the writer stays open
 * for every job. Per-job variant counts are summed in an AtomicLong.
 */
package genetics.apps.gnaty.bin;

import genetics.apps.framework.data.internal.config.ConfigOption;
import genetics.apps.framework.data.internal.config.ConfigOption.Type;
import genetics.apps.gnaty.caller.MultithreadedWriter;
import genetics.apps.gnaty.caller.SequentialVariantCaller;
import genetics.lib.data.annotations.bed.BedRegionReader;
import genetics.lib.data.bamtools.BamTools;
import genetics.lib.data.cnv.CoverageRegion;
import genetics.lib.data.reference.fasta.FastaIndexGenerator;
import genetics.lib.data.reference.fasta.FastaIndexReader;
import genetics.lib.data.roi.ROITools;
import genetics.lib.data.roi.Region;
import genetics.lib.data.roi.RegionGroup;
import genetics.lib.data.roi.RegionOfInterest;
import genetics.lib.data.sequences.SequencingType;
import genetics.lib.data.variants.vcf.VCFWriter;
import genetics.lib.data.variants.writer.VariantsWriter;
import genetics.lib.data.variants.writer.VariantsWriterFactory;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.Species;
import genetics.lib.tools.CLITools;
import genetics.lib.tools.Config;
import genetics.lib.tools.Pair;
import genetics.lib.tools.Utils;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

public final class VariantCaller {

    public static void main(String[] args) throws IOException, InterruptedException {

        boolean printHelp = CLITools.getOption(args, "--help", "false", Type.BOOLEAN).equals("true");

        // Fewer than two arguments cannot carry a BAM and a reference, so help is printed instead.
        if (args.length < 2 || printHelp) {
            if(!printHelp) {
                System.err.println("Not enough parameters");
            }
            printHelp();
            return;
        }

        final long start = System.currentTimeMillis();

        final String bam = CLITools.getOption(args, "-bam", "", Type.STRING);
        final String reference = CLITools.getOption(args, "-ref", "", Type.STRING);
        String output = CLITools.getOption(args, "-out", "", Type.STRING);
        String roi = CLITools.getOption(args, "-bed", "", Type.STRING);
        String region = CLITools.getOption(args, "-region", "", Type.STRING);
        // Without -threads, parseInt's fallback of 1 sizes the pool, and jobs then run one at a
        // time.
        int threads = Utils.parseInt(CLITools.getOption(args, "-threads", "", Type.INTEGER), 1);

        String sampleName = CLITools.getOption(args, "-sample-name", "", Type.STRING);

        if (bam.isEmpty() || (!new File(bam).exists())) {
            System.err.println("No valid bam file was specified: " + bam);
            return;
        }

        if (reference.isEmpty()) {
            System.err.println("No reference file was specified");
            return;
        }

        if (!new File(reference).exists()) {
            System.err.println("Reference does not exist: " + reference);
            return;
        }

        if (output.isEmpty()) {
            output = bam + ".vcf";
            System.out.println("No output file specified, using " + output);
        }

        FastaIndexReader indexReader = null;
        try {
            // The index reader is needed later to match each BAM contig to a reference entry;
            // failure ends the run.
            indexReader = FastaIndexGenerator.generateIndexIfNeeded(reference);
        } catch (InvalidParameterException ex) {
            System.err.println("Could not load fasta index for : " + reference);
            ex.printStackTrace();
            return;
        }

        List<Pair<String, Integer>> alignedContigs = BamTools.getSequenceInfos(new File(bam));
        // With no contigs in the header there is nothing to schedule, so the run stops early. The
        // list always ends with an entry for the unaligned reads, which is no contig.
        if(alignedContigs.size() <= 1) {
            System.err.println("Invalid BAM file specified, no contigs found " + bam);
            return;
        }
        // The options are parsed once and shared: they shape the writer header and are set on
        // every per-contig caller.
        List<ConfigOption> options = parseCallerOptions(args);

        VariantsWriter writer;
        try {
            // If the factory throws InvalidParameterException for this output, a VCFWriter is
            // built on the same file with the same arguments.
            writer = VariantsWriterFactory.createWriter(new File(output), Species.UNKNOWN, 0, ConfigOption.parseOptions(options), new String[]{sampleName});
        } catch (InvalidParameterException ex) {
            writer = new VCFWriter(new File(output), Species.UNKNOWN, 0, ConfigOption.parseOptions(options), new String[]{sampleName});
        }

        // Parallel jobs share one writer, so with more than one thread it is wrapped and given
        // every contig name in header order, normalised as the variants name their chromosome.
        if(threads > 1) {
            List<String> contigs = new ArrayList<String>();
            // This loop also takes the final unaligned-reads entry, so its name is in the list
            // too.
            for (Pair<String, Integer> contig : alignedContigs) {
                contigs.add(new Chromosome(contig.a).getName());
            }
            writer = new MultithreadedWriter(writer, contigs);
        }

        List<RegionOfInterest<? extends Region>> regions = null;
        // BED regions are read and sorted once; each contig's caller gets its own chromosome's
        // regions merged.
        if (roi != null && !roi.isEmpty()) {

            //CleanUp the regions
            regions = new ArrayList<RegionOfInterest<? extends Region>>();

            final BedRegionReader reader = new BedRegionReader(new File(roi));

            for (int i = 0; i < reader.getRegions(); i++) {
                regions.add(reader.getRegion(i));
            }

            // Sorting once here keeps each contig's filtered list in sorted order, because the
            // stream filter below preserves order.
            Collections.sort(regions);
        }

        // This is null when -region is absent; a start of -1 means only a chromosome was given.
        final CoverageRegion regionLimitation = getRegion(region);

        if (regionLimitation != null) {
            if (regionLimitation.getStart() != -1) {
                System.err.println("Restrict variants to " + regionLimitation.getChromosome() + " : " + regionLimitation.getStart() + " - " + regionLimitation.getStop());
            } else {
                System.err.println("Restrict variants to " + regionLimitation.getChromosome());
            }
        }

        final AtomicLong totalVariants = new AtomicLong(0);

        // Threads are named "Variant caller thread 0", "1" and so on, in the order the pool
        // creates them.
        final ExecutorService executor = Executors.newFixedThreadPool(threads, new ThreadFactory() {

            private int counter = 0;

            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "Variant caller thread " + (counter++));
            }
        });
        // The semaphore starts at zero, and each job releases one permit on both the success and
        // the failure path. The acquire loop therefore returns only after every submitted job
        // ends.
        final Semaphore synchronizationCount = new Semaphore(0);
        // Only contigs that reach execute are counted, so the count matches the number of permits
        // that will be released.
        int jobCount = 0;

        // The unaligned-reads entry also passes through here; it runs only if the index lookup
        // below finds a match for its name.
        for (final Pair<String, Integer> contig : alignedContigs) {

            // A name the index cannot resolve gives -1, and that contig is reported and skipped.
            final int bestIndex = indexReader.getIndexByName(contig.a, null);

            if (bestIndex == -1) {
                System.err.println("Could not find reference for contig " + contig.a);
                continue;
            }

            final Chromosome chromosome = new Chromosome(contig.a);
            // With -region 20:100-200, only contigs that Utils.isSameChromosome equates with 20 go
            // on.
            if (regionLimitation != null && !Utils.isSameChromosome(regionLimitation.getChromosome().getName(), chromosome.getName())) {
                continue;
            }

            // A contig without BED regions gets an empty group, so no calls.
            final RegionGroup<Region> regionsFiltered = regions == null ? null : ROITools.mergeRegions(regions.stream()
                    .filter(r -> Utils.isSameChromosome(r.getChromosome().getName(), chromosome.getName())).collect(Collectors.toList()));
            // With no BED file the caller receives null regions instead of a group; each caller
            // gets the one BAM path and this contig's name and chromosome.
            final SequentialVariantCaller caller = new SequentialVariantCaller(reference, contig.a, Arrays.asList(bam), Collections.emptyList(), chromosome, 0, "", regionsFiltered, null);
            caller.setOptions(options);
            caller.setOutputWriter(writer);

            if(regionLimitation != null) {
                // Start and stop are passed as parsed, so a chromosome-only region passes -1 for
                // both.
                caller.setRegionLimitation(regionLimitation.getStart(), regionLimitation.getStop());
            }

            jobCount++;
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    caller.runJob();

                    // A failed job prints its message and adds no variants, but it still releases
                    // a permit so the wait can end.
                    if (caller.getFailMessage() != null) {
                        System.err.println(caller.getFailMessage());
                        synchronizationCount.release();
                        return;
                    }

                    totalVariants.addAndGet(caller.getVariantsCount());
                    synchronizationCount.release();
                }
            });

        }

        // One permit is taken per submitted job, so this blocks until all jobs have released.
        for (int i = 0; i < jobCount; i++) {
            synchronizationCount.acquire(1);
        }

        executor.shutdown();

        // The writer is closed only after all jobs have signalled, so no job writes to a closed
        // writer.
        writer.close();

        System.err.println("Found " + totalVariants + " variants in " + ((System.currentTimeMillis() - start) / 1000) + " s");

    }

    /**
     * Starts from the DNA option list of a fresh caller and applies command-line values onto it.
     */
    private static List<ConfigOption> parseCallerOptions(String[] parameters) {
        SequentialVariantCaller caller = new SequentialVariantCaller();

        List<ConfigOption> options = caller.getOptions(SequencingType.DNA, true, true);
        CLITools.applyOptions(options, parameters);

        return options;
    }

    /**
     * Parses "chrom[:start-stop]": "20:100-200" gives chromosome 20, start 100, stop 200. "20" or
     * "20:100" leave both at -1, and a non-numeric position throws NumberFormatException.
     */
    private static CoverageRegion getRegion(String region) {

        if (region.isEmpty()) {
            return null;
        }
        String[] tokens = region.split(":");

        int start = -1;
        int stop = -1;
        if (tokens.length > 1) {
            String[] positions = tokens[1].split("-");
            if (positions.length == 2) {
                start = Integer.parseInt(positions[0]);
                stop = Integer.parseInt(positions[1]);
            }
        }

        return new CoverageRegion(new Chromosome(tokens[0]), start, stop);
    }

    private static void printHelp() {
        System.out.println("GNATY variant caller " + Config.getVersionString());
        System.out.println("-bam alignment.bam -ref reference_1.fasta");
        System.out.println("");

        System.out.println("General options");
        System.out.println(" -bam\tSpecify alignment (BAM) file");
        System.out.println(" -ref\tSpecify reference (FASTA) file");
        System.out.println(" -out\tSpecify output file");
        System.out.println(" -bed\tSpecify bed file to restrict scanning");
        System.out.println(" -region\tSpecify region to scan, might interfeer with roi setting. Ex: -region 20:100-200");
        System.out.println(" -sample-name\tSpecify the sample name to be used in the output file: Default Sample1");
        System.out.println(" -threads\tAmount of contigs to be analysed in parallel. Default: 1");
        System.out.println(" -help\tDisplay this help information");

        System.out.println("");

        System.out.println("Variant calling options");
        SequentialVariantCaller caller = new SequentialVariantCaller();

        // Help prints the same option list that parseCallerOptions fills, so the printed names
        // match what is parsed.
        CLITools.printOptions(caller.getOptions(SequencingType.DNA, true, true));

    }
}
