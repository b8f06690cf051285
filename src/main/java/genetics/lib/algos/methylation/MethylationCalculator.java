/*
 * Computes bisulfite methylation statistics for each reference alignment in turn: runJob resolves
 * the alignment's chromosome, gathers the regions of interest on it together with their
 * subregions, and hands both to checkAlignment. checkAlignment streams the filtered reads against
 * the in-memory reference and counts CpG sites read as C (methylated) or T (unmethylated), plus C
 * at non-CpG sites, once overall and once per region. It also places each read into one of four
 * classes by the fraction of its CpGs that are methylated. The overall totals are stored on the
 * alignment, and every total is written through MethylationWriter to a ".meth" file. setOptions
 * must run before runJob for the read filters to take effect, and the inherited stop flag is only
 * checked between alignments.
 */
package genetics.lib.algos.methylation;

import genetics.apps.framework.data.internal.config.ConfigOption;
import genetics.apps.framework.data.internal.config.FrameWorkConfig;
import genetics.apps.framework.data.internal.jobs.AbstractJob;
import genetics.apps.framework.data.internal.patients.Patient;
import genetics.apps.framework.data.internal.patients.ngs.ReferenceAlignment;
import genetics.apps.framework.data.internal.roi.RegionGroupContainer;
import genetics.apps.framework.data.internal.roi.RegionsOfInterestCollectionXML;
import genetics.apps.visualization.viewer.controller.interfaces.GenomeView;
import genetics.lib.data.alignments.AlignedRead;
import genetics.lib.data.alignments.bam.SequenceBAM;
import genetics.lib.data.alignments.filters.ReadFilter;
import genetics.lib.data.alignments.filters.methylation.CpGPlacesFilter;
import genetics.lib.data.alignments.filters.methylation.LengthFilter;
import genetics.lib.data.reference.Reference;
import genetics.lib.data.reference.fasta.FastaSequential;
import genetics.lib.data.reference.string.StringReference;
import genetics.lib.data.roi.Region;
import genetics.lib.data.roi.RegionOfInterest;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.Species;
import genetics.lib.tools.FileTools;
import genetics.lib.tools.Utils;

import htsjdk.samtools.util.CloseableIterator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MethylationCalculator extends AbstractJob {
    public final static String NAME = "Methylation";

    private final List<ReferenceAlignment> alignments;

    private final RegionsOfInterestCollectionXML rois;
    /**
     * Zero disables the filter; createFilters reads this and minCpGs only when the job runs.
     */
    private int minReadLength = 0;
    private int minCpGs = 0;

    /**
     * Creates a methylation calculator for a list of alignments. Every alignment is processed.
     * @param alignments List of all alignments available.
     * @param data RoI collection with all data.
     */
    public MethylationCalculator(List<ReferenceAlignment> alignments, RegionsOfInterestCollectionXML data) {
        this.alignments = alignments;
        this.rois = data;
    }

    /**
     * Both options are integers defaulting to 0, identified by the flags "-l" and "-c" that
     * setOptions matches on.
     */
    public static List<ConfigOption> getOptions() {
        List<ConfigOption> options = new ArrayList<ConfigOption>();
        options.add(new ConfigOption("Minimum read length", "-l", ConfigOption.Type.INTEGER, 0, false));
        options.add(new ConfigOption("Minimum CpGs in read", "-c", ConfigOption.Type.INTEGER, 0, false));
        return options;
    }

    /**
     * Unknown flags are ignored and a repeated flag overwrites the earlier value; the value is
     * cast to Integer, so a value of another type throws ClassCastException.
     */
    public void setOptions(List<ConfigOption> options) {
        for (ConfigOption option : options) {
            if (option.getOption().equals("-l"))
                this.minReadLength = (Integer)option.getValue();
            else if (option.getOption().equals("-c"))
                this.minCpGs = (Integer)option.getValue();
        }
    }

    /**
     * The methylation calculation needs no external programs, so it is always available.
     * @param config Configuration to check.
     * @return always true.
     */
    @Override
    public boolean isAvailable(final FrameWorkConfig config) {
        return true;
    }

    /**
     * Starts the methylation calculation for all alignments.
     */
    @Override
    public void runJob() {
        setProgress(0);

        // Because stop is tested before each alignment, an abort takes effect only after the
        // current checkAlignment call returns.
        for (int i=0; i<alignments.size() && !stop; i++) {
            ReferenceAlignment alignment = alignments.get(i);
            Chromosome chromosome = alignment.getReferenceChromosome();

            // get chromosome (not cached)
            if (!chromosome.isValid()) {
                // The chromosome is looked up by its NCBI name within the species' version that
                // matches the alignment's reference version.
                Species species = Species.getSpecies(alignment.getReferenceSpecies());
                chromosome = species.getChromosomeNCBI(alignment.getReferenceChromosomeName(),
                        species.getVersionId(alignment.getReferenceVersion()));
            }
            // Regions of every type are fetched, narrowed by the patient's own RoI restrictions.
            List<RegionOfInterest<? extends Region>> regions = rois.getRegionsOnChromosome(chromosome,
                    RegionGroupContainer.RoIType.Any,
                    alignment.getPatient().getRoIRestrictions(RegionGroupContainer.RoIType.Any));

            // perform calculations
            try {
                // An IOException only affects this alignment: the trace is printed and the loop
                // goes on to the next one.
                checkAlignment(alignment, getRegions(regions));
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Integer division on the index before the increment gives 0, 25, 50, 75 for four
            // alignments; completion is reported by finished() rather than by a final 100.
            setProgress(100*i / alignments.size());
        }

        if (stop) {
            failed("Aborted");
        } else {
            finished();
        }
    }

    /**
     * Gets a simple list of regions, autoconverts the ROIs.
     * @param originals List with regions of interests.
     * @return list of only regions.
     */
    private List<Region> getRegions(List<RegionOfInterest<? extends Region>> originals) {
        // Flattens the list so each RoI is followed directly by its subregions, e.g. RoI A with
        // two subregions and RoI B without gives [A, A0, A1, B]; checkAlignment's per-region
        // arrays are indexed in this order.
        List<Region> regions = new ArrayList<Region>();
        for (RegionOfInterest<? extends Region> roi : originals) {
            regions.add(roi);
            for (int i=0; i<roi.getSubregionCount(); i++) {
                Region subRegion = roi.getSubregion(i);
                regions.add(subRegion);
            }
        }
        return regions;
    }

    /**
     * Get the file where the methylation calculations should be stored.
     * @param alignment Reference alignment.
     * @return unique filename.
     */
    private static String getOutputFile(ReferenceAlignment alignment) {
        // The name is the BAM file name plus "_chr" and the chromosome name, placed in the
        // patient's data folder, e.g. "reads.bam" on chromosome 7 gives the folder string directly
        // followed by "reads.bam_chr7.meth".
        File bam = new File(alignment.getRawAlignment().getAlignmentFile());
        String fileName = bam.getName() + "_chr" + alignment.getReferenceChromosomeName();
        String fileBase = alignment.getRawAlignment().getRawData().getPatient().getDataFolder() + fileName;
        String file = fileBase + ".meth";
        // An existing file is reused only if it is already this alignment's recorded methylation
        // file; otherwise FileTools.findUniqueFile picks a name not yet taken in the data folder
        // or the BAM's folder.
        if (!alignment.getMethylationFile().equals(file) && new File(file).exists()) {
            try {
                // TODO: also check if file is methylation calculation?
                file = FileTools.findUniqueFile(Arrays.asList(new String[] {alignment.getRawAlignment().getRawData().getPatient().getDataFolder(),
                        bam.getParent()}), fileName, ".meth");
            } catch (IOException e) {
                Utils.logException(e);
                // Returning null makes checkAlignment skip writing and record an empty output
                // path.
                return null;
            }
        }
        return file;
    }

    /**
     * Creates filters for possible reads.
     * @return List with filters.
     */
    private ReadFilter[] createFilters(Reference reference) {
        List<ReadFilter> filters = new ArrayList<ReadFilter>();
        // At most one filter is added. A positive CpG minimum takes precedence over the length
        // filter.
        if (minCpGs > 0) {
            // The CpG filter is built on the whole-sequence reference with a view that always
            // reports forward orientation.
            CpGPlacesFilter cpgFilter = new CpGPlacesFilter(reference, true, new GenomeView() {
                @Override public boolean isReverse() { return false; }
            });
            try {
                // The minimum is passed as text; if configuring fails, the exception is logged and
                // the filter is still added.
                cpgFilter.setConfigOption("" + minCpGs);
            } catch (Exception e) {
                Utils.logException(e);
            }
            filters.add(cpgFilter);
        } else if (minReadLength > 0) {
            filters.add(new LengthFilter(minReadLength));
        }
        // Returns an empty array when both minimums are 0, so every read reaches the counting
        // loop.
        return filters.toArray(new ReadFilter[0]);
    }

    /**
     * Calculates the methylation information for one alignment and a list of possible regions of interest. The
     * overall results are stored in the alignment data, the per region results are written to the output file.
     * @param alignment Alignment to check. Overall results are stored in the alignment data.
     * @param regions List of regions the methylation calculation is based on.
     * @throws IOException if something went wrong.
     */
    private void checkAlignment(ReferenceAlignment alignment, List<? extends Region> regions) throws IOException {
        // read the data file and get coverage for the different locations
        SequenceBAM bam = new SequenceBAM(alignment.getRawAlignment().getAlignmentFile(), null,
                alignment.getReferenceChromosomeName(), alignment.getReferenceGene(),
                alignment.getReferenceOffset());
        // Bisulfite tags must be loaded so each read carries a BisulfiteMode; reads left as
        // Unknown are skipped in the loop below.
        bam.setLoadBisulfiteTags(true);
        // TODO: check if bam file really contains bisulfite tags? Or interactive check?
        FastaSequential referenceReader = new FastaSequential(alignment.getReference(),
                alignment.getReferenceChromosomeName(), alignment.getReferenceGene());
        // The entire sequence is loaded into one byte array, so a read position maps to a
        // reference base as read.getStart() + i.
        byte[] reference = referenceReader.getNextBasesArray(referenceReader.getLength());
        referenceReader.close();
        bam.setFilters(createFilters(new StringReference(reference, alignment.getReferenceOffset())));
        CloseableIterator<AlignedRead> iterator = bam.iterator();

        // Every counter array has one slot more than there are regions: slot 0 holds the overall
        // total and slot k + 1 holds region k.
        long[] cpgRef = new long[1 + regions.size()];
        long[] methylated = new long[1 + regions.size()];
        long[] normal = new long[1 + regions.size()];
        long[] nonCpGMethylation = new long[1 + regions.size()];
        long[] totalReads = new long[1 + regions.size()];
        double[] totalPercent = new double[1 + regions.size()];
        // Four read classes per slot, by methylated CpG fraction: up to 0.25, up to 0.50, up to
        // 0.75 and above.
        long[][] binnedCount = new long[1 + regions.size()][4];
        while (iterator.hasNext()) {
            AlignedRead read = iterator.next();
            if (read == null || read.getBisulfiteMode() == AlignedRead.BisulfiteMode.Unknown) continue;
            String bases = new String(read.getAlignedSequenceArray());
            // For reverse reads the bases are complemented and the CpG is tested at its G, so a
            // kept G becomes C (methylated) and a converted A becomes T, letting the same C/T test
            // serve both strands.
            boolean reverseMethylation = read.getBisulfiteMode() == AlignedRead.BisulfiteMode.Reverse;
            if (reverseMethylation)
                bases = Utils.complement(bases);
            // Per-read counts, reset for each read, which later give the read's own methylated
            // fraction.
            int[] cpgsLocal = new int[1 + regions.size()];
            int[] methylatedLocal = new int[1 + regions.size()];
            for (int i=0; i<bases.length(); i++) {
                char baseRead = bases.charAt(i);
                boolean isCGRef = false;
                int refPos = read.getStart() + i;
                // Requiring 0 < refPos < length - 1 keeps both neighbours refPos - 1 and refPos +
                // 1 in range; the first and last reference bases are never counted.
                if (refPos > 0 && refPos < reference.length - 1) {
                    if (reverseMethylation)
                        isCGRef = reference[refPos] == 'G' && reference[refPos - 1] == 'C';
                    else
                        isCGRef = reference[refPos] == 'C' && reference[refPos + 1] == 'G';
                    // Only reference CpG positions and non-CpG positions read as C affect any
                    // counter, so other positions skip the region scan.
                    if (isCGRef || baseRead == 'C') {
                        // regionId -1 stands for the overall slot and always counts; a RoI counts
                        // only positions inside one of its subregions, any other region only
                        // positions inside itself.
                        for (int regionId = -1; regionId < regions.size(); regionId++) {
                            if (regionId >= 0) {
                                Region region = regions.get(regionId);
                                if (region instanceof RegionOfInterest) {
                                    if (!((RegionOfInterest)region).isPointInsideSubregion(refPos)) continue;
                                } else {
                                    if (!region.isPointInside(refPos)) continue;
                                }
                            }
                            // A base other than C or T at a CpG raises cpgRef alone, so cpgRef can
                            // exceed methylated + normal.
                            if (isCGRef) {
                                cpgsLocal[regionId + 1]++;
                                cpgRef[regionId + 1]++;
                                if (baseRead == 'C') {
                                    methylated[regionId + 1]++;
                                    methylatedLocal[regionId + 1]++;
                                } else if (baseRead == 'T')
                                    normal[regionId + 1]++;
                            } else {
                                // A C at a non-CpG position is counted as non-CpG methylation in
                                // either orientation.
                                if (!reverseMethylation && baseRead == 'C')
                                    nonCpGMethylation[regionId + 1]++;
                                else if (reverseMethylation && baseRead == 'C')
                                    nonCpGMethylation[regionId + 1]++;
                            }
                        }
                    }
                }
            }

            // update count of methylation classes
            for (int regionId=-1; regionId<regions.size(); regionId++) {
                // Reads with no CpG in this slot do not count as reads and do not enter any class.
                if (cpgsLocal[regionId + 1] <= 0) continue;
                totalReads[regionId + 1]++;
                // For example, 3 of 4 CpGs read as C gives 0.75, which falls into class 2 because
                // each upper bound is inclusive; 1 of 4 gives 0.25 and class 0.
                double percentage = methylatedLocal[regionId + 1] / (double)cpgsLocal[regionId + 1];
                totalPercent[regionId + 1] += percentage;
                if (percentage <= 0.25) binnedCount[regionId + 1][0]++;
                else if (percentage <= 0.50) binnedCount[regionId + 1][1]++;
                else if (percentage <= 0.75) binnedCount[regionId + 1][2]++;
                else binnedCount[regionId + 1][3]++;
            }
        }
        iterator.close();
        bam.close();

        // store results in the alignment and the output file
        MethylationWriter writer = null;
        // With no output file, no writer is created and an empty path is stored on the alignment.
        String output = getOutputFile(alignment);
        if (output != null) {
            FileTools.createFile(output);
            writer = new MethylationWriter(new File(output));
        } else {
            output = "";
        }
        for (int regionId=-1; regionId<regions.size(); regionId++) {
            // calculate values
            double averageReadMethylation = -1.0;
            if (totalReads[regionId + 1] > 0)
                averageReadMethylation = totalPercent[regionId + 1] / totalReads[regionId + 1];

            if (regionId == -1) {
                // store overall data in the alignment
                alignment.setMethylation(output, cpgRef[0], methylated[0], normal[0], nonCpGMethylation[0],
                        averageReadMethylation, binnedCount[0]);

                // The gene, if any, is appended to the chromosome name without a separator; the
                // overall line spans 0 to the reference length and has an empty gene id.
                String name = alignment.getReferenceChromosomeName();
                if (!alignment.getReferenceGene().isEmpty()) {
                    name += alignment.getReferenceGene();
                }
                if (writer != null) {
                    writer.writeEntry(name, "", 0, reference.length,
                            cpgRef[0], methylated[0], normal[0], nonCpGMethylation[0], averageReadMethylation,
                            binnedCount[0], false);
                }
            } else {
                // write data to disk
                if (writer != null) {
                    String geneId = "";
                    // Plain regions, which here are RoI subregions, are flagged as detail lines
                    // ("D"); RoIs themselves are written with "R" and the gene's Ensembl id when a
                    // gene is set.
                    boolean subregion = true;
                    Region region = regions.get(regionId);
                    if (region instanceof RegionOfInterest) {
                        if (((RegionOfInterest)region).getGene() != null)
                            geneId = ((RegionOfInterest)region).getGene().getEnsemblId();
                        subregion = false;
                    }
                    writer.writeEntry(region.getName(), geneId, region.getStart(), region.getStop(),
                            cpgRef[regionId + 1],
                            methylated[regionId + 1], normal[regionId + 1], nonCpGMethylation[regionId + 1],
                            averageReadMethylation, binnedCount[regionId + 1], subregion);
                }
            }
        }
        if (writer != null) {
            writer.close();
        }
    }

    /**
     * Get job name.
     * @return job name.
     */
    @Override
    public String getName() {
        return NAME;
    }

    /**
     * Context of this job.
     * @return job context.
     */
    @Override
    public String getContextName() {
        // Returns the name of the patient shared by all alignments, or an empty string when there
        // is none.
        Patient common = ReferenceAlignment.getCommonPatient(alignments);
        if (common != null)
            return common.getName();
        return "";
    }
}
