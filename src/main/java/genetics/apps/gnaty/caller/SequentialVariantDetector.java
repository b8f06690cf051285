/*
 * Consumes reference-and-quality containers from one input queue, turns each covered position into
 * variant calls, and puts them on one or more output queues. For every container, run walks the
 * positions from start to start plus the reference length once per output queue. Each position
 * goes to a Bayesian genotype path when minBayes is above zero, or to a threshold path otherwise.
 * Both paths use checkBaseType for indels, and the threshold path also uses it for substitutions;
 * saveVariant builds each call and filters it by region. A container with start -1 ends the loop,
 * and each output queue is then sent a VariantGensearch with position -1 unless the thread was
 * interrupted.
 */
package genetics.apps.gnaty.caller;

import genetics.apps.gnaty.common.QualityContainer;
import genetics.lib.algos.statistics.Bayes;
import genetics.lib.algos.statistics.Statistics;
import genetics.lib.data.alignments.Quality;
import genetics.lib.data.reference.fasta.FastaRandomAccess;
import genetics.lib.data.roi.Region;
import genetics.lib.data.roi.RegionGroup;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.variants.data.VariantGensearch;
import genetics.lib.tools.variants.VariantTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

/**
 * This class extracts variant hypothesis from {@link Quality} and sends them to {@link SequentialVariantWriter}.
 */
public class SequentialVariantDetector implements Runnable {

    /**
     * run repeats the whole scan of a container for each queue in this list, so each queue is
     * handed its own newly built variant objects.
     */
    private final List<BlockingQueue<VariantGensearch>> out;
    /**
     * A QualityContainer whose start is -1 marks the end of the input.
     */
    private final BlockingQueue<QualityContainer> in;

    /**
     * Fraction of reads that must carry an allele. With the default of 0.15, 3 of 20 reads (0.15)
     * passes and 2 of 20 (0.1) does not.
     */
    private double minFrequency = 0.15;
    private int minCoverage = 10;
    /**
     * Minimum supporting reads; it is checked only inside checkBaseType, so the Bayes substitution
     * path does not use it.
     */
    private int minAllele = 2;

    /**
     * Homopolymer limit for indels; 0 turns the check off, and the setter clamps negative values
     * to 0.
     */
    private int maxMonomerLength = 0;

    /**
     * Above zero, run uses checkPositionBayes, and this value is passed to
     * Bayes.getProbableGenotypes as the threshold.
     */
    private double minBayes = 0;
    /**
     * 0 turns probabilityFilter off; otherwise it is the highest homozygous artefact probability a
     * variant may have.
     */
    private double minFisher = 0;

    private boolean callIndels = true;

    /**
     * Subtracted from a position before randomReference is queried, which maps positions onto the
     * reference's own coordinates.
     */
    private int referenceOffset = 0;
    /**
     * Added to every position in saveVariant, before the region test and before the variant is
     * created.
     */
    private int offset = 0;

    /**
     * Used for bases outside the current buffer: the base after a C in methylation mode, and the
     * window around indels used for monomer checks and deletion reference strings.
     */
    private final FastaRandomAccess randomReference;

    /**
     * Changes the coverage denominators and deletion counting, shifts deletion positions by one,
     * breaks insertion ties alphabetically, and lets the previous position's coverage open a
     * position.
     */
    private boolean varscan2Emulation = false;
    private boolean oneVariantPerPosition = false;

    /**
     * @param out will receive every variant hypothesis from this class
     * @param in receives quality information from {@link SequentialVariantReference}
     * @param regions list of regions of interest
     * @param fasta reference file used for alignment
     * @param chromosome used for variant annotations
     * @param referenceName reference name used to set up the random access reference reader
     * @param geneName to distinguish different references in fasta file
     * @throws IOException is thrown if reference file could not be read
     */
    public SequentialVariantDetector(final List<BlockingQueue<VariantGensearch>> out, final BlockingQueue<QualityContainer> in, final RegionGroup<Region> regions, final String fasta, final Chromosome chromosome, final String referenceName, final String geneName) throws IOException {
        this.in = in;
        this.out = out;
        this.chromosome = chromosome;
        this.regions = regions;

        // The reader is set up in the constructor, so a fasta that cannot be read fails
        // construction with the declared IOException.
        this.randomReference = new FastaRandomAccess(0);
        this.randomReference.setup(fasta, referenceName, geneName);
    }

    /**
     * Reads quality information from input queue, extracts variants and sends them
     * to {@link SequentialVariantWriter}.
     */
    @Override
    public void run(){
        boolean poisonPill = false;
        boolean error = false;
        while(!poisonPill && !error && !Thread.currentThread().isInterrupted()){
            try{
                // take blocks until a container arrives. An interrupt lands in the catch below,
                // which restores the flag so that the loop condition ends the loop.
                final QualityContainer quality = this.in.take();

                // This is the end marker; break leaves the loop at once, and the markers for the
                // output queues are sent after the loop.
                if(quality.getStart() == -1){
                    poisonPill = true;
                    break;
                }

                // hard copy handling
                for(int i=0; i<this.out.size(); i++){
                    // Positions are absolute. quals and referenceArray are both indexed by j-min,
                    // and the length of referenceArray sets the range, so quals must have at least
                    // that many entries.
                    final int min = quality.getStart();
                    final Quality[] quals = quality.getQualities(0);

                    final byte[] referenceArray = quality.getReference();

                    final int max = min+referenceArray.length;
                    for(int j=min; j<max; j++){
                        // The choice of path is made per position from the current minBayes.
                        if(this.minBayes > 0) {
                            checkPositionBayes(i, quals[j-min], referenceArray, j-min, j);
                        } else {
                            checkPosition(i, quals[j-min], referenceArray, j-min, j);
                        }
                    }

                }

            } catch (final InterruptedException e) {
                // Restoring the flag stops the loop and also means the end markers below are not
                // sent.
                Thread.currentThread().interrupt();
            }
        }

        // Poison pill handling
        if(!Thread.currentThread().isInterrupted()){
            // Each output queue receives one VariantGensearch(-1), which SequentialVariantWriter
            // takes as its stop signal. A failing put clears the interrupt flag, and the empty
            // catch lets the remaining queues still receive their marker.
            for(int i=0; i<this.out.size(); i++){
                try {
                    this.out.get(i).put(new VariantGensearch(-1));
                } catch (final InterruptedException e) {
                }
            }
        }

    }

    /**
     * Bayesian path: it asks Bayes for probable genotypes, reports each non-reference allele once,
     * then checks deletions and insertions, and publishes whatever passes probabilityFilter.
     */
    private void checkPositionBayes(final int outputID, final Quality q, final byte[] referenceArray, final int referenceArrayPosition, final int position) throws InterruptedException{
        if(q == null){
            return;
        }
        final List<VariantGensearch> variants = new ArrayList<>();

        final int coverage = q.getCoverage(0);

        // Indexed by the VariantTools base type; it marks alleles already reported, so an allele
        // that appears in several genotypes yields one variant.
        final boolean[] types = new boolean[6]; // 0-5

        if(coverage >= this.minCoverage){

            final char referenceBase = (char)referenceArray[referenceArrayPosition];
            // Positions with a gap or N in the reference produce no calls at all.
            if(referenceBase == '-' || referenceBase == 'N') {
                return; // ignore
            }
            // Mean quality per covering read. Below 0.8 the whole position is skipped, indels
            // included.
            if(q.getTotalQuality() / (double)q.getCoverage(0) < 0.8) {
                return; // low quality
            }

            final int typeReference = VariantTools.getBaseType(referenceBase);
            // When every read matches the reference, no substitution is sought. Because the
            // deletion check sits inside this block, it is skipped too, while the insertion check
            // below still runs.
            if(q.getBase(typeReference, 0) != coverage){

                final List<String> genotypes = Bayes.getProbableGenotypes(q, this.minBayes, referenceBase);

                for(final String genotype : genotypes){

                    // Each genotype is read as two characters, one per allele.
                    final char allelA = genotype.charAt(0);
                    final char allelB = genotype.charAt(1);

                    final int typeA = VariantTools.getBaseType(allelA);
                    final int typeB = VariantTools.getBaseType(allelB);

                    final int alleleAForward = q.getBase(typeA, 1);
                    final int alleleABackward = q.getBase(typeA, 2);

                    final int alleleBForward = q.getBase(typeB, 1);
                    final int alleleBBackward = q.getBase(typeB, 2);

                    // Each allele of the genotype needs at least one supporting read on either
                    // strand.
                    if(alleleAForward + alleleABackward > 0 && alleleBForward + alleleBBackward > 0){
                        // both alleles have to be supported by reads

                        final double frequency = allelA == allelB ? 1.0 : 0.5;

                        // Type 4 is the deletion type, which is left to the checkBaseType call
                        // below.
                        if(allelA != referenceBase && !types[typeA] && typeA != 4){

                            final int forwardCoverage = q.getCoverage(1);
                            final int backwardCoverage = q.getCoverage(2);

                            final double quality = q.getQuality(typeA, 0) / (alleleAForward + alleleABackward);
                            // The ratio uses the summed strand coverage. For example, 5 allele
                            // reads against 12 forward plus 13 backward gives 0.2, which passes at
                            // 0.15. types is only marked on success, so a later genotype can try
                            // the same allele again.
                            if((double)(alleleAForward + alleleABackward) / (forwardCoverage + backwardCoverage) >= this.minFrequency){
                                final VariantGensearch variant = saveVariant(position, referenceBase+"", allelA+"", coverage, alleleAForward+backwardCoverage, frequency, forwardCoverage, backwardCoverage, alleleAForward, alleleABackward, quality);
                                if(variant != null){
                                    variants.add(variant);
                                }
                                types[typeA] = true;
                            }
                        }

                        // allelA != allelB keeps a homozygous genotype from reporting the same
                        // allele twice.
                        if(allelB != referenceBase && allelA != allelB && !types[typeB] && typeB != 4){

                            final int forwardCoverage = q.getCoverage(1);
                            final int backwardCoverage = q.getCoverage(2);

                            final double quality = q.getQuality(typeB, 0) / (alleleBForward + alleleBBackward);
                            if((double)(alleleBForward + alleleBBackward) / (forwardCoverage + backwardCoverage) >= this.minFrequency){
                                final VariantGensearch variant = saveVariant(position, referenceBase+"", allelB+"", coverage, alleleBForward+backwardCoverage, frequency, forwardCoverage, backwardCoverage, alleleBForward, alleleBBackward, quality);
                                if(variant != null){
                                    variants.add(variant);
                                }
                                types[typeB] = true;
                            }
                        }

                    }
                }

                // deletion
                final byte base = (byte)referenceBase;
                final int type = 4;
                // checkBaseType only reads tempBase in its substitution branch, so '-' has no
                // effect for the deletion and insertion types.
                checkBaseType(q, position, coverage, variants, base, type, '-');
            }

            // insertion
            {
                final byte base = (byte)referenceBase;
                // Type 6 makes checkBaseType take its insertion branch; this block runs whenever
                // coverage reaches minCoverage, even when all reads match the reference.
                final int type = 6;
                checkBaseType(q, position, coverage, variants, base, type, '-');
            }

        }

        // put blocks while the target queue is full, so a slow consumer stalls this thread.
        for(final VariantGensearch variant : variants){
            if(probabilityFilter(variant)){
                this.out.get(outputID).put(variant);
            }
        }
    }

    /**
     * Tests if the given position is a possible variant and publishes it.
     */
    public void checkPosition(final int outputID, final Quality q, final byte[] referenceArray, final int referenceArrayPosition, final int position) throws InterruptedException{
        if(q == null){
            return;
        }

        final int coverage = q.getCoverage(0);
        // By operator precedence, the position opens when its own coverage reaches minCoverage, or
        // in varscan mode when the position handled just before is position-1 and had enough
        // coverage. For example, last position 99 with coverage 12, this position 100 with
        // coverage 8, and minCoverage 10 opens. checkBaseType, however, still requires this
        // position's own coverage to reach minCoverage before it makes any call.
        if((this.varscan2Emulation && this.lastPosition == position-1) && this.lastCoverage >= this.minCoverage || coverage >= this.minCoverage){
            // a variant can be possibly called
            final byte referenceBase = referenceArray[referenceArrayPosition];

            // N is skipped except in varscan mode; a gap is always skipped.
            if(referenceBase == '-' || (referenceBase == 'N' && !this.varscan2Emulation)) {
                return; // ignore
            }

            List<VariantGensearch> variants = new ArrayList<>();
            final List<VariantGensearch> variantsMethylated = new ArrayList<>();

            // Type 4 goes to checkBaseType's deletion branch, type 6 to its insertion branch, and
            // the other checked types to its substitution branch.
            for(int baseType=0; baseType<=6; baseType++){
                // base type 5 is not checked
                if(baseType == 5) {
                    continue;
                }

                final char tempBase = VariantTools.getBaseChar(baseType);

                // Outside methylation mode, only bases that differ from the reference are tested.
                boolean check = (tempBase != referenceBase);
                boolean methylation = false;
                if(this.methylationMode){
                    // In methylation mode, C is always tested, even at a reference C, and that
                    // call is treated as a methylation candidate.
                    if(tempBase == 'C'){
                        check = true;
                        methylation = true;
                    }
                    // At a reference C, T is tested only in a CpG context, meaning the next
                    // reference base is G; otherwise the C-to-T change is not tested at all.
                    if(referenceBase == 'C' && tempBase == 'T'){
                        // nextBase starts as a non-G value, so an empty lookup leaves check false.
                        byte nextBase = 32;
                        if(referenceArray.length > referenceArrayPosition+1){
                            // in same buffer
                            nextBase = referenceArray[referenceArrayPosition+1];
                        } else {
                            // buffer ends
                            final String temp = this.randomReference.getRandomSequence(position+1-this.referenceOffset, position+2-this.referenceOffset);
                            if(temp.length() > 0){
                                nextBase = (byte)temp.charAt(0);
                            }
                        }
                        if(nextBase == 'G'){
                            // special handling CpG = methylation position
                            methylation = true;
                        } else {
                            check = false;
                        }
                    }
                }

                if(check){

                    // The list size before the call shows which entries this base type added.
                    final int varCount = variants.size();
                    checkBaseType(q, position, coverage, variants, referenceBase, baseType, tempBase);

                    if(methylation && this.methylationMode){
                        // remember if created variant is differences between Cs and Ts (methylation only one should be used)
                        for(int i=varCount; i<variants.size();i++){
                            variantsMethylated.add(variants.get(i));
                        }
                    }
                }

            }

            // When both a C call and a CpG T call survive, only the one with the higher frequency
            // is kept. For example, C at 0.6 and T at 0.4 removes the T; on equal frequencies, the
            // first collected entry is removed.
            if(variantsMethylated.size() > 1){
                // if the variant differs from methylation variants only the variants with
                // higher frequency is used
                VariantGensearch toRemove = null;
                if(variantsMethylated.get(0).getFrequency() > variantsMethylated.get(1).getFrequency()){
                    toRemove = variantsMethylated.get(1);
                } else {
                    toRemove = variantsMethylated.get(0);
                }
                variants.remove(toRemove);
            }

            // fisher's exact test
            final List<VariantGensearch> filteredList = new ArrayList<>();
            // probabilityFilter passes every variant when minFisher is 0.
            for(final VariantGensearch variant: variants){
                if(probabilityFilter(variant)){
                    filteredList.add(variant);
                }
            }
            variants = filteredList;

            // Only the top variant after sorting is published; all others at this position are
            // dropped.
            if(this.oneVariantPerPosition && variants.size() > 1){
                // only use highest frequenzy, or alphabetically lowest
                Collections.sort(variants, new Comparator<VariantGensearch>(){
                    @Override
                    public int compare(final VariantGensearch o1, final VariantGensearch o2) {
                        // Arguments are swapped so the sort is descending by frequency.
                        final int comp = Double.compare(o2.getFrequency(), o1.getFrequency());
                        if(comp == 0){
                            String left = o1.getReality();
                            String right = o2.getReality();
                            // On a frequency tie, indels compare by a prefixed key, such as
                            // "DEL2-A" against "T"; because "D" sorts before "T", the deletion is
                            // chosen.
                            if(o1.isInsertion()){
                                left = "INS"+o1.getLength()+"-"+o1.getReality();
                            }
                            else if(o1.isDeletion()){
                                left = "DEL"+o1.getLength()+"-"+o1.getReality();
                            }
                            if(o2.isInsertion()){
                                right = "INS"+o2.getLength()+"-"+o2.getReality();
                            }
                            else if(o2.isDeletion()){
                                right = "DEL"+o2.getLength()+"-"+o2.getReality();
                            }
                            return left.compareTo(right);
                        }
                        return comp;
                    }
                });
                final VariantGensearch first = variants.get(0);
                this.out.get(outputID).put(first);

            } else {
                // all variants at same position
                for(final VariantGensearch variant: variants){
                    this.out.get(outputID).put(variant);
                }
            }
        }

        if(this.varscan2Emulation){
            this.lastPosition = position;
            this.lastCoverage = coverage;
        }
    }

    /**
     * Test if a variant exists with one specific base type (base-substitution, deletion and insertion).
     */
    public void checkBaseType(final Quality q, int position, final int coverage, final List<VariantGensearch> variants, final byte referenceBase, final int baseType, final char tempBase) throws InterruptedException {
        // Read count for this base type across both strands (index 0); index 1 and 2 are forward
        // and backward, as used below.
        int alleleRead = q.getBase(baseType, 0);
        if(this.varscan2Emulation && baseType == 4){
            // take only one reading from deletion
            alleleRead = q.getDeletions(1, 0);
        }
        double frequency = (double)alleleRead / (double)coverage;
        if(this.varscan2Emulation){
            // Varscan leaves deletion reads out of the denominator. For example, 6 alt reads with
            // coverage 30 and 5 deletions gives 6/25 = 0.24 instead of 0.2.
            frequency = (double)alleleRead / (double)(coverage - q.getBase(4, 0));
        }
        // This is a coarse gate on the total for the type; each indel length or sequence is tested
        // again on its own inside the loops.
        if(frequency >= this.minFrequency && coverage >= this.minCoverage){
            // a variant type meets criterias
            int forwardRead = q.getBase(baseType, 1);
            int backwardRead = q.getBase(baseType, 2);
            int forwardCoverage = q.getCoverage(1);
            int backwardCoverage = q.getCoverage(2);
            // In varscan mode, strand coverage excludes deletion reads, so the indel frequencies
            // below use the reduced base.
            if(this.varscan2Emulation){
                // variant coverage should be coverage without variant
                forwardCoverage -= q.getBase(4, 1);
                backwardCoverage -= q.getBase(4, 2);
            }
            // Mean quality per allele read; the indel branches overwrite it for each feature.
            double quality = q.getQuality(baseType, 0) / alleleRead;

            if(baseType == 4){
                // loop all deletions sizes
                final Map<Integer, Quality.Feature> deletions = q.getDeletions();
                if(this.varscan2Emulation){
                    // position is set to start of next nucleotide
                    position++;
                }
                VariantGensearch bestDeletion = null;
                for(final int deletionLength : deletions.keySet()){

                    final Quality.Feature deletion = deletions.get(deletionLength);
                    alleleRead = deletion.forward + deletion.backward;
                    quality = deletion.quality / alleleRead;
                    forwardRead = deletion.forward;
                    backwardRead = deletion.backward;
                    // For example, 4 reads of a deletion against 10 forward plus 10 backward
                    // coverage gives 0.2.
                    frequency = (double)alleleRead / (double)(forwardCoverage + backwardCoverage);


                    // meets criterias?
                    if(frequency >= this.minFrequency && alleleRead >= this.minAllele){
                        // The window starts at the base before position, so index 0 is the leading
                        // base. It is long enough for the deleted bases and for a monomer run one
                        // longer than the limit.
                        final byte[] refTemp = this.randomReference.getRandomSequence(position - 1 - this.referenceOffset, position + Math.max(deletionLength, this.maxMonomerLength+1) - this.referenceOffset).getBytes();
                        if(this.maxMonomerLength > 0){
                            // The run is measured at index 1, the first deleted base, capped at
                            // maxMonomerLength+1. For example, with a limit of 3, a run of 4 or
                            // more identical bases reaches 4 and the deletion is skipped.
                            final int length = SequentialVariantDetector.getMonomerLength(refTemp, 1, this.maxMonomerLength+1);
                            if(length > this.maxMonomerLength){
                                // Deletion does not meet monomer requirements
                                continue;
                            }
                        }
                        // Reference is the leading base plus the deleted bases, and the
                        // alternative is the leading base alone. For example, "ATG" to "A" deletes
                        // TG.
                        final String refString = new String(refTemp,0,deletionLength+1); // includes also leading base

                        if(this.callIndels){
                            final VariantGensearch variant = saveVariant(position, refString, ""+refString.charAt(0), coverage, alleleRead, frequency, forwardCoverage, backwardCoverage, forwardRead, backwardRead, quality);
                            if(variant != null){
                                // Keeps the deletion with the highest frequency; on a tie, the one
                                // met first stays.
                                if(bestDeletion == null || bestDeletion.getFrequency() < variant.getFrequency()){
                                    bestDeletion = variant;
                                }
                            }
                        }
                    }
                }
                if(bestDeletion != null){
                    variants.add(bestDeletion);
                }
            } else if(baseType == 6){

                // Keys are the inserted sequences; at most one insertion is added.
                final Map<String, Quality.Feature> inserts = q.getInserts();

                VariantGensearch bestInsertion = null;

                for(final String key : inserts.keySet()){
                    final Quality.Feature insert = inserts.get(key);
                    alleleRead = insert.forward + insert.backward;
                    quality = insert.quality / alleleRead;
                    forwardRead = insert.forward;
                    backwardRead = insert.backward;
                    frequency = (double)alleleRead / (double)(forwardCoverage + backwardCoverage);
                    // meets criterias?
                    if(frequency >= this.minFrequency && alleleRead >= this.minAllele) {

                        final byte[] refTemp = this.randomReference.getRandomSequence(position-1-this.referenceOffset, position+this.maxMonomerLength+2-this.referenceOffset).getBytes();
                        // The monomer limit applies only when the inserted sequence is a single
                        // repeated base equal to refTemp[2], and the reference run there exceeds
                        // the limit.
                        if(this.maxMonomerLength > 0 && SequentialVariantDetector.getMonomerType(key) == refTemp[2] && SequentialVariantDetector.getMonomerLength(refTemp, 2, this.maxMonomerLength+1) > this.maxMonomerLength) {
                            // Insert does not meet monomer requirements
                            continue;
                        }

                        if(!this.callIndels) {
                            continue;
                        }
                        // Reference is the reference base, and the alternative is that base
                        // followed by the inserted sequence.
                        final VariantGensearch variant = saveVariant(position, (char) referenceBase+"", (char) referenceBase+key, -1, alleleRead, frequency, forwardCoverage, backwardCoverage, forwardRead, backwardRead, quality);
                        if(variant != null){
                            // Higher frequency wins. On a tie, the shorter insertion wins, or in
                            // varscan mode the alphabetically smaller alternative also wins.
                            if(bestInsertion == null || bestInsertion.getFrequency() < variant.getFrequency() ||
                                (bestInsertion.getFrequency() == variant.getFrequency() && (bestInsertion.getLength() > variant.getLength() || (this.varscan2Emulation && variant.getReality().compareTo(bestInsertion.getReality()) < 0))) ){
                                bestInsertion = variant;
                            }
                        }
                    }
                }
                if(bestInsertion != null){
                    variants.add(bestInsertion);
                }

            } else {

                // call SNP
                if(alleleRead >= this.minAllele){
                    // Coverage passed here is the strand sum, which in varscan mode excludes
                    // deletion reads.
                    final VariantGensearch variant = saveVariant(position, (char) referenceBase+"", tempBase+"", forwardCoverage + backwardCoverage, alleleRead, frequency, forwardCoverage, backwardCoverage, forwardRead, backwardRead, quality);
                    if(variant != null){
                        variants.add(variant);
                    }
                }
            }
        }

    }

    /**
     * @see genetics.lib.algos.statistics.Statistics#artefactProbabilityHomozygous(int, int)
     * @see #setMinFisher(double)
     */
    private boolean probabilityFilter(final VariantGensearch variant){
        if(this.minFisher == 0) {
            return true;
        }

        final int coverage = variant.getCoverage();
        final int reads = variant.getReads();

        // Keeps the variant only when the homozygous artefact probability for its coverage and
        // read count is at most minFisher.
        return Statistics.artefactProbabilityHomozygous(coverage, reads) <= this.minFisher;
    }

    private final RegionGroup<Region> regions;
    private final Chromosome chromosome;

    /**
     * @param reference sequence
     * @param index position to start
     * @param maxSize maximum monomer (tandem repeats) size
     * @return monomer length at specific index position.
     */
    public static int getMonomerLength(final byte[] reference, final int index, final int maxSize){
        // An index outside the array returns -1 rather than a length.
        if(index < 0 || index >= reference.length){
            return -1;
        }

        final byte base = reference[index];

        int counter = 1;

        int leftIndex = -1;
        // Counts equal bases leftward, then rightward, with both sides sharing the cap maxSize.
        // For example, "AAAT" at index 1 with maxSize 4 counts 1, then 2 on the left, then 3 on
        // the right, and returns 3.
        while(counter < maxSize && index+leftIndex >= 0 && reference[index+leftIndex] == base){
            counter++;
            leftIndex--;
        }
        int rightIndex = 1;
        while(counter < maxSize && index+rightIndex < reference.length && reference[index+rightIndex] == base){
            counter++;
            rightIndex++;
        }

        return counter;
    }

    /**
     * Checks if sequence is a monomer (tandem repeat).
     *
     * @param dna sequence to check
     * @return 0 if sequence is not a monomer or the first base of the monomer
     */
    public static byte getMonomerType(final String dna){
        byte type = 0;
        if(dna == null || dna.length() == 0){
            return type;
        }
        // For example, "AAA" gives 'A', while "AT" and an empty or null string give 0.
        type = (byte)dna.charAt(0);
        for(int index=1; index < dna.length(); index++){
            if(dna.charAt(index) != type){
                return 0;
            }
        }
        return type;
    }

    /**
     * State carried between checkPosition calls for varscan mode, so positions are expected to
     * arrive in increasing order.
     */
    private int lastPosition = -1;
    private int lastCoverage = 0;

    /**
     * Saves and checks variant.
     */
    private VariantGensearch saveVariant(int position, final String reference, final String readString, final int coverage, final int alleleRead, final double frequency, final int forward, final int backward, final int forwardRead, final int backwardRead, final double quality) throws InterruptedException{
        boolean inRegion = true;
        // The offset shifts both the region test and the stored position.
        position += this.offset;
        if(this.regions != null){
            inRegion = false;

            final int start = position;
            // A deletion spans its removed bases. For example, reference "ATG" with alternative
            // "A" at 100 gives stop 102; substitutions and insertions give stop equal to start.
            final int stop = position + Math.max(0, reference.length()-readString.length());

            // Without a region group, every call counts as in region.
            if(this.regions.isOverlappingSubregion(start, stop)){
                inRegion = true;
            }

        }

        if(inRegion){
            final VariantGensearch var = new VariantGensearch(position);
            var.setChromosome(this.chromosome);
            var.setReference(reference);
            var.setReality(readString);
            // Taking the maximum keeps the coverage on each strand at least as large as the read
            // count on that strand.
            var.setCoverage(1, Math.max(forward, forwardRead));
            var.setCoverage(2, Math.max(backward, backwardRead));
            var.setReads(1, forwardRead);
            var.setReads(2, backwardRead);
            var.setQuality(quality);
            var.setFrequency(frequency);
            if(var.getCoverage() < var.getReads()){
                System.out.println("Denbug issue "+var+" "+forward+" "+backward+" "+forwardRead+" "+backwardRead);
                new Exception().printStackTrace();
            }

            return var;
        }

        // Null means outside the regions; every caller checks for null before adding.
        return null;
    }

    /**
     * @param minCoverage minimum coverage at a position
     */
    public void setMinCoverage(final int minCoverage) {
        this.minCoverage = minCoverage;
    }
    /**
     * @param minFrequency = reads / coverage
     */
    public void setMinFrequency(final double minFrequency) {
        this.minFrequency = minFrequency;
    }
    /**
     * @param minAlleles minimum number of reads supporting the variant
     */
    public void setMinAlleles(final int minAlleles) {
        this.minAllele = minAlleles;
    }
    /**
     * @param maxMonomerLength 0 for no monomer restriction.
     */
    public void setMaxMonomerLength(final int maxMonomerLength) {
        // Negative values are stored as 0, which turns the monomer check off.
        this.maxMonomerLength = Math.max(0, maxMonomerLength);
    }
    /**
     * @param offset is added to position
     */
    public void setOffset(final int offset) {
        this.offset = offset;
    }

    /**
     * @param referenceOffset has to be < current read position
     */
    public void setReferenceOffset(final int referenceOffset) {
        this.referenceOffset = referenceOffset;
    }

    /**
     * @param minProbabilty = 0 (no bayesian probability tests)
     */
    public void setMinBayes(final double minProbabilty) {
        this.minBayes = minProbabilty;
    }

    /**
     * @param indels = false for base-substitutions only
     */
    public void callIndels(final boolean indels) {
        this.callIndels = indels;
    }

    /**
     * @param minFisher = 0 (no fisher's exact test)
     */
    public void setMinFisher(final double minFisher) {
        this.minFisher = minFisher;
    }

    /**
     * @param oneVariantPerPosition sorts variants descending by frequency, then by reality, and publishes only the first
     */
    public void setOneVariantPerPosition(final boolean oneVariantPerPosition) {
        this.oneVariantPerPosition = oneVariantPerPosition;
    }

    /**
     * @param varscan2Emulation enables neighbor influence on scores
     */
    public void setVarscan2Emulation(final boolean varscan2Emulation) {
        this.varscan2Emulation = varscan2Emulation;
    }

    /**
     * Read for each base type in checkPosition; the Bayes path does not use it.
     */
    private boolean methylationMode = false;

    /**
     * @param methylation enables CpG methylation calling mode
     */
    public void setMethylationMode(final boolean methylation) {
        this.methylationMode = methylation;
    }
}
